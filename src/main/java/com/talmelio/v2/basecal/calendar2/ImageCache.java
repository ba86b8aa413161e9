package com.talmelio.v2.basecal.calendar2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.util.LruCache;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.AppCompatDrawableManager;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jakewharton.disklrucache.DiskLruCache;
import com.talmelio.basecal.AppResourceIds;
import com.talmelio.v2.basecal.model2.SerializableBitmap;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Loads drawable resources as bitmaps and caches them in two levels: a bitmap is looked up
 * in the memory-cache first, then in the disk-cache, and is rendered from the resource otherwise.
 */

public class ImageCache {
    private static ImageCache instance;
    private DiskLruCache diskCache;
    private LruCache<String, Bitmap> memoryCache;

    /**
     * Guards opening the disk cache, its ready flag and disk writes.
     */
    private final Object lock = new Object();
    // true until the disk-cache has been opened
    private boolean diskCacheStarting = true;

    private ImageCache() {
        // A quarter-free eighth of the heap in KiB; a 256 MiB heap gives 262144 / 8 = 32768 KiB.
        final int MAX_SIZE = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
        memoryCache = new LruCache<String, Bitmap>(MAX_SIZE) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes are in KiB to match the limit; a 100x100 ARGB_8888 bitmap is 40000 bytes,
                // counted as 39.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    private Bitmap getFromMemory(String resId) {
        return memoryCache.get(resId);
    }

    /**
     * Returns the singleton instance of this class
     *
     * @return ImageCache
     */
    public static ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    private static File getCacheFile(Context context, String name) {
        String path = context.getCacheDir().getPath() + File.separator + name;
        return new File(path);
    }

    private String buildKey(int imageId, int w, int h) {
        // Id 255 at 48x64 gives "ffs48x64"; lowercase hex, digits and 's'/'x' keep the key within
        // DiskLruCache's allowed characters. The key keeps both requested sides, so 48x64 and
        // 64x48 are separate entries.
        return (String.valueOf(Integer.toHexString(imageId))).toLowerCase() + 's' + w + 'x' + h;
    }

