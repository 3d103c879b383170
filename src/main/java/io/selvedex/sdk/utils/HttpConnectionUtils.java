/*
 * Downloads an image over HttpURLConnection and decodes it with BitmapFactory, trying again a set
 * number of extra times when the fetch throws or the data does not decode.
 */
package io.selvedex.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.selvedex.sdk.component.AbxLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpConnectionUtils {
    private static final int TIMEOUT_MS = 10000;

    private HttpConnectionUtils() {
    }

    /**
     * Fetches and decodes an image, trying again up to retryCount more times. Null for an empty
     * URL or when every try fails.
     */
    public static Bitmap getBitmapFromURL(String url, int retryCount) {
        if (CommonUtils.isNullOrEmpty(url)) {
            return null;
        }
        // retryCount counts extra attempts: 0 means one try and 2 means up to three, while a
        // negative count makes no attempt and returns null.
        for (int attempt = 0; attempt <= retryCount; attempt++) {
            InputStream in = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                in = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream returns null for data it cannot decode, and that null moves on to
                // the next attempt just as an exception does.
                if (bitmap != null) {
                    return bitmap;
                }
            } catch (Exception e) {
                // The catch takes any Exception, so a timeout, an unreachable host or a malformed
                // URL each use up one attempt and are logged under the internal tag.
                AbxLog.w("Can't load the image " + url, e, true);
            } finally {
                // The stream opened in this attempt is closed whether it decoded, failed to decode
                // or threw.
                CommonUtils.close(in);
            }
        }
        return null;
    }
}
