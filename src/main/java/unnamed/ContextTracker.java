package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Watches the device's networks outside any VPN (Wi-Fi, Ethernet, mobile data) through ConnectivityManager
 * callbacks, from start() to stop(), on the main thread. A subclass that implements StateChangeListener is told
 * when a network comes or goes (onChange, with the Network) and when a network's capabilities change (onUpdate,
 * with the NetworkCapabilities). source() is the network in use now.
 *
 * ConnectionState here is the state of that network; inside a subclass the name means this type, not the
 * tunnel's status (the top-level unnamed.ConnectionState).
 */
public abstract class ContextTracker {

    protected final Context context;
    private final ConnectivityManager connectivity;
    private final Map<Network, NetworkCapabilities> networks = new ConcurrentHashMap<>();
    private ConnectivityManager.NetworkCallback callback;

    public ContextTracker(Context context) {
        this.context = context;
        this.connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            for (Network network : connectivity.getAllNetworks()) {
                NetworkCapabilities caps = connectivity.getNetworkCapabilities(network);
                if (isOutsideVpn(caps)) {
                    networks.put(network, caps);
                }
            }
        }
    }

    /** The capabilities of the network in use outside the VPN (Ethernet, then Wi-Fi, then mobile data), or null. */
    public NetworkCapabilities source() {
        NetworkCapabilities best = null;
        for (NetworkCapabilities caps : networks.values()) {
            if (best == null || rank(caps) > rank(best)) {
                best = caps;
            }
        }
        return best;
    }

    public synchronized void start() {
        if (callback != null || connectivity == null) {
            return;
        }
        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                NetworkCapabilities caps = connectivity.getNetworkCapabilities(network);
                if (isOutsideVpn(caps)) {
                    networks.put(network, caps);
                }
                if (ContextTracker.this instanceof StateChangeListener) {
                    ((StateChangeListener) ContextTracker.this).onChange(network);
                }
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities caps) {
                if (isOutsideVpn(caps)) {
                    networks.put(network, caps);
                } else {
                    networks.remove(network);
                }
                if (ContextTracker.this instanceof StateChangeListener) {
                    ((StateChangeListener) ContextTracker.this).onUpdate(caps);
                }
            }

            @Override
            public void onLost(Network network) {
                networks.remove(network);
                if (ContextTracker.this instanceof StateChangeListener) {
                    ((StateChangeListener) ContextTracker.this).onChange(network);
                }
            }
        };
        NetworkRequest request = new NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
            .build();
        connectivity.registerNetworkCallback(request, callback, new Handler(Looper.getMainLooper()));
    }

    public synchronized void stop() {
        if (callback != null) {
            connectivity.unregisterNetworkCallback(callback);
            callback = null;
        }
    }

    private static boolean isOutsideVpn(NetworkCapabilities caps) {
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            && !caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    private static int rank(NetworkCapabilities caps) {
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return 3;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return 2;
        }
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? 1 : 0;
    }

    /** A network's state: whether there is one with internet, and over what (Ethernet, Wi-Fi, mobile data, other). */
    public static final class ConnectionState {
        private final boolean connected;
        private final int transport;

        private ConnectionState(boolean connected, int transport) {
            this.connected = connected;
            this.transport = transport;
        }

        public static ConnectionState of(NetworkCapabilities caps) {
            if (!isOutsideVpn(caps)) {
                return new ConnectionState(false, -1);
            }
            return new ConnectionState(true, rank(caps));
        }

        public boolean isConnected() {
            return connected;
        }

        public boolean isDisconnected() {
            return !connected;
        }

        /** Connected or not, or over another kind of network. */
        public boolean differsFrom(ConnectionState other) {
            return other == null || connected != other.connected || transport != other.transport;
        }
    }
}
