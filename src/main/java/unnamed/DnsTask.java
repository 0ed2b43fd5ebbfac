package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Looks a domain up on a background thread and hands the text to the listener on the UI thread. The method is one
 * of the DNS screen's entries (R.array.dns_methods): after the placeholder, IPv4 addresses, then IPv6 addresses.
 */
public class DnsTask {

    public final DnsResultListener listener;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DnsTask(DnsResultListener listener) {
        this.listener = listener;
    }

    /** params: the domain and the chosen method's text. */
    public void execute(String... params) {
        String domain = params[0].trim();
        String method = params[1];
        new Thread(() -> {
            String result = resolve(domain, methodIndex(method));
            mainHandler.post(() -> listener.onDnsResult(result));
        }).start();
    }

    public int methodIndex(String method) {
        String[] methods = ((Context) listener).getResources().getStringArray(R.array.dns_methods);
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].equals(method)) {
                return i;
            }
        }
        return 0;
    }

    public static String resolve(String domain, int method) {
        try {
            List<String> found = new ArrayList<>();
            for (InetAddress address : InetAddress.getAllByName(domain)) {
                if (method == 1 ? address instanceof Inet4Address : address instanceof Inet6Address) {
                    found.add(address.getHostAddress());
                }
            }
            if (found.isEmpty()) {
                return domain + ": no " + (method == 1 ? "IPv4" : "IPv6") + " address";
            }
            return domain + "\n" + String.join("\n", found);
        } catch (Exception e) {
            return domain + ": lookup failed (" + e.getMessage() + ")";
        }
    }
}
