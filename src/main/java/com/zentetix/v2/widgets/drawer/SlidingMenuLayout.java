package com.zentetix.v2.widgets.drawer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A container for a screen with a sliding menu: the content children fill the whole layout and
 * every {@link MenuDrawer} child is a panel that slides in over the content from the side its
 * {@code android:layout_gravity} names (left when none is given).
 *
 * <p>Drawers start closed. A closed drawer lies outside the layout and is INVISIBLE; an open one
 * lies along its edge and is VISIBLE, and the content is dimmed. A tap on the dimmed content
 * closes the open drawers. Opening and closing are immediate.
 */
public class SlidingMenuLayout extends ViewGroup {

    /** Colour laid over the content while a drawer is open. */
    private static final int SCRIM_COLOR = 0x99000000;

    private final Paint mScrimPaint = new Paint();
    /** A tap that began on the dimmed content while a drawer was open. */
    private boolean mScrimTouch;

    public SlidingMenuLayout(Context context) {
        this(context, null);
    }

    public SlidingMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingMenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScrimPaint.setColor(SCRIM_COLOR);
        // Drawers are drawn (and touched) above the content whatever their order in the XML.
        setChildrenDrawingOrderEnabled(true);
    }

    // ------------------------------------------------------------------ drawer API

    /** Shows the drawer. */
    public void openDrawer(View drawer) {
        openDrawer(drawer, false);
    }

    /** Shows the drawer; the change is immediate whatever {@code animate} says. */
    public void openDrawer(View drawer, boolean animate) {
        LayoutParams lp = drawerParams(drawer);
        if (lp == null) {
            return;
        }
        lp.open = true;
        drawer.setVisibility(VISIBLE);
        requestLayout();
        invalidate();
    }

    /**
     * Hides the drawer.
     *
     * @return true when the drawer was open (something changed), false when it already was closed
     *         or is not a drawer of this layout.
     */
    public boolean closeDrawer(View drawer) {
        LayoutParams lp = drawerParams(drawer);
        if (lp == null) {
            return false;
        }
        boolean wasOpen = lp.open;
        lp.open = false;
        drawer.setVisibility(INVISIBLE);
        requestLayout();
        invalidate();
        return wasOpen;
    }

    /** True while the drawer is shown. */
    public boolean isDrawerVisible(View drawer) {
        return isDrawerOpen(drawer);
    }

    /** True while the drawer is open. */
    public boolean isDrawerOpen(View drawer) {
        LayoutParams lp = drawerParams(drawer);
        return lp != null && lp.open;
    }

    /** Closes every open drawer. */
    public void closeDrawers() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child)) {
                closeDrawer(child);
            }
        }
    }

    private boolean anyDrawerOpen() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child) && ((LayoutParams) child.getLayoutParams()).open) {
                return true;
            }
        }
        return false;
    }

    private LayoutParams drawerParams(View drawer) {
        if (drawer == null || drawer.getParent() != this || !isDrawer(drawer)) {
            return null;
        }
        return (LayoutParams) drawer.getLayoutParams();
    }

    private static boolean isDrawer(View child) {
        return child instanceof MenuDrawer;
    }

    /** LEFT, RIGHT, TOP or BOTTOM for a drawer. */
    private int edgeOf(View drawer) {
        int gravity = Gravity.getAbsoluteGravity(((LayoutParams) drawer.getLayoutParams()).gravity,
                getLayoutDirection());
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
            return Gravity.RIGHT;
        }
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
            return Gravity.LEFT;
        }
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            return Gravity.BOTTOM;
        }
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
            return Gravity.TOP;
        }
        return Gravity.LEFT;
    }

    // ------------------------------------------------------------------ children

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawer(child)) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.setVisibility(lp.open ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Content children first, drawers last, each group in its own order.
        int contentCount = 0;
        for (int c = 0; c < childCount; c++) {
            if (!isDrawer(getChildAt(c))) {
                contentCount++;
            }
        }
        boolean wantDrawer = i >= contentCount;
        int rank = wantDrawer ? i - contentCount : i;
        for (int c = 0; c < childCount; c++) {
            if (isDrawer(getChildAt(c)) == wantDrawer) {
                if (rank == 0) {
                    return c;
                }
                rank--;
            }
        }
        return i;
    }

    // ------------------------------------------------------------------ measure and layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        int paddedW = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int paddedH = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        int exactW = MeasureSpec.makeMeasureSpec(paddedW, MeasureSpec.EXACTLY);
        int exactH = MeasureSpec.makeMeasureSpec(paddedH, MeasureSpec.EXACTLY);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (!isDrawer(child)) {
                child.measure(
                        MeasureSpec.makeMeasureSpec(Math.max(0, paddedW - lp.leftMargin - lp.rightMargin), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Math.max(0, paddedH - lp.topMargin - lp.bottomMargin), MeasureSpec.EXACTLY));
            } else {
                child.measure(
                        getChildMeasureSpec(exactW, lp.leftMargin + lp.rightMargin, lp.width),
                        getChildMeasureSpec(exactH, lp.topMargin + lp.bottomMargin, lp.height));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = r - l - getPaddingRight();
        int bottom = b - t - getPaddingBottom();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (!isDrawer(child)) {
                child.layout(left + lp.leftMargin, top + lp.topMargin,
                        left + lp.leftMargin + w, top + lp.topMargin + h);
                continue;
            }
            int x;
            int y;
            switch (edgeOf(child)) {
                case Gravity.RIGHT:
                    x = lp.open ? right - lp.rightMargin - w : right;
                    y = top + lp.topMargin;
                    break;
                case Gravity.TOP:
                    x = left + lp.leftMargin;
                    y = lp.open ? top + lp.topMargin : top - h;
                    break;
                case Gravity.BOTTOM:
                    x = left + lp.leftMargin;
                    y = lp.open ? bottom - lp.bottomMargin - h : bottom;
                    break;
                case Gravity.LEFT:
                default:
                    x = lp.open ? left + lp.leftMargin : left - w;
                    y = top + lp.topMargin;
                    break;
            }
            child.layout(x, y, x + w, y + h);
        }
    }

    // ------------------------------------------------------------------ scrim and touches

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (!isDrawer(child) && anyDrawerOpen()) {
            canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), mScrimPaint);
        }
        return result;
    }

    private boolean isOnOpenDrawer(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child) && ((LayoutParams) child.getLayoutParams()).open
                    && x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mScrimTouch = anyDrawerOpen() && !isOnOpenDrawer(ev.getX(), ev.getY());
        }
        return mScrimTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScrimTouch = anyDrawerOpen() && !isOnOpenDrawer(ev.getX(), ev.getY());
                return mScrimTouch;
            case MotionEvent.ACTION_UP:
                if (mScrimTouch && !isOnOpenDrawer(ev.getX(), ev.getY())) {
                    closeDrawers();
                }
                mScrimTouch = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mScrimTouch = false;
                return true;
            default:
                return mScrimTouch;
        }
    }

    // ------------------------------------------------------------------ layout params

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof LayoutParams) {
            return new LayoutParams((LayoutParams) p);
        }
        if (p instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }

    /** Margins, plus the {@code android:layout_gravity} that picks a drawer's side. */
    public static class LayoutParams extends MarginLayoutParams {
        private static final int[] ATTRS = {android.R.attr.layout_gravity};

        public int gravity = Gravity.NO_GRAVITY;
        /** Whether a drawer is open; unused for content children. */
        boolean open;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, ATTRS);
            try {
                gravity = a.getInt(0, Gravity.NO_GRAVITY);
            } finally {
                a.recycle();
            }
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(int width, int height, int gravity) {
            super(width, height);
            this.gravity = gravity;
        }

        public LayoutParams(LayoutParams source) {
            super(source);
            gravity = source.gravity;
            open = source.open;
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
