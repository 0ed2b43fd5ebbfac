package app.pridevex.vpncore.fvXv2ray.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.polaric.md_colorfragment.ColorChooserFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import unnamed.AppSettings;
import unnamed.IdRes;

/**
 * The main screen's own actions. Hidden keys are all "" at run time: the credentials, the mode index and several
 * flags share one preference, which the tests follow as the code leaves it. The dialogs are androidx AlertDialogs,
 * so they are found with ShadowDialog (ShadowAlertDialog only returns android.app.AlertDialog).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActionsTest {

    /** The settings are a process-wide singleton: each test's screen gets settings over its own preferences. */
    @Before
    public void freshSettings() {
        AppSettings.instance = null;
    }

    private static OpenVPNClient open() {
        return Robolectric.buildActivity(OpenVPNClient.class).setup().get();
    }

    private static Dialog fromDrawer(OpenVPNClient activity, int item) {
        NavigationView nav = activity.findViewById(IdRes.navigationViewId);
        activity.onNavigationItemSelected(nav.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void fill(Dialog dialog, String name, String password, String port) {
        ((EditText) dialog.findViewById(IdRes.firstInput)).setText(name);
        ((EditText) dialog.findViewById(IdRes.secondInput)).setText(password);
        ((EditText) dialog.findViewById(IdRes.portInput)).setText(port);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void credentialsAreSavedAndShownWhenTheDialogReopens() {
        OpenVPNClient activity = open();
        Dialog dialog = fromDrawer(activity, IdRes.navCredentials);
        fill(dialog, "alice", "secret", "8080");
        dialog.findViewById(IdRes.dialogSaveButton).performClick();
        assertFalse(dialog.isShowing());

        // name and password go under the same hidden key: the last write (the password) is what both fields show
        Dialog again = fromDrawer(activity, IdRes.navCredentials);
        assertTrue(again.isShowing());
        assertEquals("secret", text(again, IdRes.firstInput));
        assertEquals("secret", text(again, IdRes.secondInput));
        assertEquals("8080", text(again, IdRes.portInput));
    }

    @Test
    public void anEmptyPortIsRefusedAndTheDialogStaysOpen() {
        OpenVPNClient activity = open();
        Dialog dialog = fromDrawer(activity, IdRes.navCredentials);
        fill(dialog, "alice", "secret", "");
        // the default for an empty port is a hidden number string (""): parsing it throws
        assertThrows(NumberFormatException.class, () -> dialog.findViewById(IdRes.dialogSaveButton).performClick());
        assertTrue(dialog.isShowing());
        assertEquals(0, activity.getConfig().getPort());
    }

    @Test
    public void cancellingTheDialogPutsAFlagWhereTheCredentialsWere() {
        OpenVPNClient activity = open();
        Dialog dialog = fromDrawer(activity, IdRes.navCredentials);
        fill(dialog, "alice", "secret", "8080");
        dialog.findViewById(IdRes.dialogSaveButton).performClick();
        Dialog again = fromDrawer(activity, IdRes.navCredentials);
        again.findViewById(IdRes.dialogCancelButton).performClick();
        assertFalse(again.isShowing());
        // cancel writes false under the same hidden key: the dialog then reads a Boolean as the saved text
        assertThrows(ClassCastException.class, () -> fromDrawer(activity, IdRes.navCredentials));
    }

    @Test
    public void pickingAModeChecksItsButtonAndStoresItsIndexThenStopsOnTheSharedKey() {
        OpenVPNClient activity = open();
        RadioGroup modes = activity.findViewById(IdRes.modeGroup);
        TextView label = activity.findViewById(IdRes.modeText);
        int[] buttons = {IdRes.modeRadio1, IdRes.modeRadio2, IdRes.modeRadio3, IdRes.modeRadio4, IdRes.modeRadio0};
        int[] index = {1, 2, 3, 4, 0};
        for (int i = 0; i < buttons.length; i++) {
            int id = buttons[i];
            // onModeChanged stores the index under "" and then reads "" as a flag: ClassCastException
            assertThrows(ClassCastException.class, () -> activity.findViewById(id).performClick());
            assertEquals(id, modes.getCheckedRadioButtonId());
            assertEquals(index[i], activity.getPref().getInt("", -1));
            // the label line after it is not reached; every mode title is hidden, the label stays blank
            assertEquals("", label.getText().toString());
        }
    }

    @Test
    public void whatTheSharedKeyHoldsStopsTheScreenFromStartingAgain() {
        OpenVPNClient activity = open();
        Dialog dialog = fromDrawer(activity, IdRes.navCredentials);
        fill(dialog, "alice", "secret", "8080");
        dialog.findViewById(IdRes.dialogSaveButton).performClick();
        // importServerConfig reads "" as a flag: the saved text there is a String
        assertThrows(ClassCastException.class, MainActionsTest::open);

        activity.getEditor().putInt("", 2).apply();
        assertThrows(ClassCastException.class, MainActionsTest::open);
    }

    @Test
    public void aPickedThemeColourRecoloursTheScreenAndIsKept() {
        OpenVPNClient activity = open();
        fromDrawer(activity, IdRes.navThemeColor);
        DialogFragment chooser = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        assertNotNull(chooser);
        int colour = ColorChooserFragment.COLORS[2];
        chooser.getDialog().getWindow().getDecorView().findViewWithTag(colour).performClick();
        TextView title = activity.findViewById(IdRes.titleText);
        assertEquals(colour, title.getCurrentTextColor());

        // OK reports the fragment's tag, hidden like the name the screen compares it with
        ((AlertDialog) chooser.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(colour, activity.getConfig().getAccentColor());
        TextView reopened = open().findViewById(IdRes.titleText);
        assertEquals(colour, reopened.getCurrentTextColor());
    }

    @Test
    public void cancellingTheColourChooserRestoresTheStoredColour() {
        OpenVPNClient activity = open();
        int stored = activity.getConfig().getAccentColor();
        fromDrawer(activity, IdRes.navThemeColor);
        DialogFragment chooser = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        chooser.getDialog().getWindow().getDecorView().findViewWithTag(ColorChooserFragment.COLORS[0]).performClick();
        ((AlertDialog) chooser.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(stored, ((TextView) activity.findViewById(IdRes.titleText)).getCurrentTextColor());
        assertEquals(stored, activity.getConfig().getAccentColor());
    }

    @Test
    public void theBatteryDialogOpensAndCloses() {
        OpenVPNClient activity = open();
        Dialog dialog = fromDrawer(activity, IdRes.navBattery);
        assertTrue(dialog.isShowing());
        dialog.findViewById(IdRes.dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theBatteryDialogsOkClosesItWithoutASettingsPage() {
        OpenVPNClient activity = open();
        Dialog dialog = fromDrawer(activity, IdRes.navBattery);
        shadowOf(activity).clearNextStartedActivities();
        // the power service's name is hidden: no PowerManager, the error is caught and the dialog still closes
        dialog.findViewById(IdRes.dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theProfileDialogOpensAndCloses() {
        OpenVPNClient activity = open();
        Dialog dialog = fromDrawer(activity, IdRes.navProfile);
        assertTrue(dialog.isShowing());
        dialog.findViewById(IdRes.dialog_button_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theProfileCheckWithItsHiddenAddressLeavesItsButtonDisabled() {
        OpenVPNClient activity = open();
        Dialog dialog = fromDrawer(activity, IdRes.navProfile);
        dialog.findViewById(IdRes.dialog_button_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // the blank URL is malformed; that catch is empty, so the dialog stays as the click left it
        assertFalse(dialog.findViewById(IdRes.dialog_button_text).isEnabled());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void theBackKeyShowsTheExitDialog() {
        OpenVPNClient activity = open();
        activity.getOnBackPressedDispatcher().onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(IdRes.dialogOptionButton));
        assertSame(dialog, OpenVPNClient.getDialog(activity));
    }

    @Test
    public void theBackKeyFirstCollapsesAnExpandedSheet() {
        OpenVPNClient activity = open();
        BottomSheetBehavior<?> sheet = OpenVPNClient.getBottomSheet(activity);
        sheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        Dialog before = ShadowDialog.getLatestDialog();
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(before, ShadowDialog.getLatestDialog());
        assertFalse(sheet.getState() == BottomSheetBehavior.STATE_EXPANDED);
    }
}
