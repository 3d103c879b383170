/*
 * Fixed launcher settings as static constants: a version number, a remote base URL and storage
 * directories.
 */
package launcher.samp.newthings;

public class Config {
    //Config Values
    public static final int LauncherVersion = 1;
    public static final String API_LINK = "https://raw.githubusercontent.com/";

    public static final String APP_PATH = "/storage/emulated/0/Android/newthingsgames/";
    /**
     * Same directory as APP_PATH; each path ends with a slash so file names can be appended.
     */
    public static final String GAME_PATH = "/storage/emulated/0/Android/newthingsgames/";
    public static final String PATH_DOWNLOADS = "/storage/emulated/0/Android/newthingsgames/Download/";
    public static final String PATH_FILE = "/storage/emulated/0/Android/";


}
