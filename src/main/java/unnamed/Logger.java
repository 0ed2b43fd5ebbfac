package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.pridevex.vpncore.fvXv2ray.PrideVexApplication;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The VPN status hub: the tunnel's state and traffic, told to the screens that listen, and the session log.
 */
public class Logger {

    /** Told each change of the tunnel's state. */
    public interface ServerChangeListener {
        void onStateChanged(String state, String message, int resId, ConnectionState level);
    }

    /** Told the tunnel's byte counts: totals and the change since the last report. */
    public interface ConfigChangeListener {
        void onTrafficUpdate(long in, long out, long diffIn, long diffOut);
    }

    private static final List<ServerChangeListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final List<ConfigChangeListener> trafficListeners = new CopyOnWriteArrayList<>();
    private static final StringBuilder logText = new StringBuilder();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static String state = "";
    private static String message = "";
    private static int resId;
    private static ConnectionState level = ConnectionState.IDLE;
    private static long connectedSince;
    private static long lastIn;
    private static long lastOut;

    public static synchronized void updateState(String newState, String newMessage, int newResId, ConnectionState newLevel) {
        if (newLevel == ConnectionState.CONNECTED && level != ConnectionState.CONNECTED) {
            connectedSince = SystemClock.elapsedRealtime();
        }
        state = newState;
        message = newMessage;
        resId = newResId;
        level = newLevel;
        for (ServerChangeListener listener : stateListeners) {
            listener.onStateChanged(newState, newMessage, newResId, newLevel);
        }
    }

    /** Reports the tunnel's totals; listeners get them with the change since the last report, on the main thread. */
    public static synchronized void updateTraffic(long in, long out) {
        final long diffIn = Math.max(0, in - lastIn);
        final long diffOut = Math.max(0, out - lastOut);
        lastIn = in;
        lastOut = out;
        for (ConfigChangeListener listener : trafficListeners) {
            mainHandler.post(() -> listener.onTrafficUpdate(in, out, diffIn, diffOut));
        }
    }

    /** Adds a listener and tells it the current state at once. */
    public static synchronized void addServerChangeListener(ServerChangeListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
        listener.onStateChanged(state, message, resId, level);
    }

    public static void removeServerChangeListener(ServerChangeListener listener) {
        stateListeners.remove(listener);
    }

    public static void addConfigChangeListener(ConfigChangeListener listener) {
        if (!trafficListeners.contains(listener)) {
            trafficListeners.add(listener);
        }
    }

    public static void removeConfigChangeListener(ConfigChangeListener listener) {
        trafficListeners.remove(listener);
    }

    public static boolean isConnected() {
        return level == ConnectionState.CONNECTED;
    }

    /** A session is under way: connecting or connected. */
    public static boolean isActive() {
        return level == ConnectionState.CONNECTED || level == ConnectionState.CONNECTING;
    }

    /**
     * The lock that a loaded configuration sets (the remote configuration's flag, see AppSettings.setAuthFlag):
     * while it is on, the settings can't be edited and the locked features stay hidden.
     */
    public static boolean isPro() {
        return PrideVexApplication.getDefaultPrefs().getBoolean(EncodedStrings.KEY_AUTH_FLAG, false);
    }

    /** Ends the session's state: the tunnel is down. */
    public static void close() {
        updateState("", "", 0, ConnectionState.IDLE);
        lastIn = 0;
        lastOut = 0;
    }

    public static synchronized void log(String line) {
        logText.append(line).append('\n');
    }

    public static void write(String line) {
        log(line);
    }

    public static void write(String tag, String line) {
        log(tag.isEmpty() ? line : tag + ": " + line);
    }

    public static void warn(String tag, String line) {
        write(tag, line);
    }

    public static void info(String line) {
        log(line);
    }

    public static void error(String line) {
        log(line);
    }

    public static synchronized String getLogText() {
        return logText.toString();
    }

    public static synchronized void clear() {
        logText.setLength(0);
    }

    /** How long the tunnel has been connected, as h:mm:ss. */
    public static String getRemainText() {
        if (!isConnected()) {
            return "";
        }
        long seconds = (SystemClock.elapsedRealtime() - connectedSince) / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** The session's traffic: received and sent. */
    public static String getDataReport() {
        return lastIn + " B / " + lastOut + " B";
    }
}
