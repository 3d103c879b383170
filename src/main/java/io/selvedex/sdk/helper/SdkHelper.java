/*
 * Static helpers used across the SDK: widening a byte to its unsigned value, checking for a
 * connected active network, and reading two stored states, the GDPR forget-me flag and the init
 * restart state.
 */
package io.selvedex.sdk.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.selvedex.sdk.domain.model.InitState;
import io.selvedex.sdk.repository.KeyValueStore;
import io.selvedex.sdk.storage.StoreKey;

public final class SdkHelper {
    private SdkHelper() {
    }

    public static long toUnsigned(byte value) {
        // Masking with 0xFF drops the sign extension, so byte -1 becomes 255 while 127 stays 127.
        return value & 0xFFL;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, and that counts as not
        // connected.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Whether the user asked to be forgotten; onForgetMe runs when so.
     */
    public static boolean isGdprForgetMe(KeyValueStore store, Runnable onForgetMe) {
        boolean forgetMe = store.get(StoreKey.BOOLEAN_GDPR_FORGETME, false);
        if (forgetMe) {
            onForgetMe.run();
        }
        return forgetMe;
    }

    // Synced unless a restart has stored another state.
    public static InitState getInitRestartState(KeyValueStore store) {
        // valueOf throws IllegalArgumentException if the stored text names no InitState constant.
        return InitState.valueOf(store.get(StoreKey.STRING_INIT_RESTART_STATE, InitState.INIT_RESTART_SYNCED.name()));
    }
}
