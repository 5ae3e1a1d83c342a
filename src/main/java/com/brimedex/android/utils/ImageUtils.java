package com.brimedex.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * <p/>
 * A utility to help work with Images...
 * <p/>
 */
public class ImageUtils {

    private static final String TAG = "ImageUtils";

    /**
     * Saves a bitmap using key and bitmap
     *
     * @param key   the key to use
     * @param image the image
     * @return The return code indicating success or not.
     */
    public static boolean saveBitmap(final Context context, final Bitmap image, final String key) {
        boolean retVal = false;

        // The file goes to app-private storage under the given name, and MODE_PRIVATE replaces
        // an existing file. Any exception, including a null image, yields false.
        try (FileOutputStream out = context.openFileOutput(key, Context.MODE_PRIVATE)) {
            image.compress(Bitmap.CompressFormat.PNG, 90, out);

            out.flush();
            out.close();

            retVal = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return retVal;
    }


    /**
     * Returns null for an empty or malformed URL, an I/O failure or undecodable data. Errors are
     * logged, never thrown.
     */
    public static Bitmap downloadFile(String myFileUrl) {

        Bitmap retVal = null;

        if (!TextUtils.isEmpty(myFileUrl)) {
            URL myFileUrlURL = null;

            try {
                myFileUrlURL = new URL(myFileUrl);
            } catch (MalformedURLException e) {
                Log.e(TAG, "trouble with url: " + myFileUrl, e);
            }

            if (myFileUrlURL != null) {
                try {

                    URLConnection conn = UrlUtils.getConnection(myFileUrlURL);

                    conn.connect();
                    try (InputStream in = conn.getInputStream()) {
                        // decodeStream returns null rather than throwing when the bytes are not an
                        // image.
                        retVal = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        Log.e(TAG, "trouble getting bitmap: " + myFileUrl, e);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "trouble getting bitmap: " + myFileUrl, e);
                }
            }
        }

        return retVal;
    }

    /**
     * Loads the bitmap based on the key provided
     *
     * @param key the key to access in file system
     * @return the resulting bitmap
     */
    public static Bitmap loadBitmap(final Context context, final String key) {
        Bitmap bitmap = null;
        // A missing file raises FileNotFoundException, which is caught, so the result is null.
        try (FileInputStream in = context.openFileInput(key)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Saves a bitmap based on URL
     *
     * @param image the image
     * @param url   the url
     * @return returns true if saved
     */
    public static boolean saveBitmapByUrl(final Context context, final Bitmap image, final String url) {

        boolean retVal = false;

        try {
            // The file name is the decimal String.hashCode of the URL and may be negative, e.g.
            // "-1234". load, delete and exists derive the same name, so all four must change
            // together. URLs with equal hash codes share one file.
            long key = url.hashCode();

            String fName = String.valueOf(key);

            retVal = saveBitmap(context, image, fName);

        } catch (Exception ex) {
            Log.e(TAG, "unable to encrypt " + url, ex);
        }

        return retVal;
    }

    /**
     * Loads an image based on a URL
     *
     * @param url the url
     * @return returns the loaded image
     */
    public static Bitmap loadBitmapByUrl(final Context context, final String url) {
        Bitmap retVal = null;

        // The memory cache is checked first. A hit skips the disk even if the file has since been
        // replaced.
        if (ImageCache.getInstance().hasBitmap(url)) {
            retVal = ImageCache.getInstance().getBitmap(url);
        } else {

            try {

                String fName = String.valueOf(url.hashCode());

                File f = context.getFileStreamPath(fName);

                if (f.exists()) {
                    FileInputStream in = context.openFileInput(fName);

                    retVal = BitmapFactory.decodeStream(in);
                    // A failed decode passes null, which removes the key rather than caching an
                    // empty entry.
                    ImageCache.getInstance().setBitmap(url, retVal);
                    in.close();
                }

            } catch (Exception ex) {
                Log.e(TAG, "unable to encrypt " + url, ex);
            }

        }

        return retVal;
    }

    /**
     * Loads the stored bytes of the image for a url
     *
     * @param url the url
     * @return returns the bytes of the stored image
     */
    public static byte[] loadBytesByUrl(final Context context, final String url) {
        byte[] retVal = null;
        try {
            String fName = String.valueOf(url.hashCode());
            retVal = loadImage(context, fName);
        } catch (Exception ex) {
            Log.e(TAG, "unable to encrypt " + url, ex);
        }

        return retVal;
    }

    /**
     * Loads the image from a file
     *
     * @param attachmentName The name of the file
     * @return the bytes of the resulting file
     */
    public static byte[] loadImage(final Context context, final String attachmentName) {

        byte[] retVal = null;

        try {
            File f = context.getFileStreamPath(attachmentName);

            if (f.exists()) {
                FileInputStream in = new FileInputStream(f);
                // The whole file is read into one array sized from its length cast to int.
                retVal = new byte[(int) f.length()];
                in.read(retVal);
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /**
     * Deletes an image key based on the following URL
     *
     * @param url the url
     * @return return true if deleted
     */
    public static boolean deleteImageByUrl(final Context context, final String url) {

        boolean retVal = false;

        // The memory entry is dropped first so loadBitmapByUrl cannot return the old bitmap once
        // the file is gone.
        ImageCache.getInstance().setBitmap(url, null);

        try {

            String key = String.valueOf(url.hashCode());

            File f = context.getFileStreamPath(key);

            if (f.exists()) {
                f.delete();
            }

            // True also when no file existed.
            retVal = true;

        } catch (Exception ex) {
            Log.e(TAG, "unable to delete by url " + url, ex);
        }

        return retVal;
    }

    /**
     * Returns true if an image exists pertaining to the url
     *
     * @param context the context whose file storage is checked
     * @param url     the url
     * @return true if a stored image exists
     */
    public static boolean imageByUrlExists(final Context context, final String url) {

        boolean retVal = false;

        try {

            String key = String.valueOf(url.hashCode());

            File f = context.getFileStreamPath(key);

            // Checks only the file on disk, not the memory cache.
            retVal = f.exists();
        } catch (Exception ex) {
            Log.e(TAG, "unable to delete by url " + url, ex);
        }

        return retVal;
    }

}
