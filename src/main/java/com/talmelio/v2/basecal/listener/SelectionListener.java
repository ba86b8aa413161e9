/*
 * Callback told of a selected ItemInfo and asked to clear it.
 */
package com.talmelio.v2.basecal.listener;

import com.talmelio.basecal.b.ItemInfo;

public interface SelectionListener {

    void onSelected(ItemInfo selected);

    void clear();
}
