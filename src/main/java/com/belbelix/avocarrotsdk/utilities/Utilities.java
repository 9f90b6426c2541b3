/*
 * Fetches an image synchronously from a URL and decodes it into a Bitmap. It blocks on network
 * I/O, so it must be called off the UI thread. It returns null when BitmapFactory cannot decode
 * the data.
 */
package com.belbelix.avocarrotsdk.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Utilities {

    public static Bitmap downloadBitmap(String url) throws IOException {
        InputStream stream = (InputStream) new URL(url).getContent();
        return BitmapFactory.decodeStream(stream);
    }

}
