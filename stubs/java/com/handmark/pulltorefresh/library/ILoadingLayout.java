// Stand-in for the pull-to-refresh library's ILoadingLayout (com.handmark.pulltorefresh.library):
// the header of a PullToRefreshBase as the screens see it through getLoadingLayoutProxy().
package com.handmark.pulltorefresh.library;

/** The pull-to-refresh header: the screens set the "last updated" line shown under its status. */
public interface ILoadingLayout {

    /** Shows {@code label} (e.g. the time of the last refresh) in the header; null hides it. */
    void setLastUpdatedLabel(CharSequence label);
}
