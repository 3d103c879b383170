/*
 * Checks MainActivity's launcher screen in several ways. It covers the home server list with
 * counts from a local GameServer, tab switching between home, news and settings, and the
 * back-press toast. It also covers the launcher version check against the served
 * gimmickLauncher.txt. The Served rule serves version 1 by default and clears the game folder and
 * App's static download state around each test, while setUp adds the news text. open() stores the
 * activity in the field that the icon and text helpers read, so those helpers work only after it.
 */
package launcher.samp.newthings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.Collections;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import launcher.samp.newthings.launcher.activities.DownloadActivity;
import launcher.samp.newthings.launcher.activities.MainActivity;
import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    // The toast's text as MainActivity writes it.
    private static final String BACK_TOAST = "\u0e01\u0e14\u0e2d\u0e35\u0e01\u0e04\u0e23\u0e31\u0e49\u0e07\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e2d\u0e2d\u0e01";

    @Rule
    public final Stage.Served served = new Stage.Served();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Every test gets news to show, so only a test that closes the server sees the failure
        // text.
        Stage.write(served.file("mobile/news.txt"), "เปิดเซิร์ฟเวอร์ใหม่");
    }

    private MainActivity open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    /**
     * Returns the drawable resource the ImageView was created from. This is how the tests tell a
     * tab's selected icon from its plain one.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * One GameServer answers on 7777 with 12 of 100 players, so the first row reads 01, its name
     * and 12/100. The second row has no server behind it and ends with the fixed unavailable text.
     * Opening also creates the Download folder, and the wait lasts until the second row's count
     * text is filled.
     */
    @Test
    public void opensOnHomeWithLivePlayerCounts() throws Exception {
        try (GameServer server = new GameServer(7777, 12, 100, "NewThings City")) {
            open();
            assertEquals(R.drawable.ic_icon_home_click, icon(R.id.home_button));
            assertEquals(R.drawable.ic_icon_news, icon(R.id.news_button));
            assertTrue(new File(Stage.GAME, "Download").isDirectory());
            RecyclerView list = activity.findViewById(R.id.servers_list);
            assertTrue(Stage.waitFor(() -> list.getChildCount() == 2
                    && ((TextView) list.getChildAt(1).findViewById(R.id.textView14)).length() > 0, 10));
            TextView first = list.getChildAt(0).findViewById(R.id.textView11);
            assertEquals("01", first.getText().toString());
            assertEquals("NewThings City", ((TextView) list.getChildAt(0).findViewById(R.id.textView12)).getText().toString());
            assertEquals("12/100", ((TextView) list.getChildAt(0).findViewById(R.id.textView14)).getText().toString());
            assertEquals("ไม่สามารถใช้ได้", ((TextView) list.getChildAt(1).findViewById(R.id.textView14)).getText().toString());
        }
    }

    /**
     * Each tab click swaps the fragment and gives the clicked tab its _click icon. The nickname
     * loads from settings.ini and is saved back when the settings tab is left for home.
     */
    @Test
    public void tabsSwapFragmentsAndIcons() throws Exception {
        Stage.write(Stage.SETTINGS, "[client]\nname = Somchai\nserver = 1\n");
        open();
        activity.findViewById(R.id.news_btn).performClick();
        assertTrue(Stage.waitFor(() -> activity.findViewById(R.id.news_text) != null
                && text(R.id.news_text).equals("เปิดเซิร์ฟเวอร์ใหม่"), 10));
        assertEquals(R.drawable.ic_icon_news_click, icon(R.id.news_button));
        assertEquals(R.drawable.ic_icon_home, icon(R.id.home_button));

        activity.findViewById(R.id.settings_btn).performClick();
        Stage.waitFor(() -> activity.findViewById(R.id.nickname) != null, 5);
        assertEquals(R.drawable.ic_icon_settings_click, icon(R.id.settings_button));
        EditText nickname = activity.findViewById(R.id.nickname);
        assertEquals("Somchai", nickname.getText().toString());
        nickname.setText("Malee");

        activity.findViewById(R.id.home_btn).performClick();
        Stage.waitFor(() -> activity.findViewById(R.id.servers_list) != null, 5);
        assertEquals(R.drawable.ic_icon_home_click, icon(R.id.home_button));
        assertTrue(Stage.read(Stage.SETTINGS).contains("name = Malee"));
    }

    /**
     * Closing the web server before opening makes the news fetch fail, which must show the
     * news_failed string.
     */
    @Test
    public void newsShowsTheFailureTextWithoutTheWebApi() throws Exception {
        served.web.close();
        open();
        activity.findViewById(R.id.news_btn).performClick();
        assertTrue(Stage.waitFor(() -> activity.findViewById(R.id.news_text) != null
                && text(R.id.news_text).equals(activity.getString(R.string.news_failed)), 10));
    }

    /**
     * Without settings.ini the nickname starts empty, and leaving the tab must not create the
     * file.
     */
    @Test
    public void settingsWithoutSettingsIniWritesNothing() throws Exception {
        open();
        activity.findViewById(R.id.settings_btn).performClick();
        Stage.waitFor(() -> activity.findViewById(R.id.nickname) != null, 5);
        EditText nickname = activity.findViewById(R.id.nickname);
        assertEquals("", nickname.getText().toString());
        nickname.setText("Malee");
        activity.findViewById(R.id.home_btn).performClick();
        Stage.waitFor(() -> activity.findViewById(R.id.servers_list) != null, 5);
        assertFalse(Stage.SETTINGS.exists());
    }

    @Test
    public void backOnceShowsTheToastForTwoSeconds() throws Exception {
        open();
        activity.onBackPressed();
        assertEquals(BACK_TOAST, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The window is over: the next press shows the toast again rather than exiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Clearing the first toast means the next assertion can only pass on a fresh one.
        ShadowToast.reset();
        activity.onBackPressed();
        assertEquals(BACK_TOAST, ShadowToast.getTextOfLatestToast());
    }

    /**
     * The served number has spaces around it, so it must be trimmed. 2 counts as newer than the
     * running launcher, while the rule's default 1 does not, so this sets the client download type
     * and opens DownloadActivity.
     */
    @Test
    public void newerLauncherOpensTheDownloadScreen() throws Exception {
        Stage.write(served.file("mobile/gimmickLauncher.txt"), " 2 ");
        open();
        assertTrue(Stage.waitFor(() -> activity.isFinishing(), 10));
        assertEquals(Integer.valueOf(App.INSTALL_TYPE_CLIENT), App.downloadID);
        assertEquals(DownloadActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A missing version file and then an HTML page in place of a number: neither may crash through
     * the default handler, close the launcher or set a download type. The activity checked is the
     * second one opened.
     */
    @Test
    public void failedLauncherCheckKeepsTheLauncherOpen() throws Exception {
        assertEquals(Collections.emptyList(), Stage.uncaught(() -> {
            served.file("mobile/gimmickLauncher.txt").delete();
            open();
            Stage.waitFor(() -> false, 2);
            Stage.write(served.file("mobile/gimmickLauncher.txt"), "<html>Bad Gateway</html>");
            open();
            Stage.waitFor(() -> false, 2);
        }));
        assertFalse(activity.isFinishing());
        assertNull(App.downloadID);
    }

    /**
     * The rule's version 1 is not newer, so no download type is chosen.
     */
    @Test
    public void currentLauncherStays() throws Exception {
        open();
        Stage.waitFor(() -> false, 2);
        assertFalse(activity.isFinishing());
        assertNull(App.downloadID);
    }
}
