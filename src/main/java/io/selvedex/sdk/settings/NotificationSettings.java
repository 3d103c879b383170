package io.selvedex.sdk.settings;

/**
 * The channel that push notifications are posted on, and their small icon.
 */
public class NotificationSettings {
    public final String channelId;
    public final String channelName;
    public final int smallIcon;

    public NotificationSettings(String channelId, String channelName, int smallIcon) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.smallIcon = smallIcon;
    }
}
