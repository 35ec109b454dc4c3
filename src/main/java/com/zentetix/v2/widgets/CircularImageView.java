package com.zentetix.v2.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zentetix.v2.imageloaders.ImageUtils;

/**
 * An ImageView that shows its image clipped to a circle (the largest one that fits the view) with a
 * coloured ring around it: the class pictures of the booking screens, the pictures of booked users,
 * of vouchers and of purchasable products. The ring is white and 2dp wide until set.
 */
public class CircularImageView extends ImageView {

	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clipPath = new Path();

	public CircularImageView(Context context) {
		this(context, null);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStrokeWidth(2f * context.getResources().getDisplayMetrics().density);
	}

	/** Sets the colour of the ring around the picture. */
	public void setBorderColor(int color) {
		borderPaint.setColor(color);
		invalidate();
	}

	/** Sets the width of the ring, in pixels (0: no ring). */
	public void setBorderWidth(int width) {
		borderPaint.setStrokeWidth(Math.max(0, width));
		invalidate();
	}

	/** Fetches the picture at the address in the background and shows it; the view's tag keeps the address. */
	public void loadImage(final String url) {
		setTag(url);
		if (url == null || url.length() == 0) {
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = ImageUtils.downloadBitmap(url);
				main.post(new Runnable() {
					@Override
					public void run() {
						// Shown only if the view still stands for that address (rows are reused).
						if (bitmap != null && url.equals(getTag())) {
							setImageBitmap(bitmap);
						}
					}
				});
			}
		}).start();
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

		clipPath.reset();
		clipPath.addCircle(cx, cy, Math.max(0f, radius - border), Path.Direction.CW);
		int saved = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saved);

		if (border > 0f) {
			canvas.drawCircle(cx, cy, radius - border / 2f, borderPaint);
		}
	}
}
