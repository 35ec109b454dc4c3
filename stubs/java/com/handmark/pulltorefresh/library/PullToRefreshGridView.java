// Stand-in for the pull-to-refresh library's PullToRefreshGridView (com.handmark.pulltorefresh.library):
// a PullToRefreshBase around a GridView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that fills the layout, refreshed by a pull from its top. The grid takes its
 * attributes (android:numColumns, spacing...) from the tag of this view.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        return new GridView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return isFirstItemAtTop(getRefreshableView());
    }
}
