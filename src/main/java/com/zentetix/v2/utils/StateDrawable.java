package com.zentetix.v2.utils;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * A tab icon that is tinted while its tab is pressed or selected.
 */
public class StateDrawable extends LayerDrawable {

    private static final int SELECTED_TINT = Color.WHITE;

    public StateDrawable(Drawable[] layers) {
        super(layers);
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean active = false;
        for (int state : states) {
            if (state == android.R.attr.state_pressed || state == android.R.attr.state_selected) {
                active = true;
            }
        }
        if (active) {
            setColorFilter(SELECTED_TINT, PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
        return super.onStateChange(states);
    }
}
