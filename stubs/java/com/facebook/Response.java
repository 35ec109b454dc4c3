// Stand-in for com.facebook.Response of the Facebook Android SDK 3 (a sign-in stand-in that lets
// the code run). The app uses it as a type only. Requests never reach Facebook here: a response
// only says whether the request had an open session.
package com.facebook;

public class Response {

    private final Request request;
    private final boolean answered;

    Response(Request request, boolean answered) {
        this.request = request;
        this.answered = answered;
    }

    @Override
    public String toString() {
        return answered ? "{Response: the signed-in user}" : "{Response: error, no open session}";
    }
}
