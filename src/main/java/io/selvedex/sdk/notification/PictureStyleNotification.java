/*
 * Adds a big-picture style to the plain push notification, using the parent's resolved title and
 * body as the expanded title and the summary text.
 */
package io.selvedex.sdk.notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

import io.selvedex.sdk.settings.NotificationSettings;

/**
 * The big-picture style, showing the push's image.
 */
public class PictureStyleNotification extends PushNotification {
    public PictureStyleNotification(Context context, Intent intent, NotificationSettings settings, Bitmap picture) {
        super(context, intent, settings);
        // builder, title and body are all set in the PushNotification constructor, so they are
        // ready to use once super returns.
        builder.setStyle(new NotificationCompat.BigPictureStyle()
                .setBigContentTitle(title)
                .setSummaryText(body)
                .bigPicture(picture));
    }
}
