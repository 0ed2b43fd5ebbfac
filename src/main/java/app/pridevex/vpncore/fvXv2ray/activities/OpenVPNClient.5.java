package app.pridevex.vpncore.fvXv2ray.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import app.pridevex.vpncore.fvXv2ray.service.PrideVexService;
import app.pridevex.vpncore.fvXv2ray.service.OpenVPNService;
import app.pridevex.vpncore.fvXv2ray.utils.PrefUtil;
import app.pridevex.vpncore.fvXv2ray.utils.dnsUtil.dnsActivity;
import app.pridevex.vpncore.fvXv2ray.view.CircleProgressBar;
import app.pridevex.vpncore.fvXv2ray.view.LinearOutView;
import app.pridevex.vpncore.fvXv2ray.view.RotateLoading;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.belvetec.ang.util.PrideVexAppManager;
import com.belvetec.ang.util.SpeedtestUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

import net.openvpn.openvpn.OpenVPNPrefs;
import org.polaric.md_colorfragment.ColorChooserFragment;

import unnamed.AnimationRes;
import unnamed.AppSettings;
import unnamed.BackPressedCallback;
import unnamed.ConnectionState;
import unnamed.EncodedStrings;
import unnamed.IdRes;
import unnamed.LayoutIds;
import unnamed.Logger;
import unnamed.Logger2;
import unnamed.ServerListAdapter;
import unnamed.ServerSyncTask;
import unnamed.StringDecoder;
import unnamed.StringIds;
import unnamed.TextCodec;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase implements NavigationView.OnNavigationItemSelectedListener, ColorChooserFragment.ColorFragmentCallback, Logger.ServerChangeListener, EncodedStrings, Logger.ConfigChangeListener, View.OnClickListener {

    public DrawerLayout drawerLayout;
    public TextView outSpeedText;
    public TextView ipText;
    public TextView statusText;
    public RotateLoading rotateLoading;
    public TextView downloadText;
    public TextView downloadLabel;
    public LinearLayout containerLayout;
    public TextView infoText;
    public TextView labelText;
    public TextView detailText;
    public TextView inSpeedText;
    public TextView noteText;
    public ServerListAdapter adapterHelper;
    public Handler uiHandler;
    public ImageView iconImage;
    public AlertDialog alertDialog;
    public CircleProgressBar circleProgressBar;
    public LinearOutView linearOutView;
    public Switch toggleSwitch;
    public PrefUtil prefUtil;
    public EditText primaryInput;
    public EditText secondaryInput;
    public BottomSheetBehavior bottomSheet;
    public RecyclerView recyclerView;
    public ImageView secondaryImage;
    public ServerSyncTask syncTask;
    public final Handler delayHandler = new Handler();
    public float downloadTotal = 0.0F;
    public float uploadTotal = 0.0F;
    public boolean autoConnect2 = false;
    public boolean isSyncing = false;
    public int counter = 0;

    public final void probeConnection(AlertDialog dialog, TextView statusText, TextView actionText) {
        try{
            URL url = new URL(StringDecoder.decode("", ""));
            String stz = StringDecoder.decode("", "");
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(StringDecoder.decode("", ""), 80)));
                urlConnection.setRequestMethod(StringDecoder.decode("", ""));
                urlConnection.connect();
                urlConnection.getContentLength();
                urlConnection.setConnectTimeout(3000);
                InputStream in = urlConnection.getInputStream();
                byte[] buffer = new byte[4096]; // this is some buffer we create ourselves
                int n;
                int m = 0;
                while ( (n = in.read(buffer)) != -1 ) {
                    m+=n;
                }
                in.markSupported();
                if (m == 333){
                    dialog.dismiss();
                    startTunnel();
                }else{
                    if (urlConnection.getResponseCode() == 200) {
                        dialog.dismiss();
                        startTunnel();
                    }else{
                        in.close();
                        statusText.setText(stz);
                        actionText.setText(StringDecoder.decode("", ""));
                        actionText.setEnabled(true);
                    }
                }
            } catch (IOException i) {
                actionText.setText(StringDecoder.decode("", ""));
                actionText.setEnabled(true);
                statusText.setText(stz);
            }
        } catch(MalformedURLException e) {
        }
    }

    public final void scheduleProbe(TextView statusText, TextView actionText,  AlertDialog dialog, View v){
        statusText.setText(StringDecoder.decode("", ""));
        actionText.setEnabled(false);
        actionText.setText(StringDecoder.decode("", ""));
        Handler handler = new Handler();
        handler.postDelayed(
                () -> probeConnection(dialog, statusText, actionText)
        , 1000);
    }

    public void registerBackCallback() {
        getOnBackPressedDispatcher()
                .h(
                        this,
                        new BackPressedCallback(true) {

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
                                    hideBottomSheetAlt(OpenVPNClient.this);
                                    return;
                                }
                                else if (getDialog(OpenVPNClient.this) != null && getDialog(OpenVPNClient.this).isShowing()) {
                                    getDialog(OpenVPNClient.this).dismiss();
                                }

                                View v = LayoutInflater.from(OpenVPNClient.this).inflate(LayoutIds.exitDialog, null);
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
                                        getConfig().isDarkTheme()
                                                ? Color.BLACK
                                                : Color.WHITE);
                                toCollapse.setTextColor(
                                        getConfig().isDarkTheme()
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

                            public final void onOpenSettingsClick(View v) {
                                if (getDialog(OpenVPNClient.this) != null && getDialog(OpenVPNClient.this).isShowing()) {
                                    getDialog(OpenVPNClient.this).dismiss();
                                }


                                Intent detailIntent = new Intent(StringDecoder.decode("", ""));
                                detailIntent.addCategory(StringDecoder.decode("", ""));
                                detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(detailIntent);
                            }

                            public final void onExitClick(View v) {
                                if (PrideVexService.C()) {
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
    public void closeMenuDrawer(){
        drawerLayout.H(GravityCompat.START);
    }
    public final void dismissAndStart(AlertDialog dialog, View v){
        dialog.dismiss();
        startTunnel();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == IdRes.navSettings) {
            closeDrawer();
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
            if(!Logger.isEnabled()){
                showCredentialsDialog();
            }

        } else if (id == IdRes.navPing) {
            closeDrawer();
            showPingDialog();
        } else if (id == IdRes.navSwitchMode) {
            closeDrawer();
            if(PrideVexService.C()) {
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
                    Logger2.show(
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
            if(!Logger.isEnabled()) {
                startActivity(new Intent(this, PrideVexAppManager.class));
            }
        } else if(id == IdRes.navBattery) {
            closeDrawer();
            showBatteryDialog();
        }
        return true;
    }

    public final void syncIfIdle(){
        try {
            if (!isSyncing) syncProfile();
        } catch (Exception ignored) {

        }
    }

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
        tc1.setTextColor(   getConfig().isDarkTheme() ? Color.BLACK : Color.WHITE );
        TextView tc2 = v.findViewById(IdRes.dialogSaveText);
        tc2.setTextColor(   getConfig().isDarkTheme() ? Color.BLACK : Color.WHITE );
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

    @Override
    public void onTrafficUpdate(long in, long out, long diffIn, long diffOut) {
        downloadTotal = diffIn;
        uploadTotal = diffOut;

        String dialogSpeedIn = AppSettings.formatBytes(diffIn, true);
        String dialogSpeedOut = AppSettings.formatBytes(diffOut, true);
        String download = AppSettings.formatBytes(in, false);
        String upload = AppSettings.formatBytes(out, false);
        downloadText.setText(download);
        downloadLabel.setText(upload);
        inSpeedText.setText(dialogSpeedIn);
        outSpeedText.setText(dialogSpeedOut);
        ipText.setText(downloadTotal + getConfig().getDownloadUnit() + StringDecoder.decode("", ""));
        statusText.setText(uploadTotal + getConfig().getUploadUnit() + StringDecoder.decode("", ""));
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

    public final void schedulePeriodicSync(Handler handler){
        try {
            if(!autoConnect2) {
                fetchRemoteConfig();
            }
        }catch(Exception ignored){

        }
        handler.postDelayed(()-> syncIfIdle(), 2000);
    }


    public final void scheduleClearConfig(){
        Handler clearHandler = new Handler(Looper.getMainLooper());
        clearHandler.postDelayed(()-> loadAfterStoragePermission(), 1000);
    }

    public final void trySyncProfile(){
        try {
            if (!isSyncing) syncProfile();
        } catch (Exception e) {
            Logger.log(StringDecoder.decode("", "") + e.getMessage());
        }
    }

    public final void resolvePkiAlias(){
        OpenVPNService.ProfileEntry profiles = findSelectedProfile();
        resolveExternalPkiAlias(profiles, this::connectWithProfile);

    }
    @Override
    public void onStateChanged(String s, String s1, int i, ConnectionState connectionState) {

        ConnectionState cs = ConnectionState.IDLE;
        if(connectionState.equals(cs) && getPref().getInt(StringDecoder.decode("", ""), 0) == 0) SpeedtestUtil.testConnection(OpenVPNClient.this, connectionState.equals(cs));
        uiHandler.post(() -> updateState(connectionState, s));
    }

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

    public final OpenVPNService.ProfileEntry findSelectedProfile(){
        OpenVPNService.ProfileList list = profile_list();
        return list != null ? list.findProfile(getConfig().getSelectedProfileName()) : null;
    }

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

    public final boolean handleMenuItem(MenuItem item){
        switch(item.getItemId()) {
            case 1: {
                adapterHelper.refresh();
                break;
            }
            case 2: {
                if (TextCodec.copyToClipboard(this, Logger.getLogText())) {
                    Logger2.show(
                            resString(StringIds.messageTitle),
                            StringDecoder.decode("", "")
                    );
                }
                break;
            }
        }
        return true;
    }
}
