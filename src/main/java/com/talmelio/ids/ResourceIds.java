/*
 * Gathers twelve ids from ResourceValues.ResourceIdValues into a single array, in the order they
 * are declared.
 */
package com.talmelio.ids;

import com.talmelio.resources.ResourceValues;

public class ResourceIds {
    /**
     * Index 0 holds r01v and index 11 holds r12v, so callers pick an id by its position.
     */
    public final static int[] resourceIds = new int[]{
            ResourceValues.ResourceIdValues.r01v,
            ResourceValues.ResourceIdValues.r02v,
            ResourceValues.ResourceIdValues.r03v,
            ResourceValues.ResourceIdValues.r04v,
            ResourceValues.ResourceIdValues.r05v,
            ResourceValues.ResourceIdValues.r06v,
            ResourceValues.ResourceIdValues.r07v,
            ResourceValues.ResourceIdValues.r08v,
            ResourceValues.ResourceIdValues.r09v,
            ResourceValues.ResourceIdValues.r10v,
            ResourceValues.ResourceIdValues.r11v,
            ResourceValues.ResourceIdValues.r12v
    };
}
