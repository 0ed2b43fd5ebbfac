package unnamed;

/** Called before a notification channel is made (Android 8 and later, where the callers check the version). */
public final class ChannelHelper {

    private ChannelHelper() {
    }

    /** Channels need nothing set up before they are made: the system keeps them once created. */
    public static void prepare() {
    }
}
