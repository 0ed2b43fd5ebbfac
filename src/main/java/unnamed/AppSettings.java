/*
 * Keeps the app's settings in two SharedPreferences stores, the one from
 * PrideVexApplication.getAppPrefs (prefs) and the one from getDefaultPrefs (secretPrefs), and
 * offers typed getters and setters over keys from EncodedStrings, with one editor per store.
 * getInstance builds a single shared AppSettings whose constructor fills the static store, editor
 * and context fields, so the instance methods work only after that first call. Many string values
 * go through TextCodec decoders on the way out. resolveValue, getResolvedHost,
 * getConnectionSummary and buildConfigString combine several stored values into host, port,
 * summary and configuration text. Theme getters choose a ColorResolver or AnimationRes resource
 * from the isExperimental flag, and static helpers build notification PendingIntents and format
 * byte counts.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import app.pridevex.vpncore.fvXv2ray.PrideVexApplication;
import app.pridevex.vpncore.fvXv2ray.activities.OpenVPNClient;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class AppSettings implements EncodedStrings {
    /**
     * The one object that getInstance creates and hands out. It stays null until the first
     * getInstance call.
     */
    public static AppSettings instance;
    /**
     * This store and the three fields below are assigned only in the constructor, so they stay
     * null until an AppSettings has been built. Every getter and setter goes through them.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    /**
     * The second store. Most flags, ints and credentials live here, while the host and port
     * strings that get decoded on read live in prefs.
     */
    public static SharedPreferences secretPrefs;
    public static SharedPreferences.Editor secretEditor;
    /**
     * Replaced on every getInstance call, so it holds the context of the most recent caller. The
     * ColorResolver lookups and getDeviceId run against it.
     */
    public static Context context;
    /**
     * The text that logNetworkState last built. It starts as null, so the first call always logs
     * because nothing equals null.
     */
    public static String lastNetworkInfo;
    /**
     * Filled by setActivityClass. While it is null, buildActivityPendingIntent returns null and
     * getContentIntent falls back to buildMainPendingIntent.
     */
    public static Class activityClass;
    public final ConnectivityManager connectivityManager;

    /**
     * The editors are created once and reused by every setter. Each setter calls apply(), so its
     * value is visible to the same store's getters at once and reaches disk in the background.
     */
    public AppSettings(Context ctx) {
        context = ctx;
        prefs = PrideVexApplication.getAppPrefs();
        secretPrefs = PrideVexApplication.getDefaultPrefs();
        prefsEditor = prefs.edit();
        secretEditor = secretPrefs.edit();
        // The system service is looked up under a decoded name and cast. logNetworkState asks it
        // for the active network.
        connectivityManager = (ConnectivityManager) ctx.getSystemService(StringDecoder.decode("", ""));
    }

    public static void setActivityClass(Class cls) {
        activityClass = cls;
    }

    /**
     * Targets the component named by the package name plus a decoded class-name suffix, and adds
     * one decoded string extra. getContentIntent uses this when no activity class has been
     * registered.
     */
    public static PendingIntent buildMainPendingIntent(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, context.getPackageName() + StringDecoder.decode("", "")));
        intent.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        intent.addFlags(131072);

        // Android 12 and later require a mutability flag on PendingIntents. FLAG_IMMUTABLE stops
        // the receiver from filling in the intent.
        PendingIntent result = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        intent.addFlags(0x20000);
        return result;
    }

    /**
     * The first call builds the instance, and with it the stores and editors. Later calls keep
     * that instance but overwrite the static context, so the argument still matters on every call.
     */
    public static AppSettings getInstance(Context ctx) {
        if (instance == null) {
            instance = new AppSettings(ctx);
        }
        context = ctx;
        return instance;
    }

    // Formats a byte count with a unit prefix; in bit mode the count is multiplied by 8 and base 1000 is used.
    public static String formatByteCount(long bytes, boolean inBits) {
        // In bit mode the count becomes bits before any scaling. For example, 300 bytes becomes
        // 2400.
        if (inBits) {
            bytes *= 8L;
        }
        // Bits scale by 1000 and bytes by 1024, so the same count can get different prefixes in
        // the two modes.
        int unit;
        if (inBits) {
            unit = 1000;
        } else {
            unit = 1024;
        }
        // Counts below one unit, negative counts included, return as the plain number followed by
        // a decoded unit suffix. For example, 500 bytes in byte mode gives "500" plus that suffix,
        // with no decimals.
        if (bytes < unit) {
            StringBuilder builder = new StringBuilder().append(bytes);
            String encoded;
            String key;
            if (inBits) {
                encoded = "";
                key = "";
            } else {
                encoded = "";
                key = "";
            }
            return builder.append(StringDecoder.decode(encoded, key)).toString();
        }
        double value = bytes;
        double log = Math.log(value);
        double base = unit;
        // The exponent is the floor of the log to the unit's base. For 2048 bytes this is ln 2048
        // / ln 1024 ≈ 1.1, which truncates to 1, so the shown value is 2048 / 1024 = 2.0.
        int exponent = (int) (log / Math.log(base));
        StringBuilder builder = new StringBuilder();
        String encoded;
        String key;
        if (inBits) {
            encoded = "";
            key = "";
        } else {
            encoded = "";
            key = "";
        }
        // Exponent 1 picks the first letter of the decoded prefix string, exponent 2 the second,
        // and so on. The count is at least one unit at this point, so the exponent is at least 1.
        String prefix = builder.append(StringDecoder.decode(encoded, key).charAt(exponent - 1)).append("").toString();
        // Both branches pass the same scaled value and prefix. They differ only in the decoded
        // format pattern, which carries the bit or byte unit.
        if (inBits) {
            return String.format(Locale.getDefault(), StringDecoder.decode("", ""),
                    Double.valueOf(value / Math.pow(base, exponent)), prefix);
        }
        return String.format(Locale.getDefault(), StringDecoder.decode("", ""),
                Double.valueOf(value / Math.pow(base, exponent)), prefix);
    }

    /**
     * Tries the registered activity class first and uses the component-based intent only when that
     * attempt yields null.
     */
    public static PendingIntent getContentIntent(Context context) {
        PendingIntent intent = buildActivityPendingIntent(context);
        if (intent != null) {
            return intent;
        }
        return buildMainPendingIntent(context);
    }

    /**
     * Returns null when no activity class is set or when building the intent throws.
     * getContentIntent treats null as the signal to fall back.
     */
    public static PendingIntent buildActivityPendingIntent(Context context) {
        try {
            if (activityClass != null) {
                Intent intent = new Intent(context, activityClass);
                try {
                    // The extra's name and value are read from public static fields of the activity class.
                    Object extraName = activityClass.getField(StringDecoder.decode("", "")).get(null);
                    // Any value type is accepted here because toString is used. The value read
                    // next must, however, parse as an int.
                    String name = extraName.toString();
                    Object extraValue = activityClass.getField(StringDecoder.decode("", "")).get(null);
                    intent.putExtra(name, Integer.valueOf(Integer.parseInt(extraValue.toString())));
                } catch (Exception e) {}
                intent.addFlags(805306368);
                // Request code 0 with the same target means later calls may return a PendingIntent
                // matching the one built earlier.
                return PendingIntent.getActivity(context, 0, intent, 201326592);
            }
        } catch (Exception e) {
            // Logs the caller context's class name with the exception message, then falls through
            // to return null.
            Logger.error(context.getClass().getCanonicalName()
                    + StringDecoder.decode("", "") + e.getMessage());
        }
        return null;
    }

    /**
     * Defaults to empty text when no token is stored. Any exception from the store, such as a
     * non-string value under the key, is rethrown unchecked.
     */
    public String getAccessToken() {
        try {
            return secretPrefs.getString(EncodedStrings.KEY_ACCESS_TOKEN, "");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns true only when installed is strictly ahead of latest. Both strings are split on the
     * same decoded separator, and the parts are compared in order until the first one that
     * differs.
     */
    public boolean isNewerVersion(String installed, String latest) {
        final String[] builtVerParts = installed.split(StringDecoder.decode("", ""));
        final String[] latestVerParts = latest.split(StringDecoder.decode("", ""));

        int iteration = 0;
        // The loop ends either at the first differing part or when the shorter list runs out.
        // iteration then holds that position.
        for (; iteration < builtVerParts.length && iteration < latestVerParts.length; iteration++) {
            if (!builtVerParts[iteration].equals(latestVerParts[iteration]))
                break;
        }
        if (iteration < builtVerParts.length && iteration < latestVerParts.length) {
            // The first differing parts are compared as integers. For parts [1,2,10] against
            // [1,2,9], index 2 gives 10 > 9, so the result is true. A part that is not a number
            // throws NumberFormatException.
            return Integer.signum(Integer.valueOf(builtVerParts[iteration]).compareTo(Integer.valueOf(latestVerParts[iteration]))) > 0;
        } else {
            // When one list is a prefix of the other, the longer one counts as newer. [1,2,0]
            // against [1,2] returns true, and equal lists return false.
            return Integer.signum(builtVerParts.length - latestVerParts.length) > 0;
        }
    }

    /**
     * Returns the same resources, in the same order, as getStatusBadge.
     */
    public int getDialogTheme() {
        if (this.isExperimental()) {
            return AnimationRes.primary;
        } else {
            return AnimationRes.secondary;
        }
    }

    public boolean isKeepAliveEnabled() {
        // Defaults to off when the flag was never stored.
        return secretPrefs.getBoolean(EncodedStrings.KEY_KEEP_ALIVE, false);
    }

    public void setUserLabel(String value) {
        prefsEditor.putString(EncodedStrings.KEY_USER_LABEL, value).apply();
    }

    /**
     * The stored text is split on a decoded separator, and only its first two parts are used. Any
     * further parts are ignored.
     */
    public String[] getDnsServers() {
        String[] parts = secretPrefs.getString(EncodedStrings.KEY_CREDENTIALS, StringDecoder.decode("", ""))
                .split(StringDecoder.decode("", ""));
        // Arrays.toString wraps the parts in brackets and joins them with ", ". Two parts "ab" and
        // "cd" give "[ab, cd]", 8 characters, so the decoded default pair is returned. Fewer than
        // two parts also returns the defaults.
        if (Arrays.toString(parts).length() <= 9 || parts.length < 2) {
            return new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", "")};
        }
        return new String[]{parts[0], parts[1]};
    }

    public void setAllowedApps(Set apps) {
        secretEditor.putStringSet(EncodedStrings.KEY_ALLOWED_APPS, apps).apply();
    }

    /**
     * The experimental flag picks between two colour resources, which are resolved against the
     * static context.
     */
    public int getLabelIcon() {
        if (this.isExperimental()) {
            return ColorResolver.resolve(context, ColorRes.labelIconExperimental);
        } else {
            return ColorResolver.resolve(context, ColorRes.labelIcon);
        }
    }

    public boolean isAutoUpdateEnabled() {
        // Defaults to on when the flag was never stored.
        return secretPrefs.getBoolean(EncodedStrings.KEY_AUTO_UPDATE, true);
    }

    public void setDnsServer(String value) {
        prefsEditor.putString(EncodedStrings.KEY_DNS_SERVER, value).apply();
    }

    public String getUsername() {
        // Reads secretPrefs, the same store that setUsernameValue writes.
        return secretPrefs.getString(EncodedStrings.KEY_USERNAME, StringDecoder.decode("", ""));
    }

    public void setServerHost(String value) {
        secretEditor.putString(EncodedStrings.KEY_SERVER_HOST, value).apply();
    }

    public boolean isShowNotifications() {
        // Defaults to on when the flag was never stored.
        return secretPrefs.getBoolean(EncodedStrings.KEY_SHOW_NOTIFICATIONS, true);
    }

    public String getServerAddress() {
        return secretPrefs.getString(EncodedStrings.KEY_SERVER_ADDRESS, StringDecoder.decode("", ""));
    }

    public void setConnectionMode(int mode) {
        secretEditor.putInt(EncodedStrings.KEY_CONNECTION_MODE, mode).apply();
    }

    public boolean isProxyEnabled() {
        return secretPrefs.getBoolean(EncodedStrings.KEY_PROXY, false);
    }

    public String getSummaryText() {
        // The order is tunnel address, remote host, then local host alias. getCombinedLabel joins
        // the same three values with the last two swapped.
        return this.getTunnelAddress() +
                this.getRemoteHostName() +
                this.getLocalHostAlias();
    }

    public void setUseIpv6(Boolean value) {
        prefsEditor.putBoolean(EncodedStrings.KEY_USE_IPV6, value).apply();
    }

    public boolean isKillSwitchEnabled() {
        return secretPrefs.getBoolean(EncodedStrings.KEY_KILL_SWITCH, false);
    }

    /**
     * Always writes the app-info string as a warning under a decoded tag. A second, formatted info
     * line is added when the server type differs from a decoded constant.
     */
    public void showConnectionInfo() {
        Logger.warn(StringDecoder.decode("", ""), context.getResources().getString(StringIds.appInfo));
        if (!this.getServerType().equals(StringDecoder.decode("", ""))) {
            Logger.info(String.format(StringDecoder.decode("", ""),
                    this.getServerType(),
                    context.getResources().getString(StringIds.appInfo)));
        }
    }

    public void setPreviousHost(String value) {
        // The key is decoded at the call site rather than taken from EncodedStrings.
        // getPreviousHost decodes a key the same way.
        secretEditor.putString(StringDecoder.decode("", ""), value).apply();
    }

    public boolean isEnableOnBoot() {
        // Defaults to on when the flag was never stored.
        return secretPrefs.getBoolean(StringDecoder.decode("", ""), true);
    }

    /**
     * True while the stored tunnel address still equals the decoded default, including when
     * nothing was ever stored. getTunnelLabel branches on this.
     */
    public boolean isTunnelAddressDefault() {
        return this.getTunnelAddress().equals(StringDecoder.decode("", ""));
    }

    public void setPollInterval(int value) {
        secretEditor.putInt(EncodedStrings.KEY_POLL_INTERVAL, value).apply();
    }

    public boolean isCompressionEnabled() {
        return secretPrefs.getBoolean(EncodedStrings.KEY_COMPRESSION, false);
    }

    public boolean isRemoteHostDefault() {
        // True while the remote host name equals the decoded default. needsReconnect treats that
        // as one reason to reconnect.
        return this.getRemoteHostName().equals(StringDecoder.decode("", ""));
    }

    public void setAutoReconnectEnabled(boolean value) {
        secretEditor.putBoolean(EncodedStrings.KEY_AUTO_RECONNECT, value).apply();
    }

    public String getCertificate() {
        // When no certificate is stored, the default comes from Base64Util.decodeOrDefault with a
        // hex-decoded fallback. The same default expression appears in getDecryptedKey,
        // getDecryptedPassword and both of their Default checks.
        try {
            return secretPrefs.getString(EncodedStrings.KEY_CERTIFICATE,
                    Base64Util.decodeOrDefault(StringDecoder.decode("", ""), TextCodec.hexToString(Base64Util.defaultValue)));
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    public boolean isLocalHostDefault() {
        // True while the alias equals the decoded default. getLocalHostLabel picks its text from
        // this.
        return this.getLocalHostAlias().equals(StringDecoder.decode("", ""));
    }

    public void setSavedKey(String value) {
        secretEditor.putString(EncodedStrings.KEY_SAVED_KEY, value).apply();
    }

    public String getExcludedRoutes() {
        // Defaults to a decoded value when nothing is stored.
        return secretPrefs.getString(EncodedStrings.KEY_EXCLUDED_ROUTES, StringDecoder.decode("", ""));
    }

    /**
     * Compares the OpenVPNClient.formatDate form of the stored certificate with the unformatted
     * default.
     */
    public boolean isDecryptedKeyDefault() {
        try {
            return this.getDecryptedKey().equals(
                    Base64Util.decodeOrDefault(StringDecoder.decode("", ""), TextCodec.hexToString(Base64Util.defaultValue)));
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    public void setProxyHost(String value) {
        prefsEditor.putString(EncodedStrings.KEY_PROXY_HOST, value).apply();
    }

    /** The background colour of panels and sheets for the current theme. */
    public int getBackgroundColor() {
        if (this.isExperimental()) {
            return ColorResolver.resolve(context, ColorRes.secondaryColorExperimental);
        } else {
            return ColorResolver.resolve(context, ColorRes.secondaryColor);
        }
    }

    public boolean isRemoteHostUnset() {
        // The same comparison as isRemoteHostDefault, against its own decoded constant.
        return this.getRemoteHostName().equals(StringDecoder.decode("", ""));
    }

    public void setProxyPort(String value) {
        prefsEditor.putString(EncodedStrings.KEY_PROXY_PORT, value).apply();
    }

    public Boolean isAutoConnectEnabled() {
        // Reads prefs, not secretPrefs. setAutoConnect writes to that same store.
        return prefs.getBoolean(EncodedStrings.KEY_AUTO_CONNECT, false);
    }

    public boolean isCustomHostEnabled() {
        // When on, getResolvedHost uses the stored host suffix or prefix instead of the port.
        return secretPrefs.getBoolean(EncodedStrings.KEY_CUSTOM_HOST, false);
    }

    public void setRetryLimit(int value) {
        secretEditor.putInt(EncodedStrings.KEY_RETRY_LIMIT, value).apply();
    }

    public Boolean isAwaitingUpdate() {
        // A boxed Boolean read from prefs. It defaults to false.
        return prefs.getBoolean(EncodedStrings.KEY_AWAITING_UPDATE, false);
    }

    /**
     * The checks run in a fixed order. With nothing stored the mode is 1, so the result is false.
     * Mode 8 and a summary holding a decoded marker also give false, and mode 4 gives true before
     * the DNS value is looked at.
     */
    public boolean shouldPromptUpdate() {
        if (this.getConnectionMode() == 1) {
            return false;
        }
        if (this.getConnectionMode() == 8) {
            return false;
        }
        if (this.getConnectionSummary().contains(StringDecoder.decode("", ""))) {
            return false;
        }
        if (this.getConnectionMode() == 4) {
            return true;
        }
        // For every remaining mode, including 5, the answer is whether the resolved DNS-server
        // value lacks the decoded marker.
        boolean isNotUrl = !this.resolveValue(EncodedStrings.KEY_DNS_SERVER).contains(StringDecoder.decode("", ""));
        if (this.getConnectionMode() == 5) {
            return isNotUrl;
        }
        this.getConnectionMode();
        return isNotUrl;
    }

    public void setSessionTag(String value) {
        secretEditor.putString(EncodedStrings.KEY_SESSION_TAG, value).apply();
    }

    public String getLastConnectionLog() {
        // The stored text is decoded with decryptA, then decodeJ, then decryptSecret.
        // setLastConnectionLog stores its argument unchanged, so the stored text must already be
        // in that encoded form.
        return TextCodec.decryptSecret(TextCodec.decodeJ(TextCodec.decryptA(prefs.getString(EncodedStrings.KEY_CONNECTION_LOG, ""))));
    }

    // Logs the active network only when it changed since the last call, unless forced.
    public void logNetworkState(boolean force) {
        // Builds one line describing the active network and compares it with the previous line,
        // which is kept in a static field.
        String networkInfo;
        try {
            NetworkInfo ni = this.connectivityManager.getActiveNetworkInfo();
            if (ni == null) {
                // No active network yields a decoded placeholder. Repeated calls without a network
                // therefore log it only once.
                networkInfo = StringDecoder.decode("", "");
            } else {
                String subtype = ni.getSubtypeName();
                // Null subtype and extra info become empty text, so the formatted line does not
                // show "null" for them.
                if (subtype == null) subtype = "";
                String extra = ni.getExtraInfo();
                if (extra == null) extra = "";
                networkInfo = String.format(StringDecoder.decode("", ""), ni.getTypeName(), ni.getDetailedState(), extra, subtype);
            }
        } catch (Exception ex) {
            // A failure during the lookup makes the exception message the logged line.
            networkInfo = ex.getMessage();
        }
        // With force set, the line is logged even when it is unchanged. It is stored either way,
        // so the next unforced call compares against it.
        if (force || !networkInfo.equals(lastNetworkInfo)) Logger.info(networkInfo);
        lastNetworkInfo = networkInfo;
    }

    public void setLocalHost(String value) {
        // The value is stored as given. getLocalHost and resolveValue decode it on read, so
        // callers must pass the encoded form.
        prefsEditor.putString(EncodedStrings.KEY_LOCAL_HOST, value).apply();
    }

    /**
     * If the decrypted user label holds the decoded marker, the label alone is returned. Otherwise
     * the label is followed by a decoded separator, the local host, a space, the resolved server
     * port and a newline.
     */
    public String getConnectionSummary() {
        final String key = EncodedStrings.KEY_USER_LABEL;
        if (TextCodec.decryptSecret(prefs.getString(key, "")).contains(StringDecoder.decode("", ""))) {
            return TextCodec.decryptSecret(prefs.getString(key, ""));
        }
        // getLocalHost is read again here rather than reused, so its decoders run once more for
        // this line.
        return TextCodec.decryptSecret(prefs.getString(key, "")) + StringDecoder.decode("", "") + this.getLocalHost()
                + " " + this.resolveValue(EncodedStrings.KEY_SERVER_PORT) + "\n";
    }

    public void setRemoteIp(String value) {
        secretEditor.putString(EncodedStrings.KEY_REMOTE_IP, value).apply();
    }

    public String getCombinedLabel() {
        // The order is tunnel address, local alias, then remote host. getSummaryText joins the
        // same three values with the last two swapped.
        return this.getTunnelAddress() +
                this.getLocalHostAlias() +
                this.getRemoteHostName();
    }

    public void setGatewayKey(String value) {
        prefsEditor.putString(EncodedStrings.KEY_GATEWAY, value).apply();
    }

    public void setServerPort(String value) {
        prefsEditor.putString(EncodedStrings.KEY_SERVER_PORT, value).apply();
    }

    public Set getAllowedApps() {
        // An empty HashSet is returned when nothing is stored. Android requires callers not to
        // change a set returned by getStringSet, so callers must copy it before editing.
        return secretPrefs.getStringSet(EncodedStrings.KEY_ALLOWED_APPS, new HashSet<>());
    }

    public void setAccountName(String value) {
        prefsEditor.putString(EncodedStrings.KEY_ACCOUNT_NAME, value).apply();
    }

    public void setServerType(String value) {
        secretEditor.putString(EncodedStrings.KEY_SERVER_TYPE, value).apply();
    }

    public String getServerHostValue() {
        // Defaults to empty text. setServerHost writes the same key in secretPrefs.
        return secretPrefs.getString(EncodedStrings.KEY_SERVER_HOST, "");
    }

    public void setMirrorName(String value) {
        prefsEditor.putString(EncodedStrings.KEY_MIRROR_NAME, value).apply();
    }

    public void setNoCache(Boolean value) {
        prefsEditor.putBoolean(EncodedStrings.KEY_NO_CACHE, value).apply();
    }

    /**
     * The default of 1 is one of the modes for which shouldPromptUpdate returns false.
     */
    public int getConnectionMode() {
        return secretPrefs.getInt(EncodedStrings.KEY_CONNECTION_MODE, 1);
    }

    public void setUseTls(boolean value) {
        secretEditor.putBoolean(EncodedStrings.KEY_USE_TLS, value).apply();
    }

    public void setBackupHost(String value) {
        prefsEditor.putString(EncodedStrings.KEY_BACKUP_HOST, value).apply();
    }

    public void setCaptureEnabled(boolean value) {
        secretEditor.putBoolean(EncodedStrings.KEY_CAPTURE, value).apply();
    }

    public void setCertificate(String value) {
        secretEditor.putString(EncodedStrings.KEY_CERTIFICATE, value).apply();
    }

    public Boolean isUseIpv6() {
        // A boxed Boolean from prefs. needsReconnect unboxes it.
        return prefs.getBoolean(EncodedStrings.KEY_USE_IPV6, false);
    }

    public void setDnsServerList(String servers) {
        prefsEditor.putString(EncodedStrings.KEY_DNS_SERVER_LIST, servers).apply();
    }

    public void setAutoStart(boolean value) {
        secretEditor.putBoolean(EncodedStrings.KEY_AUTO_START, value).apply();
    }

    public String getRegion() {
        // Both the key and the default are decoded at the call site.
        return secretPrefs.getString(StringDecoder.decode("", ""),
                StringDecoder.decode("", ""));
    }

    public void setMigrated(Boolean value) {
        prefsEditor.putBoolean(StringDecoder.decode("", ""), value).apply();
    }

    public void setRemoteDescription(String desc) {
        prefsEditor.putString(EncodedStrings.KEY_REMOTE_DESCRIPTION, desc).apply();
    }

    public int getPollInterval() {
        // Defaults to 3 when no interval is stored.
        return secretPrefs.getInt(EncodedStrings.KEY_POLL_INTERVAL, 3);
    }

    public void setTunnelAddress(String value) {
        secretEditor.putString(EncodedStrings.KEY_TUNNEL_ADDRESS, value).apply();
    }

    public void setBypassList(String bypassList) {
        secretEditor.putString(EncodedStrings.KEY_BYPASS_LIST, bypassList).apply();
    }

    public boolean isAutoReconnectEnabled() {
        return secretPrefs.getBoolean(EncodedStrings.KEY_AUTO_RECONNECT, false);
    }

    public void setRemoteHostName(String value) {
        secretEditor.putString(EncodedStrings.KEY_REMOTE_HOST, value).apply();
    }

    public void setRetryCount(int value) {
        secretEditor.putInt(EncodedStrings.KEY_RETRY_COUNT, value).apply();
    }

    public String getGatewayKey() {
        // Returns the raw stored text. Unlike most prefs strings, it goes through no TextCodec
        // decoder.
        return prefs.getString(EncodedStrings.KEY_GATEWAY, "");
    }

    public int getNotificationIcon() {
        // The experimental flag picks between two notification-icon colour resources.
        if (this.isExperimental()) {
            return ColorResolver.resolve(context, ColorRes.notificationIconExperimental);
        } else {
            return ColorResolver.resolve(context, ColorRes.notificationIcon);
        }
    }

    public void setExperimental(boolean value) {
        secretEditor.putBoolean(EncodedStrings.KEY_EXPERIMENTAL, value).apply();
    }

    public void setCompressionEnabled(boolean value) {
        secretEditor.putBoolean(EncodedStrings.KEY_COMPRESSION, value).apply();
    }

    /** The tint of icons on the theme colour. */
    public int getIconColor() {
        // Experimental selects the first connection-icon resource here. getPreferredIcon uses the
        // opposite pairing.
        if (this.isExperimental()) {
            return ColorResolver.resolve(context, ColorRes.connectionIconFirst);
        } else {
            return ColorResolver.resolve(context, ColorRes.connectionIconSecond);
        }
    }

    public String getSavedKey() {
        // Defaults to a decoded value. getDetailsText splits this value and needs at least two
        // parts from it.
        return secretPrefs.getString(EncodedStrings.KEY_SAVED_KEY, StringDecoder.decode("", ""));
    }

    public void setAutoRefresh(boolean value) {
        secretEditor.putBoolean(EncodedStrings.KEY_AUTO_REFRESH, value).apply();
    }

    public void setClientCert(String value) {
        prefsEditor.putString(EncodedStrings.KEY_CLIENT_CERT, value).apply();
    }

    public String getAccountName() {
        // Auto start defaults to on, so an unchanged install gets the account name with a trailing
        // space.
        if (!this.isAutoStartEnabled()) {
            return prefs.getString(EncodedStrings.KEY_ACCOUNT_NAME, "");
        }
        return prefs.getString(EncodedStrings.KEY_ACCOUNT_NAME, "") + " ";
    }

    public String getProxyHost() {
        // The stored text is decoded by decodeJ, then decodeI, then decryptSecret, and the result
        // is passed to TextCodec.pickRandomLine. getLocalHost and getRemoteDescription use the
        // same chain on their own keys.
        return TextCodec.pickRandomLine(TextCodec.decryptSecret(TextCodec.decodeI(TextCodec.decodeJ(prefs.getString(EncodedStrings.KEY_PROXY_HOST, "")))));
    }

    public void setCompressed(boolean value) {
        secretEditor.putBoolean(EncodedStrings.KEY_COMPRESSED, value).apply();
    }

    public void setVersionTag(String groupId) {
        prefsEditor.putString(EncodedStrings.KEY_VERSION_TAG, groupId).apply();
    }

    public int getStatusBadge() {
        // Returns the same resources, in the same order, as getDialogTheme.
        if (this.isExperimental()) {
            return AnimationRes.primary;
        } else {
            return AnimationRes.secondary;
        }
    }

    public String getDetailsText() {
        // A summary holding the decoded marker yields empty text, and nothing else is read.
        if (this.getConnectionSummary().contains(StringDecoder.decode("", ""))) {
            return "";
        }
        String value = this.resolveValue(EncodedStrings.KEY_DNS_SERVER);
        // When the DNS value lacks the marker, the saved key must split into at least two parts,
        // or reading segment[1] throws ArrayIndexOutOfBoundsException.
        String[] segment = this.getSavedKey().split(StringDecoder.decode("", ""));
        boolean contains = value.contains(StringDecoder.decode("", ""));
        StringBuilder text = new StringBuilder();
        new String(new byte[]{34});
        // With the marker present, the text is a formatted proxy host and port line followed by
        // the DNS value on its own line. Without it, the text is a single line formatted from the
        // two saved-key parts.
        if (contains) {
            text.append(String.format(StringDecoder.decode("", ""),
                    this.resolveValue(EncodedStrings.KEY_PROXY_HOST), this.resolveValue(EncodedStrings.KEY_PROXY_PORT)));
            text.append("\n");
            text.append(value);
            text.append("\n");
        } else {
            text.append(String.format(StringDecoder.decode("", ""), segment[0], segment[1]));
            text.append("\n");
        }
        return text.toString();
    }

    public void setHostSuffix(String value) {
        prefsEditor.putString(EncodedStrings.KEY_HOST_SUFFIX, value).apply();
    }

    public void setConfigHost(String value) {
        prefsEditor.putString(EncodedStrings.KEY_CONFIG_HOST, value).apply();
    }

    public String getMirrorName() {
        return prefs.getString(EncodedStrings.KEY_MIRROR_NAME, "");
    }

    // Joins the host with the stored suffix or prefix when custom host is enabled, otherwise with the port.
    public String getResolvedHost() {
        // A stored suffix wins over a stored prefix, and either one is used only while custom host
        // is enabled. Both are decrypted before the empty check, so a value that decrypts to empty
        // text counts as absent.
        if (this.isCustomHostEnabled()) {
            String key = EncodedStrings.KEY_HOST_SUFFIX;
            if (!TextCodec.decryptSecret(prefs.getString(key, "")).isEmpty()) {
                // Produces local host, separator, suffix, closing separator. resolveValue later
                // splits on a decoded token and takes element 0 as the host.
                return this.getLocalHost()
                        + StringDecoder.decode("", "")
                        + TextCodec.decryptSecret(prefs.getString(key, ""))
                        + StringDecoder.decode("", "");
            }
            key = EncodedStrings.KEY_HOST_PREFIX;
            if (!TextCodec.decryptSecret(prefs.getString(key, "")).isEmpty()) {
                return TextCodec.decryptSecret(prefs.getString(key, ""))
                        + StringDecoder.decode("", "")
                        + this.getLocalHost()
                        + StringDecoder.decode("", "");
            }
        }
        // The fallback joins the local host and the raw stored server port. The port is read
        // straight from prefs, not through resolveValue, so resolveValue for the server port can
        // call back here without looping.
        return this.getLocalHost()
                + StringDecoder.decode("", "")
                + prefs.getString(EncodedStrings.KEY_SERVER_PORT, StringDecoder.decode("", ""));
    }

    public void setStoredPort(int value) {
        secretEditor.putInt(EncodedStrings.KEY_STORED_PORT, value).apply();
    }

    public void setConfigPort(String value) {
        prefsEditor.putString(EncodedStrings.KEY_CONFIG_PORT, value).apply();
    }

    public String getTunnelLabel() {
        // The decoded text depends on whether the tunnel address is still the default.
        String encoded;
        String key;
        if (this.isTunnelAddressDefault()) {
            encoded = "";
            key = "";
        } else {
            encoded = "";
            key = "";
        }
        return StringDecoder.decode(encoded, key);
    }

    public int getRetryLimit() {
        // Defaults to 5 when no limit is stored.
        return secretPrefs.getInt(EncodedStrings.KEY_RETRY_LIMIT, 5);
    }

    public void setShowHints(boolean value) {
        secretEditor.putBoolean(EncodedStrings.KEY_SHOW_HINTS, value).apply();
    }

    public void setDynamicKey(String value) {
        prefsEditor.putString(StringDecoder.decode("", ""), value).apply();
    }

    public boolean isUseTls() {
        return secretPrefs.getBoolean(EncodedStrings.KEY_USE_TLS, false);
    }

    public String getPreviousHost() {
        // Defaults to empty text. The decoded key matches the one setPreviousHost is called with
        // only if both decode to the same text.
        return secretPrefs.getString(StringDecoder.decode("", ""), "");
    }

    public void setHostCheckEnabled(boolean value) {
        secretEditor.putBoolean(EncodedStrings.KEY_HOST_CHECK, value).apply();
    }

    public void setUtilKey(String value) {
        prefsEditor.putString(EncodedStrings.KEY_UTIL, value).apply();
    }

    public boolean isCaptureEnabled() {
        // Defaults to on, and while on it alone makes needsReconnect true.
        return secretPrefs.getBoolean(EncodedStrings.KEY_CAPTURE, true);
    }

    // Returns the stored value for the key, substituting host and port placeholders where the key needs them.
    public String resolveValue(String key) {
        // Each supported key has its own branch, and any other key falls through to a raw prefs
        // read at the end. The host is always the first element of getResolvedHost split on a
        // decoded token.
        if (key.equals(EncodedStrings.KEY_LOCAL_HOST)) {
            return this.getResolvedHost().split(StringDecoder.decode("", ""))[0];
        }
        String configHost = EncodedStrings.KEY_CONFIG_HOST;
        if (key.equals(configHost)) {
            // The config host and port use the same three-step decoder chain as getProxyHost, but
            // without the pickRandomLine step.
            return TextCodec.decryptSecret(TextCodec.decodeI(TextCodec.decodeJ(prefs.getString(configHost, ""))));
        }
        String configPort = EncodedStrings.KEY_CONFIG_PORT;
        if (key.equals(configPort)) {
            return TextCodec.decryptSecret(TextCodec.decodeI(TextCodec.decodeJ(prefs.getString(configPort, ""))));
        }
        String dnsServer = EncodedStrings.KEY_DNS_SERVER;
        if (key.equals(dnsServer)) {
            // In compressed mode, two decoded placeholders in the DNS template are both replaced
            // with the proxy host. Otherwise both are replaced with the resolved host.
            if (this.isCompressedMode()) {
                String proxyHost = this.getProxyHost();
                return TextCodec.decryptSecret(prefs.getString(dnsServer, "")).replace(StringDecoder.decode("", ""), proxyHost)
                        .replace(StringDecoder.decode("", ""), proxyHost);
            }
            String host = this.getResolvedHost().split(StringDecoder.decode("", ""))[0];
            return TextCodec.decryptSecret(prefs.getString(dnsServer, ""))
                    .replace(StringDecoder.decode("", ""), host)
                    .replace(StringDecoder.decode("", ""), host);
        }
        // The remote description receives the same two-placeholder substitution, always with the
        // resolved host.
        if (key.equals(EncodedStrings.KEY_REMOTE_DESCRIPTION)) {
            String host = this.getResolvedHost().split(StringDecoder.decode("", ""))[0];
            return this.getRemoteDescription().replace(StringDecoder.decode("", ""), host)
                    .replace(StringDecoder.decode("", ""), host);
        }
        if (key.equals(EncodedStrings.KEY_PROXY_HOST)) {
            // In compressed mode the proxy host is the resolved host, not the stored proxy host.
            if (this.isCompressedMode()) {
                return this.getResolvedHost().split(StringDecoder.decode("", ""))[0];
            }
            return this.getProxyHost();
        }
        String sniHost = EncodedStrings.KEY_SNI_HOST;
        if (key.equals(sniHost)) {
            return TextCodec.decryptSecret(prefs.getString(sniHost, ""));
        }
        String hostHeader = EncodedStrings.KEY_HOST_HEADER;
        if (key.equals(hostHeader)) {
            return TextCodec.decryptSecret(prefs.getString(hostHeader, ""));
        }
        String hostPrefix = EncodedStrings.KEY_HOST_PREFIX;
        if (key.equals(hostPrefix)) {
            return TextCodec.decryptSecret(prefs.getString(hostPrefix, ""));
        }
        String hostSuffix = EncodedStrings.KEY_HOST_SUFFIX;
        if (key.equals(hostSuffix)) {
            return TextCodec.decryptSecret(prefs.getString(hostSuffix, ""));
        }
        String dnsResolver = EncodedStrings.KEY_DNS_RESOLVER;
        // When the decrypted resolver text contains a decoded token, every occurrence of that
        // token is removed.
        if (key.equals(dnsResolver)) {
            String value = TextCodec.decryptSecret(prefs.getString(dnsResolver, ""));
            return value.contains(StringDecoder.decode("", ""))
                    ? value.replace(StringDecoder.decode("", ""), "") : value;
        }
        if (key.equals(EncodedStrings.KEY_SERVER_PORT)) {
            // The stored index picks a port from SERVER_PORTS and must be within that array. When
            // the chosen entry equals a decoded marker, the port is the second element of the
            // split resolved host instead.
            String[] ports = EncodedStrings.SERVER_PORTS;
            String indexKey = EncodedStrings.KEY_SERVER_PORT_INDEX;
            if (ports[prefs.getInt(indexKey, 0)].equals(StringDecoder.decode("", ""))) {
                return this.getResolvedHost().split(StringDecoder.decode("", ""))[1];
            }
            return ports[prefs.getInt(indexKey, 0)];
        }
        String proxyPort = EncodedStrings.KEY_PROXY_PORT;
        if (key.equals(proxyPort)) {
            // The proxy port works like the server port, except that a marker entry returns the
            // raw stored proxy port, with a decoded default.
            String[] ports = EncodedStrings.PROXY_PORTS;
            String indexKey = EncodedStrings.KEY_PROXY_PORT_INDEX;
            if (ports[prefs.getInt(indexKey, 0)].equals(StringDecoder.decode("", ""))) {
                return prefs.getString(proxyPort, StringDecoder.decode("", ""));
            }
            return ports[prefs.getInt(indexKey, 0)];
        }
        // Any other key is read from prefs as raw text with an empty default. Keys kept in
        // secretPrefs are not found here.
        return prefs.getString(key, "");
    }

    public void setEncodedNote(String value) {
        prefsEditor.putString(EncodedStrings.KEY_ENCODED_NOTE, value).apply();
    }

    public void setDeviceUuid(String value) {
        prefsEditor.putString(EncodedStrings.KEY_DEVICE_UUID, value).apply();
    }

    public String getDnsServerList() {
        return prefs.getString(EncodedStrings.KEY_DNS_SERVER_LIST, "");
    }

    public String getSessionTag() {
        return secretPrefs.getString(EncodedStrings.KEY_SESSION_TAG, "");
    }

    public void setLocalHostAlias(String value) {
        secretEditor.putString(EncodedStrings.KEY_LOCAL_HOST_ALIAS, value).apply();
    }

    public void setPasswordHint(String value) {
        prefsEditor.putString(EncodedStrings.KEY_PASSWORD_HINT, value).apply();
    }

    public Boolean isMigrated() {
        return prefs.getBoolean(StringDecoder.decode("", ""), false);
    }

    public String getLocalHost() {
        // Like getProxyHost, the result goes through the decoder chain and then pickRandomLine,
        // and getResolvedHost builds on it.
        return TextCodec.pickRandomLine(TextCodec.decryptSecret(TextCodec.decodeI(TextCodec.decodeJ(prefs.getString(EncodedStrings.KEY_LOCAL_HOST, "")))));
    }

    public void setHostHeader(String value) {
        prefsEditor.putString(EncodedStrings.KEY_HOST_HEADER, value).apply();
    }

    public void setKeepAliveEnabled(boolean value) {
        secretEditor.putBoolean(EncodedStrings.KEY_KEEP_ALIVE, value).apply();
    }

    public String getTunnelAddress() {
        // Defaults to a decoded value. isTunnelAddressDefault compares against a decoded constant.
        return secretPrefs.getString(EncodedStrings.KEY_TUNNEL_ADDRESS, StringDecoder.decode("", ""));
    }

    public String getRemoteIp() {
        return secretPrefs.getString(EncodedStrings.KEY_REMOTE_IP, "");
    }

    public void setSniHost(String value) {
        prefsEditor.putString(EncodedStrings.KEY_SNI_HOST, value).apply();
    }

    // Values of nine characters or fewer are replaced by the default.
    public void setDnsServers(String value) {
        String stored = value.length() <= 9 ? StringDecoder.decode("", "") : value;
        secretEditor.putString(EncodedStrings.KEY_CREDENTIALS, stored).apply();
    }

    public String getRemoteHostName() {
        // Defaults to a decoded value, which is the case isRemoteHostDefault checks.
        return secretPrefs.getString(EncodedStrings.KEY_REMOTE_HOST, StringDecoder.decode("", ""));
    }

    /**
     * The same comparison as isDecryptedKeyDefault, made for the password.
     */
    public boolean isDecryptedPasswordDefault() {
        try {
            return this.getDecryptedPassword().equals(
                    Base64Util.decodeOrDefault(StringDecoder.decode("", ""), TextCodec.hexToString(Base64Util.defaultValue)));
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    public void setDnsResolver(String value) {
        prefsEditor.putString(EncodedStrings.KEY_DNS_RESOLVER, value).apply();
    }

    public void setAutoUpdateEnabled(boolean value) {
        secretEditor.putBoolean(EncodedStrings.KEY_AUTO_UPDATE, value).apply();
    }

    public int getStatusAnimation() {
        // The experimental flag picks between two loading animations.
        if (this.isExperimental()) {
            return AnimationRes.loadingPrimary;
        } else {
            return AnimationRes.loadingSecondary;
        }
    }

    public String getServerType() {
        // Defaults to a decoded value. isCompressedMode and showConnectionInfo compare it with
        // decoded constants.
        return secretPrefs.getString(EncodedStrings.KEY_SERVER_TYPE, StringDecoder.decode("", ""));
    }

    public void setTunnelType(String value) {
        secretEditor.putString(EncodedStrings.KEY_TUNNEL_TYPE, value).apply();
    }

    public void setUsernameValue(String username) {
        secretEditor.putString(EncodedStrings.KEY_USERNAME, username).apply();
    }

    public boolean isExperimental() {
        // Defaults to off. Every theme getter here branches on this flag, and isLightTheme and
        // isPrimaryLight return it.
        return secretPrefs.getBoolean(EncodedStrings.KEY_EXPERIMENTAL, false);
    }

    public Boolean isNoCache() {
        return prefs.getBoolean(EncodedStrings.KEY_NO_CACHE, false);
    }

    public void setShowNotifications(boolean value) {
        secretEditor.putBoolean(EncodedStrings.KEY_SHOW_NOTIFICATIONS, value).apply();
    }

    public void setServerAddress(String value) {
        secretEditor.putString(EncodedStrings.KEY_SERVER_ADDRESS, value).apply();
    }

    public boolean isAutoRefresh() {
        // Defaults to on when the flag was never stored.
        return secretPrefs.getBoolean(EncodedStrings.KEY_AUTO_REFRESH, true);
    }

    public String getBackupHost() {
        // The same decryptA, decodeJ, decryptSecret chain as getLastConnectionLog, so
        // setBackupHost must be given encoded text.
        return TextCodec.decryptSecret(TextCodec.decodeJ(TextCodec.decryptA(prefs.getString(EncodedStrings.KEY_BACKUP_HOST, ""))));
    }

    public void setCertificateValue(String value) {
        secretEditor.putString(EncodedStrings.KEY_CERTIFICATE, value).apply();
    }

    // Only applies to the two matching server types; otherwise always false.
    public boolean isCompressedMode() {
        // If the server type equals neither decoded constant, the stored compressed flag is
        // ignored and false is returned.
        if (!this.getServerType().equals(StringDecoder.decode("", ""))
                && !this.getServerType().equals(StringDecoder.decode("", ""))) {
            return false;
        }
        return secretPrefs.getBoolean(EncodedStrings.KEY_COMPRESSED, false);
    }

    public boolean isAutoStartEnabled() {
        return secretPrefs.getBoolean(EncodedStrings.KEY_AUTO_START, true);
    }

    public void setPassword(String value) {
        secretEditor.putString(EncodedStrings.KEY_PASSWORD, value).apply();
    }

    public int getStoredPort() {
        // The default is a colour resolved from resources, so an unset value still yields a usable
        // theme colour.
        return secretPrefs.getInt(EncodedStrings.KEY_STORED_PORT, ColorResolver.resolve(context, ColorRes.defaultColor));
    }

    public String getBypassList() {
        return secretPrefs.getString(EncodedStrings.KEY_BYPASS_LIST, StringDecoder.decode("", ""));
    }

    public void setAccessToken(String value) {
        secretEditor.putString(EncodedStrings.KEY_ACCESS_TOKEN, value).apply();
    }

    public boolean isShowHints() {
        // Defaults to on when the flag was never stored.
        return secretPrefs.getBoolean(EncodedStrings.KEY_SHOW_HINTS, true);
    }

    public int getRetryCount() {
        // Defaults to 2 when no count is stored.
        return secretPrefs.getInt(EncodedStrings.KEY_RETRY_COUNT, 2);
    }

    public void setHostPrefix(String value) {
        prefsEditor.putString(EncodedStrings.KEY_HOST_PREFIX, value).apply();
    }

    public String getEncodedNote() {
        // Applies only decodeJ. No decryptSecret step follows, unlike most other prefs strings.
        return TextCodec.decodeJ(prefs.getString(EncodedStrings.KEY_ENCODED_NOTE, ""));
    }

    public String getRemoteDescription() {
        // Uses the same decoder chain as getProxyHost. resolveValue substitutes the host into the
        // result.
        return TextCodec.pickRandomLine(TextCodec.decryptSecret(TextCodec.decodeI(TextCodec.decodeJ(prefs.getString(EncodedStrings.KEY_REMOTE_DESCRIPTION, "")))));
    }

    public void setProxyEnabled(boolean value) {
        secretEditor.putBoolean(EncodedStrings.KEY_PROXY, value).apply();
    }

    public String getNormalizedHost() {
        String value = prefs.getString(EncodedStrings.KEY_NORMALIZED_HOST, "");
        // Empty text and text already starting with the decoded prefix are returned unchanged.
        // Anything else gets the prefix added in front, and the stored value itself is not
        // updated.
        if (value.isEmpty() || value.startsWith(StringDecoder.decode("", ""))) {
            return value;
        }
        return StringDecoder.decode("", "") + value;
    }

    public int getPreferredIcon() {
        // The pairing is the reverse of getIconColor: experimental here selects the second
        // connection-icon resource. getTextColor returns this value.
        if (this.isExperimental()) {
            return ColorResolver.resolve(context, ColorRes.connectionIconSecond);
        } else {
            return ColorResolver.resolve(context, ColorRes.connectionIconFirst);
        }
    }

    public void setKillSwitchEnabled(boolean value) {
        secretEditor.putBoolean(EncodedStrings.KEY_KILL_SWITCH, value).apply();
    }

    @Override
    public String toString() {
        // Returns Object's identity form, so no stored setting appears in logs that print this
        // object.
        return super.toString();
    }

    // Builds the configuration text from the stored JSON; falls back to the raw stored value if parsing fails.
    public String buildConfigString() {
        // The client-cert key holds the configuration JSON, decoded with decodeJ and then
        // decryptSecret. This decoded text is also what the method returns when parsing fails.
        String assetFile = TextCodec.decryptSecret(TextCodec.decodeJ(prefs.getString(EncodedStrings.KEY_CLIENT_CERT, "")));
        // The version-tag value goes through four decoders. When it is non-empty, it replaces the
        // JSON's type field.
        String localText = TextCodec.decryptC(TextCodec.decryptB(TextCodec.decryptSecret(TextCodec.decodeI(prefs.getString(EncodedStrings.KEY_VERSION_TAG, "")))));
        try {
            JSONObject json = new JSONObject(assetFile);
            String type = localText.isEmpty() ? json.getString(StringDecoder.decode("", "")) : localText;
            String name = json.getString(StringDecoder.decode("", ""));
            // When the JSON endpoint field equals a decoded marker, the endpoint is built from the
            // resolved config host and port joined by a decoded separator. Otherwise the field is
            // used as given.
            String endpoint = json.getString(StringDecoder.decode("", ""))
                    .equals(StringDecoder.decode("", ""))
                    ? this.resolveValue(EncodedStrings.KEY_CONFIG_HOST) + StringDecoder.decode("", "") + this.resolveValue(EncodedStrings.KEY_CONFIG_PORT)
                    : json.getString(StringDecoder.decode("", ""));
            // Each getInt, getBoolean and getString throws JSONException when a field is missing
            // or of the wrong type. The catch below turns any such failure into the fallback.
            int connTimeout = json.getInt(StringDecoder.decode("", ""));
            int statusInterval = json.getInt(StringDecoder.decode("", ""));
            int reconnectInterval = json.getInt(StringDecoder.decode("", ""));
            int configVersion = json.getInt(StringDecoder.decode("", ""));
            String networkValue = json.getJSONObject(StringDecoder.decode("", ""))
                    .getString(StringDecoder.decode("", ""));
            String interfaceValue = json.getJSONObject(StringDecoder.decode("", ""))
                    .getString(StringDecoder.decode("", ""));
            boolean debug = json.getBoolean(StringDecoder.decode("", ""));
            boolean monitoring = json.getBoolean(StringDecoder.decode("", ""));
            String authAssetFile = json.getString(StringDecoder.decode("", ""));
            int timestamp = json.getInt(StringDecoder.decode("", ""));
            int transport = json.getInt(StringDecoder.decode("", ""));
            // The fourteen values are passed in this order, so the decoded format pattern must
            // consume them in the same order and with matching types.
            return String.format(StringDecoder.decode("", ""), name, type, endpoint,
                    Integer.valueOf(connTimeout), Integer.valueOf(statusInterval), Integer.valueOf(reconnectInterval),
                    Integer.valueOf(configVersion), networkValue, interfaceValue, Boolean.valueOf(debug),
                    Boolean.valueOf(monitoring), authAssetFile, Integer.valueOf(timestamp), Integer.valueOf(transport));
        } catch (Exception e) {
            // Invalid JSON, a missing field, or an exception from resolveValue all return the
            // decoded stored text unchanged.
            return assetFile;
        }
    }

    public void setCustomHostEnabled(boolean value) {
        secretEditor.putBoolean(EncodedStrings.KEY_CUSTOM_HOST, value).apply();
    }

    public String getLocalHostAlias() {
        // Defaults to a decoded value, which isLocalHostDefault checks.
        return secretPrefs.getString(EncodedStrings.KEY_LOCAL_HOST_ALIAS, StringDecoder.decode("", ""));
    }

    public String getDecryptedKey() {
        try {
            // The stored certificate, or the shared default, is passed through
            // OpenVPNClient.formatDate. Any exception is rethrown unchecked.
            return OpenVPNClient.formatDate(secretPrefs.getString(EncodedStrings.KEY_CERTIFICATE,
                    Base64Util.decodeOrDefault(StringDecoder.decode("", ""), TextCodec.hexToString(Base64Util.defaultValue))));
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    public void setLegacyMode(boolean value) {
        secretEditor.putBoolean(StringDecoder.decode("", ""), value).apply();
    }

    public boolean isDefaultTunnel() {
        // Reads the same key and default as getTunnelType and compares the result with a decoded
        // constant.
        return secretPrefs.getString(EncodedStrings.KEY_TUNNEL_TYPE, StringDecoder.decode("", ""))
                .equals(StringDecoder.decode("", ""));
    }

    public String getDeviceUuid() {
        // While no UUID is stored, each call builds a new random UUID as the default and does not
        // save it, so the result changes between calls until setDeviceUuid stores one.
        return TextCodec.decryptSecret(prefs.getString(EncodedStrings.KEY_DEVICE_UUID, UUID.randomUUID().toString()));
    }

    public void setExcludedRoutes(String value) {
        secretEditor.putString(EncodedStrings.KEY_EXCLUDED_ROUTES, value).apply();
    }

    public boolean needsReconnect() {
        // Checks the four conditions in order and stops at the first true one. Capture defaults to
        // on and IPv6 to off, so with nothing stored the result is true.
        return this.isCaptureEnabled()
                || !this.isUseIpv6()
                || this.isDecryptedKeyDefault()
                || this.isRemoteHostDefault();
    }

    public String getDynamicKey() {
        // Both the key and the default are decoded at the call site. setDynamicKey writes a key
        // decoded the same way.
        return prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    public void setAutoConnect(Boolean value) {
        prefsEditor.putBoolean(EncodedStrings.KEY_AUTO_CONNECT, value).apply();
    }

    public String getLocalHostLabel() {
        String encoded;
        String key;
        if (this.isLocalHostDefault()) {
            // The decoded text depends on whether the local host alias is still the default.
            encoded = "";
            key = "";
        } else {
            encoded = "";
            key = "";
        }
        return StringDecoder.decode(encoded, key);
    }

    public String getUtilKey() {
        // Applies decodeJ and then decodeI, without decryptSecret. getPasswordHint uses the same
        // two steps.
        return TextCodec.decodeI(TextCodec.decodeJ(prefs.getString(EncodedStrings.KEY_UTIL, "")));
    }

    public void setAwaitingUpdate(Boolean value) {
        prefsEditor.putBoolean(EncodedStrings.KEY_AWAITING_UPDATE, value).apply();
    }

    public String getDecryptedPassword() {
        try {
            // The same formatDate path as getDecryptedKey, applied to the password key.
            return OpenVPNClient.formatDate(secretPrefs.getString(EncodedStrings.KEY_PASSWORD,
                    Base64Util.decodeOrDefault(StringDecoder.decode("", ""), TextCodec.hexToString(Base64Util.defaultValue))));
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    public String getPasswordHint() {
        return TextCodec.decodeI(TextCodec.decodeJ(prefs.getString(EncodedStrings.KEY_PASSWORD_HINT, "")));
    }

    public void setLastConnectionLog(String value) {
        prefsEditor.putString(EncodedStrings.KEY_CONNECTION_LOG, value).apply();
    }

    // Members the screens and services call that the settings lacked. Each keeps its value in the store its group uses.

    // The theme colour (getStoredPort), the light-theme flag (isExperimental) and the server type (getServerType)
    // under the names the screens call them by.

    public int getAccentColor() {
        return getStoredPort();
    }

    public int getPrimaryColor() {
        return getStoredPort();
    }

    public int getThemeColor() {
        return getStoredPort();
    }

    public void setThemeColor(int color) {
        setStoredPort(color);
    }

    public boolean isLightTheme() {
        return isExperimental();
    }

    public boolean isPrimaryLight() {
        return isExperimental();
    }

    public String getLastMessage() {
        return getServerType();
    }

    /** The text colour for the current theme. */
    public int getTextColor() {
        // The text colour follows the getPreferredIcon pairing, not getIconColor.
        return getPreferredIcon();
    }

    public String getTunnelType() {
        // The same key and default that isDefaultTunnel compares.
        return secretPrefs.getString(EncodedStrings.KEY_TUNNEL_TYPE, StringDecoder.decode("", ""));
    }

    public String getDeviceId() {
        // Delegates to AppUtil with the static context, which is the one from the latest
        // getInstance call.
        return AppUtil.getDeviceId(context);
    }

    public String getStartUrl() {
        return secretPrefs.getString(EncodedStrings.KEY_START_URL, "");
    }

    public String getUserAgent() {
        // Built from the device's Android release string and model name at call time, so nothing
        // is stored for it.
        return "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public String getDownloadUnit() {
        // A fixed label, independent of the units that formatByteCount chooses. getUploadUnit
        // returns the same text.
        return "B/s";
    }

    public String getUploadUnit() {
        return "B/s";
    }

    public String getSelectedProfileName() {
        // Reads the application's prefs store directly rather than the static field, so it does
        // not depend on the constructor having run.
        return PrideVexApplication.getAppPrefs().getString(EncodedStrings.KEY_PROFILE_ID, "");
    }

    public String getConnectOptions() {
        // Produces exactly buildConfigString's text, including its fallback to the decoded stored
        // value.
        return buildConfigString();
    }

    /** A server has been made the active configuration (see OpenVPNClientBase.reLoad_Configs). */
    public boolean isConfigured() {
        // Checks the raw stored text, so any non-empty value counts, even one that decodes to
        // nothing.
        return !prefs.getString(EncodedStrings.KEY_LOCAL_HOST, "").isEmpty();
    }

    public boolean isAutoCheckEnabled() {
        // Defaults to off when the flag was never stored.
        return secretPrefs.getBoolean(EncodedStrings.KEY_AUTO_CHECK, false);
    }

    /**
     * Whether a configuration of the given version should replace the stored one: dotted numbers compare by value,
     * other version texts by being different.
     */
    public boolean verifyConfig(String version, String storedVersion) {
        // With no stored version, any incoming version counts as a replacement.
        if (storedVersion == null || storedVersion.isEmpty()) {
            return true;
        }
        // Both strings must be dot-separated digit groups to be compared by value. A single group
        // such as "12" qualifies.
        if (version.matches("\\d+(\\.\\d+)*") && storedVersion.matches("\\d+(\\.\\d+)*")) {
            String[] a = version.split("\\.");
            String[] b = storedVersion.split("\\.");
            // The shorter list is padded with zeros. "1.10" against "1.9" returns true at index 1
            // because 10 > 9. A digit group too long for a long makes parseLong throw
            // NumberFormatException.
            for (int i = 0; i < Math.max(a.length, b.length); i++) {
                long x = i < a.length ? Long.parseLong(a[i]) : 0;
                long y = i < b.length ? Long.parseLong(b[i]) : 0;
                if (x != y) {
                    return x > y;
                }
            }
            // Equal values after padding, such as "1.0" against "1", do not replace the stored
            // configuration.
            return false;
        }
        // For non-numeric texts, "beta" against "alpha" returns true because any difference
        // counts. Identical texts return false.
        return !version.equals(storedVersion);
    }

    public int getPort() {
        // Defaults to 0. setMtu writes this same key.
        return secretPrefs.getInt(EncodedStrings.KEY_PORT, 0);
    }

    public void setMtu(int value) {
        secretEditor.putInt(EncodedStrings.KEY_PORT, value).apply();
    }

    public void setAuthFlag(boolean value) {
        secretEditor.putBoolean(EncodedStrings.KEY_AUTH_FLAG, value).apply();
    }

    public void setLoginMode(boolean value) {
        secretEditor.putBoolean(EncodedStrings.KEY_LOGIN_MODE, value).apply();
    }

    public void setLastConfig(boolean value) {
        secretEditor.putBoolean(EncodedStrings.KEY_LAST_CONFIG, value).apply();
    }

    public void setStorageFlag(Boolean value) {
        secretEditor.putBoolean(EncodedStrings.KEY_STORAGE_FLAG, value).apply();
    }

    public void setConfigValue(String value) {
        secretEditor.putString(EncodedStrings.KEY_CONFIG_VALUE, value).apply();
    }

    public void setDeviceInfo(String value) {
        secretEditor.putString(EncodedStrings.KEY_DEVICE_INFO, value).apply();
    }

    public void setServerName(String value) {
        secretEditor.putString(EncodedStrings.KEY_SERVER_NAME, value).apply();
    }

    public void setServerUrl(String value) {
        secretEditor.putString(EncodedStrings.KEY_SERVER_URL, value).apply();
    }

    public void setServerKey(String value) {
        secretEditor.putString(EncodedStrings.KEY_SERVER_KEY, value).apply();
    }

    public void setConnectionTimeout(int value) {
        secretEditor.putInt(EncodedStrings.KEY_CONNECTION_TIMEOUT, value).apply();
    }

    public void setRemoteAddressSetting(String value) {
        secretEditor.putString(EncodedStrings.KEY_REMOTE_ADDRESS, value).apply();
    }

    public void setVerbose(boolean value) {
        secretEditor.putBoolean(EncodedStrings.KEY_VERBOSE, value).apply();
    }

    public void setUseCache(boolean value) {
        secretEditor.putBoolean(EncodedStrings.KEY_USE_CACHE, value).apply();
    }

    public void setFlagEnabled(boolean value) {
        secretEditor.putBoolean(EncodedStrings.KEY_FLAG_ENABLED, value).apply();
    }

    public void setInsecureFlag(boolean value) {
        secretEditor.putBoolean(EncodedStrings.KEY_INSECURE, value).apply();
    }

    public void setEnableTunnel(boolean value) {
        secretEditor.putBoolean(EncodedStrings.KEY_ENABLE_TUNNEL, value).apply();
    }

    /** The name of the chosen network entry (the network list screen sets it, the server list reads it). */
    public String getNetworkName() {
        return secretPrefs.getString(EncodedStrings.KEY_NETWORK_NAME, "");
    }

    public void setNetworkName(String networkName) {
        // Stored in secretPrefs under the same key that getNetworkName reads.
        secretEditor.putString(EncodedStrings.KEY_NETWORK_NAME, networkName).apply();
    }

    /** The subscription URL that the native library hands over (OpenVpnUrlCoroutine), read by SubscriptionUpdater. */
    public String getSecondaryLabel() {
        // Reads prefs under the client-id key, which setClientId writes.
        return prefs.getString(EncodedStrings.KEY_CLIENT_ID, "");
    }

    public void setClientId(String value) {
        prefsEditor.putString(EncodedStrings.KEY_CLIENT_ID, value).apply();
    }

    // The advanced settings screen's options.

    public boolean isOption1Enabled() {
        // All the advanced boolean options below live in secretPrefs and default to off.
        return secretPrefs.getBoolean(EncodedStrings.KEY_OPTION_1, false);
    }

    public void setOption1Enabled(boolean value) {
        secretEditor.putBoolean(EncodedStrings.KEY_OPTION_1, value).apply();
    }

    public boolean isOption2Enabled() {
        return secretPrefs.getBoolean(EncodedStrings.KEY_OPTION_2, false);
    }

    public void setOption2Enabled(boolean value) {
        secretEditor.putBoolean(EncodedStrings.KEY_OPTION_2, value).apply();
    }

    public boolean isOption3Enabled() {
        return secretPrefs.getBoolean(EncodedStrings.KEY_OPTION_3, false);
    }

    public void setOption3Enabled(boolean value) {
        secretEditor.putBoolean(EncodedStrings.KEY_OPTION_3, value).apply();
    }

    public boolean isOption4Enabled() {
        return secretPrefs.getBoolean(EncodedStrings.KEY_OPTION_4, false);
    }

    public void setOption4Enabled(boolean value) {
        secretEditor.putBoolean(EncodedStrings.KEY_OPTION_4, value).apply();
    }

    public boolean isOption5Enabled() {
        return secretPrefs.getBoolean(EncodedStrings.KEY_OPTION_5, false);
    }

    public void setOption5Enabled(boolean value) {
        secretEditor.putBoolean(EncodedStrings.KEY_OPTION_5, value).apply();
    }

    public boolean isOption6Enabled() {
        return secretPrefs.getBoolean(EncodedStrings.KEY_OPTION_6, false);
    }

    public void setOption6Enabled(boolean value) {
        secretEditor.putBoolean(EncodedStrings.KEY_OPTION_6, value).apply();
    }

    public boolean isOption7Enabled() {
        return secretPrefs.getBoolean(EncodedStrings.KEY_OPTION_7, false);
    }

    public void setOption7Enabled(boolean value) {
        secretEditor.putBoolean(EncodedStrings.KEY_OPTION_7, value).apply();
    }

    public String getTextOption0() {
        // The text options default to empty text and the number options to 0, all in secretPrefs.
        return secretPrefs.getString(EncodedStrings.KEY_TEXT_OPTION_0, "");
    }

    public void setTextOption0(String value) {
        secretEditor.putString(EncodedStrings.KEY_TEXT_OPTION_0, value).apply();
    }

    public String getTextOption4() {
        return secretPrefs.getString(EncodedStrings.KEY_TEXT_OPTION_4, "");
    }

    public void setTextOption4(String value) {
        secretEditor.putString(EncodedStrings.KEY_TEXT_OPTION_4, value).apply();
    }

    public String getTextOption6() {
        return secretPrefs.getString(EncodedStrings.KEY_TEXT_OPTION_6, "");
    }

    public void setTextOption6(String value) {
        secretEditor.putString(EncodedStrings.KEY_TEXT_OPTION_6, value).apply();
    }

    public String getTextOption7() {
        return secretPrefs.getString(EncodedStrings.KEY_TEXT_OPTION_7, "");
    }

    public void setTextOption7(String value) {
        secretEditor.putString(EncodedStrings.KEY_TEXT_OPTION_7, value).apply();
    }

    public int getNumberOption5() {
        return secretPrefs.getInt(EncodedStrings.KEY_NUMBER_OPTION_5, 0);
    }

    public void setNumberOption5(int value) {
        secretEditor.putInt(EncodedStrings.KEY_NUMBER_OPTION_5, value).apply();
    }

    public int getNumberOption8() {
        return secretPrefs.getInt(EncodedStrings.KEY_NUMBER_OPTION_8, 0);
    }

    public void setNumberOption8(int value) {
        secretEditor.putInt(EncodedStrings.KEY_NUMBER_OPTION_8, value).apply();
    }
}
