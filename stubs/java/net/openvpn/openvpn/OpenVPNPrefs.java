/*
 * Stand-in for the OpenVPN engine's settings screen (outside code that can't be had): it shows the app's own
 * option screen, advanceSettings, under the engine's name.
 */
package net.openvpn.openvpn;

import app.pridevex.vpncore.fvXv2ray.activities.advanceSettings;

public class OpenVPNPrefs extends advanceSettings {
}
