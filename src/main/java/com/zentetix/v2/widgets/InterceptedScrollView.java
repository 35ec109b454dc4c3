package com.zentetix.v2.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView whose touch interception subclasses decide (com.cydaria.helper.MapScroller). */
public class InterceptedScrollView extends ScrollView {

    public InterceptedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
