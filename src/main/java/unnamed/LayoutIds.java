/*
 * Gives the generated layout resource ids the constant names the rest of the code uses, so callers
 * refer to LayoutIds fields instead of R.layout. The class holds nothing but these static aliases.
 */
package unnamed;

/** R.layout under the name the code uses. */
public final class LayoutIds {
    /**
     * Each alias equals its R.layout id; renaming a layout file means changing only the right-hand
     * side here, while callers keep the alias.
     */
    public static final int activityAppManager = R.layout.activity_app_manager;
    public static final int activityClient = R.layout.activity_client;
    public static final int activityDns = R.layout.activity_dns;
    public static final int activityLayout = R.layout.activity_layout;
    public static final int activity_advance_settings = R.layout.activity_advance_settings;
    public static final int activity_wifi_tethering = R.layout.activity_wifi_tethering;
    public static final int appListItem = R.layout.app_list_item;
    public static final int credentialsDialog = R.layout.credentials_dialog;
    public static final int dialogContent = R.layout.dialog_content;
    public static final int dialog_box = R.layout.dialog_box;
    public static final int dialog_config = R.layout.dialog_config;
    public static final int dialog_message_layout = R.layout.dialog_message_layout;
    public static final int exitDialog = R.layout.exit_dialog;
    public static final int info_dialog = R.layout.info_dialog;
    public static final int itemLayout = R.layout.item_layout;
    public static final int messageDialog = R.layout.message_dialog;
    public static final int web_main = R.layout.web_main;

    /**
     * The private constructor keeps this holder of static constants from being instantiated.
     */
    private LayoutIds() {
    }
}
