/*
 * Read-only Gson target like CellData: @Keep preserves the field names id, pnj and inf, which the
 * JSON keys must match.
 */
package com.talmelio.v2.help.database.model;

import android.support.annotation.Keep;

/**
 * Extra description of a cell for one day index and panjika, read by Gson from the "ex" list.
 */
@Keep
public class CellExtra {

    private int id;
    private int pnj;
    private String inf;

    public int getId() {
        return id;
    }

    /** Panjika the text belongs to; 6 applies to every panjika. */
    public int getPnj() {
        return pnj;
    }

    public String getInf() {
        return inf;
    }
}
