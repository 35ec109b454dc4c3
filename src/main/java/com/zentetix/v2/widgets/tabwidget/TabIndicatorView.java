package com.zentetix.v2.widgets.tabwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A thin bar under a row of tabs that draws an underline below the selected tab. The row is handed
 * over with {@link #setTabStrip(ViewGroup)} (DynamicTabView does this); the underline follows the
 * bounds of the row's child at the selected index.
 */
public class TabIndicatorView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewGroup mStrip;
    private int mIndex = -1;

    private final OnLayoutChangeListener mStripLayoutListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            invalidate();
        }
    };

    public TabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xFF33B5E5);
    }

    /** The row whose children are the tabs. */
    public void setTabStrip(ViewGroup strip) {
        if (mStrip != null) {
            mStrip.removeOnLayoutChangeListener(mStripLayoutListener);
        }
        mStrip = strip;
        if (mStrip != null) {
            mStrip.addOnLayoutChangeListener(mStripLayoutListener);
        }
        invalidate();
    }

    /** Moves the underline below the tab at {@code index} (-1: none) and scrolls it into view. */
    public void setTabByIndex(int index) {
        mIndex = index;
        invalidate();
        final View tab = getTab(index);
        if (tab != null) {
            tab.post(new Runnable() {
                @Override
                public void run() {
                    tab.requestRectangleOnScreen(new Rect(0, 0, tab.getWidth(), tab.getHeight()));
                }
            });
        }
    }

    /** The index of the underlined tab, -1 when none is. */
    public int getTabIndex() {
        return mIndex;
    }

    /** Colour of the underline. */
    public void setIndicatorColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    private View getTab(int index) {
        if (mStrip == null || index < 0 || index >= mStrip.getChildCount()) {
            return null;
        }
        return mStrip.getChildAt(index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultHeight = Math.round(3 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = getTab(mIndex);
        if (tab == null || tab.getVisibility() == GONE) {
            return;
        }
        // Strip coordinates are shifted by this view's and the strip's positions in their parents.
        float offset = mStrip.getLeft() - getLeft();
        canvas.drawRect(offset + tab.getLeft(), getPaddingTop(), offset + tab.getRight(),
                getHeight() - getPaddingBottom(), mPaint);
    }
}
