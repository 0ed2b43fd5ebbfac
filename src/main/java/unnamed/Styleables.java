/*
 * Re-exports R.styleable entries for the custom views. Each int[] lists the attributes one view
 * reads with obtainStyledAttributes, and each int is an index into the TypedArray obtained with
 * that array. The indices are meaningful only together with their own array.
 */
package unnamed;

/** R.styleable under the name the views use. */
public final class Styleables {
    /**
     * The attribute set CircleProgressBar reads; the five _ constants below index into it.
     */
    public static final int[] CircleProgressBar = R.styleable.CircleProgressBar;
    public static final int CircleProgressBar_strokeWidth = R.styleable.CircleProgressBar_strokeWidth;
    public static final int CircleProgressBar_progress = R.styleable.CircleProgressBar_progress;
    public static final int CircleProgressBar_color = R.styleable.CircleProgressBar_color;
    public static final int CircleProgressBar_min = R.styleable.CircleProgressBar_min;
    public static final int CircleProgressBar_max = R.styleable.CircleProgressBar_max;
    /**
     * The attribute set LinearInView reads; the nine _ constants below index into it.
     */
    public static final int[] LinearInView = R.styleable.LinearInView;
    public static final int LinearInView_scaleMode = R.styleable.LinearInView_scaleMode;
    public static final int LinearInView_lineColor = R.styleable.LinearInView_lineColor;
    public static final int LinearInView_fillColor = R.styleable.LinearInView_fillColor;
    public static final int LinearInView_strokeWidth = R.styleable.LinearInView_strokeWidth;
    public static final int LinearInView_drawMode = R.styleable.LinearInView_drawMode;
    public static final int LinearInView_minValue = R.styleable.LinearInView_minValue;
    public static final int LinearInView_maxValue = R.styleable.LinearInView_maxValue;
    public static final int LinearInView_maxValues = R.styleable.LinearInView_maxValues;
    public static final int LinearInView_animationDuration = R.styleable.LinearInView_animationDuration;

    /**
     * The private constructor means the class only holds constants.
     */
    private Styleables() {
    }
}
