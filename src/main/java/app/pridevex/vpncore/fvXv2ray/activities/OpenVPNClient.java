package app.pridevex.vpncore.fvXv2ray.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import app.pridevex.vpncore.fvXv2ray.service.PrideVexService;
import app.pridevex.vpncore.fvXv2ray.utils.PrefUtil;
import app.pridevex.vpncore.fvXv2ray.view.CircleProgressBar;
import app.pridevex.vpncore.fvXv2ray.view.LinearInView;
import app.pridevex.vpncore.fvXv2ray.view.LinearOutView;
import app.pridevex.vpncore.fvXv2ray.view.RotateLoading;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;

import unnamed.AnimationRes;
import unnamed.ColorRes;
import unnamed.ColorResolver;
import unnamed.EncodedStrings;
import unnamed.HttpFetcher;
import unnamed.IdRes;
import unnamed.LayoutIds;
import unnamed.Log;
import unnamed.Logger;
import unnamed.ServerListAdapter;
import unnamed.ServerSyncTask;
import unnamed.StringDecoder;
import unnamed.ThemeManager;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase implements NavigationView.OnNavigationItemSelectedListener, ColorChooserFragment.ColorFragmentCallback,
        Logger.ServerChangeListener, EncodedStrings,
        Logger.ConfigChangeListener, View.OnClickListener {
    public static boolean autoConnect = false;
    public static long bytesIn = 0;
    public static long bytesOut = 0;
    public Spinner firstSpinner;
    public Handler uiHandler;
    public HttpFetcher adHelper;
    public ImageView logoImage;
    public TextView locationView;
    public TextView expiryText;
    public ImageView logoImage2;
    public ImageView sheetToggle;
    public TextView actionText;
    public TextView sectionTitle;
    public TextView titleText;
    public LinearInView inView;
    public LinearOutView outView;
    public CircleProgressBar progressBar;
    public BottomSheetBehavior bottomSheet, bottomSheetAlt;
    public TextView dataText;
    public Button connectButton;
    public TextView durationText;
    public TextView inSpeedText;
    public TextView outSpeedText;
    public TextView ipText;
    public RecyclerView recyclerView;
    public ServerListAdapter adapterHelper;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Handler delayHandler = new Handler();
    public boolean connecting = false;
    public boolean busy = false;
    // Periodic refresh of the traffic and latency display while the tunnel is up
    public final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (Logger.isConnected()) {
                runFlushStats(OpenVPNClient.this);
                getUploadText(OpenVPNClient.this).setText(getUpDateBytes().hasValue()
                        ? getUpDateBytes().format(getUpDateBytes().getValue()) : StringDecoder.decode("", ""));
                if (isVpnRunning()) {
                    try {
                        ThemeManager config = getConfig();
                        String value = config.getDynamicKey();
                        TextView pingView = findViewById(IdRes.pingText);
                        pingView.setText(value + StringDecoder.decode("", ""));
                        int val = Integer.parseInt(value);
                        if (val >= 2500)
                            pingView.setTextColor(ColorResolver.getColor(OpenVPNClient.this, ColorRes.levelHigh));
                        else if (val >= 1500)
                            pingView.setTextColor(ColorResolver.getColor(OpenVPNClient.this, ColorRes.levelMedium));
                        else
                            pingView.setTextColor(ColorResolver.getColor(OpenVPNClient.this, ColorRes.levelLow));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            updateTrafficStats();
            runScheduleNextUpdate(OpenVPNClient.this);
        }
    };
    public NavigationView navigationView;
    public PrefUtil prefUtil;
    public DrawerLayout drawerLayout;
    public float progressValue = 0f, dragOffsetY = 0f;
    public int selectedNetworkIndex = 0;
    public Runnable pendingRunnable;
    public boolean configDirty = false;
    public boolean autoConnectPending = false;
    public AlertDialog dialog;
    public TextView typedTextView;
    public EditText searchBox, inputEdit;
    public TextView statusText;
    public TextView serverNameView;
    public LinearLayout configLayout, bottomLayout;
    public Animation rotateAnimation;
    public RelativeLayout dialogLayout;
    public RotateLoading loadingView;
    public CheckBox checkBox;
    public Switch autoSwitch;
    public ImageView flagImage;
    public Spinner networkSpinner;
    public RadioGroup modeGroup;
    public boolean isReloading = false;
    public int selectedServerIndex = 0;
    public boolean isSyncing = false;
    public String defaultServerName = StringDecoder.decode("", "");
    public int charIndex = 0;
    public ServerSyncTask dialogHelper;
    public int currentIndex;

    static {
        System.loadLibrary(StringDecoder.decode("", ""));
    }

    public static String formatDate(String raw) {
        try {
            SimpleDateFormat input = new SimpleDateFormat(StringDecoder.decode("", ""));
            Date date = input.parse(raw);
            return new SimpleDateFormat(StringDecoder.decode("", "")).format(date);
        } catch (ParseException e) {
            return StringDecoder.decode("", "");
        }
    }

    public static String getDeviceId() {
        String m_szDevIDShort = Build.SERIAL
                + (Build.BOARD.length() % 5)
                + (Build.BRAND.length() % 5)
                + (Build.DEVICE.length() % 5)
                + (Build.MANUFACTURER.length() % 5)
                + (Build.MODEL.length() % 5)
                + (Build.PRODUCT.length() % 5)
                + Build.HARDWARE;
        String m_szImei = hashHex(m_szDevIDShort);
        return m_szImei
                .toUpperCase(Locale.getDefault());
    }

    public static TextView getDataText(OpenVPNClient openVPNClient) {
        return openVPNClient.dataText;
    }

    public static TextView getExpiryText(OpenVPNClient openVPNClient) {
        return openVPNClient.expiryText;
    }

    public static AlertDialog getDialog(OpenVPNClient openVPNClient) {
        return openVPNClient.dialog;
    }

    public static ServerSyncTask getDialogHelper(OpenVPNClient openVPNClient) {
        return openVPNClient.dialogHelper;
    }

    public static RelativeLayout getMainLayout(OpenVPNClient openVPNClient) {
        return openVPNClient.dialogLayout;
    }

    public static String getServerAddress(OpenVPNClient openVPNClient) {
        return openVPNClient.defaultServerName;
    }

    public static TextView getUploadText(OpenVPNClient openVPNClient) {
        return openVPNClient.sectionTitle;
    }

    public static HttpFetcher getAdHelper(OpenVPNClient openVPNClient) {
        return openVPNClient.adHelper;
    }

    public static BottomSheetBehavior getBottomSheet(OpenVPNClient openVPNClient) {
        return openVPNClient.bottomSheet;
    }

    public static ServerListAdapter getSettings(OpenVPNClient openVPNClient) {
        return openVPNClient.adapterHelper;
    }

    public static ImageView getMenuIcon(OpenVPNClient openVPNClient) {
        return openVPNClient.logoImage2;
    }

    public static TextView getActionText(OpenVPNClient openVPNClient) {
        return openVPNClient.actionText;
    }

    public static BottomSheetBehavior getBottomSheetAlt(OpenVPNClient openVPNClient) {
        return openVPNClient.bottomSheetAlt;
    }

    public static ImageView getMenuButton(OpenVPNClient openVPNClient) {
        return openVPNClient.flagImage;
    }

    public static EditText getPasswordInput(OpenVPNClient openVPNClient) {
        return openVPNClient.inputEdit;
    }

    public static String hashHex(String str) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(StringDecoder.decode("", ""));
            messageDigest.update(str.getBytes());
            byte[] digest = messageDigest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte b : digest) {
                StringBuilder builder = new StringBuilder(
                        Integer.toHexString(b & 255));
                while (builder.length() < 2) {
                    builder.insert(0, StringDecoder.decode("", ""));
                }
                hexString.append(builder);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static EditText getUsernameInput(OpenVPNClient openVPNClient) {
        return openVPNClient.searchBox;
    }

    public static void setDialog(OpenVPNClient openVPNClient, AlertDialog dialog) {
        openVPNClient.dialog = dialog;
    }

    public static void setServerAddress(OpenVPNClient openVPNClient, String serverAddress) {
        openVPNClient.defaultServerName = serverAddress;
    }

    public static void setReloading(OpenVPNClient openVPNClient, boolean reloading) {
        openVPNClient.isReloading = reloading;
    }

    public static void setSyncing(OpenVPNClient openVPNClient, boolean syncing) {
        openVPNClient.isSyncing = syncing;
    }

    public static void runUpdateServerInfo(OpenVPNClient openVPNClient) {
        openVPNClient.updateServerInfo();
    }

    public static void runUpdateUiState(OpenVPNClient openVPNClient) {
        openVPNClient.updateUiState();
    }

    public static void runFlushStats(OpenVPNClient openVPNClient) {
        openVPNClient.flushStats();
    }

    public static String runDaysUntil(OpenVPNClient openVPNClient, String dateTimeString) {
        return openVPNClient.daysUntil(dateTimeString);
    }

    public static void runLoadConfigJson(OpenVPNClient openVPNClient, String jsonString) {
        openVPNClient.loadConfigJson(jsonString);
    }

    public static void runRefreshStatus(OpenVPNClient openVPNClient) {
        openVPNClient.refreshStatus();
    }

    public static void runShowServerMessage(OpenVPNClient openVPNClient, int code, String title, String message, int type) {
        openVPNClient.showServerMessage(code, title, message, type);
    }

    public static void runLoadServers(OpenVPNClient openVPNClient) {
        openVPNClient.loadServers();
    }

    public static void runSaveSettings(OpenVPNClient openVPNClient) {
        openVPNClient.saveSettings();
    }

    public static void runScheduleNextUpdate(OpenVPNClient openVPNClient) {
        openVPNClient.scheduleNextUpdate();
    }

    public static void runOnLoginResult(OpenVPNClient openVPNClient, String first, String second) {
        openVPNClient.onLoginResult(first, second);
    }

    public static void runOnServerMessage(OpenVPNClient openVPNClient, String first, String second) {
        openVPNClient.onServerMessage(first, second);
    }

    public static boolean isVpnRunning() {
        return autoConnect;
    }

    private void releaseService() {
        v2rayRegisterUnregisterReceiver(false);
        stopUpdates();
        doUnbindService();
    }

    public final void resetStats() {
        progressValue = 0.0f;
        dragOffsetY = 0.0f;
        inView.reset();
        outView.reset();
    }

    public final void dismissDialog(View view) {
        dialog.dismiss();
    }

    public void closeDrawer() {
        if (drawerLayout.A(GravityCompat.START)) {
            drawerLayout.f();
        }
    }

    public final void showTypedText(TextView view, String fullText) {
        try {
            view.setText(fullText.substring(0, selectedServerIndex + 1));
        } catch (Exception e) {
        }
    }

    public final void updateUiState() {
        boolean isRunning = Logger.isConnected();

        configLayout.setEnabled(!isRunning);
        bottomLayout.setEnabled(!isRunning);
        searchBox.setEnabled(!isRunning);
        inputEdit.setEnabled(!isRunning);
        firstSpinner.setEnabled(!isRunning);
        networkSpinner.setEnabled(!isRunning);
        autoSwitch.setEnabled(!isRunning);
        actionText.setEnabled(!isRunning);

        ImageView powerIcon = findViewById(IdRes.statusIcon);
        int tint = autoConnect ? Color.GREEN : Color.RED;
        powerIcon.setColorFilter(tint, PorterDuff.Mode.SRC_IN);

        serverNameView.setTextColor(getConfig().getPreferredIcon());
        locationView.setTextColor(getConfig().getPreferredIcon());
        searchBox.setTextColor(!isRunning
                ? getConfig().getPreferredIcon()
                : getConfig().getNotificationIcon());
        inputEdit.setTextColor(!isRunning
                ? getConfig().getPreferredIcon()
                : getConfig().getNotificationIcon());

        searchBox.setHintTextColor(getConfig().getNotificationIcon());
        inputEdit.setHintTextColor(getConfig().getNotificationIcon());

        TextView remainText = findViewById(IdRes.remainText);
        TextView dataReportText = findViewById(IdRes.dataReportText);

        remainText.setText(Log.getRemainText());
        dataReportText.setText(Log.getDataReport());

        applyThemeColor(getConfig().getStoredPort());

        updateConnectionState(isRunning);
    }

    public final void typeTextAnimation(String text, Handler mainHandler, TextView textView) {
        selectedServerIndex = 0;
        while (selectedServerIndex < text.length()) {
            mainHandler.post(() -> showTypedText(textView, text));
            try {
                Thread.sleep(30);
            } catch (InterruptedException ignored) {
            }
            selectedServerIndex++;
        }
    }

    public final void connectWithProfile(String configContent) {
        String guiVersion = StringDecoder.decode("", "");

        prefUtil.putString(StringDecoder.decode("", ""), getConfig().resolveValue(EncodedStrings.textLV0));
        String privateKey = getConfig().resolveValue(EncodedStrings.textLV0);
        String certificate = getConfig().resolveValue(EncodedStrings.textLW0);
        String preSharedKey = getConfig().getRemoteHostName();
        String authUsername = prefUtil.getString(StringDecoder.decode("", ""));
        String authPassword = prefUtil.getString(StringDecoder.decode("", ""));
        String profileName = prefUtil.getString(StringDecoder.decode("", ""));
        submitConnectIntent(
                preSharedKey,
                null,
                authUsername,
                prefUtil.getString(StringDecoder.decode("", "")),
                authPassword,
                privateKey,
                certificate,
                false,
                null,
                null,
                configContent,
                profileName,
                null,
                null,
                null,
                true,
                get_gui_version(guiVersion)
        );
    }

    public final void showMessageDialog(String title, final String fullText) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.messageDialog, null);

        dialog = new AlertDialog.Builder(this).create();

        RelativeLayout dialogContainer = dialogView.findViewById(IdRes.dialogButton);
        TextView titleTextView = dialogView.findViewById(IdRes.dialogTitle);
        TextView messageView = dialogView.findViewById(IdRes.dialogMessage);
        TextView buttonText = dialogView.findViewById(IdRes.dialogButtonText);

        messageView.setTextColor(getConfig().getPreferredIcon());

        View colorAccentView = dialogView.findViewById(IdRes.dialogHeader);
        colorAccentView.setBackgroundColor(getConfig().getStoredPort());

        dialogContainer.setBackgroundTintList(ColorStateList.valueOf(getConfig().getStoredPort()));
        buttonText.setTextColor(getConfig().getExperimentalFlag() ? Color.BLACK : Color.WHITE);

        titleTextView.setText(title);
        buttonText.setText(StringDecoder.decode("", ""));

        dialogView.findViewById(IdRes.dialogExtraView).setVisibility(View.GONE);
        dialogContainer.setOnClickListener(this::dismissDialog);

        if (title.equals(StringDecoder.decode("", "")))
            dialogContainer.setVisibility(View.GONE);

        Handler mainHandler = new Handler();

        // Types the message out character by character on a background thread
        new Thread(
                () -> typeTextAnimation(fullText, mainHandler, messageView)
        ).start();

        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = AnimationRes.dialogAnimation;
        dialog.show();
    }

    public final void flushStats() {
        if (!configDirty) {
            inView.setProgress(progressValue);
            outView.setProgress(dragOffsetY);
        }
    }

    public final void openWebPage(View view) {
        startActivity(new Intent(this, webActivity.class)
                .putExtra(StringDecoder.decode("", ""), getPref().getString(EncodedStrings.webPageKey, "")));
        dialog.dismiss();
    }

    public final int mapMenuIdToIndex(int itemId) {
        if (itemId == IdRes.choiceFirst) return 0;
        if (itemId == IdRes.choiceSecond) return 1;
        if (itemId == IdRes.choiceThird) return 2;
        if (itemId == IdRes.choiceFourth) return 3;
        if (itemId == IdRes.choiceFifth) return 4;
        return 0;
    }

    public final void showTypedSubtitle(TextView textView, String fullText) {
        try {
            textView.setText(fullText.substring(0, selectedNetworkIndex + 1));
        } catch (Exception e) {
        }
    }

    public final String daysUntil(String dateTimeString) {
        if (dateTimeString.contains(" "))
            dateTimeString = dateTimeString.split(" ")[0];
        String[] split = dateTimeString.split(StringDecoder.decode("", ""));

        Calendar target = Calendar.getInstance();
        target.set(
                Integer.parseInt(split[0]),
                Integer.parseInt(split[1]) - 1,
                Integer.parseInt(split[2])
        );

        Calendar today = Calendar.getInstance();
        long diffMs = target.getTimeInMillis() - today.getTimeInMillis();
        long daysLeft = diffMs / (1000 * 60 * 60 * 24);

        return String.format(StringDecoder.decode("", ""), daysLeft);
    }

    public final void typeSubtitleAnimation(String text, Handler handler, TextView textView) {
        selectedNetworkIndex = 0;
        while (selectedNetworkIndex < text.length()) {
            handler.post(() -> showTypedSubtitle(textView, text));
            try {
                Thread.sleep(30);
            } catch (InterruptedException ignored) {
            }
            selectedNetworkIndex++;
        }
    }

    public final void onStartClicked(View view) {
        if (PrideVexService.isRunning())
            resetTrafficStats();
        dialog.dismiss();
    }

    public final void onStopClicked(View view) {
        if (PrideVexService.isRunning())
            resetTrafficStats();
        switchModeAndRelogin(false);
        dialog.dismiss();
    }

    public final String getSecureSetting() {
        return Settings.Secure.getString(getContentResolver(), StringDecoder.decode("", ""));
    }

    public final void restartConnection() {
        if (connecting) return;
        connecting = true;

        try {
            updateDeviceInfo();
            scheduleConnectCheck();
            scheduleDelayedStop();
        } catch (Exception e) {
            String tag = StringDecoder.decode("", "");
            String msg = e.getMessage();
        } finally {
            connecting = false;
            busy = false;
        }
    }

    public final void loadConfigJson(String jsonString) {
        try {
            JSONArray jsonArray = new JSONArray(jsonString.trim());

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);

                getConfig().setRemoteAddressSetting(obj.getString(StringDecoder.decode("", "")));
                getConfig().setVerbose(obj.getBoolean(StringDecoder.decode("", "")));
                getConfig().setUseCache(obj.getBoolean(StringDecoder.decode("", "")));
                getConfig().setFlagEnabled(obj.getBoolean(StringDecoder.decode("", "")));
                getConfig().setInsecureFlag(obj.getBoolean(StringDecoder.decode("", "")));
                getConfig().setRoutingRules(obj.getString(StringDecoder.decode("", "")));
                getConfig().setEnableTunnel(obj.getBoolean(StringDecoder.decode("", "")));
                getConfig().setMirrorHost(obj.getString(StringDecoder.decode("", "")));
                getConfig().setConnectionTimeout(Integer.parseInt(
                        obj.getString(StringDecoder.decode("", ""))
                                .isEmpty() ? StringDecoder.decode("", "")
                                : obj.getString(StringDecoder.decode("", ""))
                ));
                getConfig().setProfileName(obj.getString(StringDecoder.decode("", "")));
                getConfig().setHostName(obj.getString(StringDecoder.decode("", "")));
                getConfig().setMaxRetries(obj.getInt(StringDecoder.decode("", "")));
                getConfig().setExperimental(obj.getBoolean(StringDecoder.decode("", "")));
                getConfig().setBypassHost(
                        obj.has(StringDecoder.decode("", ""))
                                ? obj.getString(StringDecoder.decode("", ""))
                                : StringDecoder.decode("", "")
                );
            }

        } catch (JSONException e) {
            Log.write(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    public final void handleStateChange(int state) {
        if (state == 1) {
            if (autoConnect && getConfig().isConnectionReady()) {
                updateDeviceInfo();
            }
        } else if (state == 2) {
            if (!isSyncing) scheduleConnectCheck();
        }
    }
}
