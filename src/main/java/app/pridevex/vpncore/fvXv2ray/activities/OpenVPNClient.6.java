package app.pridevex.vpncore.fvXv2ray.activities;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.pridevex.vpncore.fvXv2ray.service.PrideVexService;
import app.pridevex.vpncore.fvXv2ray.view.CircleProgressBar;
import app.pridevex.vpncore.fvXv2ray.view.LinearInView;
import app.pridevex.vpncore.fvXv2ray.view.LinearOutView;
import app.pridevex.vpncore.fvXv2ray.view.RotateLoading;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import java.util.Objects;
import org.polaric.md_colorfragment.ColorChooserFragment;

import unnamed.AnimationRes;
import unnamed.StringDecoder;
import unnamed.HttpFetcher;
import unnamed.Logger;
import unnamed.Logger2;
import unnamed.EncodedStrings;
import unnamed.PopupMenuHelper;
import unnamed.DrawableRes;
import unnamed.IdRes;
import unnamed.ServerListAdapter;
import unnamed.LayoutIds;
import unnamed.Base64Util;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase
        implements NavigationView.OnNavigationItemSelectedListener,
        ColorChooserFragment.ColorFragmentCallback,
        Logger.StateListener, EncodedStrings, Logger.ByteCountListener, View.OnClickListener {

    public AlertDialog dialog;
    public ImageView logoImage;
    public boolean busy = false;
    public boolean connecting = false;
    public static boolean autoConnect = false;
    public Animation rotateAnimation;
    public static long bytesIn;
    public static long bytesOut;
    public HttpFetcher adHelper;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageView arrowImage;
    public LinearLayout bottomLayout;
    public ImageView flagImage;
    public Button connectButton;
    public RotateLoading loadingView;
    public CircleProgressBar progressBar;
    public LinearOutView outView;
    public LinearInView inView;
    public BottomSheetBehavior bottomSheet;
    public BottomSheetBehavior bottomSheetAlt;
    public RecyclerView recyclerView;
    public RadioGroup modeGroup;
    public EditText inputEdit;
    public CheckBox checkBox;
    public TextView expiryText;
    public Spinner firstSpinner, networkSpinner;
    public ServerListAdapter adapterHelper;

    public TextView downloadText;

    public final Handler delayHandler = new Handler();
    public RelativeLayout dialogLayout;
    public Runnable pendingRunnable;
    public boolean started = false;
    public int counter = 0;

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

    public final void showOverflowMenu(View v) {
        PopupMenuHelper popupMenu = new PopupMenuHelper(this, v);
        popupMenu.getMenu().add(1, 1, 1, StringDecoder.decode("", ""));
        popupMenu.getMenu().add(2, 2, 2, StringDecoder.decode("", ""));
        popupMenu.setOnMenuItemClickListener(this::handleOverflowItem);
        popupMenu.show();

    }

    public final void scheduleDelayedStop() {
        if (getConfig().isKeepAlive() && getConfig().isConnected() && autoConnect) {
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getConfig().isConnected()) resetTrafficStats();
                }
            }, 55 * 1000);
        }
    }

    public final void toggleBottomSheet(View view) {
        if (arrowImage.getRotation() == 0.0F) {
            bottomSheet.S(BottomSheetBehavior.STATE_EXPANDED);
            return;
        }
        bottomSheet.S(BottomSheetBehavior.STATE_COLLAPSED);
    }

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
                updateMenuState(false);
                break;
        }
        return true;
    }

    public final void showMainMenu(View v) {
        PopupMenuHelper popupMenu = new PopupMenuHelper(this, v);
        popupMenu.getMenu().add(0, 0, 0, StringDecoder.decode("", ""));
        popupMenu.getMenu().add(1, 1, 1, StringDecoder.decode("", ""));
        popupMenu.getMenu().add(2, 2, 2, StringDecoder.decode("", ""));
        popupMenu.getMenu().add(3, 3, 3, StringDecoder.decode("", ""));
        popupMenu.setOnMenuItemClickListener(this::handleMenuItem);
        popupMenu.show();
    }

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

    public final void onRefreshClicked(View view) {
        beforeRefresh();
        refresh();
    }

    public final void showInfoDialog(String message, String link) {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        @SuppressLint("InflateParams")
        View union = LayoutInflater.from(this).inflate(LayoutIds.dialogContent, null);
        dialog = new AlertDialog.Builder(this).a();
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
        union.findViewById(IdRes.dialogSecondaryButton).setOnClickListener(this::dismissDialog4);
        dialogContent.setOnClickListener(view -> openUrlInBrowser(link, view));
        dialog.k(union);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = AnimationRes.dialogStyle;
        dialog.show();
    }

    public final void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
        if (Logger.isLocked()) {
            checkBox.setChecked(getPref().getBoolean(StringDecoder.decode("", ""), false));
        } else {
            getEditor().putBoolean(StringDecoder.decode("", ""), isChecked).apply();
        }
    }

    public final void showMessageDialogs2(String title, String message) {
        runOnUiThread(() -> this.displayMessageDialog(title, message));
    }

    public final void showMessageDialog(String title, String message) {
        resetTrafficStats();
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        @SuppressLint("InflateParams")
        View customContent = LayoutInflater.from(this).inflate(LayoutIds.dialogContent, null);
        dialog = new AlertDialog.Builder(this).a();
        TextView titleView = customContent.findViewById(IdRes.dialogTitle);
        TextView contentView = customContent.findViewById(IdRes.dialogMessage);
        TextView yesButton = customContent.findViewById(IdRes.dialogSecondaryText);
        TextView noButton = customContent.findViewById(IdRes.dialogPrimaryText);
        RelativeLayout dialogButton = customContent.findViewById(IdRes.dialogPrimaryButton);
        yesButton.setTextColor(getConfig().getPrimaryColor());
        customContent.findViewById(IdRes.dialogHeader).setBackgroundColor(getConfig().getPrimaryColor());
        dialogButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        contentView.setTextColor(getConfig().getTextColor());
        titleView.setTextColor(getConfig().isDarkTheme() ? Color.BLACK : Color.WHITE);
        titleView.setText(title);
        contentView.setText(message);
        yesButton.setText(StringDecoder.decode("", ""));
        noButton.setText(StringDecoder.decode("", ""));
        customContent.findViewById(IdRes.dialogSecondaryButton).setOnClickListener(this::onStartClicked);
        dialogButton.setOnClickListener(this::onStopClicked);
        dialog.k(customContent);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = AnimationRes.dialogStyle;
        dialog.show();
    }

    public final void updateDeviceInfo() {
        if (Logger2.isOnline(this)) {
            String decryptedUrl = getPref().getString(EncodedStrings.KEY_SERVER_URL, "");
            String username = getPref().getString(EncodedStrings.KEY_USERNAME, "");
            String password = getPref().getString(EncodedStrings.KEY_PASSWORD, "");
            String deviceModel = Build.MODEL;
            String androidId = deviceId();
            getConfig().setDeviceInfo(
                    username
                            + StringDecoder.decode("", "")
                            + androidId
                            + StringDecoder.decode("", "")
                            + deviceModel
                            + StringDecoder.decode("", "")
                            + password
                            + StringDecoder.decode("", "")
                            + getAndroidId()
                            + StringDecoder.decode("", "")
                            + getPref().getString(EncodedStrings.KEY_EXTRA_INFO, ""));

            expiryText.setTextColor(getConfig().getPrimaryColor());
            if (!username.isEmpty() && !password.isEmpty()) {
                expiryText.setVisibility(View.VISIBLE);
                String encryptedData = StringDecoder.decode("", "")
                        + username
                        + StringDecoder.decode("", "") + password + StringDecoder.decode("", "")
                        + androidId + StringDecoder.decode("", "") + deviceModel;

                adHelper = new HttpFetcher(decryptedUrl, encryptedData, getConfig().getUserAgent(), autoConnect, new HttpFetcher.FetchListener() {
                    @Override
                    public void onMessage(String message) {
                        try {
                            scheduleUpdate();
                        } finally {
                            getAdHelper(OpenVPNClient.this).stop();
                        }
                    }

                    @Override
                    public void onPair(String key, String token)  {
                        try {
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
                                        + getDaysUntil(OpenVPNClient.this, Base64Util.decode(key)));
                                getEditor().putString(EncodedStrings.KEY_EXPIRY_TEXT, getServerAddress(OpenVPNClient.this)).apply();
                                getConfig().setServerName(Base64Util.decode(key));
                                getExpiryText(OpenVPNClient.this).setText(getServerAddress(OpenVPNClient.this));
                                getConfig().setServerKey(token);
                                getConfig().setServerUrl(Base64Util.decode(key));
                                getExpiryText(OpenVPNClient.this).setTextColor(getConfig().getPrimaryColor());
                            }

                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        } finally {
                            getAdHelper(OpenVPNClient.this).stop();
                        }
                    }

                    @Override
                    public void onCancel() {
                        try {
                            getEditor().putString(EncodedStrings.KEY_EXPIRY_TEXT, Base64Util.encode(StringDecoder.decode("", ""))).apply();
                            getExpiryText(OpenVPNClient.this).setText(Base64Util.encode(StringDecoder.decode("", "")));
                            getExpiryText(OpenVPNClient.this).setTextColor(Color.RED);
                            showAlertDialog(OpenVPNClient.this, Base64Util.encode(StringDecoder.decode("", "")),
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
                            showAlertDialog(OpenVPNClient.this, Base64Util.encode(StringDecoder.decode("", "")),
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

    public final void startRotation() {
        TextView textView = findViewById(IdRes.statusText);
        textView.setText(StringDecoder.decode("", ""));
        bottomSheetAlt.S(BottomSheetBehavior.STATE_EXPANDED);
        Animation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_PARENT, 0.37f, Animation.RELATIVE_TO_PARENT, 0.37f);
        animation.setDuration(2000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        logoImage.startAnimation(animation);
    }

    public final void clearAppDataAndDismiss(View view) {
        try {
            ActivityManager manager = (ActivityManager) getSystemService(StringDecoder.decode("", ""));
            manager.clearApplicationUserData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }

    public final void showCheckDialog() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        @SuppressLint("InflateParams")
        View dialogContentView = LayoutInflater.from(this).inflate(LayoutIds.dialogContent, null);
        dialog = new AlertDialog.Builder(this).a();
        RelativeLayout dialogButton = dialogContentView.findViewById(IdRes.dialogPrimaryButton);
        TextView titleView = dialogContentView.findViewById(IdRes.dialogTitle);
        TextView messageView = dialogContentView.findViewById(IdRes.dialogMessage);
        TextView positiveButton = dialogContentView.findViewById(IdRes.dialogPrimaryText);
        messageView.setTextColor(getConfig().getTextColor());
        dialogContentView.findViewById(IdRes.dialogHeader).setBackgroundColor(getConfig().getPrimaryColor());
        dialogButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        positiveButton.setTextColor(getConfig().isDarkTheme() ? Color.BLACK : Color.WHITE);
        titleView.setTextColor(getConfig().isDarkTheme() ? Color.BLACK : Color.WHITE);
        titleView.setText(StringDecoder.decode("", ""));
        positiveButton.setText(StringDecoder.decode("", ""));
        dialogContentView.findViewById(IdRes.dialogSecondaryButton).setVisibility(View.GONE);
        dialogButton.setOnClickListener(this::openWebPage);
        String checkingUpdatesText = StringDecoder.decode("", "");
        Handler handler = new Handler();
        new Thread(() -> typeSubtitleAnimation(checkingUpdatesText, handler, messageView)).start();
        dialog.k(dialogContentView);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = AnimationRes.dialogStyle;
        dialog.show();
    }

    public final void onDismissClicked(View view) {
        dialog.dismiss();
    }
}
