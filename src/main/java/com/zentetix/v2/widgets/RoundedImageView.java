package com.zentetix.v2.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image clipped to a circle (the largest one that fits the view) with a
 * coloured ring around it. Used for the Facebook profile picture; {@link #setBorderColor(int)} sets
 * the ring's colour (white until set). The ring is 2dp wide.
 */
public class RoundedImageView extends ImageView {

	private static final float BORDER_WIDTH_DP = 2f;

	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clipPath = new Path();

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStrokeWidth(BORDER_WIDTH_DP * context.getResources().getDisplayMetrics().density);
	}

	/** Sets the colour of the ring around the picture. */
	public void setBorderColor(int color) {
		if (borderPaint.getColor() != color) {
			borderPaint.setColor(color);
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			super.onDraw(canvas);
			return;
		}
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		float border = borderPaint.getStrokeWidth();
		float radius = Math.min(width, height) / 2f;

		// The image, clipped to the circle inside the ring.
		clipPath.reset();
		clipPath.addCircle(cx, cy, Math.max(0f, radius - border), Path.Direction.CW);
		int saved = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saved);

		// The ring, drawn on the outer edge of the circle.
		if (border > 0f) {
			canvas.drawCircle(cx, cy, radius - border / 2f, borderPaint);
		}
	}
}
