/*
 * Main client screen of the VPN app: it binds the service, imports a bundled server list on first
 * launch, builds the views and keeps panels, graphs and colours in step with the connection. State
 * changes arrive in onStateChanged, are posted to the main thread and handled by updateState,
 * which sets the static autoConnect flag that the rest of the class reads as "connected". A
 * one-second loop (updateRunnable, posted by restartUpdates and removed by cancelDelayedRunnable)
 * then publishes traffic figures and refreshes the graphs. Server and network lists are fetched or
 * picked from a file, decrypted and merged with the user's own entries by syncRemoteServers,
 * syncProfile and onActivityResult, then stored in preferences and shown by refreshServerView and
 * refreshSelectedNode. Many dialogs share the dialog field, the static get/set/run helpers give
 * anonymous listeners access to instance state, and initViews must run in onCreate before anything
 * touches the views.
 */
package app.pridevex.vpncore.fvXv2ray.activities;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.TaskStackBuilder;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.pridevex.vpncore.fvXv2ray.PrideVexApplication;
import app.pridevex.vpncore.fvXv2ray.adapter.ConfigSpinnerAdapter;
import app.pridevex.vpncore.fvXv2ray.core.vpnutils.TunnelUtils;
import app.pridevex.vpncore.fvXv2ray.service.OpenVPNService;
import app.pridevex.vpncore.fvXv2ray.service.PrideVexService;
import app.pridevex.vpncore.fvXv2ray.utils.PrefUtil;
import app.pridevex.vpncore.fvXv2ray.utils.dnsUtil.dnsActivity;
import app.pridevex.vpncore.fvXv2ray.view.CircleProgressBar;
import app.pridevex.vpncore.fvXv2ray.view.LinearInView;
import app.pridevex.vpncore.fvXv2ray.view.LinearOutView;
import app.pridevex.vpncore.fvXv2ray.view.RotateLoading;

import com.belvetec.ang.util.PrideVexAppManager;
import com.belvetec.ang.util.SpeedtestUtil;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import net.openvpn.openvpn.OpenVPNPrefs;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;

import unnamed.AnimRes;
import unnamed.AnimationRes;
import unnamed.AppSettings;
import unnamed.AppUtil;
import androidx.activity.OnBackPressedCallback;
import unnamed.Base64Util;
import unnamed.ChannelFactory;
import unnamed.ChannelHelper;
import unnamed.ColorRes;
import unnamed.ColorResolver;
import unnamed.ConfigFetcher;
import unnamed.ConnectionState;
import unnamed.DrawableRes;
import unnamed.EncodedStrings;
import unnamed.EncryptedPrefs;
import unnamed.HttpFetcher;
import unnamed.IdRes;
import unnamed.LayoutIds;
import unnamed.LogUtils;
import unnamed.Logger;
import unnamed.Logger2;
import androidx.appcompat.widget.PopupMenu;
import unnamed.ScreenController;
import unnamed.ServerListAdapter;
import unnamed.ServerSyncTask;
import unnamed.StringArrayAdapter;
import unnamed.StringDecoder;
import unnamed.StringIds;
import unnamed.SubscriptionUpdater;
import unnamed.TextCodec;
import unnamed.AppSettings;
import unnamed.TrafficMonitor;
import unnamed.UserStatusTask;
import unnamed.VersionInfo;
import unnamed.VpnControl;

/**
 * Click listener for the connect button and both panels (set in onCreate), item listener for the
 * navigation drawer (initNavigation), callback for the colour chooser, and server- and
 * config-change listener of Logger (addStatusListeners and onResume). The NewApi suppression lets
 * calls to newer platform APIs, such as setBackgroundTintList and isIgnoringBatteryOptimizations,
 * pass lint without version checks.
 */
