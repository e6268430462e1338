/*
 * Receives Firebase Cloud Messaging callbacks and turns the notification part of an incoming
 * message into a system notification that opens FaapWebActivity when tapped. onMessageReceived
 * prepares the notification channel, logs any data payload and hands the notification's title and
 * body to createNotification. onNewToken only logs the refreshed token.
 */
package br.calvavel.development.firebase;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import br.calvavel.Utils.Utils;
import br.calvavel.development.FaapWebActivity;
import br.calvavel.development.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FaapMessasingService extends FirebaseMessagingService {

    private static final String TAG = "FaapMessasingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Called on every message before anything is posted, so whatever
        // Utils.createNotificationChannel prepares is in place when createNotification runs.
        Utils.createNotificationChannel(this);

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // A data payload is only logged; nothing in this class reads its keys.
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            Log.d(TAG,"scheduleJob");
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            // Title and body come straight from the notification payload, and either may be null;
            // they are passed to the builder as they are.
            createNotification(remoteMessage.getNotification().getTitle(),remoteMessage.getNotification().getBody());
        }
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    private void createNotification(String title, String messageBody) {
        String channelId = "";
        Intent intent = new Intent(this, FaapWebActivity.class);
        intent.setPackage("br.calvavel.development");
        // NEW_TASK together with CLEAR_TASK makes a tap discard the app's existing task and start
        // FaapWebActivity as its new root, instead of stacking it on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 and an identical intent make every notification resolve to the same
        // PendingIntent, and FLAG_IMMUTABLE stops whoever fires it from changing the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE);

        // BigTextStyle shows the whole body when the notification is expanded, and auto-cancel
        // dismisses it once it is tapped.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.icon_white)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // The fixed id 1 makes each new message replace the notification already on screen instead
        // of adding another.
        notificationManager.notify(1, notificationBuilder.build());
    }

    /**
     * Called when a new FCM registration token is generated.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

    }
}
