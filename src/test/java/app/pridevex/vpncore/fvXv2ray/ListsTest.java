package app.pridevex.vpncore.fvXv2ray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Intent;

import org.json.JSONArray;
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
        main.findViewById(IdRes.configPanel).performClick();
        Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ConfigSpinnerAdapter.class.getName(), opened.getComponent().getClassName());
        // the mode extra and its key are hidden (""): Integer.parseInt("") stops the screen
        RuntimeException stop = assertThrows(RuntimeException.class,
                () -> Robolectric.buildActivity(ConfigSpinnerAdapter.class, opened).setup());
        Throwable cause = stop;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        assertEquals(NumberFormatException.class, cause.getClass());
    }

    @Test
    public void theFilterShowsTheMatchingEntriesAndTheExportHoldsWhatIsShown() throws Exception {
        // each entry's host is under the hidden key ("")
        ArrayList<ConfigItem> items = new ArrayList<>();
        String[] hosts = {"alpha.example", "bravo.example", "alpine.example"};
        for (int i = 0; i < hosts.length; i++) {
            items.add(new ConfigItem((long) i, "{\"\":\"" + hosts[i] + "\"}"));
        }
        ConfigAdapter adapter = new ConfigAdapter(RuntimeEnvironment.getApplication(), items, LayoutIds.itemLayout, IdRes.itemTextId, 0);

        adapter.filter("ALP");
        assertEquals(2, adapter.getFilteredItems().size());
        JSONArray exported = new JSONArray(adapter.exportConfigs());
        assertEquals(2, exported.length());
        assertEquals("alpha.example", exported.getJSONObject(0).getString(""));
        assertEquals("alpine.example", exported.getJSONObject(1).getString(""));

        adapter.filter("");
        assertEquals(3, adapter.getFilteredItems().size());
        assertEquals(3, new JSONArray(adapter.exportConfigs()).length());
    }
}
