/*
 * Rewrites two DNS labels with a prefix plus a value read from the settings screen's preferences
 * whenever the refresh dialog reports either outcome.
 */
package app.pridevex.vpncore.fvXv2ray.activities;

import android.widget.TextView;

import unnamed.RefreshDialog;
import unnamed.StringDecoder;

public class RefreshCallback implements RefreshDialog.Callback {
    public final TextView dns1;
    public final TextView dns2;
    public final advanceSettings settings;

    public RefreshCallback(advanceSettings settings, TextView dns1, TextView dns2) {
        this.settings = settings;
        this.dns1 = dns1;
        this.dns2 = dns2;
    }

    @Override
    public void onConfirm() {
        // Each label becomes a fixed prefix followed by the stored value, or by the default passed
        // to getString when the key is absent.
        dns1.setText(StringDecoder.decode("", "") + settings.getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        dns2.setText(StringDecoder.decode("", "") + settings.getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
    }

    @Override
    public void onCancel() {
        // Cancel does the same reads as confirm, so the labels match the stored preferences
        // however the dialog closes.
        dns1.setText(StringDecoder.decode("", "") + settings.getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        dns2.setText(StringDecoder.decode("", "") + settings.getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
    }
}
