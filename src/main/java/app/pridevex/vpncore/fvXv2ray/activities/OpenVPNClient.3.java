package app.pridevex.vpncore.fvXv2ray.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import app.pridevex.vpncore.fvXv2ray.utils.PrefUtil;
import app.pridevex.vpncore.fvXv2ray.view.LinearOutView;
import app.pridevex.vpncore.fvXv2ray.view.RotateLoading;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;

import java.io.IOException;
import java.io.InputStream;
import org.json.JSONException;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;

import unnamed.AnimationRes;
import unnamed.StringDecoder;
import unnamed.SubscriptionUpdater;
import unnamed.Logger;
import unnamed.Logger2;
import unnamed.EncodedStrings;
import unnamed.DrawableRes;
import unnamed.IdRes;
import unnamed.ServerListAdapter;
import unnamed.LayoutIds;
import unnamed.ConfigFetcher;
import unnamed.StringIds;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase
        implements NavigationView.OnNavigationItemSelectedListener, ColorChooserFragment.ColorFragmentCallback,
        Logger.ServerChangeListener, EncodedStrings, Logger.ConfigChangeListener, View.OnClickListener {

    public DrawerLayout drawerLayout;
    public TextView locationView, statusText,  serverNameView, downloadText, downloadLabel;
    public BottomSheetBehavior bottomSheet, bottomSheetAlt;
    public Button connectButton;
    public ServerListAdapter adapterHelper;
    public ImageView flagImage,  logoImage2;
    public boolean busy = false;
    public LinearLayout configLayout, bottomLayout;
    public final Handler delayHandler = new Handler();
    public RecyclerView recyclerView;
    public boolean configDirty = false;
    public Switch autoSwitch;
    public static boolean autoConnect;
    public AlertDialog dialog;
    public RadioGroup modeGroup;
    public TextView sectionTitle;
    public PrefUtil prefUtil;
    public EditText searchBox;
    public LinearOutView outView;
    public boolean autoConnect2 = false;
    public RotateLoading loadingView;


    public boolean isDrawerOpen() {
        if (this.drawerLayout.A(GravityCompat.START)) {
            return true;
        }
        return false;
    }


    public final void verifyAccount() {
        ConfigFetcher fetcher = new ConfigFetcher(this, getConfig().getEndpoint(), autoConnect, getConfig());
        fetcher.setListener(new ConfigFetcher.ConfigListener() {
            @Override
            public void onError(String message) {
                fetcher.cancelFetch();
            }

            @Override
            public void onConfig(boolean success, String config) {
                try {
                    if (success) {
                        OpenVPNClient.showServerMessage(OpenVPNClient.this, StringDecoder.decode("", ""), config);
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


    public final void refreshSelectedNode() {
        try {
            configLayout.setVisibility(bottomLayout.getVisibility() == View.GONE ? View.GONE : View.VISIBLE);
            if (serverNameView.getVisibility() == View.GONE) {
                configLayout.setVisibility(View.GONE);
            } else {
                JSONObject server = networkArrayDragaPosition().getJSONObject(getNetworkPositionN());
                locationView.setText(server.getString(StringDecoder.decode("", "")));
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


                try (InputStream is = getAssets().open(StringDecoder.decode("", "") + server.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""))) {
                    Drawable flagDrawable = Drawable.createFromStream(is, null);
                    ImageView selectedFlagImage = findViewById(IdRes.selected_flag);
                    selectedFlagImage.setImageDrawable(flagDrawable);
                } catch (IOException e) {
                    StringDecoder.decode("", "");
                    StringDecoder.decode("", "");
                }

                locationView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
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

                configLayout.setVisibility(View.VISIBLE);
                reLoad_Configs();
                updateSpinnerVisibility();
                refreshServerView();
            }
        } catch (JSONException e) {
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            configLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            getEditor().putInt(EncodedStrings.KEY_NETWORK_POSITION, 0).apply();
            configLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void fetchRemoteConfig() {
        SubscriptionUpdater updater = new SubscriptionUpdater(this, getConfig().getEndpoint(), autoConnect, getConfig());
        autoConnect2 = true;
        updater.setListener(new SubscriptionUpdater.SubscriptionListener() {
            @Override
            public void onError(String message) {
                try {
                    OpenVPNClient.setReconnecting(OpenVPNClient.this, false);
                } finally {
                    updater.cancelJob();
                }
            }

            @Override
            public void onSubscription(boolean notify, String config, String od, String serverName, String downloadSize, boolean authFlag, String hint) {
                try {
                    OpenVPNClient.setReconnecting(OpenVPNClient.this, false);
                    getConfig().setAuthFlag(authFlag);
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


                    if (notify) {
                        OpenVPNClient.showServerMessage(OpenVPNClient.this, StringDecoder.decode("", ""), config);
                    }
                } finally {
                    updater.cancelJob();
                }
            }
        });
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
            JSONObject server = serverArrayDragaPosition().getJSONObject(getPref().getInt(EncodedStrings.KEY_SERVER_POSITION, 0));
            serverNameView.setText(server.getString(StringDecoder.decode("", "")));

            TextView clientTextView = findViewById(IdRes.client_text);
            if (getPref().getString(StringDecoder.decode("", ""), "").isEmpty()||getPref().getBoolean(StringDecoder.decode("", ""), false)) {
                clientTextView.setText(StringIds.empty_value);
            } else {
                clientTextView.setText(getPref().getString(StringDecoder.decode("", ""), ""));
            }


            TextView durationTextView = findViewById(IdRes.server_duration);
            RelativeLayout imageFrame = findViewById(IdRes.server_flag_frame);
            durationTextView.setText(statusMessageFor(server));

            InputStream inputStream = getAssets().open(StringDecoder.decode("", "") + server.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""));
            Drawable flagDrawable = Drawable.createFromStream(inputStream, null);
            ImageView serverFlagImageView = findViewById(IdRes.server_flag);
            serverFlagImageView.setImageDrawable(flagDrawable);

            serverNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            durationTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);

            if (server.getInt(StringDecoder.decode("", "")) == 0) {
                imageFrame.setBackgroundResource(DrawableRes.base);
            } else if (server.getInt(StringDecoder.decode("", "")) == 1) {
                imageFrame.setBackgroundResource(DrawableRes.base2);
            } else if (server.getInt(StringDecoder.decode("", "")) == 2) {
                imageFrame.setBackgroundResource(DrawableRes.account_default);
            }

            if (getPref().getBoolean(StringDecoder.decode("", ""), false) && getPref().getBoolean(StringDecoder.decode("", ""), false)) {
                serverNameView.setText(StringDecoder.decode("", ""));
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
            inputStream.close();
        } catch (Exception e) {
            bottomLayout.setVisibility(View.VISIBLE);
            getEditor().putInt(EncodedStrings.KEY_SERVER_POSITION, 0);
            updateSpinnerVisibility();
        }
    }

    public final void scheduleChecks() {
        final Handler h = new Handler();
        h.postDelayed(() -> showFirstHint(h), 10000);
        h.postDelayed(() -> showSecondHint(h), 37000);
    }

    public final void showBatteryDialog() {
        final View dialogView = LayoutInflater.from(OpenVPNClient.this).inflate(LayoutIds.dialog_box, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(OpenVPNClient.this).a();

        TextView titleView = dialogView.findViewById(IdRes.dialog_title);
        TextView messageView = dialogView.findViewById(IdRes.dialog_message);
        TextView cancelButton = dialogView.findViewById(IdRes.dialog_cancel);
        TextView okButton = dialogView.findViewById(IdRes.dialog_ok_text);
        RelativeLayout okLayout = dialogView.findViewById(IdRes.dialog_ok);

        dialogView.findViewById(IdRes.dialog_header).setBackgroundColor(getConfig().getAccentColor());
        okLayout.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        messageView.setTextColor(getConfig().getTextColor());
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

        alertDialog.k(dialogView);
        alertDialog.setCancelable(true);
        alertDialog.getWindow().getAttributes().windowAnimations = AnimationRes.AnimationSlideDown;
        alertDialog.show();
    }
    public final void checkExpiryNotice() {
        try {
            String remainingCredit;
            remainingCredit = getPref().getString(EncodedStrings.KEY_NOTICE_LEVEL, StringDecoder.decode("", ""));
            int credit = Integer.parseInt(remainingCredit.isEmpty() ? StringDecoder.decode("", "") : remainingCredit);


            if (166 < credit) {
                showInfoDialog(
                        getPref().getString(EncodedStrings.KEY_NOTICE_TITLE, StringDecoder.decode("", "")),
                        getPref().getString(EncodedStrings.KEY_NOTICE_MESSAGE, "")
                );
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public final void showConfirmDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        View dialogView = LayoutInflater.from(OpenVPNClient.this).inflate(LayoutIds.dialog_box, null);

        dialog = new AlertDialog.Builder(OpenVPNClient.this).a();

        RelativeLayout conView = dialogView.findViewById(IdRes.dialog_ok);

        TextView titleView = dialogView.findViewById(IdRes.dialog_title);
        TextView messageView = dialogView.findViewById(IdRes.dialog_message);
        TextView continueButton = dialogView.findViewById(IdRes.dialog_ok_text);
        TextView cancelButton = dialogView.findViewById(IdRes.dialog_cancel);

        messageView.setTextColor(getConfig().getTextColor());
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
        dialogView.findViewById(IdRes.dialog_cancel_container).setOnClickListener(this::dismissDialog2);
        dialog.k(dialogView);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = AnimationRes.AnimationSlideDown;
        dialog.show();
    }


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
    public final void showMessageDialog(String message) {
        View dialogView = LayoutInflater.from(OpenVPNClient.this).inflate(LayoutIds.dialog_box, null);
        AlertDialog alertDialog = new AlertDialog.Builder(OpenVPNClient.this).a();

        TextView titleView = dialogView.findViewById(IdRes.dialog_title);
        TextView messageView = dialogView.findViewById(IdRes.dialog_message);
        TextView okButton = dialogView.findViewById(IdRes.dialog_ok_text);
        RelativeLayout okLayout = dialogView.findViewById(IdRes.dialog_ok);

        messageView.setTextColor(getConfig().getTextColor());
        dialogView.findViewById(IdRes.dialog_header).setBackgroundColor(getConfig().getAccentColor());
        okLayout.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        okButton.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        titleView.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);

        titleView.setText(StringDecoder.decode("", ""));
        messageView.setText(message);
        okButton.setText(StringDecoder.decode("", ""));
        dialogView.findViewById(IdRes.dialog_cancel).setVisibility(View.GONE);

        okLayout.setOnClickListener(v -> alertDialog.dismiss());

        alertDialog.k(dialogView);
        alertDialog.setCancelable(false);
        alertDialog.getWindow().getAttributes().windowAnimations = AnimationRes.AnimationSlideDown;
        alertDialog.show();
    }

}
