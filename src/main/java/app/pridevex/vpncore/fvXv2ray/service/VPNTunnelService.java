/*
 * Runs the device VPN as an Android VpnService: a start intent shows a foreground notification and
 * launches a worker thread. The worker resolves the server, builds include and exclude routes in a
 * NetworkSpace and establishes the TUN interface. It then starts a Pdnsd DNS proxy (only when
 * proxyEnabled is set) and a Tun2Socks bridge that carries TUN traffic to a SOCKS address.
 * stopTunnel tears all of this down and is reached from the stop action, onDestroy, a restart, or
 * any failure through handleFailure. The fields set in onCreate must exist before onStartCommand
 * runs, and configureAndEstablish must pick privateAddress before startTunnelComponents reads it.
 */
package app.pridevex.vpncore.fvXv2ray.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;

import app.pridevex.vpncore.fvXv2ray.activities.OpenVPNClient;
import app.pridevex.vpncore.fvXv2ray.core.CIDRIP;
import app.pridevex.vpncore.fvXv2ray.core.NetworkSpace;
import app.pridevex.vpncore.fvXv2ray.core.vpnutils.Pdnsd;
import app.pridevex.vpncore.fvXv2ray.core.vpnutils.Tun2Socks;
import app.pridevex.vpncore.fvXv2ray.core.vpnutils.VpnUtils;

import com.trilead.ssh2.transport.TransportManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.AppSettings;
import unnamed.ChannelFactory;
import unnamed.ChannelHelper;
import unnamed.DrawableRes;
import unnamed.EncodedStrings;
import unnamed.Logger;
import androidx.core.app.NotificationCompat;
import unnamed.StringDecoder;
import unnamed.StringIds;
import unnamed.TrafficMonitor;

public class VPNTunnelService extends VpnService implements EncodedStrings {
    /**
     * Matched by onStartCommand to start the tunnel and by onBind to decide whether the
     * LocalBinder is returned.
     */
    public static final String ACTION_START =
        StringDecoder.decode("", "");

    public static final String ACTION_STOP =
        StringDecoder.decode("", "");

    /**
     * Passed unchanged to Tun2Socks as the netmask for the interface's router address.
     */
    public static final String VPN_NETMASK =
        StringDecoder.decode("", "");

    /**
     * Shared by the notification builder and the channel created in createNotificationChannel, so
     * both must use this one id.
     */
    public static final String NOTIFICATION_CHANNEL_ID =
        StringDecoder.decode("", "");

    /**
     * Set false right after the TUN interface is established; startTunnelComponents flips it to
     * true with compareAndSet and treats a failed flip as a failure.
     */
    public AtomicBoolean connecting;

    public Thread workerThread;

    public Pdnsd dnsProxy;

    public Tun2Socks tun2socks;

    /**
     * Holds the ParcelFileDescriptor of the established TUN interface, raw-typed and cast on every
     * read; stopTunnel takes it out with getAndSet(null) so the descriptor is closed at most once
     * even if stops overlap.
     */
    public AtomicReference tunDescriptor;

    /**
     * Used both for the VpnService.Builder and for Tun2Socks, so the interface and the bridge
     * agree on packet size.
     */
    public int mtu = 1500;

    /**
     * True only after startTunnelComponents succeeded; handleFailure and stopTunnel read it to
     * decide whether a disconnect line is logged.
     */
    public final AtomicBoolean tunnelActive = new AtomicBoolean(false);

    public final IBinder binder = new LocalBinder();

    /**
     * Collects the routes for one attempt; cleared before each configuration and again once the
     * tunnel is running.
     */
    public NetworkSpace networkSpace;

    public VpnUtils.PrivateAddress privateAddress;

    public NotificationManager notificationManager;

    public AppSettings settings;

    // Lines that contain all three stored server values are not logged.
    private void logLine(String line) {
        String host = settings.resolveValue(EncodedStrings.SERVER_HOST_KEY);
        String altHost = settings.resolveValue(EncodedStrings.ALT_SERVER_HOST_KEY);
        String extra = settings.resolveValue(EncodedStrings.EXTRA_SERVER_KEY);
        if (line.contains(host) && line.contains(altHost) && line.contains(extra)) return;
        Logger.log(line);
    }

