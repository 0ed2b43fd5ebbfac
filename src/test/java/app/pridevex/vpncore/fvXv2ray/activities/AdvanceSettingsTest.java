package app.pridevex.vpncore.fvXv2ray.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import net.openvpn.openvpn.OpenVPNPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.util.Arrays;

import unnamed.AppSettings;
import unnamed.IdRes;

@RunWith(RobolectricTestRunner.class)
public class AdvanceSettingsTest {

    private ConnectivityManager connectivity;
    private NetworkInfo network;

    @Before
    public void offline() {
        // the main screen's online account check stops it (hidden algorithm name): open it offline
        connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        network = connectivity.getActiveNetworkInfo();
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    private Intent settingsFromTheDrawer() {
        OpenVPNClient main = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(IdRes.navSettings));
        return Shadows.shadowOf(main).getNextStartedActivity();
    }

    private static String text(advanceSettings screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theOptionsAreKeptAndTheRefreshDialogUpdatesTheDnsLabels() throws Exception {
        Intent intent = settingsFromTheDrawer();
        // the server-address test compares with a hidden string (""): with no address stored the first branch wins
        assertEquals(OpenVPNPrefs.class.getName(), intent.getComponent().getClassName());
        advanceSettings screen = Robolectric.buildActivity(OpenVPNPrefs.class, intent).setup().get();

        screen.findViewById(IdRes.option_row_1).performClick();
        ((EditText) screen.findViewById(IdRes.option_edit_text_5)).setText("42");
        ((EditText) screen.findViewById(IdRes.option_edit_text_1)).setText("192.0.2.1");
        ((EditText) screen.findViewById(IdRes.option_edit_text_2)).setText("198.51.100.2");
        screen.finish();
        // the pair is joined, and split again, by a hidden separator (""): the tunnel's DNS list (getDnsServers)
        // is the joined text's first two characters
        assertArrayEquals(new String[]{"1", "9"}, AppSettings.getInstance(screen).getDnsServers());

        advanceSettings again = Robolectric.buildActivity(OpenVPNPrefs.class, intent).setup().get();
        assertTrue(((CheckBox) again.findViewById(IdRes.option_check_box_1)).isChecked());
        assertEquals("42", text(again, IdRes.option_edit_text_5));
        assertEquals("1", text(again, IdRes.option_edit_text_1));
        assertEquals("9", text(again, IdRes.option_edit_text_2));
        // showing them saves "1" and then "19", both nine characters or fewer: the pair falls back to the defaults
        assertArrayEquals(new String[]{"", ""}, AppSettings.getInstance(again).getDnsServers());

        // back online, the network's DNS servers are what the dialog offers
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(network);
        LinkProperties properties = new LinkProperties();
        properties.setDnsServers(Arrays.asList(InetAddress.getByName("203.0.113.1"), InetAddress.getByName("203.0.113.2")));
        Shadows.shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), properties);
        assertEquals("", text(again, IdRes.dns_text_1));
        again.findViewById(IdRes.refresh_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // both servers are saved under the same hidden key (""), so the second wins and both labels read it
        assertFalse(dialog.isShowing());
        assertEquals("203.0.113.2", text(again, IdRes.dns_text_1));
        assertEquals("203.0.113.2", text(again, IdRes.dns_text_2));
    }

    @Test
    public void aNonNumberInANumberFieldIsNotSaved() {
        advanceSettings screen = Robolectric.buildActivity(advanceSettings.class).setup().get();
        EditText number5 = screen.findViewById(IdRes.option_edit_text_5);
        EditText number8 = screen.findViewById(IdRes.option_edit_text_8);
        number5.setText("7");
        number8.setText("9");

        number5.setText("-");
        // an empty field falls back to a hidden default (""), which does not parse either
        number8.setText("");

        assertEquals(7, screen.getConfig().getNumberOption5());
        assertEquals(9, screen.getConfig().getNumberOption8());
    }
}
