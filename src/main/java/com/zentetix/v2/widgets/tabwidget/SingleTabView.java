/*
 * Builds a bold, single-line, centered tab label that scrolls overlong text as a marquee and takes
 * its text colors from a style map. Every constructor calls init, which applies the fixed style
 * resource, layout params and text settings, then the pressed and default colors read from the
 * map. Only the map constructor supplies colors; the XML constructors leave the map empty.
 */
package com.zentetix.v2.widgets.tabwidget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.zentetix.v2.androidlib.IWidget;
import com.zentetix.v2.appsettings.IStyleKey;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.widgets.MarqueeTextView;
import com.zentetix.v2.widgets.R;

import java.util.HashMap;

/**
 * Таб для виджета вкладок
 */
public final class SingleTabView extends MarqueeTextView implements IWidget, IStyleKey {
    protected final Context mContext;
    /**
     * Empty unless the map constructor replaces it; init reads the two tabbar color keys from it.
     */
    private HashMap<String, String> mStyleMap = new HashMap<String, String>();

    public SingleTabView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public SingleTabView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public SingleTabView(final Context context, HashMap<String, String> styleMap) {
        super(context);
        mContext = context;
        // Assigned before init because init reads the colors from this map.
        mStyleMap = styleMap;
        init();
    }

    @Override
    public void init() {
        // An exception in any step below is only printed, and every later step is skipped.
        try {
            this.setTextAppearance(mContext, R.style.main_tabs);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(1, 0, 1, 0);
            this.setLayoutParams(params);
            // Set after setTextAppearance, so this size replaces any the style applies.
            this.setTextSize(13);
            this.setSingleLine();
            this.setTypeface(null, Typeface.BOLD);
            setNullBg();
            this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // -1 repeats the marquee scroll without limit.
            this.setMarqueeRepeatLimit(-1);
            this.setFadingEdgeLength(1);
            this.setGravity(Gravity.CENTER);

            // The first matching state set wins: pressed takes the onpress color, and the empty
            // set matches every other state, so it must stay last.
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{}
                    },
                    new int[]{
                            HackyColorParser.parseColor(mStyleMap.get("tabbar_onpress_text_color")),
                            HackyColorParser.parseColor(mStyleMap.get("tabbar_text_color"))
                    });

            this.setTextColor(colorStateList);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setNullBg() {
        this.setBackgroundDrawable(null);
    }

    /**
     * Returns the label's current text.
     */
    public String getTabName(){
        return getText().toString();
    }
}
