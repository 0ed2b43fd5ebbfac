package unnamed;

public abstract class ExceptionUtils {
    /**
     * Adds the given exception as suppressed to the receiver, unless both are the same instance.
     */
    public static void addSuppressed(Throwable throwable, Throwable exception) {
        Checks.checkNotNullParameter(throwable, "<this>");
        Checks.checkNotNullParameter(exception, "exception");
        if (throwable != exception) {
            PlatformSupport.IMPLEMENTATION.addSuppressed(throwable, exception);
        }
    }

}
