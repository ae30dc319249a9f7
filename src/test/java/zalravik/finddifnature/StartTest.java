/*
 * Runs the start screen against the local game server until it starts the menu, checking what
 * start-up leaves behind: the level database file, the loaded star effect and a scheduled alarm.
 * It then builds the menu from the intent InitActivity started, waits until the pack list has
 * loaded, and prints every visible non-empty text on that screen.
 */
package zalravik.finddifnature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zalravik.finddifnature.act.InitActivity;
import zalravik.finddifnature.act.MenuActivity;

/**
 * The start as a user sees it, and the README's example: InitActivity with the game server
 * stand-in running, until the menu shows; prints the menu screen's visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startOpensMenu() throws Exception {
        TestSupport.startGameServer();
        InitActivity init = Robolectric.setupActivity(InitActivity.class);
        // A one-slot array lets the lambda keep the intent it polls for.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first non-null one is kept
        // rather than polled again.
        TestSupport.waitUntil(() -> (next[0] = shadowOf(init).getNextStartedActivity()) != null);
        assertEquals(MenuActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(init.isFinishing());
        assertTrue(init.getDatabasePath("levels.jar").exists());
        assertNotNull(MenuActivity.effectStarWhite);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        // Built from the started intent, so the menu gets the extras InitActivity passed.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, next[0]).setup().get();
        TestSupport.waitUntil(() -> menu.adapter.getItemFrag(1) != null
                && ((zalravik.finddifnature.fragment.PackFragment) menu.adapter.getItemFrag(1)).packList.getAdapter() != null);
        System.out.println("Menu screen:");
        print(menu.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Views that are hidden or have no area on screen are skipped together with all their
        // children.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited in order, so texts print top to bottom of the view tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
