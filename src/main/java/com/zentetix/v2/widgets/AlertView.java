/*
 * Shows a banner, hidden by default, that holds an icon, a one-line scrolling message and an
 * optional button, styled from the map StyleJSONParser returns for STYLE_KEY. init inflates the
 * layout into this view, hides it, looks up the three children, loads the style map and applies
 * the icon and background styles once. setAlertMessage later fills in the message, reapplies the
 * message styles and makes the banner visible. Most steps catch and print their exceptions, so a
 * bad style value leaves the defaults in place rather than failing construction.
 */
package com.zentetix.v2.widgets;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.zentetix.v2.androidlib.IWidget;
import com.zentetix.v2.appsettings.IStyleKey;
import com.zentetix.v2.appsettings.StyleJSONParser;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;

import java.util.HashMap;

public class AlertView extends RelativeLayout implements IStyleKey, IWidget {

    private final Context mContext;
    private AwesomeTextView tvAlertIcon;
    private MarqueeTextView tvAlertMsg;
    /**
     * Key handed to StyleJSONParser in init; its map supplies bg_color, text_color, text_size,
     * icon_color, icon_size and icon_code.
     */
    private String STYLE_KEY = "alert_message_layout_style";
    /**
     * Replaced in init by the parsed map, which the style methods still null-check before use.
     */
    private HashMap<String, String> styleMap = new HashMap<String, String>();
    private CustomButton btn;

    public AlertView(Context context) {
        super(context);
        mContext = context;
        this.init();
    }

    public AlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        this.init();
    }

    public void setAlertMessage(String msg) {
        try {
            // Empty messages are ignored, leaving the banner's text and visibility as they were.
            if (StringsUtils.isNotEmpty(msg)) {
                tvAlertMsg.setText(Html.fromHtml(msg));
                // Runs for every message, so when the style map holds both text_color and
                // text_size it overrides any earlier setMessageColor or setMessageSize call.
                this.setMessageStyles();
                this.setVisibility(VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMessageColor(int colorInt) {
        tvAlertMsg.setTextColor(colorInt);
    }

    /**
     * TextView.setTextSize(float) reads the value in scaled pixels.
     */
    public void setMessageSize(float sizeInPixels) {
        tvAlertMsg.setTextSize(sizeInPixels);
    }

    public void setIconColor(int colorInt) {
        tvAlertIcon.setIconColor(colorInt);
    }

    public void setIconSize(int sizeInPixels) {
        tvAlertIcon.setIconSize(sizeInPixels);
    }

    private void setLayoutBg() {
        try {
            if (styleMap != null && styleMap.size() > 0)
                if (styleMap.containsKey("bg_color"))
                    this.setBackgroundColor(HackyColorParser.parseColor(styleMap.get("bg_color")));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init() {
        try {
            LayoutInflater.from(mContext).inflate(R.layout.alert_view,
                    this, true);
            this.setVisibility(GONE);
            findViews();
            styleMap = StyleJSONParser.getStyleMap(STYLE_KEY);
            setIconStyles();
            setLayoutBg();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setMessageStyles() {
        try {
            tvAlertMsg.setSingleLine(true);
            // A TextView must be single-line and selected for marquee ellipsizing to scroll its
            // text.
            tvAlertMsg.setSelected(true);
            if (styleMap != null && styleMap.size() > 0)
                if (styleMap.containsKey("text_color") && styleMap.containsKey("text_size")) {
                    tvAlertMsg.setTextColor(HackyColorParser.parseColor(styleMap.get("text_color")));
                    tvAlertMsg.setTextSize(Integer.valueOf(styleMap.get("text_size")));
                }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void setIconStyles() {
        try {
            if (styleMap != null && styleMap.size() > 0)
                if ((styleMap.containsKey("icon_color") && styleMap.containsKey("icon_size"))) {
                    tvAlertIcon.setTextColor(HackyColorParser.parseColor(styleMap.get("icon_color")));
                    tvAlertIcon.setTextSize(Integer.valueOf(styleMap.get("icon_size")));
                    // icon_code is not required; an empty code makes setIcon fall back to its
                    // default code.
                    tvAlertIcon.setIcon(styleMap.get("icon_code"));
                }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void setButton(String alertButtonStyle, int alertButtonText) {
        if (btn != null) {
            // An empty style leaves the button as the layout declares it; otherwise the button is
            // shown, styled and labelled from the string resource id.
            if (TextUtils.isEmpty(alertButtonStyle))
                return;
            btn.setVisibility(VISIBLE);
            btn.setBackgroundStateColors(alertButtonStyle, true, false);
            btn.setText(mContext.getString(alertButtonText));
        }
    }

    public void hideIcon() {
        if (tvAlertIcon != null)
            tvAlertIcon.setVisibility(GONE);
    }

    private void findViews() {
        try {
            // A failed cast stops the remaining lookups and leaves those fields null, which
            // hideIcon and setButton check for.
            tvAlertIcon = (AwesomeTextView) findViewById(R.id.tvAlertIcon);
            tvAlertMsg = (MarqueeTextView) findViewById(R.id.tvAlertMsg);
            btn = (CustomButton) findViewById(R.id.btn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
