// Stand-in for Play services' connection result: a failed connection (the stand-in never fails).
package com.google.android.gms.common;

public class ConnectionResult {
    public ConnectionResult() {
    }
}
