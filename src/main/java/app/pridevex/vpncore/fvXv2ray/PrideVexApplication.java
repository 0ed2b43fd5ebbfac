package app.pridevex.vpncore.fvXv2ray;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import unnamed.AppSettings;
import unnamed.ConfigFetcher;
import unnamed.SubscriptionUpdater;
import unnamed.TextCodec;

public class PrideVexApplication extends Application {

    public static PrideVexApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // the settings singleton belongs to this application's preferences
        AppSettings.instance = null;
        // The codec's settings and its keys from the native library, for every part of the app (services too).
        new TextCodec(this);
        TextCodec.syncVersionName(this);
        TextCodec.syncVersionKey(this);
        // Store the server URLs the native library hands over; the main screen's fetchers read them back.
        ConfigFetcher.loadAkiUrl(AppSettings.getInstance(this));
        SubscriptionUpdater.startUpdate(this, AppSettings.getInstance(this));
    }

    public static PrideVexApplication getInstance() {
        return instance;
    }

    /** The default preferences: flags, options and the values the settings screens keep. */
    public static SharedPreferences getDefaultPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(instance);
    }

    /** The app's own preferences: stored configuration and the lists of servers and networks. */
    public static SharedPreferences getAppPrefs() {
        return instance.getSharedPreferences(instance.getPackageName() + "_app", Context.MODE_PRIVATE);
    }

    public static String getResourceString(int resId) {
        return instance.getString(resId);
    }
}
