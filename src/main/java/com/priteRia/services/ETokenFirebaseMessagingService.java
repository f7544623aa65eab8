/*
 * Receives Firebase Cloud Messaging traffic. A data message with title, body and id becomes a
 * system notification that opens Pending3DTransactionActivity, with the id passed as the
 * "transaction_id" extra. A new registration token is saved through PreferenceStore. It is sent to
 * the server with the token serial over the Retrofit ApiClient only when the SDK already holds an
 * instance number. That call runs asynchronously, and every failure along the way is swallowed.
 */
package com.priteRia.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.priteRia.R;
import com.priteRia.application.ApplicationClass;
import com.priteRia.rest.ApiClient;
import com.priteRia.rest.response.MobileResponse;
import com.priteRia.security2.PreferenceKeys;
import com.priteRia.storage.PreferenceStore;
import com.priteRia.storage.TokenDataHolder;
import com.priteRia.ui.activities.signature.Pending3DTransactionActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ETokenFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Becomes called when a new message arrives.
     * @param remoteMessage push notification message
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){
        // All three keys must be present. A data map that lacks any of them shows no notification,
        // though a notification payload is still logged below.
        if ((remoteMessage.getData() != null) &&
                (remoteMessage.getData().size() > 0) &&
                (remoteMessage.getData().containsKey("title")) &&
                (remoteMessage.getData().containsKey("body")) &&
                (remoteMessage.getData().containsKey("id"))) {
            String title = remoteMessage.getData().get("title");
            String body = remoteMessage.getData().get("body");
            String transactionID = remoteMessage.getData().get("id");
            // Records the arrival time in the shared static ApplicationClass.lastStopTime before
            // the notification is posted.
            ApplicationClass.lastStopTime = System.currentTimeMillis();
            showNotification(title, body, transactionID);
        }

        // This check is independent of the data branch above, so one message can both raise a
        // notification and be logged here.
        if (remoteMessage.getNotification() != null) {
            Log.d("eTokenFirebaseMsg", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Becomes called when a new Token is generated.
     * @param token the new generated Token
     */
    @Override
    public void onNewToken(String token) {
        Log.d("eTokenFirebaseMsg", "Refreshed token");
        PreferenceStore preferenceStore = new PreferenceStore(this);
        try {
            // Saving comes first, and a failure there is only printed, so the server is still told
            // about the token when local storage fails.
            preferenceStore.setFcmToken(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendTokenToServer(token);
    }

    /**
     * If the server has already an activation instance for this device it will be updated with the
     * new token
     * @param token the new generated Token
     */
    private void sendTokenToServer(String token) {
        try {
            // The instance number key is the check that this device has an activation; without it
            // nothing is sent. Any exception from the SDK lookups lands in the outer catch and is
            // dropped.
            if (TokenDataHolder.getInstance().getSdk().contains(PreferenceKeys.instanceNumberKey)) {
                Map<String, String> params = new HashMap<>();
                String serial = TokenDataHolder.getInstance().getSdk().getString(PreferenceKeys.tokenSerialKey);
                params.put("serialnumber", serial);
                params.put("token", token);
                params.put("application", "eToken");
                params.put("platform", "ANDROID");
                // The serial is passed both as the call's first argument and inside the form map,
                // beside the token and the fixed application and platform labels.
                Call<MobileResponse> call = ApiClient.getInstance(ETokenFirebaseMessagingService.this).getService().registerNotifications(serial, params);
                // enqueue runs the request off the calling thread, and neither callback reports
                // anything back to the service.
                call.enqueue(new Callback<MobileResponse>() {
                    @Override
                    public void onResponse(Call<MobileResponse> call, Response<MobileResponse> response) {
                        try {
                            response.body().getRetCode();
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(Call<MobileResponse> call, Throwable t) {
                    }
                });
            }
        } catch (Exception e1) {
        }
    }

    /**
     * Build and show the push notification
     * @param title notification title
     * @param messageBody notification body
     */
    private void showNotification(String title, String messageBody, String transactionID) {
        // Tapping opens the pending-transaction screen with the message id. Request code 0 with
        // FLAG_UPDATE_CURRENT means a later notification replaces the extras of an earlier
        // PendingIntent, so only the newest id is delivered.
        Intent intent = new Intent(this, Pending3DTransactionActivity.class);
        intent.putExtra("transaction_id", transactionID);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once; SDK 31 and later require the
        // mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 , intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The same channel ID feeds both the builder and the channel created below, so the two
        // always match.
        String notChan = getString(R.string.pending_transaction_notification_channel);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, notChan)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose ID already exists does not add a second one, so doing this
            // on every message is harmless.
            NotificationChannel channel = new NotificationChannel(notChan, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // A fixed notification ID means each new message replaces the notification still shown
        // instead of stacking a new one.
        notificationManager.notify(3451 /* ID of notification */, notificationBuilder.build());
    }

}
