/*
 * Handles incoming Firebase data messages by reading the message text and receiver number from the
 * data payload. When the application has no current activity, it sets the launcher badge and posts
 * a system notification that opens FirstActivity. Otherwise it broadcasts the message inside the
 * app with a formatted timestamp.
 */
package co.dorlavel.anonymous.texting.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import co.dorlavel.anonymous.texting.R;
import co.dorlavel.anonymous.texting.SecretTextApplication;
import co.dorlavel.anonymous.texting.ui.activity.FirstActivity;
import co.dorlavel.anonymous.texting.utils.Constants;
import co.dorlavel.anonymous.texting.utils.DateUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;
import java.util.TimeZone;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MessagingService", "From: " + remoteMessage.getFrom());
        Log.d("MessagingService", "Notification Message Boday: " + remoteMessage.getData());

        // Keys missing from the data map give null here, and that null flows unchanged into the
        // notification text or the broadcast extras.
        String message = remoteMessage.getData().get("message");
        String receiverNumber = remoteMessage.getData().get("receiverNumber");
        sendNotification(message, receiverNumber);
    }

    private void sendNotification(String aMessageBody, String aContact) {
        // get top activity
        if (SecretTextApplication.getInstance().getCurrentActivity() == null) {
            //Update badger
            ShortcutBadger.applyCount(this, 1);

            NotificationManager notifier;
            notifier = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(aMessageBody)
                    .setTicker(aMessageBody)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true);

            Intent resultIntent = new Intent(this, FirstActivity.class);
            resultIntent.putExtra("NotificationID", 2);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            // addParentStack puts FirstActivity's declared parent activities ahead of it, so Back
            // from the opened screen follows that hierarchy.
            stackBuilder.addParentStack(FirstActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
            // extras on each message.
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            mBuilder.setContentIntent(resultPendingIntent);


            // Reusing id 2 replaces any earlier notification from this method instead of adding
            // another.
            notifier.notify(2, mBuilder.build());
        } else {
            // Current time in US/Pacific
            Calendar newDate = Calendar.getInstance();
            newDate.setTimeZone(TimeZone.getTimeZone("US/Pacific"));
            //Use function in DateUtils
            String dateString = DateUtils.getDateString(newDate.getTime(), "yyyy-MM-dd HH:mm:ss");

            // send Broadcast to the conversation
            Intent responseIntent = new Intent();
            responseIntent.setAction(Constants.BROADCAST_ACTION);
            responseIntent.putExtra("receiverNumber", aContact);
            responseIntent.putExtra("messageBody", aMessageBody);
            responseIntent.putExtra("dateString", dateString);
            // setPackage limits delivery to this app's own receivers, so other apps never receive
            // the message text.
            responseIntent.setPackage(getPackageName());

            //Send broadcast within this app
            sendBroadcast(responseIntent);
        }
    }
}
