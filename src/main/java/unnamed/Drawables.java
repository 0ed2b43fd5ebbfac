package unnamed;

/** R.drawable under the name the code uses. */
public final class Drawables {
    public static final int default_favicon = R.drawable.default_favicon;

    private Drawables() {
    }
}
