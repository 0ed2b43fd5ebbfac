package app.pridevex.vpncore.fvXv2ray.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.pridevex.vpncore.fvXv2ray.PrideVexApplication;
import app.pridevex.vpncore.fvXv2ray.service.OpenVPNService;
import app.pridevex.vpncore.fvXv2ray.service.PrideVexService;
import app.pridevex.vpncore.fvXv2ray.utils.PrefUtil;
import com.belvetec.ang.util.SpeedtestUtil;
import unnamed.AppSettings;
import unnamed.BaseActivity;
import unnamed.EncodedStrings;
import unnamed.Logger;
import unnamed.PrefStore;
import unnamed.StringDecoder;
import unnamed.TextCodec;
import unnamed.TrafficMonitor;
import unnamed.VersionInfo;

/**
 * The screens' base: settings, preferences, resource strings, the stored server and network lists with the
 * active configuration built from them, and the calls into the VPN services.
 */
public class OpenVPNClientBase extends BaseActivity {

    /** The bundled configuration: a zip in the assets whose entries are unpacked into the files folder once. */
    public static final String BUNDLED_CONFIG = "config.zip";

    public static final Companion Companion = new Companion();

    /** Reads configuration text the app carries in its own package. */
    public static final class Companion {
        /** The text of a configuration entry of the app's package (UTF-8, trimmed). */
        public String parseConfig(Context context, byte[] data, Context logContext) {
            return new String(data, java.nio.charset.StandardCharsets.UTF_8).trim();
        }
    }

    public SharedPreferences.Editor editor;
    public SharedPreferences.Editor defaultEditor;
    public JSONArray serverArray = new JSONArray();
    public JSONArray networkArray = new JSONArray();
    public OpenVPNService service;

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = binder instanceof OpenVPNService.LocalBinder ? ((OpenVPNService.LocalBinder) binder).getService() : null;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    /** One stored list (JSON array text) in the app's preferences. */
    public static class ListStore {
        public final SharedPreferences prefs;
        public final String key;

        public ListStore(SharedPreferences prefs, String key) {
            this.prefs = prefs;
            this.key = key;
        }

        public String getData() {
            return prefs.getString(key, "[]");
        }

        public void setData(String data) {
            prefs.edit().putString(key, data).apply();
        }

        /** Saves the list; the name is the list's name in the program's data, and each store keeps its one list. */
        public void putData(String name, String data) {
            setData(data);
        }

        public void save(String name, String data) {
            putData(name, data);
        }

        public void saveData(String name, String data) {
            putData(name, data);
        }
    }

    public AppSettings getConfig() {
        return AppSettings.getInstance(this);
    }

    public SharedPreferences getPref() {
        return PrideVexApplication.getAppPrefs();
    }

