package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Checks the session once in the background and reports it on the UI thread: 1 while connected, 2 otherwise.
 * Only one runs at a time.
 */
public class UserStatusTask extends Thread {

    public static volatile boolean running;

    public interface Listener {
        void onStatus(int state);
    }

    public final Listener listener;

    public UserStatusTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        running = true;
        int state = Logger.isConnected() ? 1 : 2;
        new Handler(Looper.getMainLooper()).post(() -> {
            running = false;
            listener.onStatus(state);
        });
    }
}
