package io.selvedex.sdk.notification;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import io.selvedex.sdk.settings.NotificationSettings;
import io.selvedex.sdk.utils.CommonUtils;

/**
 * The big-text style: the big text, or the body where the push has none.
 */
public class TextStyleNotification extends PushNotification {
    public TextStyleNotification(Context context, Intent intent, NotificationSettings settings) {
        super(context, intent, settings);
        builder.setStyle(new NotificationCompat.BigTextStyle()
                .setBigContentTitle(title)
                .bigText(CommonUtils.isNullOrEmpty(bigText) ? body : bigText));
    }
}
