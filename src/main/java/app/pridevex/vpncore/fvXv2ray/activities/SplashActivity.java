/*
 * Sends the launch straight on to the main screen and finishes itself, so going back from the main
 * screen does not return here.
 */
package app.pridevex.vpncore.fvXv2ray.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The launcher: opens the main screen. */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, OpenVPNClient.class));
        finish();
    }
}
