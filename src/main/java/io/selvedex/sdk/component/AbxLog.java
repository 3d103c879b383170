/*
 * Thin wrappers over android.util.Log. Each passes its message or throwable unchanged, under the
 * tag picked by the flag: "abx:internal" when true, "abx" otherwise.
 */
package io.selvedex.sdk.component;

import android.util.Log;

/**
 * The SDK's log. The flag marks the SDK's internal messages, which go under their own tag.
 */
public final class AbxLog {
    private AbxLog() {
    }

    private static String tag(boolean internal) {
        return internal ? "abx:internal" : "abx";
    }

    public static void d(String message, boolean internal) {
        Log.d(tag(internal), message);
    }

    public static void w(String message, boolean internal) {
        Log.w(tag(internal), message);
    }

    public static void w(Throwable error, boolean internal) {
        Log.w(tag(internal), error);
    }

    public static void w(String message, Throwable error, boolean internal) {
        Log.w(tag(internal), message, error);
    }

    public static void e(String message, boolean internal) {
        Log.e(tag(internal), message);
    }

    public static void e(Throwable error, boolean internal) {
        // Log.e takes a message, so the throwable's toString is used as one, and a null error is
        // written as "null".
        Log.e(tag(internal), String.valueOf(error), error);
    }
}
