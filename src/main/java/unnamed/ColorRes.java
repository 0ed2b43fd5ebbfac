/*
 * Gives each color resource a static int constant under the names the code uses. The values are
 * resource ids, not colors: they must be turned into an ARGB int, for example through
 * ColorResolver, before being drawn.
 */
package unnamed;

/** R.color under the name the code uses. */
public final class ColorRes {
    public static final int colorActive = R.color.colorActive;
    public static final int colorBackground = R.color.colorBackground;
    public static final int colorError = R.color.colorError;
    public static final int colorIdle = R.color.colorIdle;
    public static final int colorText = R.color.colorText;
    public static final int colorWarning = R.color.colorWarning;
    /**
     * Every constant maps one-to-one onto the R.color field of the same name; adding a color means
     * adding both the resource and a line here.
     */
    public static final int connectionIconFirst = R.color.connectionIconFirst;
    public static final int connectionIconSecond = R.color.connectionIconSecond;
    public static final int defaultColor = R.color.defaultColor;
    public static final int iconDark = R.color.iconDark;
    public static final int iconLight = R.color.iconLight;
    public static final int labelIcon = R.color.labelIcon;
    /**
     * The Experimental variants are separate color resources, distinct from labelIcon,
     * notificationIcon and secondaryColor.
     */
    public static final int labelIconExperimental = R.color.labelIconExperimental;
    public static final int levelHigh = R.color.levelHigh;
    public static final int levelLow = R.color.levelLow;
    public static final int levelMedium = R.color.levelMedium;
    public static final int notificationIcon = R.color.notificationIcon;
    public static final int notificationIconExperimental = R.color.notificationIconExperimental;
    public static final int panelDark = R.color.panelDark;
    public static final int panelLight = R.color.panelLight;
    public static final int secondaryColor = R.color.secondaryColor;
    public static final int secondaryColorExperimental = R.color.secondaryColorExperimental;

    /**
     * Private, since the class only holds constants.
     */
    private ColorRes() {
    }
}
