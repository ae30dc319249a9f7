/*
 * Schedules the game's reminder, fires its alarm by hand and checks both when it was set for and
 * which notification results.
 */
package zalravik.finddifnature;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import zalravik.finddifnature.act.InitActivity;
import zalravik.finddifnature.notif.NotificationScheduler;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Test
    public void reminderAlarmPostsANotificationThatOpensTheGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Taken before scheduling; the one-minute delta lets the alarm land 24 h after this,
        // 86,400,000 ms, despite the time the call takes.
        long now = System.currentTimeMillis();
        NotificationScheduler.schedule(app, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(now + 24L * 60 * 60 * 1000, alarm.triggerAtTime, 60 * 1000);

        // send() delivers the alarm's PendingIntent; its receiver runs only once the main Looper
        // is idled.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        // Tapping the notification starts InitActivity, the start screen, not the menu.
        assertEquals(InitActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
