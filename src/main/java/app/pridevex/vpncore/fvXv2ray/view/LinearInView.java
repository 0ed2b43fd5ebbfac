package app.pridevex.vpncore.fvXv2ray.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import unnamed.StringDecoder;
import unnamed.Styleables;

public class LinearInView extends View {

    // Constants
    private static final int MIN_NUMBER_OF_VALUES = 3;
    // Attributes
    public int maxValues = 10;
    public int lineColor = 0xFF78C257;
    public int strokeWidth = (int) dpToPx(3.0F);
    public int fillColor = 0x8078C257;
    public int animationDuration = 200;
    public float animationFraction = 1f;
    public float stepX = 0;
    public float scaleY = 0;
    // Y axis range (read from attributes when scaleMode = 0)
    public float minValue = 0f;
    public float maxValue = 1f;

    // 0 = fixed range, 1 = range fitted to the values
    public int scaleMode = 0;
    // 0 = line, 1 = filling, 2 = both
    public int drawMode = 0;

    public RectF bounds;
    // User values
    public Queue<Float> values;

    // Paints
    public Paint linePaint;
    public Paint fillPaint;

    // Values used to calculate the interpolation for smooth transitions
    public List<Float> oldValues, newValues;

    /**
     * Creates the view.
     *
     * @param context
     *            the context
     */
    public LinearInView(Context context) {
        super(context);
        init();
    }

