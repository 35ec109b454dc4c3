package com.zentetix.v2.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;

import java.util.Currency;
import java.util.Locale;

public final class AndroidUtils {

    private AndroidUtils() {
    }

    /** The app's versionCode from its manifest; 0 when it cannot be read. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getAPILevel() {
        return Build.VERSION.SDK_INT;
    }

    /** Whether the screen is a tablet's: large or extra large. */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The device's locale, with a country: the one currencies are formatted for. */
    public static Locale getLocaleLC(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale == null || locale.getCountry().length() == 0 ? Locale.US : locale;
    }

    /** The ISO 4217 code of the device locale's currency; "" when the locale has none. */
    public static String getCurrencyCode(Context context) {
        try {
            return Currency.getInstance(getLocaleLC(context)).getCurrencyCode();
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    public static String getCurrencySymbol(Context context) {
        try {
            return Currency.getInstance(getLocaleLC(context)).getSymbol(getLocaleLC(context));
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** A rounded rectangle filled with one colour and outlined with another. */
    public static ShapeDrawable getRoundShapeDrawable(float radius, int fillColor, final int strokeColor,
            final int strokeWidth) {
        float[] radii = {radius, radius, radius, radius, radius, radius, radius, radius};
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(radii, null, null)) {
            @Override
            protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
                super.onDraw(shape, canvas, paint);
                Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
                stroke.setStyle(Paint.Style.STROKE);
                stroke.setColor(strokeColor);
                stroke.setStrokeWidth(strokeWidth);
                shape.draw(canvas, stroke);
            }
        };
        drawable.getPaint().setColor(fillColor);
        return drawable;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
