package unnamed;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The account check: posts the account data to the account server on a background thread and tells the listener
 * the answer on the UI thread. A JSON answer with "expiry" and "token" grants the account (onPair), one with
 * "message" only says something (onMessage), any other answer refuses it (onCancel); no answer ends it (onComplete).
 */
public class HttpFetcher {

    /** The local SOCKS port the tunnel's core serves while connected. */
    public static final int TUNNEL_SOCKS_PORT = 10808;

    public interface FetchListener {
        void onMessage(String message);

        void onPair(String key, String token);

        void onCancel();

        void onComplete();
    }

    public final String url;
    public final String body;
    public final String userAgent;
    public final boolean viaTunnel;
    public final FetchListener listener;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public Thread thread;

    /** Opens a connection to the URL, through the tunnel's local SOCKS port or directly. */
    public static HttpURLConnection open(String url, boolean viaTunnel) throws java.io.IOException {
        return (HttpURLConnection) (viaTunnel
                ? new URL(url).openConnection(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", TUNNEL_SOCKS_PORT)))
                : new URL(url).openConnection());
    }

    public HttpFetcher(String url, String body, String userAgent, boolean viaTunnel, FetchListener listener) {
        this.url = url;
        this.body = body;
        this.userAgent = userAgent;
        this.viaTunnel = viaTunnel;
        this.listener = listener;
    }

    public void start() {
        thread = new Thread(this::fetch);
        thread.start();
    }

    public void stop() {
        if (thread != null) {
            thread.interrupt();
        }
    }

    public void fetch() {
        String answer;
        try {
            HttpURLConnection connection = open(url, viaTunnel);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("User-Agent", userAgent);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            answer = readAll(connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream());
        } catch (Exception e) {
            mainHandler.post(listener::onComplete);
            return;
        }
        try {
            JSONObject json = new JSONObject(answer);
            if (json.has("expiry") && json.has("token")) {
                String expiry = json.getString("expiry");
                String token = json.getString("token");
                mainHandler.post(() -> listener.onPair(expiry, token));
                return;
            }
            if (json.has("message")) {
                String message = json.getString("message");
                mainHandler.post(() -> listener.onMessage(message));
                return;
            }
        } catch (Exception ignored) {
        }
        mainHandler.post(listener::onCancel);
    }

    public static String readAll(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