    /**
     * Creates the view from XML attributes.
     *
     * @param context
     *            the context
     * @param attrs
     *            the attributes
     */
    public LinearInView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        init();
    }

    /**
     * Adds a value to the view.
     *
     * @param value
     *            the value
     */
    public void addValue(float value) {

        if (scaleMode == 0 && (value < minValue || value > maxValue)) {

            throw new IllegalArgumentException(StringDecoder.decode("", ""));
        }

        // Copy the old values
        oldValues = copyValues();

        // Add the new value and scroll if needed
        if (values.size() == maxValues) values.poll();
        values.add(value);

        // Copy the new values and start the animation
        newValues = copyValues();
        if (scaleMode == 1) updateScale();
        startAnimation();
    }

    public void reset() {
        initValues();
        invalidate();
    }

    public final Path buildPath(boolean closed) {

        int hStrokeWidth = strokeWidth / 2;

        // Build the path
        Path path = new Path();

        // If the path needs to be closed for filling the surface, move to the expected first point
        if (closed) {
            path.moveTo(bounds.left, bounds.bottom + hStrokeWidth);
        }

        // Add points to the path
        float lastX = bounds.left;
        float lastY = bounds.bottom;
        for (int i = 0; i < newValues.size(); i++) {

            // Get the coordinates for the point
            float oldValue = oldValues.get(i);
            float newValue = newValues.get(i);
            float value = oldValue + (newValue - oldValue) * animationFraction;
            float x = bounds.left + stepX * i;
            float y = bounds.bottom - (value - minValue) * scaleY;

            // Draw the curve
            if (i != 0) {
                float directionFactor = 0.5f;
                float controlX1 = lastX + (x - lastX) * directionFactor;
                float controlX2 = controlX1;
                float controlY1 = lastY;
                float controlY2 = y;
                path.cubicTo(controlX1, controlY1, controlX2, controlY2, x, y);
            } else {
                // Move to the first point
                if (closed) {
                    path.lineTo(x, y);
                } else {
                    path.moveTo(x, y);
                }
            }

            // Update last X and Y values
            lastX = x;
            lastY = y;
        }

        // If the path needs to be closed for filling the surface, move to the expected last point
        if (closed) {
            path.lineTo(bounds.right, bounds.bottom + hStrokeWidth);
        }

        // Return the path
        return path;
    }

    public final List<Float> copyValues() {
        return new ArrayList<>(values);
    }

    public final float dpToPx(float dp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public final void fillAlternating() {

        values = new ConcurrentLinkedQueue<>();
        for (int i = 0; i < maxValues; i++) {

            if (i % 2 == 0) {
                values.add(minValue);
            } else {
                values.add(maxValue);
            }
        }
    }

    public final void fillFlat() {
        values = new ConcurrentLinkedQueue<>();
        for (int i = 0; i < maxValues; i++) {
            values.add(minValue);
        }
    }

    public final void init() {

        // Initialization
        initPaints();
        initValues();
    }

    public final void initPaints() {

        linePaint = new Paint();
        linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.STROKE);
        if (drawMode == 0) linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(strokeWidth);

        fillPaint = new Paint();
        fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public final void initValues() {

        if (isInEditMode()) fillAlternating();
        else fillFlat();
        oldValues = copyValues();
        newValues = copyValues();
    }

    public final void readAttributes(AttributeSet attrs) {

        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, Styleables.LinearInView, 0, 0);
        scaleMode = a.getInteger(Styleables.LinearInView_scaleMode, scaleMode);
        lineColor = a.getColor(Styleables.LinearInView_lineColor, lineColor);
        fillColor = a.getColor(Styleables.LinearInView_fillColor, fillColor);
        strokeWidth = a.getDimensionPixelSize(Styleables.LinearInView_strokeWidth, strokeWidth);
        drawMode = a.getInteger(Styleables.LinearInView_drawMode, drawMode);
        if (scaleMode == 0) {

            minValue = a.getFloat(Styleables.LinearInView_minValue, 0.0F);
            maxValue = a.getFloat(Styleables.LinearInView_maxValue, 1.0F);
        }
        maxValues = a.getInteger(Styleables.LinearInView_maxValues, isInEditMode() ? 3 : 10);
        animationDuration = a.getInteger(Styleables.LinearInView_animationDuration, 200);

        if (maxValues < MIN_NUMBER_OF_VALUES) {

            throw new IllegalArgumentException(
                    StringDecoder.decode("", ""));
        }

        a.recycle();
    }

    public final void startAnimation() {

        // Animate the value
        ValueAnimator animation = ValueAnimator.ofFloat(0, 1);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LinearInView.setAnimationFraction(LinearInView.this, (float) animation.getAnimatedValue());
                invalidate();
            }
        });
        animation.setDuration(animationDuration);
        animation.setInterpolator(new LinearInterpolator());
        animation.start();
    }

    public final void updateBounds(int w, int h) {
        int right = w - getPaddingRight() - strokeWidth;
        int bottom = h - getPaddingBottom() - strokeWidth;
        bounds = new RectF(getPaddingLeft() + strokeWidth * 2, getPaddingTop() + strokeWidth * 2,
                right, bottom);
    }

    public final void updateScale() {

        // Check for bounds
        if (bounds == null) {
            scaleY = 0;
            stepX = 0;
            return;
        }

        // If the mode is dynamic, search for minimum and maximum values
        if (scaleMode == 1) {
            for (int i = 0; i < newValues.size(); i++) {
                float oldValue = oldValues.get(i);
                float newValue = newValues.get(i);
                if (i == 0) {
                    minValue = Math.min(newValue, oldValue);
                    maxValue = Math.max(newValue, oldValue);
                } else {
                    minValue = Math.min(minValue, newValue);
                    maxValue = Math.max(maxValue, newValue);
                    minValue = Math.min(minValue, oldValue);
                    maxValue = Math.max(maxValue, oldValue);
                }
            }
        }

        // Calculate scaleY and stepX
        stepX = bounds.width() / (maxValues - 1);
        scaleY = bounds.height() / (maxValue - minValue);
        if (maxValue == minValue) scaleY = 0; // all values equal: a flat line on the bottom
    }

    /**
     * Sets the animation fraction for the new points.
     *
     * @param linearInView
     *            the view
     * @param animationFraction
     *            the animation fraction
     */
    public static void setAnimationFraction(LinearInView linearInView, float animationFraction) {
        linearInView.animationFraction = animationFraction;
    }

    @Override
    public void onDraw(Canvas canvas) {

        // Super method
        super.onDraw(canvas);

        // If there's no data to draw, exit
        if (values.isEmpty()) return;

        // Draw the filling
        if (drawMode == 1
                || drawMode == 2) {

            Path fillPath = buildPath(true);
            canvas.drawPath(fillPath, fillPaint);
        }

        // Draw the line
        if (drawMode == 0
                || drawMode == 2) {

            Path linePath = buildPath(false);
            canvas.drawPath(linePath, linePaint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {

        // Update the dimensions and scale
        updateBounds(w, h);
        updateScale();
    }

    /**
     * Sets the maximum value for the Y axis.
     *
     * @param maxValue
     *            the new maximum value
     */
    public void setMaxValue(float maxValue) {

        this.maxValue = maxValue;
        updateScale();
        initValues();
    }

    /**
     * Sets the maximum number of points.
     *
     * @param maxPoints
     *            the new maximum number of points
     */
    public void setMaximumNumberOfValues(int maxPoints) {

        if (maxPoints < MIN_NUMBER_OF_VALUES) {

            throw new IllegalArgumentException(
                    StringDecoder.decode("", ""));
        }
        this.maxValues = maxPoints;
        updateScale();
        initValues();
    }

    /**
     * Sets the minimum value for the Y axis.
     *
     * @param minValue
     *            the new minimum value
     */
    public void setMinValue(float minValue) {

        this.minValue = minValue;
        updateScale();
        initValues();
    }

    /**
     * Sets the scale mode.
     *
     * @param scaleMode
     *            the new scale mode: <br />
     *            0 for a fixed Y range <br />
     *            1 for a Y range fitted to the values
     */
    public void setScaleMode(int scaleMode) {

        this.scaleMode = scaleMode;
        updateScale();
        initValues();
    }
}
