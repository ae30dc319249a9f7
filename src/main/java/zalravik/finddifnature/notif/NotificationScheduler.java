/*
 * Arms a one-off wake-up alarm that fires NotificationReceiver a given number of days from now.
 */
package zalravik.finddifnature.notif;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Sets the alarm that later posts the reminder notification.
 */
public class NotificationScheduler {

    public static void schedule(Context context, int days) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;
        Intent intent = new Intent(context, NotificationReceiver.class);
        // The same intent and request code give the same PendingIntent, so a new call replaces the
        // alarm already set.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // 24L makes the product long: 30 days is 2,592,000,000 ms, more than an int holds.
        long at = System.currentTimeMillis() + days * 24L * 60 * 60 * 1000;
        alarmManager.set(AlarmManager.RTC_WAKEUP, at, pending);
    }
}
