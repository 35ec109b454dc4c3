package com.zentetix.v2.widgets.tabwidget;

import android.content.Context;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zentetix.v2.androidlib.IWidget;
import com.zentetix.v2.appsettings.IStyleKey;
import com.zentetix.v2.appsettings.StyleJSONParser;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A horizontally scrolling strip of {@link SingleTabView}s (breadcrumbs or page tabs) with a
 * {@link TabIndicatorView} (id {@code R.id.tivIndictor}) under it that underlines the current tab.
 *
 * <p>Each tab gets {@code setTag(String.valueOf(index))} and {@code setTag(R.id.id, uniqueid)},
 * which the screens' click listeners read. Colours come from the style JSON under
 * {@link IStyleKey#DYNAMIC_TAB_STYLE_KEY} in the app settings (tabbar_text_color,
 * tabbar_onpress_text_color, top_tab_bar_bg_color, tab_drawable_color), all optional.
 */
public class DynamicTabView extends HorizontalScrollView implements IWidget, IStyleKey {

    private static final String DEFAULT_TEXT_COLOR = "#333333";
    private static final String DEFAULT_PRESSED_TEXT_COLOR = "#999999";

    private final LinearLayout mTabRow;
    private final TabIndicatorView mIndicator;
    private final List<SingleTabView> mTabs = new ArrayList<SingleTabView>();

    public DynamicTabView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setLayoutParams(new LinearLayout.LayoutParams(LLMATCH, LLWRAP));

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mTabRow = new LinearLayout(context);
        mTabRow.setOrientation(LinearLayout.HORIZONTAL);
        mTabRow.setGravity(Gravity.CENTER_VERTICAL);
        mTabRow.setMinimumHeight(Math.round(36 * context.getResources().getDisplayMetrics().density));
        column.addView(mTabRow, new LinearLayout.LayoutParams(LLMATCH, LLWRAP));

        mIndicator = new TabIndicatorView(context, null);
        mIndicator.setId(R.id.tivIndictor);
        mIndicator.setTabStrip(mTabRow);
        column.addView(mIndicator, new LinearLayout.LayoutParams(LLMATCH, LLWRAP));

        init();
    }

    /** Applies the strip's colours from the style settings. */
    @Override
    public void init() {
        HashMap<String, String> style = StyleJSONParser.getStyleMap(DYNAMIC_TAB_STYLE_KEY);
        if (style == null) {
            return;
        }
        if (StringsUtils.isNotEmpty(style.get(TABBAR_BG_COLOR))) {
            setBackgroundColor(HackyColorParser.parseColor(style.get(TABBAR_BG_COLOR)));
        }
        String indicatorColor = style.get(TAB_DRAWABLE_COLOR);
        if (StringsUtils.isEmpty(indicatorColor)) {
            indicatorColor = style.get(TAB_TEXT_COLOR);
        }
        if (StringsUtils.isNotEmpty(indicatorColor)) {
            mIndicator.setIndicatorColor(HackyColorParser.parseColor(indicatorColor));
        }
    }

    /**
     * Replaces the tabs, each as wide as its text. Every element is a map with
     * {@link IWidget#NAME} and {@link IWidget#UNIQUEID} (a plain string is taken as the name, with
     * its index as the id). The first tab is underlined until a caller picks another.
     */
    public List<SingleTabView> addTabs(List<Object> tabMaps) {
        return addTabs(tabMaps, 0, false, true);
    }

    /**
     * Replaces the tabs.
     *
     * @param totalWidthPx width to share among the tabs when {@code equalWidths} is set
     * @param equalWidths  each tab gets {@code totalWidthPx / count} (or an equal share of the
     *                     strip when totalWidthPx is not positive) instead of its text width
     * @param showIndicator whether the underline bar is shown
     */
    public List<SingleTabView> addTabs(List<Object> tabMaps, int totalWidthPx, boolean equalWidths, boolean showIndicator) {
        mTabRow.removeAllViews();
        mTabs.clear();
        mIndicator.setVisibility(showIndicator ? VISIBLE : GONE);
        if (tabMaps == null) {
            mIndicator.setTabByIndex(-1);
            return new ArrayList<SingleTabView>(mTabs);
        }

        int count = tabMaps.size();
        for (int i = 0; i < count; i++) {
            Object item = tabMaps.get(i);
            String name = "";
            String uniqueId = String.valueOf(i);
            if (item instanceof Map) {
                Object n = ((Map<?, ?>) item).get(NAME);
                Object u = ((Map<?, ?>) item).get(UNIQUEID);
                name = n == null ? "" : String.valueOf(n);
                uniqueId = u == null ? "" : String.valueOf(u);
            } else if (item != null) {
                name = String.valueOf(item);
            }

            SingleTabView tab = new SingleTabView(getContext(), tabStyle());
            tab.setText(name);
            tab.setTag(String.valueOf(i));
            tab.setTag(R.id.id, uniqueId);
            int pad = Math.round(10 * getResources().getDisplayMetrics().density);
            tab.setPadding(pad, 0, pad, 0);

            LinearLayout.LayoutParams params;
            if (equalWidths && totalWidthPx > 0) {
                params = new LinearLayout.LayoutParams(totalWidthPx / count, LLMATCH);
            } else if (equalWidths) {
                params = new LinearLayout.LayoutParams(0, LLMATCH, 1f);
            } else {
                params = new LinearLayout.LayoutParams(LLWRAP, LLMATCH);
            }
            mTabRow.addView(tab, params);
            mTabs.add(tab);
        }
        mIndicator.setTabByIndex(count > 0 ? 0 : -1);
        return new ArrayList<SingleTabView>(mTabs);
    }

    /** Index of the underlined tab (the breadcrumb screens underline the last one), -1 if none. */
    public int getCurrentTabIndex() {
        return mIndicator.getTabIndex();
    }

    /** A fresh style map per tab (SingleTabView keeps the map it is given). */
    private HashMap<String, String> tabStyle() {
        HashMap<String, String> style = StyleJSONParser.getStyleMap(DYNAMIC_TAB_STYLE_KEY);
        if (style == null) {
            style = new HashMap<String, String>();
        }
        if (StringsUtils.isEmpty(style.get(TAB_TEXT_COLOR))) {
            style.put(TAB_TEXT_COLOR, DEFAULT_TEXT_COLOR);
        }
        if (StringsUtils.isEmpty(style.get(TAB_TEXT_ONPRESS_COLOR))) {
            style.put(TAB_TEXT_ONPRESS_COLOR, DEFAULT_PRESSED_TEXT_COLOR);
        }
        return style;
    }
}
