// Stand-in for the Facebook Android SDK's login-behaviour enum: only the value the app uses.
package com.facebook;

public enum SessionLoginBehavior {
    SSO_WITH_FALLBACK
}
