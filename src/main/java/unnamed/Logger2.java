package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import app.pridevex.vpncore.fvXv2ray.PrideVexApplication;

/** Messages shown to the user (as toasts of the app), and the checks made before connecting. */
public class Logger2 {

    /** The screens bind themselves here; the messages show as the running app's toasts, whichever screen is up. */
    public Logger2(Context context) {
    }

    public static Context forContext(Context context) {
        return context;
    }

    /** Shows the message (under its title, if any) and keeps it in the session log. */
    public static void log(String title, String message) {
        final String text = title == null || title.isEmpty() ? String.valueOf(message) : title + "\n" + message;
        Logger.log(text);
        Context app = PrideVexApplication.getInstance();
        if (app != null) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, text, Toast.LENGTH_LONG).show());
        }
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The device has the VPN API (Android 5.0 and later). */
    public static boolean isDeviceSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Nothing can connect while the device is in airplane mode. */
    public static boolean isConnectionBlocked(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }
}
