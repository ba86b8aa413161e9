package com.talmelio.v2.basecal.model2;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Wraps a Bitmap so it can be handed where a Serializable is expected.
 */
public class SerializableBitmap implements Serializable {
    private transient Bitmap bitmap;

    public SerializableBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
