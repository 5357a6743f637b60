package com.ralverio.invizimalsboth;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

public class NovaGcmListenerService extends GcmListenerService {

    private static final String TAG = "invizimals6";

    public static boolean app_is_enabled = false;

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        NovaActivity.printLogDebug(TAG, "GCM From: " + from);
        NovaActivity.printLogDebug(TAG, "GCM Message: " + message);

        // Topic messages get no special handling and are shown just like direct ones.
        if (from.startsWith("/topics/")) {
            // message received from some topic.
        }

        sendNotification(message);
    }

    /**
     * Shows the received GCM message: forwarded to the app while it is enabled,
     * otherwise as a simple system notification.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String message) {

        // While the app is enabled, the message goes to the app through NovaLib and no system
        // notification is shown.
        if (app_is_enabled) {
            NovaActivity.printLogDebug(TAG, "GCM APP is enabled sendNotification2: " + message);
            NovaLib.sendNotification(message);
        } else {

            NovaActivity.printLogDebug(TAG, "GCM sendNotification2: " + message);

            Intent intent = new Intent(this, NovaActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // With request code 0 and FLAG_ONE_SHOT, the pending intent can be used only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            int PrimaryColor = 0xFF84B200;
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setContentTitle("Invizimals")
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setSmallIcon(R.drawable.ic_stat_icona_android)
                    .setColor(PrimaryColor)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The fixed id 0 means each new notification replaces the one before it, so only the
            // latest message stays visible.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }


    }

}
