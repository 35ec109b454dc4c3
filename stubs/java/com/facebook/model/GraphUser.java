// Stand-in for com.facebook.model.GraphUser of the Facebook Android SDK 3 (a sign-in stand-in that
// lets the code run). Only the two members the app reads. No instance is ever produced here,
// because sign-in is never granted and requests complete with no user.
package com.facebook.model;

public interface GraphUser {

    String getId();

    String getName();
}
