package launcher.samp.newthings;

import android.app.Application;

import com.liulishuo.filedownloader.FileDownloader;

/**
 * Holds the download state that MainActivity, ServerAdapter and DownloadActivity hand to each
 * other, and sets up FileDownloader for DownloadActivity.
 */
public class App extends Application {
    public static final int INSTALL_TYPE_CLIENT = 1;
    public static final int INSTALL_TYPE_GAMEFILES = 2;
    public static final int INSTALL_TYPE_UPDATE_GAMEFILES = 3;

    // null until a screen chooses what the download screen fetches.
    public static Integer downloadID = null;
    public static int DATA_PATH_BEFORE;
    public static int DATA_PATH_LATEST;
    public static int APK_PATH_LAST;
    public static boolean updatePath;

    @Override
    public void onCreate() {
        super.onCreate();
        FileDownloader.setup(this);
    }
}