@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase implements NavigationView.OnNavigationItemSelectedListener, ColorChooserFragment.ColorFragmentCallback,
        Logger.ServerChangeListener, EncodedStrings,
        Logger.ConfigChangeListener, View.OnClickListener {
    /**
     * Set by updateState to whether the latest state equals ConnectionState.CONNECTED, and read
     * across the class (isVpnRunning, colours, publishTrafficStats, updateConnectionState) as the
     * connected flag. Static, so a new instance of the screen starts with whatever value the
     * previous one left.
     */
    public static boolean autoConnect = false;
    /**
     * Running byte counts that publishTrafficStats builds by adding per-tick deltas: deltas of 500
     * then 700 leave bytesIn at 1200. Static like autoConnect; connectVpn and resetTrafficStats
     * set both counters back to zero.
     */
    public static long bytesIn = 0;
    public static long bytesOut = 0;
    public Spinner firstSpinner;
    /**
     * Created in onCreate on the main thread; onStateChanged posts updateState through it and
     * typeText posts each typed frame through it, so neither may run before onCreate has assigned
     * it.
     */
    public Handler uiHandler;
    /**
     * The account-check fetcher that updateDeviceInfo creates when both a username and a password
     * are stored; each callback of that fetcher ends by stopping whatever fetcher this field holds
     * at that moment.
     */
    public HttpFetcher adHelper;
    public ImageView logoImage;
    public TextView expiryText;
    public ImageView logoImage2;
    public ImageView sheetToggle;
    public TextView actionText;
    public TextView sessionTimeText;
    public TextView titleText;
    public LinearInView inView;
    public LinearOutView outView;
    public CircleProgressBar progressBar;
    /**
     * bottomSheet holds the server list and is opened and closed by toggleBottomSheet and the back
     * handler; bottomSheetAlt shows sync progress, expanded by startRotation and hidden by
     * hideSheet.
     */
    public BottomSheetBehavior bottomSheet, bottomSheetAlt;
    public TextView dataText;
    public Button connectButton;
    public TextView durationText;
    public TextView inSpeedText;
    public TextView outSpeedText;
    public TextView downloadSpeedText;
    public RecyclerView recyclerView;
    public ServerListAdapter adapterHelper;
    /**
     * Main-looper handler through which resetConnectionFlags removes pendingRunnable.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so it posts to the main looper. It carries updateRunnable (restartUpdates,
     * cancelDelayedRunnable) and the delayed reset posted by scheduleDelayedTask.
     */
    public final Handler delayHandler = new Handler();
    /**
     * Re-entry guard for restartConnection: a second call while one is running returns at once.
     * Cleared in that method's finally block and by resetConnectionFlags.
     */
    public boolean connecting = false;
    public boolean busy = false;
    // Periodic refresh of the traffic and latency display while the tunnel is up
    public final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // View updates happen only while Logger reports a connection, but publishTrafficStats
            // and the rescheduling below run on every tick, so once started the loop keeps ticking
            // until cancelDelayedRunnable removes it.
            if (Logger.isConnected()) {
                // Adds the latest speed values to both graphs; flushStats skips this while the
                // activity is stopped (configDirty set in onStop).
                runFlushStats(OpenVPNClient.this);
                getSessionTimeText(OpenVPNClient.this).setText(getTrafficStats().isRunning()
                        ? getTrafficStats().formatDuration(getTrafficStats().getElapsed()) : StringDecoder.decode("", ""));
                // isVpnRunning returns autoConnect, so the latency figure appears only after
                // updateState has seen CONNECTED, even when Logger already reports a connection.
                if (isVpnRunning()) {
                    try {
                        AppSettings config = getConfig();
                        // The dynamic value is shown as text first and then parsed for its colour,
                        // with inclusive thresholds of 2500 and 1500: 3000 gives levelHigh, 1800
                        // gives levelMedium and 900 gives levelLow.
                        String value = config.getDynamicKey();
                        TextView pingView = findViewById(IdRes.pingText);
                        pingView.setText(value + StringDecoder.decode("", ""));
                        int val = Integer.parseInt(value);
                        if (val >= 2500)
                            pingView.setTextColor(ColorResolver.resolve(OpenVPNClient.this, ColorRes.levelHigh));
                        else if (val >= 1500)
                            pingView.setTextColor(ColorResolver.resolve(OpenVPNClient.this, ColorRes.levelMedium));
                        else
                            pingView.setTextColor(ColorResolver.resolve(OpenVPNClient.this, ColorRes.levelLow));
                    } catch (NumberFormatException e) {
                        // A value that is not an integer keeps the text already set and the
                        // previous colour; the exception is only printed and the tick carries on.
                        e.printStackTrace();
                    }
                }
            }
            // Runs on every tick, connected or not; the method checks the connection state itself.
            publishTrafficStats();
            // Goes through restartUpdates, which removes any queued copy before posting again with
            // a 1000 ms delay, so at most one tick is waiting and the loop runs about once per
            // second.
            runScheduleNextUpdate(OpenVPNClient.this);
        }
    };
    public NavigationView navigationView;
    /**
     * Wraps the default preferences; onCreate creates it before importServerConfig, which passes
     * it to init_default_preferences, and connectWithProfile reads credentials through it.
     */
    public PrefUtil prefUtil;
    public DrawerLayout drawerLayout;
    /**
     * Last per-interval deltas from onTrafficUpdate; flushStats feeds them to the graphs, while
     * resetStats and resetConnectionView set them back to zero.
     */
    public float downloadSpeed = 0f, uploadSpeed = 0f;
    /**
     * Shared counter for typeSubtitleAnimation: the worker thread advances it and
     * showTypedSubtitle reads it on the main thread when a posted frame runs, not when that frame
     * was posted.
     */
    public int typedSubtitleIndex = 0;
    /**
     * The reset that scheduleDelayedTask posts 16 seconds ahead; kept so a newer schedule can
     * remove the older one before posting.
     */
    public Runnable pendingRunnable;
    /**
     * True between onStop and onStart; while it is set, flushStats leaves the graphs alone so
     * nothing is drawn for a hidden screen.
     */
    public boolean configDirty = false;
    public boolean autoConnectPending = false;
    /**
     * Shared slot for many dialogs: showMessageDialog(title, text), showConfirmDialog,
     * showProfileDialog, showInfoDialog(message, link), showAlertDialog, showCheckDialog and the
     * exit dialog each dismiss what is showing here and store their own. Handlers such as
     * dismissDialog, onOpenSettingsClick and openUrlInBrowser act on whatever the field holds when
     * they run.
     */
    public AlertDialog dialog;
    public TextView typedTextView;
    /**
     * searchBox is saved under prefUsername and inputEdit under prefPassword by the watchers in
     * initViews; updateUiState disables both while a connection is reported.
     */
    public EditText searchBox, inputEdit;
    public TextView statusText;
    public LinearLayout configLayout, bottomLayout;
    /**
     * Loaded from AnimRes.rotate in onCreate; updateConnectionState starts it on the connect
     * button while connecting, and the stop and reset paths cancel it.
     */
    public Animation rotateAnimation;
    public RelativeLayout mainLayout;
    public RotateLoading loadingView;
    public CheckBox checkBox;
    public Switch autoSwitch;
    public ImageView sheetArrow;
    public Spinner networkSpinner;
    public RadioGroup modeGroup;
    /**
     * Set by scheduleRetry while the delayed connectVpnProfile is pending and cleared when that
     * runs; onCreate and onResume do not schedule another retry while it is set.
     */
    public boolean isReloading = false;
    /**
     * True while a ServerSyncTask started by syncRemoteServers or syncProfile is in flight;
     * syncIfIdle, trySyncProfile, syncProfileSafely and handleStateChange do not start another
     * sync while it is set. Every callback of both tasks sets it back to false.
     */
    public boolean isSyncing = false;
    /**
     * Holds the expiry text that onPair builds; onResume shows it when no expiry text has been
     * stored yet.
     */
    public String defaultServerName = StringDecoder.decode("", "");
    /**
     * The latest task started by syncProfile; its callbacks call finish on whatever this field
     * holds when they run.
     */
    public ServerSyncTask profileSyncTask;
    public int currentIndex;
    /**
     * Colour from the last onColorSelection; written to the config only when onFragmentDone
     * receives the confirming tag.
     */
    public int pickedColor;
    // runs the start's timed server sync; what it still holds is dropped when the screen is destroyed
    public final Handler startHandler = new Handler(Looper.getMainLooper());
    public TextView statusDetailText;
    public TextView downloadText;
    public TextView downloadLabel;
    public TextView statusInfoText;
    public TextView timeText;
    public final Handler handler = new Handler();
    public int loadCounting = 0;
    public boolean autoConnect2 = false;
    public TextView primaryTextView;
    public TextView secondaryTextView;
    public LinearLayout contentLayout;
    public ImageView iconView;
    public ImageView statusIcon;
    public float slideOffset = 0.0F;
    public boolean isExpanded = false;
    public LinearLayout containerLayout;
    public TextView infoText;
    public TextView labelText;
    public TextView detailText;
    public TextView noteText;
    public ImageView iconImage;
    public EditText primaryInput;
    public EditText secondaryInput;
    public ImageView secondaryImage;
    public int counter = 0;
    public boolean started = false;
    public TextView hintText;
    public TextView footerText;
    public ScreenController screenController;
    public boolean delayScheduled = false;
    public float currentOffset = 0.0F;
    public boolean stateChanged = false;

    static {
        // Loads the native library behind aKiUrl and aUrl when the class is first initialised; if
        // the library cannot be found, loading the class fails with UnsatisfiedLinkError.
        System.loadLibrary(StringDecoder.decode("", ""));
    }

    /**
     * Parses the raw text with one pattern and writes the date back out with another; text the
     * first pattern rejects yields the fallback string instead of an exception. Both patterns use
     * the default locale.
     */
    public static String formatDate(String raw) {
        try {
            SimpleDateFormat input = new SimpleDateFormat(StringDecoder.decode("", ""));
            Date date = input.parse(raw);
            return new SimpleDateFormat(StringDecoder.decode("", "")).format(date);
        } catch (ParseException e) {
            return StringDecoder.decode("", "");
        }
    }

    public static String deviceId() {
        // Each length % 5 adds one digit from 0 to 4: a 7-character BOARD adds 2 and a 5-character
        // BRAND adds 0. The string is therefore SERIAL, six digits and HARDWARE, and it changes
        // only when those build fields change.
        String m_szDevIDShort = Build.SERIAL
                + (Build.BOARD.length() % 5)
                + (Build.BRAND.length() % 5)
                + (Build.DEVICE.length() % 5)
                + (Build.MANUFACTURER.length() % 5)
                + (Build.MODEL.length() % 5)
                + (Build.PRODUCT.length() % 5)
                + Build.HARDWARE;
        // The hex digest is upper-cased, so callers get a string of 0-9 and A-F whose length
        // depends on the algorithm hashHex uses; an empty hash stays empty.
        String m_szImei = hashHex(m_szDevIDShort);
        return m_szImei
                .toUpperCase(Locale.getDefault());
    }

    /**
     * The static get*, set* and run* helpers from here down to runOnServerMessage take the
     * activity as an argument so anonymous listeners and callbacks can reach its fields and
     * methods; each one reads, writes or forwards a single member.
     */
    public static TextView getDataText(OpenVPNClient openVPNClient) {
        return openVPNClient.dataText;
    }

    public static TextView getExpiryText(OpenVPNClient openVPNClient) {
        return openVPNClient.expiryText;
    }

    public static AlertDialog getDialog(OpenVPNClient openVPNClient) {
        return openVPNClient.dialog;
    }

    public static ServerSyncTask getProfileSyncTask(OpenVPNClient openVPNClient) {
        return openVPNClient.profileSyncTask;
    }

    public static RelativeLayout getMainLayout(OpenVPNClient openVPNClient) {
        return openVPNClient.mainLayout;
    }

    /**
     * Returns defaultServerName, which onPair fills with the built expiry text.
     */
    public static String getServerAddress(OpenVPNClient openVPNClient) {
        return openVPNClient.defaultServerName;
    }

    public static TextView getSessionTimeText(OpenVPNClient openVPNClient) {
        return openVPNClient.sessionTimeText;
    }

    public static HttpFetcher getAdHelper(OpenVPNClient openVPNClient) {
        return openVPNClient.adHelper;
    }

    public static BottomSheetBehavior getBottomSheet(OpenVPNClient openVPNClient) {
        return openVPNClient.bottomSheet;
    }

    public static ServerListAdapter getServerListAdapter(OpenVPNClient openVPNClient) {
        return openVPNClient.adapterHelper;
    }

    /**
     * The menu icon is logoImage2, the same view the drawer listener rotates and the refresh click
     * is attached to.
     */
    public static ImageView getMenuIcon(OpenVPNClient openVPNClient) {
        return openVPNClient.logoImage2;
    }

    public static TextView getActionText(OpenVPNClient openVPNClient) {
        return openVPNClient.actionText;
    }

    public static BottomSheetBehavior getBottomSheetAlt(OpenVPNClient openVPNClient) {
        return openVPNClient.bottomSheetAlt;
    }

    public static ImageView getSheetArrow(OpenVPNClient openVPNClient) {
        return openVPNClient.sheetArrow;
    }

    /**
     * inputEdit is the field whose text the watcher in initViews saves under prefPassword.
     */
    public static EditText getPasswordInput(OpenVPNClient openVPNClient) {
        return openVPNClient.inputEdit;
    }

    /**
     * Hashes the string's bytes (platform default charset) with the algorithm whose name
     * StringDecoder returns, and writes two hex characters per digest byte, so a 16-byte digest
     * gives 32 characters. An unknown algorithm returns an empty string.
     */
    public static String hashHex(String str) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(StringDecoder.decode("", ""));
            messageDigest.update(str.getBytes());
            byte[] digest = messageDigest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte b : digest) {
                // Masking with 255 turns the signed byte into 0–255 before formatting, so a byte
                // of -1 becomes "ff" instead of "ffffffff".
                StringBuilder builder = new StringBuilder(
                        Integer.toHexString(b & 255));
                // Values below 16 format as one digit, for example 10 gives "a"; the decoded pad
                // string is prepended until the piece reaches two characters.
                while (builder.length() < 2) {
                    builder.insert(0, StringDecoder.decode("", ""));
                }
                hexString.append(builder);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * searchBox is the field whose text the watcher in initViews saves under prefUsername.
     */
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

    /**
     * The run* wrappers forward to instance methods: runScheduleNextUpdate goes to restartUpdates
     * and runShowServerMessage to showNotification with its arguments in the same order.
     */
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
        openVPNClient.showNotification(code, title, message, type);
    }

    public static void runLoadServers(OpenVPNClient openVPNClient) {
        openVPNClient.loadServers();
    }

    public static void runSaveSettings(OpenVPNClient openVPNClient) {
        openVPNClient.saveSettings();
    }

    public static void runScheduleNextUpdate(OpenVPNClient openVPNClient) {
        openVPNClient.restartUpdates();
    }

    public static void runOnLoginResult(OpenVPNClient openVPNClient, String first, String second) {
        openVPNClient.onLoginResult(first, second);
    }

    public static void runOnServerMessage(OpenVPNClient openVPNClient, String first, String second) {
        openVPNClient.onServerMessage(first, second);
    }

    /**
     * Reports autoConnect, that is whether the latest state handled by updateState was CONNECTED;
     * it does not look at the service itself.
     */
    public static boolean isVpnRunning() {
        return autoConnect;
    }

    /**
     * Teardown used by onDestroy: stops the status listeners, removes the pending refresh tick and
     * then unbinds, so no queued tick is left to run against an unbound service.
     */
    private void releaseService() {
        registerStatusListeners(false);
        cancelDelayedRunnable();
        doUnbindService();
    }

    /**
     * Clears both speed values and both graphs; onResume calls it when no connection is reported
     * and connectVpn calls it before every attempt.
     */
    public final void resetStats() {
        downloadSpeed = 0.0f;
        uploadSpeed = 0.0f;
        inView.reset();
        outView.reset();
    }

    /**
     * Takes a View so it can serve as a click-listener method reference; it dismisses whatever the
     * dialog field holds at click time.
     */
    public final void dismissDialog(View view) {
        dialog.dismiss();
    }

    public void closeDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        }
    }

    /**
     * Shows the first index + 1 characters; an index past the end throws inside substring, is
     * swallowed, and the text stays as it was.
     */
    public final void showTypedText(TextView view, String fullText, int index) {
        try {
            view.setText(fullText.substring(0, index + 1));
        } catch (Exception e) {
        }
    }

    /**
     * Inputs and spinners are locked while Logger reports a connection, while the status icon
     * follows autoConnect (green when CONNECTED, red otherwise), so during a connect attempt the
     * fields can already be locked while the icon is still red.
     */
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

        // The two editable fields use the preferred colour when idle and the notification colour
        // while locked, the same colour their hints get below.
        timeText.setTextColor(getConfig().getPreferredIcon());
        statusInfoText.setTextColor(getConfig().getPreferredIcon());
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

        remainText.setText(Logger.getRemainText());
        dataReportText.setText(Logger.getDataReport());

        // The theme colour passed here comes from getStoredPort; onColorSelection and
        // onFragmentDone pass their own colour into the same method.
        applyThemeColor(getConfig().getStoredPort());

        // isRunning becomes showStatus: while Logger reports a connection but autoConnect is still
        // false, updateConnectionState shows the connecting animation.
        updateConnectionState(isRunning);
    }

    /**
     * Meant for a worker thread: posts one frame per character to the given handler, 30 ms apart,
     * so a 100-character message takes about three seconds; on the main thread it would block for
     * that long.
     */
    public final void typeTextAnimation(String text, Handler mainHandler, TextView textView) {
        int index = 0;
        while (index < text.length()) {
            // Copied into an effectively final local because the lambda cannot capture the
            // changing loop variable; each post thus shows its own prefix.
            int shown = index;
            mainHandler.post(() -> showTypedText(textView, text, shown));
            try {
                // An interrupt is swallowed and the loop simply moves on to the next character.
                Thread.sleep(30);
            } catch (InterruptedException ignored) {
            }
            index++;
        }
    }

    /**
     * Continuation of resolvePkiAlias with the profile text. Key, certificate and host come from
     * the config, credentials and profile name from prefUtil, and all are passed positionally to
     * submitConnectIntent, so their order must match that method's parameter list.
     */
    public final void connectWithProfile(String configContent) {
        String guiVersion = StringDecoder.decode("", "");

        // Stores the textLV0 value in prefUtil before the reads below; the same value is also
        // passed on as privateKey.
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

    /**
     * Replaces any showing dialog with a message dialog whose text is typed out character by
     * character. It creates a Handler on the calling thread, so it must be called on the main
     * thread; showMessageDialogOnUiThread exists for callers on other threads.
     */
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
        buttonText.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);

        titleTextView.setText(title);
        buttonText.setText(StringDecoder.decode("", ""));

        dialogView.findViewById(IdRes.dialogExtraView).setVisibility(View.GONE);
        dialogContainer.setOnClickListener(this::dismissDialog);

        // A title equal to that decoded value hides the button; because the dialog is not
        // cancelable, it is then closed only by code that dismisses the dialog field, such as the
        // back handler or the next dialog replacing it.
        if (title.equals(StringDecoder.decode("", "")))
            dialogContainer.setVisibility(View.GONE);

        // Handler() binds to the calling thread's looper; the worker thread started below posts
        // its typed frames through it.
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

    /**
     * Feeds the last speed values into the graphs unless the activity is stopped; called from each
     * refresh tick.
     */
    public final void flushStats() {
        if (!configDirty) {
            inView.addValue(downloadSpeed);
            outView.addValue(uploadSpeed);
        }
    }

    /**
     * Click handler of the check dialog: opens webActivity with the stored web page URL as an
     * extra (an empty string when none is stored) and dismisses the dialog field.
     */
    public final void openWebPage(View view) {
        startActivity(new Intent(this, webActivity.class)
                .putExtra(StringDecoder.decode("", ""), getPref().getString(EncodedStrings.webPageKey, "")));
        dialog.dismiss();
    }

    /**
     * Maps the five choice ids to 0–4, for example choiceThird gives 2; any other id also gives 0,
     * the same result as choiceFirst.
     */
    public final int mapMenuIdToIndex(int itemId) {
        if (itemId == IdRes.choiceFirst) return 0;
        if (itemId == IdRes.choiceSecond) return 1;
        if (itemId == IdRes.choiceThird) return 2;
        if (itemId == IdRes.choiceFourth) return 3;
        if (itemId == IdRes.choiceFifth) return 4;
        return 0;
    }

    /**
     * Reads typedSubtitleIndex when the posted frame runs, so a frame may show more characters
     * than existed when it was posted; an index past the end is swallowed and the text stays.
     */
    public final void showTypedSubtitle(TextView textView, String fullText) {
        try {
            textView.setText(fullText.substring(0, typedSubtitleIndex + 1));
        } catch (Exception e) {
        }
    }

    /**
     * Returns the formatted number of whole days from now to the given date. A time part after the
     * first space is dropped and the rest is split into year, month and day; non-numeric parts or
     * too few parts throw to the caller.
     */
    public final String daysUntil(String dateTimeString) {
        if (dateTimeString.contains(" "))
            dateTimeString = dateTimeString.split(" ")[0];
        String[] split = dateTimeString.split(StringDecoder.decode("", ""));

        Calendar target = Calendar.getInstance();
        // Calendar months start at 0, hence the -1; hour, minute and second stay those of the
        // moment getInstance ran, so only the date fields differ apart from the time between the
        // two getInstance calls.
        target.set(
                Integer.parseInt(split[0]),
                Integer.parseInt(split[1]) - 1,
                Integer.parseInt(split[2])
        );

        Calendar today = Calendar.getInstance();
        long diffMs = target.getTimeInMillis() - today.getTimeInMillis();
        // Integer division truncates toward zero: 2.5 days of milliseconds gives 2, and a date in
        // the past gives a negative count.
        long daysLeft = diffMs / (1000 * 60 * 60 * 24);

        return String.format(StringDecoder.decode("", ""), daysLeft);
    }

    /**
     * Worker-thread loop like typeTextAnimation, except that it resets and advances the shared
     * typedSubtitleIndex field instead of a captured local, so runs that overlap share one
     * counter.
     */
    public final void typeSubtitleAnimation(String text, Handler handler, TextView textView) {
        typedSubtitleIndex = 0;
        while (typedSubtitleIndex < text.length()) {
            // Each posted frame reads the field when it runs, not the value at posting time.
            handler.post(() -> showTypedSubtitle(textView, text));
            try {
                Thread.sleep(30);
            } catch (InterruptedException ignored) {
            }
            typedSubtitleIndex++;
        }
    }

    /**
     * Secondary button of showAlertDialog: calls resetTrafficStats when the service is running,
     * then dismisses the dialog field.
     */
    public final void onStartClicked(View view) {
        if (PrideVexService.isRunning())
            resetTrafficStats();
        dialog.dismiss();
    }

    /**
     * Primary button of showAlertDialog: the same as onStartClicked, plus
     * switchModeAndRelogin(false), which opens LoginActivity three seconds later and finishes this
     * screen.
     */
    public final void onStopClicked(View view) {
        if (PrideVexService.isRunning())
            resetTrafficStats();
        switchModeAndRelogin(false);
        dialog.dismiss();
    }

    /**
     * Reads a Settings.Secure value whose name StringDecoder returns; updateDeviceInfo puts it
     * into the device info string. The platform returns null when the setting does not exist.
     */
    public final String getSecureSetting() {
        return Settings.Secure.getString(getContentResolver(), StringDecoder.decode("", ""));
    }

    /**
     * Runs the device-info update and the two delayed checks at most once at a time. Exceptions
     * are caught, and the finally block clears both flags, so a failure never blocks the next
     * call.
     */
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

    /**
     * Applies a JSON array of config objects to the config. Each object sets the same fields, so
     * with several objects the last one wins. A missing key or wrong type throws JSONException,
     * which is logged; setters already called for that object stay applied and later objects are
     * skipped.
     */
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
                getConfig().setExcludedRoutes(obj.getString(StringDecoder.decode("", "")));
                getConfig().setEnableTunnel(obj.getBoolean(StringDecoder.decode("", "")));
                getConfig().setMirrorName(obj.getString(StringDecoder.decode("", "")));
                // An empty timeout string is replaced by the decoded default before
                // Integer.parseInt; a non-numeric string throws NumberFormatException, which the
                // JSONException catch below does not handle.
                getConfig().setConnectionTimeout(Integer.parseInt(
                        obj.getString(StringDecoder.decode("", ""))
                                .isEmpty() ? StringDecoder.decode("", "")
                                : obj.getString(StringDecoder.decode("", ""))
                ));
                getConfig().setSessionTag(obj.getString(StringDecoder.decode("", "")));
                getConfig().setServerHost(obj.getString(StringDecoder.decode("", "")));
                getConfig().setRetryLimit(obj.getInt(StringDecoder.decode("", "")));
                getConfig().setExperimental(obj.getBoolean(StringDecoder.decode("", "")));
                // The bypass list is the only optional key in an entry: when absent, the decoded
                // default is stored instead.
                getConfig().setBypassList(
                        obj.has(StringDecoder.decode("", ""))
                                ? obj.getString(StringDecoder.decode("", ""))
                                : StringDecoder.decode("", "")
                );
            }

        } catch (JSONException e) {
            // Only the message of the JSON error is logged; the method returns normally.
            Logger.write(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Callback of the UserStatusTask started in loadInitialData. State 1 refreshes device info
     * only when both autoConnect and Logger report a connection; state 2 schedules the connect
     * check unless a sync is running; any other value is ignored.
     */
    public final void handleStateChange(int state) {
        if (state == 1) {
            if (autoConnect && Logger.isConnected()) {
                updateDeviceInfo();
            }
        } else if (state == 2) {
            if (!isSyncing) scheduleConnectCheck();
        }
    }

    /**
     * Maps an integer field of a server entry to a label: 0, 1 and 2 each have their own, anything
     * else the default. A missing field throws JSONException to the caller, refreshServerView.
     */
    public final String statusMessageFor(JSONObject jsonObject) throws JSONException {
        if (jsonObject.getInt(StringDecoder.decode("", "")) == 0) {
            return StringDecoder.decode("", "");
        }
        if (jsonObject.getInt(StringDecoder.decode("", "")) == 1) {
            return StringDecoder.decode("", "");
        }
        if (jsonObject.getInt(StringDecoder.decode("", "")) == 2) {
            return StringDecoder.decode("", "");
        }
        return StringDecoder.decode("", "");
    }

    /**
     * Applies a state change on the main thread (posted by onStateChanged). autoConnect is set
     * first so that updateUiState and the branches below already see the new value.
     */
    public final void updateState(final ConnectionState connectedState, String string) {
        autoConnect = connectedState.equals(ConnectionState.CONNECTED);
        statusText.setText(string);
        // Only CONNECTED upper-cases the text; CONNECTING also resets the connection view. A state
        // matching none of the four branches keeps the previous colours and only gets its text.
        if (connectedState.equals(ConnectionState.CONNECTED)) {
            statusText.setText(string.toUpperCase());
            statusText.setTextColor(ColorResolver.resolve(this, ColorRes.colorActive));
            progressBar.setColor(ColorResolver.resolve(this, ColorRes.colorActive));
            loadingView.setColor(ColorResolver.resolve(this, ColorRes.colorActive));
        } else if (connectedState.equals(ConnectionState.CONNECTING)) {
            statusText.setTextColor(ColorResolver.resolve(this, ColorRes.colorWarning));
            loadingView.setColor(ColorResolver.resolve(this, ColorRes.colorWarning));
            progressBar.setColor(ColorResolver.resolve(this, ColorRes.colorWarning));
            // Resetting here clears any progress, speeds and timer text left from an earlier
            // session while the new attempt runs.
            resetConnectionView(true);
        } else if (connectedState.equals(ConnectionState.IDLE)) {
            progressBar.setColor(ColorResolver.resolve(this, ColorRes.colorIdle));
            loadingView.setColor(ColorResolver.resolve(this, ColorRes.colorIdle));
            statusText.setTextColor(ColorResolver.resolve(this, ColorRes.colorIdle));
        } else if (connectedState.equals(ConnectionState.ERROR)) {
            statusText.setTextColor(ColorResolver.resolve(this, ColorRes.colorError));
            progressBar.setColor(ColorResolver.resolve(this, ColorRes.colorError));
            loadingView.setColor(ColorResolver.resolve(this, ColorRes.colorError));
        }
        // Runs before the latch below, so the panels reflect the new state even on repeated
        // connected updates.
        updateUiState();
        if (autoConnect) {
            // A stored int acts as a latch here: at 0 the connected update writes 1, logs the
            // stored message with line breaks replaced, loads the initial data and starts the
            // refresh loop; while it stays 1, further connected updates skip all of that.
            if (getPref().getInt(StringDecoder.decode("", ""), 0) == 0) {
                getEditor().putInt(StringDecoder.decode("", ""), 1).apply();
                if (!getPref().getString(StringDecoder.decode("", ""), "").isEmpty()) {
                    addlogInfo(StringDecoder.decode("", "") + getPref().getString(StringDecoder.decode("", ""), "").replace("\n", StringDecoder.decode("", "")));
                }
                loadInitialData();

                restartUpdates();
            }

        } else {
            // On a non-connected update whose text equals the reload prompt, the stored int goes
            // back to 0 and configs are reloaded if a stored flag is on; an update carrying the
            // error title instead logs and resets the view.
            if (string.equals(this.resString(StringIds.stringReloadPrompt))) {
                getEditor().putInt(StringDecoder.decode("", ""), 0).apply();
                if (getPref().getBoolean(StringDecoder.decode("", ""), false)) {

                    reLoad_Configs();

                }
            } else if (string.equals(this.resString(StringIds.stringErrorTitle))) {
                Logger2.log(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                resetConnectionView(true);
            }
        }
    }

    /**
     * Stops the logo spin started by startRotation before hiding the sync sheet.
     */
    public final void hideSheet() {
        if (logoImage != null) logoImage.clearAnimation();
        bottomSheetAlt.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    // adjust colours according to theme
    public final void applyThemeColor(int color) {

        //text
        actionText.setTextColor(getConfig().getTextColor());
        // In applyThemeColor the color argument tints bars, labels, icons and sheets, while
        // isExperimental chooses between light and dark backgrounds. The sheet handle, progress
        // bar and loading view take colorActive while autoConnect is set and the argument
        // otherwise.
        downloadText.setTextColor(getConfig().getTextColor());
        downloadLabel.setTextColor(getConfig().getTextColor());
        ((TextView) findViewById(IdRes.titleText)).setTextColor(color);
        ((TextView) findViewById(IdRes.subtitleText)).setTextColor(getConfig().getTextColor());

        //bars
        findViewById(IdRes.headerBar).setBackgroundTintList(ColorStateList.valueOf(color));
        findViewById(IdRes.footerBar).setBackgroundTintList(ColorStateList.valueOf(color));
        findViewById(IdRes.actionBar).setBackgroundTintList(ColorStateList.valueOf(color));

        //panels
        findViewById(IdRes.topPanel).setBackgroundResource(getConfig().isExperimental() ? DrawableRes.cardLight : DrawableRes.cardDark);
        findViewById(IdRes.bottomPanel).setBackgroundResource(getConfig().isExperimental() ? DrawableRes.cardLight : DrawableRes.cardDark);
        findViewById(IdRes.mainFrame).setBackgroundResource(getConfig().isExperimental() ? DrawableRes.bgLight : DrawableRes.bgDark);
        findViewById(IdRes.sideFrame).setBackgroundResource(getConfig().isExperimental() ? DrawableRes.bgLight : DrawableRes.bgDark);
        findViewById(IdRes.backgroundView).setBackgroundColor(ColorResolver.resolve(this, getConfig().isExperimental() ? ColorRes.panelLight : ColorRes.panelDark));
        findViewById(IdRes.cardView).setBackgroundTintList(ColorStateList.valueOf(ColorResolver.resolve(this, getConfig().isExperimental() ? ColorRes.iconLight : ColorRes.iconDark)));
        // The handle switches to colorActive while connected, so its colour doubles as a
        // connection indicator.
        findViewById(IdRes.sheetHandle).setBackgroundTintList(ColorStateList.valueOf(autoConnect ? ColorResolver.resolve(this, ColorRes.colorActive) : color));

        //sheets
        progressBar.setColor(autoConnect ? ColorResolver.resolve(this, ColorRes.colorActive) : color);
        loadingView.setColor(autoConnect ? ColorResolver.resolve(this, ColorRes.colorActive) : color);
        findViewById(IdRes.buttonBar).setBackgroundTintList(ColorStateList.valueOf(color));
        findViewById(IdRes.rowBar).setBackgroundTintList(ColorStateList.valueOf(color));
        findViewById(IdRes.tintView).setBackgroundTintList(ColorStateList.valueOf(color));
        findViewById(IdRes.pillView).setBackgroundTintList(ColorStateList.valueOf(color));
        findViewById(IdRes.chipView).setBackgroundTintList(ColorStateList.valueOf(color));

        //frames
        ((TextView) findViewById(IdRes.labelOne)).setTextColor(color);
        ((TextView) findViewById(IdRes.labelTwo)).setTextColor(color);
        ((TextView) findViewById(IdRes.labelThree)).setTextColor(color);
        ((TextView) findViewById(IdRes.labelFour)).setTextColor(color);
        ((TextView) findViewById(IdRes.labelFive)).setTextColor(color);
        ((TextView) findViewById(IdRes.labelSix)).setTextColor(color);

        sessionTimeText.setTextColor(color);
        logoImage2.setBackgroundColor(getConfig().getAccentColor());
        findViewById(IdRes.labelOne).setBackgroundColor(getConfig().getAccentColor());
        findViewById(IdRes.labelFour).setBackgroundColor(getConfig().getAccentColor());
        findViewById(IdRes.labelFive).setBackgroundColor(getConfig().getAccentColor());
        findViewById(IdRes.labelSix).setBackgroundColor(getConfig().getAccentColor());
        ((ImageView) findViewById(IdRes.iconOne)).setColorFilter(getConfig().getAccentColor(), PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(IdRes.iconTwo)).setColorFilter(getConfig().getAccentColor(), PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(IdRes.iconThree)).setColorFilter(color);
        ((ImageView) findViewById(IdRes.iconFour)).setColorFilter(color);
        findViewById(IdRes.frameOne).setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        ((ImageView) findViewById(IdRes.menuIconId)).setColorFilter(getConfig().getTextColor(), PorterDuff.Mode.SRC_IN);
        sheetToggle.setColorFilter(getConfig().getTextColor(), PorterDuff.Mode.SRC_IN);
        logoImage2.setColorFilter(getConfig().getTextColor(), PorterDuff.Mode.SRC_IN);
        sheetArrow.setColorFilter(getConfig().isExperimental() ? Color.WHITE : Color.BLACK, PorterDuff.Mode.SRC_IN);
        recyclerView.setBackgroundColor(getConfig().getAccentColor());
        findViewById(IdRes.scrim).setBackgroundColor(getConfig().getBackgroundColor());
        logoImage.setColorFilter(getConfig().getIconColor(), PorterDuff.Mode.SRC_IN);

        // Navigation header and menu colours are set inside try, so a failure there leaves
        // everything above already themed.
        try {
            //navbar
            navigationView.getHeaderView(0).findViewById(IdRes.navItem).setBackgroundColor(color);
            navigationView.setItemTextColor(ColorStateList.valueOf(getConfig().getTextColor()));
            navigationView.setItemIconTintList(ColorStateList.valueOf(color));
            navigationView.setBackgroundResource(getConfig().isExperimental() ? DrawableRes.navLight : DrawableRes.navDark);

        } catch (Exception ignored) {

        }
    }

    //resets our config
    public final void resetConfig() {
        // resetConfig writes VersionInfo.current() into the config on create and on every resume;
        // any failure is ignored.
        try {
            getConfig().setConfigValue(VersionInfo.current());
        } catch (Exception ignored) {

        }
    }

    /**
     * Binds the layout's views to fields and wires their listeners; it must run after
     * setContentView and before anything that touches these fields. actionText is not bound here;
     * onCreate binds it afterwards.
     */
    public final void initViews() {
        logoImage2 = (ImageView) findViewById(IdRes.logoImage2Id);

        initNavigation();

        statusInfoText = (TextView) findViewById(IdRes.statusId);
        timeText = (TextView) findViewById(IdRes.timeId);

        configLayout = (LinearLayout) findViewById(IdRes.configId);
        bottomLayout = (LinearLayout) findViewById(IdRes.bottomLayoutId);
        loadingView = (RotateLoading) findViewById(IdRes.loadingViewId);
        connectButton = (Button) findViewById(IdRes.connectButtonId);

        progressBar = (CircleProgressBar) findViewById(IdRes.progressBarId);
        sessionTimeText = findViewById(IdRes.sectionTitleId);
        downloadText = (TextView) findViewById(IdRes.downloadTextId);

        downloadLabel = (TextView) findViewById(IdRes.downloadLabelId);
        statusText = (TextView) findViewById(IdRes.stateTextId);
        dataText = (TextView) findViewById(IdRes.dataTextId);
        // A placeholder dialog, so the dismiss calls in click handlers have an object before any
        // real dialog has been shown.
        dialog = new AlertDialog.Builder(this).create();
        searchBox = (EditText) findViewById(IdRes.searchBoxId);
        inputEdit = (EditText) findViewById(IdRes.inputEditId);
        inView = new LinearInView(this);
        outView = new LinearOutView(this);

        // The views from the layout replace the instances created just above, so the graphs that
        // resetStats and flushStats update are the ones on screen.
        inView = (LinearInView) findViewById(IdRes.inViewId);
        outView = (LinearOutView) findViewById(IdRes.outViewId);
        inSpeedText = (TextView) findViewById(IdRes.inSpeedTextId);
        outSpeedText = (TextView) findViewById(IdRes.outSpeedTextId);
        expiryText = (TextView) findViewById(IdRes.expiryTextId);

        autoSwitch = (Switch) findViewById(IdRes.autoSwitchId);
        statusDetailText = (TextView) findViewById(IdRes.statusTextId);
        downloadSpeedText = findViewById(IdRes.ipTextId);
        // Text sizes are set in dip here and override whatever the layout declares.
        downloadSpeedText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        statusDetailText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        expiryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        ((TextView) findViewById(IdRes.smallLabelId)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
        inSpeedText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        outSpeedText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        sessionTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        downloadText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        downloadLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);

        // Username and password fields are neither focusable nor clickable on this screen, so
        // their text changes only through setText.
        searchBox.setFocusable(false);
        searchBox.setClickable(false);
        inputEdit.setFocusable(false);
        inputEdit.setClickable(false);

        // The stored value is set before the watcher is attached, so loading it does not write it
        // straight back.
        searchBox.setText(getPref().getString(EncodedStrings.prefUsername, ""));
        searchBox.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                String username = OpenVPNClient.getUsernameInput(OpenVPNClient.this).getText().toString().trim();

                // Each change saves the trimmed text at once, so leading and trailing spaces never
                // reach the stored value.
                getEditor().putString(EncodedStrings.prefUsername, username).apply();
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            public void afterTextChanged(Editable editable) {

            }
        });


        inputEdit.setText(getPref().getString(EncodedStrings.prefPassword, ""));
        inputEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {


                String password = OpenVPNClient.getPasswordInput(OpenVPNClient.this).getText().toString().trim();

                getEditor().putString(EncodedStrings.prefPassword, password).apply();

            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            public void afterTextChanged(Editable editable) {

            }
        });
        recyclerView = (RecyclerView) findViewById(IdRes.recyclerId);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        adapterHelper = new ServerListAdapter(linearLayoutManager, this);
        recyclerView.setAdapter(adapterHelper);
        recyclerView.setLayoutManager(linearLayoutManager);
        View bottomSheetView = findViewById(IdRes.bottomSheetId);
        View secondSheetView = findViewById(IdRes.bottomSheetAltId);
        logoImage = (ImageView) findViewById(IdRes.logoImageId);
        bottomSheet = BottomSheetBehavior.from(bottomSheetView);
        bottomSheetAlt = BottomSheetBehavior.from(secondSheetView);
        bottomSheetAlt.setState(BottomSheetBehavior.STATE_HIDDEN);

        sheetArrow = findViewById(IdRes.flagId);
        sheetToggle = (ImageView) findViewById(IdRes.sheetToggleId);
        sheetToggle.setOnClickListener(v -> showOverflowMenu(v));

        findViewById(IdRes.backgroundView).setOnClickListener(v -> toggleBottomSheet(v));

        firstSpinner = (Spinner) findViewById(IdRes.firstSpinnerId);
        networkSpinner = (Spinner) findViewById(IdRes.networkSpinnerId);

        // Adapters and stored selections are set before the listeners; Spinner still reports its
        // selection once after layout, so runRefresh runs at least once at start.
        firstSpinner.setAdapter(new StringArrayAdapter(this, EncodedStrings.firstSpinnerItems));

        networkSpinner.setAdapter(new StringArrayAdapter(this, EncodedStrings.networkSpinnerItems));

        firstSpinner.setSelection(getPref().getInt(EncodedStrings.prefFirstSelection, 0));
        networkSpinner.setSelection(getPref().getInt(EncodedStrings.prefNetworkSelection, 0));

        firstSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Saves the position first, then runRefresh rebuilds the configs and the screen
                // state with it.
                getEditor().putInt(EncodedStrings.prefFirstSelection, i).apply();

                OpenVPNClient.runRefresh(OpenVPNClient.this);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        networkSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                getEditor().putInt(EncodedStrings.prefNetworkSelection, i).apply();

                OpenVPNClient.runRefresh(OpenVPNClient.this);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The slide callback is empty; only the settled states below matter.
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View view, float v) {
            }

            @Override
            public void onStateChanged(View view, int state) {
                // The arrow's rotation doubles as the sheet state for toggleBottomSheet: 0 when
                // collapsed, 180 when expanded. Each expansion also refreshes the server list.
                if (state == BottomSheetBehavior.STATE_COLLAPSED) {
                    OpenVPNClient.getSheetArrow(OpenVPNClient.this).animate().setDuration(200).rotation(0f);
                } else if (state == BottomSheetBehavior.STATE_EXPANDED) {
                    OpenVPNClient.getSheetArrow(OpenVPNClient.this).animate().setDuration(200).rotation(180f);
                    OpenVPNClient.getServerListAdapter(OpenVPNClient.this).refresh();
                }
            }
        });


        // logoImage2 triggers onRefreshClicked, and the menu icon opens the popup built by
        // showMainMenu.
        logoImage2.setOnClickListener(v -> onRefreshClicked(v));

        findViewById(IdRes.menuIconId).setOnClickListener(v -> showMainMenu(v));
    }

    /**
     * Posts a notification: image is the small icon, text the expanded title, subText the body,
     * and id the notification id, so a later call with the same id replaces the earlier one.
     * syncProfile passes DrawableRes.ic_notice and 3.
     */
    public final void showNotification(int image, String text, String subText, int id) {
        Notification.Builder builder =
                new Notification.Builder(this)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), DrawableRes.appIcon))
                        .setSmallIcon(image)
                        .setContentTitle(StringDecoder.decode("", ""))
                        .setContentText(subText)
                        .setAutoCancel(true);
        // BigTextStyle lets the whole subText show when the notification is expanded instead of a
        // single truncated line.
        Notification.BigTextStyle s = new Notification.BigTextStyle();
        s.setBigContentTitle(text);
        s.bigText(subText);
        builder.setStyle(s);
        Intent resultIntent = getIntent();
