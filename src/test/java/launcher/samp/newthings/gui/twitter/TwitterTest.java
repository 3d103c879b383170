/*
 * Exercises the Twitter panel hosted by GTASA, through the activity's mTwitter object and its feed
 * RecyclerView. Posts are added directly or through the post form, and rows are read after laying
 * the feed out by hand. The tests check the panel, form and zoom visibility, what is sent to the
 * game, and how the adapter filters by name. Stage.reset runs on both sides of each test because
 * the poster's name comes from settings.ini in the game folder.
 */
package launcher.samp.newthings.gui.twitter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import launcher.samp.newthings.R;
import launcher.samp.newthings.Stage;
import launcher.samp.newthings.core.GTASA;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {
    private GTASA game;
    private Twitter twitter;
    private RecyclerView feed;

    @Before
    public void setUp() throws Exception {
        Stage.reset();
        game = Robolectric.buildActivity(GTASA.class).setup().get();
        twitter = game.mTwitter;
        feed = game.findViewById(R.id.sd_twitter_list_recycler);
    }

    @After
    public void tearDown() throws Exception {
        Stage.reset();
    }

    private View view(int id) {
        return game.findViewById(id);
    }

    private String row(int position, int id) {
        // Robolectric gives the RecyclerView no size, so measuring and laying it out creates the
        // row views before one is read.
        feed.measure(0, 0);
        feed.layout(0, 0, 1000, 2000);
        return ((TextView) feed.getChildAt(position).findViewById(id)).getText().toString();
    }

    /**
     * Later posts come first, so the second post is row 0, and a row shows its image only when its
     * link is non-empty. close does not hide the panel at once, hence the wait, and it empties the
     * data.
     */
    @Test
    public void showListsNewestFirstAndHides() throws Exception {
        assertEquals(View.GONE, view(R.id.hassle_twitter_main).getVisibility());
        twitter.addTwitter("Somchai", "first", "");
        twitter.addTwitter("Malee", "second", "https://cdn.example/pic.png");
        twitter.show(false);
        assertEquals(View.VISIBLE, view(R.id.hassle_twitter_main).getVisibility());
        assertEquals("Malee", row(0, R.id.tvTwitterName));
        assertEquals("second", row(0, R.id.tvTwitterContent));
        assertEquals("first", row(1, R.id.tvTwitterContent));
        assertEquals(View.VISIBLE, feed.getChildAt(0).findViewById(R.id.ivTwitterImage).getVisibility());
        assertEquals(View.GONE, feed.getChildAt(1).findViewById(R.id.ivTwitterImage).getVisibility());

        view(R.id.twitter_back).performClick();
        assertEquals(View.GONE, view(R.id.hassle_twitter_main).getVisibility());

        twitter.show(false);
        twitter.close(game, feed);
        assertTrue(Stage.waitFor(() -> view(R.id.hassle_twitter_main).getVisibility() == View.GONE, 5));
        assertEquals(0, twitter.mTwitterData.size());
    }

    /**
     * The game receives the content with a trailing | and the link separately, each as ISO-8859-11
     * bytes, the Thai single-byte charset. The new post goes to index 0, the input is cleared and
     * the form closes.
     */
    @Test
    public void postAddsOnTopAndSendsToTheGame() throws Exception {
        Stage.write(Stage.SETTINGS, "[client]\nname = Somchai\n");
        twitter.show(false);
        ((EditText) view(R.id.twitter_input_content)).setText("hello");
        ((EditText) view(R.id.twitter_input_link)).setText("https://cdn.example/pic.png");
        view(R.id.twitter_post_add).performClick();
        assertEquals("Somchai", twitter.mTwitterData.get(0).getName());
        assertEquals("hello", twitter.mTwitterData.get(0).getContent());
        assertArrayEquals("hello|".getBytes("ISO-8859-11"), game.sentTwitterContent);
        assertArrayEquals("https://cdn.example/pic.png".getBytes("ISO-8859-11"), game.sentTwitterLink);
        assertEquals("", ((EditText) view(R.id.twitter_input_content)).getText().toString());
        assertEquals(View.GONE, view(R.id.rvTwitterPost).getVisibility());
    }

    /**
     * A link without http is refused with a toast before anything is added or sent, and the typed
     * link is kept.
     */
    @Test
    public void linkWithoutHttpOnlyWarns() {
        ((EditText) view(R.id.twitter_input_content)).setText("hello");
        ((EditText) view(R.id.twitter_input_link)).setText("pic.png");
        view(R.id.twitter_post_add).performClick();
        assertEquals("กรุณากรอกลิงค์รูปภาพที่ถูกต้อง", ShadowToast.getTextOfLatestToast());
        assertEquals(0, twitter.mTwitterData.size());
        assertNull(game.sentTwitterContent);
        assertEquals("pic.png", ((EditText) view(R.id.twitter_input_link)).getText().toString());
    }

    /**
     * The post form and the zoomed image each hide the iphone frame while open and show it again
     * on close. The row call only forces layout so the image view exists to click.
     */
    @Test
    public void postFormAndImageZoomOpenAndClose() {
        view(R.id.twitter_add).performClick();
        assertEquals(View.GONE, view(R.id.iphone).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.rvTwitterPost).getVisibility());
        view(R.id.twiiter_post_close).performClick();
        assertEquals(View.VISIBLE, view(R.id.iphone).getVisibility());
        assertEquals(View.GONE, view(R.id.rvTwitterPost).getVisibility());

        twitter.addTwitter("Malee", "look", "https://cdn.example/pic.png");
        twitter.show(false);
        row(0, R.id.tvTwitterName);
        feed.getChildAt(0).findViewById(R.id.ivTwitterImage).performClick();
        assertEquals(View.VISIBLE, view(R.id.twZoomPhoto).getVisibility());
        assertEquals(View.GONE, view(R.id.iphone).getVisibility());
        view(R.id.twZoomPhoto).performClick();
        assertEquals(View.GONE, view(R.id.twZoomPhoto).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.iphone).getVisibility());
    }

    /**
     * The query SOM keeps the two names starting with som in either case, and the null name is
     * skipped without failing. The filter publishes its result through the main looper, so the
     * count is awaited.
     */
    @Test
    public void filterKeepsPostsByName() throws Exception {
        twitter.addTwitter("Somchai", "a", "");
        twitter.addTwitter("Malee", "b", "");
        twitter.addTwitter("somsak", "c", "");
        twitter.addTwitter(null, "d", "");
        twitter.show(false);
        TwitterAdapter adapter = (TwitterAdapter) feed.getAdapter();
        adapter.getFilter().filter("SOM");
        assertTrue(Stage.waitFor(() -> adapter.getItemCount() == 2, 5));
    }
}
