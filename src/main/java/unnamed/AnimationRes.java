/*
 * Each constant holds a style resource id, not a style object, and is passed wherever the code
 * expects an R.style id; the private constructor means the class only ever holds these values.
 */
package unnamed;

/** R.style under the name the code uses. */
public final class AnimationRes {
    public static final int AnimationSlideDown = R.style.AnimationSlideDown;
    public static final int darkTheme = R.style.darkTheme;
    public static final int dialogAnimation = R.style.dialogAnimation;
    public static final int dialogStyle = R.style.dialogStyle;
    /**
     * dialog_animation and dialogAnimation read two different R.style fields, so changing one does
     * not change the other.
     */
    public static final int dialog_animation = R.style.dialog_animation;
    public static final int lightTheme = R.style.lightTheme;
    public static final int loadingPrimary = R.style.loadingPrimary;
    public static final int loadingSecondary = R.style.loadingSecondary;
    public static final int primary = R.style.primary;
    public static final int secondary = R.style.secondary;

    private AnimationRes() {
    }
}
