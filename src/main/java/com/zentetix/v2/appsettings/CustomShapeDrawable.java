package com.zentetix.v2.appsettings;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

/**
 * A shape (the favourites tabs' rounded rectangles) painted with a vertical gradient fill, top
 * colour to bottom colour, and a stroke of its own colour and width.
 */
public class CustomShapeDrawable extends ShapeDrawable {

	private final int fillTopColor;
	private final int fillBottomColor;
	private final Paint strokePaint;

	public CustomShapeDrawable(Shape shape, int fillTopColor, int fillBottomColor, int strokeColor, int strokeWidth) {
		super(shape);
		this.fillTopColor = fillTopColor;
		this.fillBottomColor = fillBottomColor;
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setColor(strokeColor);
	}

	@Override
	protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
		paint.setShader(new LinearGradient(0, 0, 0, Math.max(1, getBounds().height()),
				fillTopColor, fillBottomColor, Shader.TileMode.CLAMP));
		shape.draw(canvas, paint);
		shape.draw(canvas, strokePaint);
	}
}
