package app.pridevex.vpncore.fvXv2ray.utils.dnsUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.net.Inet4Address;
import java.net.InetAddress;

import app.pridevex.vpncore.fvXv2ray.activities.OpenVPNClient;
import unnamed.IdRes;
import unnamed.StringIds;
import unnamed.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class DnsActivityTest {

    @Test
    public void theDrawerOpensTheDnsCheckWhichListsTheAddressesOfEachMethodOrSaysWhatFailed() throws Exception {
        // the main screen starts offline (its online account check stops it)
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        OpenVPNClient main = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        NavigationView drawer = main.findViewById(IdRes.navigationViewId);
        main.onNavigationItemSelected(drawer.getMenu().findItem(IdRes.navDns));
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        dnsActivity dns = Robolectric.buildActivity(dnsActivity.class, next).setup().get();

        // localhost's addresses as the JVM's resolver gives them: IPv4 by method 1, IPv6 by method 2 (where the
        // hosts file has no ::1, method 2 says "localhost: no IPv6 address")
        String ipv4 = check(dns, "localhost", 1);
        String ipv6 = check(dns, "localhost", 2);
        assertTrue(ipv4, ipv4.startsWith("localhost\n") && ipv4.contains("127.0.0.1"));
        assertTrue(ipv6, ipv6.startsWith("localhost"));
        for (InetAddress address : InetAddress.getAllByName("localhost")) {
            boolean v4 = address instanceof Inet4Address;
            assertEquals(ipv4 + ipv6, v4, ipv4.contains(address.getHostAddress()));
            assertEquals(ipv4 + ipv6, !v4, ipv6.contains(address.getHostAddress()));
        }
        // a name that does not resolve
        String failed = check(dns, "nothing.invalid", 1);
        assertTrue(failed, failed.startsWith("nothing.invalid: lookup failed"));

        // an empty domain, or the placeholder method, looks nothing up: the screen shows its message (the title
        // over a hidden text, so the title and an empty line)
        ShadowToast.reset();
        assertEquals("", check(dns, "", 1));
        assertEquals("", check(dns, "localhost", 0));
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(dns.getString(StringIds.dnsTitle) + "\n", ShadowToast.getTextOfLatestToast());
    }

    /** Types the domain, picks the method, taps Check and waits (up to 30 s) for the result on the UI thread. */
    private static String check(dnsActivity dns, String domain, int method) throws InterruptedException {
        TextView result = dns.findViewById(ViewIds.tvResult);
        result.setText(null);
        ((EditText) dns.findViewById(ViewIds.edtDomain)).setText(domain);
        ((Spinner) dns.findViewById(ViewIds.spDnsMethod)).setSelection(method);
        dns.findViewById(ViewIds.btnCheck).performClick();
        for (int i = 0; i < 3000 && result.length() == 0 && !domain.isEmpty() && method != 0; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return result.getText().toString();
    }
}
