package com.velbevik.core.media;

import android.net.Uri;

/**
 * Names of the guide's images on the image server.
 */
public final class ImageNames
{
    private ImageNames()
    {
    }

    /**
     * The name an image has in a server address: its file name without any folder, encoded for a URL.
     */
    public static String fileName(String image) {
        if (image == null) {
            return "";
        }
        String name = image.substring(image.lastIndexOf('/') + 1);
        return Uri.encode(name);
    }
}