    /**
     * Picks the notification's status text by comparing the stored last message against three
     * fixed values, with a fourth text for anything else.
     */
    private String getModeName() {
        if (settings.getLastMessage().equals(
            StringDecoder.decode("", ""))) {
            return StringDecoder.decode("", "");
        } else if (settings.getLastMessage().equals(
            StringDecoder.decode("", ""))) {
            return StringDecoder.decode("", "");
        } else if (settings.getLastMessage().equals(
            StringDecoder.decode("", ""))) {
            return StringDecoder.decode("", "");
        } else {
            return StringDecoder.decode("", "");
        }
    }

    /**
     * Builds the ongoing notification whose tap opens OpenVPNClient; FLAG_IMMUTABLE is given
     * because recent Android versions require a mutability flag on every PendingIntent.
     */
    public final Notification buildNotification() {
        Intent ai = new Intent(this, OpenVPNClient.class);

        int flags = android.app.PendingIntent.FLAG_IMMUTABLE;

        android.app.PendingIntent pi =
            android.app.PendingIntent.getActivity(this, 0, ai, flags);

        NotificationCompat.Builder b =
            new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(StringDecoder.decode("", ""))
                .setContentText(getModeName())
                .setSmallIcon(DrawableRes.icon)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(true)
                .setShowWhen(false)
                .setOnlyAlertOnce(true)
                .setContentIntent(pi);

        // The channel is created before build so the notification has a channel to post to on
        // Android O and later.
        createNotificationChannel();
        return b.build();
    }

