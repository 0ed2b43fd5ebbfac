package unnamed;

import android.content.Context;

/** The browser's online check: Logger2.isOnline under the name the browser calls. */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean check(Context context) {
        return Logger2.isOnline(context);
    }
}
