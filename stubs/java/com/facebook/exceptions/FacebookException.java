// Stand-in for com.facebook.FacebookException of the Facebook Android SDK 3 (a sign-in stand-in
// that lets the code run), in the package the app imports it from. The feed dialog's error type.
package com.facebook.exceptions;

public class FacebookException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FacebookException() {
        super();
    }
}
