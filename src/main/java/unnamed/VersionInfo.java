/*
 * Returns the installed app's version text from LogUtils, using the application instance as the
 * context.
 */
package unnamed;

import app.pridevex.vpncore.fvXv2ray.PrideVexApplication;

/** The installed app's version. */
public final class VersionInfo {

    private VersionInfo() {
    }

    public static String current() {
        return LogUtils.getAppVersion(PrideVexApplication.getInstance());
    }
}
