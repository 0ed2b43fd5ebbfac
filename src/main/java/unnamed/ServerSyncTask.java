package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;

/**
 * Fetches the server lists document from the update URL on a background thread (through the tunnel's SOCKS port
 * while connected) and hands the text, or the error, to the callback on the UI thread.
 */
public class ServerSyncTask {

    public interface Callback {
        void onError(String error);

        void onResponse(String result);
    }

    public final String url;
    public final String clientTag;
    public final boolean viaTunnel;
    public final Callback callback;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public volatile boolean finished;
    public Thread thread;

    /** clientTag goes with the request as its X-Client header (the mode or the device the list is for). */
    public ServerSyncTask(String url, String clientTag, boolean viaTunnel, Callback callback) {
        this.url = url;
        this.clientTag = clientTag;
        this.viaTunnel = viaTunnel;
        this.callback = callback;
    }

    public void start() {
        thread = new Thread(this::fetch);
        thread.start();
    }

    /** Ends the task: a result that comes later is dropped. */
    public void finish() {
        finished = true;
        if (thread != null) {
            thread.interrupt();
        }
    }

    public void fetch() {
        try {
            HttpURLConnection connection = HttpFetcher.open(url, viaTunnel);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("X-Client", clientTag);
            int code = connection.getResponseCode();
            if (code >= 400) {
                post(() -> callback.onError("HTTP " + code));
                return;
            }
            String text = HttpFetcher.readAll(connection.getInputStream());
            post(() -> callback.onResponse(text));
        } catch (Exception e) {
            post(() -> callback.onError(String.valueOf(e.getMessage())));
        }
    }

    private void post(Runnable r) {
        mainHandler.post(() -> {
            if (!finished) {
                r.run();
            }
        });
    }
}
