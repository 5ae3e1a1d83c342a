/*
 * Process-wide bitmap cache keyed by URL, which ImageUtils uses to skip decoding stored files.
 * getInstance creates it lazily, and destroy drops it so the next getInstance starts empty.
 */
package com.brimedex.android.utils;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p/>
 * A cache keeper for snazzy bitmap caching
 * <p/>
 */
public class ImageCache {

    private static final int ZERO = 0;
    private static final int IMAGES_TO_CACHE = 50;
    private static final int TO_CLEAR = 10;

    private static ImageCache cache;
    private static Map<String, Bitmap> bitmaps;

    private ImageCache() {
        bitmaps = new HashMap();
    }

    public static ImageCache getInstance() {
        if (cache == null) {
            cache = new ImageCache();
        }

        return cache;
    }

    public static void destroy() {
        cache = null;
        bitmaps = null;
    }

    public boolean hasBitmap(final String url) {
        return bitmaps.containsKey(url);
    }

    public Bitmap getBitmap(final String url) {
        return hasBitmap(url) ? bitmaps.get(url) : null;
    }

    public void setBitmap(final String url, final Bitmap bit) {
        checkMemoryUsage();
        // A null bitmap removes the entry, which is how ImageUtils.deleteImageByUrl clears it.
        if (bit == null) {
            bitmaps.remove(url);
        } else {
            bitmaps.put(url, bit);
        }
    }

    private void checkMemoryUsage() {
        // This runs before each store. Once more than 50 entries are held, the first 10 keys in
        // HashMap order are removed, which are not the oldest or least used; 51 entries fall to
        // 41, then the put makes 42.
        if (bitmaps.size() > IMAGES_TO_CACHE) {

            int counter = ZERO;
            Iterator<String> keys = bitmaps.keySet().iterator();
            while (keys.hasNext()) {
                if (counter >= TO_CLEAR) {
                    break;
                }
                keys.next();
                keys.remove();
                counter++;
            }
        }
    }

}
