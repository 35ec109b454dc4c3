package com.zentetix.v2.widgets.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The panel of a {@link SlidingMenuLayout}: a LinearLayout (horizontal unless
 * {@code android:orientation} says otherwise) holding the menu and its handle. The
 * layout shows it over the content when opened and moves it off screen when closed. Its side comes
 * from its {@code android:layout_gravity} in the SlidingMenuLayout (left when none is given;
 * right, top and bottom also work).
 *
 * <p>Children get {@code MenuDrawer.LayoutParams}, i.e. the inherited LinearLayout.LayoutParams
 * (the screens narrow the handle through them).
 */
public class MenuDrawer extends LinearLayout {

    public MenuDrawer(Context context) {
        super(context);
        init();
    }

    public MenuDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MenuDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Touches on the panel's empty parts must not fall through to the content below it.
        setClickable(true);
    }

    /** True while the enclosing SlidingMenuLayout shows this drawer. */
    public boolean isOpen() {
        return getParent() instanceof SlidingMenuLayout && ((SlidingMenuLayout) getParent()).isDrawerOpen(this);
    }
}
