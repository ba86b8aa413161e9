/*
 * Pairs an int id with a txtLocal string. @Keep stops the build's code shrinker from removing or
 * renaming the class.
 */
package com.talmelio.calendarcommonhelper.model;

import android.support.annotation.Keep;

@Keep
public class Condition {

    private int id;
    private String txtLocal;

    public int getId() {
        return id;
    }

    public String getTxtLocal() {
        return txtLocal;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTxtLocal(String txtLocal) {
        this.txtLocal = txtLocal;
    }
}
