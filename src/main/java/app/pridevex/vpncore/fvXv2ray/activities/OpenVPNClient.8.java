package app.pridevex.vpncore.fvXv2ray.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.VpnService;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.pridevex.vpncore.fvXv2ray.core.vpnutils.TunnelUtils;
import app.pridevex.vpncore.fvXv2ray.service.PrideVexService;
import app.pridevex.vpncore.fvXv2ray.utils.PrefUtil;
import app.pridevex.vpncore.fvXv2ray.view.LinearOutView;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;

import unnamed.AnimationRes;
import unnamed.StringDecoder;
import unnamed.TextCodec;
import unnamed.UserStatusTask;
import unnamed.Logger;
import unnamed.Logger2;
import unnamed.EncodedStrings;
import unnamed.IdRes;
import unnamed.ServerListAdapter;
import unnamed.LayoutIds;
import unnamed.TrafficMonitor;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase implements
        NavigationView.OnNavigationItemSelectedListener,
        ColorChooserFragment.ColorFragmentCallback, Logger.ServerChangeListener, EncodedStrings, Logger.ConfigChangeListener, View.OnClickListener {

    public static long bytesIn;
    public static long bytesOut;
    public Button connectButton;
    public TextView durationText;
    public LinearLayout bottomLayout;
    public TextView actionText;
    public TextView expiryText;
    public TextView locationView;
    public ServerListAdapter adapterHelper;
    public Handler uiHandler;
    public AlertDialog dialog;
    public LinearOutView outView;
    public Switch autoSwitch;
    public PrefUtil prefUtil;
    public Spinner firstSpinner;
    public Spinner networkSpinner;
    public RadioGroup modeGroup;
    public RecyclerView recyclerView;
    public ImageView logoImage;
    public float dragOffsetX = 0.0F;
    public float dragOffsetY = 0.0F;
    public boolean configDirty = false;
    public boolean isReloading = false;
    public boolean autoConnect = false;
    public int charIndex = 0;

    public final boolean importServerConfig() {
        if (getPref().getBoolean(StringDecoder.decode("", ""), true)) {
            extractZipConfig();

            init_default_preferences(prefUtil, getDEditor());

            try {

                JSONObject jsonObject = new JSONObject(TextCodec.readText(this, StringDecoder.decode("", "")));
                JSONArray jsonArray = new JSONArray();
                if (jsonObject.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                    for (int i = 0; i < jsonObject.getJSONArray(StringDecoder.decode("", "")).length(); i++) {
                        jsonArray.put(jsonObject.getJSONArray(StringDecoder.decode("", ""))
                                .getJSONObject(i));
                    }
                }
                if (jsonObject.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                    for (int i = 0; i < jsonObject.getJSONArray(StringDecoder.decode("", ""))
                            .length(); i++) {
                        jsonArray.put(
                                jsonObject.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i));
                    }
                }

                if (jsonArray.length() == 0) {
                    getNetworkData().setData(StringDecoder.decode("", ""));
                } else if (jsonArray.length() != 0) {
                    getNetworkData().setData(jsonArray.toString());
                }
                getServerData().setData(jsonObject.getJSONArray(StringDecoder.decode("", "")).toString());

                loadServerArrayDragaPosition();
                loadNetworkArrayDragaPosition();

                getEditor().putString(EncodedStrings.textLY1,
                        jsonObject.getString(StringDecoder.decode("", ""))).apply();
                getEditor().putString(EncodedStrings.textLZ1,
                        jsonObject.getString(StringDecoder.decode("", ""))).apply();
                getEditor().putString(EncodedStrings.textA1,
                        jsonObject.getString(StringDecoder.decode("", ""))).apply();
                getEditor().putString(EncodedStrings.textB1,
                        jsonObject.getString(StringDecoder.decode("", ""))).apply();
                getEditor().putString(EncodedStrings.textD1,
                        jsonObject.getString(StringDecoder.decode("", ""))).apply();
                getEditor().putString(EncodedStrings.textC1,
                        jsonObject.getString(StringDecoder.decode("", ""))).apply();
                getEditor().putString(EncodedStrings.textE1,
                        jsonObject.getString(StringDecoder.decode("", ""))).apply();

                getEditor().putString(EncodedStrings.textLO1, TextCodec.decodeText(
                        jsonObject.getString(StringDecoder.decode("", "")))).apply();

                getEditor().putString(EncodedStrings.textLS1,
                        jsonObject.has(StringDecoder.decode("", ""))
                                ? TextCodec.decodeText(jsonObject.getString(StringDecoder.decode("", "")))
                                : "").apply();

                if (jsonObject.has(StringDecoder.decode("", ""))) {
                    loadConfigJson(jsonObject.getJSONArray(StringDecoder.decode("", "")).toString());
                }

                getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
                getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
                reLoad_Configs();
                refreshUi();


                Logger2.log(StringDecoder.decode("", ""),
                        StringDecoder.decode("",
                                ""));
                getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
                return true;
            } catch (Exception e) {
                Logger2.log(StringDecoder.decode("", ""),
                        e.getMessage());
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Reveals the text one character at a time on the UI thread.
     */
    public final void typeText(String text, TextView textView) {
        charIndex = 0;
        while (charIndex < text.length()) {

            uiHandler.post(() -> showPartialText(textView, text));

            try {
                Thread.sleep(30);
            } catch (InterruptedException ignored) {
            }
            charIndex++;
        }
    }

    /**
     * Initiates the VPN connection process.
     */
    public final void connectVpn() {
        getEditor().putInt(StringDecoder.decode("", ""), 0)
                .apply();
        bytesIn = 0;
        bytesOut = 0;
        resetStats();

        if (Logger.isVpnActive()) {
            resetTrafficStats();

            cancelDelayedRunnable();
            return;
        }
        if (getConfig().isAutoCheckEnabled()) {
            adapterHelper.update();
        }
        if (!checkConnectPrerequisites()) {
            return;
        }


        if (!getPref().getString(StringDecoder.decode("", ""), "").isEmpty()
                && !getConfig().getTunnelType().equals(StringDecoder.decode("", ""))) {
            prepareVpnConnection();
        } else {
            prepareVpnConnection();
        }

    }

    public final void updateSpinnerVisibility() {


        findViewById(IdRes.server_selector_layout).setVisibility(getServerPosition());

        if (getConfig().getTunnelType().equals(
                StringDecoder.decode("", ""))
                || getConfig().getTunnelType().equals(
                        StringDecoder.decode("", ""))) {
            boolean hasConcurrentProtocol = true;
            if (getConfig().getProtocolType() != 8) {
                hasConcurrentProtocol = false;
                if (getConfig().getProtocolType() == 1 || getConfig().getProtocolType() == 2
                        || getConfig().getProtocolType() == 4
                        || getConfig().getProtocolType() == 5) {
                    hasConcurrentProtocol = true;
                }

            }
            findViewById(IdRes.payload_layout).setVisibility((hasConcurrentProtocol) ? View.GONE : View.GONE);
            findViewById(IdRes.sni_layout).setVisibility((hasConcurrentProtocol) ? View.GONE : View.GONE);
            if (hasConcurrentProtocol) {
                getEditor().putInt(EncodedStrings.textH, 0).apply();
                firstSpinner.setSelection(getPref().getInt(EncodedStrings.textG, 0));
                this.networkSpinner.setSelection(0);
            }
        } else {
            getEditor().putInt(EncodedStrings.textG, 0).apply();
            getEditor().putInt(EncodedStrings.textH, 0).apply();
            firstSpinner.setSelection(0);
            this.networkSpinner.setSelection(0);
            findViewById(IdRes.payload_layout).setVisibility(View.GONE);
            findViewById(IdRes.sni_layout).setVisibility(View.GONE);
            findViewById(IdRes.extra_options_layout).setVisibility(View.GONE);
        }
    }

    public final void onModeChanged(RadioGroup group, int entry) {
        getEditor().putInt(StringDecoder.decode("", ""), mapMenuIdToIndex(entry)).apply();
        autoSwitch.setVisibility(View.GONE);
        getPref().getBoolean(StringDecoder.decode("", ""), false);

        try {
            JSONObject jsonObject = networkArrayDragaPosition().getJSONObject(getNetworkPositionN());
            String networkFor = errorMessageFor(jsonObject);
            String prefLV1 = getPref().getString(EncodedStrings.textLV1, "");
            if (!prefLV1.equals(networkFor)) {
                getEditor().putBoolean(StringDecoder.decode("", ""), true).apply();
            }
            getEditor().putString(EncodedStrings.textLV1, networkFor).apply();
            if (networkFor.equals(StringDecoder.decode("", ""))) {
                modeGroup.check(IdRes.rbn_direct);
            } else if (networkFor.equals(StringDecoder.decode("", ""))) {
                modeGroup.check(IdRes.rbn_quick_ssl);
            } else if (networkFor.equals(StringDecoder.decode("", ""))) {
                modeGroup.check(IdRes.rbn_noot);
            } else {
                if (jsonObject.getInt(StringDecoder.decode("", "")) == 2
                        || jsonObject.getInt(StringDecoder.decode("", "")) == 3) {
                    modeGroup.check(IdRes.rbn_quick_http);
                    ((TextView) findViewById(IdRes.mode_title)).setText(StringDecoder.decode("", ""));
                } else {
                    ((TextView) findViewById(IdRes.mode_title)).setText(StringDecoder.decode("", ""));
                    modeGroup.check(IdRes.rbn_normal);
                }
            }

        } catch (JSONException ignored) {
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            modeGroup.check(IdRes.rbn_normal);
        }
        reLoad_Configs();
        refreshServerView();
        refreshSelectedNode();
        actionText.setText(EncodedStrings.modeTitles[mapMenuIdToIndex(entry)]);
        updateSpinnerVisibility();
        getEditor().putInt(EncodedStrings.textG, 0).apply();
        getEditor().putInt(EncodedStrings.textH, 0).apply();
        firstSpinner.setSelection(0);
        this.networkSpinner.setSelection(0);
    }

    /**
     * Starts the tunnel service.
     */
    public final void startTunnel() {
        TunnelUtils.restartRotateAndRandom();
        resetConnectionState();
        TrafficMonitor.getInstance().getStats().reset();
        loadInitialData();
        if (getConfig().getTunnelType().equals(
                StringDecoder.decode("", ""))) {
            loadV2rayConfig();
        }
        Intent startIntent = new Intent(OpenVPNClient.this, PrideVexService.class);
        startIntent.setAction(StringDecoder.decode("", ""));
        startService(startIntent);
    }

    @Override
    public void startOpenVPN() {
        super.startOpenVPN();
        onVpnStarted();
    }

    /**
     * Shows the info dialog.
     */
    public final void showInfoDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.info_dialog, null);
        AlertDialog infoDialog = new AlertDialog.Builder(this).create();

        final TextView infoTitle = dialogView.findViewById(IdRes.info_title);
        final TextView infoText = dialogView.findViewById(IdRes.info_text);
        final RelativeLayout copyIdBtn = dialogView.findViewById(IdRes.copy_id_button);
        final TextView okBtn = dialogView.findViewById(IdRes.ok_text);
        final TextView copyIdText = dialogView.findViewById(IdRes.copy_id_text);

        // Apply theme colors
        infoText.setTextColor(getConfig().getTextColor());
        okBtn.setTextColor(getConfig().getAccentColor());
        dialogView.findViewById(IdRes.info_divider).setBackgroundColor(getConfig().getAccentColor());
        copyIdBtn.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        infoTitle.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        copyIdText.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);

        // Set dialog content
        infoTitle.setText(StringDecoder.decode("", ""));
        infoText.setText(StringDecoder.decode("",
                ""));
        copyIdText.setText(StringDecoder.decode("", ""));
        okBtn.setText(StringDecoder.decode("", ""));

        // Handle Copy ID button click
        copyIdBtn.setOnClickListener(v -> onCopyIdClicked(infoText, copyIdText, infoDialog, v));

        // Handle OK button click
        dialogView.findViewById(IdRes.ok_button).setOnClickListener(v -> onDialogOkClicked(infoDialog, v));

        infoDialog.setView(dialogView);
        infoDialog.setCancelable(true);
        infoDialog.getWindow().getAttributes().windowAnimations = AnimationRes.dialogAnimation;

        infoDialog.show();
    }

    public final void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            getEditor().putBoolean(StringDecoder.decode("", ""), true).apply();


            modeGroup.check(IdRes.rbn_quick_http);
        } else {
            getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();


            modeGroup.check(IdRes.rbn_normal);
        }
    }


    /**
     * Refreshes device info and starts the user status check if it is not running.
     */
    public final void loadInitialData() {

        updateDeviceInfo();


        if (!UserStatusTask.running) {
            new UserStatusTask(this::handleStateChange).start();
        }
    }

    public final void syncServerLists() {
        try {
            JSONArray actualServers = addOrEditedServers();
            JSONArray actualNetworks = addOrEditedNetwork();

            int lastSavedServers = getPref().getInt(StringDecoder.decode("", ""), 0);
            int lastSavedNetworks = getPref().getInt(StringDecoder.decode("", ""), 0);

            if (actualServers.length() != lastSavedServers || actualNetworks.length() != lastSavedNetworks) {

                // Replace the stored added or edited servers
                if (actualServers.length() != lastSavedServers) {
                    JSONArray contentList = new JSONArray(getServerData().getData());

                    for (int i = contentList.length() - 1; i >= 0; i--) {
                        if (contentList.getJSONObject(i).has(StringDecoder.decode("", ""))) {
                            contentList.remove(i);
                        }
                    }

                    for (int i = 0; i < actualServers.length(); i++) {
                        contentList.put(actualServers.getJSONObject(i));
                    }

                    getEditor().putInt(StringDecoder.decode("", ""), actualServers.length()).apply();
                    getServerData().saveData(StringDecoder.decode("", ""), contentList.toString());
                }

                // Replace the stored added or edited networks
                if (actualNetworks.length() != lastSavedNetworks) {
                    JSONArray contentList = new JSONArray(getNetworkData().getData());

                    for (int i = contentList.length() - 1; i >= 0; i--) {
                        if (contentList.getJSONObject(i).has(StringDecoder.decode("", ""))) {
                            contentList.remove(i);
                        }
                    }

                    for (int i = 0; i < actualNetworks.length(); i++) {
                        contentList.put(actualNetworks.getJSONObject(i));
                    }

                    getEditor().putInt(StringDecoder.decode("", ""), actualNetworks.length()).apply();
                    getNetworkData().saveData(StringDecoder.decode("", ""), contentList.toString());
                }
            }

            loadServerArrayDragaPosition();
            loadNetworkArrayDragaPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void syncInBackground() {
        new Thread(this::syncServerLists).start();
    }

    /**
     * Prepares the Vpn connection.
     */
    public final void prepareVpnConnection() {
        Intent intent = VpnService.prepare(OpenVPNClient.this);

        if (intent != null) {
            try {
                startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException ignore) {
            }
        } else {
            if (getConfig().getTunnelType().equals(
                    StringDecoder.decode("", "")) && removeServer()) {
                startTunnel();
            } else {
                String authStatus = getPref().getString(StringDecoder.decode("", ""), "");
                if (authStatus.contains(StringDecoder.decode("", ""))
                        || authStatus.contains(StringDecoder.decode("", ""))
                        || authStatus.contains(StringDecoder.decode("", ""))
                        || authStatus.contains(StringDecoder.decode("", ""))
                        || authStatus.contains(StringDecoder.decode("", ""))
                        || authStatus.contains(StringDecoder.decode("", ""))) {
                    showInfoDialog();
                } else {


                    startTunnel();
                }


            }


        }
    }
}
