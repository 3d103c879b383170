/*
 * Performs a single JSON POST with HttpURLConnection on a new thread and posts the outcome to a
 * Handler on the main looper. The object given at construction goes to the listener unchanged,
 * which lets the caller tell which request finished. A response with a body is passed on whatever
 * its status, and only a thrown IOException counts as failure.
 */
package io.selvedex.sdk.network;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends one request on a background thread and answers on the main thread: onResponse for any
 * answer of the server, whatever its code, onFailure (code -1) when no answer came. Both hand
 * back the result object the request was made with.
 */
public class NetworkRequest<T> {

    public interface Listener {
        void onFailure(int responseCode, Object result);

        void onResponse(String body, int responseCode, Object result);
    }

    /**
     * Used for both the connect and read timeouts, so each phase may take up to 10 seconds.
     */
    private static final int TIMEOUT_MS = 10000;
    private final Listener listener;
    private final T result;

    public NetworkRequest(Listener listener, T result) {
        this.listener = listener;
        this.result = result;
    }

    public void execute(HttpClient.Request request) {
        // The Handler is bound to the main looper, not to the calling thread, so the listener
        // always runs on the main thread, whichever thread calls execute.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setDoOutput(true);
                // try-with-resources closes the output stream before getResponseCode is read, so
                // the whole body has been written by then.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.body.getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                // HttpURLConnection throws from getInputStream for codes of 400 and above, so the
                // error stream is read for those codes. getErrorStream may return null, which is
                // why an empty body is the fallback.
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                String body = in == null ? "" : read(in);
                connection.disconnect();
                main.post(() -> listener.onResponse(body, code, result));
            } catch (IOException e) {
                main.post(() -> listener.onFailure(-1, result));
            }
        }).start();
    }

    /**
     * Collects all bytes in 4 KB chunks and decodes them as UTF-8 only at the end, so a multi-byte
     * character split across two chunks still decodes correctly; try-with-resources closes the
     * stream even when a read fails.
     */
    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }
}
