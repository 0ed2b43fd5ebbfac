package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/** Error logging and the app's version. */
public final class LogUtils {

    private LogUtils() {
    }

    public static void error(String tag, String message) {
        android.util.Log.e(tag, String.valueOf(message));
        Logger.error(tag.isEmpty() ? String.valueOf(message) : tag + ": " + message);
    }

    /** The core's output goes to the log while log capture is on (the capture setting). */
    public static boolean isDebugLogging(Context context) {
        return AppSettings.getInstance(context).isCaptureEnabled();
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
