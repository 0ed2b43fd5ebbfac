package unnamed;

import android.content.Context;
import android.provider.Settings;

/** The device's id. */
public final class AppUtil {

    public static Context context;

    /** Keeps the app's context for the later calls. */
    public AppUtil(Context context) {
        AppUtil.context = context.getApplicationContext();
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
