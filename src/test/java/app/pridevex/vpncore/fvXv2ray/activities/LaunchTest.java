/*
 * Checks the app's start path under Robolectric: the splash screen is set up, the intent it starts
 * next is taken and used to build the main screen, whose connect button, server panel and mode
 * group must be shown with the first mode button checked.
 */
package app.pridevex.vpncore.fvXv2ray.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import unnamed.IdRes;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void theLauncherOpensTheMainScreenWithItsPanelsAndTheStoredMode() {
        // the mode is stored under a hidden key (""), which the screen also reads as a flag: nothing stored is mode 0
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(OpenVPNClient.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        OpenVPNClient main = Robolectric.buildActivity(OpenVPNClient.class, next).setup().get();
        View connect = main.findViewById(IdRes.connectButton);
        View servers = main.findViewById(IdRes.configPanel);
        RadioGroup modes = main.findViewById(IdRes.modeGroup);
        assertNotNull(connect);
        // isShown is true only when the view and every ancestor are visible and attached, so it
        // also checks the enclosing layout.
        assertTrue(connect.isShown());
        assertTrue(servers.isShown());
        assertTrue(modes.isShown());
        assertEquals(IdRes.modeRadio0, modes.getCheckedRadioButtonId());
    }
}
