/*
 * Gson fills these private fields by reflection and the getters only return them, so a cell does
 * not change after reading. @Keep stops code shrinking from renaming the fields, which would break
 * the match with the JSON keys.
 */
package com.talmelio.v2.help.database.model;

import android.support.annotation.Keep;

import java.util.List;

/**
 * One event cell, read by Gson from the data column of obj_store_data. Field names are the JSON
 * keys; a missing key leaves the field 0 or null.
 */
@Keep
public class CellData {

    /**
     * Each field name is its JSON key; renaming one leaves that field at its default without any
     * error.
     */
    private String t;
    private String i;
    /**
     * The int fields need numeric JSON values; a non-numeric text makes Gson throw for the whole
     * cell.
     */
    private int mu;
    private int y;
    private int ct;
    private int hc;
    private int mn;
    private String wk;
    private int w;
    private List<CellExtra> ex;
    private int c;

    /** Title of the event. */
    public String getT() {
        return t;
    }

    /** Name of the drawable shown with the event. */
    public String getI() {
        return i;
    }

    /** 1 hides the cell from the day screen and its notification. */
    public int getMu() {
        return mu;
    }

    /** First year the cell applies to; 0 or less means every year. */
    public int getY() {
        return y;
    }

    /** Index into the special_event_type array. */
    public int getCt() {
        return ct;
    }

    /** Holiday type, an index into bd_holiday_type; 0 is no holiday. */
    public int getHc() {
        return hc;
    }

    /** 1 when the date depends on the moon. */
    public int getMn() {
        return mn;
    }

    /** Wiki key of the event. */
    public String getWk() {
        return wk;
    }

    /** 1 uses the title as the wiki key. */
    public int getW() {
        return w;
    }

    /**
     * One entry per day index and panjika, each a CellExtra.
     */
    public List<CellExtra> getEx() {
        return ex;
    }

    /** 1 highlights the day. */
    public int getC() {
        return c;
    }
}
