/*
 * Turns a received push intent into a posted Android notification. The constructor only stores the
 * shared components, the context and the intent. run reads the intent's action and builds a
 * notification style object from the extras. It then hands that object's id and built notification
 * to the system NotificationManager. Remote pushes carry a JSON payload whose localized alert and
 * optional image choose between the picture, big-text and plain styles, while local pushes name
 * their style in an extra. When no style can be built, nothing is posted.
 */
package io.selvedex.sdk.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.utils.CommonUtils;
import io.selvedex.sdk.utils.HttpConnectionUtils;

import io.selvedex.sdk.settings.NotificationSettings;
import io.selvedex.sdk.properties.BigPictureProperties;
import io.selvedex.sdk.notification.PictureStyleNotification;
import io.selvedex.sdk.notification.PushNotification;
import io.selvedex.sdk.notification.TextStyleNotification;
import io.selvedex.sdk.alert.AlertImageLoader;
import io.selvedex.sdk.alert.AlertLocalizer;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotifier implements Runnable {

    public final Context context;
    public final Intent intent;

    /**
     * Supplies the NotificationSettings passed to every style object built in run.
     */
    public final PushComponents components;

    public PushNotifier(PushComponents components, Context context, Intent intent) {
        this.components = components;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void run() {
        NotificationSettings notificationSettings = this.components.settings;

        String action = intent.getAction();
        PushNotification pushStyle = null;
        // The C2DM and FCM receive actions read the same abx:gf:fcm extra, so they share one
        // parsing path.
        if ("com.google.android.c2dm.intent.RECEIVE".equals(action) || "com.google.android.fcm.intent.RECEIVE".equals(action)) {
            String message = intent.getExtras().getString("abx:gf:fcm");

            try {
                JSONObject jsonObject = new JSONObject(message);

                JSONObject jsonAlert = jsonObject.optJSONObject("alert");
                JSONObject jsonCustomAlert = jsonObject.optJSONObject("custom_alert");

                String defaultLanguage = CommonUtils.getLanguage(context);
                AbxLog.d("Notification setting default language : " + defaultLanguage, false);

                // The device language, custom_alert and the whole payload decide which localized
                // alert is used; its result drives both the image lookup and the text choice
                // below.
                JSONObject jsonLocalizedAlert = AlertLocalizer.getLocalizedAlert(defaultLanguage, jsonCustomAlert, jsonObject);

                Bitmap attachmentBitmap = AlertImageLoader.loadBitmap(jsonAlert, jsonLocalizedAlert);

                // A non-null bitmap wins over any text, so with an image the picture style is used
                // even when big_text_body is present.
                if (attachmentBitmap != null) {
                    pushStyle = new PictureStyleNotification(context, intent, notificationSettings, attachmentBitmap);
                } else {
                    String bigText = "";
                    // big_text_body counts only when the key exists, AlertLocalizer.hasValue
                    // accepts it and its string is non-empty; otherwise bigText stays empty and
                    // the plain PushNotification is chosen. A null localized alert throws here,
                    // and the catch below handles it.
                    if (jsonLocalizedAlert.has("big_text_body") && AlertLocalizer.hasValue(jsonLocalizedAlert, "big_text_body") && !CommonUtils.isNullOrEmpty(jsonLocalizedAlert.optString("big_text_body"))) {
                        bigText = jsonLocalizedAlert.optString("big_text_body");
                    }
                    if (!CommonUtils.isNullOrEmpty(bigText)) {
                        pushStyle = new TextStyleNotification(context, intent, notificationSettings);
                    } else {
                        pushStyle = new PushNotification(context, intent, notificationSettings);
                    }
                }

            } catch (Exception e) {
                // Any failure while parsing or building, such as a missing abx:gf:fcm extra or
                // malformed JSON, is only logged; pushStyle stays null, so nothing is posted.
                AbxLog.w("ERROR::Can't create JSON Object from received data", e, false);
            }

        } else if ("com.igaworks.v2.core.pushServiceImplement.CLIENT_PUSH_RECEIVE".equals(action)) {
            // A missing or empty style extra leaves pushStyle null, so nothing is posted.
            String style = intent.getExtras().getString("style");

            if (CommonUtils.isNullOrEmpty(style)) {
                AbxLog.d("style is empty", false);
            } else {

                Bitmap result = null;

                if ("BIG_PICTURE_STYLE".equals(style)) {

                    String pushStyleJSONString = intent.getExtras().getString("bigPictureProperties");

                    try {
                        BigPictureProperties pushProperties = new BigPictureProperties();
                        // setFromJSONObject returns the populated properties, which replace the
                        // fresh instance.
                        pushProperties = pushProperties.setFromJSONObject(new JSONObject(pushStyleJSONString));
                        String bigPictureUrl = pushProperties.getBigPictureUrl();
                        // With no URL, a bundled raw resource id is tried first; an id of 0 means
                        // none was set.
                        if (CommonUtils.isNullOrEmpty(bigPictureUrl)) {
                            int bigPicturelocalImageResId = pushProperties.getResourceId();
                            if (bigPicturelocalImageResId != 0) {

                                InputStream is = null;

                                try {
                                    // Only positive ids are opened, so a negative id leaves result
                                    // null.
                                    if (bigPicturelocalImageResId > 0) {
                                        is = context.getResources().openRawResource(bigPicturelocalImageResId);
                                        result = BitmapFactory.decodeStream(is);
                                    }
                                } catch (Exception e) {
                                    result = null;
                                    AbxLog.w("ERROR : Can't get a image.. id = " + bigPicturelocalImageResId, e, true);
                                } finally {
                                    // The stream is closed on every path, including when decoding
                                    // threw.
                                    CommonUtils.close(is);
                                }
                            }
                            // No usable local resource image: try the (empty) URL as the window does
                            if (!CommonUtils.notNull(result)) {
                                result = HttpConnectionUtils.getBitmapFromURL(bigPictureUrl, 0);
                            }
                        } else {
                            result = HttpConnectionUtils.getBitmapFromURL(bigPictureUrl, 0);
                        }
                    } catch (JSONException e) {
                        // Only JSON parsing errors are caught here; result stays null, so the text
                        // style is chosen below.
                        AbxLog.e("ERROR :: bigPicturePushProperties parsing is failed", false);
                    }
                }

                // Only the BIG_PICTURE_STYLE branch above can set result. Any other style,
                // BIG_TEXT_STYLE included, and any picture that failed to load therefore fall back
                // to a text-style notification here.
                if (result == null) {
                    pushStyle = new TextStyleNotification(context, intent, notificationSettings);
                } else if ("BIG_TEXT_STYLE".equals(style)) {
                    pushStyle = new TextStyleNotification(context, intent, notificationSettings);
                } else if ("BIG_PICTURE_STYLE".equals(style)) {
                    pushStyle = new PictureStyleNotification(context, intent, notificationSettings, result);
                } else {
                    AbxLog.d("Doesn't match with local notification style", false);
                    pushStyle = null;
                }
            }
        }

        if (pushStyle == null) {
            AbxLog.d("pushStyle is null", false);
            return;
        }

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting under the style's notificationId means a later notify with the same id replaces
        // this notification instead of adding another.
        int id = pushStyle.notificationId;
        Notification notification = pushStyle.builder.getNotification();

        notificationManager.notify(id, notification);
        AbxLog.d("showNotification id: " + id, false);
    }
}
