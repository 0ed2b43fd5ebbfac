/*
 * Kotlin Random whose work is done by a java.util.Random kept per thread; each thread's instance
 * is created on its first getImpl call and is not shared with other threads.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.AbstractPlatformRandom;
import java.util.Random;

public final class ThreadLocalRandomProvider extends AbstractPlatformRandom {
    public final ThreadLocal<Random> threadLocal = new ThreadLocal<Random>() {
        @Override
        protected Random initialValue() {
            return new Random();
        }
    };

    @Override
    public Random getImpl() {
        Object object = this.threadLocal.get();
        Intrinsics.checkNotNullExpressionValue(object, "get(...)");
        return (Random) object;
    }

}
