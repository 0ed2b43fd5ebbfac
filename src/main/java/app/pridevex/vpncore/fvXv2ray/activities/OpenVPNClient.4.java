package app.pridevex.vpncore.fvXv2ray.activities;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.pridevex.vpncore.fvXv2ray.utils.PrefUtil;
import app.pridevex.vpncore.fvXv2ray.view.LinearInView;
import app.pridevex.vpncore.fvXv2ray.view.LinearOutView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;

import unnamed.AnimationRes;
import unnamed.StringDecoder;
import unnamed.TextCodec;
import unnamed.ServerSyncTask;
import unnamed.Logger;
import unnamed.Logger2;
import unnamed.EncodedStrings;
import unnamed.IdRes;
import unnamed.ServerListAdapter;
import unnamed.LayoutIds;
import unnamed.VpnControl;
import unnamed.Base64Util;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase implements NavigationView.OnNavigationItemSelectedListener, ColorChooserFragment.ColorFragmentCallback,
        Logger.ServerChangeListener, EncodedStrings, Logger.ConfigChangeListener, View.OnClickListener {

    public static boolean autoConnect;
    public TextView primaryTextView;
    public TextView secondaryTextView;
    public LinearLayout contentLayout;
    public ServerListAdapter serverAdapter;
    public ImageView iconView;
    public AlertDialog dialog;
    public LinearInView inView;
    public LinearOutView outView;
    public PrefUtil prefUtil;
    public BottomSheetBehavior bottomSheetBehavior;
    public RecyclerView recyclerView;
    public ImageView statusIcon;
    public float slideOffset = 0.0F;
    public boolean isExpanded = false;
    public boolean isReloading = false;
    public boolean isSyncing = false;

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
            new Handler().postDelayed(() -> {
                String url2 = StringDecoder.decode("", "");
                String connected = StringDecoder.decode("", "");
                String disconnected = StringDecoder.decode("", "");
                try {
                    URL obj = new URL(url2);
                    // the check goes through an HTTP proxy on port 80
                    HttpURLConnection conn = (HttpURLConnection) obj.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(StringDecoder.decode("", ""), 80)));
                    conn.setRequestMethod(StringDecoder.decode("", ""));
                    conn.connect();
                    @SuppressWarnings("unused") int contentLen = conn.getContentLength();
                    conn.setConnectTimeout(3000);
                    InputStream is = conn.getInputStream();
                    byte[] buffer = new byte[4096];
                    int read;
                    int length = 0;
                    while ((read = is.read(buffer)) != -1) {
                        length += read;
                    }
                    @SuppressWarnings("unused") boolean marksupported = is.markSupported();
                    if (length == 333) {
                        message_text_view.setText(connected);
                        button2.setText(StringDecoder.decode("", ""));
                        button2.setEnabled(true);
                    } else if (conn.getResponseCode() == 200) {
                        message_text_view.setText(connected);
                        button2.setText(StringDecoder.decode("", ""));
                        button2.setEnabled(true);
                    } else {
                        is.close();
                        message_text_view.setText(disconnected);
                        button2.setText(StringDecoder.decode("", ""));
                        button2.setEnabled(true);
                    }
                } catch (MalformedURLException e) {
                } catch (IOException e1) {
                    button2.setText(StringDecoder.decode("", ""));
                    button2.setEnabled(true);
                    message_text_view.setText(disconnected);
                }
            }, 1000);
        });

        button1.setOnClickListener(view6 -> dismissDialog3(view6));

        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = AnimationRes.dialog_animation;
        dialog.show();


    }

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
            isReloading = false;
        } catch (Exception e) {
        }
    }

    public final void syncRemoteServers() {
        new Logger2(this);
        isSyncing = true;
        String url = getPref().getString(KEY_UPDATE_URL, "");
        startRotation();
        new ServerSyncTask(url, getConfig().getServerMode(), autoConnect, new ServerSyncTask.Callback() {
            @Override
            public void onError(String error) {
                setStatusPending(OpenVPNClient.this, false);
                stopRotation(OpenVPNClient.this);
                Logger2.log(Base64Util.decode(StringDecoder.decode("", "")), Base64Util.decode(StringDecoder.decode("", "")));
            }

            @Override
            public void onResponse(String result) {
                setStatusPending(OpenVPNClient.this, false);
                final String deycrptjson = TextCodec.decryptString(result);
                stopRotation(OpenVPNClient.this);
                try {
                    JSONArray saddOredited = new JSONArray();
                    JSONArray naddOredited = new JSONArray();
                    JSONObject adserver_all = new JSONObject(deycrptjson);
                    if (getConfig().isNewVersion(adserver_all.getString(StringDecoder.decode("", "")), getPref().getString(KEY_CONFIG_VERSION, StringDecoder.decode("", "")))) {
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
                        getServerData().save(StringDecoder.decode("", ""), saddOredited.toString());
                        getNetworkData().save(StringDecoder.decode("", ""), naddOredited.toString());
                        loadServerArrayDragaPosition();
                        loadNetworkArrayDragaPosition();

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
                        getEditor().putString(KEY_CONFIG_SECRET, TextCodec.decryptSecret(adserver_all.getString(StringDecoder.decode("", "")))).apply();
                        getEditor().putString(KEY_ENCODED_SECRET, adserver_all.has(StringDecoder.decode("", "")) ? Base64Util.encodeWithKey(TextCodec.decryptSecret(adserver_all.getString(StringDecoder.decode("", ""))), TextCodec.hexToString(Base64Util.ENCODING_KEY)) : "").apply();
                        getEditor().putString(KEY_OPTIONAL_SECRET, adserver_all.has(StringDecoder.decode("", "")) ? TextCodec.decryptSecret(adserver_all.getString(StringDecoder.decode("", ""))) : "").apply();

                        if (adserver_all.has(StringDecoder.decode("", ""))) {
                            runLoadConfigJson(OpenVPNClient.this, adserver_all.getJSONArray(StringDecoder.decode("", "")).toString());
                        }
                        getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();

                        runApplyUiState(OpenVPNClient.this);
                        reLoad_Configs();
                        refreshServerList(OpenVPNClient.this);
                        refreshNetworkList(OpenVPNClient.this);
                        getDataText(OpenVPNClient.this).setText(String.format(StringDecoder.decode("", ""), adserver_all.getString(StringDecoder.decode("", ""))));
                        getActionText(OpenVPNClient.this).setText(MODE_LABELS[getPref().getInt(StringDecoder.decode("", ""), 0)]);

                        showMessageDialog(OpenVPNClient.this, StringDecoder.decode("", ""), adserver_all.getString(StringDecoder.decode("", "")));

                        submitReloadProfileIntent(getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));

                    } else {
                        showMessageDialog(OpenVPNClient.this, StringDecoder.decode("", ""), getPref().getString(KEY_MESSAGE, ""));
                    }
                } catch (Exception e) {
                    setStatusPending(OpenVPNClient.this, false);
                }
            }
        }).start();
    }

    public final int getServerPosition() {
        if (getConfig().getServerMode().equals(StringDecoder.decode("", ""))) return 0;
        networkArrayDragaPosition().length();
        return 0;
    }

}