    /** One editor for the screen, so that puts made without apply() are kept by the next apply(). */
    public SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = getPref().edit();
        }
        return editor;
    }

    /** The editor of the default preferences. */
    public SharedPreferences.Editor getDefaultEditor() {
        if (defaultEditor == null) {
            defaultEditor = PrideVexApplication.getDefaultPrefs().edit();
        }
        return defaultEditor;
    }

    public String resString(int resId) {
        return getResources().getString(resId);
    }

    /** Adds a line to the session log that the main screen lists. */
    public void addlogInfo(String message) {
        Logger.info(message);
    }

    // The stored lists

    public ListStore getServerData() {
        return new ListStore(getPref(), EncodedStrings.KEY_SERVERS);
    }

    public ListStore getNetworkData() {
        return new ListStore(getPref(), EncodedStrings.keyNetworks);
    }

    public void loadServerArrayDragaPosition() {
        serverArray = parseList(getServerData().getData());
    }

    public void loadNetworkArrayDragaPosition() {
        networkArray = parseList(getNetworkData().getData());
    }

    public JSONArray serverArrayDragaPosition() {
        return serverArray;
    }

    public JSONArray networkArrayDragaPosition() {
        return networkArray;
    }

    public static JSONArray parseList(String data) {
        try {
            return new JSONArray(data);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /** The entries the user added or edited (they carry the edit flag), kept when a new list replaces the stored one. */
    public JSONArray addOrEditedServers() {
        return userEntries(parseList(getServerData().getData()));
    }

    public JSONArray addOrEditedNetwork() {
        return userEntries(parseList(getNetworkData().getData()));
    }

    public static JSONArray userEntries(JSONArray list) {
        JSONArray result = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.optJSONObject(i);
            if (entry != null && entry.optBoolean(StringDecoder.decode("", ""), false)) {
                result.put(entry);
            }
        }
        return result;
    }

    /** The index of the chosen network in the network list: the entry named as the chosen one, else the first. */
    public int getNetworkPositionN() {
        String name = getConfig().getNetworkName();
        JSONArray list = parseList(getNetworkData().getData());
        for (int i = 0; i < list.length() && !name.isEmpty(); i++) {
            JSONObject entry = list.optJSONObject(i);
            if (entry != null && entry.optString(StringDecoder.decode("", "")).equalsIgnoreCase(name)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Makes the chosen server, with the chosen network, the active configuration: the entry (JSON) becomes the
     * client configuration and its host the local host, stored the way AppSettings reads them back.
     * False when there is no server to use.
     */
    public boolean reLoad_Configs() {
        loadServerArrayDragaPosition();
        loadNetworkArrayDragaPosition();
        if (serverArray.length() == 0) {
            return false;
        }
        int position = getPref().getInt(EncodedStrings.KEY_SERVER_POSITION, 0);
        JSONObject server = serverArray.optJSONObject(position < serverArray.length() ? position : 0);
        if (server == null) {
            return false;
        }
        JSONObject network = networkArray.optJSONObject(Math.min(getNetworkPositionN(), Math.max(networkArray.length() - 1, 0)));
        AppSettings config = getConfig();
        config.setClientCert(PrefStore.EnEx(TextCodec.encryptSecret(server.toString())));
        config.setLocalHost(PrefStore.EnEx(PrefStore.eX(TextCodec.encryptSecret(server.optString(StringDecoder.decode("", ""))))));
        if (network != null) {
            config.setNetworkName(network.optString(StringDecoder.decode("", "")));
        }
        return true;
    }

    /** Unpacks the bundled configuration zip from the assets into the files folder. */
    public void extractZipConfig() {
        try (InputStream in = getAssets().open(BUNDLED_CONFIG); ZipInputStream zip = new ZipInputStream(in)) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(getFilesDir(), new File(entry.getName()).getName());
                if (entry.isDirectory()) {
                    continue;
                }
                try (OutputStream out = new FileOutputStream(target)) {
                    int n;
                    while ((n = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    /** First-run defaults of the default preferences. */
    public void init_default_preferences(PrefUtil prefUtil, SharedPreferences.Editor editor) {
        editor.putBoolean(EncodedStrings.KEY_AUTO_START, true);
        editor.putBoolean(EncodedStrings.KEY_SHOW_NOTIFICATIONS, true);
        editor.putInt(EncodedStrings.KEY_CONNECTION_MODE, 1);
        editor.apply();
    }

    public TrafficMonitor.Stats getTrafficStats() {
        return TrafficMonitor.getInstance().getStats();
    }

    // The V2Ray side runs in PrideVexService; its state reaches the screen through the status hub.

    public void registerStatusListeners(boolean register) {
        if (this instanceof Logger.ServerChangeListener) {
            if (register) {
                Logger.addServerChangeListener((Logger.ServerChangeListener) this);
            } else {
                Logger.removeServerChangeListener((Logger.ServerChangeListener) this);
            }
        }
        if (this instanceof Logger.ConfigChangeListener) {
            if (register) {
                Logger.addConfigChangeListener((Logger.ConfigChangeListener) this);
            } else {
                Logger.removeConfigChangeListener((Logger.ConfigChangeListener) this);
            }
        }
    }

    public void loadV2RaySetups() {
        registerStatusListeners(true);
    }

    public void loadV2rayConfig() {
        reLoad_Configs();
    }

    /** Restarts a running tunnel with the active configuration. */
    public void reloadV2RAY() {
        if (PrideVexService.isRunning()) {
            startService(new Intent(this, PrideVexService.class).setAction(PrideVexService.ACTION_RELOAD));
        }
    }

    /** Forgets the delay measured for the last session. */
    public void clearAllTestDelay() {
        SpeedtestUtil.lastDelay = -1;
    }

    /** The V2Ray tunnel can start: a server configuration is active. */
    public boolean isServerConfigured() {
        return getConfig().isConfigured();
    }

    // The OpenVPN side: calls into OpenVPNService

    public void doBindService() {
        bindService(new Intent(this, OpenVPNService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void doUnbindService() {
        try {
            unbindService(serviceConnection);
        } catch (IllegalArgumentException ignored) {
        }
        service = null;
    }

    public void startOpenVPN() {
        startService(new Intent(this, OpenVPNService.class));
    }

    public void submitConnectIntent(String preSharedKey, String proxyName, String username, String usernameAlt,
                                    String password, String privateKey, String certificate, boolean dynamicChallenge,
                                    String challengeResponse, String responseEncoding, String profileContent,
                                    String profileName, String serverOverride, String portOverride,
                                    String protoOverride, boolean connectNow, String guiVersion) {
        startService(new Intent(this, OpenVPNService.class).setAction(OpenVPNService.ACTION_CONNECT)
                .putExtra(OpenVPNService.EXTRA_PROFILE, profileContent)
                .putExtra(OpenVPNService.EXTRA_PROFILE_NAME, profileName)
                .putExtra(OpenVPNService.EXTRA_USERNAME, username)
                .putExtra(OpenVPNService.EXTRA_PASSWORD, password));
    }

    public void submitDisconnectIntent() {
        startService(new Intent(this, OpenVPNService.class).setAction(OpenVPNService.ACTION_DISCONNECT));
        startService(new Intent(this, PrideVexService.class).setAction(PrideVexService.ACTION_STOP));
    }

    public void submitReloadProfileIntent(String profileName) {
        startService(new Intent(this, OpenVPNService.class).setAction(OpenVPNService.ACTION_RELOAD)
                .putExtra(OpenVPNService.EXTRA_PROFILE_NAME, profileName));
    }

    /** The client's name and version, as the connect intent carries it. */
    public String get_gui_version(String name) {
        return name + VersionInfo.current();
    }

    public OpenVPNService.ConnectionStats get_connection_stats() {
        return OpenVPNService.getConnectionStats();
    }

    public OpenVPNService.ProfileList profile_list() {
        return OpenVPNService.getProfileList();
    }

    /** An external key alias is not used: the profile's own text goes on to the callback. */
    public void resolveExternalPkiAlias(OpenVPNService.ProfileEntry profile, OpenVPNService.ProfileCallback callback) {
        if (profile != null) {
            callback.onProfile(profile.content);
        }
    }
}
