/*
 * Maps drawable resources onto static int constants under the names the code uses. Several names
 * share one resource: ic_back_black, nav_icon_dark and navigationIconDarkTheme all read
 * R.drawable.ic_back_black, and the three light names read R.drawable.ic_back_white. Swapping a
 * back arrow therefore means changing every alias that points to it.
 */
package unnamed;

/** R.drawable under the name the code uses. */
public final class DrawableRes {
    public static final int account_default = R.drawable.account_default;
    /**
     * appIcon reads app_icon, a different resource from icon and from defaultAppIcon.
     */
    public static final int appIcon = R.drawable.app_icon;
    public static final int backgroundDark = R.drawable.background_dark;
    public static final int backgroundLight = R.drawable.background_light;
    public static final int background_active = R.drawable.background_active;
    public static final int background_inactive = R.drawable.background_inactive;
    public static final int base = R.drawable.base;
    /**
     * base, base2 and base3 are three separate drawables.
     */
    public static final int base2 = R.drawable.base2;
    public static final int base3 = R.drawable.base3;
    public static final int bgDark = R.drawable.bg_dark;
    public static final int bgLight = R.drawable.bg_light;
    public static final int bg_connect_idle = R.drawable.bg_connect_idle;
    public static final int cardDark = R.drawable.card_dark;
    public static final int cardLight = R.drawable.card_light;
    public static final int defaultAppIcon = R.drawable.default_app_icon;
    public static final int defaultBackground = R.drawable.default_background;
    public static final int ic_back_black = R.drawable.ic_back_black;
    public static final int ic_back_white = R.drawable.ic_back_white;
    public static final int ic_notice = R.drawable.ic_notice;
    public static final int icon = R.drawable.icon;
    public static final int navDark = R.drawable.nav_dark;
    public static final int navLight = R.drawable.nav_light;
    /**
     * The alias names do not match the fields they read: these four point at the back-arrow
     * drawables.
     */
    public static final int nav_icon_dark = R.drawable.ic_back_black;
    public static final int nav_icon_light = R.drawable.ic_back_white;
    public static final int navigationIconDarkTheme = R.drawable.ic_back_black;
    public static final int navigationIconLightTheme = R.drawable.ic_back_white;
    public static final int toggleOff = R.drawable.toggle_off;
    public static final int toggleOn = R.drawable.toggle_on;
    public static final int unknown = R.drawable.unknown;

    /**
     * Private, since the class only holds constants.
     */
    private DrawableRes() {
    }
}
