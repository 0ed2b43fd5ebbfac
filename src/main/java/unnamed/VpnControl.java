/*
 * Starts OpenVPNService with its connect action, passing the profile name and, as one string, the
 * profile text with the options appended.
 */
package unnamed;

import android.content.Intent;

import app.pridevex.vpncore.fvXv2ray.PrideVexApplication;
import app.pridevex.vpncore.fvXv2ray.service.OpenVPNService;

/** Connects the OpenVPN side with a stored profile. */
public final class VpnControl {

    private VpnControl() {
    }

    public static void connect(String profileName, String profileContent, String options) {
        PrideVexApplication app = PrideVexApplication.getInstance();
        // No separator is added between content and options: content "a" and options "b" are sent
        // as "ab".
        app.startService(new Intent(app, OpenVPNService.class).setAction(OpenVPNService.ACTION_CONNECT)
                .putExtra(OpenVPNService.EXTRA_PROFILE_NAME, profileName)
                .putExtra(OpenVPNService.EXTRA_PROFILE, profileContent + options));
    }
}
