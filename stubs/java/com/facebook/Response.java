// Stand-in for com.facebook.Response of the Facebook Android SDK 3 (a sign-in stand-in that lets
// the code run). The app uses it as a type only. Requests never reach Facebook here, so every
// response is an empty one that carries no user.
package com.facebook;

public class Response {

    private final Request request;

    Response(Request request) {
        this.request = request;
    }

    @Override
    public String toString() {
        return "{Response: no data (Facebook is not reachable in this build)}";
    }
}
