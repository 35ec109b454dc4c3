// Stand-in for com.facebook.FacebookException of the Facebook Android SDK 3 (a sign-in stand-in
// that lets the code run), in the package the app imports it from. Passed to session callbacks when
// a sign-in is refused, which is always.
package com.facebook.exceptions;

public class FacebookException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FacebookException() {
        super();
    }

    public FacebookException(String message) {
        super(message);
    }
}
