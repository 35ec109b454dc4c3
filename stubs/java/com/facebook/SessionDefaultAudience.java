// Stand-in for the Facebook Android SDK's default-audience enum: only the value the app uses.
package com.facebook;

public enum SessionDefaultAudience {
    FRIENDS
}
