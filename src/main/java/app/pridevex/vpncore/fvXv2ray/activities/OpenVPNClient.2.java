package app.pridevex.vpncore.fvXv2ray.activities;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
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
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.pridevex.vpncore.fvXv2ray.view.CircleProgressBar;
import app.pridevex.vpncore.fvXv2ray.view.LinearInView;
import app.pridevex.vpncore.fvXv2ray.view.LinearOutView;
import app.pridevex.vpncore.fvXv2ray.view.RotateLoading;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import org.json.JSONException;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;
import unnamed.StringDecoder;
import unnamed.Logger;
import unnamed.StringArrayAdapter;
import unnamed.Logger2;
import unnamed.ColorResolver;
import unnamed.EncodedStrings;
import unnamed.AppSettings;
import unnamed.ColorRes;
import unnamed.DrawableRes;
import unnamed.ConnectionState;
import unnamed.ChannelFactory;
import unnamed.ChannelHelper;
import unnamed.IdRes;
import unnamed.ServerListAdapter;
import unnamed.VersionInfo;
import unnamed.StringIds;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase implements NavigationView.OnNavigationItemSelectedListener, ColorChooserFragment.ColorFragmentCallback, Logger.ServerChangeListener, EncodedStrings, Logger.ConfigChangeListener, View.OnClickListener {
    //variables
    public static boolean autoConnect;
    public static long totalIn;
    public static long totalOut;
    public ImageView logoImage;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public CheckBox checkBox;
    public RelativeLayout dialogLayout;
    public int connectState;
    public TextView outSpeedText;
    public TextView ipText;
    public TextView statusDetailText;
    public RotateLoading loadingView;
    public Button connectButton;
    public TextView sectionTitle;
    public LinearLayout configLayout;
    public TextView downloadText;
    public TextView downloadLabel;
    public TextView statusText;
    public TextView dataText;
    public LinearLayout bottomLayout;
    public TextView statusInfoText;
    public TextView headerText;
    public TextView timeText;
    public TextView inSpeedText;
    public TextView expiryText;
    public ServerListAdapter adapterHelper;
    public ImageView flagImage;
    public AlertDialog dialog;
    public LinearInView inView;
    public CircleProgressBar progressBar;
    public LinearOutView outView;
    public Switch autoSwitch;
    public BottomSheetBehavior bottomSheet;
    public EditText searchBox;
    public EditText inputEdit;
    public BottomSheetBehavior bottomSheetAlt;
    public Spinner firstSpinner;
    public Spinner networkSpinner;
    public RadioGroup radioGroup;
    public Runnable scheduledTask;
    public RecyclerView recyclerView;
    public ImageView logoImage2;
    public ImageView sheetToggle;
    public boolean isScheduled = false;
    public final Handler handler = new Handler();
    public int loadCounting = 0;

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

    public final void updateState(final ConnectionState connectedState, String string) {
        autoConnect = connectedState.equals(ConnectionState.CONNECTED);
        statusText.setText(string);
        if (connectedState.equals(ConnectionState.CONNECTED)) {
            statusText.setText(string.toUpperCase());
            statusText.setTextColor(ColorResolver.resolve(this, ColorRes.colorActive));
            progressBar.setColor(ColorResolver.resolve(this, ColorRes.colorActive));
            loadingView.setColor(ColorResolver.resolve(this, ColorRes.colorActive));
        } else if (connectedState.equals(ConnectionState.CONNECTING)) {
            statusText.setTextColor(ColorResolver.resolve(this, ColorRes.colorWarning));
            loadingView.setColor(ColorResolver.resolve(this, ColorRes.colorWarning));
            progressBar.setColor(connectState);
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
        updateUiState();
        if (autoConnect) {
            if (getPref().getInt(StringDecoder.decode("", ""), 0) == 0) {
                getEditor().putInt(StringDecoder.decode("", ""), 1).apply();
                if (!getPref().getString(StringDecoder.decode("", ""), "").isEmpty()) {
                    addlogInfo(StringDecoder.decode("", "") + getPref().getString(StringDecoder.decode("", ""), "").replace("\n", StringDecoder.decode("", "")));
                }
                loadInitialData();

                scheduleUpdate();
            }

        } else {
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

    public final void hideSheet() {
        if (logoImage != null) logoImage.clearAnimation();
        bottomSheetAlt.S(BottomSheetBehavior.STATE_HIDDEN);
    }

    // adjust colours according to theme
    public final void applyThemeColor(int color) {

        //text
        headerText.setTextColor(getConfig().getTextColor());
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

        sectionTitle.setTextColor(color);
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
        flagImage.setColorFilter(getConfig().isExperimental() ? Color.WHITE : Color.BLACK, PorterDuff.Mode.SRC_IN);
        recyclerView.setBackgroundColor(getConfig().getAccentColor());
        findViewById(IdRes.scrim).setBackgroundColor(getConfig().getBackgroundColor());
        logoImage.setColorFilter(getConfig().getIconColor(), PorterDuff.Mode.SRC_IN);

        try {
            //navbar
            navigationView.c(0).findViewById(IdRes.navItem).setBackgroundColor(color);
            navigationView.setItemTextColor(ColorStateList.valueOf(getConfig().getTextColor()));
            navigationView.setItemIconTintList(ColorStateList.valueOf(color));
            navigationView.setBackgroundResource(getConfig().isExperimental() ? DrawableRes.navLight : DrawableRes.navDark);

        } catch (Exception ignored) {

        }
    }

    //resets our config
    public final void resetConfig() {
        try {
            getConfig().setConfigValue(VersionInfo.current());
        } catch (Exception ignored) {

        }
    }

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
        sectionTitle = (TextView) findViewById(IdRes.sectionTitleId);
        downloadText = (TextView) findViewById(IdRes.downloadTextId);

        downloadLabel = (TextView) findViewById(IdRes.downloadLabelId);
        statusText = (TextView) findViewById(IdRes.stateTextId);
        dataText = (TextView) findViewById(IdRes.dataTextId);
        dialog = new AlertDialog.Builder(this).a();
        searchBox = (EditText) findViewById(IdRes.searchBoxId);
        inputEdit = (EditText) findViewById(IdRes.inputEditId);
        inView = new LinearInView(this);
        outView = new LinearOutView(this);

        inView = (LinearInView) findViewById(IdRes.inViewId);
        outView = (LinearOutView) findViewById(IdRes.outViewId);
        inSpeedText = (TextView) findViewById(IdRes.inSpeedTextId);
        outSpeedText = (TextView) findViewById(IdRes.outSpeedTextId);
        expiryText = (TextView) findViewById(IdRes.expiryTextId);

        autoSwitch = (Switch) findViewById(IdRes.autoSwitchId);
        statusDetailText = (TextView) findViewById(IdRes.statusTextId);
        ipText = (TextView) findViewById(IdRes.ipTextId);
        ipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        statusDetailText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        expiryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        ((TextView) findViewById(IdRes.smallLabelId)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
        inSpeedText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        outSpeedText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        sectionTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        downloadText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        downloadLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);

        searchBox.setFocusable(false);
        searchBox.setClickable(false);
        inputEdit.setFocusable(false);
        inputEdit.setClickable(false);

        searchBox.setText(getPref().getString(EncodedStrings.prefUsername, ""));
        searchBox.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                String username = OpenVPNClient.getUsernameInput(OpenVPNClient.this).getText().toString().trim();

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
        bottomSheetAlt.S(BottomSheetBehavior.STATE_HIDDEN);

        flagImage = (ImageView) findViewById(IdRes.flagId);
        sheetToggle = (ImageView) findViewById(IdRes.sheetToggleId);
        sheetToggle.setOnClickListener(v -> showOverflowMenu(v));

        findViewById(IdRes.backgroundView).setOnClickListener(v -> toggleBottomSheet(v));

        firstSpinner = (Spinner) findViewById(IdRes.firstSpinnerId);
        networkSpinner = (Spinner) findViewById(IdRes.networkSpinnerId);

        firstSpinner.setAdapter(new StringArrayAdapter(this, EncodedStrings.firstSpinnerItems));

        networkSpinner.setAdapter(new StringArrayAdapter(this, EncodedStrings.networkSpinnerItems));

        firstSpinner.setSelection(getPref().getInt(EncodedStrings.prefFirstSelection, 0));
        networkSpinner.setSelection(getPref().getInt(EncodedStrings.prefNetworkSelection, 0));

        firstSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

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

        bottomSheet.N(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View view, float v) {
            }

            @Override
            public void onStateChanged(View view, int state) {
                if (state == BottomSheetBehavior.STATE_COLLAPSED) {
                    OpenVPNClient.getMenuButton(OpenVPNClient.this).animate().setDuration(200).rotation(0f);
                } else if (state == BottomSheetBehavior.STATE_EXPANDED) {
                    OpenVPNClient.getMenuButton(OpenVPNClient.this).animate().setDuration(200).rotation(180f);
                    OpenVPNClient.getSettings(OpenVPNClient.this).refresh();
                }
            }
        });


        logoImage2.setOnClickListener(v -> onRefreshClick(v));

        findViewById(IdRes.menuIconId).setOnClickListener(v -> showMainMenu(v));
    }

    public final void showNotification(int image, String text, String subText, int id) {
        Notification.Builder builder =
                new Notification.Builder(this)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), DrawableRes.appIcon))
                        .setSmallIcon(image)
                        .setContentTitle(StringDecoder.decode("", ""))
                        .setContentText(subText)
                        .setAutoCancel(true);
        Notification.BigTextStyle s = new Notification.BigTextStyle();
        s.setBigContentTitle(text);
        s.bigText(subText);
        builder.setStyle(s);
        Intent resultIntent = getIntent();
