// Stand-in for the pull-to-refresh library's PullToRefreshBase (com.handmark.pulltorefresh.library),
// written from the app's calls: a vertical LinearLayout holding a header and the refreshable view a
// subclass creates. Pulling down at the top past a threshold, or setRefreshing(), calls the listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical LinearLayout with a header (hidden until a pull) above a refreshable view T that
 * fills the rest. The refreshable view is made by {@link #createRefreshableView}, from the same XML
 * attributes as this view (so e.g. android:numColumns reaches a GridView); it keeps none of the
 * wrapper's id, visibility, padding or background. Children declared inside the tag in XML go into
 * the refreshable view when it is a ViewGroup (a ScrollView).
 *
 * <p>A drag down while {@link #isReadyForPullStart()} (the view is scrolled to its top) shows the
 * header as tall as half the drag; releasing past {@link #getPullThreshold()} starts a refresh
 * ({@link #setRefreshing()}), which shows the header's "Loading..." state and calls the listener.
 * {@link #onRefreshComplete()} hides the header again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Called when the user pulls down to refresh (or {@link #setRefreshing()} runs). */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Separate callbacks for the two pull directions. This stand-in pulls only from the top, so only
     * {@link #onPullDownToRefresh} is ever called.
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2f;
    private static final String PULL_LABEL = "Pull to refresh";
    private static final String RELEASE_LABEL = "Release to refresh";
    private static final String REFRESHING_LABEL = "Loading...";

    T mRefreshableView;
    private final LinearLayout mHeader;
    private final TextView mHeaderText;
    private final TextView mHeaderSubText;
    private final int mTouchSlop;
    private final int mThreshold;

    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private float mInitialX;
    private float mInitialY;
    private int mPullDistance;

    private final ILoadingLayout mLoadingLayoutProxy = new ILoadingLayout() {
        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            mHeaderSubText.setText(label);
            mHeaderSubText.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
        }
    };

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = Math.round(64 * density);

        mHeader = new LinearLayout(context);
        mHeader.setOrientation(VERTICAL);
        mHeader.setGravity(Gravity.CENTER);
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        mHeaderText.setText(PULL_LABEL);
        mHeaderSubText = new TextView(context);
        mHeaderSubText.setGravity(Gravity.CENTER);
        mHeaderSubText.setVisibility(GONE);
        mHeader.addView(mHeaderText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mHeader.addView(mHeaderSubText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mHeader.setVisibility(GONE);
        super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        mRefreshableView = createRefreshableView(context, attrs);
        // The attributes were the wrapper's: keep the wrapper's look off the inner view.
        mRefreshableView.setId(getRefreshableViewId());
        mRefreshableView.setVisibility(VISIBLE);
        mRefreshableView.setPadding(0, 0, 0, 0);
        mRefreshableView.setBackground(null);
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Makes the view that is refreshed (a ListView, GridView, ScrollView...). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view is scrolled to its top, so a drag down is a pull. */
    protected abstract boolean isReadyForPullStart();

    /** For list and grid subclasses: true when the list is empty or its first item is fully shown. */
    protected static boolean isFirstItemAtTop(AbsListView list) {
        Adapter adapter = list.getAdapter();
        if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
            return true;
        }
        if (list.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = list.getChildAt(0);
        return first != null && first.getTop() >= list.getPaddingTop();
    }

    /** The id the refreshable view gets; none by default. */
    protected int getRefreshableViewId() {
        return View.NO_ID;
    }

    /** The view wrapped by this layout. */
    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /** The header's labels. */
    public ILoadingLayout getLoadingLayoutProxy() {
        return mLoadingLayoutProxy;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Starts a refresh as a completed pull does: shows the header's loading state and calls the
     * listener (onRefresh, or onPullDownToRefresh). Does nothing while a refresh is running.
     */
    public final void setRefreshing() {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        mBeingDragged = false;
        mHeaderText.setText(REFRESHING_LABEL);
        setHeaderHeight(LayoutParams.WRAP_CONTENT);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            mOnRefreshListener2.onPullDownToRefresh(this);
        }
    }

    /** Ends the refresh (or a pull in progress) and hides the header. */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mBeingDragged = false;
        mPullDistance = 0;
        mHeaderText.setText(PULL_LABEL);
        mHeader.setVisibility(GONE);
    }

    /** How far (px) the header must be pulled before a release refreshes. */
    public int getPullThreshold() {
        return mThreshold;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
        lp.height = height;
        mHeader.setLayoutParams(lp);
        mHeader.setVisibility(VISIBLE);
    }

    private void onPull(float y) {
        mPullDistance = Math.max(0, Math.round((y - mInitialY) / FRICTION));
        mHeaderText.setText(mPullDistance >= mThreshold ? RELEASE_LABEL : PULL_LABEL);
        setHeaderHeight(mPullDistance);
    }

    private void endPull(boolean released) {
        mBeingDragged = false;
        if (released && mPullDistance >= mThreshold) {
            setRefreshing();
        } else {
            mPullDistance = 0;
            mHeader.setVisibility(GONE);
        }
    }

    /** Starts a pull when the move goes down by more than the touch slop while at the top. */
    private boolean checkPullStart(MotionEvent ev) {
        if (mRefreshing || !isEnabled()) {
            return false;
        }
        if (!isReadyForPullStart()) {
            // Not at the top yet: a pull may start from wherever the content reaches it.
            mInitialX = ev.getX();
            mInitialY = ev.getY();
            return false;
        }
        float dy = ev.getY() - mInitialY;
        float dx = ev.getX() - mInitialX;
        if (dy > mTouchSlop && dy > Math.abs(dx)) {
            mBeingDragged = true;
            mInitialY = ev.getY();
            mPullDistance = 0;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                mBeingDragged = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return mBeingDragged || checkPullStart(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    endPull(false);
                }
                return false;
            default:
                return mBeingDragged;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                mBeingDragged = false;
                return !mRefreshing && isEnabled() && isReadyForPullStart();
            case MotionEvent.ACTION_MOVE:
                if (mBeingDragged || checkPullStart(ev)) {
                    onPull(ev.getY());
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    endPull(ev.getActionMasked() == MotionEvent.ACTION_UP);
                    return true;
                }
                return false;
            default:
                return mBeingDragged;
        }
    }

    /** Children declared in XML go into the refreshable view when it can hold them. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mRefreshableView instanceof ViewGroup && child != mHeader && child != mRefreshableView) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }
}
