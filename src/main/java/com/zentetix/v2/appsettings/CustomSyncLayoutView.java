package com.zentetix.v2.appsettings;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Styles the bar a detail screen shows offline: when its row was last synced.
 */
public final class CustomSyncLayoutView {

    private static final int BAR_COLOR = 0xFFEEEEEE;

    private CustomSyncLayoutView() {
    }

    public static LinearLayout setSyncBarLayoutBG(LinearLayout layout, Context context) {
        layout.setBackgroundColor(BAR_COLOR);
        return layout;
    }

    public static TextView setCustomSyncBarText(TextView text, Context context) {
        text.setTextColor(IPConstants.app_std_label_color);
        return text;
    }

    public static TextView setCustomSyncBarTime(TextView text, Context context) {
        text.setTextColor(IPConstants.app_std_text_color);
        return text;
    }
}
