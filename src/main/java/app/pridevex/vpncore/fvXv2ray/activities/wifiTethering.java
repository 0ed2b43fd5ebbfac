/*
 * Lets the user share the device's VPN connection over the local network by running ProxyService
 * on a chosen port, and reports the address other devices should use. onCreate loads the
 * preferences and builds the toolbar, then bindViews and setClickListeners connect the buttons to
 * startProxy, stopProxy, the settings screen, the help dialog and the refresh action. startProxy
 * checks the port text, the local IPv4 address and whether the port is free, in that order, and
 * only then starts the service. The start and stop buttons and the port field are switched between
 * the idle and running layouts from the static ProxyService.running flag.
 */
package app.pridevex.vpncore.fvXv2ray.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.pridevex.vpncore.fvXv2ray.service.ProxyService;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import unnamed.AnimationRes;
import unnamed.DrawableRes;
import unnamed.IdRes;
import unnamed.LayoutIds;
import unnamed.StringDecoder;
import unnamed.StringIds;

public class wifiTethering extends OpenVPNClientBase {

    public EditText portInput;
    public Button startButton, stopButton, refreshButton, helpButton;
    public ImageView settingsIcon;
    public TextView statusText, addressText;
    /**
     * Holds the last port that was started, under a decoded key; it must be assigned in onCreate
     * before bindViews reads it.
     */
    public SharedPreferences prefs;


    /**
     * Builds a themed dialog from the info_dialog layout with a single button that only dismisses
     * it. Because the dialog cannot be cancelled, that button is the only way to close it.
     */
    private void showInfoDialog(String title, String message) {
        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.info_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        RelativeLayout okButtonLayout = dialogView.findViewById(IdRes.dialog_button_layout);
        TextView mTitle = dialogView.findViewById(IdRes.dialog_title);
        TextView mMsg = dialogView.findViewById(IdRes.dialog_message);
        TextView mOkButton = dialogView.findViewById(IdRes.dialog_button_text);
        mMsg.setTextColor(getConfig().getTextColor());
        dialogView.findViewById(IdRes.dialog_header).setBackgroundColor(getConfig().getAccentColor());
        okButtonLayout.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        mTitle.setText(title);
        mOkButton.setText(StringDecoder.decode("", ""));
        dialogView.findViewById(IdRes.dialog_optional_view).setVisibility(View.GONE);
        okButtonLayout.setOnClickListener(v -> dialog.dismiss());
        // Newlines are swapped for a decoded string before the text goes through Html.fromHtml,
        // because HTML parsing would otherwise fold the line breaks.
        String formattedMessage = message.replace("\n", StringDecoder.decode("", ""));
        mMsg.setText(Html.fromHtml(formattedMessage));
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = AnimationRes.dialog_animation;
        dialog.show();
    }

