/*
 * Callback for item clicks with the View and a code, plus reset.
 */
package com.talmelio.v2.basecal.listener;

import android.view.View;

public interface ViewActionListener {

    void reset();

    void onItemClick(View view, String code);
}
