package com.velbevik.net.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes a path segment (e.g. a picture file name) for a URL.
 */
public final class UrlEncoding {

    private UrlEncoding() {
    }

    /** UTF-8 percent-encoding of the text, with spaces as %20 so that it fits a path. */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
