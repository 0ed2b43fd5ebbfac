package app.pridevex.vpncore.fvXv2ray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.pridevex.vpncore.fvXv2ray.activities.OpenVPNClient;
import app.pridevex.vpncore.fvXv2ray.core.CIDRIP;
import app.pridevex.vpncore.fvXv2ray.core.NetworkSpace;
import app.pridevex.vpncore.fvXv2ray.service.PrideVexService;
import app.pridevex.vpncore.fvXv2ray.service.VPNTunnelService;
import app.pridevex.vpncore.fvXv2ray.shadows.ShadowVpnServiceBuilder;
import app.pridevex.vpncore.fvXv2ray.view.CircleProgressBar;
import app.pridevex.vpncore.fvXv2ray.view.RotateLoading;
import unnamed.AppSettings;
import unnamed.ColorRes;
import unnamed.ColorResolver;
import unnamed.EncodedStrings;
import unnamed.IdRes;
import unnamed.Logger;
import unnamed.PrefStore;
import unnamed.StringIds;
import unnamed.TextCodec;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnServiceBuilder.class)
public class ConnectTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private ActivityController<OpenVPNClient> screen;

    @Before
    public void freshProcess() throws Exception {
        // static state outlives a test: the settings' stores and the status hub's listeners (earlier tests' screens)
        AppSettings.instance = null;
        for (String name : new String[]{"stateListeners", "trafficListeners"}) {
            Field field = Logger.class.getDeclaredField(name);
            field.setAccessible(true);
            ((List<?>) field.get(null)).clear();
        }
        Logger.close();
        Logger.clear();
        ShadowVpnServiceBuilder.reset();
    }

    @After
    public void closeScreen() throws Exception {
        if (screen != null) {
            screen.destroy();
        }
        if (PrideVexService.isRunning()) {
            app.startService(new Intent(app, PrideVexService.class).setAction(PrideVexService.ACTION_STOP));
            runServices();
        }
    }

    /** The stored server and, if given, the credentials; then the main screen, settled after its start. */
    private OpenVPNClient openMainScreen(boolean withCredentials) throws Exception {
        PrideVexApplication.getAppPrefs().edit()
                .putString(EncodedStrings.KEY_SERVERS, "[{\"\":\"192.0.2.10\"}]")
                .putString(EncodedStrings.PREF_AUTH_USER, withCredentials ? "user" : "")
                .putString(EncodedStrings.PREF_AUTH_PASS, withCredentials ? "secret" : "").apply();
        screen = Robolectric.buildActivity(OpenVPNClient.class).setup();
        OpenVPNClient main = screen.get();
        settle(main);
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // the permission request of the screen's start
        }
        return main;
    }

    /** Lets the account check answer, runs the main thread, then the services that were started or stopped. */
    private void settle(OpenVPNClient main) throws Exception {
        joinAccountCheck(main);
        shadowOf(Looper.getMainLooper()).idle();
        runServices();
    }

    private static void joinAccountCheck(OpenVPNClient main) throws InterruptedException {
        if (main.adHelper != null) {
            main.adHelper.thread.join();
        }
    }

    /**
     * Runs the services the program has started or stopped so far, in order, as the system does: one instance per
     * service, created on its first start, destroyed when it is stopped or stops itself. (A start command also runs
     * the main thread's queue, as Robolectric does.)
     */
    @SuppressWarnings("unchecked")
    private void runServices() throws Exception {
        List<Intent> starts = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            starts.add(intent);
        }
        for (Intent intent : starts) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, service);
            } else {
                service.withIntent(intent);
            }
            service.startCommand(0, 1);
            if (shadowOf(service.get()).isStoppedBySelf()) {
                services.remove(name).destroy();
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int colour(int res) {
        return ColorResolver.resolve(app, res);
    }

    @Test
    public void tappingConnectWithCredentialsAndAServerStopsAtTheHiddenKeyBeforeConsent() throws Exception {
        OpenVPNClient main = openMainScreen(true);
        ShadowVpnService.setPrepareResult(new Intent("consent"));

        // the tap writes the hidden key "" as a number, and once the checks pass reads it back as text
        assertThrows(ClassCastException.class, () -> main.findViewById(IdRes.connectButton).performClick());

        assertTrue(main.getConfig().isConfigured());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(Logger.isActive());
    }

    @Test
    public void tappingConnectWithoutCredentialsShowsTheHiddenMessage() throws Exception {
        OpenVPNClient main = openMainScreen(false);
        int toasts = ShadowToast.shownToastCount();
        String log = Logger.getLogText();

        main.findViewById(IdRes.connectButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the message is hidden (""): a blank toast, and a blank line in the session log
        assertEquals(log + "\n", Logger.getLogText());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void afterConsentTheSessionIsConnectingUntilTheAccountCheckRefusesIt() throws Exception {
        OpenVPNClient main = openMainScreen(true);
        ShadowVpnService.setPrepareResult(null);

        main.onActivityResult(1, Activity.RESULT_OK, null); // the consent screen's answer
        joinAccountCheck(main); // no account URL is stored: the check gets no answer
        runServices();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PrideVexService.isRunning());
        assertEquals("CONNECTING", text(main, IdRes.stateTextId));
        assertEquals(colour(ColorRes.colorWarning), ((TextView) main.findViewById(IdRes.stateTextId)).getCurrentTextColor());
        // the ring keeps the theme's colour and does not turn while connecting
        assertEquals(main.getConfig().getStoredPort(), ((CircleProgressBar) main.findViewById(IdRes.progressBarId)).getColor());
        assertFalse(((RotateLoading) main.findViewById(IdRes.loadingViewId)).isStarted());
        assertTrue(main.dialog.isShowing()); // the account check's refusal, which disconnects

        runServices();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(PrideVexService.isRunning());
        assertEquals("", text(main, IdRes.stateTextId));
        assertEquals(colour(ColorRes.colorIdle), ((TextView) main.findViewById(IdRes.stateTextId)).getCurrentTextColor());
    }

    @Test
    public void theScreenFollowsASessionsTrafficAndTappingAgainEndsIt() throws Exception {
        OpenVPNClient main = openMainScreen(false);
        ShadowVpnService.setPrepareResult(null);
        main.onActivityResult(1, Activity.RESULT_OK, null);
        settle(main);
        assertEquals("CONNECTING", text(main, IdRes.stateTextId));

        // small counts: from 1 KB (125 B in bits) the byte labels index a hidden unit string
        Logger.updateTraffic(100, 40);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("100", text(main, IdRes.downloadTextId));
        assertEquals("40", text(main, IdRes.downloadLabelId));
        assertEquals("800", text(main, IdRes.inSpeedTextId));
        assertEquals("100.0B/s", text(main, IdRes.ipTextId));

        main.findViewById(IdRes.connectButton).performClick();
        runServices();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(PrideVexService.isRunning());
        assertEquals("", text(main, IdRes.stateTextId));
        assertEquals(colour(ColorRes.colorIdle), ((TextView) main.findViewById(IdRes.stateTextId)).getCurrentTextColor());
    }

    @Test
    public void whenTheCoreReportsConnectedTheTunnelNotifiesThenFailsAtTheHiddenDefaultRoute() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        app.startService(new Intent(app, PrideVexService.class).setAction("")); // as startTunnel sends it
        runServices();
        PrideVexService session = (PrideVexService) services.get(PrideVexService.class.getName()).get();

        session.startVpnService(true); // what CoreRunner calls on the core's "connected" line
        assertTrue(Logger.isConnected());
        runServices();
        assertTrue(services.containsKey(VPNTunnelService.class.getName()));
        Notification ongoing = shadowOf(notifications).getNotification(12121);
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        for (int i = 0; i < 200 && shadowOf(app).peekNextStartedService() == null; i++) {
            Thread.sleep(25); // the tunnel's worker reports its failure to the session
        }
        runServices();

        assertTrue(ShadowVpnServiceBuilder.getEstablished().isEmpty());
        assertTrue(Logger.getLogText().contains(app.getString(StringIds.serviceName)));
        assertFalse(Logger.isActive());
        assertFalse(PrideVexService.isRunning());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void theScreenStopsAtTheHiddenKeyWhenTheHubReportsConnected() throws Exception {
        OpenVPNClient main = openMainScreen(false);
        ShadowVpnService.setPrepareResult(null);
        main.onActivityResult(1, Activity.RESULT_OK, null);
        settle(main);
        PrideVexService session = (PrideVexService) services.get(PrideVexService.class.getName()).get();

        session.startVpnService(true); // what CoreRunner calls on the core's "connected" line

        // the connected update writes the hidden key "" as a number and reads it back as text
        assertThrows(ClassCastException.class, () -> shadowOf(Looper.getMainLooper()).idle());
    }

    @Test
    public void aCoreThatCannotBeLaunchedEndsTheSession() throws Exception {
        // the core's file name is hidden (""): the session launches the native library folder, which fails
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getPath();
        AppSettings.getInstance(app).setClientCert(PrefStore.EnEx(TextCodec.encryptSecret("{\"\":\"192.0.2.10:443\"}")));
        app.startService(new Intent(app, PrideVexService.class).setAction("")); // as startTunnel sends it
        runServices();

        TestData.waitFor(() -> !PrideVexService.isRunning());
        assertFalse(PrideVexService.isRunning());
        assertFalse(Logger.isActive());
    }

    @Test
    public void routesCoverTheIncludedNetworksAndLeaveOutTheExcludedOnes() {
        NetworkSpace space = new NetworkSpace();
        space.addIP(new CIDRIP("0.0.0.0", 0), true);
        space.addIP(new CIDRIP("10.0.0.0", 8), false);
        space.addIP(new CIDRIP("192.0.2.10", 32), false);
        space.addIP(new CIDRIP("10.1.2.3", 32), true);
        NetworkSpace.ipAddress tenEight = new NetworkSpace.ipAddress(new CIDRIP("10.0.0.0", 8), true);
        List<String> routes = new ArrayList<>();
        List<String> insideTenEight = new ArrayList<>();
        for (NetworkSpace.ipAddress route : space.getPositiveIPList()) {
            routes.add(route.toString());
            if (tenEight.containsNet(route)) {
                insideTenEight.add(route.toString());
            }
        }

        // the most specific network decides: the excluded /8 is left out but for the included host in it
        assertEquals(List.of("10.1.2.3/32"), insideTenEight);
        assertTrue(routes.contains("0.0.0.0/5"));
        assertTrue(routes.contains("11.0.0.0/8"));
        assertTrue(routes.contains("192.0.2.11/32"));
        assertFalse(routes.contains("192.0.2.10/32"));
        NetworkSpace.ipAddress multicast = new NetworkSpace.ipAddress(new CIDRIP("224.0.0.0", 3), true);
        assertTrue(multicast.containsNet(new NetworkSpace.ipAddress(new CIDRIP("239.1.0.0", 16), true)));
        assertFalse(multicast.containsNet(new NetworkSpace.ipAddress(new CIDRIP("0.0.0.0", 0), true)));
        // the tunnel's default route is a hidden address (""), which is no address
        assertThrows(NumberFormatException.class, () -> new CIDRIP("", 0));
    }
}


