/*
 * Collects Android view constants under short names, so implementers can write LLMATCH or GONE
 * without qualifying them. These include layout sizes, gravities, RelativeLayout rules, visibility
 * values, toast lengths and ARGB colours, plus a few string keys. Many of the names also exist in
 * IWidget, and a type that implements both cannot use such a name unqualified, because Java
 * reports the reference as ambiguous.
 */
package com.zentetix.v2.androidlib;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.Toast;

public interface IView {
    public final ScaleType SCALE_CENTER_CROP = ScaleType.CENTER_CROP;
    public final ScaleType SCALE_CENTER = ScaleType.CENTER;
    public final ScaleType SCALE_FITXY	= ScaleType.FIT_XY;

    public final int LLMATCH 				= LayoutParams.MATCH_PARENT;
    /**
     * FILL_PARENT and MATCH_PARENT have the same value in Android, so LLFILL equals LLMATCH, and
     * the RL set below repeats the LL set exactly.
     */
    public final int LLFILL 				= LayoutParams.FILL_PARENT;
    public final int LLWRAP					= LayoutParams.WRAP_CONTENT;


    /**
     * Taken from ViewGroup.LayoutParams, not RelativeLayout.LayoutParams; the values are the same
     * for both.
     */
    public final int RLMATCH 				= LayoutParams.MATCH_PARENT;
    public final int RLFILL					= LayoutParams.FILL_PARENT;
    public final int RLWRAP					= LayoutParams.WRAP_CONTENT;

    /**
     * Colours are packed ARGB ints with alpha FF, which makes them fully opaque; TRANSPARENT below
     * is 0, with alpha 00.
     */
    public final int RED = 0xFFFF0000;
    public final int GREEN = 0xFF00FF00;
    public final int BLUE = 0xFF0000FF;
    public final int YELLOW = 0xFFFFFF00;
    public final int MAGENTA = 0xFFFF00FF;

    /**
     * These match LinearLayout.VERTICAL (1) and HORIZONTAL (0), so they can be passed where a
     * LinearLayout orientation is expected.
     */
    public final int VERTICAL = 1;
    public final int HORIZONTAL	= 0;

    public final int LONG= Toast.LENGTH_LONG;
    public final int SHORT = Toast.LENGTH_SHORT;

    public final int CENTER 				= Gravity.CENTER;
    public final int LEFT 					= Gravity.LEFT;
    public final int RIGHT 					= Gravity.RIGHT;
    public final int CENTER_HORIZONTAL 		= Gravity.CENTER_HORIZONTAL;
    public final int CENTER_VERTICAL 		= Gravity.CENTER_VERTICAL;
    public final int TOP					= Gravity.TOP;
    public final int BOTTOM					= Gravity.BOTTOM;

    public final int ALIGN_TOP				= RelativeLayout.ALIGN_TOP;
    public final int ALIGN_LEFT				= RelativeLayout.ALIGN_LEFT;
    public final int ALIGN_PARENT_BOTTOM	= RelativeLayout.ALIGN_PARENT_BOTTOM;
    public final int ALIGN_PARENT_RIGHT 	= RelativeLayout.ALIGN_PARENT_RIGHT;
    public final int ALIGN_PARENT_LEFT 		= RelativeLayout.ALIGN_PARENT_LEFT;
    public final int ALIGN_PARENT_TOP 		= RelativeLayout.ALIGN_PARENT_TOP;
    public final int RCENTER_IN_PARENT 		= RelativeLayout.CENTER_IN_PARENT;
    public final int RCENTER_VERTICAL 		= RelativeLayout.CENTER_VERTICAL;
    public final int RCENTER_HORIZONTAL 	= RelativeLayout.CENTER_HORIZONTAL;

    public final int LEFT_OF = RelativeLayout.LEFT_OF;
    public final int RIGHT_OF = RelativeLayout.RIGHT_OF;
    public final int ABOVE_OF = RelativeLayout.ABOVE;
    public final int BELOW_OF = RelativeLayout.BELOW;

    public final String KEY_USERNAME = "usr";
    public final String KEY_LAST_LAT = "last_access_lat";
    public final String KEY_LAST_LNG = "last_access_lng";
    public final String KEY_PASSWORD = "pwd";
    public final String KEY_FB_TOKEN = "fb_access_token";
    public final String KEY_FB_USERID = "fb_user_id";
    public final String KEY_DEVICETOKEN = "device_token";
    public final String KEY_APPID = "appid";
    public final String KEY_EMAIL = "email";

    public final String NEUTRAL = "neutral";

    public final String RETRY_BTN_PRESSED = "btnpressed";

    public final String NEGATIVE = "-ve";
    public final String POSITIVE = "+ve";

    /**
     * One LinearInterpolator is created when the interface is initialized, and that one instance
     * is shared by every user of the constant.
     */
    public final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();
    /**
     * Android animation durations are in milliseconds, so 1000 is one second.
     */
    public final static int ROTATION_ANIMATION_DURATION = 1000;

    public final String HASH = "#";

    public final int DKGRAY = 0xFF444444;
    public final int GRAY = 0xFF888888;
    public final int LTGRAY = 0xFFCCCCCC;
    public final int WHITE = 0xFFFFFFFF;
    public final int TRANSPARENT = 0;
    public final int BLACK = 0xFF000000;

    public final String ROUND_LEFT = "round_left";
    public final String ROUND_RIGHT = "round_right";
    public final String ROUND_TOP = "round_top";
    public final String ROUND_BOTTOM = "round_bottom";

    public final String FONT_PATH = "fonts/";


    /**
     * These mirror View's visibility values; ZenteTixActivity passes GONE and INVISIBLE from here
     * to setVisibility.
     */
    public final int INVISIBLE 	= View.INVISIBLE;
    public final int GONE			= View.GONE;
    public final int VISIBLE 	= View.VISIBLE;

}
