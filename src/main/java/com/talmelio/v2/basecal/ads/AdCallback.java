/*
 * Callback with a success and a failure path for one ad load attempt.
 */
package com.talmelio.v2.basecal.ads;

public interface AdCallback {
    public void onSuccess();

    public void onFailure();
}
