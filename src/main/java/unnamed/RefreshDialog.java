package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import androidx.appcompat.app.AlertDialog;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import app.pridevex.vpncore.fvXv2ray.PrideVexApplication;

/**
 * Refreshes the DNS servers the settings screen shows: lists the current network's DNS servers and, on OK, saves the
 * first two where the screen's two DNS labels read them; the callback is told either way.
 */
public class RefreshDialog {

    public interface Callback {
        void onConfirm();

        void onCancel();
    }

    public final Context context;
    public Callback callback;

    public RefreshDialog(Context context) {
        this.context = context;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public List<String> currentDnsServers() {
        List<String> servers = new ArrayList<>();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = manager == null ? null : manager.getActiveNetwork();
        LinkProperties properties = network == null ? null : manager.getLinkProperties(network);
        if (properties != null) {
            for (InetAddress address : properties.getDnsServers()) {
                servers.add(address.getHostAddress());
            }
        }
        return servers;
    }

    public void show() {
        List<String> servers = currentDnsServers();
        new AlertDialog.Builder(context)
                .setTitle(StringIds.advance_settings_title)
                .setMessage(servers.isEmpty() ? "-" : String.join("\n", servers))
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    // the keys the screen's DNS labels read (hidden text in the program)
                    PrideVexApplication.getAppPrefs().edit()
                            .putString(StringDecoder.decode("", ""), servers.isEmpty() ? "" : servers.get(0))
                            .putString(StringDecoder.decode("", ""), servers.size() > 1 ? servers.get(1) : "")
                            .apply();
                    callback.onConfirm();
                })
                .setNegativeButton(android.R.string.cancel, (d, w) -> callback.onCancel())
                .show();
    }
}
