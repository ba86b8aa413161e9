package com.talmelio.v2.basecal.ads;

/**
 * Supplies ad ids per network. AdMediator asks only for 0 and 1.
 */
public interface AdIdProvider {
    // 0: Facebook placement id, 1: AdMob ad unit id
    public String getAdUnitId(int network);
}
