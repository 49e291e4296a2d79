package vn.dalrarix.VOALearningEnglish.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.io.InputStream;

import app.images.ResourceType;
import vn.dalrarix.VOALearningEnglish.MainApplication;
import vn.dalrarix.VOALearningEnglish.R;
import vn.dalrarix.VOALearningEnglish.activities.HomeActivity;
import vn.dalrarix.VOALearningEnglish.model.NotificationPayload;

/**
 * Posts a push message of the older messaging service: title, subtitle and hero image, opening the
 * older Home with the action PUSH_MESSAGE and the payload as "info". It is posted under id 1, the
 * id Home cancels on start, on the channel the current messaging service posts to.
 */
public class NotificationHelper {
    public static final String ACTION_PUSH_MESSAGE = "vn.dalrarix.VOALearningEnglish.action.PUSH_MESSAGE";
    static final String CHANNEL_ID = "vn.dalrarix.VOALearningEnglish.DEFAULT_CHANNEL";
    static final int NOTIFICATION_ID = 1;

    /** Reads the hero image from the network, so it is called off the main thread (as the messaging service does). */
    public static void showNotification(Context context, NotificationPayload payload, String title, String subtitle, String heroUrl) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    "VOA Learning English notification", NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent intent = new Intent(ACTION_PUSH_MESSAGE)
                .setClass(context, HomeActivity.class)
                .putExtra("info", payload)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, payload.contentId, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap hero = null;
        if (heroUrl != null) {
            try (InputStream stream = MainApplication.getInstance().getWebResourceController()
                        .getResourceStream(heroUrl, ResourceType.IMAGE)) {
                if (stream != null) hero = BitmapFactory.decodeStream(stream);
            } catch (Exception e) {
                // no picture: the text style below
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(subtitle)
                .setTicker(title)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setStyle(hero != null
                        ? new NotificationCompat.BigPictureStyle().bigPicture(hero).setSummaryText(subtitle)
                        : new NotificationCompat.BigTextStyle().bigText(subtitle));
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
