/*
 * When the alarm fires, makes sure the reminder channel exists and posts one notification that
 * opens InitActivity when tapped and then disappears.
 */
package zalravik.finddifnature.notif;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import zalravik.finddifnature.R;
import zalravik.finddifnature.act.InitActivity;

/**
 * Posts the reminder notification when the alarm set by NotificationScheduler fires.
 */
public class NotificationReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "reminder";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        // Channels exist from Android 8.0 on; creating one whose id already exists is allowed, so
        // doing it on every alarm causes no error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(context, InitActivity.class);
        // A receiver has no activity task, so starting an activity from it needs NEW_TASK;
        // CLEAR_TOP drops activities above an InitActivity already in the task.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent content = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notification_text))
                .setContentIntent(content)
                .setAutoCancel(true);
        // With a fixed id, each new reminder replaces the previous one instead of adding another.
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