    public final void createNotificationChannel() {
        // Before Android O there are no channels, and a missing NotificationManager also skips
        // creation instead of failing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            notificationManager != null) {
            ChannelHelper.prepare();
            android.app.NotificationChannel ch =
                ChannelFactory.create(NOTIFICATION_CHANNEL_ID,
                    StringDecoder.decode("", ""),
                    android.app.NotificationManager.IMPORTANCE_LOW);
            ch.setDescription(
                StringDecoder.decode("", ""));
            notificationManager.createNotificationChannel(ch);
        }
    }

    /**
     * Common error path: logs a disconnect only if a tunnel had been running, tears down on
     * another thread, and, while the Logger is active, sends PrideVexService an action carrying
     * this app's service name.
     */
    public final void handleFailure() {
        if (tunnelActive.get()) {
            logLine(StringDecoder.decode("", ""));
        }
        stopTunnelAsync();
        if (Logger.isActive()) {
            startService(new Intent(this, PrideVexService.class)
                .setAction(StringDecoder.decode("", ""))
                .putExtra(StringDecoder.decode("", ""),
                    getResources().getString(StringIds.serviceName)));
        }
    }

    /**
     * Works out the server address that is later kept out of the tunnel. One mode uses the stored
     * host as is, one yields null so no server route is excluded, and the rest resolve a host name
     * to its numeric form. Connection mode 3 uses the alternative host unless the second check
     * switches back to the primary one. A lookup failure returns null, which configureAndEstablish
     * treats as no server address.
     */
    public final String resolveServerIp() {
        String server = null;
        try {
            if (settings.getLastMessage().equals(
                StringDecoder.decode("", ""))) {
                server = settings.resolveValue(EncodedStrings.SERVER_HOST_KEY);
            } else if (settings.getLastMessage().equals(
                StringDecoder.decode("", ""))) {
                server = null;
            } else {
                String hostKey = EncodedStrings.SERVER_HOST_KEY;
                server = settings.resolveValue(hostKey);
                if (settings.getConnectionMode() == 3) {
                    server = settings.resolveValue(EncodedStrings.ALT_SERVER_HOST_KEY);
                }
                if (settings.getLastMessage().equals(
                    StringDecoder.decode("", "")) &&
                    !settings.getBypassList().equals(
                    StringDecoder.decode("", ""))) {
                    server = settings.resolveValue(hostKey);
                }
                InetAddress address =
                    TransportManager.createInetAddress(server);
                server = address.getHostAddress();
            }
        } catch (UnknownHostException e) {
            server = null;
        }
        return server;
    }

    public final void stopForegroundNotification() {
        // STOP_FOREGROUND_REMOVE exists only from Android N; older versions use the boolean
        // overload to remove the notification too.
        if (Build.VERSION.SDK_INT >=
            Build.VERSION_CODES.N) {
            stopForeground(android.app.Service.STOP_FOREGROUND_REMOVE);
        } else {
            stopForeground(true);
        }
        if (notificationManager != null) {
            // 12121 is the same id that startForegroundNotification posts under.
            notificationManager.cancel(12121);
        }
    }

    /**
     * Stops the parts in order: the Tun2Socks bridge, the DNS proxy, the TUN descriptor, then the
     * worker thread. Each step has its own try, so an exception in one still lets the later ones
     * run.
     */
    public final void stopTunnel() {
        // Read before teardown; in this mode the disconnect line below is not logged.
        boolean active =
            settings.getLastMessage().equals(
            StringDecoder.decode("", ""));
        try {
            if (tun2socks != null) {
                tun2socks.interrupt();
                tun2socks = null;
            }
        } catch (Exception e) {
        }
        try {
            if (dnsProxy != null) {
                dnsProxy.interrupt();
                dnsProxy = null;
            }
        } catch (Exception e) {
        }
        try {
            android.os.ParcelFileDescriptor tun =
                (android.os.ParcelFileDescriptor)
                tunDescriptor.getAndSet(null);
            if (tun != null) {
                tun.close();
            }
        } catch (Exception e) {
        }
        try {
            if (workerThread != null) {
                workerThread.interrupt();
                workerThread = null;
            }
        } catch (Exception e) {
        }
        if (tunnelActive.get() && !active) {
            logLine(StringDecoder.decode("", ""));
        }
        TrafficMonitor.getInstance().stopUpdates();
        // Cleared last, so tunnelActive stays true until every part above has been told to stop.
        tunnelActive.set(false);
    }

    /**
     * Entry point of the worker thread; any exception from configuration or startup is routed to
     * handleFailure instead of ending the thread unhandled.
     */
    public final void establishTunnel(
        boolean proxyEnabled,
        String[] dns,
        String serverIp,
        boolean selective,
        boolean killSwitch,
        Set allowedApps,
        boolean compression,
        boolean excludeSelf) {
        try {
            configureAndEstablish(proxyEnabled, dns, serverIp, selective,
                killSwitch, allowedApps, compression, excludeSelf);
        } catch (Exception e) {
            handleFailure();
        }
    }

    /**
     * With auto start enabled, the stored DNS list is used; otherwise only the first DNS server of
     * the current network, wrapped in a one-element array.
     */
    public final String[] getDnsServers() {
        if (settings.isAutoStartEnabled()) {
            return settings.getDnsServers();
        } else {
            String dns =
                VpnUtils.getNetworkDnsServer(this).get(0);
            return new String[]{dns};
        }
    }

    /**
     * Starts the user-space parts on an established TUN descriptor; returns false, after calling
     * handleFailure, if another start already holds the connecting flag or no descriptor is
     * stored.
     */
    public final boolean startTunnelComponents(
        String socksServerAddress,
        String[] dns,
        boolean proxyEnabled,
        String udpgwServerAddress,
        boolean udpgwTransparentDNS) {
        if (!connecting.compareAndSet(false, true)) {
            handleFailure();
            return false;
        }

        android.os.ParcelFileDescriptor tun =
            (android.os.ParcelFileDescriptor) tunDescriptor.get();
        if (tun == null) {
            handleFailure();
            return false;
        }

        String dnsResolverAddress = null;
        // When proxyEnabled is set, the DNS proxy listens on the private address at the port
        // VpnUtils.findAvailablePort gives from 8091. That address and port become
        // dnsResolverAddress for Tun2Socks; otherwise it stays null.
        int offset = 8091;
        if (proxyEnabled) {
            offset = VpnUtils.findAvailablePort(offset, 10);
            dnsResolverAddress = String.format(
                StringDecoder.decode("", ""),
                privateAddress.mIpAddress, offset);
            dnsProxy = new Pdnsd(this, dns, 53,
                privateAddress.mIpAddress, offset);
            dnsProxy.start();
        }

        // The bridge gets the interface's router address rather than its own address, plus the
        // SOCKS, optional UDP gateway and DNS resolver addresses.
        tun2socks = new Tun2Socks(this, tun, mtu, privateAddress.mRouter,
            VPN_NETMASK, socksServerAddress, udpgwServerAddress, dnsResolverAddress, udpgwTransparentDNS);
        tun2socks.start();
        return true;
    }

    public final void startForegroundNotification() {
        startForeground(12121, buildNotification());
    }

    public final void configureAndEstablish(
        boolean proxyEnabled,
        String[] dns,
        String serverIp,
        boolean selective,
        boolean killSwitch,
        Set allowedApps,
        boolean compression,
        boolean excludeSelf)
        throws Exception {
        networkSpace.clear(); // no routes are left from an attempt that failed
        // The SOCKS address is a fixed prefix followed by the session tag from settings.
        String socksServerAddress = StringDecoder.decode("", "") +
            settings.getSessionTag();
        String udpgwServerAddress = null;
        if (settings.isAutoUpdateEnabled()) {
            udpgwServerAddress = settings.getUsername();
        }
        // With proxyEnabled, transparent DNS is on only when there is no UDP gateway; without it,
        // only when there is one. For example, proxyEnabled with udpgwServerAddress null gives
        // true, and proxyEnabled false with a gateway set also gives true.
        boolean udpgwTransparentDNS;
        if (proxyEnabled) {
            udpgwTransparentDNS = (udpgwServerAddress == null);
        } else {
            udpgwTransparentDNS = (udpgwServerAddress != null);
        }

        StringBuilder include = new StringBuilder(
            StringDecoder.decode("", ""));
        StringBuilder exclude = new StringBuilder(
            StringDecoder.decode("", ""));

        privateAddress = VpnUtils.selectPrivateAddress();

        // The server string may hold several addresses; each trimmed IPv4 one is excluded as a /32
        // so the tunnel's own traffic to the server bypasses the VPN. Other address types and
        // unresolvable entries are only logged.
        if (serverIp != null) {
            String[] parts =
                serverIp.split(StringDecoder.decode("", ""));
            for (String p : parts) {
                String s = p.trim();
                try {
                    InetAddress a = InetAddress.getByName(s);
                    if (a instanceof Inet4Address) {
                        CIDRIP n = new CIDRIP(a.getHostAddress(), 32);
                        networkSpace.addIP(n, false);
                    } else {
                        logLine(StringDecoder.decode("", "") + s);
                    }
                } catch (Exception e) {
                    logLine(StringDecoder.decode("", "") + s +
                        StringDecoder.decode("", ""));
                }
            }
        }

        ParcelFileDescriptor tun = null;
        // The default locale is switched for the String.format calls below and put back in the
        // finally, even when establish fails or returns null.
        Locale original = Locale.getDefault();
        StringDecoder.decode("", "");
        try {
            Locale.setDefault(new Locale(
                StringDecoder.decode("", "")));

            Builder builder = new Builder();
            builder.addAddress(privateAddress.mIpAddress,
                privateAddress.mPrefixLength);

            // A prefix-0 route is included, the /8 range and the chosen private subnet are
            // excluded, and compression adds three more exclusions.
            CIDRIP ip1 = new CIDRIP(
                StringDecoder.decode("", ""), 0);
            networkSpace.addIP(ip1, true);
            CIDRIP ip2 = new CIDRIP(
                StringDecoder.decode("", ""), 8);
            networkSpace.addIP(ip2, false);
            CIDRIP ip3 = new CIDRIP(privateAddress.mSubnet,
                privateAddress.mPrefixLength);
            networkSpace.addIP(ip3, false);
            if (compression) {
                CIDRIP ip4 = new CIDRIP(
                    StringDecoder.decode("", ""), 23);
                networkSpace.addIP(ip4, false);
                CIDRIP ip5 = new CIDRIP(
                    StringDecoder.decode("", ""), 24);
                networkSpace.addIP(ip5, false);
                CIDRIP ip6 = new CIDRIP(
                    StringDecoder.decode("", ""), 24);
                networkSpace.addIP(ip6, false);
            }

            // Each DNS server is given to the builder and added as a /32 that is routed into the
            // tunnel only when proxyEnabled is set; an address the builder or CIDRIP rejects is
            // logged and skipped.
            for (String dnsServer : dns) {
                try {
                    builder.addDnsServer(dnsServer);
                    CIDRIP n = new CIDRIP(dnsServer, 32);
                    networkSpace.addIP(n, proxyEnabled);
                } catch (IllegalArgumentException e) {
                    logLine(String.format(
                        StringDecoder.decode("", ""),
                        dnsServer, e.getLocalizedMessage()));
                }
            }

            builder.setMtu(mtu);
            for (NetworkSpace.ipAddress c :
                networkSpace.getNetworks(true)) {
                include.append(String.format(
                    StringDecoder.decode("", ""),
                    c.getIPv4Address(), c.networkMask));
                include.append(StringDecoder.decode("", ""));
            }
            // Each entry appends a separator, so the char where the last separator begins is
            // removed to leave a clean list for the log.
            include.deleteCharAt(include.lastIndexOf(
                StringDecoder.decode("", "")));

            for (NetworkSpace.ipAddress c :
                networkSpace.getNetworks(false)) {
                exclude.append(String.format(
                    StringDecoder.decode("", ""),
                    c.getIPv4Address(), c.networkMask));
                exclude.append(StringDecoder.decode("", ""));
            }
            exclude.deleteCharAt(exclude.lastIndexOf(
                StringDecoder.decode("", "")));

            logLine(include.toString());
            if (serverIp != null) {
                // Any occurrence of the serverIp text is replaced before the exclusion list is
                // logged.
                logLine(exclude.toString().replace(serverIp,
                    StringDecoder.decode("", "")));
            } else {
                logLine(exclude.toString());
            }

            // Included routes that fall inside this /3 range are logged and never passed to
            // addRoute; a route the builder rejects is also only logged, so one bad route does not
            // stop the others.
            CIDRIP blackList = new CIDRIP(
                StringDecoder.decode("", ""), 3);
            NetworkSpace.ipAddress blackListRange =
                new NetworkSpace.ipAddress(blackList, true);

            for (NetworkSpace.ipAddress c :
                networkSpace.getPositiveIPList()) {
                if (blackListRange.containsNet(c)) {
                    logLine(StringDecoder.decode("", "") + c);
                } else {
                    try {
                        builder.addRoute(c.getIPv4Address(), c.networkMask);
                    } catch (IllegalArgumentException ce) {
                        logLine(StringDecoder.decode("", "") +
                            c + " " + ce.getLocalizedMessage());
                    }
                }
            }

            // Android refuses allowed and disallowed apps in one builder; an allow-list already leaves this app out
            if (excludeSelf && (!selective || killSwitch || allowedApps.isEmpty())) {
                builder.addDisallowedApplication(getPackageName());
            }

            // With killSwitch set, the selected apps are kept out of the VPN; otherwise only they
            // use it. A package that is not installed is logged and skipped.
            if (selective) {
                Iterator it = allowedApps.iterator();
                while (it.hasNext()) {
                    String pkg = (String) it.next();
                    try {
                        if (killSwitch) {
                            builder.addDisallowedApplication(pkg);
                            logLine(String.format(
                                StringDecoder.decode("", ""), pkg));
                        } else {
                            builder.addAllowedApplication(pkg);
                            logLine(String.format(
                                StringDecoder.decode("", ""), pkg));
                        }
                    } catch (PackageManager.NameNotFoundException nf) {
                        logLine(StringDecoder.decode("", "") +
                            pkg + StringDecoder.decode("", ""));
                    }
                }
            }

            String sName = String.format(
               StringDecoder.decode("", ""),
                    getString(StringIds.appName),
                    settings.getRemoteHostName());
            PendingIntent intent = AppSettings.getContentIntent(this);
            tun = builder.setSession(sName)
                .setConfigureIntent(intent).establish();

            // establish returns null when the VPN cannot be established, so the attempt ends
            // through handleFailure; the finally still restores the locale.
            if (tun == null) {
                handleFailure();
                return;
            }
            tunDescriptor.set(tun);
            // Reset here so the compareAndSet in startTunnelComponents can succeed for this
            // attempt.
            connecting.set(false);

            boolean ok = startTunnelComponents(
                socksServerAddress,
                dns,
                proxyEnabled, udpgwServerAddress, udpgwTransparentDNS);

            if (ok) {
                networkSpace.clear();
                tunnelActive.set(true);
                TrafficMonitor.getInstance().startUpdates();
                logLine(StringDecoder.decode("", ""));
            }
        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            throw new Exception(
                StringDecoder.decode("", ""), e);
        } finally {
            Locale.setDefault(original);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding with the start action yields the local binder; any other action gets
        // VpnService's own handling.
        String action = intent.getAction();
        if (action != null && action.equals(ACTION_START)) {
            return binder;
        }
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // permitAll lifts StrictMode's checks for the main thread, so network or disk work there
        // is not flagged.
        StrictMode.ThreadPolicy policy =
            new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // These fields are used by every later call, so they must be set here before any start
        // command is handled.
        settings = AppSettings.getInstance(this);
        tunDescriptor = new AtomicReference();
        connecting = new AtomicBoolean(false);
        networkSpace = new NetworkSpace();
        notificationManager =
            (NotificationManager) getSystemService(
                StringDecoder.decode("", "")
            );
    }

    /**
     * The session (PrideVexService) stops this service when it ends; its stop action is the start action while
     * the actions are hidden, so the notification and the tunnel go here.
     */
    @Override
    public void onDestroy() {
        stopForegroundNotification();
        stopTunnelAsync();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int p, int id) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(ACTION_START)) {
                    startForegroundNotification();
                    logLine(StringDecoder.decode("", ""));
                    startTunnelThread();
                } else if (action.equals(ACTION_STOP)) {
                    stopForegroundNotification();
                    stopTunnelAsync();
                } else {
                    logLine(StringDecoder.decode("", "") + action);
                }
            } else {
                logLine(StringDecoder.decode("", ""));
            }
        } else {
            logLine(StringDecoder.decode("", ""));
        }
        return Service.START_STICKY;
    }

    /**
     * Teardown runs on a new thread so callers such as onStartCommand and onDestroy return without
     * waiting for interrupts and the descriptor close.
     */
    public final void stopTunnelAsync() {
        new Thread(() -> stopTunnel()).start();
    }

    public final void startTunnelThread() {
        stopTunnel(); // a tunnel already up is closed, with its threads and its worker, before the next one
        // Settings are read once on the calling thread and captured by the lambda, so later
        // changes do not affect this attempt.
        boolean comp = settings.isCompressionEnabled();
        boolean excludeSelf = settings.getLastMessage().equals(
            StringDecoder.decode("", ""));
        boolean proxy = settings.isProxyEnabled();
        boolean kill = settings.isKillSwitchEnabled();
        boolean autos = settings.isAutoStartEnabled();
        String[] dns = getDnsServers();
        Set apps = settings.getAllowedApps();
        workerThread = new Thread( // the server's name is looked up on the worker, not the main thread
            () -> establishTunnel(autos, dns, resolveServerIp(), proxy, kill, apps,
                comp, excludeSelf));
        workerThread.start();
    }

    /**
     * Declares no members of its own; onBind hands it to clients that bind with the start action.
     */
    public class LocalBinder extends Binder {
    }
}
