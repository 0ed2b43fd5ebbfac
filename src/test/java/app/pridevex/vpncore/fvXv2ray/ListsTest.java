/*
 * Tests the server-list screens and the list adapter. Tapping the config panel starts the
 * `ConfigSpinnerAdapter` activity, which then fails during setup with a `NumberFormatException`.
 * `ConfigAdapter`'s filter narrows only the shown entries, while export and append work on the
 * full list. The listener receives the appended entry's position in that full list.
 */
package app.pridevex.vpncore.fvXv2ray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;

import app.pridevex.vpncore.fvXv2ray.activities.OpenVPNClient;
import app.pridevex.vpncore.fvXv2ray.adapter.ConfigSpinnerAdapter;
import app.pridevex.vpncore.v2ray.view.swipe.ConfigAdapter;
import unnamed.ConfigItem;
import unnamed.IdRes;
import unnamed.LayoutIds;

/** The server and network lists. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Test
    public void theServerPanelOpensTheListScreenWhichStopsOnItsHiddenMode() {
        OpenVPNClient main = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        // `getNextStartedActivity` hands back the intent the click started without launching it,
        // so the test builds the activity itself from that intent.
        main.findViewById(IdRes.configPanel).performClick();
        Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ConfigSpinnerAdapter.class.getName(), opened.getComponent().getClassName());
        // the mode extra and its key are hidden (""): Integer.parseInt("") stops the screen
        RuntimeException stop = assertThrows(RuntimeException.class,
                () -> Robolectric.buildActivity(ConfigSpinnerAdapter.class, opened).setup());
        // Robolectric wraps exceptions thrown during the lifecycle, so the loop walks down to the
        // innermost cause before checking its type.
        Throwable cause = stop;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        assertEquals(NumberFormatException.class, cause.getClass());
    }

    @Test
    public void theFilterShowsTheMatchingEntriesAndTheExportAndAnImportKeepThemAll() throws Exception {
        // each entry's host is under the hidden key ("")
        ArrayList<ConfigItem> items = new ArrayList<>();
        String[] hosts = {"alpha.example", "bravo.example", "alpine.example"};
        for (int i = 0; i < hosts.length; i++) {
            // Ids run 0 to 2, and each entry's JSON holds its host under the one key the adapter
            // reads.
            items.add(new ConfigItem((long) i, "{\"\":\"" + hosts[i] + "\"}"));
        }
        ConfigAdapter adapter = new ConfigAdapter(RuntimeEnvironment.getApplication(), items, LayoutIds.itemLayout, IdRes.itemTextId, 0);

        // "ALP" matches "alpha.example" and "alpine.example" but not "bravo.example", giving 2
        // shown entries, so the match ignores letter case.
        adapter.filter("ALP");
        assertEquals(2, adapter.getFilteredItems().size());
        // Export ignores the filter: all 3 entries come back in insertion order, with bravo still
        // at index 1.
        JSONArray exported = new JSONArray(adapter.exportConfigs());
        assertEquals(3, exported.length());
        assertEquals("bravo.example", exported.getJSONObject(1).getString(""));

        // an import while the filter is on adds to all entries, not to the shown ones only
        int[] selected = {-1};
        // Only `onSelected` is recorded, capturing the position the adapter reports after an
        // append.
        adapter.setListener(new ConfigAdapter.Listener() {
            public void onSelected(int position) { selected[0] = position; }
            public void onPicked(String name) { }
        });
        adapter.filter("ALP");
        // The filter is still on here, yet the new entry lands at the end of the full list.
        adapter.appendItem(new ArrayList(), new JSONObject().put("", "charlie.example"));
        exported = new JSONArray(adapter.exportConfigs());
        assertEquals(4, exported.length());
        assertEquals("bravo.example", exported.getJSONObject(1).getString(""));
        // Position 3 is the new entry's index among all four entries, not its place among the
        // filtered ones.
        assertEquals(3, selected[0]);
        // Filtering again does not drop the appended entry from the export.
        adapter.filter("ALP");
        assertEquals(4, new JSONArray(adapter.exportConfigs()).length());

        // An empty filter text shows every entry again, here all 4.
        adapter.filter("");
        assertEquals(4, adapter.getFilteredItems().size());
        assertEquals(4, new JSONArray(adapter.exportConfigs()).length());
    }
}
