/*
 * Handles each incoming push Intent on the IntentService worker thread. It copies the extras into
 * a string map and sends auto-download trigger pushes straight on to AutoDownloadService. Every
 * other push is handed to the app through the abstract hooks. A background push reaches the app
 * only when shouldReloadContent(true) agrees. A foreground push always reaches it, and also posts
 * a notification while the app is not active. Subclasses supply the app name, icons, main activity
 * and the decisions.
 */
package com.obnomex.pushlib;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.obnomex.p4p.autodownload.AutoDownloadService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in: the push transport is not rebuilt. A push arrives as an Intent whose extras are its
 * data, the JSON payload under "payload"; a push with data "background" = "1" came on the
 * background channel.
 */
public abstract class PushService extends IntentService {

    private static final String EXTRA_PAYLOAD = "payload";
    private static final String EXTRA_BACKGROUND = "background";
    private static final String CHANNEL_ID = "push";
    private static final int NOTIFICATION_ID = 1;

    public PushService() {
        super("PushService");
    }

    public abstract String getApplicationName(Context context);
    public abstract boolean isApplicationActive();
    public abstract boolean shouldReloadContent(boolean pushReceivedForBackgroundChannel);
    public abstract void notifyApplicationAboutPush(String payloadJsonAsString, Map<String, String> data);
    public abstract int getApplicationIcon();
    public abstract Class<?> getMainActivityClass();
    public abstract int getPushNotificationIcon();

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        Map<String, String> data = new HashMap<>();
        if (extras != null) {
            // Bundle.getString gives null for values that are not strings, so such keys stay in
            // the map with a null value.
            for (String key : extras.keySet()) {
                data.put(key, extras.getString(key));
            }
        }
        // Checked first, so a trigger push never reaches the app hooks or a notification. The
        // original extras are forwarded as they came.
        if (AutoDownloadService.isAutoDownloadTriggerPush(data)) {
            Intent autoDownload = new Intent(this, AutoDownloadService.class);
            autoDownload.putExtras(extras);
            startService(autoDownload);
            return;
        }
        String payload = data.get(EXTRA_PAYLOAD);
        // Only the exact string "1" selects the background path. Any other value, or a missing
        // key, takes the foreground path.
        if ("1".equals(data.get(EXTRA_BACKGROUND))) {
            if (shouldReloadContent(true)) {
                notifyApplicationAboutPush(payload, data);
            }
            return;
        }
        // The app is told before any notification is built, and this happens whether or not it is
        // active.
        notifyApplicationAboutPush(payload, data);
        if (!isApplicationActive()) {
            postNotification(getMessage(payload));
        }
    }

    /**
     * The payload's "message", else its "alert"; null when there is neither or no JSON.
     */
    private static String getMessage(String payload) {
        if (payload == null) {
            return null;
        }
        try {
            JSONObject js = new JSONObject(payload);
            // "message" wins when present. For example, {"alert":"Hi"} gives "Hi", and {} gives
            // null.
            return js.optString("message", js.optString("alert", null));
        } catch (JSONException e) {
            return null;
        }
    }

    private void postNotification(String text) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on. Creating the same channel id again
        // on each push keeps a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Tapping the notification opens the subclass's main activity. Request code 0 with
        // FLAG_UPDATE_CURRENT reuses one PendingIntent for every push.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, getMainActivityClass()),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setContentTitle(getApplicationName(this));
        builder.setSmallIcon(getPushNotificationIcon());
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), getApplicationIcon()));
        // text may be null when the payload has no message or is not JSON.
        builder.setContentText(text);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        // The fixed id makes each new push notification replace the previous one instead of
        // stacking.
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