    /**
     * Each failed check clears the address text and returns early, so the service starts only
     * after all three checks pass.
     */
    private void startProxy() {
        // The port text must match a decoded pattern, which also makes sure the parseInt below
        // receives text in the expected form.
        if (!portInput.getText().toString().matches(StringDecoder.decode("", ""))) {
            statusText.setText(StringDecoder.decode("", ""));
            addressText.setText("");
            return;
        }

        int localPort = Integer.parseInt(portInput.getText().toString());
        // If there is no IPv4 address, getLocalIpAddress returns an empty string, so the prefix
        // test fails and the settings screen opens instead.
        String localIp = getLocalIpAddress(true).trim();
        if (!localIp.startsWith(StringDecoder.decode("", ""))) {
            openSettingsActivity();
            return;
        }

        try {
            // get() makes this thread wait until the background bind test has finished, so the
            // result is known before the code goes on.
            Boolean isPortAvailable = new PortCheckTask().execute(new Integer[]{localPort}).get();
            if (!isPortAvailable) {
                refreshButton.setVisibility(View.GONE);
                statusText.setText(getString(StringIds.port_busy, localPort)); // busy: report it, don't start
                addressText.setText("");
                return;
            }
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            statusText.setText(StringDecoder.decode("", ""));
            addressText.setText("");
            return;
        }

        // The port is passed to the service as an extra, and the port text is saved so that
        // bindViews can show it again the next time the screen opens.
        Intent intent = new Intent(this, ProxyService.class);
        intent.putExtra(StringDecoder.decode("", ""), localPort);
        prefs.edit().putString(StringDecoder.decode("", ""), portInput.getText().toString()).apply();
        startService(intent);

        statusText.setText(StringDecoder.decode("", ""));
        addressText.setText(String.format(StringDecoder.decode("", ""), getLocalIpAddress(true), localPort));

        startButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.VISIBLE);
        portInput.setEnabled(false);
    }

    /**
     * Stops the service and puts the screen back in its idle state, with the start button shown
     * and the port field enabled.
     */
    private void stopProxy() {
        Intent intent = new Intent(this, ProxyService.class);
        stopService(intent);
        statusText.setText(StringDecoder.decode("", ""));
        addressText.setText("");
        if (ProxyService.running) {
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
            portInput.setEnabled(false);
        } else {
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
        }
        portInput.setEnabled(true);
    }

    // Returns the first non-loopback IPv4 address, or the first IPv6 address (upper case, without zone id).
    public String getLocalIpAddress(boolean useIPv4) {
        try {
            // Interfaces and their addresses are scanned in the order the system lists them, and
            // the first address that qualifies is returned.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                List<InetAddress> addrs = Collections.list(networkInterface.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(58) < 0;
                        if (useIPv4) {
                            if (isIPv4) {
                                return sAddr;
                            }
                        } else if (!isIPv4) {
                            // A scoped address such as fe80::1%wlan0 has '%' at index 7 and comes
                            // back as FE80::1.
                            int delim = sAddr.indexOf('%');
                            return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }
        // This empty string is returned when no address qualifies or when the scan throws an
        // exception.
        return "";
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        prefs = getSharedPreferences(StringDecoder.decode("", ""), MODE_PRIVATE);

        setContentView(LayoutIds.activity_wifi_tethering);

        Toolbar toolbar = findViewById(IdRes.toolbar);
        toolbar.setTitle(resString(StringIds.wifi_tethering_title));
        toolbar.setSubtitle(StringDecoder.decode("", ""));
        toolbar.setBackgroundColor(getConfig().getPrimaryColor());
        toolbar.setTitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setSubtitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setNavigationIcon(getConfig().isLightTheme() ? DrawableRes.ic_back_black : DrawableRes.ic_back_white);
        setSupportActionBar(toolbar);
        // Going back stops the proxy before the activity closes, so the service does not keep
        // running after the screen is left.
        toolbar.setNavigationOnClickListener(v -> {
            stopProxy();
            finish();
        });

        // bindViews fills in the view fields that setClickListeners then uses, so it has to run
        // first.
        bindViews();
        setClickListeners();
    }

    public final void bindViews() {
        portInput = findViewById(IdRes.port_input);
        startButton = findViewById(IdRes.start_button);
        stopButton = findViewById(IdRes.stop_button);
        settingsIcon = findViewById(IdRes.settings_icon);
        settingsIcon.setColorFilter(getConfig().isLightTheme() ? Color.WHITE : Color.BLACK, PorterDuff.Mode.SRC_IN);
        statusText = findViewById(IdRes.status_text);
        addressText = findViewById(IdRes.address_text);
        helpButton = findViewById(IdRes.help_button);
        refreshButton = findViewById(IdRes.refresh_button);

        // The button layout is taken from the static running flag, so after the screen is
        // recreated it still shows the stop button if the proxy is still running.
        if (ProxyService.running) {
            startButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
            portInput.setEnabled(false);
        } else {
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
        }
        // Puts the saved port back in the field, or a decoded default if none has been saved yet.
        portInput.setText(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));

        findViewById(IdRes.start_button_frame).setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        findViewById(IdRes.stop_button_frame).setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        helpButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        refreshButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
    }

    public void recreateActivity() {
        recreate();
    }

    public final void setClickListeners() {
        settingsIcon.setOnClickListener(this::onSettingsClick);
        refreshButton.setOnClickListener(this::onRefreshClick);
        helpButton.setOnClickListener(this::onHelpClick);
        startButton.setOnClickListener(this::onStartClick);
        stopButton.setOnClickListener(this::onStopClick);
    }

    public final void onSettingsClick(View view) {
        openSettingsActivity();
    }

    /**
     * Refresh recreates the activity, which runs onCreate again and re-reads the service state and
     * the local address.
     */
    public final void onRefreshClick(View view) {
        recreateActivity();
    }

    /**
     * The decoded title and body are run through Html.fromHtml and turned back into plain strings
     * before showInfoDialog parses them again.
     */
    public final void onHelpClick(View view) {
        showInfoDialog(
                String.valueOf(Html.fromHtml(StringDecoder.decode("", ""))),
                String.valueOf(Html.fromHtml(StringDecoder.decode("", "")))
        );
    }

    public final void onStartClick(View view) {
        startProxy();
    }

    public final void onStopClick(View view) {
        stopProxy();
    }

    /**
     * Opens an activity chosen by a decoded package name and class name, rather than a class
     * inside this app.
     */
    public final void openSettingsActivity() {
        Intent intent = new Intent();
        intent.setClassName(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        startActivity(intent);
    }

    // Reports whether the given port can currently be bound.
    public static class PortCheckTask extends AsyncTask<Integer, Void, Boolean> {
        @Override
        public Boolean doInBackground(Integer... ports) {
            // Only the first argument is checked, so the task has to be run with exactly one port.
            int port = ports[0];
            try {
                // Binding and then closing at once tests whether the port is free: if port 8080 is
                // already held by another socket, the constructor throws and the task returns
                // false.
                ServerSocket socket = new ServerSocket(port);
                socket.close();
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

}
