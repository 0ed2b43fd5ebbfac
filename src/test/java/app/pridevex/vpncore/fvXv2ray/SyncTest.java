/*
 * Tests the server sync and the startup account check against a local HTTP server. The server
 * serves files from a fresh temporary folder in each test and records each request as method and
 * path in `server.requests`. Sync is started from the drawer handler or by the main screen's
 * timer. Network work runs off the main thread, so each test polls with `TestData.waitFor`, which
 * also drains the main looper between polls. The outcomes checked are: a replaced list for a newer
 * version, an unchanged list for an equal one, a toast when the server is unreachable, and red
 * expiry text plus a dialog when the account check is refused.
 */
package app.pridevex.vpncore.fvXv2ray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import app.pridevex.vpncore.fvXv2ray.activities.OpenVPNClient;
import standin.ServerMain;
import unnamed.AppSettings;
import unnamed.EncodedStrings;
import unnamed.IdRes;

/** The server sync and the account check against the program's server (the stand-in in stubs/). */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ServerMain server;

    @Before
    public void startServer() throws Exception {
        // A new server per test means `requests` starts empty, so tests can index from 0.
        server = new ServerMain(0, folder.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private OpenVPNClient mainScreen() {
        return Robolectric.buildActivity(OpenVPNClient.class).setup().get();
    }

    /**
     * Calls the activity's selection handler directly with the menu item, without opening the
     * drawer.
     */
    private static void tapDrawerItem(OpenVPNClient main, int id) {
        NavigationView nav = main.findViewById(IdRes.navigationViewId);
        main.onNavigationItemSelected(nav.getMenu().findItem(id));
    }

    @Test
    public void syncServersReplacesTheListsWithANewerVersionAndKeepsThemForAnEqualOne() throws Exception {
        OpenVPNClient main = mainScreen();
        AppSettings settings = main.getConfig();
        // settings of this run: the decryption gate open (a tunnel type set), the numeric key, the update URL
        settings.setTunnelType("custom");
        settings.setGatewayKey("7");
        // every JSON key the program reads is hidden (""): one array serves as version, servers and networks
        String served = "[{\"\":\"9\"}]";
        // The file name "servers" matches the path in the update URL, which is why the request
        // reads "GET /servers".
        Files.write(new File(folder.getRoot(), "servers").toPath(),
                TestData.encryptForDownload("{\"\":" + served + "}", settings).getBytes(StandardCharsets.UTF_8));
        // The stored version's value "1" is below the served "9", so the first sync replaces the
        // list.
        main.getEditor().putString(EncodedStrings.KEY_UPDATE_URL, server.url("servers"))
                .putString(EncodedStrings.KEY_CONFIG_VERSION, "[{\"\":\"1\"}]").apply();

        tapDrawerItem(main, IdRes.navSyncServers);
        // `waitFor` returns quietly on timeout; the assertions below are what report a sync that
        // never finished.
        TestData.waitFor(() -> served.equals(main.getServerData().getData()));
        assertEquals("GET /servers", server.requests.get(0));
        assertEquals(served, main.getServerData().getData());
        assertEquals(served, main.getPref().getString(EncodedStrings.KEY_CONFIG_VERSION, ""));

        // the same version again: the stored list stays as it is
        main.getServerData().setData("[]");
        tapDrawerItem(main, IdRes.navSyncServers);
        // Both the second request and the dialog are awaited, then the looper is drained once
        // more, so a late write to the list would be seen.
        TestData.waitFor(() -> server.requests.size() == 2 && ShadowDialog.getLatestDialog() != null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Exactly two requests shows the repeated sync asked the server once and did not retry.
        assertEquals(2, server.requests.size());
        assertEquals("[]", main.getServerData().getData());
    }

    @Test
    public void theMainScreensTimedSyncAsksTheServerForTheServerList() throws Exception {
        OpenVPNClient main = mainScreen();
        main.getEditor().putString(EncodedStrings.KEY_UPDATE_URL, server.url("servers")).apply();

        // Advancing the main looper's clock past the six-second delay fires the scheduled sync;
        // the request itself then arrives from another thread.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        TestData.waitFor(() -> !server.requests.isEmpty());
        assertEquals("GET /servers", server.requests.get(0));
    }

    @Test
    public void syncServersWithTheServerUnreachableShowsTheErrorMessage() throws Exception {
        OpenVPNClient main = mainScreen();
        main.getServerData().setData("[]");
        main.getEditor().putString(EncodedStrings.KEY_UPDATE_URL, server.url("servers")).apply();
        // The server is stopped before the tap, so the connection fails, and the empty request log
        // confirms nothing reached it.
        server.stop();

        tapDrawerItem(main, IdRes.navSyncServers);
        TestData.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals("[]", main.getServerData().getData());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void theAccountCheckIsRefusedAndTheScreenShowsTheRefusal() throws Exception {
        // The credentials and URL go into the app-wide preferences before the screen is built,
        // because the check runs during startup with no tap.
        android.content.SharedPreferences.Editor editor = PrideVexApplication.getAppPrefs().edit();
        editor.putString(EncodedStrings.KEY_SERVER_URL, server.url("account"))
                .putString(EncodedStrings.KEY_USERNAME, "user").putString(EncodedStrings.KEY_PASSWORD, "pass").apply();

        OpenVPNClient main = mainScreen();
        TestData.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The check is sent as a POST to the account path.
        assertEquals("POST /account", server.requests.get(0));
        TextView expiry = main.findViewById(IdRes.expiryTextId);
        // The refusal shows as red expiry text alongside the open dialog.
        assertEquals(Color.RED, expiry.getCurrentTextColor());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
