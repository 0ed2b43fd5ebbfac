/*
 * Tests importing a configuration file through the main screen's activity result for request code
 * 2, and the configuration the first start unpacks. `pick` puts the file's bytes behind a content
 * URI, delivers that URI as a successful result, and then drains the main looper so the import has
 * finished before anything is checked. The second test imports twice. The first import carries a
 * version newer than the stored one, so it merges in the file's entries and stores the new
 * version. The repeat with the same version leaves the list as it is and shows a dialog.
 */
package app.pridevex.vpncore.fvXv2ray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import app.pridevex.vpncore.fvXv2ray.activities.OpenVPNClient;
import unnamed.AppSettings;
import unnamed.EncodedStrings;

/** The configuration file the user picks (the main screen's request 2). */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    private static void pick(OpenVPNClient main, String name, String content) {
        Uri uri = Uri.parse("content://files/" + name);
        // The URI resolves only because Robolectric's shadow content resolver has a stream
        // registered for it, so this must come before the result is delivered.
        Shadows.shadowOf(main.getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
        main.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(uri));
        // Idling runs whatever the result handler posted to the main thread, so callers can assert
        // right after `pick` returns.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theFirstStartUnpacksTheBundledConfigurationButReadsItUnderItsHiddenName() {
        // `setup()` drives create, start and resume, so the first-start unpacking is done before
        // the assertions.
        OpenVPNClient main = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        // extractZipConfig unpacks assets/config.zip; the file the start then reads is named by a hidden string ("")
        assertTrue(new File(main.getFilesDir(), "config").isFile());
        assertEquals("[]", main.getServerData().getData());
    }

    @Test
    public void aNewerFileReplacesTheListsKeepingTheUsersEntriesAndAnOlderOneShowsTheStoredMessage() throws Exception {
        OpenVPNClient main = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        AppSettings settings = main.getConfig();
        // The key must be numeric because `encryptForDownload` parses it. For "7" the shift is -(7
        // % 95) = -7, applied twice.
        settings.setTunnelType("custom");
        settings.setGatewayKey("7");
        // the user's own entry carries the edit flag; every JSON key the program reads is hidden ("")
        main.getServerData().setData("[{\"\":true}]");
        // The stored version's value "1" is below the file's "9", so this import counts as newer.
        main.getEditor().putString(EncodedStrings.KEY_CONFIG_VERSION, "[{\"\":\"1\"}]").apply();

        String file = "[{\"\":\"9\"}]";
        // The array is wrapped under the single key the program reads, so the same array is found
        // as version, servers and networks.
        pick(main, "newer", TestData.encryptForDownload("{\"\":" + file + "}", settings));
        JSONArray servers = new JSONArray(main.getServerData().getData());
        // The result is the user's edited entry kept at index 0, followed by the file's one entry
        // at index 1.
        assertEquals(2, servers.length());
        assertEquals(true, servers.getJSONObject(0).get(""));
        assertEquals("9", servers.getJSONObject(1).get(""));
        // The whole array text from the file becomes the stored version.
        assertEquals(file, main.getPref().getString(EncodedStrings.KEY_CONFIG_VERSION, ""));

        // the same version again fails the check: the lists stay and the stored message is shown
        main.getServerData().setData("[]");
        pick(main, "again", TestData.encryptForDownload("{\"\":" + file + "}", settings));
        assertEquals("[]", main.getServerData().getData());
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
