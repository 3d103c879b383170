package io.selvedex.sdk.push;

import io.selvedex.sdk.settings.NotificationSettings;

/**
 * What PushNotifier needs beside the intent: the app's notification settings.
 */
public class PushComponents {
    public final NotificationSettings settings;

    public PushComponents(NotificationSettings settings) {
        this.settings = settings;
    }
}
