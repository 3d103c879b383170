package io.selvedex.sdk.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import io.selvedex.sdk.alert.AlertLocalizer;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.settings.NotificationSettings;
import io.selvedex.sdk.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The plain push notification. Title, body and big text come from the push's alert localized to
 * the device language ("abx:gf:fcm" JSON extra), or for a client push from the intent's extras
 * "title", "body" and "big_text_body". The id is "notification_id" where given.
 */
public class PushNotification {
    public final int notificationId;
    public final NotificationCompat.Builder builder;
    protected final String title;
    protected final String body;
    protected final String bigText;

    public PushNotification(Context context, Intent intent, NotificationSettings settings) {
        Bundle extras = intent.getExtras();
        JSONObject push = parse(extras.getString("abx:gf:fcm"));
        if (push != null) {
            JSONObject alert = AlertLocalizer.getLocalizedAlert(CommonUtils.getLanguage(context),
                    push.optJSONObject("custom_alert"), push);
            title = alert.optString("title");
            body = alert.optString("body");
            bigText = alert.optString("big_text_body");
            notificationId = push.optInt("notification_id", (title + body).hashCode());
        } else {
            title = extras.getString("title", "");
            body = extras.getString("body", "");
            bigText = extras.getString("big_text_body", "");
            notificationId = extras.getInt("notification_id", (title + body).hashCode());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(settings.channelId, settings.channelName,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        builder = new NotificationCompat.Builder(context, settings.channelId)
                .setSmallIcon(settings.smallIcon)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true);
    }

    // Null where the intent has no FCM payload, or an unreadable one.
    private static JSONObject parse(String fcm) {
        try {
            return fcm == null ? null : new JSONObject(fcm);
        } catch (JSONException e) {
            AbxLog.w(e, true);
            return null;
        }
    }
}
