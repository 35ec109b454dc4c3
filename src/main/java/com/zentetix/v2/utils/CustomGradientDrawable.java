package com.zentetix.v2.utils;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.zentetix.v2.androidlib.IWidget;

import java.util.ArrayList;

/**
 * Builds shaped GradientDrawables programmatically.
 */
public final class CustomGradientDrawable implements IWidget {

	/**
	 * Overloads share one rule: a non-empty rounding mode overrides the single corner radius.
	 */
	public static GradientDrawable getShapedDrawable(float corner, int bgColor, int strokeColor, int strokeWidth,
	        String roundingMode) {

		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(bgColor);
		drawable.setStroke(strokeWidth, strokeColor);
		// An unrecognised mode gives all-zero radii, so the corners come out square rather than
		// using the corner value.
		if (StringsUtils.isNotEmpty(roundingMode)) {
			drawable.setCornerRadii(getHomogenRadii(corner, roundingMode));

		} else {
			drawable.setCornerRadius(corner);
		}

		return drawable;
	}

	public static GradientDrawable getShapedDrawable(String shape, float radius, int color, int endcolor, int strokeColor,
	        int strokeWidth, String roundingMode) {

		// A two-colour vertical gradient, with color at the top and endcolor at the bottom.
		GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { color, endcolor });

		// Only "oval" changes the shape, in any case. Any other value leaves the default
		// rectangle.
		if (StringsUtils.isNotEmpty(shape) && shape.equalsIgnoreCase("oval"))
			drawable.setShape(GradientDrawable.OVAL);

		drawable.setStroke(strokeWidth, strokeColor);

		if (StringsUtils.isNotEmpty(roundingMode)) {
			drawable.setCornerRadii(getHomogenRadii(radius, roundingMode));

		} else {
			drawable.setCornerRadius(radius);
		}

		return drawable;
	}

	/**
	 * Gradient drawable from a list of color strings.
	 * 
	 * @param shape
	 * @param radius
	 *            corner radius as a String
	 * @param colorsList
	 * @param orient
	 * @param strokeColor
	 *            color as a String
	 * @param strokeWidth
	 *            width as a String
	 * @param roundingMode
	 * @return
	 */
	public static GradientDrawable getShapedDrawable(int shape, Object radius, ArrayList<String> colorsList,
	        GradientDrawable.Orientation orient, Object strokeColor, Object strokeWidth, String roundingMode) {

		GradientDrawable drawable = new GradientDrawable(orient, getColorArray(colorsList));

		drawable.setShape(shape);

		// The Object parameters must be Strings, or a ClassCastException is thrown. The width must
		// be an integer string: "2.5" throws NumberFormatException.
		drawable.setStroke(Integer.valueOf((String) strokeWidth),
		        HackyColorParser.parseColor((String) strokeColor));
		float corner = Float.valueOf((String) radius);

		if (StringsUtils.isNotEmpty(roundingMode)) {
			drawable.setCornerRadii(getHomogenRadii(corner, roundingMode));

		} else {

			drawable.setCornerRadius(corner);
		}

		return drawable;
	}

	/**
	 * @param colors
	 * @return the parsed colors
	 */
	private static int[] getColorArray(ArrayList<String> colors) {

		// A null list throws NullPointerException.
		int numColors = colors.size();
		int[] colorIntArray = new int[numColors];
		for (int i = 0; i < numColors; i++) {
			String colorString = colors.get(i);
			colorIntArray[i] = HackyColorParser.parseColor(colorString);
		}
		return colorIntArray;
	}

	/**
	 * 
	 * @param radius
	 * @param fillDrawableId
	 *            fill color
	 * @param strokeDrawableId
	 *            stroke color
	 * @param fill
	 *            fill alpha
	 * @param stroke
	 *            stroke alpha
	 * @param strokeWidth
	 * @param roundingMode
	 * @return
	 */
	public static GradientDrawable getShapedDrawable(float radius, int fillDrawableId, int strokeDrawableId, int fill,
	        int stroke, int strokeWidth, String roundingMode) {

		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(getARGB(fill, fillDrawableId));
		drawable.setStroke(strokeWidth, getARGB(stroke, strokeDrawableId));

		if (StringsUtils.isNotEmpty(roundingMode)) {
			drawable.setCornerRadii(getHomogenRadii(radius, roundingMode));

		} else {

			drawable.setCornerRadius(radius);
		}

		return drawable;

	}

	/**
	 * 
	 * @param alpha
	 * @param vFill
	 * @return the color with the given alpha
	 */
	private static int getARGB(int alpha, int vFill) {
		// The given alpha replaces the colour's own alpha. For example, alpha 128 with 0xFF336699
		// gives 0x80336699. The id parameters are used directly as colour ints.
		return Color.argb(alpha, Color.red(vFill), Color.green(vFill), Color.blue(vFill));
	}

	/**
	 * Corner radii (top-left, top-right, bottom-right, bottom-left pairs)
	 * rounding only the side named by the mode.
	 * 
	 * @param corner
	 * @param homogenMode
	 * @return
	 */
	private static float[] getHomogenRadii(float corner, String homogenMode) {

		// Four x/y pairs in the order top-left, top-right, bottom-right, bottom-left. Indices 0-1,
		// 2-3, 4-5 and 6-7 belong to one corner each.
		float[] radius = new float[8];

		if (homogenMode.equalsIgnoreCase("round_left")) {

			for (int i = 0; i < 8; i++) {
				// Zeroes top-right and bottom-right (indices 2-5), so only the left corners are
				// rounded.
				if (i >= 2 && i <= 5)
					radius[i] = 0;
				else {
					radius[i] = corner;
				}
			}

		} else if (homogenMode.equalsIgnoreCase("round_right")) {

			for (int i = 0; i < 8; i++) {

				// Indices 2-5 are the top-right and bottom-right corners.
				if (i > 1 && i < 6)
					radius[i] = corner;
				else {
					radius[i] = 0;
				}
			}

		} else if (homogenMode.equalsIgnoreCase("round_bottom")) {

			for (int i = 0; i < 8; i++) {

				// Indices 4-7 are the bottom-right and bottom-left corners.
				if (i > 3)
					radius[i] = corner;
				else {
					radius[i] = 0;
				}
			}

		} else if (homogenMode.equalsIgnoreCase("round_top")) {

			for (int i = 0; i < 8; i++) {

				// Indices 0-3 are the top-left and top-right corners.
				if (i < 4)
					radius[i] = corner;
				else {
					radius[i] = 0;

				}
			}

		}

		// All zeros when the mode matched none of the four names.
		return radius;

	}

	@Override
	public void init() {
	}

}
