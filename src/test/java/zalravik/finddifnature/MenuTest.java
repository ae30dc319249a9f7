/*
 * Drives the main menu activity under Robolectric and checks what its buttons, back key, dialogs
 * and launch-time rate prompt do. Results are read back through AppHelper's stored settings, the
 * intent a click started, and ShadowDialog.getLatestDialog, so each check reads the dialog shown
 * last. menu() builds a fresh activity each time, so onCreate runs again against whatever an
 * earlier step stored. setUp resets the level database and makes sure no game server answers, so
 * every test starts with the app's server requests failing.
 */
package zalravik.finddifnature;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import zalravik.finddifnature.act.GameActivity;
import zalravik.finddifnature.act.MenuActivity;
import zalravik.finddifnature.database.LevelDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Before
    public void setUp() throws Exception {
        LevelDatabaseHelper.init();
        // stopGameServer throws if a process it did not start answers on port 80, so a test never
        // runs against an unknown server.
        TestSupport.stopGameServer();
    }

    private static MenuActivity menu() {
        // setup() runs the activity through create, start and resume, so the layout exists and
        // onCreate's checks have already run when the activity is returned.
        return Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    // clicks the menu button showing this text (those buttons have no ids)
    private static void click(MenuActivity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        // TextView matches the searched text as a case-insensitive substring, so the first match
        // must be the intended button; an empty result throws IndexOutOfBoundsException instead of
        // failing the assertion.
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The button text is the assertion message, so a button whose performClick returns false
        // (no click listener) is named in the failure.
        assertTrue(text, found.get(0).performClick());
    }

    private static String text(Dialog d, int id) {
        // Throws if the id is not in the dialog or is not a TextView, which also fails the test.
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void continueButtonShownOnlyAfterAGame() {
        assertEquals(View.INVISIBLE, menu().findViewById(R.id.start_continuegame).getVisibility());
        // The stored last game is read while a menu is built, so a second menu is needed to see
        // the button appear.
        MenuActivity.setLastGameId(2, 1, 1);
        assertEquals(View.VISIBLE, menu().findViewById(R.id.start_continuegame).getVisibility());
    }

    @Test
    public void backStepsBackThenAsksToExit() {
        MenuActivity a = menu();
        // The pack button moves the pager to page 1.
        a.findViewById(R.id.start_playPack).performClick();
        assertEquals(1, a.viewPager.getCurrentItem());
        // On a later page, back only returns to page 0 and shows no dialog.
        a.onBackPressed();
        assertEquals(0, a.viewPager.getCurrentItem());
        assertNull(ShadowDialog.getLatestDialog());

        // On page 0, back opens the exit dialog; cancelling dismisses it and leaves the activity
        // running.
        a.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.dialogButtonCancelCustom).performClick();
        assertFalse(exit.isShowing());
        assertFalse(a.isFinishing());

        // A new exit dialog is shown, so the latest dialog is this one; its confirm button
        // finishes the activity.
        a.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonCustom).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void settingsAreStored() {
        MenuActivity a = menu();
        click(a, "Settings");
        Dialog d = ShadowDialog.getLatestDialog();
        // Each toggle starts on and one click turns it off; setProgress stores the speed at once,
        // without closing the dialog.
        d.findViewById(R.id.dialog_settings_sound).performClick();
        d.findViewById(R.id.dialog_settings_anim).performClick();
        ((SeekBar) d.findViewById(R.id.dialog_settings_speedScroll)).setProgress(2);
        assertFalse(AppHelper.isSounded(a));
        assertFalse(AppHelper.isAnimatedMore(a));
        assertEquals(2, AppHelper.getSpeedScroll(a));

        // A second click turns sound back on, so the control flips the stored value each time.
        d.findViewById(R.id.dialog_settings_sound).performClick();
        assertTrue(AppHelper.isSounded(a));
    }

    @Test
    public void statisticsAndLicenceDialogs() {
        // Statistics are stored as strings before the menu exists; the dialog shows them
        // unchanged.
        AppHelper.addStatistic(App.getContext(), "statiscticUser_find_dif", "7");
        AppHelper.addStatistic(App.getContext(), "statiscticUser_open_level", "2");
        AppHelper.addStatistic(App.getContext(), "statiscticUser_bad_click", "4");
        MenuActivity a = menu();
        click(a, "Statistics");
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("7", text(d, R.id.dialog_statistics_find_dif));
        assertEquals("2", text(d, R.id.dialog_statistics_open_level));
        assertEquals("4", text(d, R.id.dialog_statistics_bad_click));

        click(a, "Licence");
        d = ShadowDialog.getLatestDialog();
        // The licence resource holds HTML, so the expected text goes through the same
        // Html.fromHtml conversion the dialog shows.
        assertEquals(Html.fromHtml(a.getString(R.string.res_license_start)).toString(), text(d, R.id.InfoTextView));
        d.findViewById(R.id.dialogButtonInfo).performClick();
        assertFalse(d.isShowing());
    }

    // launches counts this start too (onCreate counts it before the check)
    private static boolean asksRate(int launches, int levels) {
        // commit() writes synchronously, so the values are in place before menu() reads them.
        PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit()
                .putInt("launchCount", launches - 1).putInt("rate_count", levels).commit();
        // Without the reset, a dialog from an earlier call would still be the latest and hide a
        // missing prompt.
        ShadowDialog.reset();
        menu();
        Dialog d = ShadowDialog.getLatestDialog();
        // The rate dialog is told apart from other dialogs by its rate_header view.
        return d != null && d.findViewById(R.id.rate_header) != null;
    }

    @Test
    public void ratePromptNeedsOnlineTenLaunchesAndTenLevels() {
        // Ten launches and ten levels ask; one fewer of either does not, so each threshold is ten.
        assertTrue(asksRate(10, 10));
        assertFalse(asksRate(9, 10));
        assertFalse(asksRate(10, 9));
        ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device reads as offline, and even ten and ten no longer ask.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(asksRate(10, 10));
    }

    @Test
    public void continueStartsTheStoredGame() {
        // The stored game (3, 1, 2) comes back as extras game_id 3 and idPositionItem 2.
        MenuActivity.setLastGameId(3, 1, 2);
        MenuActivity a = menu();
        a.findViewById(R.id.start_continuegame).performClick();
        // getNextStartedActivity returns the intent the click started; GameActivity itself is
        // never run.
        Intent game = shadowOf(a).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(3, game.getIntExtra("game_id", 0));
        assertEquals(2, game.getIntExtra("idPositionItem", 0));
    }
}
