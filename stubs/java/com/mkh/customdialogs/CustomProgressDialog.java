// Stand-in for the CustomProgressDialog of the com.mkh.customdialogs dialog library: a small working
// replacement, the platform ProgressDialog plus the setMessage(int) overload the app calls.
package com.mkh.customdialogs;

import android.app.ProgressDialog;
import android.content.Context;

public class CustomProgressDialog extends ProgressDialog {

    /** @param theme a style resource (the app passes R.style.Theme_Transparent); 0 = the default theme */
    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /** The message from a string resource. */
    public void setMessage(int resId) {
        setMessage(getContext().getText(resId));
    }
}
