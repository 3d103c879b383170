package launcher.samp.newthings;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import launcher.samp.newthings.launcher.activities.MainActivity;
import standin.GameServer;
import standin.WebServer;

/**
 * Starts the launcher under Robolectric, its host here: the web stand-in serves a temporary
 * folder (launcher version 1, news, data patch 1), the game-server stand-in answers for the first
 * server (12/100), nothing for the second. MainActivity is built and set up, the tab named by
 * -Dtab=news|home|settings is opened, and what the screen shows is printed.
 * Run: mvn -q test -Dtest=LauncherStart [-Dtab=news]
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStart {

    @Test
    public void start() throws Exception {
        File served = Files.createTempDirectory("served").toFile();
        write(new File(served, "mobile/gimmickLauncher.txt"), "1");
        write(new File(served, "mobile/datapatch.txt"), "1");
        write(new File(served, "mobile/news.txt"), "ยินดีต้อนรับสู่ NewThings! เซิร์ฟเวอร์เปิดแล้ววันนี้");
        try (WebServer web = new WebServer(served, new File("target/stand-in.p12"));
             GameServer game = new GameServer(7777, 12, 100, "NewThings City")) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            String tab = System.getProperty("tab", "home");
            if (!tab.equals("home")) {
                activity.findViewById(tab.equals("news") ? R.id.news_btn : R.id.settings_btn).performClick();
            }
            // The player counts and the news arrive from background threads; the second server
            // times out after 2 s.
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            System.out.println("=== " + activity.getClass().getSimpleName() + " (" + tab + " tab) ===");
            print(activity.getWindow().getDecorView(), "");
        }
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + name + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            int res = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
            System.out.println(indent + view.getClass().getSimpleName() + " " + name
                    + (res > 0 ? ": " + view.getResources().getResourceEntryName(res) : ""));
        } else if (view instanceof ViewGroup) {
            if (!name.isEmpty()) {
                System.out.println(indent + "[" + name + "]");
            }
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
