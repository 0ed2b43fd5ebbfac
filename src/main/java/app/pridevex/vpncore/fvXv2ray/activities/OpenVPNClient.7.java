package app.pridevex.vpncore.fvXv2ray.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import app.pridevex.vpncore.fvXv2ray.PrideVexApplication;
import app.pridevex.vpncore.fvXv2ray.adapter.ConfigSpinnerAdapter;
import app.pridevex.vpncore.fvXv2ray.service.PrideVexService;
import app.pridevex.vpncore.fvXv2ray.service.OpenVPNService;
import app.pridevex.vpncore.fvXv2ray.utils.PrefUtil;
import app.pridevex.vpncore.fvXv2ray.view.LinearOutView;
import app.pridevex.vpncore.fvXv2ray.view.RotateLoading;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;
import unnamed.AnimRes;
import unnamed.AppUtil;
import unnamed.ColorResolver;
import unnamed.EncodedStrings;
import unnamed.EncryptedPrefs;
import unnamed.IdRes;
import unnamed.LayoutIds;
import unnamed.ScreenController;
import unnamed.StringDecoder;
import unnamed.TextCodec;
import unnamed.inFile;
import unnamed.inLocal;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase implements NavigationView.OnNavigationItemSelectedListener, ColorChooserFragment.ColorFragmentCallback, unnamed.ServerChangeListener, EncodedStrings, unnamed.ConfigChangeListener, View.OnClickListener {

    public int connectState;
    public TextView expiryText;
    public static long bytesIn;
    public boolean configDirty = false;
    public LinearLayout bottomLayout;
    public RadioGroup modeGroup;
    public static boolean autoConnect;
    public static long bytesOut;
    public Button connectButton;
    public Runnable pendingRunnable;
    public TextView sectionTitle;
    public ImageView flagImage;
    public Switch autoSwitch;
    public Animation rotateAnimation;
    public TextView labelText;
    public RotateLoading loadingView;
    public TextView hintText;
    public LinearLayout configLayout;
    public TextView footerText;
    public TextView dataText;
    public TextView actionText;
    public ScreenController screenController;
    public Handler uiHandler;
    public androidx.appcompat.app.a dialog;
    public LinearOutView linearOutView;
    public PrefUtil prefUtil;
    public BottomSheetBehavior bottomSheet;
    public ImageView iconImage;
    public final Handler delayHandler = new Handler(Looper.getMainLooper());
    public boolean delayScheduled = false;
    public float currentOffset = 0.0F;
    public boolean stateChanged = false;
    public boolean isReloading = false;
    public String defaultServerName = StringDecoder.decode("", "");
    // index of the last character shown by showTypedText
    public int charIndex = 0;

    @Override
    public void onActivityResult(int i, int resultCode, Intent data) {
        if (i == 1) {
            if (resultCode == -1) {
                prepareVpnConnection();
            }
        } else if (i == 2) {
            if (resultCode == -1) {
                String jsonData = inFile.decryptString(inFile.readUri(this, data.getData()));
                try {
                    JSONArray serverLJ = new JSONArray();
                    JSONArray networkLJ = new JSONArray();
                    JSONObject obj = new JSONObject(jsonData);
                    String hashContent = obj.getString(StringDecoder.decode("", ""));
                    String mHash = getPref().getString(EncodedStrings.KEY_CONFIG_VERSION, (StringDecoder.decode("", "")));
                    boolean isEqual = getConfig().verifyConfig(hashContent, mHash);
                    if (isEqual) {
                        if (addOrEditedServers().length()!= 0) {
                            for (int i3 = 0; i3 < addOrEditedServers().length(); i3++) {
                                serverLJ.put(addOrEditedServers().getJSONObject(i3));
                            }
                        }
                        if (obj.getJSONArray(StringDecoder.decode("", "")).length()!= 0) {
                            for (int i4 = 0; i4 < obj.getJSONArray(StringDecoder.decode("", "")).length(); i4++) {
                                serverLJ.put(obj.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i4));
                            }
                        }
                        if (obj.getJSONArray(StringDecoder.decode("", "")).length()!= 0) {
                            for (int i5 = 0; i5 < obj.getJSONArray(StringDecoder.decode("", "")).length(); i5++) {
                                networkLJ.put(obj.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i5));
                            }
                        }
                        if (obj.getJSONArray(StringDecoder.decode("", "")).length()!= 0) {
                            for (int i6 = 0; i6 < obj.getJSONArray(StringDecoder.decode("", "")).length(); i6++) {
                                networkLJ.put(obj.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i6));
                            }
                        }
                        if (addOrEditedNetwork().length()!= 0) {
                            for (int i7 = 0; i7 < addOrEditedNetwork().length(); i7++) {
                                networkLJ.put(addOrEditedNetwork().getJSONObject(i7));
                            }
                        }
                        getServerData().putData(StringDecoder.decode("", ""), serverLJ.toString());
                        getNetworkData().putData(StringDecoder.decode("", ""), networkLJ.toString());
                        loadServerArrayDragaPosition();
                        loadNetworkArrayDragaPosition();
                        getEditor().putInt(EncodedStrings.KEY_SERVER_POSITION, getPref().getInt(EncodedStrings.KEY_SERVER_POSITION, 0)).apply();
                        getEditor().putInt(EncodedStrings.KEY_NETWORK_POSITION, getNetworkPositionN()).apply();
                        getEditor().putString(EncodedStrings.KEY_CONFIG_VERSION, obj.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(EncodedStrings.KEY_CONFIG_MESSAGE, obj.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(EncodedStrings.KEY_CONFIG_DETAIL, obj.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(EncodedStrings.KEY_CONFIG_REMARK, obj.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(EncodedStrings.KEY_CONFIG_EXTRA, obj.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(EncodedStrings.KEY_CONFIG_SUMMARY, obj.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(EncodedStrings.KEY_CONFIG_INFO, obj.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(EncodedStrings.KEY_CONFIG_SECRET, inFile.decryptSecret(obj.getString(StringDecoder.decode("", "")))).apply();
                        getEditor().putString(EncodedStrings.KEY_CONFIG_ENCODED_SECRET, obj.has(StringDecoder.decode("", "")) ? TextCodec.encode(inFile.decryptSecret(obj.getString(StringDecoder.decode("", ""))), inFile.hexToString(TextCodec.KEY)) : "").apply();
                        getEditor().putString(EncodedStrings.KEY_CONFIG_OPTIONAL_SECRET, obj.has(StringDecoder.decode("", "")) ? inFile.decryptSecret(obj.getString(StringDecoder.decode("", ""))) : "").apply();
                        if (obj.has(StringDecoder.decode("", ""))) {
                            loadConfigJson(obj.getJSONArray(StringDecoder.decode("", "")).toString());
                        }
                        getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
                        getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
                        String str2 = getPref().getString(EncodedStrings.KEY_CONFIG_VERSION, StringDecoder.decode("", ""));
                        dataText.setText(String.format(StringDecoder.decode("", ""), str2));
                        showDialogOnUiThread(StringDecoder.decode("", ""), obj.getString(StringDecoder.decode("", "")));
                        reLoad_Configs();
                        refreshServerView();
                        refreshSelectedNode();
                        actionText.setText(EncodedStrings.MODE_LABELS[getPref().getInt(StringDecoder.decode("", ""), 0)]);
                        submitReloadProfileIntent(getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                        if (PrideVexService.isRunning()) {
                            resetTrafficStats();
                        }
                    } else {
                        showDialogOnUiThread(StringDecoder.decode("", ""), getPref().getString(EncodedStrings.KEY_CONFIG_MESSAGE, ""));
                    }
                } catch (Exception e) {
                    AppUtil.logError(StringDecoder.decode("", ""), e.getMessage());
                }
                if (PrideVexService.isRunning()) {
                    resetTrafficStats();
                }
            } else {
                recreate();
            }
        } else {
            super.onActivityResult(i, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.connectButton) {
            connectVpn();
            return;
        }
        if (id == IdRes.configPanel) {
            startActivity(new Intent(this, ConfigSpinnerAdapter.class).putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
            return;
        }
        if (id == IdRes.bottomPanel) {
            startActivity(new Intent(this, ConfigSpinnerAdapter.class).putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        }
    }

    @Override
    public void onColorSelection(int i) {
        connectState = i;
        applyThemeColor(i);
    }

    @Override
    public void onFragmentDone(String str) {
        if (str.equals(StringDecoder.decode("", ""))) {
            getConfig().setThemeColor(connectState);
            applyThemeColor(connectState);
        } else {
            applyThemeColor(getConfig().getThemeColor());
        }
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] permissions, int[] results) {
        super.onRequestPermissionsResult(i, permissions, results);
        showMessageDialog(getPref().getString(EncodedStrings.KEY_CONFIG_MESSAGE, ""));
    }

    @Override
    public void onResume() {
        super.onResume();
        inLocal.registerServerListener(this);
        inLocal.registerConfigListener(this);
        if (!inLocal.isConnected()) {
            resetStats();
        }
        if (inLocal.isConnected()) {
            onConnected();
        }
        if (isDrawerOpen()) {
            closeDrawer();
        }
        resetConfig();
        scheduleConnectCheck();
        reLoad_Configs();
        dataText.setText(String.format(StringDecoder.decode("", ""), getPref().getString(EncodedStrings.KEY_CONFIG_VERSION, StringDecoder.decode("", ""))));
        updateUiState();
        refreshServerView();
        refreshSelectedNode();
        updateSpinnerVisibility();
        if (getConfig().getConnectionMode().equals(StringDecoder.decode("", ""))) {
            loadV2rayConfig();
        }
        actionText.setText(EncodedStrings.MODE_LABELS[getPref().getInt(StringDecoder.decode("", ""), 0)]);
        expiryText.setText(getPref().getString(EncodedStrings.KEY_EXPIRY, defaultServerName));
        loadInitialData();
        if (getConfig().getConnectionMode().equals(StringDecoder.decode("", ""))) {
            reloadV2RAY();
        }
        if (bottomSheet.getState() == 3) {
            bottomSheet.setState(4);
        }
        if (!isReloading) {
            scheduleRetry();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            Intent si = new Intent(this, SplashActivity.class);
            si.addFlags(268468224);
            startActivity(si);
            finish();
            return;
        }
        getWindow().setSoftInputMode(32);
        setContentView(LayoutIds.activityClient);
        new AppUtil(this);
        uiHandler = new Handler();
        prefUtil = new PrefUtil(PrideVexApplication.getDefaultPrefs());
        new inFile(this);
        new EncryptedPrefs(PrideVexApplication.getDefaultPrefs());
        rotateAnimation = AnimationUtils.loadAnimation(this, AnimRes.rotate);
        doBindService();
        importServerConfig();
        resetConfig();
        findViewById(IdRes.rootLayout).setBackgroundColor(getConfig().getBackgroundColor());
        initViews();
        setupNavigation();
        setupListeners();
        loadV2RaySetups();
        actionText = findViewById(IdRes.modeText);
        actionText.setTextSize(1, 8.0f);
        actionText.setText(EncodedStrings.MODE_LABELS[getPref().getInt(StringDecoder.decode("", ""), 0)]);
        configLayout.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        connectButton.setOnClickListener(this);
        submitReloadProfileIntent(getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        if (ColorResolver.checkPermission(this, StringDecoder.decode("", "")) != 0) {
            requestPermissions(new String[]{StringDecoder.decode("", "")}, 1234);
        }
        modeGroup = findViewById(IdRes.modeGroup);
        modeGroup.check(new int[]{IdRes.modeRadio0, IdRes.modeRadio1, IdRes.modeRadio2, IdRes.modeRadio3, IdRes.modeRadio4}[getPref().getInt(StringDecoder.decode("", ""), 0)]);
        modeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            OpenVPNClient.this.onModeChanged(group, checkedId);
        });
        getEditor().putInt(EncodedStrings.KEY_SERVER_POSITION, getPref().getInt(EncodedStrings.KEY_SERVER_POSITION, 0)).apply();
        getEditor().putInt(EncodedStrings.KEY_NETWORK_POSITION, getNetworkPositionN()).apply();
        autoSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> OpenVPNClient.this.onSwitchChanged(buttonView, isChecked));
        boolean connectTimer = getPref().getBoolean(StringDecoder.decode("", ""), false);
        autoSwitch.setChecked(connectTimer);
        fetchRemoteConfig();
        if (!isReloading) {
            scheduleRetry();
        }
        checkExpiryNotice();
        getEditor().putString(EncodedStrings.KEY_DEVICE_ID, AppUtil.getDeviceId(this)).apply();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            OpenVPNClient.this.syncInBackground();
        }, 2500L);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            OpenVPNClient.this.verifyAccount();
        }, 15000L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelDelayedRunnable();
        disconnectAndCleanup();
    }

    @Override
    public void onStart() {
        super.onStart();
        configDirty = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        configDirty = true;
    }

    public final void onDialogCloseClick(View view) {
        dialog.dismiss();
    }

    public void publishTrafficStats() {
        try {
            if (inLocal.isConnected() && !autoConnect) {
                if (getConfig().getConnectionMode().equals(StringDecoder.decode("", ""))) {
                    OpenVPNService.ConnectionStats stats = get_connection_stats();
                    inLocal.updateTraffic(stats.bytesIn, stats.bytesOut);
                } else {
                    bytesIn += getUpDateBytes().getInDelta();
                    long out = bytesOut += getUpDateBytes().getOutDelta();
                    inLocal.updateTraffic(bytesIn, out);
                }
            }
            if (inLocal.isConnected() && autoConnect) {
                if (getConfig().getConnectionMode().equals(StringDecoder.decode("", ""))) {
                    OpenVPNService.ConnectionStats stats = get_connection_stats();
                    inLocal.updateTraffic(stats.bytesIn, stats.bytesOut);
                    return;
                }
                if (!getConfig().getConnectionMode().equals(StringDecoder.decode("", ""))
                        && !getConfig().getConnectionMode().equals(StringDecoder.decode("", ""))) {
                    inLocal.updateTraffic(getUpDateBytes().getTotalIn(), getUpDateBytes().getTotalOut());
                    return;
                }
                bytesIn += getUpDateBytes().getInDelta();
                long out = bytesOut += getUpDateBytes().getOutDelta();
                inLocal.updateTraffic(bytesIn, out);
            }
        } catch (Exception e) {
            // traffic figures are best-effort; failures are ignored
        }
    }

    public final void scheduleRetry() {
        if (getConfig().shouldRetry()) {
            isReloading = true;
            new Handler().postDelayed(() -> OpenVPNClient.this.retryLoad(), 10000L);
        }
    }

    // shows the text up to and including the current character index
    public final void showTypedText(TextView view, String text) {
        try {
            view.setText(text.substring(0, charIndex + 1));
        } catch (Exception e) {
            // index past the end of the text; keep what is shown
        }
    }

    public void scheduleDelayedTask() {
        if (delayScheduled) {
            return;
        }
        delayScheduled = true;
        Runnable previous = this.pendingRunnable;
        if (previous != null) {
            delayHandler.removeCallbacks(previous);
        }
        Runnable runnable = this.pendingRunnable = () -> OpenVPNClient.this.onDelayTimeout();
        delayHandler.postDelayed(runnable, 16000L);
    }

}
