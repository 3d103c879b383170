/*
 * Builds an FCM receive intent whose abx:gf:fcm extra holds an alert JSON with title, body and
 * big_text_body, runs PushNotifier on it under Robolectric, then reads back every notification the
 * shadow NotificationManager recorded. Nothing is asserted; the printed title, text, big text and
 * template are the only output.
 */
package example;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import io.selvedex.sdk.push.PushComponents;
import io.selvedex.sdk.push.PushNotifier;
import io.selvedex.sdk.settings.NotificationSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The push service's part: hands PushNotifier a received FCM intent, then prints the posted
 * notification.
 * Run: mvn -q test -Dtest=PushExample
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {

    @Test
    public void showPush() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("abx:gf:fcm",
                "{\"alert\":{\"title\":\"New season\",\"body\":\"Play now\",\"big_text_body\":\"Double XP all weekend\"}}");
        // A platform drawable serves as the small icon, so no app resource is needed.
        NotificationSettings settings = new NotificationSettings("push", "Push", android.R.drawable.ic_dialog_info);
        new PushNotifier(new PushComponents(settings), context, intent).run();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow keeps every notification posted in this run, so the loop prints each one
        // PushNotifier posted.
        for (Notification n : Shadows.shadowOf(manager).getAllNotifications()) {
            // The template extra holds a Notification.Style class name and is null when no style
            // was applied; the big text is read as a CharSequence because styles store it that
            // way.
            System.out.println("notification: " + n.extras.getString(Notification.EXTRA_TITLE) + " / "
                    + n.extras.getString(Notification.EXTRA_TEXT) + " / "
                    + n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT) + " / "
                    + n.extras.getString(Notification.EXTRA_TEMPLATE));
        }
    }
}
