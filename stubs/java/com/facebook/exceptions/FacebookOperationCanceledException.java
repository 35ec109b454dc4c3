// Stand-in for com.facebook.FacebookOperationCanceledException of the Facebook Android SDK 3 (a
// sign-in stand-in that lets the code run), in the package the app imports it from. The feed dialog
// stand-in completes with this exception when the user cancels it.
package com.facebook.exceptions;

public class FacebookOperationCanceledException extends FacebookException {

    private static final long serialVersionUID = 1L;

    public FacebookOperationCanceledException() {
        super();
    }
}
