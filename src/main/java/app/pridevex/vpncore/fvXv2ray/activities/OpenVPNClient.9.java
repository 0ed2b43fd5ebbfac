package app.pridevex.vpncore.fvXv2ray.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import app.pridevex.vpncore.fvXv2ray.view.CircleProgressBar;
import app.pridevex.vpncore.fvXv2ray.view.LinearInView;
import app.pridevex.vpncore.fvXv2ray.view.LinearOutView;
import app.pridevex.vpncore.fvXv2ray.view.RotateLoading;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;
import unnamed.Base64Util;
import unnamed.DrawableRes;
import unnamed.EncodedStrings;
import unnamed.IdRes;
import unnamed.Logger;
import unnamed.Logger2;
import unnamed.ServerListAdapter;
import unnamed.ServerSyncTask;
import unnamed.StringDecoder;
import unnamed.StringIds;
import unnamed.TextCodec;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase
        implements NavigationView.OnNavigationItemSelectedListener,
        ColorChooserFragment.ColorFragmentCallback,
        Logger.ServerChangeListener,
        EncodedStrings,
        Logger.ConfigChangeListener, View.OnClickListener {

    public static boolean autoConnect;
    public static long bytesIn;
    public static long bytesOut;

    public Animation rotateAnimation;
    public CheckBox checkBox;
    public RotateLoading loadingView;
    public Button connectButton;
    public TextView durationText;
    public ServerListAdapter adapterHelper;
    public ImageView flagImage;
    public androidx.appcompat.app.a dialog;
    public LinearInView inView;
    public CircleProgressBar progressBar;
    public LinearOutView outView;
    public BottomSheetBehavior bottomSheet;
    public BottomSheetBehavior bottomSheetAlt;
    public Runnable pendingRunnable;
    public ImageView logoImage;
    public ServerSyncTask dialogHelper;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean connecting = false;
    public boolean busy = false;
    public final Handler delayHandler = new Handler();
    public float progressValue = 0.0F;
    public float dragOffsetY = 0.0F;
    public boolean configDirty = false;
    public boolean isSyncing = false;
    public int selectedServerIndex = 0;
    public int selectedNetworkIndex = 0;

    public final void syncProfile() {
        if (!Logger2.isNetworkAvailable(this)) return;
        isSyncing = true;

        String profileId = getPref().getString(EncodedStrings.PREF_PROFILE_ID, "");
        ServerSyncTask helper1 = new ServerSyncTask(profileId, getConfig().getDeviceId(), autoConnect, new ServerSyncTask.Callback() {
            @Override
            public void onFailure(String error) {
                try { setStatusPending(OpenVPNClient.this, false);
                } finally { getDialogHelper(OpenVPNClient.this).finish(); }
            }

            @Override
            public void onSuccess(String encryptedData) {
                try {
                    setStatusPending(OpenVPNClient.this, false);
                    String decrypted = TextCodec.decryptString(encryptedData);
                    JSONArray mergedServers = new JSONArray();
                    JSONArray mergedNetworks = new JSONArray();
                    JSONObject root = new JSONObject(decrypted);

                    if (getConfig().isNewerVersion(root.getString(StringDecoder.decode("", "")), getPref().getString(EncodedStrings.PREF_CONFIG_VERSION, StringDecoder.decode("", "")))) {
                        if (root.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                            for (int i = 0; i < root.getJSONArray(StringDecoder.decode("", "")).length(); i++) {
                                mergedServers.put(root.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i));
                            }
                        }
                        if (root.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                            for (int i = 0; i < root.getJSONArray(StringDecoder.decode("", "")).length(); i++) {
                                mergedNetworks.put(root.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i));
                            }
                        }
                        if (root.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                            for (int i = 0; i < root.getJSONArray(StringDecoder.decode("", "")).length(); i++) {
                                mergedNetworks.put(root.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i));
                            }
                        }
                        // Keep the entries the user added or edited locally
                        if (addOrEditedServers().length() != 0) {
                            for (int i = 0; i < addOrEditedServers().length(); i++) {
                                mergedServers.put(addOrEditedServers().getJSONObject(i));
                            }
                        }
                        if (addOrEditedNetwork().length() != 0) {
                            for (int i = 0; i < addOrEditedNetwork().length(); i++) {
                                mergedNetworks.put(addOrEditedNetwork().getJSONObject(i));
                            }
                        }
                        getServerData().save(StringDecoder.decode("", ""), mergedServers.toString());
                        getNetworkData().save(StringDecoder.decode("", ""), mergedNetworks.toString());
                        loadServerArrayDragaPosition();
                        loadNetworkArrayDragaPosition();

                        if (getPref().getBoolean(StringDecoder.decode("", ""), false) && getPref().getBoolean(StringDecoder.decode("", ""), false)) {
                            getEditor().putBoolean(StringDecoder.decode("", ""), true).apply();
                        } else {
                            getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
                            getEditor().putInt(EncodedStrings.PREF_SERVER_POSITION, getPref().getInt(EncodedStrings.PREF_SERVER_POSITION, 0)).apply();
                            getEditor().putInt(EncodedStrings.PREF_NETWORK_POSITION, getNetworkPositionN()).apply();
                        }

                        getEditor().putString(EncodedStrings.PREF_CONFIG_VERSION, root.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(EncodedStrings.PREF_RELEASE_NOTES, root.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(EncodedStrings.PREF_UPDATE_URL, root.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(EncodedStrings.PREF_CONTACT_URL, root.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(EncodedStrings.PREF_CONFIG_MESSAGE, root.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(EncodedStrings.PREF_APP_VERSION, root.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(EncodedStrings.PREF_CONFIG_DATE, root.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(EncodedStrings.PREF_CONFIG_SECRET, TextCodec.decryptSecret(root.getString(StringDecoder.decode("", "")))).apply();
                        getEditor().putString(EncodedStrings.PREF_ENCRYPTED_SECRET, root.has(StringDecoder.decode("", "")) ? Base64Util.encrypt(TextCodec.decryptSecret(root.getString(StringDecoder.decode("", ""))), TextCodec.hexToString(Base64Util.ENCODED_KEY)) : "").apply();
                        getEditor().putString(EncodedStrings.PREF_EXTRA_SECRET, root.has(StringDecoder.decode("", "")) ? TextCodec.decryptSecret(root.getString(StringDecoder.decode("", ""))) : "").apply();

                        if (root.has(StringDecoder.decode("", ""))) {
                            runLoadConfigJson(OpenVPNClient.this, root.getJSONArray(StringDecoder.decode("", "")).toString());
                        }

                        getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();

                        runApplyUiState(OpenVPNClient.this);
                        reLoad_Configs();
                        refreshServerViews(OpenVPNClient.this);
                        refreshNetworkViews(OpenVPNClient.this);
                        getDataText(OpenVPNClient.this).setText(String.format(StringDecoder.decode("", ""), root.getString(StringDecoder.decode("", ""))));
                        getActionText(OpenVPNClient.this).setText(EncodedStrings.MODE_LABELS[getPref().getInt(StringDecoder.decode("", ""), 0)]);
                        runShowMessage(OpenVPNClient.this, DrawableRes.ic_notice, StringDecoder.decode("", ""), root.getString(StringDecoder.decode("", "")), 3);
                        updateAfterSync(OpenVPNClient.this);
                        OpenVPNClientBase base = OpenVPNClient.this;
                        base.submitReloadProfileIntent(base.getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                    }
                } catch (Exception ignored) {
                    setStatusPending(OpenVPNClient.this, false);
                } finally { getDialogHelper(OpenVPNClient.this).finish(); }
            }
        });
        dialogHelper = helper1;
        helper1.start();
    }

    public final void saveCustomSettings(EditText nameField, EditText dnsField, EditText mtuField,
                                         androidx.appcompat.app.a dialog, View v) {
        String mtuStr = nameField.getText().toString().trim();
        checkBox.setChecked(true);
        getEditor().putBoolean(StringDecoder.decode("", ""), true).apply();
        getEditor().putString(StringDecoder.decode("", ""), dnsField.getText().toString().trim()).apply();
        getEditor().putString(StringDecoder.decode("", ""), mtuField.getText().toString().trim()).apply();
        if (mtuStr.isEmpty()) mtuStr = StringDecoder.decode("", "");
        getConfig().setMtu(Integer.parseInt(mtuStr));
        dialog.dismiss();
    }

    public final String errorMessageFor(JSONObject r) throws JSONException {
        boolean containsText = r.getString(StringDecoder.decode("", "")).contains(StringDecoder.decode("", ""))
                || r.getString(StringDecoder.decode("", "")).contains(StringDecoder.decode("", ""));
        if (r.getInt(StringDecoder.decode("", "")) == 0) {
            if (!containsText) return StringDecoder.decode("", "");
            return r.getString(StringDecoder.decode("", "")).isEmpty() ? StringDecoder.decode("", "") : StringDecoder.decode("", "");
        }
        else if (r.getInt(StringDecoder.decode("", "")) == 1) return StringDecoder.decode("", "");
        else if (r.getInt(StringDecoder.decode("", "")) == 2) return StringDecoder.decode("", "");
        else if (r.getInt(StringDecoder.decode("", "")) == 3) return StringDecoder.decode("", "");
        else if (r.getInt(StringDecoder.decode("", "")) == 4) return StringDecoder.decode("", "");
        else if (r.getInt(StringDecoder.decode("", "")) == 5) return StringDecoder.decode("", "");
        else if (r.getInt(StringDecoder.decode("", "")) == 6) return StringDecoder.decode("", "");
        return StringDecoder.decode("", "");
    }

    public final void cancelDelayedRunnable() {
        delayHandler.removeCallbacks(updateRunnable);
    }

    public final void onDisableDialogCancel(androidx.appcompat.app.a dialog, View v) {
        checkBox.setChecked(false);
        getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
        dialog.dismiss();
    }

    public final void resetConnectionFlags() {
        if (pendingRunnable != null) mainHandler.removeCallbacks(pendingRunnable);
        connecting = false;
        busy = false;
    }

    public final boolean checkConnectPrerequisites() {
        if (!Logger2.isDeviceSupported()) {
            submitDisconnectIntent();
            String deviceState = new String(new byte[]{}) + " " + resString(StringIds.not_supported);
            Logger2.showMessage(StringDecoder.decode("", ""), deviceState);
            addlogInfo(StringDecoder.decode("", "") + deviceState);
            return false;
        }
        if (!reLoad_Configs()) {
            Logger2.showMessage(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            return false;
        }
        if (!Logger2.isNetworkAvailable(this)) {
            Logger2.showMessage(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            return false;
        }
        if (Logger2.isConnectionBlocked(this)) {
            Logger2.showMessage(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            progressBar.setProgressWithAnimation(0.0F);
            submitDisconnectIntent();
            return false;
        }
        findViewById(IdRes.status_panel).setVisibility(getServerPosition());
        if (getPref().getBoolean(EncodedStrings.PREF_CHECK_REQUIRED, false)) {
            addlogInfo(StringDecoder.decode("", ""));
            showCheckDialog();
            return false;
        }
        if (getPref().getString(EncodedStrings.PREF_AUTH_USER, "").length() < 2 || getPref().getString(EncodedStrings.PREF_AUTH_PASS, "").length() < 2) {
            Logger2.showMessage(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            return false;
        }
        return true;
    }

    public final void clearLastConfig() {
        try {
            getConfig().setLastConfig(false);
        } catch (Exception ignored) {
        }
    }

    public void resetTrafficStats() {
        bytesIn  = 0;
        bytesOut = 0;
        getEditor().putInt(StringDecoder.decode("", ""), 0).apply();
        resetConnectionFlags();
        submitDisconnectIntent();
    }

    public final void scheduleConnectCheck() {
        final Handler h = new Handler();
        h.postDelayed(() -> runConnectCheck(h), 3000);
    }

    public final void dismissDialog(View v) {
        dialog.dismiss();
    }

    public final void initPurchaseHelpers() {
        Logger.addServerChangeListener(this);
        Logger.addConfigChangeListener(this);
    }

    public final void resetConnectionView(boolean animate) {
        if (animate) {
            connectButton.clearAnimation();
            findViewById(IdRes.connect_button).setBackgroundResource(DrawableRes.bg_connect_idle);
            progressBar.setProgressWithAnimation(0.0f);
            if (loadingView.isStarted()) {
                loadingView.stop();
            }
            progressValue = 0.0F;
            dragOffsetY = 0.0F;
            TextView timerText = findViewById(IdRes.timer_text);
            timerText.setText(StringDecoder.decode("", ""));
            if (rotateAnimation != null) rotateAnimation.cancel();
            clearAllTestDelay();
        }
    }

    public final void openUrlInBrowser(String url, View v) {
        if (url.startsWith(StringDecoder.decode("", ""))) {
            try {
                Intent viewIntent = new Intent(StringDecoder.decode("", ""), Uri.parse(url));
                viewIntent.addCategory(StringDecoder.decode("", ""));
                if (viewIntent.resolveActivity(v.getContext().getPackageManager()) != null) {
                    v.getContext().startActivity(viewIntent);
                }
            } catch (Exception e) {
                StringDecoder.decode("", "");
                StringDecoder.decode("", "");
            }
        }
        dialog.dismiss();
    }

    public static native String aKiUrl();

    public static native String aUrl(Context ctx);
}
