// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult: the status code
// the map screens compare against.
package com.google.android.gms.common;

/** Status codes of Google Play services. */
public final class ConnectionResult {

    /** Google Play services are available. */
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
