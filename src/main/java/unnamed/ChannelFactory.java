/*
 * Wraps the NotificationChannel constructor, which exists only from API 26, so callers must check
 * the version first.
 */
package unnamed;

import android.app.NotificationChannel;

/** Makes the notification channels. */
public final class ChannelFactory {

    private ChannelFactory() {
    }

    public static NotificationChannel create(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