// Create the TaskStackBuilder
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this).addNextIntent(resultIntent);

        builder.setContentIntent(AppSettings.getContentIntent(this));

        // On API 26 and later a channel is created and attached, and creating an existing channel
        // id again only updates it; older versions get sound, vibration and light defaults
        // instead.
        NotificationManager manager = (NotificationManager) getSystemService(StringDecoder.decode("", ""));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(StringIds.channelName);
            ChannelHelper.prepare();
            NotificationChannel channel = ChannelFactory.create(StringDecoder.decode("", ""), channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(resString(StringIds.channelDescription));
            channel.enableVibration(true);
            channel.setLightColor(Color.CYAN);

            builder.setChannelId(StringDecoder.decode("", ""));

            if (manager != null) {
                manager.createNotificationChannel(channel);
            }

        } else {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

        }
        // A null NotificationManager means nothing is posted and the method returns quietly.
        if (manager != null) {
            manager.notify(id, builder.build());
        }

    }

    //all about our navigation drawer
    public final void initNavigation() {
        // initNavigation, called from initViews, binds the drawer and header texts, installs the
        // checkbox on a menu item, adds the drawer listener and registers this activity for item
        // clicks.
        navigationView = (NavigationView) findViewById(IdRes.navigationViewId);
        drawerLayout = (DrawerLayout) findViewById(IdRes.drawerLayoutId);
        mainLayout = findViewById(IdRes.dialogLayoutId);
        View navigationViewHeader = navigationView.getHeaderView(0);
        TextView navTitle = (TextView) navigationViewHeader.findViewById(IdRes.navTitle);
        TextView navSubtitle = (TextView) navigationViewHeader.findViewById(IdRes.navSubtitle);
        TextView navTextView =
                (TextView) navigationViewHeader.findViewById(IdRes.navFooter);
        navTitle.setTextColor(getConfig().isExperimental() ? Color.WHITE : Color.BLACK);
        navSubtitle.setTextColor(getConfig().isExperimental() ? Color.BLACK : Color.WHITE);

        navTitle.setText(getResources().getString(StringIds.stringTitle));
        navSubtitle.setText(getResources().getString(StringIds.stringSubtitle));
        // A new CheckBox becomes the menu item's action view; its state starts from a stored flag
        // and onCheckChanged handles later changes.
        checkBox = (CheckBox) navigationView.getMenu().findItem(IdRes.menuItemCheck).setActionView(new CheckBox(this)).getActionView();
        checkBox.setChecked(getPref().getBoolean(StringDecoder.decode("", ""), false));
        checkBox.setOnCheckedChangeListener((button, isChecked) -> onCheckChanged(button, isChecked));

        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View view) {

                try {
                    // Opening and closing both flip logoImage2 based on its current rotation:
                    // exactly 0 turns to 180, any other angle turns back to 0. Failures are
                    // ignored.
                    if (OpenVPNClient.getMenuIcon(OpenVPNClient.this).getRotation() == 0f) {
                        OpenVPNClient.getMenuIcon(OpenVPNClient.this).animate().setDuration(200).rotation(180f);
                    } else {
                        OpenVPNClient.getMenuIcon(OpenVPNClient.this).animate().setDuration(200).rotation(0f);
                    }
                } catch (Exception ignored) {

                }
            }

            @Override
            public void onDrawerSlide(View view, float v) {
                // The content shrinks by up to 30% as the drawer opens: v = 1 gives a scale of
                // 0.7, v = 0.5 gives 0.85.
                float slideOffset = v * 0.3f;

                OpenVPNClient.getMainLayout(OpenVPNClient.this).setScaleX(1f - slideOffset);
                OpenVPNClient.getMainLayout(OpenVPNClient.this).setScaleY(1f - slideOffset);
                // Moves the content right by the drawer's visible width minus half the width lost
                // to scaling: drawer 300 px, content 1000 px and v = 1 give 300 − 1000 × 0.3 / 2 =
                // 150.
                float translationX = view.getWidth() * v - OpenVPNClient.getMainLayout(OpenVPNClient.this).getWidth() * slideOffset / 2;
                OpenVPNClient.getMainLayout(OpenVPNClient.this).setTranslationX(translationX);
            }

            @Override
            public void onDrawerClosed(View view) {
                try {
                    if (OpenVPNClient.getMenuIcon(OpenVPNClient.this).getRotation() == 0f) {
                        OpenVPNClient.getMenuIcon(OpenVPNClient.this).animate().setDuration(200).rotation(180f);
                    } else {
                        OpenVPNClient.getMenuIcon(OpenVPNClient.this).animate().setDuration(200).rotation(0f);
                    }
                } catch (Exception ignored) {

                }

            }
        });
        navigationView.setNavigationItemSelectedListener(this);

    }

    /**
     * True while the start-side drawer is open; used by the back handler and onResume.
     */
    public boolean isDrawerOpen() {
        if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            return true;
        }
        return false;
    }


    /**
     * Account check run 15 seconds after onCreate. A successful response's text is shown in the
     * message dialog, and after either callback the fetcher is cancelled. Nothing happens offline,
     * and exceptions from starting the fetch are ignored.
     */
    public final void verifyAccount() {
        ConfigFetcher fetcher = new ConfigFetcher(this, getConfig().getServerType(), autoConnect, getConfig());
        fetcher.setListener(new ConfigFetcher.ConfigListener() {
            @Override
            public void onError(String message) {
                fetcher.cancelFetch();
            }

            @Override
            public void onConfig(boolean success, String config) {
                try {
                    if (success) {
                        showMessageDialog(StringDecoder.decode("", ""), config);
                    }
                } finally {
                    fetcher.cancelFetch();
                }
            }
        });
        if (Logger2.isOnline(this)) {
            try {
                fetcher.fetchIfOnline();
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * Shows the selected network entry, networkArrayDragaPosition at getNetworkPositionN. The
     * config panel follows the bottom panel's visibility and is hidden when timeText is hidden;
     * otherwise it is filled in and reLoad_Configs, updateSpinnerVisibility and refreshServerView
     * run after it.
     */
    public final void refreshSelectedNode() {
        try {
            configLayout.setVisibility(bottomLayout.getVisibility() == View.GONE ? View.GONE : View.VISIBLE);
            if (timeText.getVisibility() == View.GONE) {
                configLayout.setVisibility(View.GONE);
            } else {
                JSONObject server = networkArrayDragaPosition().getJSONObject(getNetworkPositionN());
                statusInfoText.setText(server.getString(StringDecoder.decode("", "")));
                TextView durationText = findViewById(IdRes.selected_duration);
                TextView statusTextLocal = findViewById(IdRes.selected_status);
                if (server.has(StringDecoder.decode("", "")) && !server.getString(StringDecoder.decode("", "")).isEmpty()) {
                    statusTextLocal.setText(server.getString(StringDecoder.decode("", "")));
                } else {
                    statusTextLocal.setText(StringIds.empty_value);
                }

                String durationType = errorMessageFor(server);
                if (durationType.contains(StringDecoder.decode("", ""))) {
                    durationText.setText(StringDecoder.decode("", ""));
                } else {
                    durationText.setText(durationType);
                }


                // The flag image comes from the assets by the entry's name; try-with-resources
                // closes the stream, and a missing asset leaves the previous flag.
                try (InputStream is = getAssets().open(StringDecoder.decode("", "") + server.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""))) {
                    Drawable flagDrawable = Drawable.createFromStream(is, null);
                    ImageView selectedFlagImage = findViewById(IdRes.selected_flag);
                    selectedFlagImage.setImageDrawable(flagDrawable);
                } catch (IOException e) {
                    StringDecoder.decode("", "");
                    StringDecoder.decode("", "");
                }

                statusInfoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                durationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);

                getPref().getBoolean(StringDecoder.decode("", ""), false);

                findViewById(IdRes.mode_badge).setVisibility(View.GONE);
                findViewById(IdRes.mode_label).setVisibility(View.GONE);


                // Pick the radio option that matches the node's type
                if (durationType.equals(StringDecoder.decode("", ""))) {
                    modeGroup.check(IdRes.mode_option_primary);
                } else if (durationType.equals(StringDecoder.decode("", ""))) {
                    modeGroup.check(IdRes.mode_option_secondary);
                } else if (durationType.equals(StringDecoder.decode("", ""))) {
                    modeGroup.check(IdRes.mode_option_tertiary);
                } else {
                    // Entries matching none of the three labels pick a radio by their type: 2 or 3
                    // select the extended option, anything else the standard one.
                    if (server.getInt(StringDecoder.decode("", "")) == 2 || server.getInt(StringDecoder.decode("", "")) == 3) {
                        modeGroup.check(IdRes.mode_option_extended);
                        ((TextView) findViewById(IdRes.mode_label)).setText(StringDecoder.decode("", ""));
                    } else {
                        modeGroup.check(IdRes.mode_option_standard);
                        ((TextView) findViewById(IdRes.mode_label)).setText(StringDecoder.decode("", ""));
                    }

                    findViewById(IdRes.mode_badge).setVisibility(View.GONE);
                    findViewById(IdRes.mode_label).setVisibility(View.GONE);
                    findViewById(IdRes.mode_container).setVisibility(View.VISIBLE);
                }

                // Reached only when the entry was read without error; both catches below also show
                // the panel.
                configLayout.setVisibility(View.VISIBLE);
                reLoad_Configs();
                updateSpinnerVisibility();
                refreshServerView();
            }
        } catch (JSONException e) {
            // A malformed entry still shows the panel, but the stored position is kept.
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            configLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            // Any other failure, such as a stored position past the end of a shorter list, resets
            // the network position to 0, so the next refresh shows the first entry.
            getEditor().putInt(EncodedStrings.KEY_NETWORK_POSITION, 0).apply();
            configLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches subscription data through SubscriptionUpdater. The callbacks store the server name
     * with its download size, the hint and the od value only when non-empty and different from
     * what is stored, show the config text when notify is set, and cancel the job in every case.
     * Offline it only logs.
     */
    public final void fetchRemoteConfig() {
        SubscriptionUpdater updater = new SubscriptionUpdater(this, getConfig().getServerType(), autoConnect, getConfig());
        autoConnect2 = true;
        updater.setListener(new SubscriptionUpdater.SubscriptionListener() {
            @Override
            public void onError(String message) {
                try {
                    autoConnect2 = false;
                } finally {
                    updater.cancelJob();
                }
            }

            @Override
            public void onData(boolean notify, String config, String od, String serverName, String downloadSize, boolean authFlag, String hint) {
                try {
                    autoConnect2 = false;
                    getConfig().setAuthFlag(authFlag);
                    // Name and size are written together and only when the name changes; a new
                    // size with the same name is not stored.
                    if (!serverName.isEmpty() && !serverName.equals(getPref().getString(EncodedStrings.KEY_SERVER_NAME, ""))) {
                        getEditor().putString(EncodedStrings.KEY_SERVER_NAME, serverName).

                                apply();
                        getEditor().putString(EncodedStrings.KEY_DOWNLOAD_SIZE, downloadSize).

                                apply();
                    }

                    if (!hint.isEmpty() && !hint.equals(getPref().getString(EncodedStrings.KEY_HINT, ""))) {
                        getEditor().putString(EncodedStrings.KEY_HINT, hint).apply();
                    }

                    if (!od.isEmpty() && !od.equals(getPref().getString(EncodedStrings.KEY_OD, ""))) {
                        getEditor().putString(EncodedStrings.KEY_OD, od).apply();
                    }


                    // The config text is shown only when the response asks for a notice.
                    if (notify) {
                        showMessageDialog(StringDecoder.decode("", ""), config);
                    }
                } finally {
                    updater.cancelJob();
                }
            }
        });
        // Exceptions thrown while starting the fetch are ignored; the offline branch logs a
        // message instead.
        if (Logger2.isOnline(this)) {

            try {
                autoConnect2 = false;
                updater.startFetchIfOnline();
            } catch (Exception ignored) {
            }
        } else {
            Logger2.log(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
            );
        }
    }

    public final void refreshServerView() {
        try {
            // refreshServerView picks the server entry at the stored position; a position past the
            // end throws and lands in the catch at the bottom.
            JSONObject server = serverArrayDragaPosition().getJSONObject(getPref().getInt(EncodedStrings.KEY_SERVER_POSITION, 0));
            timeText.setText(server.getString(StringDecoder.decode("", "")));

            TextView clientTextView = findViewById(IdRes.client_text);
            // The client label falls back to the empty-value string when the stored text is empty
            // or a stored flag is on.
            if (getPref().getString(StringDecoder.decode("", ""), "").isEmpty()||getPref().getBoolean(StringDecoder.decode("", ""), false)) {
                clientTextView.setText(StringIds.empty_value);
            } else {
                clientTextView.setText(getPref().getString(StringDecoder.decode("", ""), ""));
            }


            TextView durationTextView = findViewById(IdRes.server_duration);
            RelativeLayout imageFrame = findViewById(IdRes.server_flag_frame);
            durationTextView.setText(statusMessageFor(server));

            // The flag asset is opened by the entry's name; if it does not exist, IOException
            // jumps to the catch and the rest of the panel is left as it was.
            InputStream inputStream = getAssets().open(StringDecoder.decode("", "") + server.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""));
            Drawable flagDrawable = Drawable.createFromStream(inputStream, null);
            inputStream.close();
            ImageView serverFlagImageView = findViewById(IdRes.server_flag);
            serverFlagImageView.setImageDrawable(flagDrawable);

            timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            durationTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);

            // Types 0, 1 and 2 each pick a frame background; any other type keeps the previous
            // one.
            if (server.getInt(StringDecoder.decode("", "")) == 0) {
                imageFrame.setBackgroundResource(DrawableRes.base);
            } else if (server.getInt(StringDecoder.decode("", "")) == 1) {
                imageFrame.setBackgroundResource(DrawableRes.base2);
            } else if (server.getInt(StringDecoder.decode("", "")) == 2) {
                imageFrame.setBackgroundResource(DrawableRes.account_default);
            }

            // When both stored flags are on, name, label and flag are replaced with fixed values
            // and the frame gets base3; the override flag below also forces base3.
            if (getPref().getBoolean(StringDecoder.decode("", ""), false) && getPref().getBoolean(StringDecoder.decode("", ""), false)) {
                timeText.setText(StringDecoder.decode("", ""));
                durationTextView.setText(StringDecoder.decode("", ""));
                serverFlagImageView.setImageResource(DrawableRes.unknown);
                imageFrame.setBackgroundResource(DrawableRes.base3);
            }

            bottomLayout.setVisibility(View.VISIBLE);
            if (getPref().getBoolean(EncodedStrings.KEY_SERVER_OVERRIDE, false)) {
                imageFrame.setBackgroundResource(DrawableRes.base3);
                durationTextView.setText(StringDecoder.decode("", ""));
            }

            updateSpinnerVisibility();
        } catch (Exception e) {
            // On any failure the panel is still made visible and spinner visibility is updated, so
            // the screen keeps its layout.
            bottomLayout.setVisibility(View.VISIBLE);
            getEditor().putInt(EncodedStrings.KEY_SERVER_POSITION, 0);
            updateSpinnerVisibility();
        }
    }

    /**
     * Two one-shot delays on a fresh handler: 10 s to schedulePeriodicSync and 37 s to
     * scheduleRetrySync. Each of those posts a single profile sync two seconds later, so nothing
     * here repeats on its own.
     */
    public final void scheduleChecks() {
        final Handler h = new Handler();
        h.postDelayed(() -> schedulePeriodicSync(h), 10000);
        h.postDelayed(() -> scheduleRetrySync(h), 37000);
    }

    /**
     * Battery dialog: the OK button asks the system to exempt this package from battery
     * optimisation, only when it is not already exempt. A missing settings screen is ignored and
     * the dialog is dismissed in every case.
     */
    public final void showBatteryDialog() {
        final View dialogView = LayoutInflater.from(OpenVPNClient.this).inflate(LayoutIds.dialog_box, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(OpenVPNClient.this).create();

        TextView titleView = dialogView.findViewById(IdRes.dialog_title);
        TextView messageView = dialogView.findViewById(IdRes.dialog_message);
        TextView cancelButton = dialogView.findViewById(IdRes.dialog_cancel);
        TextView okButton = dialogView.findViewById(IdRes.dialog_ok_text);
        RelativeLayout okLayout = dialogView.findViewById(IdRes.dialog_ok);

        dialogView.findViewById(IdRes.dialog_header).setBackgroundColor(getConfig().getAccentColor());
        okLayout.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        messageView.setTextColor(getConfig().getPreferredIcon());
        messageView.setText(StringIds.battery_optimization_message);
        cancelButton.setTextColor(getConfig().getAccentColor());
        okButton.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        titleView.setTextColor(Color.WHITE);

        titleView.setText(StringDecoder.decode("", ""));
        okButton.setText(StringDecoder.decode("", ""));

        cancelButton.setOnClickListener(v -> alertDialog.dismiss());
        okLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    PowerManager pm = (PowerManager) getSystemService(StringDecoder.decode("", ""));
                    // Already exempt packages skip the request and only close the dialog.
                    if (!pm.isIgnoringBatteryOptimizations(getPackageName())) {
                        Intent intent = new Intent(StringDecoder.decode("", ""));
                        intent.setData(Uri.parse(StringDecoder.decode("", "") + getPackageName()));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            StringDecoder.decode("", "");
                            StringDecoder.decode("", "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    alertDialog.dismiss();
                }
            }
        });

        alertDialog.setView(dialogView);
        alertDialog.setCancelable(true);
        alertDialog.getWindow().getAttributes().windowAnimations = AnimationRes.AnimationSlideDown;
        alertDialog.show();
    }
    /**
     * Shows the stored notice when its level is above 166: "200" shows it, "166" does not. An
     * empty level becomes the decoded default, and a non-numeric one throws and is logged.
     */
    public final void checkExpiryNotice() {
        try {
            String remainingCredit;
            remainingCredit = getPref().getString(EncodedStrings.KEY_NOTICE_LEVEL, StringDecoder.decode("", ""));
            int credit = Integer.parseInt(remainingCredit.isEmpty() ? StringDecoder.decode("", "") : remainingCredit);


            if (166 < credit) {
                // showInfoDialog takes (message, link): the stored title becomes the dialog text,
                // and the stored message becomes the link that the primary button opens.
                showInfoDialog(
                        getPref().getString(EncodedStrings.KEY_NOTICE_TITLE, StringDecoder.decode("", "")),
                        getPref().getString(EncodedStrings.KEY_NOTICE_MESSAGE, "")
                );
            }
        } catch (Exception e) {
            LogUtils.error(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Confirmation dialog kept in the dialog field: continue runs clearAppDataAndDismiss and
     * cancel dismisses. It is not cancelable, so only those two buttons close it.
     */
    public final void showConfirmDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        View dialogView = LayoutInflater.from(OpenVPNClient.this).inflate(LayoutIds.dialog_box, null);

        dialog = new AlertDialog.Builder(OpenVPNClient.this).create();

        RelativeLayout conView = dialogView.findViewById(IdRes.dialog_ok);

        TextView titleView = dialogView.findViewById(IdRes.dialog_title);
        TextView messageView = dialogView.findViewById(IdRes.dialog_message);
        TextView continueButton = dialogView.findViewById(IdRes.dialog_ok_text);
        TextView cancelButton = dialogView.findViewById(IdRes.dialog_cancel);

        messageView.setTextColor(getConfig().getPreferredIcon());
        cancelButton.setTextColor(getConfig().getAccentColor());

        dialogView.findViewById(IdRes.dialog_header).setBackgroundColor(getConfig().getAccentColor());
        conView.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));

        titleView.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        continueButton.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);

        titleView.setText(StringDecoder.decode("", ""));
        messageView.setText(StringDecoder.decode("", ""));
        continueButton.setText(StringDecoder.decode("", ""));
        cancelButton.setText(StringDecoder.decode("", ""));

        conView.setOnClickListener(this::clearAppDataAndDismiss);
        dialogView.findViewById(IdRes.dialog_cancel_container).setOnClickListener(this::dismissDialog);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = AnimationRes.AnimationSlideDown;
        dialog.show();
    }


    /**
     * Stores the login mode and a "mode set" flag, applies the mode to the config and logs. Three
     * seconds later it dismisses any dialog, opens LoginActivity and finishes this screen; the
     * delay uses a Handler of the calling thread, which therefore needs a looper.
     */
    public final void switchModeAndRelogin(boolean authFlag) {
        getEditor().putBoolean(EncodedStrings.KEY_LOGIN_MODE, authFlag);
        getEditor().putBoolean(EncodedStrings.KEY_LOGIN_MODE_SET, true);
        getConfig().setLoginMode(authFlag);
        getEditor().apply();
        Logger2.log(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
        );

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getDialog(OpenVPNClient.this) != null && getDialog(OpenVPNClient.this).isShowing()) {
                    getDialog(OpenVPNClient.this).dismiss();
                }
                startActivity(new Intent(OpenVPNClient.this, LoginActivity.class));
                finish();
            }
        }, 3000);
    }
    /**
     * One-button dialog kept in a local, not in the dialog field, so dismissDialog and the back
     * handler do not see it; it is not cancelable, so OK is the way out.
     */
    public final void showMessageDialog(String message) {
        View dialogView = LayoutInflater.from(OpenVPNClient.this).inflate(LayoutIds.dialog_box, null);
        AlertDialog alertDialog = new AlertDialog.Builder(OpenVPNClient.this).create();

        TextView titleView = dialogView.findViewById(IdRes.dialog_title);
        TextView messageView = dialogView.findViewById(IdRes.dialog_message);
        TextView okButton = dialogView.findViewById(IdRes.dialog_ok_text);
        RelativeLayout okLayout = dialogView.findViewById(IdRes.dialog_ok);

        messageView.setTextColor(getConfig().getPreferredIcon());
        dialogView.findViewById(IdRes.dialog_header).setBackgroundColor(getConfig().getAccentColor());
        okLayout.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        okButton.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        titleView.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);

        titleView.setText(StringDecoder.decode("", ""));
        messageView.setText(message);
        okButton.setText(StringDecoder.decode("", ""));
        dialogView.findViewById(IdRes.dialog_cancel).setVisibility(View.GONE);

        okLayout.setOnClickListener(v -> alertDialog.dismiss());

        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);
        alertDialog.getWindow().getAttributes().windowAnimations = AnimationRes.AnimationSlideDown;
        alertDialog.show();
    }

    /**
     * Connectivity check dialog: pressing the button shows a checking text, disables the button
     * and runs the probe below after one second; the close button dismisses through dismissDialog.
     */
    public final void showProfileDialog() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();

        View view = LayoutInflater.from(this).inflate(LayoutIds.dialog_message_layout, null);
        dialog = new AlertDialog.Builder(this).create();

        TextView title_text_view = view.findViewById(IdRes.dialog_title);
        TextView message_text_view = view.findViewById(IdRes.dialog_message);
        RelativeLayout button_layout = view.findViewById(IdRes.dialog_button_layout);
        TextView button1 = view.findViewById(IdRes.dialog_button_close);
        TextView button2 = view.findViewById(IdRes.dialog_button_text);

        message_text_view.setTextColor(getConfig().getTextColor());
        button1.setTextColor(getConfig().getAccentColor());
        view.findViewById(IdRes.dialog_header).setBackgroundColor(getConfig().getAccentColor());
        button_layout.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        title_text_view.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        button2.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);

        title_text_view.setText(StringDecoder.decode("", ""));
        message_text_view.setText(StringDecoder.decode("", ""));
        button2.setText(StringDecoder.decode("", ""));
        button1.setText(StringDecoder.decode("", ""));


        button_layout.setOnClickListener(v -> {
            message_text_view.setText(StringDecoder.decode("", ""));
            button2.setEnabled(false);
            button2.setText(StringDecoder.decode("", ""));
            // the check's network part runs off the main thread; the dialog is updated on it
            new Handler().postDelayed(() -> new Thread(() -> {
                String url2 = StringDecoder.decode("", "");
                String connected = StringDecoder.decode("", "");
                String disconnected = StringDecoder.decode("", "");
                HttpURLConnection conn = null;
                try {
                    URL obj = new URL(url2);
                    // the check goes through an HTTP proxy on port 80
                    conn = (HttpURLConnection) obj.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(StringDecoder.decode("", ""), 80)));
                    conn.setRequestMethod(StringDecoder.decode("", ""));
                    conn.setConnectTimeout(3000);
                    conn.connect();
                    @SuppressWarnings("unused") int contentLen = conn.getContentLength();
                    // The whole body is read only to count its bytes; the content length and
                    // markSupported results are not used.
                    InputStream is = conn.getInputStream();
                    byte[] buffer = new byte[4096];
                    int read;
                    int length = 0;
                    while ((read = is.read(buffer)) != -1) {
                        length += read;
                    }
                    @SuppressWarnings("unused") boolean marksupported = is.markSupported();
                    // A body of exactly 333 bytes counts as connected without looking at the
                    // status; otherwise HTTP 200 counts as connected and any other status as
                    // disconnected. Each of the three outcomes re-enables the button on the UI
                    // thread.
                    if (length == 333) {
                        runOnUiThread(() -> {
                        message_text_view.setText(connected);
                        button2.setText(StringDecoder.decode("", ""));
                        button2.setEnabled(true);
                        });
                    } else if (conn.getResponseCode() == 200) {
                        runOnUiThread(() -> {
                        message_text_view.setText(connected);
                        button2.setText(StringDecoder.decode("", ""));
                        button2.setEnabled(true);
                        });
                    } else {
                        is.close();
                        runOnUiThread(() -> {
                        message_text_view.setText(disconnected);
                        button2.setText(StringDecoder.decode("", ""));
                        button2.setEnabled(true);
                        });
                    }
                } catch (MalformedURLException e) {
                } catch (IOException e1) {
                    // A connect failure, including the 3-second connect timeout, lands here and
                    // reports disconnected.
                    runOnUiThread(() -> {
                    button2.setText(StringDecoder.decode("", ""));
                    button2.setEnabled(true);
                    message_text_view.setText(disconnected);
                    });
                } finally {
                    // releases the stream and the socket
                    if (conn != null) conn.disconnect();
                }
            }).start(), 1000);
        });

        button1.setOnClickListener(view6 -> dismissDialog(view6));

        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = AnimationRes.dialog_animation;
        dialog.show();


    }

    /**
     * Shows the stored KEY_MESSAGE text, typed out by typeText on a worker thread; the dialog is a
     * local, the close button is hidden and the remaining button dismisses.
     */
    public final void showPingDialog() {

        View view = LayoutInflater.from(this).inflate(LayoutIds.dialog_message_layout, null);

        AlertDialog dialog = new AlertDialog.Builder(this).create();

        TextView title_text_view = view.findViewById(IdRes.dialog_title);
        TextView message_text_view = view.findViewById(IdRes.dialog_message);
        TextView button2 = view.findViewById(IdRes.dialog_button_text);
        RelativeLayout button_layout = view.findViewById(IdRes.dialog_button_layout);

        view.findViewById(IdRes.dialog_header).setBackgroundColor(getConfig().getAccentColor());
        button_layout.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        message_text_view.setTextColor(getConfig().getTextColor());
        button2.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        title_text_view.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);

        title_text_view.setText(StringDecoder.decode("", ""));
        button2.setText(StringDecoder.decode("", ""));
        view.findViewById(IdRes.dialog_button_close).setVisibility(View.GONE);

        button_layout.setOnClickListener(v -> {
            dialog.dismiss();
        });

        final String url = getPref().getString(KEY_MESSAGE, "");
        new Thread(() -> typeText(url, message_text_view)).start();
        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = AnimationRes.dialog_animation;
        dialog.show();
    }

    public final void connectVpnProfile() {
        try {
            VpnControl.connect(getPref().getString(KEY_PROFILE_ID, ""), getPref().getString(KEY_PROFILE_DATA, ""), getConfig().getConnectOptions());
            // isReloading is cleared whether or not connect throws, so a later onResume can
            // schedule the retry again.
            isReloading = false;
        } catch (Exception e) {
            isReloading = false;
        }
    }

    /**
     * Manual sync from the drawer: shows the spinning sync sheet and fetches from the stored
     * update URL. When the response's version is newer than the stored one, the stored server and
     * network lists and texts are replaced and the screen is refreshed; otherwise the stored
     * message is shown again.
     */
    public final void syncRemoteServers() {
        new Logger2(this);
        isSyncing = true;
        String url = getPref().getString(KEY_UPDATE_URL, "");
        startRotation();
        new ServerSyncTask(url, getConfig().getServerType(), autoConnect, new ServerSyncTask.Callback() {
            @Override
            public void onError(String error) {
                setSyncing(OpenVPNClient.this, false);
                hideSheet();
                Logger2.log(Base64Util.decode(StringDecoder.decode("", "")), Base64Util.decode(StringDecoder.decode("", "")));
            }

            @Override
            public void onResponse(String result) {
                setSyncing(OpenVPNClient.this, false);
                // The response is decrypted before parsing; a payload that does not parse throws
                // inside the try and only clears isSyncing.
                final String decryptedJson = TextCodec.decryptString(result);
                hideSheet();
                try {
                    JSONArray saddOredited = new JSONArray();
                    JSONArray naddOredited = new JSONArray();
                    JSONObject adserver_all = new JSONObject(decryptedJson);
                    if (getConfig().isNewerVersion(adserver_all.getString(StringDecoder.decode("", "")), getPref().getString(KEY_CONFIG_VERSION, StringDecoder.decode("", "")))) {
                        // Servers take the remote array first and then the user's added or edited
                        // entries; networks take two remote arrays and then the user's entries, so
                        // the user's entries end up after the remote ones.
                        if (adserver_all.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                            for (int x = 0; x < adserver_all.getJSONArray(StringDecoder.decode("", "")).length(); x++) {
                                saddOredited.put(adserver_all.getJSONArray(StringDecoder.decode("", "")).getJSONObject(x));
                            }
                        }
                        if (adserver_all.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                            for (int y = 0; y < adserver_all.getJSONArray(StringDecoder.decode("", "")).length(); y++) {
                                naddOredited.put(adserver_all.getJSONArray(StringDecoder.decode("", "")).getJSONObject(y));
                            }
                        }
                        if (adserver_all.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                            for (int z = 0; z < adserver_all.getJSONArray(StringDecoder.decode("", "")).length(); z++) {
                                naddOredited.put(adserver_all.getJSONArray(StringDecoder.decode("", "")).getJSONObject(z));
                            }
                        }
                        if (addOrEditedServers().length() != 0) {
                            for (int z = 0; z < addOrEditedServers().length(); z++) {
                                saddOredited.put(addOrEditedServers().getJSONObject(z));
                            }
                        }
                        if (addOrEditedNetwork().length() != 0) {
                            for (int z = 0; z < addOrEditedNetwork().length(); z++) {
                                naddOredited.put(addOrEditedNetwork().getJSONObject(z));
                            }
                        }
                        // Both merged lists are stored and reloaded into memory before the
                        // positions and texts below are written.
                        getServerData().save(StringDecoder.decode("", ""), saddOredited.toString());
                        getNetworkData().save(StringDecoder.decode("", ""), naddOredited.toString());
                        loadServerArrayDragaPosition();
                        loadNetworkArrayDragaPosition();

                        // With both stored flags on, a third flag is set; otherwise it is cleared
                        // and both positions are written back, the network one recomputed by
                        // getNetworkPositionN.
                        if (getPref().getBoolean(StringDecoder.decode("", ""), false) && getPref().getBoolean(StringDecoder.decode("", ""), false)) {
                            getEditor().putBoolean(StringDecoder.decode("", ""), true).apply();
                        } else {
                            getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
                            getEditor().putInt(KEY_SERVER_POSITION, getPref().getInt(KEY_SERVER_POSITION, 0)).apply();
                            getEditor().putInt(KEY_NETWORK_POSITION, getNetworkPositionN()).apply();
                        }
                        getEditor().putString(KEY_CONFIG_VERSION, adserver_all.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(KEY_MESSAGE, adserver_all.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(KEY_NOTICE_TITLE, adserver_all.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(KEY_NOTICE_LINK, adserver_all.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(KEY_SUPPORT_INFO, adserver_all.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(KEY_CONTACT_INFO, adserver_all.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(KEY_EXTRA_INFO, adserver_all.getString(StringDecoder.decode("", ""))).apply();
                        // Secret fields go through TextCodec.decryptSecret before storing; the two
                        // optional ones are stored as empty strings when the response lacks them.
                        getEditor().putString(KEY_CONFIG_SECRET, TextCodec.decryptSecret(adserver_all.getString(StringDecoder.decode("", "")))).apply();
                        getEditor().putString(KEY_ENCODED_SECRET, adserver_all.has(StringDecoder.decode("", "")) ? Base64Util.encodeWithKey(TextCodec.decryptSecret(adserver_all.getString(StringDecoder.decode("", ""))), TextCodec.hexToString(Base64Util.ENCODING_KEY)) : "").apply();
                        getEditor().putString(KEY_OPTIONAL_SECRET, adserver_all.has(StringDecoder.decode("", "")) ? TextCodec.decryptSecret(adserver_all.getString(StringDecoder.decode("", ""))) : "").apply();

                        // An optional nested config array is applied through loadConfigJson.
                        if (adserver_all.has(StringDecoder.decode("", ""))) {
                            runLoadConfigJson(OpenVPNClient.this, adserver_all.getJSONArray(StringDecoder.decode("", "")).toString());
                        }
                        getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();

                        runUpdateUiState(OpenVPNClient.this);
                        reLoad_Configs();
                        refreshServerView();
                        refreshSelectedNode();
                        getDataText(OpenVPNClient.this).setText(String.format(StringDecoder.decode("", ""), adserver_all.getString(StringDecoder.decode("", ""))));
                        getActionText(OpenVPNClient.this).setText(MODE_LABELS[getPref().getInt(StringDecoder.decode("", ""), 0)]);

                        // The release message is typed out in the message dialog after the screen
                        // has been refreshed.
                        showMessageDialog(StringDecoder.decode("", ""), adserver_all.getString(StringDecoder.decode("", "")));

                        submitReloadProfileIntent(getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));

                    } else {
                        // Same or older version: nothing is replaced and the previously stored
                        // message is shown.
                        showMessageDialog(StringDecoder.decode("", ""), getPref().getString(KEY_MESSAGE, ""));
                    }
                } catch (Exception e) {
                    // Any failure while merging clears the sync flag; lists already saved stay
                    // saved.
                    setSyncing(OpenVPNClient.this, false);
                }
            }
        }).start();
    }

    public final int getServerPosition() {
        // Every path returns 0, which callers pass to setVisibility; 0 equals View.VISIBLE, so
        // those views are shown. The length call's result is not used.
        if (getConfig().getServerType().equals(StringDecoder.decode("", ""))) return 0;
        networkArrayDragaPosition().length();
        return 0;
    }

    /**
     * Blocking probe that must run off the main thread, where network I/O throws
     * NetworkOnMainThreadException; scheduleProbe starts it on a worker. Success dismisses the
     * dialog and starts the tunnel on the UI thread, failure re-enables the action and shows the
     * failure text.
     */
    public final void probeConnection(AlertDialog dialog, TextView statusText, TextView actionText) {
        try{
            URL url = new URL(StringDecoder.decode("", ""));
            String failureText = StringDecoder.decode("", "");
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(StringDecoder.decode("", ""), 80)));
                urlConnection.setRequestMethod(StringDecoder.decode("", ""));
                urlConnection.setConnectTimeout(3000);
                urlConnection.connect();
                urlConnection.getContentLength();
                InputStream in = urlConnection.getInputStream();
                byte[] buffer = new byte[4096]; // this is some buffer we create ourselves
                int n;
                int m = 0;
                while ( (n = in.read(buffer)) != -1 ) {
                    m+=n;
                }
                in.markSupported();
                // Same rule as the profile dialog: a 333-byte body or HTTP 200 counts as
                // reachable.
                if (m == 333){
                    runOnUiThread(() -> {
                    dialog.dismiss();
                    startTunnel();
                    });
                }else{
                    if (urlConnection.getResponseCode() == 200) {
                        runOnUiThread(() -> {
                        dialog.dismiss();
                        startTunnel();
                        });
                    }else{
                        in.close();
                        runOnUiThread(() -> {
                        statusText.setText(failureText);
                        actionText.setText(StringDecoder.decode("", ""));
                        actionText.setEnabled(true);
                        });
                    }
                }
            } catch (IOException i) {
                runOnUiThread(() -> {
                actionText.setText(StringDecoder.decode("", ""));
                actionText.setEnabled(true);
                statusText.setText(failureText);
                });
            } finally {
                // releases the stream and the socket
                if (urlConnection != null) urlConnection.disconnect();
            }
        } catch(MalformedURLException e) {
        }
    }

    /**
     * Shows a checking text and disables the action at once, then one second later starts
     * probeConnection on a worker thread.
     */
    public final void scheduleProbe(TextView statusText, TextView actionText,  AlertDialog dialog, View v){
        statusText.setText(StringDecoder.decode("", ""));
        actionText.setEnabled(false);
        actionText.setText(StringDecoder.decode("", ""));
        Handler handler = new Handler();
        // the probe's network part runs off the main thread; probeConnection updates the views on it
        handler.postDelayed(
                () -> new Thread(() -> probeConnection(dialog, statusText, actionText)).start()
        , 1000);
    }

    /**
     * Back handling, in this order: expanded list sheet with open drawer closes both; open drawer
     * alone closes it; expanded list sheet alone collapses it; expanded sync sheet hides it.
     * Otherwise any showing dialog is dismissed and the exit dialog is shown. The callback stays
     * enabled, so the default back behaviour never finishes this activity.
     */
    public void registerBackCallback() {
        getOnBackPressedDispatcher()
                .addCallback(
                        this,
                        new OnBackPressedCallback(true) {

                            @Override
                            public void handleOnBackPressed() {

                                if (getBottomSheet(OpenVPNClient.this).getState() == BottomSheetBehavior.STATE_EXPANDED && isDrawerOpen()) {
                                    closeDrawer();
                                    getBottomSheet(OpenVPNClient.this).setState(BottomSheetBehavior.STATE_COLLAPSED);
                                    return;
                                } else if (getBottomSheet(OpenVPNClient.this).getState() == BottomSheetBehavior.STATE_COLLAPSED && isDrawerOpen()) {
                                    closeDrawer();
                                    return;
                                } else if(getBottomSheet(OpenVPNClient.this).getState() == BottomSheetBehavior.STATE_EXPANDED && !isDrawerOpen()){
                                    getBottomSheet(OpenVPNClient.this).setState(BottomSheetBehavior.STATE_COLLAPSED);
                                    return;
                                }
                                else if(getBottomSheetAlt(OpenVPNClient.this).getState() == BottomSheetBehavior.STATE_EXPANDED){
                                    hideSheet();
                                    return;
                                }
                                else if (getDialog(OpenVPNClient.this) != null && getDialog(OpenVPNClient.this).isShowing()) {
                                    // No return here: after dismissing the open dialog the exit
                                    // dialog below is still shown.
                                    getDialog(OpenVPNClient.this).dismiss();
                                }

                                View v = LayoutInflater.from(OpenVPNClient.this).inflate(LayoutIds.exitDialog, null);
                                // The exit dialog replaces the dialog field; its option button
                                // runs onOpenSettingsClick and its cancel button onExitClick.
                                setDialog(OpenVPNClient.this,new AlertDialog.Builder(OpenVPNClient.this).create());
                                RelativeLayout setOpts = v.findViewById(IdRes.dialogOptionButton);
                                TextView okExitText = v.findViewById(IdRes.dialogOptionText);
                                TextView titleText = v.findViewById(IdRes.dialogMessageText);
                                TextView toCollapse = v.findViewById(IdRes.dialogOptionSubText);
                                TextView Ok = v.findViewById(IdRes.dialogCancelText);
                                titleText.setTextColor(getConfig().getTextColor());
                                Ok.setTextColor(getConfig().getAccentColor());
                                v.findViewById(IdRes.dialogHeader).setBackgroundColor(getConfig().getAccentColor());
                                setOpts.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
                                okExitText.setTextColor(
                                        getConfig().isLightTheme()
                                                ? Color.BLACK
                                                : Color.WHITE);
                                toCollapse.setTextColor(
                                        getConfig().isLightTheme()
                                                ? Color.BLACK
                                                : Color.WHITE);
                                okExitText.setText(StringDecoder.decode("", ""));
                                titleText.setText(StringDecoder.decode("", ""));
                                Ok.setText(StringDecoder.decode("", ""));
                                toCollapse.setText(StringDecoder.decode("", ""));
                                setOpts.setOnClickListener(v1 -> onOpenSettingsClick(v1));
                                v.findViewById(IdRes.dialogCancelButton).setOnClickListener(v1 -> onExitClick(v1));
                                getDialog(OpenVPNClient.this).setView(v);
                                getDialog(OpenVPNClient.this).setCancelable(true);
                                getDialog(OpenVPNClient.this).getWindow().getAttributes().windowAnimations = AnimationRes.dialogAnimation;
                                getDialog(OpenVPNClient.this).show();
                            }

                            // Dismisses the exit dialog and starts the decoded action and category
                            // as a new task; this screen keeps running underneath.
                            public final void onOpenSettingsClick(View v) {
                                if (getDialog(OpenVPNClient.this) != null && getDialog(OpenVPNClient.this).isShowing()) {
                                    getDialog(OpenVPNClient.this).dismiss();
                                }


                                Intent detailIntent = new Intent(StringDecoder.decode("", ""));
                                detailIntent.addCategory(StringDecoder.decode("", ""));
                                detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(detailIntent);
                            }

                            // Calls resetTrafficStats when the service runs, dismisses the dialog,
                            // removes the task and then exits the process, so nothing after
                            // System.exit runs in this process.
                            public final void onExitClick(View v) {
                                if (PrideVexService.isRunning()) {
                                    resetTrafficStats();
                                }
                                if (getDialog(OpenVPNClient.this) != null && getDialog(OpenVPNClient.this).isShowing()) {
                                    getDialog(OpenVPNClient.this).dismiss();
                                }
                                finishAndRemoveTask();
                                System.exit(0);
                            }
                        });
    }
    /**
     * Closes the drawer unconditionally, unlike closeDrawer, which checks first.
     */
    public void closeMenuDrawer(){
        drawerLayout.closeDrawer(GravityCompat.START);
    }
    /**
     * Dismisses the given dialog, then starts the tunnel.
     */
    public final void dismissAndStart(AlertDialog dialog, View v){
        dialog.dismiss();
        startTunnel();
    }

    /**
     * Handles drawer items; every branch closes the drawer first. Returning true marks the item
     * selected; two settings paths and the failed system-settings path return false instead.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == IdRes.navSettings) {
            closeDrawer();
            // The server address chooses the settings screen: one decoded value opens
            // OpenVPNPrefs, another v2raySettingsActivity, and anything else advanceSettings.
            if (getConfig().getServerAddress().equals(StringDecoder.decode("", ""))){
                startActivity(new Intent(this, OpenVPNPrefs.class));
                return false;
            }
            else if (getConfig().getServerAddress().equals(StringDecoder.decode("", ""))){
                startActivity(new Intent(this, v2raySettingsActivity.class));
                return false;
            }
            startActivity(new Intent(this, advanceSettings.class));
        } else if (id == IdRes.navCredentials) {
            closeDrawer();
            // The credentials dialog and the app manager open only when Logger.isPro() is false;
            // otherwise the tap only closes the drawer.
            if(!Logger.isPro()){
                showCredentialsDialog();
            }

        } else if (id == IdRes.navPing) {
            closeDrawer();
            showPingDialog();
        } else if (id == IdRes.navSwitchMode) {
            closeDrawer();
            if(PrideVexService.isRunning()) {
                resetTrafficStats();
            }
            switchModeAndRelogin(false);
        } else if(id == IdRes.navProfile) {
            closeDrawer();
            showProfileDialog();
        } else if (id == IdRes.navSyncServers) {
            closeDrawer();
            clearLastConfig();
            syncRemoteServers();
        } else if (id == IdRes.navThemeColor) {
            closeDrawer();
            new ColorChooserFragment()
                    .preselect(getConfig().getAccentColor())
                    .show(
                            getSupportFragmentManager(), StringDecoder.decode("", ""));
        } else if (id == IdRes.navSystemSettings) {
            closeDrawer();
            Intent i = new Intent(StringDecoder.decode("", ""));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Tries one component name and, on any failure, a second one; if both fail it logs a
            // message and returns false.
            try {
                closeDrawer();
                i.setClassName(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                startActivity(i);
            }catch (Exception e){
                try {
                    closeDrawer();
                    i.setClassName(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    startActivity(i);
                }catch (Exception e2){
                    Logger2.log(
                            resString(StringIds.messageTitle),
                            StringDecoder.decode("", "")
                    );
                    return false;
                }
            }
        } else if (id == IdRes.navWifiTethering) {
            closeDrawer();
            startActivity(new Intent(this, wifiTethering.class));
        } else if (id == IdRes.navDns) {
            closeDrawer();
            Intent intent = new Intent(this, dnsActivity.class);
            startActivity(intent);
        } else if (id == IdRes.navAppManager) {
            closeDrawer();
            if(!Logger.isPro()) {
                startActivity(new Intent(this, PrideVexAppManager.class));
            }
        } else if(id == IdRes.navBattery) {
            closeDrawer();
            showBatteryDialog();
        }
        return true;
    }

    /**
     * Starts a profile sync unless one is running; errors are ignored.
     */
    public final void syncIfIdle(){
        try {
            if (!isSyncing) syncProfile();
        } catch (Exception ignored) {

        }
    }

    /**
     * Custom settings dialog: two text fields filled from stored strings and a third from the
     * config's port. Save passes the third field first, so saveCustomSettings parses that field's
     * text as the MTU; cancel clears the stored flag and unchecks the drawer checkbox.
     */
    public final void showCredentialsDialog(){
        View v = LayoutInflater.from(this).inflate(LayoutIds.credentialsDialog, null);
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        TextInputLayout inputLayout1 = v.findViewById(IdRes.firstInputLayout);
        inputLayout1.setBoxStrokeColor(getConfig().getAccentColor());
        EditText text = v.findViewById(IdRes.firstInput);
        text.setTextColor(getConfig().getTextColor());
        TextInputLayout inputLayout2 = v.findViewById(IdRes.secondInputLayout);
        inputLayout2.setBoxStrokeColor(getConfig().getAccentColor());
        EditText text2 = v.findViewById(IdRes.secondInput);
        text2.setTextColor(getConfig().getTextColor());
        TextInputLayout inputLayout3 = v.findViewById(IdRes.portInputLayout);
        inputLayout3.setBoxStrokeColor(getConfig().getAccentColor());
        EditText text3 = v.findViewById(IdRes.portInput);
        v.findViewById(IdRes.dialogHeader).setBackgroundColor(getConfig().getAccentColor());
        RelativeLayout setOpts = v.findViewById(IdRes.dialogSaveButton);
        TextView Ok = v.findViewById(IdRes.dialogCancelText);
        Ok.setTextColor(getConfig().getAccentColor());
        TextView tc1 = v.findViewById(IdRes.dialogOptionText);
        tc1.setTextColor(   getConfig().isLightTheme() ? Color.BLACK : Color.WHITE );
        TextView tc2 = v.findViewById(IdRes.dialogSaveText);
        tc2.setTextColor(   getConfig().isLightTheme() ? Color.BLACK : Color.WHITE );
        text.setText(getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        text2.setText(getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        text3.setText(String.valueOf(getConfig().getPort()));

        setOpts.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        setOpts.setOnClickListener(v12 -> saveCustomSettings(text3, text, text2, dialog, v12));


        v.findViewById(IdRes.dialogCancelButton).setOnClickListener(v1 -> onDisableDialogCancel(dialog, v1));

        dialog.setView(v);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = AnimationRes.dialogAnimation;
        dialog.show();
    }

    /**
     * Traffic callback: in and out are totals, diffIn and diffOut the amounts since the previous
     * update. The diffs are kept as the speeds that flushStats feeds to the graphs.
     */
    @Override
    public void onTrafficUpdate(long in, long out, long diffIn, long diffOut) {
        downloadSpeed = diffIn;
        uploadSpeed = diffOut;

        String dialogSpeedIn = AppSettings.formatByteCount(diffIn, true);
        String dialogSpeedOut = AppSettings.formatByteCount(diffOut, true);
        String download = AppSettings.formatByteCount(in, false);
        String upload = AppSettings.formatByteCount(out, false);
        downloadText.setText(download);
        downloadLabel.setText(upload);
        inSpeedText.setText(dialogSpeedIn);
        outSpeedText.setText(dialogSpeedOut);
        // downloadSpeed is a float, so concatenation prints a decimal: a diffIn of 1536 shows as
        // "1536.0" followed by the unit.
        downloadSpeedText.setText(downloadSpeed + getConfig().getDownloadUnit() + StringDecoder.decode("", ""));
        statusDetailText.setText(uploadSpeed + getConfig().getUploadUnit() + StringDecoder.decode("", ""));
        TextView expiryView = findViewById(IdRes.trafficStatusText);
        String encodedFirst;
        String encodedSecond;
        if (dialogSpeedIn.equals(StringDecoder.decode("", "")) && dialogSpeedOut.equals(StringDecoder.decode("", ""))) {
            encodedFirst = "";
            encodedSecond = "";
        } else {
            encodedFirst = "";
            encodedSecond = "";
        }
        expiryView.setText(StringDecoder.decode(encodedFirst, encodedSecond));
    }

    /**
     * Fetches remote config unless autoConnect2 is set, then posts syncIfIdle two seconds later on
     * the same handler; exceptions from the fetch are ignored.
     */
    public final void schedulePeriodicSync(Handler handler){
        try {
            if(!autoConnect2) {
                fetchRemoteConfig();
            }
        }catch(Exception ignored){

        }
        handler.postDelayed(()-> syncIfIdle(), 2000);
    }


    /**
     * One second later clears the storage flag through loadAfterStoragePermission.
     */
    public final void scheduleClearConfig(){
        Handler clearHandler = new Handler(Looper.getMainLooper());
        clearHandler.postDelayed(()-> loadAfterStoragePermission(), 1000);
    }

    /**
     * Like syncIfIdle, but a failure is logged with its message.
     */
    public final void trySyncProfile(){
        try {
            if (!isSyncing) syncProfile();
        } catch (Exception e) {
            Logger.log(StringDecoder.decode("", "") + e.getMessage());
        }
    }

    /**
     * Looks up the selected profile (null when there is no profile list) and hands it to
     * resolveExternalPkiAlias, which continues with connectWithProfile.
     */
    public final void resolvePkiAlias(){
        OpenVPNService.ProfileEntry profiles = findSelectedProfile();
        resolveExternalPkiAlias(profiles, this::connectWithProfile);

    }
    @Override
    public void onStateChanged(String s, String s1, int i, ConnectionState connectionState) {

        ConnectionState cs = ConnectionState.IDLE;
        // An IDLE state while the stored latch is 0 triggers a connection test; this part runs on
        // the calling thread.
        if(connectionState.equals(cs) && getPref().getInt(StringDecoder.decode("", ""), 0) == 0) SpeedtestUtil.testConnection(OpenVPNClient.this, connectionState.equals(cs));
        // The view work is posted to uiHandler so it runs on the main thread whatever thread
        // delivered the state.
        uiHandler.post(() -> updateState(connectionState, s));
    }

    /**
     * Same as schedulePeriodicSync, except that the follow-up two seconds later is trySyncProfile
     * and failures are logged.
     */
    public final void scheduleRetrySync(Handler handler){
        try {
            if(!autoConnect2) {
                fetchRemoteConfig();
            }
        } catch (Exception e) {
            Logger.log(StringDecoder.decode("", "") + e.getMessage());
        }
        handler.postDelayed(()-> trySyncProfile(), 2000);
    }

    /**
     * Removing first means repeated calls never queue a second tick; the next tick runs one second
     * after the latest call.
     */
    public final void restartUpdates() {
        cancelDelayedRunnable();
        delayHandler.postDelayed(updateRunnable, 1000);
    }

    public final void syncProfileSafely(){
        try {
            if (!isSyncing) syncProfile();
        } catch (Exception e) {
            Logger.log(StringDecoder.decode("", "") + e.getMessage());
        }
    }

    /**
     * Finds the profile whose name the config holds; returns null when there is no profile list.
     */
    public final OpenVPNService.ProfileEntry findSelectedProfile(){
        OpenVPNService.ProfileList list = profile_list();
        return list != null ? list.findProfile(getConfig().getSelectedProfileName()) : null;
    }

    /**
     * Fetches remote config unless autoConnect2 is set and posts syncProfileSafely three seconds
     * later; with scheduleConnectCheck's own three seconds, the sync comes about six seconds after
     * that call.
     */
    public final void scheduleDelayedSync(Handler handler){
        try {
            if(!autoConnect2) {
                fetchRemoteConfig();
            }
        } catch (Exception e) {
            Logger.log(StringDecoder.decode("", "") + e.getMessage());
        }
        handler.postDelayed(()-> syncProfileSafely(), 3000);
    }

    /**
     * On API 30 and later both the storage permission and all-files access are needed, below that
     * only the permission. When access is lacking the storage flag is set; when present it is
     * cleared a second later. Nothing is requested here and every exception is ignored.
     */
    public final void requestStoragePermissions(){
        try {
            boolean hasStorage = checkSelfPermission(StringDecoder.decode("", "")) == PackageManager.PERMISSION_GRANTED;
            boolean hasManageStorage;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                hasManageStorage = Environment.isExternalStorageManager();
                if (!hasStorage || !hasManageStorage) {
                    getConfig().setStorageFlag(Boolean.TRUE);
                } else {
                    scheduleClearConfig();
                }
            } else {
                if (!hasStorage)
                    getConfig().setStorageFlag(Boolean.TRUE);
                else scheduleClearConfig();
            }
        } catch (Exception ignored) {
        }
    }

    public final boolean handleOverflowItem(MenuItem item){
        // Ids 1 and 2 match the items showOverflowMenu adds; other ids do nothing. Item 2 copies
        // Logger's log text and logs a message only when the copy succeeded.
        switch(item.getItemId()) {
            case 1: {
                adapterHelper.refresh();
                break;
            }
            case 2: {
                if (TextCodec.copyToClipboard(this, Logger.getLogText())) {
                    Logger2.log(
                            resString(StringIds.messageTitle),
                            StringDecoder.decode("", "")
                    );
                }
                break;
            }
        }
        return true;
    }

    /**
     * Sets the root background; an OutOfMemoryError while loading it falls back to
     * defaultBackground.
     */
    public final void setBackgroundRes(int resId) {
        try {
            findViewById(IdRes.rootLayout).setBackgroundResource(resId);
        } catch (OutOfMemoryError e) {
            // Fall back to the default background when the image cannot be loaded
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            findViewById(IdRes.rootLayout).setBackgroundResource(DrawableRes.defaultBackground);
        }
    }

    /**
     * Popup on the sheet toggle with two items, ids 1 and 2, handled by handleOverflowItem.
     */
    public final void showOverflowMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.getMenu().add(1, 1, 1, StringDecoder.decode("", ""));
        popupMenu.getMenu().add(2, 2, 2, StringDecoder.decode("", ""));
        popupMenu.setOnMenuItemClickListener(this::handleOverflowItem);
        popupMenu.show();

    }

    /**
     * With keep-alive enabled and a live connection, resetTrafficStats runs 55 seconds later if
     * Logger still reports a connection then.
     */
    public final void scheduleDelayedStop() {
        if (getConfig().isKeepAliveEnabled() && Logger.isConnected() && autoConnect) {
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Logger.isConnected()) resetTrafficStats();
                }
            }, 55 * 1000);
        }
    }

    public final void toggleBottomSheet(View view) {
        // Uses the arrow's rotation, set by the sheet callback in initViews, as the current state:
        // 0 means collapsed, so expand; any other angle collapses.
        if (sheetArrow.getRotation() == 0.0F) {
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            return;
        }
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Ids match showMainMenu: 0 opens the start URL, 1 the confirm dialog, 2 exits the process and
     * 3 switches mode and goes to login; 2 and 3 call resetTrafficStats first when the service
     * runs.
     */
    public final boolean handleMenuItem(final MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        switch (itemId) {
            case 0:
                startActivity(new Intent(this, webActivity.class)
                        .putExtra(StringDecoder.decode("", ""), getConfig().getStartUrl()));
                break;
            case 1:
                showConfirmDialog();
                break;
            case 2:
                if (PrideVexService.isRunning()) this.resetTrafficStats();
                finishAndRemoveTask();
                System.exit(0);
                break;
            case 3:
                if (PrideVexService.isRunning()) this.resetTrafficStats();
                switchModeAndRelogin(false);
                break;
        }
        return true;
    }

    public final void showMainMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.getMenu().add(0, 0, 0, StringDecoder.decode("", ""));
        popupMenu.getMenu().add(1, 1, 1, StringDecoder.decode("", ""));
        popupMenu.getMenu().add(2, 2, 2, StringDecoder.decode("", ""));
        popupMenu.getMenu().add(3, 3, 3, StringDecoder.decode("", ""));
        popupMenu.setOnMenuItemClickListener(this::handleMenuItem);
        popupMenu.show();
    }

    /**
     * Drives the connect animation; showStatus is Logger's connection flag from updateUiState.
     * When configured and online: not yet CONNECTED but running starts the spinner and button
     * rotation once (guarded by isStarted); not running resets the view; CONNECTED stops the
     * animation and fills the progress. Otherwise everything stops and progress shows 100 or 0 by
     * autoConnect.
     */
    public final void updateConnectionState(boolean showStatus) {
        if (getConfig().isConfigured() && Logger2.isOnline(this)) {
            if (!autoConnect) {
                if (showStatus) {
                    if (!loadingView.isStarted()) {
                        loadingView.start();
                        connectButton.startAnimation(rotateAnimation);
                        progressBar.setProgressWithAnimation(0);
                    }
                    setBackgroundRes(DrawableRes.defaultBackground);
                    return;
                }

                // Reached when configured, online, not CONNECTED and not running.
                resetConnectionView(true);
                return;
            }

            connectButton.clearAnimation();
            setBackgroundRes(DrawableRes.defaultBackground);
            if (loadingView.isStarted()) loadingView.stop();
            progressBar.setProgressWithAnimation(100);
            if (rotateAnimation != null) rotateAnimation.cancel();
            return;
        }


        connectButton.clearAnimation();
        setBackgroundRes(autoConnect ? DrawableRes.defaultBackground : DrawableRes.defaultBackground);
        if (loadingView.isStarted()) loadingView.stop();
        progressBar.setProgressWithAnimation(autoConnect ? 100 : 0);
        if (rotateAnimation != null) rotateAnimation.cancel();
        resetConnectionView(!showStatus);
    }

    /**
     * The refresh icon rebuilds configs first, then refreshes both panels and the UI state.
     */
    public final void onRefreshClicked(View view) {
        beforeRefresh();
        refresh();
    }

    /**
     * Two-button dialog in the dialog field: the secondary button dismisses, and the primary one
     * opens link through openUrlInBrowser, which dismisses as well.
     */
    public final void showInfoDialog(String message, String link) {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        @SuppressLint("InflateParams")
        View union = LayoutInflater.from(this).inflate(LayoutIds.dialogContent, null);
        dialog = new AlertDialog.Builder(this).create();
        TextView title = union.findViewById(IdRes.dialogTitle);
        TextView message1 = union.findViewById(IdRes.dialogMessage);
        TextView yes = union.findViewById(IdRes.dialogSecondaryText);
        TextView no = union.findViewById(IdRes.dialogPrimaryText);
        RelativeLayout dialogContent = union.findViewById(IdRes.dialogPrimaryButton);
        yes.setTextColor(getConfig().getPrimaryColor());
        union.findViewById(IdRes.dialogHeader).setBackgroundColor(getConfig().getPrimaryColor());
        dialogContent.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        message1.setTextColor(getConfig().getTextColor());
        title.setText(StringDecoder.decode("", ""));
        message1.setText(message);
        yes.setText(StringDecoder.decode("", ""));
        no.setText(StringDecoder.decode("", ""));
        union.findViewById(IdRes.dialogSecondaryButton).setOnClickListener(this::dismissDialog);
        dialogContent.setOnClickListener(view -> openUrlInBrowser(link, view));
        dialog.setView(union);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = AnimationRes.dialogStyle;
        dialog.show();
    }

    /**
     * Pro users cannot change the box: it snaps back to the stored value, which triggers a second
     * call that changes nothing. Everyone else has the new value stored.
     */
    public final void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
        if (Logger.isPro()) {
            checkBox.setChecked(getPref().getBoolean(StringDecoder.decode("", ""), false));
        } else {
            getEditor().putBoolean(StringDecoder.decode("", ""), isChecked).apply();
        }
    }

    /**
     * Posts showMessageDialog to the UI thread so that callers on other threads do not create its
     * Handler off the main looper.
     */
    public final void showMessageDialogOnUiThread(String title, String message) {
        runOnUiThread(() -> this.showMessageDialog(title, message));
    }

    /**
     * Calls resetTrafficStats before showing anything, then a two-button dialog: secondary runs
     * onStartClicked, primary onStopClicked, which also sends the user to login.
     */
    public final void showAlertDialog(String title, String message) {
        resetTrafficStats();
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        @SuppressLint("InflateParams")
        View customContent = LayoutInflater.from(this).inflate(LayoutIds.dialogContent, null);
        dialog = new AlertDialog.Builder(this).create();
        TextView titleView = customContent.findViewById(IdRes.dialogTitle);
        TextView contentView = customContent.findViewById(IdRes.dialogMessage);
        TextView yesButton = customContent.findViewById(IdRes.dialogSecondaryText);
        TextView noButton = customContent.findViewById(IdRes.dialogPrimaryText);
        RelativeLayout dialogButton = customContent.findViewById(IdRes.dialogPrimaryButton);
        yesButton.setTextColor(getConfig().getPrimaryColor());
        customContent.findViewById(IdRes.dialogHeader).setBackgroundColor(getConfig().getPrimaryColor());
        dialogButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        contentView.setTextColor(getConfig().getTextColor());
        titleView.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        titleView.setText(title);
        contentView.setText(message);
        yesButton.setText(StringDecoder.decode("", ""));
        noButton.setText(StringDecoder.decode("", ""));
        customContent.findViewById(IdRes.dialogSecondaryButton).setOnClickListener(this::onStartClicked);
        dialogButton.setOnClickListener(this::onStopClicked);
        dialog.setView(customContent);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = AnimationRes.dialogStyle;
        dialog.show();
    }

    /**
     * Only when online: builds the device info string and, if both username and password are
     * stored, starts an HttpFetcher account check against the stored URL. Callbacks restart the
     * refresh loop (onMessage), store the expiry text and server key (onPair), or mark the expiry
     * red and show the alert (onCancel, onComplete); each stops the fetcher at the end.
     */
    public final void updateDeviceInfo() {
        if (Logger2.isOnline(this)) {
            String decryptedUrl = getPref().getString(EncodedStrings.KEY_SERVER_URL, "");
            String username = getPref().getString(EncodedStrings.KEY_USERNAME, "");
            String password = getPref().getString(EncodedStrings.KEY_PASSWORD, "");
            String deviceModel = Build.MODEL;
            String androidId = deviceId();
            // Username, device id, model, password, the secure setting and the extra info are
            // joined with decoded separators, in that order.
            getConfig().setDeviceInfo(
                    username
                            + StringDecoder.decode("", "")
                            + androidId
                            + StringDecoder.decode("", "")
                            + deviceModel
                            + StringDecoder.decode("", "")
                            + password
                            + StringDecoder.decode("", "")
                            + getSecureSetting()
                            + StringDecoder.decode("", "")
                            + getPref().getString(EncodedStrings.KEY_EXTRA_INFO, ""));

            expiryText.setTextColor(getConfig().getPrimaryColor());
            // Without both credentials no fetcher is created, so adHelper keeps any earlier
            // instance.
            if (!username.isEmpty() && !password.isEmpty()) {
                expiryText.setVisibility(View.VISIBLE);
                String encryptedData = StringDecoder.decode("", "")
                        + username
                        + StringDecoder.decode("", "") + password + StringDecoder.decode("", "")
                        + androidId + StringDecoder.decode("", "") + deviceModel;

                // The field is replaced on each call; the callbacks stop the fetcher stored in the
                // field when they run.
                adHelper = new HttpFetcher(decryptedUrl, encryptedData, getConfig().getUserAgent(), autoConnect, new HttpFetcher.FetchListener() {
                    @Override
                    public void onMessage(String message) {
                        try {
                            // A message result only restarts the one-second refresh loop.
                            restartUpdates();
                        } finally {
                            getAdHelper(OpenVPNClient.this).stop();
                        }
                    }

                    @Override
                    public void onPair(String key, String token)  {
                        try {
                            // The Base64-decoded key is compared with a fixed decoded value: on a
                            // match a fixed text becomes the expiry; otherwise the key is read as
                            // a date and the expiry text is built from formatDate and
                            // runDaysUntil.
                            if (Objects.equals(Base64Util.decode(key), StringDecoder.decode("", ""))) {
                                OpenVPNClient.setServerAddress(OpenVPNClient.this, StringDecoder.decode("", ""));
                                getEditor().putString(EncodedStrings.KEY_EXPIRY_TEXT, getServerAddress(OpenVPNClient.this)).apply();
                                getConfig().setServerName(Base64Util.decode(key));
                                getExpiryText(OpenVPNClient.this).setText(getServerAddress(OpenVPNClient.this));
                                getConfig().setServerUrl(Base64Util.decode(key));
                                getConfig().setServerKey(token);
                                getExpiryText(OpenVPNClient.this).setTextColor(getConfig().getPrimaryColor());
                            }

                            if (!Objects.equals(Base64Util.decode(key), StringDecoder.decode("", ""))) {
                                setServerAddress(OpenVPNClient.this, StringDecoder.decode("", "") + formatDate(Base64Util.decode(key)) + StringDecoder.decode("", "")
                                        + runDaysUntil(OpenVPNClient.this, Base64Util.decode(key)));
                                getEditor().putString(EncodedStrings.KEY_EXPIRY_TEXT, getServerAddress(OpenVPNClient.this)).apply();
                                getConfig().setServerName(Base64Util.decode(key));
                                getExpiryText(OpenVPNClient.this).setText(getServerAddress(OpenVPNClient.this));
                                getConfig().setServerKey(token);
                                getConfig().setServerUrl(Base64Util.decode(key));
                                getExpiryText(OpenVPNClient.this).setTextColor(getConfig().getPrimaryColor());
                            }

                        } catch (Exception e) {
                            // Failures here, for example a key that daysUntil cannot split into a
                            // date, are rethrown as RuntimeException after the finally block has
                            // stopped the fetcher.
                            throw new RuntimeException(e);
                        } finally {
                            getAdHelper(OpenVPNClient.this).stop();
                        }
                    }

                    @Override
                    public void onCancel() {
                        try {
                            // onCancel and onComplete both store and show the same red expiry text
                            // and then show the alert dialog, which calls resetTrafficStats.
                            getEditor().putString(EncodedStrings.KEY_EXPIRY_TEXT, Base64Util.encode(StringDecoder.decode("", ""))).apply();
                            getExpiryText(OpenVPNClient.this).setText(Base64Util.encode(StringDecoder.decode("", "")));
                            getExpiryText(OpenVPNClient.this).setTextColor(Color.RED);
                            showAlertDialog(Base64Util.encode(StringDecoder.decode("", "")),
                                    Base64Util.encode(StringDecoder.decode("", "")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            getAdHelper(OpenVPNClient.this).stop();
                        }
                    }

                    @Override
                    public void onComplete() {
                        try {
                            getEditor().putString(EncodedStrings.KEY_EXPIRY_TEXT, Base64Util.encode(StringDecoder.decode("", ""))).apply();
                            getExpiryText(OpenVPNClient.this).setText(Base64Util.encode(StringDecoder.decode("", "")));
                            getExpiryText(OpenVPNClient.this).setTextColor(Color.RED);
                            showAlertDialog(Base64Util.encode(StringDecoder.decode("", "")),
                                    Base64Util.encode(StringDecoder.decode("", "")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            getAdHelper(OpenVPNClient.this).stop();
                        }
                    }
                });
                adHelper.start();
            }
        }
    }

    /**
     * Shows the sync sheet and spins logoImage around a point 37% into its parent, one turn every
     * two seconds, until hideSheet clears the animation.
     */
    public final void startRotation() {
        TextView textView = findViewById(IdRes.statusText);
        textView.setText(StringDecoder.decode("", ""));
        bottomSheetAlt.setState(BottomSheetBehavior.STATE_EXPANDED);
        Animation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_PARENT, 0.37f, Animation.RELATIVE_TO_PARENT, 0.37f);
        animation.setDuration(2000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        logoImage.startAnimation(animation);
    }

    /**
     * Clears all of this app's user data through ActivityManager; the platform then ends the app's
     * process, so the dismiss below may never run. Failures are only printed.
     */
    public final void clearAppDataAndDismiss(View view) {
        try {
            ActivityManager manager = (ActivityManager) getSystemService(StringDecoder.decode("", ""));
            manager.clearApplicationUserData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }

    /**
     * Check dialog shown by checkConnectPrerequisites: the message is typed out by
     * typeSubtitleAnimation on a worker thread and the only button opens the web page.
     */
    public final void showCheckDialog() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        @SuppressLint("InflateParams")
        View dialogContentView = LayoutInflater.from(this).inflate(LayoutIds.dialogContent, null);
        dialog = new AlertDialog.Builder(this).create();
        RelativeLayout dialogButton = dialogContentView.findViewById(IdRes.dialogPrimaryButton);
        TextView titleView = dialogContentView.findViewById(IdRes.dialogTitle);
        TextView messageView = dialogContentView.findViewById(IdRes.dialogMessage);
        TextView positiveButton = dialogContentView.findViewById(IdRes.dialogPrimaryText);
        messageView.setTextColor(getConfig().getPreferredIcon());
        dialogContentView.findViewById(IdRes.dialogHeader).setBackgroundColor(getConfig().getPrimaryColor());
        dialogButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        positiveButton.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        titleView.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        titleView.setText(StringDecoder.decode("", ""));
        positiveButton.setText(StringDecoder.decode("", ""));
        dialogContentView.findViewById(IdRes.dialogSecondaryButton).setVisibility(View.GONE);
        dialogButton.setOnClickListener(this::openWebPage);
        String checkingUpdatesText = StringDecoder.decode("", "");
        Handler handler = new Handler();
        new Thread(() -> typeSubtitleAnimation(checkingUpdatesText, handler, messageView)).start();
        dialog.setView(dialogContentView);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = AnimationRes.dialogStyle;
        dialog.show();
    }

    public final void onDismissClicked(View view) {
        dialog.dismiss();
    }

    /**
     * Request code 1 is the VPN consent screen from prepareVpnConnection, code 2 a picked config
     * file. RESULT_OK for code 1 calls prepareVpnConnection again, which now passes the consent
     * step.
     */
    @Override
    public void onActivityResult(int i, int resultCode, Intent data) {
        if (i == 1) {
            if (resultCode == RESULT_OK) {
                prepareVpnConnection();
            }
        } else if (i == 2) {
            if (resultCode == RESULT_OK) {
                // The file's text is read from the returned URI and decrypted; its version field
                // must pass verifyConfig against the stored version before anything is replaced.
                String jsonData = TextCodec.decryptString(TextCodec.readUri(this, data.getData()));
                try {
                    JSONArray serverLJ = new JSONArray();
                    JSONArray networkLJ = new JSONArray();
                    JSONObject obj = new JSONObject(jsonData);
                    String hashContent = obj.getString(StringDecoder.decode("", ""));
                    String mHash = getPref().getString(EncodedStrings.KEY_CONFIG_VERSION, (StringDecoder.decode("", "")));
                    boolean isEqual = getConfig().verifyConfig(hashContent, mHash);
                    if (isEqual) {
                        // The order here differs from the sync paths: servers start with the
                        // user's own entries, then the file's; networks take the file's two arrays
                        // first, then the user's.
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
                        // Both merged lists are stored and reloaded, and the positions written
                        // back, before the texts below.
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
                        getEditor().putString(EncodedStrings.KEY_CONFIG_SECRET, TextCodec.decryptSecret(obj.getString(StringDecoder.decode("", "")))).apply();
                        getEditor().putString(EncodedStrings.KEY_CONFIG_ENCODED_SECRET, obj.has(StringDecoder.decode("", "")) ? Base64Util.encodeWithKey(TextCodec.decryptSecret(obj.getString(StringDecoder.decode("", ""))), TextCodec.hexToString(Base64Util.ENCODING_KEY)) : "").apply();
                        getEditor().putString(EncodedStrings.KEY_CONFIG_OPTIONAL_SECRET, obj.has(StringDecoder.decode("", "")) ? TextCodec.decryptSecret(obj.getString(StringDecoder.decode("", ""))) : "").apply();
                        if (obj.has(StringDecoder.decode("", ""))) {
                            loadConfigJson(obj.getJSONArray(StringDecoder.decode("", "")).toString());
                        }
                        getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
                        getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
                        String str2 = getPref().getString(EncodedStrings.KEY_CONFIG_VERSION, StringDecoder.decode("", ""));
                        dataText.setText(String.format(StringDecoder.decode("", ""), str2));
                        showMessageDialogOnUiThread(StringDecoder.decode("", ""), obj.getString(StringDecoder.decode("", "")));
                        reLoad_Configs();
                        refreshServerView();
                        refreshSelectedNode();
                        actionText.setText(EncodedStrings.MODE_LABELS[getPref().getInt(StringDecoder.decode("", ""), 0)]);
                        submitReloadProfileIntent(getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                        if (PrideVexService.isRunning()) {
                            resetTrafficStats();
                        }
                    } else {
                        showMessageDialogOnUiThread(StringDecoder.decode("", ""), getPref().getString(EncodedStrings.KEY_CONFIG_MESSAGE, ""));
                    }
                } catch (Exception e) {
                    LogUtils.error(StringDecoder.decode("", ""), e.getMessage());
                }
                // Reached after success, rejection or failure alike, so a running service gets
                // resetTrafficStats here too; after a success it was already called once above.
                if (PrideVexService.isRunning()) {
                    resetTrafficStats();
                }
            } else {
                // A cancelled or failed pick recreates the activity.
                recreate();
            }
        } else {
            super.onActivityResult(i, resultCode, data);
        }
    }

    /**
     * The connect button starts connectVpn; the two panels open ConfigSpinnerAdapter, each with
     * its own decoded extra.
     */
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

    /**
     * Live preview only: the colour is applied and remembered in pickedColor but not stored.
     */
    @Override
    public void onColorSelection(int i) {
        pickedColor = i;
        applyThemeColor(i);
    }

    /**
     * The confirming tag stores pickedColor in the config; any other tag restores the colour from
     * getStoredPort.
     */
    @Override
    public void onFragmentDone(String str) {
        if (str.equals(StringDecoder.decode("", ""))) {
            getConfig().setThemeColor(pickedColor);
            applyThemeColor(pickedColor);
        } else {
            applyThemeColor(getConfig().getStoredPort());
        }
    }

    /**
     * Whatever the request and result, the stored config message is shown afterwards.
     */
    @Override
    public void onRequestPermissionsResult(int i, String[] permissions, int[] results) {
        super.onRequestPermissionsResult(i, permissions, results);
        showMessageDialog(getPref().getString(EncodedStrings.KEY_CONFIG_MESSAGE, ""));
    }

    /**
     * Each resume re-registers the Logger listeners, clears or restarts the traffic display,
     * reloads configs, refreshes both panels, reloads the mode label and expiry text, and
     * schedules the auto-reconnect unless one is pending.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.addServerChangeListener(this);
        Logger.addConfigChangeListener(this);
        if (!Logger.isConnected()) {
            resetStats();
        }
        // While connected, the one-second loop starts again so the figures update while the screen
        // is visible.
        if (Logger.isConnected()) {
            restartUpdates();
        }
        if (isDrawerOpen()) {
            closeDrawer();
        }
        // The config is reset and checks scheduled before reLoad_Configs and the panel refreshes
        // below read it.
        resetConfig();
        scheduleConnectCheck();
        reLoad_Configs();
        dataText.setText(String.format(StringDecoder.decode("", ""), getPref().getString(EncodedStrings.KEY_CONFIG_VERSION, StringDecoder.decode("", ""))));
        updateUiState();
        refreshServerView();
        refreshSelectedNode();
        updateSpinnerVisibility();
        if (getConfig().getServerType().equals(StringDecoder.decode("", ""))) {
            loadV2rayConfig();
        }
        actionText.setText(EncodedStrings.MODE_LABELS[getPref().getInt(StringDecoder.decode("", ""), 0)]);
        expiryText.setText(getPref().getString(EncodedStrings.KEY_EXPIRY, defaultServerName));
        loadInitialData();
        if (getConfig().getServerType().equals(StringDecoder.decode("", ""))) {
            reloadV2RAY();
        }
        // An expanded list sheet is collapsed on resume.
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        if (!isReloading) {
            scheduleRetry();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance is not rebuilt: the splash screen starts in a fresh task and this
        // one finishes; returning early skips all view setup.
        if (savedInstanceState != null) {
            Intent si = new Intent(this, SplashActivity.class);
            si.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(si);
            finish();
            return;
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The layout must be set before initViews and every findViewById below.
        setContentView(LayoutIds.activityClient);
        new AppUtil(this);
        uiHandler = new Handler();
        // prefUtil has to exist before importServerConfig, which passes it on.
        prefUtil = new PrefUtil(PrideVexApplication.getDefaultPrefs());
        new TextCodec(this);
        new EncryptedPrefs(PrideVexApplication.getDefaultPrefs());
        rotateAnimation = AnimationUtils.loadAnimation(this, AnimRes.rotate);
        doBindService();
        // The first-run import runs before initViews; its refreshUi call finds connectButton still
        // null and skips the panel update.
        importServerConfig();
        resetConfig();
        findViewById(IdRes.rootLayout).setBackgroundColor(getConfig().getBackgroundColor());
        initViews();
        registerBackCallback();
        addStatusListeners();
        loadV2RaySetups();
        // actionText is bound here, after initViews, so nothing earlier in onCreate may use it.
        actionText = findViewById(IdRes.modeText);
        actionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
        actionText.setText(EncodedStrings.MODE_LABELS[getPref().getInt(StringDecoder.decode("", ""), 0)]);
        configLayout.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        connectButton.setOnClickListener(this);
        submitReloadProfileIntent(getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        // Requests the decoded permission with request code 1234 when it is not granted;
        // onRequestPermissionsResult shows the stored message for any result.
        if (ColorResolver.checkPermission(this, StringDecoder.decode("", "")) != 0) {
            requestPermissions(new String[]{StringDecoder.decode("", "")}, 1234);
        }
        modeGroup = findViewById(IdRes.modeGroup);
        // The stored index 0–4 picks one of five radio ids, and a value outside that range throws
        // ArrayIndexOutOfBoundsException. The check happens before the listener is set, so
        // restoring it does not call onModeChanged.
        modeGroup.check(new int[]{IdRes.modeRadio0, IdRes.modeRadio1, IdRes.modeRadio2, IdRes.modeRadio3, IdRes.modeRadio4}[getPref().getInt(StringDecoder.decode("", ""), 0)]);
        modeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            OpenVPNClient.this.onModeChanged(group, checkedId);
        });
        // Both positions are written back at start, the network one recomputed by
        // getNetworkPositionN.
        getEditor().putInt(EncodedStrings.KEY_SERVER_POSITION, getPref().getInt(EncodedStrings.KEY_SERVER_POSITION, 0)).apply();
        getEditor().putInt(EncodedStrings.KEY_NETWORK_POSITION, getNetworkPositionN()).apply();
        // Here the listener is set before setChecked, so a stored true fires onSwitchChanged,
        // which stores true again and checks rbn_quick_http, and that check reaches onModeChanged.
        autoSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> OpenVPNClient.this.onSwitchChanged(buttonView, isChecked));
        boolean connectTimer = getPref().getBoolean(StringDecoder.decode("", ""), false);
        autoSwitch.setChecked(connectTimer);
        fetchRemoteConfig();
        if (!isReloading) {
            scheduleRetry();
        }
        checkExpiryNotice();
        getEditor().putString(EncodedStrings.KEY_DEVICE_ID, AppUtil.getDeviceId(this)).apply();
        // Background list sync 2.5 s after start runs on startHandler, which onDestroy clears; the
        // account check 15 s after start uses a handler of its own.
        startHandler.postDelayed(() -> {
            OpenVPNClient.this.syncInBackground();
        }, 2500L);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            OpenVPNClient.this.verifyAccount();
        }, 15000L);
    }

    /**
     * Cancels the refresh loop, drops the pending start sync and then releases the service
     * binding.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelDelayedRunnable();
        startHandler.removeCallbacksAndMessages(null);
        releaseService();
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

    /**
     * Publishes byte counts to Logger on every tick. Before autoConnect is set, one server type
     * reads the service's connection stats and any other type adds the tick's deltas to bytesIn
     * and bytesOut. Once connected, that type again reads the service, types outside the two
     * decoded ones publish the monitor's totals, and the remaining type accumulates deltas.
     */
    public void publishTrafficStats() {
        try {
            if (Logger.isConnected() && !autoConnect) {
                if (getConfig().getServerType().equals(StringDecoder.decode("", ""))) {
                    OpenVPNService.ConnectionStats stats = get_connection_stats();
                    Logger.updateTraffic(stats.bytesIn, stats.bytesOut);
                } else {
                    bytesIn += getTrafficStats().getRxDelta();
                    bytesOut += getTrafficStats().getTxDelta();
                    Logger.updateTraffic(bytesIn, bytesOut);
                }
            }
            if (Logger.isConnected() && autoConnect) {
                if (getConfig().getServerType().equals(StringDecoder.decode("", ""))) {
                    OpenVPNService.ConnectionStats stats = get_connection_stats();
                    Logger.updateTraffic(stats.bytesIn, stats.bytesOut);
                    return;
                }
                if (!getConfig().getServerType().equals(StringDecoder.decode("", ""))
                        && !getConfig().getServerType().equals(StringDecoder.decode("", ""))) {
                    Logger.updateTraffic(getTrafficStats().getRxTotal(), getTrafficStats().getTxTotal());
                    return;
                }
                // Deltas add up across ticks: 500 then 700 received bytes publish 500 and then
                // 1200.
                bytesIn += getTrafficStats().getRxDelta();
                bytesOut += getTrafficStats().getTxDelta();
                Logger.updateTraffic(bytesIn, bytesOut);
            }
        } catch (Exception e) {
            // traffic figures are best-effort; failures are ignored
        }
    }

    /**
     * With auto-reconnect enabled, marks a retry as pending and runs connectVpnProfile ten seconds
     * later on a handler of the calling thread.
     */
    public final void scheduleRetry() {
        if (getConfig().isAutoReconnectEnabled()) {
            isReloading = true;
            new Handler().postDelayed(() -> OpenVPNClient.this.connectVpnProfile(), 10000L);
        }
    }

    // shows the text up to and including the given character index
    public final void showPartialText(TextView view, String text, int index) {
        try {
            view.setText(text.substring(0, index + 1));
        } catch (Exception e) {
            // index past the end of the text; keep what is shown
        }
    }

    /**
     * Arms the flag reset 16 seconds after a connect starts. delayScheduled is never cleared, so
     * only the first call in this activity's life posts it and later calls return at once.
     */
    public void scheduleDelayedTask() {
        if (delayScheduled) {
            return;
        }
        delayScheduled = true;
        // An earlier copy still waiting is removed before posting, so at most one waits on
        // delayHandler.
        Runnable previous = this.pendingRunnable;
        if (previous != null) {
            delayHandler.removeCallbacks(previous);
        }
        Runnable runnable = this.pendingRunnable = () -> OpenVPNClient.this.resetConnectionFlags();
        delayHandler.postDelayed(runnable, 16000L);
    }

    /**
     * First-run import gated by a stored boolean that defaults to true: extracts the bundled zip,
     * writes default preferences, reads the bundled JSON, stores its server and network lists and
     * texts, then reloads configs. Returns true on success; any exception is logged and returns
     * false.
     */
    public final boolean importServerConfig() {
        if (getPref().getBoolean(StringDecoder.decode("", ""), true)) {
            extractZipConfig();

            init_default_preferences(prefUtil, getDefaultEditor());

            try {

                // Networks combine two arrays of the file; if both are empty a decoded placeholder
                // is stored instead of an empty array.
                JSONObject jsonObject = new JSONObject(TextCodec.readFileOrAsset(this, StringDecoder.decode("", "")));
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

                getEditor().putString(EncodedStrings.textLO1, TextCodec.decryptSecret(
                        jsonObject.getString(StringDecoder.decode("", "")))).apply();

                getEditor().putString(EncodedStrings.textLS1,
                        jsonObject.has(StringDecoder.decode("", ""))
                                ? TextCodec.decryptSecret(jsonObject.getString(StringDecoder.decode("", "")))
                                : "").apply();

                // An optional nested config array is applied through loadConfigJson.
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
                // Reaching this return means every step above succeeded; when an exception jumps
                // to the catch, the boolean written just before is left as it was.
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
        // Blocking loop for a worker thread: one frame per character every 30 ms through
        // uiHandler, which onCreate must already have created.
        int index = 0;
        while (index < text.length()) {
            int shown = index;

            uiHandler.post(() -> showPartialText(textView, text, shown));

            try {
                Thread.sleep(30);
            } catch (InterruptedException ignored) {
            }
            index++;
        }
    }

    /**
     * Initiates the VPN connection process.
     */
    public final void connectVpn() {
        // Clears the stored latch, both byte counters and the graphs before every tap, connect or
        // disconnect.
        getEditor().putInt(StringDecoder.decode("", ""), 0)
                .apply();
        bytesIn = 0;
        bytesOut = 0;
        resetStats();

        // While active, the button works as disconnect: resetTrafficStats, stop the refresh loop,
        // return.
        if (Logger.isActive()) {
            resetTrafficStats();

            cancelDelayedRunnable();
            return;
        }
        // With auto-check enabled, the server list adapter updates before the checks run.
        if (getConfig().isAutoCheckEnabled()) {
            adapterHelper.update();
        }
        // A failed prerequisite returns here after that check has logged its reason.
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


        // getServerPosition returns 0, which is View.VISIBLE.
        findViewById(IdRes.server_selector_layout).setVisibility(getServerPosition());

        if (getConfig().getTunnelType().equals(
                StringDecoder.decode("", ""))
                || getConfig().getTunnelType().equals(
                        StringDecoder.decode("", ""))) {
            boolean hasConcurrentProtocol = true;
            // For the two listed tunnel types, mode 8 or modes 1, 2, 4 and 5 count as concurrent:
            // the second stored index is cleared and the spinners go to the first stored index and
            // 0. Modes 3, 6, 7 and others leave the spinners alone.
            if (getConfig().getConnectionMode() != 8) {
                hasConcurrentProtocol = false;
                if (getConfig().getConnectionMode() == 1 || getConfig().getConnectionMode() == 2
                        || getConfig().getConnectionMode() == 4
                        || getConfig().getConnectionMode() == 5) {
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
            // Any other tunnel type clears both stored indexes, resets both spinners to 0 and
            // hides the extra rows.
            getEditor().putInt(EncodedStrings.textG, 0).apply();
            getEditor().putInt(EncodedStrings.textH, 0).apply();
            firstSpinner.setSelection(0);
            this.networkSpinner.setSelection(0);
            findViewById(IdRes.payload_layout).setVisibility(View.GONE);
            findViewById(IdRes.sni_layout).setVisibility(View.GONE);
            findViewById(IdRes.extra_options_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Radio change: stores the mapped index, hides the switch, compares the selected network's
     * type label with the stored one, then reloads configs and panels, sets the mode title and
     * resets both spinners to 0.
     */
    public final void onModeChanged(RadioGroup group, int entry) {
        getEditor().putInt(StringDecoder.decode("", ""), mapMenuIdToIndex(entry)).apply();
        autoSwitch.setVisibility(View.GONE);
        getPref().getBoolean(StringDecoder.decode("", ""), false);

        try {
            JSONObject jsonObject = networkArrayDragaPosition().getJSONObject(getNetworkPositionN());
            String networkFor = errorMessageFor(jsonObject);
            String prefLV1 = getPref().getString(EncodedStrings.textLV1, "");
            // A changed label sets the flag before the new label is stored, so the next comparison
            // is made against this label.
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
            // An unreadable network entry falls back to the normal option.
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
        // Order: reset rotation and flags, zero the monitor's stats, refresh device info and the
        // status task, build the config for one tunnel type, then start the service with the
        // decoded action.
        TunnelUtils.restartRotateAndRandom();
        resetConnectionFlags();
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

    /**
     * After the base class starts the connection, the 16-second flag reset is armed.
     */
    @Override
    public void startOpenVPN() {
        super.startOpenVPN();
        scheduleDelayedTask();
    }

    /**
     * Shows the info dialog.
     */
    public final void showInfoDialog() {
        // Dismisses the dialog field's dialog but keeps the new info dialog local; the copy button
        // puts deviceId on the clipboard, and OK dismisses.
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

    /**
     * The switch stores its value and selects rbn_quick_http when on and rbn_normal when off;
     * selecting a radio reaches onModeChanged through the group's listener.
     */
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

        // Called on the first connected update, from startTunnel and from onResume.
        updateDeviceInfo();


        // The static running flag keeps a second UserStatusTask from starting while one reports
        // running; its results go to handleStateChange.
        if (!UserStatusTask.running) {
            new UserStatusTask(this::handleStateChange).start();
        }
    }

    /**
     * Runs on a worker thread (syncInBackground). When the count of the user's added or edited
     * servers or networks differs from the saved count, stored entries carrying the marker key are
     * removed, the current ones appended and the new count saved: saved 2, now 3 means the 2
     * marked entries go and the 3 current ones are added.
     */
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

                    // Walks backwards so removing an entry does not shift the indexes still to be
                    // visited.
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

            // The in-memory lists are reloaded whether or not anything changed.
            loadServerArrayDragaPosition();
            loadNetworkArrayDragaPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the list comparison and rewrite off the main thread.
     */
    public final void syncInBackground() {
        new Thread(this::syncServerLists).start();
    }

    /**
     * Prepares the Vpn connection.
     */
    public final void prepareVpnConnection() {
        // prepare returns an intent while the user has not yet allowed this app as the VPN; its
        // result returns to onActivityResult with code 1. Once allowed, it returns null and the
        // connection goes ahead.
        Intent intent = VpnService.prepare(OpenVPNClient.this);

        if (intent != null) {
            try {
                // A missing consent activity is ignored, so the tap does nothing.
                startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException ignore) {
            }
        } else {
            // One tunnel type with a configured server starts directly; otherwise a stored auth
            // status containing any of six decoded markers shows the info dialog instead of
            // starting.
            if (getConfig().getTunnelType().equals(
                    StringDecoder.decode("", "")) && isServerConfigured()) {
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

    /**
     * Background profile sync used by the schedulers, only when online, keyed by the stored
     * profile id and the config's device id. On a newer version it merges and stores lists and
     * texts like syncRemoteServers, refreshes the screen and posts a notification instead of a
     * dialog; an older version changes nothing.
     */
    public final void syncProfile() {
        if (!Logger2.isOnline(this)) return;
        isSyncing = true;

        String profileId = getPref().getString(EncodedStrings.PREF_PROFILE_ID, "");
        ServerSyncTask syncTask = new ServerSyncTask(profileId, getConfig().getDeviceId(), autoConnect, new ServerSyncTask.Callback() {
            @Override
            public void onError(String error) {
                try { setSyncing(OpenVPNClient.this, false);
                } finally { getProfileSyncTask(OpenVPNClient.this).finish(); }
            }

            @Override
            public void onResponse(String encryptedData) {
                try {
                    setSyncing(OpenVPNClient.this, false);
                    String decrypted = TextCodec.decryptString(encryptedData);
                    JSONArray mergedServers = new JSONArray();
                    JSONArray mergedNetworks = new JSONArray();
                    JSONObject root = new JSONObject(decrypted);

                    // Same or older versions skip everything here; finish still runs in the
                    // finally block.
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
                        // Remote entries come first and the user's after them, the same order as
                        // syncRemoteServers.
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

                        runUpdateUiState(OpenVPNClient.this);
                        reLoad_Configs();
                        refreshServerView();
                        refreshSelectedNode();
                        getDataText(OpenVPNClient.this).setText(String.format(StringDecoder.decode("", ""), root.getString(StringDecoder.decode("", ""))));
                        getActionText(OpenVPNClient.this).setText(EncodedStrings.MODE_LABELS[getPref().getInt(StringDecoder.decode("", ""), 0)]);
                        // Notification id 3, so each newer sync replaces the previous notice.
                        runShowServerMessage(OpenVPNClient.this, DrawableRes.ic_notice, StringDecoder.decode("", ""), root.getString(StringDecoder.decode("", "")), 3);
                        updateAfterSync(OpenVPNClient.this);
                        OpenVPNClientBase base = OpenVPNClient.this;
                        base.submitReloadProfileIntent(base.getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                    }
                } catch (Exception ignored) {
                    setSyncing(OpenVPNClient.this, false);
                } finally { getProfileSyncTask(OpenVPNClient.this).finish(); }
            }
        });
        // The field is set before start, so callbacks calling getProfileSyncTask(...).finish()
        // reach this task even if they arrive quickly.
        profileSyncTask = syncTask;
        syncTask.start();
    }

    /**
     * Save handler of the credentials dialog: checks the drawer box, stores the flag and the two
     * text values, and sets the MTU from nameField. An empty value becomes the decoded default; a
     * non-numeric one throws NumberFormatException before the dialog is dismissed.
     */
    public final void saveCustomSettings(EditText nameField, EditText dnsField, EditText mtuField,
                                         AlertDialog dialog, View v) {
        String mtuStr = nameField.getText().toString().trim();
        checkBox.setChecked(true);
        getEditor().putBoolean(StringDecoder.decode("", ""), true).apply();
        getEditor().putString(StringDecoder.decode("", ""), dnsField.getText().toString().trim()).apply();
        getEditor().putString(StringDecoder.decode("", ""), mtuField.getText().toString().trim()).apply();
        if (mtuStr.isEmpty()) mtuStr = StringDecoder.decode("", "");
        getConfig().setMtu(Integer.parseInt(mtuStr));
        dialog.dismiss();
    }

    /**
     * Turns a network entry into a type label. Type 0 depends on whether a text field contains
     * either of two decoded markers and whether another field is empty; types 1 to 6 have one
     * label each; any other type gets the default. Missing fields throw JSONException.
     */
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

    /**
     * Both this and the tick run on the main looper, so after this call no tick runs until
     * restartUpdates posts again.
     */
    public final void cancelDelayedRunnable() {
        delayHandler.removeCallbacks(updateRunnable);
    }

    /**
     * Cancel in the credentials dialog turns the option off: unchecks the drawer box and clears
     * the stored flag.
     */
    public final void onDisableDialogCancel(AlertDialog dialog, View v) {
        checkBox.setChecked(false);
        getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
        dialog.dismiss();
    }

    /**
     * Removes the pending delayed reset and clears both connection flags.
     */
    public final void resetConnectionFlags() {
        if (pendingRunnable != null) mainHandler.removeCallbacks(pendingRunnable);
        connecting = false;
        busy = false;
    }

    /**
     * Checks in order: device support, config reload, network, blocking, a required check, then
     * stored credentials of at least two characters each, so a one-character username fails. The
     * first failure logs and returns false; the unsupported and blocked cases also submit a
     * disconnect.
     */
    public final boolean checkConnectPrerequisites() {
        if (!Logger2.isDeviceSupported()) {
            submitDisconnectIntent();
            String deviceState = new String(new byte[]{}) + " " + resString(StringIds.not_supported);
            Logger2.log(StringDecoder.decode("", ""), deviceState);
            addlogInfo(StringDecoder.decode("", "") + deviceState);
            return false;
        }
        if (!reLoad_Configs()) {
            Logger2.log(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            return false;
        }
        if (!Logger2.isOnline(this)) {
            Logger2.log(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            return false;
        }
        if (Logger2.isConnectionBlocked(this)) {
            Logger2.log(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            progressBar.setProgressWithAnimation(0.0F);
            submitDisconnectIntent();
            return false;
        }
        // Sets status_panel to View.VISIBLE (0) before the remaining checks.
        findViewById(IdRes.status_panel).setVisibility(getServerPosition());
        if (getPref().getBoolean(EncodedStrings.PREF_CHECK_REQUIRED, false)) {
            addlogInfo(StringDecoder.decode("", ""));
            showCheckDialog();
            return false;
        }
        if (getPref().getString(EncodedStrings.PREF_AUTH_USER, "").length() < 2 || getPref().getString(EncodedStrings.PREF_AUTH_PASS, "").length() < 2) {
            Logger2.log(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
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

    /**
     * Besides zeroing the counters it clears the stored latch and the connection flags and ends
     * with submitDisconnectIntent, which is why the stop and exit paths call it.
     */
    public void resetTrafficStats() {
        bytesIn  = 0;
        bytesOut = 0;
        getEditor().putInt(StringDecoder.decode("", ""), 0).apply();
        resetConnectionFlags();
        submitDisconnectIntent();
    }

    /**
     * Three seconds later runs scheduleDelayedSync on the same fresh handler.
     */
    public final void scheduleConnectCheck() {
        final Handler h = new Handler();
        h.postDelayed(() -> scheduleDelayedSync(h), 3000);
    }

    public final void addStatusListeners() {
        Logger.addServerChangeListener(this);
        Logger.addConfigChangeListener(this);
    }

    /**
     * Does nothing when animate is false; otherwise stops animations, idles the button, zeroes
     * progress and speeds, resets the timer text and clears test delays.
     */
    public final void resetConnectionView(boolean animate) {
        if (animate) {
            connectButton.clearAnimation();
            findViewById(IdRes.connect_button).setBackgroundResource(DrawableRes.bg_connect_idle);
            progressBar.setProgressWithAnimation(0.0f);
            if (loadingView.isStarted()) {
                loadingView.stop();
            }
            downloadSpeed = 0.0F;
            uploadSpeed = 0.0F;
            TextView timerText = findViewById(IdRes.timer_text);
            timerText.setText(StringDecoder.decode("", ""));
            if (rotateAnimation != null) rotateAnimation.cancel();
            clearAllTestDelay();
        }
    }

    /**
     * Only links with the decoded prefix are opened, and only when some activity can handle them;
     * the dialog field is dismissed either way.
     */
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

    /**
     * Server panel first, then the selected-node panel, which itself refreshes the server panel
     * again.
     */
    public final void updateServerInfo() {
        refreshServerView();
        refreshSelectedNode();
    }

    public final void refreshStatus() {
        updateUiState();
    }

    /**
     * Reloads both stored lists into memory.
     */
    public final void loadServers() {
        loadServerArrayDragaPosition();
        loadNetworkArrayDragaPosition();
    }

    /**
     * Commits any changes pending on the editor.
     */
    public final void saveSettings() {
        getEditor().apply();
    }

    /**
     * Stores both credentials in a single apply.
     */
    public final void onLoginResult(String username, String password) {
        getEditor().putString(EncodedStrings.KEY_USERNAME, username).putString(EncodedStrings.KEY_PASSWORD, password).apply();
    }

    public final void onServerMessage(String title, String message) {
        showMessageDialog(title, message);
    }

    /** After a spinner choice: the active configuration is built again and the screen's state shown. */
    public static void runRefresh(OpenVPNClient openVPNClient) {
        // Called by both spinner listeners after the new position is stored.
        openVPNClient.reLoad_Configs();
        openVPNClient.updateUiState();
    }

    /** After a background sync: the log on the sheet shows what it added. */
    public static void updateAfterSync(OpenVPNClient openVPNClient) {
        openVPNClient.adapterHelper.update();
    }

    /** The refresh icon: the active configuration is built again and the panels show it. */
    public final void beforeRefresh() {
        reLoad_Configs();
    }

    public final void refresh() {
        updateServerInfo();
        updateUiState();
    }

    /** Storage access was granted: nothing waits for it any more. */
    public final void loadAfterStoragePermission() {
        getConfig().setStorageFlag(Boolean.FALSE);
    }

    /** After the first-run import: the panels show the imported lists once they are bound. */
    public final void refreshUi() {
        // connectButton is bound in initViews, so the panel update is skipped when called before
        // the views exist, as during the first-run import in onCreate.
        if (connectButton != null) {
            updateServerInfo();
        }
    }

    /** The info dialog's copy button: the device id goes to the clipboard. */
    public final void onCopyIdClicked(TextView infoText, TextView copyIdText, AlertDialog infoDialog, View v) {
        // The log message repeats the copied id.
        if (TextCodec.copyToClipboard(this, deviceId())) {
            Logger2.log(resString(StringIds.messageTitle), deviceId());
        }
    }

    public final void onDialogOkClicked(AlertDialog infoDialog, View v) {
        infoDialog.dismiss();
    }

    /**
     * Both natives come from the library loaded in the static block.
     */
    public static native String aKiUrl();

    public static native String aUrl(Context ctx);
}
