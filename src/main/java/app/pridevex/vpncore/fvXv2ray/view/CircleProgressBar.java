/*
 * A square progress ring view. It draws a faint full ring in the colour at 30% alpha, then an arc
 * that starts at the top and sweeps clockwise in proportion to (progress - min) / (max - min).
 * init reads the attributes and builds the two paints, and onMeasure sizes the view and its
 * drawing bounds. Setters refresh the paints and redraw, and the animate methods drive progress
 * through an ObjectAnimator.
 */
package app.pridevex.vpncore.fvXv2ray.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import unnamed.StringDecoder;
import unnamed.Styleables;

@SuppressWarnings({"CanBeFinal", "unused"})
public class CircleProgressBar extends View {

	// In pixels once read, because getDimension converts the XML dimension to px.
	public float strokeWidth = 4.0F;
	public float progress = 0.0F;
	public int min = 0;
	public int max = 100;
	// On a Canvas, 0 degrees points right and angles go clockwise, so -90 starts the arc at 12
	// o'clock.
	public int startAngle = -90;
	public int color = Color.DKGRAY;
	public Paint progressPaint;
	public Paint fillPaint;
	public RectF bounds;

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	// Scales only the alpha channel. For example, opaque 255 × 0.3 = 76.5, which rounds to 77.
	public int withAlpha(int color, float alphaFactor) {
		return Color.argb(Math.round(Color.alpha(color) * alphaFactor), Color.red(color),
				Color.green(color), Color.blue(color));
	}

	public final void init(Context context, AttributeSet attrs) {
		this.bounds = new RectF();
		TypedArray attr = context.getTheme().obtainStyledAttributes(attrs, Styleables.CircleProgressBar, 0, 0);

		try {
			this.strokeWidth = attr.getDimension(Styleables.CircleProgressBar_strokeWidth, this.strokeWidth);
			this.progress = attr.getFloat(Styleables.CircleProgressBar_progress, this.progress);
			this.color = attr.getInt(Styleables.CircleProgressBar_color, this.color);
			this.min = attr.getInt(Styleables.CircleProgressBar_min, this.min);
			this.max = attr.getInt(Styleables.CircleProgressBar_max, this.max);
		} finally {
			// Recycled in finally, so the TypedArray is returned even if reading an attribute
			// throws.
			attr.recycle();
		}

		this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.fillPaint.setColor(this.withAlpha(this.color, 0.3F));
		this.fillPaint.setStyle(Paint.Style.STROKE);
		this.fillPaint.setStrokeWidth(this.strokeWidth);
		this.progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.progressPaint.setColor(this.color);
		this.progressPaint.setStyle(Paint.Style.STROKE);
		this.progressPaint.setStrokeWidth(this.strokeWidth);
		// Only the progress arc gets round caps; the background ring is a closed oval.
		this.progressPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void animateTo(float progress, int duration) {
		// ObjectAnimator calls the named property's setter by reflection, so the name must match a
		// setter on this view. Duration is in milliseconds.
		ObjectAnimator animation = ObjectAnimator.ofFloat(this, StringDecoder.decode("", ""), progress);
		animation.setDuration(duration);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.start();
	}

	public int getColor() {
		return this.color;
	}

	public int getMax() {
		return this.max;
	}

	public int getMin() {
		return this.min;
	}

	public float getProgress() {
		return this.progress;
	}

	public float getStrokeWidth() {
		return this.strokeWidth;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawOval(this.bounds, this.fillPaint);
		// max must differ from min. For example, min 0, max 100 and progress 25 give 360 × 25 /
		// 100 = 90 degrees, a quarter ring.
		float angle = 360.0F * (this.progress - this.min) / (this.max - this.min);
		canvas.drawArc(this.bounds, this.startAngle, angle, false, this.progressPaint);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = View.getDefaultSize(this.getSuggestedMinimumHeight(), heightMeasureSpec);
		int width = View.getDefaultSize(this.getSuggestedMinimumWidth(), widthMeasureSpec);
		// The smaller side sets both dimensions, so the ring is always a circle.
		int minSize = Math.min(height, width);
		this.setMeasuredDimension(minSize, minSize);
		// Insetting by half the stroke keeps the stroke inside the view. For example, a size of
		// 100 with stroke 4 gives bounds from 2 to 98.
		this.bounds.set(this.strokeWidth / 2.0F, this.strokeWidth / 2.0F, minSize - this.strokeWidth / 2.0F, minSize - this.strokeWidth / 2.0F);
	}

	public void setColor(int color) {
		this.color = color;
		this.fillPaint.setColor(this.withAlpha(this.color, 0.3F));
		this.progressPaint.setColor(this.color);
		this.invalidate();
		this.requestLayout();
	}

	public void setMax(int max) {
		this.max = max;
		// min and max change only the sweep angle, so a redraw is enough without a new layout.
		this.invalidate();
	}

	public void setMin(int min) {
		this.min = min;
		this.invalidate();
	}

	public void setProgress(float progress) {
		this.progress = progress;
		this.invalidate();
	}

	public void setProgressWithAnimation(float progress) {
		ObjectAnimator animation = ObjectAnimator.ofFloat(this, StringDecoder.decode("", ""), progress);
		// Always 1500 ms; animateTo takes a custom duration.
		animation.setDuration(1500L);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.start();
	}

	public void setStrokeWidth(float width) {
		this.strokeWidth = width;
		this.fillPaint.setStrokeWidth(this.strokeWidth);
		this.progressPaint.setStrokeWidth(this.strokeWidth);
		this.invalidate();
		// The bounds depend on the stroke width and are recomputed only in onMeasure, so a layout
		// pass is needed.
		this.requestLayout();
	}
}
