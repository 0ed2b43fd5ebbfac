package unnamed;

/** R.drawable under the name the code uses. */
public final class DrawableIds {
    public static final int backArrowBlack = R.drawable.ic_back_black;
    public static final int backArrowWhite = R.drawable.ic_back_white;
    public static final int notificationIcon = R.drawable.icon;

    private DrawableIds() {
    }
}
