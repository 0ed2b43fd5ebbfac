package app.pridevex.vpncore.fvXv2ray.activities;

/** The settings screen for V2Ray servers: the app's option screen. */
public class v2raySettingsActivity extends advanceSettings {
}
