/*
 * Starts a logcat process that writes the device log into a fresh file under the app's external
 * data folder.
 */
package launcher.samp.newthings;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class logcat {
    public static void saveLog() {

        File logdirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Android/data/" + "launcher.samp.newthings" + "/");
        File logfile = new File(logdirectory, "newthings.log");

        if (!logdirectory.exists()) {
            logdirectory.mkdir();
        }
        // Removing the old file makes each call start with an empty log.
        if (logfile.exists()) {
            logfile.delete();
        }
        try
        {
            Runtime.getRuntime().exec("logcat -c");
            // exec returns without waiting, so logcat keeps writing to the file on its own.
            Runtime.getRuntime().exec("logcat -f "+logfile);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
