package unnamed;

import android.content.Context;

/** Whether a session is restarted when the device moves to another network (the auto-reconnect setting). */
public final class ReconnectPolicy {

    private ReconnectPolicy() {
    }

    public static boolean shouldReconnect(Context context) {
        return AppSettings.getInstance(context).isAutoReconnectEnabled();
    }
}
