package launcher.samp.newthings;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.File;

public class Utils {
    private static boolean downloading;

    /**
     * Logs under the "Launcher" tag; type 'e' is an error, 'w' a warning, anything else info.
     */
    public static void writeLog(Context context, char type, String message) {
        if (type == 'e') {
            Log.e("Launcher", message);
        } else if (type == 'w') {
            Log.w("Launcher", message);
        } else {
            Log.i("Launcher", message);
        }
    }

    // The game files are installed once SAMP/settings.ini is there.
    public static boolean isGameInstalled() {
        return new File(Config.GAME_PATH + "SAMP/settings.ini").exists();
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static void setDownloading(boolean value) {
        downloading = value;
    }
}
