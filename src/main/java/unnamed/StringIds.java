/*
 * Re-exports string resource IDs from R.string as constants under the names the code refers to, so
 * StringIds.x stands where R.string.x would. Every value is a resource ID, to be passed to
 * getString, setTitle and the like, never text itself.
 */
package unnamed;

/** R.string under the name the code uses. */
public final class StringIds {
    /**
     * Also used as the title of the DNS refresh dialog.
     */
    public static final int advance_settings_title = R.string.advance_settings_title;
    public static final int appInfo = R.string.appInfo;
    public static final int appManagerTitle = R.string.appManagerTitle;
    public static final int appName = R.string.appName;
    public static final int battery_optimization_message = R.string.battery_optimization_message;
    public static final int channelDescription = R.string.channelDescription;
    public static final int channelName = R.string.channelName;
    public static final int coreConnected = R.string.coreConnected;
    public static final int coreStarted = R.string.coreStarted;
    public static final int coreStopMessage = R.string.coreStopMessage;
    public static final int dnsTitle = R.string.dnsTitle;
    public static final int emptyConfig = R.string.emptyConfig;
    public static final int empty_value = R.string.empty_value;
    public static final int invalidConfig = R.string.invalidConfig;
    public static final int messageTitle = R.string.messageTitle;
    public static final int msgConnectionLost = R.string.msgConnectionLost;
    public static final int msgConnectionRestored = R.string.msgConnectionRestored;
    public static final int msgNetworkChanged = R.string.msgNetworkChanged;
    public static final int not_supported = R.string.not_supported;
    public static final int port_busy = R.string.port_busy;
    public static final int readLimitFormat = R.string.readLimitFormat;
    /**
     * The test expects this string's text in the session log after the tunnel fails to start.
     */
    public static final int serviceName = R.string.serviceName;
    public static final int stringErrorTitle = R.string.stringErrorTitle;
    public static final int stringReloadPrompt = R.string.stringReloadPrompt;
    public static final int stringSubtitle = R.string.stringSubtitle;
    public static final int stringTitle = R.string.stringTitle;
    public static final int wifi_tethering_title = R.string.wifi_tethering_title;

    /**
     * The private constructor means the class only holds constants and is never instantiated.
     */
    private StringIds() {
    }
}
