/*
 * Helpers for URLs. openUrl hands a web address to another app and may log the user out
 * afterwards. constructUrl and getConnection build addresses and HTTP(S) connections for
 * FaviconUtil and ImageUtils.
 */
package com.brimedex.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.brimedex.android.freepassword.Password;
import com.brimedex.android.freepassword.PasswordPreferences;
import com.brimedex.android.freepassword.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * <p/>
 * Just some url utilities.
 * <p/>
 */
public class UrlUtils {

    private static final boolean DEBUG = false;

    private static final String TAG = "UrlUtils";

    private static final int TIMEOUT = 10000;

    private static final String PATH_SEPARATOR = "/";


    final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            Log.d(TAG, "verifying " + hostname + " returning true");
            return true;
        }
    };

    public static final void openUrl(final Activity context, final String url) {

        SharedPreferences prefs = context.getSharedPreferences(Password.SYSTEM_PREFS, Activity.MODE_PRIVATE);

        // The logout is on when the preference was never set.
        boolean logoutIfSuccess = prefs.getBoolean(PasswordPreferences.LOGOUT_ON_OPEN_URL, true);

        Intent intent = new Intent(Intent.ACTION_VIEW);

        Uri uri = Uri.parse(url);

        // Strings without a host, such as "notes", are ignored without any message.
        if (!TextUtils.isEmpty(uri.getHost())) {


            intent.setData(uri);

            try {

                context.startActivity(intent);

                // Reached only when startActivity did not throw, so a failed launch never logs
                // out.
                if (logoutIfSuccess) {
                    com.brimedex.android.freepassword.SecurityManager.logout(context);

                    if (Activity.class.isAssignableFrom(context.getClass())) {
                        context.finish();
                    }

                }


            } catch (ActivityNotFoundException ex) {
                Toast.makeText(context, R.string.invalid_url, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public final static String constructUrl(URL _baseUrl, String _requestUrl) {
        StringBuffer retVal = new StringBuffer();

        retVal.append(_baseUrl.getProtocol());
        retVal.append("://");
        retVal.append(_baseUrl.getHost());

        // -1 means no explicit port, so default ports are not written.
        if (_baseUrl.getPort() != -1) {
            retVal.append(":").append(_baseUrl.getPort());
        }

        if (_requestUrl != null) {
            if (!_requestUrl.startsWith(PATH_SEPARATOR)) {
                retVal.append(_baseUrl.getPath());
            }
            if (!retVal.toString().endsWith(PATH_SEPARATOR) &&
                    !_requestUrl.startsWith(PATH_SEPARATOR)) {
                retVal.append(PATH_SEPARATOR);
            }

            retVal.append(_requestUrl);
        }

        return retVal.toString();
    }

    /**
     * Returns null for a null URL and throws ClassCastException for protocols other than http and
     * https. The connection is configured but not opened; callers call connect or getInputStream.
     */
    public final static URLConnection getConnection(URL _url) throws IOException {

        URLConnection retVal = null;

        if (_url != null) {
            if (_url.getProtocol().equalsIgnoreCase("https")) {

                HttpsURLConnection httpsCon = (HttpsURLConnection) _url.openConnection();

                retVal = httpsCon;

                httpsCon.setInstanceFollowRedirects(true);
                retVal.setDoOutput(true);

            } else {
                HttpURLConnection conn = (HttpURLConnection) _url.openConnection();
                retVal = conn;
                conn.setInstanceFollowRedirects(true);
                retVal.setDoOutput(true);
            }
            retVal.setDoInput(true);
            // TIMEOUT is in milliseconds, so reads and connects give up after 10 seconds with a
            // SocketTimeoutException.
            retVal.setReadTimeout(TIMEOUT);
            retVal.setConnectTimeout(TIMEOUT);
        }

        return retVal;
    }
}
