/*
 * Runs PushNotifier on FCM and client-push intents under Robolectric and inspects what the shadow
 * NotificationManager recorded. FCM alerts are replaced by the custom_alert entry for the device
 * language, gain a big-text style when big_text_body is present and a big-picture style when
 * image_url names an image served by a local web server. Client pushes post only with the client
 * action and a non-empty recognised style.
 */
package io.selvedex.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import io.selvedex.sdk.settings.NotificationSettings;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import launcher.samp.newthings.Stage;
import standin.WebServer;

@RunWith(RobolectricTestRunner.class)
public class PushNotifierTest {
    private static final String FCM = "com.google.android.c2dm.intent.RECEIVE";
    private static final String CLIENT = "com.igaworks.v2.core.pushServiceImplement.CLIENT_PUSH_RECEIVE";
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Fresh components on every call; the shadow's list keeps growing within one test, so counts
     * include earlier posts.
     */
    private List<Notification> post(Intent intent) {
        PushComponents components = new PushComponents(new NotificationSettings("push", "Push", android.R.drawable.ic_dialog_info));
        new PushNotifier(components, context, intent).run();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Notification fcm(String alert) {
        // custom_alert carries an en entry with big text and a th entry without; the alert passed
        // in is the default content.
        List<Notification> posted = post(new Intent(FCM).putExtra("abx:gf:fcm", "{\"alert\":" + alert
                + ",\"custom_alert\":{\"en\":{\"title\":\"Hi\",\"body\":\"Sale today\",\"big_text_body\":\"All week\"},"
                + "\"th\":{\"title\":\"สวัสดี\",\"body\":\"ลดราคา\"}}}"));
        // Each FCM intent must post exactly one notification.
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    @Test
    public void fcmBigTextIsLocalizedToTheDeviceLanguage() {
        // Under the English locale the en entry replaces the default alert, so title, text and big
        // text all come from it.
        Notification notification = fcm("{\"title\":\"Default\",\"body\":\"Body\"}");
        assertEquals("Hi", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sale today", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("All week", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(Notification.BigTextStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void fcmWithoutBigTextIsPlain() {
        List<Notification> posted = post(new Intent(FCM).putExtra("abx:gf:fcm", "{\"alert\":{\"title\":\"T\",\"body\":\"B\"}}"));
        assertEquals("B", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        // Without big_text_body no style is set, so the template extra is null.
        assertNull(posted.get(0).extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void fcmWithAServedImageShowsThePicture() throws Exception {
        File served = Files.createTempDirectory("served").toFile();
        // The app's launcher icon is copied in as the served image, so the picture is a real PNG.
        Files.copy(new File("src/main/res/mipmap/ic_launcher.png").toPath(), new File(served, "pic.png").toPath());
        try (WebServer web = Stage.web(served)) {
            // The image_url host names no local server; the picture is expected from the folder
            // served by Stage.web, and the result is a BigPictureStyle notification.
            Notification notification = fcm("{\"title\":\"T\",\"body\":\"B\",\"image_url\":\"https://cdn.example/pic.png\"}");
            assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        } finally {
            // The temporary folder is deleted even when an assertion fails.
            Stage.delete(served);
        }
    }

    @Test
    public void clientPushPostsOnlyWithAStyle() {
        Intent bigText = new Intent(CLIENT).putExtra("style", "BIG_TEXT_STYLE").putExtra("title", "T").putExtra("body", "B");
        assertEquals(Notification.BigTextStyle.class.getName(), post(bigText).get(0).extras.getString(Notification.EXTRA_TEMPLATE));
        // The count stays at 1 after each later post: with no style, a foreign action or an empty
        // style, nothing new is posted, and only the first big-text post remains.
        assertEquals(1, post(new Intent(CLIENT).putExtra("title", "No style")).size());
        assertEquals(1, post(new Intent("other.ACTION").putExtra("style", "BIG_TEXT_STYLE")).size());
        assertEquals(1, post(new Intent(CLIENT).putExtra("style", "")).size());
    }
}
