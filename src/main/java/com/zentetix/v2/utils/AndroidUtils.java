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

    /** Hides the soft keyboard from the activity's focused view, if any. */
    public static void hideSoftKeyboard(android.app.Activity activity) {
        if (activity == null) {
            return;
        }
        android.view.View focus = activity.getCurrentFocus();
        android.view.inputmethod.InputMethodManager manager = (android.view.inputmethod.InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && manager != null) {
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** The device's locale (compared with Locale.ITALY / ITALIAN for word order). */
    public static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    /** Gives the view a rounded background: radius in dp, filled with one colour, outlined with another. */
    public static void drawRoundedView(android.view.View view, int radiusDp, int fillColor, int strokeColor,
            int strokeWidth) {
        android.graphics.drawable.GradientDrawable shape = new android.graphics.drawable.GradientDrawable();
        shape.setCornerRadius(radiusDp * getDensity(view.getContext()));
        shape.setColor(fillColor);
        shape.setStroke(strokeWidth, strokeColor);
        view.setBackgroundDrawable(shape);
    }

    /** The push registration id GCMIntentService stored in the preference device_token; "" when none. */
    public static String getDeviceTocken(Context context) {
        return AppPreference.getInstance(context).getString("device_token");
    }

    /** The device's language, e.g. "en". */
    public static String getLanguageCode(Context context) {
        return getLocaleLC(context).getLanguage();
    }

    /** The device's country, e.g. "US". */
    public static String getCountryCode(Context context) {
        return getLocaleLC(context).getCountry();
    }

    /** Redraws a form field's border in the colour ("onFocus", "onError" or plain): white, rounded, 2 px. */
    public static void onDrawBoarder(android.view.View view, int strokeColor, String state) {
        int width = "onError".equalsIgnoreCase(state) ? 3 : 2;
        drawRoundedView(view, 4, android.graphics.Color.WHITE, strokeColor, width);
    }
}
