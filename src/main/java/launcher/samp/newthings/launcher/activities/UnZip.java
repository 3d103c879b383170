package launcher.samp.newthings.launcher.activities;

public class UnZip {
    /**
     * 7-Zip's command line for P7ZipApi: extract with full paths into outDir, overwriting all.
     */
    public static String getExtractCmd(String archive, String outDir) {
        return String.format("7z x '%s' '-o%s' -aoa", archive, outDir);
    }
}
