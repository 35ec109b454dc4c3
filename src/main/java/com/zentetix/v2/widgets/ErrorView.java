/*
 * A LinearLayout that shows an icon, a message and a retry button for error cases such as no data,
 * no network or no events. init inflates the child layout into this view and hides the view. It
 * then caches the children together with the message's initial margins and gravity, and applies
 * the style map for STYLE_KEY when that map has entries. setSymbolicImage later picks the icon,
 * text and retry visibility for an error type. The caller still has to make the view visible,
 * since init leaves it GONE.
 */
package com.zentetix.v2.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.v2.androidlib.IErrorView;
import com.zentetix.v2.androidlib.IWidget;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.appsettings.IStyleKey;
import com.zentetix.v2.appsettings.StyleJSONParser;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;

import java.util.HashMap;

/**
 * Common Error view implementation for Network,No data, No events Etc.
 */
public class ErrorView extends LinearLayout implements IStyleKey, IWidget, IErrorView {

    private final static String STYLE_KEY = "error_view_style";
    private final Context mContext;
    private ImageView ivIcon;
    private TextView tvErrorMessage;
    private Button btnRetry;
    /**
     * Message margins in left, top, right, bottom order as inflated, captured once in findViews
     * and reapplied by restoreIconLayout.
     */
    private int[] defaultMsgMargins;
    private int defaultMsgGravity;

    private HashMap<String, String> styleMap = new HashMap<>();

