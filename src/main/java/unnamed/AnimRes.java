package unnamed;

/** R.anim under the name the code uses. */
public final class AnimRes {
    public static final int blink = R.anim.blink;
    public static final int rotate = R.anim.rotate;

    private AnimRes() {
    }
}
