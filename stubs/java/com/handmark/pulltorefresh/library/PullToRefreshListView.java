// Stand-in for the pull-to-refresh library's PullToRefreshListView (com.handmark.pulltorefresh.library):
// a PullToRefreshBase around a ListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A ListView (id android.R.id.list) that fills the layout, refreshed by a pull from its top. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context, attrs);
    }

    @Override
    protected int getRefreshableViewId() {
        return android.R.id.list;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return isFirstItemAtTop(getRefreshableView());
    }
}
