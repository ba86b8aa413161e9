/*
 * Lets a Bitmap pass through Java serialization, as used by ImageCache's disk cache.
 */
package com.talmelio.v2.basecal.model2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Wraps a Bitmap so it can be handed where a Serializable is expected. The bitmap is written as
 * PNG bytes.
 */
public class SerializableBitmap implements Serializable {
    /**
     * Marked transient so default serialization skips it; the custom hooks below carry it instead.
     */
    private transient Bitmap bitmap;

    public SerializableBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Writes the byte count before the bytes so readObject knows how many to take; the bitmap must
     * be non-null.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        out.writeInt(png.size());
        png.writeTo(out);
    }

    /**
     * Reads in the same order as writeObject; a failed decode leaves bitmap null.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        byte[] png = new byte[in.readInt()];
        in.readFully(png);
        bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
    }
}
