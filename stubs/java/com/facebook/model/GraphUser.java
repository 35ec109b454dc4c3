// Stand-in for com.facebook.model.GraphUser of the Facebook Android SDK 3 (a sign-in stand-in that
// lets the code run). Only the members the app reads. Request's "me" request produces one from the
// signed-in user's profile.
package com.facebook.model;

public interface GraphUser {

    String getId();

    String getName();

    /** A field of the user's profile by name (LoginViewActivity reads "email", "gender", "birthday"). */
    Object getProperty(String propertyName);
}
