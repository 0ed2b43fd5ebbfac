/*
 * Stand-in for the device's tun interface: a Robolectric shadow of android.net.VpnService.Builder, registered by a
 * test or run with @Config(shadows = ShadowVpnServiceBuilder.class). The builder's methods keep the settings and
 * refuse what Android refuses (a non-numeric address, a prefix out of range, a route with host bits set, an app
 * that isn't installed, allowed and disallowed apps in one builder); establish() records the settings (addresses,
 * routes, DNS servers, allowed and disallowed apps, MTU, session, configure intent) and returns a
 * ParcelFileDescriptor of a temporary file in place of the tun device, so the code after establish() runs.
 * It lives with the tests because Robolectric is a test dependency (stubs/java compiles with the app). The record
 * of established interfaces is static: a test calls reset() first (Robolectric runs @Resetter only for the shadows
 * of a ShadowProvider).
 */
package app.pridevex.vpncore.fvXv2ray.shadows;

import android.app.PendingIntent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {

    /** The settings of one interface: the builder's, and after establish() those of the interface made. */
    public static class Established {
        public String session;
        public int mtu;
        public final List<String> addresses = new ArrayList<>();
        public final List<String> routes = new ArrayList<>();
        public final List<String> dnsServers = new ArrayList<>();
        public final List<String> allowedApps = new ArrayList<>();
        public final List<String> disallowedApps = new ArrayList<>();
        public PendingIntent configureIntent;
        public File tunFile;
    }

    private static final List<Established> established = new CopyOnWriteArrayList<>();

    @RealObject
    private VpnService.Builder realBuilder;

    private final Established settings = new Established();

    @Implementation
    protected VpnService.Builder setSession(String session) {
        settings.session = session;
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder setConfigureIntent(PendingIntent intent) {
        settings.configureIntent = intent;
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder setMtu(int mtu) {
        if (mtu <= 0) {
            throw new IllegalArgumentException("Bad mtu");
        }
        settings.mtu = mtu;
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        return addAddress(numeric(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addAddress(InetAddress address, int prefixLength) {
        checkPrefix(address, prefixLength);
        if (address.isAnyLocalAddress()) {
            throw new IllegalArgumentException("Bad address");
        }
        settings.addresses.add(address.getHostAddress() + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        return addRoute(numeric(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(InetAddress address, int prefixLength) {
        checkPrefix(address, prefixLength);
        byte[] bytes = address.getAddress();
        for (int bit = prefixLength; bit < bytes.length * 8; bit++) {
            if ((bytes[bit / 8] & (0x80 >> (bit % 8))) != 0) {
                throw new IllegalArgumentException("Bad address");
            }
        }
        settings.routes.add(address.getHostAddress() + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        return addDnsServer(numeric(address));
    }

    @Implementation
    protected VpnService.Builder addDnsServer(InetAddress address) {
        if (address.isLoopbackAddress() || address.isAnyLocalAddress()) {
            throw new IllegalArgumentException("Bad address");
        }
        settings.dnsServers.add(address.getHostAddress());
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        if (!settings.disallowedApps.isEmpty()) {
            throw new UnsupportedOperationException("addDisallowedApplication already called");
        }
        verifyApp(packageName);
        settings.allowedApps.add(packageName);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        if (!settings.allowedApps.isEmpty()) {
            throw new UnsupportedOperationException("addAllowedApplication already called");
        }
        verifyApp(packageName);
        settings.disallowedApps.add(packageName);
        return realBuilder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        Established tun = new Established();
        tun.session = settings.session;
        tun.mtu = settings.mtu;
        tun.configureIntent = settings.configureIntent;
        tun.addresses.addAll(settings.addresses);
        tun.routes.addAll(settings.routes);
        tun.dnsServers.addAll(settings.dnsServers);
        tun.allowedApps.addAll(settings.allowedApps);
        tun.disallowedApps.addAll(settings.disallowedApps);
        tun.tunFile = File.createTempFile("tun", ".dev");
        tun.tunFile.deleteOnExit();
        established.add(tun);
        return ParcelFileDescriptor.open(tun.tunFile, ParcelFileDescriptor.MODE_READ_WRITE);
    }

    /** A numeric address (as Android takes: no name lookup), or IllegalArgumentException. */
    private static InetAddress numeric(String address) {
        if (address == null || !(address.matches("\\d{1,3}(\\.\\d{1,3}){3}") || address.contains(":"))) {
            throw new IllegalArgumentException("Bad address: " + address);
        }
        try {
            return InetAddress.getByName(address);
        } catch (IOException e) {
            throw new IllegalArgumentException("Bad address: " + address, e);
        }
    }

    private static void checkPrefix(InetAddress address, int prefixLength) {
        if (prefixLength < 0 || prefixLength > address.getAddress().length * 8) {
            throw new IllegalArgumentException("Bad prefixLength");
        }
    }

    private static void verifyApp(String packageName) throws PackageManager.NameNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
    }

    /** Every interface established since the last reset, oldest first. */
    public static List<Established> getEstablished() {
        return established;
    }

    /** The last interface established, or null. */
    public static Established getLastEstablished() {
        return established.isEmpty() ? null : established.get(established.size() - 1);
    }

    @Resetter
    public static void reset() {
        established.clear();
    }
}
