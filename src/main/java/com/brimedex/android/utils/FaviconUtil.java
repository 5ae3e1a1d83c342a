/*
 * Finds the address of a web page's favicon. getFaviconUrl asks loadFromUrl to fetch the page and
 * take the href of a link element whose rel is "shortcut icon" or "icon". It retries once on a
 * rebuilt form of the address, and otherwise falls back to /favicon.ico at the host. Pages are
 * read as text by readStream, connections come from UrlUtils.getConnection, and relative results
 * are made absolute against the page address.
 */
package com.brimedex.android.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

/**
 * <p/>
 * Retrieves a favicon from a particular website
 * <p/>
 */
public class FaviconUtil {

    private static final String TAG = "FaviconUtil";

    private static final String[] FAVICON_ATTR = new String[]{
            "shortcut icon", "icon"
    };

    private static final int BUFFER_SIZE = 2048;

    private static final String FAVICON_REL = "rel";

    private static final String FAVICON_HREF = "href";

    private static final String FAVICON_ICO = "/favicon.ico";

    public static String getFaviconUrl(String _htmlUrl) throws Exception {

        String retVal = loadFromUrl(_htmlUrl);

        if (retVal == null && !_htmlUrl.equalsIgnoreCase(UrlUtils.constructUrl(new URL(_htmlUrl), ""))) {
            retVal = loadFromUrl(UrlUtils.constructUrl(new URL(_htmlUrl), ""));
        }

        if (retVal == null) {
            retVal = UrlUtils.constructUrl(getConnection(_htmlUrl).getURL(), FAVICON_ICO);
        }


        if (!retVal.startsWith("http")) {
            // Resolves hrefs such as "img/fav.png" or "/f.ico" against the page address.
            retVal = new URL(getConnection(_htmlUrl).getURL(), retVal).toString();
        }

        return retVal;
    }

    /**
     * Returns the URLConnection based on the incoming url
     *
     * @param url the URL in question.
     * @return The resulting URLConnection
     * @throws java.io.IOException
     */
    private static final URLConnection getConnection(String url) throws IOException {

        return UrlUtils.getConnection(new URL(url));
    }

    /**
     * Reads a stream into a String and returns it
     *
     * Note: this doesn't check for encoding.
     *
     * @param in In stream to read from
     * @return String read from the stream
     * @throws IOException
     */
    private static String readStream(final InputStream in) throws IOException {
        InputStreamReader reader = new InputStreamReader(in);
        char[] copyBuffer = new char[BUFFER_SIZE];
        StringBuilder retVal = new StringBuilder();
        int charsRead = reader.read(copyBuffer, 0, BUFFER_SIZE);

        // Each read appends only the chars it returned, so a short final chunk adds no stale
        // buffer content; -1 marks the end. The stream is closed by the caller.
        while (charsRead != -1) {
            retVal.append(copyBuffer, 0, charsRead);
            charsRead = reader.read(copyBuffer, 0, BUFFER_SIZE);
        }

        return retVal.toString();
    }

    /**
     * Loads the favicon from a URL
     *
     * @param url The url in question
     * @return resulting favicon address
     */
    private static final String loadFromUrl(String url) throws Exception {

        boolean redirect = false;

        URL myFileUrl = new URL(url);

        URLConnection conn = UrlUtils.getConnection(myFileUrl);

        conn.connect();
        String str = readStream(conn.getInputStream());

        // An empty body is treated as an unfollowed redirect. On a protocol change a new
        // connection is opened to the reported URL; otherwise the same connection is read again.
        if (TextUtils.isEmpty(str)) {
            URL newUrl = conn.getURL();
            if (!myFileUrl.getProtocol().equalsIgnoreCase(newUrl.getProtocol())) {
                conn.getInputStream().close();
                conn = UrlUtils.getConnection(new URL(newUrl.toString()));
                redirect = true;
            } else if (!myFileUrl.equals(newUrl)) {
                redirect = true;
            }

            str = readStream(conn.getInputStream());
        }
        conn.getInputStream().close();

        String retVal = null;

        try {
            Source source = new Source(str);
            List<Element> links = source.getAllElements("link");

            for (Element link : links) {
                // There is no break, so the last matching link in the document wins. rel must
                // equal one of the values ignoring case, so "apple-touch-icon" does not match.
                for (int x = 0; x < FAVICON_ATTR.length; x++) {
                    if (FAVICON_ATTR[x].equalsIgnoreCase(link.getAttributeValue(FAVICON_REL))) {
                        retVal = link.getAttributeValue(FAVICON_HREF);
                    }
                }
            }
        } catch (Exception e) {
            // A parse error leaves retVal null, which sends getFaviconUrl on to its next attempt.
            Log.e(TAG, "error getting shortcut icon href from html doc", e);
        }

        // Only after a redirect is a relative href resolved here, against the final URL; otherwise
        // getFaviconUrl resolves it against the original address.
        if (redirect && retVal != null && !retVal.startsWith("http")) {
            retVal = new URL(conn.getURL(), retVal).toString();
        }

        return retVal;
    }
}
