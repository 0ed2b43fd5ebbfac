package com.belvetec.ang.util;

import android.content.Context;

import java.net.HttpURLConnection;

import unnamed.AppSettings;
import unnamed.HttpFetcher;
import unnamed.Logger;
import unnamed.Logger2;

/** Measures the delay of a request to the stored start page and logs it. */
public final class SpeedtestUtil {

    /** The last measured delay in ms, -1 when none. */
    public static volatile long lastDelay = -1;

    private SpeedtestUtil() {
    }

    /** Direct: straight to the page; else through the tunnel's local SOCKS port. The result is logged. */
    public static void testConnection(Context context, boolean direct) {
        AppSettings settings = AppSettings.getInstance(context);
        String url = settings.getStartUrl();
        if (url.isEmpty() || !Logger2.isOnline(context)) {
            return;
        }
        new Thread(() -> {
            long start = System.currentTimeMillis();
            try {
                HttpURLConnection connection = HttpFetcher.open(url, !direct);
                connection.setConnectTimeout(5000);
                connection.getResponseCode();
                connection.disconnect();
                long delay = System.currentTimeMillis() - start;
                lastDelay = delay;
                Logger.info(delay + " ms");
            } catch (Exception e) {
                Logger.info(String.valueOf(e.getMessage()));
            }
        }).start();
    }
}
