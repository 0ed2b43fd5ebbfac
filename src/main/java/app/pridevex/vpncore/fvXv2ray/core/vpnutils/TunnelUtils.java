package app.pridevex.vpncore.fvXv2ray.core.vpnutils;

import app.pridevex.vpncore.fvXv2ray.PrideVexApplication;
import unnamed.AppSettings;

/** Helpers for starting a tunnel session. */
public final class TunnelUtils {

    private TunnelUtils() {
    }

    /** Forgets the server address resolved for the last session, so the next one picks and resolves a host anew. */
    public static void restartRotateAndRandom() {
        AppSettings.getInstance(PrideVexApplication.getInstance()).setServerName("");
    }
}