    private void putInMemory(String subKey, Bitmap bitmap) {
        try {
            // The first bitmap stored under a key stays; later ones are not put.
            if (getFromMemory(subKey) == null) {
                memoryCache.put(subKey, bitmap);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Returns null until initDiskCache has opened the cache, so early lookups fall through to
     * rendering.
     */
    private Bitmap getFromDisk(String subKey) {
        synchronized (lock) {
            if (diskCacheStarting) {
                return null;
            }
        }
        if (diskCache == null) {
            return null;
        }

        ObjectInputStream snapShotStream;
        SerializableBitmap serial = null;
        DiskLruCache.Snapshot snapShot = null;
        try {
            // Snapshot is null when the key has no readable entry.
            snapShot = diskCache.get(subKey);
            if (snapShot == null) {
                return null;
            }
            snapShotStream = new ObjectInputStream(snapShot.getInputStream(0));
            Object object = snapShotStream.readObject();
            serial = (SerializableBitmap) object;
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        } finally {
            // Closing the snapshot closes its stream too.
            if (snapShot != null) snapShot.close();
        }
        // Null here after a missing entry or any read or cast failure.
        if (serial == null) {
            return null;
        }
        return serial.getBitmap();
    }

    private void putOnDisk(String subKey, Bitmap bitmap) {
        // Stored in memory first, so the bitmap stays cached there even if the disk write fails.
        putInMemory(subKey, bitmap);
        try {
            synchronized (lock) {
                if (diskCache != null) {
                    // edit returns null while another edit of the same key is open; the write is
                    // then skipped.
                    DiskLruCache.Editor snapshotEditor = diskCache.edit(subKey);
                    if (snapshotEditor != null) {
                        ObjectOutputStream outputStream = null;
                        try {
                            outputStream = new ObjectOutputStream(snapshotEditor.newOutputStream(0));
                            outputStream.writeObject(new SerializableBitmap(bitmap));
                            outputStream.close();
                            snapshotEditor.commit();
                        } finally {
                            // A failed write closes the stream and aborts the edit, so the key can
                            // be edited again.
                            if (outputStream != null) outputStream.close();
                            snapshotEditor.abortUnlessCommitted();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }


    public Bitmap getBitmap(Context context, int imageId, int w, int h) {
        return getBitmap(context, imageId, w, h, "unknown");
    }
    /**
     * Finds the bitmap in memory cache, if not found then finds on disk cache
     * else if both are null, it builds the drawable from the resourceId
     *
     * @param imageId resource id
     * @param w       requested width of the bitmap
     * @param h       requested height of the bitmap; the bitmap is square with the smaller side
     * @param tag     a tag for the analytics
     */

    @SuppressLint("RestrictedApi")
    public Bitmap getBitmap(Context context, int imageId, int w, int h, String tag) {
        String subKey = buildKey(imageId, w, h);
        Bitmap bitmap = getFromMemory(subKey);
        if (bitmap != null) {
            return bitmap;
        }

        bitmap = getFromDisk(subKey);
        if (bitmap != null) {
            putInMemory(subKey, bitmap);
            return bitmap;
        }
        // Side of the square bitmap is the smaller of w and h; w 48, h 64 gives 48.
        w = h == w ? w : h > w ? w : h;
        Drawable drawable = null;
        try {
            // From API 23 the AppCompat manager loads the drawable, below it ContextCompat; any
            // exception falls back to VectorDrawableCompat.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                drawable = AppCompatDrawableManager.get().getDrawable(context, imageId);
            } else {
                drawable = ContextCompat.getDrawable(context, imageId);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            try {
                drawable = VectorDrawableCompat.create(context.getResources(), imageId, null);
            } catch (Exception e1) {
                Crashlytics.logException(e1);
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        // Below API 21 the drawable is wrapped and mutated so its state is not shared with other
        // users of the same resource.
        if (drawable != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                drawable = DrawableCompat.wrap(drawable).mutate();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        // Nothing is cached for a missing drawable, so every call retries and reports it again.
        if (drawable == null) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("res_id", subKey);
                bundle.putString("dev_model", Build.MODEL);
                bundle.putString("res_name", tag);
                bundle.putString("app", context.getString(AppResourceIds.string.vector_bug_id));
                FirebaseAnalytics.getInstance(context)
                        .logEvent("RES_NULL_ISSUE", bundle);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            return null;
        }

        final Bitmap b = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(b);
        drawable.setBounds(0, 0, c.getWidth(), c.getHeight());
        drawable.draw(c);
        // Only freshly rendered bitmaps are written; disk hits were only copied to memory above.
        putOnDisk(subKey, b);
        return b;
    }

    /**
     * Opens the disk-cache in the thumbnails folder of the cache directory on a background thread.
     *
     * @param version version of the disk-cache
     */
    public void initDiskCache(Context context, final int version) {
        final File dir = getCacheFile(context, "thumbnails");
        new AsyncTask() {
            @Override
            protected Void doInBackground(Object... params) {
                synchronized (lock) {
                    try {
                        // One value per entry, at most 10 MiB (10485760 bytes). Opening with a
                        // different version discards the stored entries.
                        diskCache = DiskLruCache.open(dir, version, 1, 10 * 1024 * 1024);
                        // Stays true when opening fails, so disk lookups keep returning null and
                        // writes are skipped.
                        diskCacheStarting = false;
                        lock.notifyAll();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }.execute("");
    }

    /**
     * Renders a new bitmap from the resource-id
     *
     * @param imageId resource id
     * @param w       requested width of the bitmap
     * @param h       requested height of the bitmap
     */
    public Bitmap renderDrawable(Context context, int imageId, int w, int h) {
        return renderDrawable(context, imageId, w, h, "unknown");
    }

    /**
     * Renders a new bitmap from the resource-id
     *
     * @param imageId         resource id
     * @param w               requested width of the bitmap
     * @param h               requested height of the bitmap; the bitmap is square with the smaller side
     * @param tag             a tag for the analytics
     */
    @SuppressLint("RestrictedApi")
    public Bitmap renderDrawable(Context context, int imageId, int w, int h, String tag) {
        // Turns on vector loading from resources for the whole process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        w = h == w ? w : h > w ? w : h;
        Drawable drawable = null;
        try {
            // Order: ContextCompat, then VectorDrawableCompat on exception, then the AppCompat
            // manager if still null.
            drawable = ContextCompat.getDrawable(context, imageId);
        } catch (Exception e) {
            Crashlytics.logException(e);

            try {
                drawable = VectorDrawableCompat.create(context.getResources(), imageId, null);
            } catch (Exception e1) {
                Crashlytics.logException(e1);
            }
        }

        if (drawable == null) {
            try {
                drawable = AppCompatDrawableManager.get().getDrawable(context, imageId);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        if (drawable != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                drawable = DrawableCompat.wrap(drawable).mutate();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        if (drawable == null) {
            try {
                Bundle bundle = new Bundle();
                // The plain id is logged here, whereas getBitmap logs the cache key.
                bundle.putString("res_id", String.valueOf(imageId));
                bundle.putString("dev_model", Build.MODEL);
                bundle.putString("res_name", tag);
                bundle.putString("app", context.getString(AppResourceIds.string.vector_bug_id));
                FirebaseAnalytics.getInstance(context)
                        .logEvent("RES_NULL_ISSUE", bundle);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            return null;
        }

        final Bitmap b = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(b);
        // White background below API 21 only; otherwise the bitmap starts transparent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            c.drawColor(Color.WHITE);
        }
        drawable.setBounds(0, 0, c.getWidth(), c.getHeight());
        drawable.draw(c);
        // Rendered bitmaps are never cached.
        return b;
    }
}
