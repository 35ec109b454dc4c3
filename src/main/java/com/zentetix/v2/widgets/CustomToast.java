/*
 * Builds, but does not show, a Toast with a custom view from a message, an optional icon glyph, a
 * gravity, a y offset and a mode string; the caller must call show() on the result. getToast
 * inflates the toast layout, fills the icon and message views, gives the layout a rounded
 * background and attaches it to a Toast made with the application context. An empty message, a
 * null context or any exception makes it return null.
 */
package com.zentetix.v2.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zentetix.v2.androidlib.IView;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.StringsUtils;

/**
 * Custom Toast view for showing UI
 */
public class CustomToast implements IView {
    public static Toast getToast(Context context, View root, String msg, int duration, String icon, int position, int yOffset, String mode) {
        try {
            if (StringsUtils.isNotEmpty(msg) && context != null) {
                Toast toast = null;

                LayoutInflater mLayoutInflater = LayoutInflater.from(context);
                Resources mResources = context.getResources();

                // A null root throws NullPointerException here, which is caught and makes the
                // method return null.
                View layout = mLayoutInflater.inflate(R.layout.custom_toast_layout, (ViewGroup) root.findViewById(R.id.toast_layout_root));

                TextView tvIcon = (TextView) layout.findViewById(R.id.idIcon);

                if (StringsUtils.isNotEmpty(icon)) {
                    tvIcon.setVisibility(View.VISIBLE);
                    tvIcon.setText(icon);
                    // The icon text is first set as given, then replaced by the HTML-decoded glyph
                    // from getIconCharacter once the font is applied.
                    Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/webFont.ttf");
                    if (font != null) {
                        tvIcon.setTypeface(font);
                        tvIcon.setText(Html.fromHtml(StringsUtils.getIconCharacter(icon)));

                        if (StringsUtils.isNotEmpty(mode)) {
                            // Only "+ve" in any letter case gets green; "-ve", any other value and
                            // an empty mode all get grey.
                            if (mode.equalsIgnoreCase("+ve")) {
                                tvIcon.setTextColor(mResources.getColor(R.color.green));
                            } else if (mode.equalsIgnoreCase("-ve")) {
                                tvIcon.setTextColor(mResources.getColor(R.color.grey));
                            } else {//default color
                                tvIcon.setTextColor(mResources.getColor(R.color.grey));
                            }
                        } else {//default color
                            tvIcon.setTextColor(mResources.getColor(R.color.grey));
                        }

                        tvIcon.setTextSize(15);
                    } else
                        tvIcon.setVisibility(View.GONE);
                } else {
                    tvIcon.setVisibility(View.GONE);
                }

                TextView tvMessage = (TextView) layout.findViewById(R.id.idMsg);
                tvMessage.setTextColor(mResources.getColor(R.color.dark_slate_gray));
                tvMessage.setText(StringsUtils.capitalizeFirstLetter(msg));

                Typeface msgFont = Typeface.createFromAsset(context.getAssets(), "fonts/helvetica-bold.ttf");
                if (msgFont != null) {
                    tvMessage.setTypeface(msgFont);
                }

                GradientDrawable gd = CustomGradientDrawable.getShapedDrawable(6.0f, mResources.getColor(R.color.login_view_bg_color), mResources.getColor(R.color.grey), 3, null);
                layout.setBackgroundDrawable(gd);

                // Offsets below 75 are raised to 75, so a caller passing 20 gets 75 while 100
                // stays 100.
                if(yOffset<75){
                    yOffset = 75;
                }
                // The Toast itself uses the application context, while the view was inflated with
                // the passed context.
                toast = new Toast(context.getApplicationContext());
                toast.setGravity(position, 0, yOffset);

                // Only Toast.LENGTH_SHORT or LENGTH_LONG are accepted; any other value, such as a
                // millisecond count like 3000, falls back to LENGTH_SHORT.
                if (duration == Toast.LENGTH_SHORT || duration == Toast.LENGTH_LONG) {
                    toast.setDuration(duration);
                } else {// set the default one
                    toast.setDuration(Toast.LENGTH_SHORT);
                }

                toast.setView(layout);
                return toast;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
