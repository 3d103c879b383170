/*
 * Drives the launcher's play and download flows end to end under Robolectric, with a local web
 * server serving a temporary folder through the Stage.Served rule. The play tests click the first
 * server row in MainActivity. They then check the chosen download type, the patch range derived
 * from the local and remote patch numbers, and the next screen. The download tests preset App's
 * static download type and patch range, bind FileDownloader, and only then build DownloadActivity,
 * because the activity acts on that state during setup.
 */
package launcher.samp.newthings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import launcher.samp.newthings.core.GTASA;
import launcher.samp.newthings.launcher.activities.DownloadActivity;
import launcher.samp.newthings.launcher.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule
    public final Stage.Served served = new Stage.Served();

    /**
     * Takes the next intent off the shadow's queue of started activities and returns its class
     * name, or null when nothing was started. A second call sees the one after, so each test reads
     * it once.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Rows exist only once the server list has loaded, so the click waits up to five seconds for
     * them. The helper then requires MainActivity to finish within ten seconds.
     */
    private MainActivity play() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.servers_list);
        Stage.waitFor(() -> list.getChildCount() > 0, 5);
        list.getChildAt(0).findViewById(R.id.button5).performClick();
        assertTrue(Stage.waitFor(main::isFinishing, 10));
        return main;
    }

    /**
     * The type and the service binding must both be in place before setup, since nothing else
     * starts the work. Thirty seconds covers downloading and extracting from the served folder.
     */
    private DownloadActivity download(int type) throws Exception {
        App.downloadID = type;
        Stage.bindFileDownloader();
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        assertTrue(Stage.waitFor(activity::isFinishing, 30));
        return activity;
    }

    /**
     * With the game folder cleared by the rule and no settings.ini, play must choose the full
     * game-files download.
     */
    @Test
    public void playWithoutGameFilesOpensTheGameFilesDownload() throws Exception {
        MainActivity main = play();
        assertEquals(Integer.valueOf(App.INSTALL_TYPE_GAMEFILES), App.downloadID);
        assertEquals(DownloadActivity.class.getName(), started(main));
    }

    /**
     * Local patch 3 and remote patch 5 give an update from 4, the first patch not yet applied, up
     * to 5. With settings.ini present, unlike the test above, the update type is chosen instead of
     * the full download.
     */
    @Test
    public void playWithANewerRemotePatchOpensThePatchDownload() throws Exception {
        Stage.write(Stage.SETTINGS, "[client]\nname = Somchai\n");
        Stage.write(new File(Stage.GAME, "datapatch.txt"), "3");
        Stage.write(served.file("mobile/datapatch.txt"), "5");
        MainActivity main = play();
        assertEquals(Integer.valueOf(App.INSTALL_TYPE_UPDATE_GAMEFILES), App.downloadID);
        assertEquals(4, App.DATA_PATH_BEFORE);
        assertEquals(5, App.DATA_PATH_LATEST);
        assertEquals(DownloadActivity.class.getName(), started(main));
    }

    /**
     * Equal patches (5 and 5) skip the download and start GTASA. The saved server changes from 2
     * to 1 because the first row was clicked, so the file stores the clicked row counting from
     * one.
     */
    @Test
    public void playWithCurrentFilesStartsTheGameOnThatServer() throws Exception {
        Stage.write(Stage.SETTINGS, "[client]\nname = Somchai\nserver = 2\n");
        Stage.write(new File(Stage.GAME, "datapatch.txt"), "5");
        Stage.write(served.file("mobile/datapatch.txt"), "5");
        MainActivity main = play();
        assertEquals(GTASA.class.getName(), started(main));
        assertTrue(Stage.read(Stage.SETTINGS).contains("server = 1"));
    }

    /**
     * A missing local datapatch.txt counts as 0, so remote 2 gives BEFORE 0 + 1 = 1 and LATEST 2.
     */
    @Test
    public void playWithNoLocalPatchCountsItAsZero() throws Exception {
        Stage.write(Stage.SETTINGS, "[client]\nname = Somchai\n");
        Stage.write(served.file("mobile/datapatch.txt"), "2");
        play();
        assertEquals(1, App.DATA_PATH_BEFORE);
        assertEquals(2, App.DATA_PATH_LATEST);
    }

    /**
     * Two failures in turn: an empty local datapatch.txt, then a closed web server on the second
     * click. Neither may reach the default uncaught-exception handler or close the launcher. The
     * two-second waits let each background check finish.
     */
    @Test
    public void failedPatchCheckLeavesTheLauncherOpen() throws Exception {
        Stage.write(Stage.SETTINGS, "[client]\nname = Somchai\n");
        Stage.write(new File(Stage.GAME, "datapatch.txt"), "");
        Stage.write(served.file("mobile/datapatch.txt"), "5");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.servers_list);
        Stage.waitFor(() -> list.getChildCount() > 0, 5);
        assertEquals(Collections.emptyList(), Stage.uncaught(() -> {
            list.getChildAt(0).findViewById(R.id.button5).performClick();
            Stage.waitFor(() -> false, 2);
            served.web.close();
            list.getChildAt(0).findViewById(R.id.button5).performClick();
            Stage.waitFor(() -> false, 2);
        }));
        assertFalse(main.isFinishing());
    }

    /**
     * The archive's entries start with newthingsgames/, the game folder's own name, so they land
     * inside Stage.GAME. Afterwards the archive is gone from Download, a toast confirms, and
     * MainActivity opens again.
     */
    @Test
    public void gameFilesAreDownloadedAndExtracted() throws Exception {
        Stage.zip(served.file("mobile/newthingsgames.zip"),
                "newthingsgames/SAMP/settings.ini", "[client]\nname = Player\n", "newthingsgames/datapatch.txt", "5");
        DownloadActivity activity = download(App.INSTALL_TYPE_GAMEFILES);
        assertTrue(Utils.isGameInstalled());
        assertEquals("5", Stage.read(new File(Stage.GAME, "datapatch.txt")));
        assertFalse(new File(Stage.GAME, "Download/newthingsgames.zip").exists());
        assertEquals("ติดตั้งเกมแล้ว!", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), started(activity));
    }

    /**
     * Range 4 to 5 fetches both numbered archives. patch4.txt exists only in the first, which
     * proves it was applied. SAMP/patch.txt reads 5 because the second archive, applied after it,
     * overwrites the file.
     */
    @Test
    public void patchesAreAppliedInOrderUpToTheLatest() throws Exception {
        Stage.zip(served.file("mobile/newthingsgames_4.zip"), "SAMP/patch.txt", "4", "patch4.txt", "4");
        Stage.zip(served.file("mobile/newthingsgames_5.zip"), "SAMP/patch.txt", "5");
        App.DATA_PATH_BEFORE = 4;
        App.DATA_PATH_LATEST = 5;
        DownloadActivity activity = download(App.INSTALL_TYPE_UPDATE_GAMEFILES);
        assertEquals("5", Stage.read(new File(Stage.GAME, "SAMP/patch.txt")));
        assertTrue(new File(Stage.GAME, "patch4.txt").exists());
        assertEquals("5", Stage.read(new File(Stage.GAME, "datapatch.txt")));
        assertEquals(MainActivity.class.getName(), started(activity));
    }

    /**
     * The archive is cut to its first 40 bytes so extraction fails. The toast carries the 7z exit
     * code, datapatch.txt stays unwritten so patch 4 is not counted, and the screen still returns
     * to MainActivity.
     */
    @Test
    public void aPatchThatFailsToExtractIsNotRecorded() throws Exception {
        Stage.zip(served.file("mobile/newthingsgames_4.zip"), "SAMP/patch.txt", "4");
        byte[] zip = Files.readAllBytes(served.file("mobile/newthingsgames_4.zip").toPath());
        Files.write(served.file("mobile/newthingsgames_4.zip").toPath(), Arrays.copyOf(zip, 40));
        App.DATA_PATH_BEFORE = 4;
        App.DATA_PATH_LATEST = 4;
        DownloadActivity activity = download(App.INSTALL_TYPE_UPDATE_GAMEFILES);
        assertFalse(new File(Stage.GAME, "datapatch.txt").exists());
        assertEquals("ข้อผิดพลาดในการแตกไฟล์: 7z exit code 2", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), started(activity));
    }

    /**
     * The apk goes to the installer through a result-returning start, with a content URI from the
     * app's provider. A cancelled result shows a toast and keeps the screen open; only RESULT_OK
     * finishes it and reopens MainActivity.
     */
    @Test
    public void launcherApkIsHandedToTheInstaller() throws Exception {
        Stage.write(served.file("mobile/SAMPNEWTHINGS.apk"), "apk bytes");
        App.downloadID = App.INSTALL_TYPE_CLIENT;
        Stage.bindFileDownloader();
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        assertTrue(Stage.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 30));
        Intent install = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("content", install.getData().getScheme());
        assertEquals("launcher.example.provider", install.getData().getAuthority());
        assertTrue(install.getBooleanExtra(Intent.EXTRA_RETURN_RESULT, false));

        shadowOf(activity).receiveResult(install, Activity.RESULT_CANCELED, null);
        assertEquals("Other app installation failed", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        shadowOf(activity).receiveResult(install, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), started(activity));
    }

    /**
     * Type 5 is served NTCGAMES.apk here. A cancelled install must leave no apkpatch.txt, yet this
     * screen still goes back to MainActivity.
     */
    @Test
    public void cancelledClientInstallIsNotRecorded() throws Exception {
        Stage.write(served.file("mobile/NTCGAMES.apk"), "apk bytes");
        App.downloadID = 5;
        Stage.bindFileDownloader();
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        assertTrue(Stage.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 30));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(new File(Stage.GAME, "apkpatch.txt").exists());
        assertEquals(MainActivity.class.getName(), started(activity));
    }

    /**
     * The rule leaves App.downloadID null and FileDownloader unbound. The activity must only log
     * the error under the Launcher tag, keep downloadId at 0 and create no Download folder.
     */
    @Test
    public void noDownloadTypeStartsNothing() throws Exception {
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        Stage.waitFor(() -> false, 1);
        assertEquals(0, activity.downloadId);
        assertTrue(ShadowLog.getLogsForTag("Launcher").stream().anyMatch(l -> l.msg.equals("error, downloadid is null")));
        assertFalse(new File(Stage.GAME, "Download").exists());
    }
}
