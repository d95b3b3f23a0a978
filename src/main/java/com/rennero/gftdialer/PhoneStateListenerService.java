/*
 * Keeps a long-running service that registers a GFTPhoneListener on each start command and asks to
 * be restarted with START_STICKY. The static isRunning flag is shared by start, stop and the
 * lifecycle callbacks: onStartCommand sets it, onDestroy clears it, and start and stop send
 * intents only when it says they are needed. On Android O and later, start uses
 * startForegroundService, and onCreate calls startForeground with a notification on a
 * high-importance channel under the same version check.
 */
package com.rennero.gftdialer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.rennero.salesmgmt.R;

public class PhoneStateListenerService extends Service {
    /**
     * Per-process static flag, set only once onStartCommand runs, so two start calls made before
     * the first onStartCommand both send an intent.
     */
    private static Boolean isRunning = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static Boolean isRunning() {
        return isRunning;
    }

    public static void start(Context context) {
        if(!isRunning()) {
            Log.e("MydelightLogger", "starting");
            Intent service = new Intent(context, PhoneStateListenerService.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A service started this way must call startForeground soon after, which onCreate
                // does for the same SDK range.
                context.startForegroundService(service);
            } else {
                context.startService(service);
            }
        }
    }

    public static void stop(Context context) {
        // Does nothing while the flag is false, for example after the process was restarted and
        // the flag reset.
        if(isRunning()) {
            Log.e("MydelightLogger", "stoping");
            Intent serviceIntent = new Intent(context, PhoneStateListenerService.class);
            context.stopService(serviceIntent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {
        super.onStartCommand(intent, flags, startid);
        isRunning = true;
        // Each start intent or sticky restart calls this again, creating and registering another
        // GFTPhoneListener.
        startPhoneStateListen();
        Log.e("MydelightLogger", "Starting service");
        Util.addUserInfoToACRA(this);
        Util.overrideACRAUncaughtException(this);
        // START_STICKY lets the system recreate the service after it is killed, possibly with a
        // null intent, which this method doesn't read.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Id in the range 0 to 9999 taken from the clock, e.g. a time ending in 12345 ms gives
        // 2345.
        int NOTIFICATION_ID = (int) (System.currentTimeMillis() % 10000);
        Log.e("MydelightLogger", "entered oncreate");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NOTIFICATION_ID, createNotification());
            Log.e("MydelightLogger", "Starting foreground service");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.stopSelf();
        // Reset so a later start call sends a fresh intent.
        isRunning = false;
    }

    public void startPhoneStateListen() {
        // Uses the application context so the listener doesn't hold this service instance.
        new GFTPhoneListener(getApplicationContext()).register();
    }

    private Notification createNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String NOTIFICATION_CHANNEL_ID = "my_channel_id_01";
        // Channels exist only from Android O; on older versions NotificationCompat ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Gft Notification", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Call service started");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            // Pattern alternates off and on durations in milliseconds: no delay, vibrate 500, then
            // two zero-length steps.
            notificationChannel.setVibrationPattern(new long[]{0, 500, 0, 0});
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        notificationBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.fcm_push_icon)
                .setContentTitle(getResources().getString(R.string.app_name) + " Call service is running")
                .setContentInfo("Notification")
                .setVibrate(new long[]{0, 500, 0, 0});

        return notificationBuilder.build();
    }
}
