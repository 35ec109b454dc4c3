// Stand-in for com.facebook.model.GraphUser of the Facebook Android SDK 3 (a sign-in stand-in that
// lets the code run). Only the members the app reads. No instance is ever produced here,
// because sign-in is never granted and requests complete with no user.
package com.facebook.model;

public interface GraphUser {

    String getId();

    String getName();

    /** A field of the user's profile by name (LoginViewActivity reads "email"). */
    Object getProperty(String propertyName);
}