    public ErrorView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    @Override
    public void init() {
        try {
            LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
            // attachToRoot is true, so the inflated children become children of this view and
            // findViews can find them.
            mLayoutInflater.inflate(R.layout.error_view_layout, this, true);
            setVisibility(GONE);
            findViews();
            styleMap = StyleJSONParser.getStyleMap(STYLE_KEY);
            // The background is applied before the other styles, so an exception inside setStyles
            // still leaves it set; the exception is caught below.
            if (styleMap != null && styleMap.size() > 0) {
                setLayoutBg();// apply layout background style.
                setStyles();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set symbolic images to show error msg implicitly.
     */

    @SuppressWarnings("deprecation")
    public void setSymbolicImage(String error_type) {

        // error_type must not be null, since equalsIgnoreCase is called on it; an unrecognized
        // type leaves the view unchanged. Only nodata and nonet show the retry button.
        if (error_type.equalsIgnoreCase("nodata")) {
            restoreIconLayout();
            btnRetry.setVisibility(VISIBLE);
            ivIcon.setImageDrawable(getDrawableByKey("nodata_icon"));
            tvErrorMessage.setText(mContext.getString(R.string.nodata));
        } else if (error_type.equalsIgnoreCase("nonet")) {
            restoreIconLayout();
            btnRetry.setVisibility(VISIBLE);
            ivIcon.setImageDrawable(getDrawableByKey("nonet_icon"));
            tvErrorMessage.setText(mContext.getString(R.string.nonet));
        } else if (error_type.equalsIgnoreCase("nofavorite")) {
            restoreIconLayout();
            ivIcon.setImageDrawable(getDrawableByKey("nofavorite_icon"));
            tvErrorMessage.setText(mContext.getString(R.string.nofavorites));
            btnRetry.setVisibility(GONE);
        } else if (error_type.equalsIgnoreCase("noevents")) {
            // The other branches make the icon visible again and restore the layout's margins and
            // gravity.
            ivIcon.setVisibility(GONE);
            btnRetry.setVisibility(GONE);
            tvErrorMessage.setText(mContext.getString(R.string.noevents));

            // Sets margins of 5 on all sides and left, vertically centred text while the icon is
            // hidden.
            LayoutParams eMsgParas = (LayoutParams) tvErrorMessage.getLayoutParams();
            eMsgParas.setMargins(5, 5, 5, 5);
            tvErrorMessage.setLayoutParams(eMsgParas);
            tvErrorMessage.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if (error_type.equalsIgnoreCase("notloggedin")) {
            restoreIconLayout();
            ivIcon.setImageDrawable(getDrawableByKey("not_loggedin_icon"));
            tvErrorMessage.setText(mContext.getString(R.string.notloggedin));
            btnRetry.setVisibility(GONE);
        } else if (error_type.equalsIgnoreCase("nolocationdata")) {
            // Reuses the nodata icon key with a location-specific message.
            restoreIconLayout();
            ivIcon.setImageDrawable(getDrawableByKey("nodata_icon"));
            tvErrorMessage.setText(mContext.getString(R.string.nolocationdata));
            btnRetry.setVisibility(GONE);
        }
    }

    private Drawable getDrawableByKey(String icon_key) {
        // When the key is present, its value is handed to BitmapLoader with this context; without
        // the key, the bundled error icon is used.
        if (IPConstants.app_settings.containsKey(icon_key)) {
            return BitmapLoader.getImage(IPConstants.app_settings.get(icon_key), mContext);
        } else {
            return mContext.getResources().getDrawable(R.drawable.icon_error_view);
        }
    }

    private void setStyles() {

        // getFloatSize throws for a missing or non-numeric size, which ends setStyles at that
        // step; the exception is caught in init.
        tvErrorMessage.setTextColor(getIntColor(styleMap.get("text_color")));
        tvErrorMessage.setTextSize(getFloatSize(styleMap.get("text_size")));
        btnRetry.setTextColor(getIntColor(styleMap.get("btn_text_color")));
        btnRetry.setTextSize(getFloatSize(styleMap.get("btn_text_size")));
        // The typeface is only replaced when text_font is present; its value is a file name under
        // the assets fonts folder.
        if(styleMap.containsKey("text_font")){
            Typeface mFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + styleMap.get("text_font"));
            tvErrorMessage.setTypeface(mFont);
        }

        int stroke = getIntColor("66000000");
        // The default retry background takes start and end colors from the style map, while the
        // pressed one is a single fill. Both use the 6.0f radius and the stroke color parsed just
        // above, with width 1.
        GradientDrawable gdDefault = CustomGradientDrawable
                .getShapedDrawable(null, 6.0f, getIntColor(styleMap.get("btn_bg_start_color")), getIntColor(styleMap.get("btn_bg_end_color")), stroke, 1, null);
        GradientDrawable gdPressed = CustomGradientDrawable.getShapedDrawable(6.0f, getIntColor(styleMap.get("btn_bg_pressed_color")), stroke, 1, null);

        StateListDrawable stateList = new StateListDrawable();
        // Pressed is added before the empty state set because the first matching entry wins.
        stateList.addState(new int[]{android.R.attr.state_pressed}, gdPressed);
        stateList.addState(new int[]{}, gdDefault);
        btnRetry.setBackgroundDrawable(stateList);
    }

    private void setLayoutBg() {
        // background for the view
        int bgColor = getIntColor(styleMap.get("bg_color"));
        GradientDrawable gd = CustomGradientDrawable.getShapedDrawable(0.0f, bgColor, bgColor, 0, null);
        setBackgroundDrawable(gd);
    }

    private int getIntColor(String color) {
        return HackyColorParser.parseColor(color);
    }

    private float getFloatSize(String size) {
        // Float.valueOf accepts strings such as "14" or "14.5"; it throws NullPointerException for
        // null and NumberFormatException for other text.
        return Float.valueOf(size);
    }

    private void restoreIconLayout() {
        ivIcon.setVisibility(VISIBLE);
        // Reapplies the margins and gravity captured in findViews, undoing what the noevents
        // branch set.
        LayoutParams eMsgParas = (LayoutParams) tvErrorMessage.getLayoutParams();
        eMsgParas.setMargins(defaultMsgMargins[0], defaultMsgMargins[1], defaultMsgMargins[2], defaultMsgMargins[3]);
        tvErrorMessage.setLayoutParams(eMsgParas);
        tvErrorMessage.setGravity(defaultMsgGravity);
    }

    private void findViews() {
        try {
            ivIcon = (ImageView) findViewById(R.id.ivIcon);
            tvErrorMessage = (TextView) findViewById(R.id.tvErrorMessage);
            btnRetry = (Button) findViewById(R.id.tvButtonRetry);
            LayoutParams msgParams = (LayoutParams) tvErrorMessage.getLayoutParams();
            // Captured right after inflation, before any error type changes them, so they hold the
            // layout's own values.
            defaultMsgMargins = new int[]{msgParams.leftMargin, msgParams.topMargin, msgParams.rightMargin, msgParams.bottomMargin};
            defaultMsgGravity = tvErrorMessage.getGravity();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