// Create the TaskStackBuilder
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this).addNextIntent(resultIntent);

        builder.setContentIntent(AppSettings.getLaunchPendingIntent(this));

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
        if (manager != null) {
            manager.notify(id, builder.build());
        }

    }

    //all about our navigation drawer
    public final void initNavigation() {
        navigationView = (NavigationView) findViewById(IdRes.navigationViewId);
        drawerLayout = (DrawerLayout) findViewById(IdRes.drawerLayoutId);
        dialogLayout = (RelativeLayout) findViewById(IdRes.dialogLayoutId);
        View navigationViewHeader = navigationView.c(0);
        TextView navTitle = (TextView) navigationViewHeader.findViewById(IdRes.navTitle);
        TextView navSubtitle = (TextView) navigationViewHeader.findViewById(IdRes.navSubtitle);
        TextView navTextView =
                (TextView) navigationViewHeader.findViewById(IdRes.navFooter);
        navTitle.setTextColor(getConfig().isExperimental() ? Color.WHITE : Color.BLACK);
        navSubtitle.setTextColor(getConfig().isExperimental() ? Color.BLACK : Color.WHITE);

        navTitle.setText(getResources().getString(StringIds.stringTitle));
        navSubtitle.setText(getResources().getString(StringIds.stringSubtitle));
        checkBox = (CheckBox) navigationView.getMenu().findItem(IdRes.menuItemCheck).setActionView(new CheckBox(this)).getActionView();
        checkBox.setChecked(getPref().getBoolean(StringDecoder.decode("", ""), false));
        checkBox.setOnCheckedChangeListener((button, isChecked) -> onCheckChanged(button, isChecked));

        drawerLayout.a(new DrawerLayout.g() {
            public void b(View view) {

                try {
                    if (OpenVPNClient.getMenuIcon(OpenVPNClient.this).getRotation() == 0f) {
                        OpenVPNClient.getMenuIcon(OpenVPNClient.this).animate().setDuration(200).rotation(180f);
                    } else {
                        OpenVPNClient.getMenuIcon(OpenVPNClient.this).animate().setDuration(200).rotation(0f);
                    }
                } catch (Exception ignored) {

                }
            }

            public void c(View view, float v) {
                float slideOffset = v * 0.3f;

                OpenVPNClient.getMainLayout(OpenVPNClient.this).setScaleX(1f - slideOffset);
                OpenVPNClient.getMainLayout(OpenVPNClient.this).setScaleY(1f - slideOffset);
                float translationX = view.getWidth() * v - OpenVPNClient.getMainLayout(OpenVPNClient.this).getWidth() * slideOffset / 2;
                OpenVPNClient.getMainLayout(OpenVPNClient.this).setTranslationX(translationX);
            }

            public void d(View view) {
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
}
