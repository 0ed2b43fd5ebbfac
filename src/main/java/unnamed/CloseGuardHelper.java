/*
 * Wraps the platform's dalvik.system.CloseGuard through reflection so that callers can arm a guard
 * and later ask it to warn, and it does nothing where the class is absent. Companion.create
 * resolves the methods once. The object that open returns is what warnIfOpen later receives. Every
 * reflective failure is swallowed and reported as null or false.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import java.lang.reflect.Method;

public final class CloseGuardHelper {

    /**
     * Built with a null marker, which the second Companion constructor ignores by delegating to
     * the no-argument one.
     */
    public static final Companion Companion = new Companion(null);

    public final Method getMethod;

    public final Method openMethod;

    public final Method warnIfOpenMethod;

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultArgs) {
            this();
        }

        // Looks up dalvik.system.CloseGuard reflectively; all methods stay null when it is unavailable.
        public final CloseGuardHelper create() {
            Method method;
            Method method2;
            Method method3 = null;
            try {
                Class<?> cls = Class.forName("dalvik.system.CloseGuard");
                Method method4 = cls.getMethod("get", new Class[0]);
                method2 = cls.getMethod("open", String.class);
                method3 = cls.getMethod("warnIfOpen", new Class[0]);
                method = method4;
            } catch (Exception e) {
                method = null;
                method2 = null;
            }
            return new CloseGuardHelper(method, method2, method3);
        }
    }

    public CloseGuardHelper(Method method, Method method2, Method method3) {
        this.getMethod = method;
        this.openMethod = method2;
        this.warnIfOpenMethod = method3;
    }

    /**
     * Invokes the static get to obtain a guard, then calls open on that guard with closer. Returns
     * the guard, or null when getMethod is null or either call throws.
     */
    public final Object open(String closer) {
        Intrinsics.checkNotNullParameter(closer, "closer");
        Method method = this.getMethod;
        if (method != null) {
            try {
                Object invoke = method.invoke(null, new Object[0]);
                Method method2 = this.openMethod;
                Intrinsics.checkNotNull(method2);
                method2.invoke(invoke, closer);
                return invoke;
            } catch (Exception ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns true only when warnIfOpen ran without throwing. A null obj, a null warnIfOpenMethod
     * (checkNotNull then throws a NullPointerException that the catch absorbs) or a failing invoke
     * all yield false.
     */
    public final boolean warnIfOpen(Object obj) {
        if (obj != null) {
            try {
                Method method = this.warnIfOpenMethod;
                Intrinsics.checkNotNull(method);
                method.invoke(obj, new Object[0]);
                return true;
            } catch (Exception ignored) {
            }
        }
        return false;
    }
}
