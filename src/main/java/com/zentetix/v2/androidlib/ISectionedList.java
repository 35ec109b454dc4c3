package com.zentetix.v2.androidlib;

import android.view.View;

/**
 * A list grouped in sections, each under a header row.
 */
public interface ISectionedList {

    int getHeaderRowLayout();

    View getSectionHeaderView(String section);
}
