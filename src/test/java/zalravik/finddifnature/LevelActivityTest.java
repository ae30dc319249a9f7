/*
 * Tests the level list screen in Robolectric through the views its adapter builds. Before each
 * test level 2 is locked and the balance is set to 12 coins; start then builds the screen from the
 * given intent and drains the main looper. row finds a level's item in the adapter and asks the
 * adapter for a fresh view, so clicks run the row's real listeners.
 */
package zalravik.finddifnature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import zalravik.finddifnature.act.BuyActivity;
import zalravik.finddifnature.act.GameActivity;
import zalravik.finddifnature.act.LevelActivity;
import zalravik.finddifnature.act.MenuActivity;
import zalravik.finddifnature.database.LevelDatabaseHelper;
import zalravik.finddifnature.module.Question;

@RunWith(RobolectricTestRunner.class)
public class LevelActivityTest {
    /**
     * Set by start, so each test must call start before reading the screen.
     */
    private LevelActivity a;

    @Before
    public void open() {
        LevelDatabaseHelper.init();
        LevelDatabaseHelper helper = new LevelDatabaseHelper(RuntimeEnvironment.getApplication());
        // Locking level 2 gives the list a closed level to click.
        helper.getWritableDatabase().execSQL("UPDATE images SET is_locked = 1 WHERE _id = 2");
        helper.close();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("coins", 12).commit();
    }

    private void start(Intent intent) {
        a = Robolectric.buildActivity(LevelActivity.class, intent).setup().get();
        shadowOf(a.getMainLooper()).idle();
    }

    /** The list row the screen's adapter builds for the level with this id (0: the "more levels" item). */
    private View row(long levelId) {
        ListView list = a.findViewById(R.id.myQuestListView);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Question q = (Question) adapter.getItem(i);
            // Items without img1 are skipped for real levels, and the add-more item matches only
            // id 0.
            if (q.isAddMoreItem ? levelId == 0 : q.img1 != null && q.level_id == levelId) return adapter.getView(i, null, list);
        }
        // Fails the test when no item matches, instead of returning a missing row.
        throw new AssertionError("no row for level " + levelId);
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.InfoTextView)).getText().toString();
    }

    @Test
    public void listShowsLevelsAndOpensTheUnlockedOnes() {
        // the menu's "All levels" button opens the screen and the menu stays under it
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ArrayList<View> found = new ArrayList<>();
        // Finds the button by its visible text rather than by id.
        menu.getWindow().getDecorView().findViewsWithText(found, "All levels", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Intent list = shadowOf(menu).getNextStartedActivity();
        assertEquals(LevelActivity.class.getName(), list.getComponent().getClassName());
        start(list);
        // Opening the list does not finish the menu, so the menu stays under it.
        assertFalse(menu.isFinishing());

        View third = row(3);
        assertEquals("№3", ((TextView) third.findViewById(R.id.textView_name)).getText().toString());
        // A row shows "№" plus its id, and progress as found / total.
        assertEquals("0 / 10", ((TextView) third.findViewById(R.id.textView_need)).getText().toString());

        row(2).findViewById(R.id.main_row).performClick();
        // A locked level shows the closed-level message and starts no game.
        assertEquals(a.getString(R.string.res_closed_level), dialogText());
        assertNull(shadowOf(a).getNextStartedActivity());

        View more = row(0);
        // The add-more item hides the normal row body and shows only its button, which opens the
        // more-levels message.
        assertEquals(View.GONE, more.findViewById(R.id.main_row).getVisibility());
        more.findViewById(R.id.buttonAddItem).performClick();
        assertEquals(a.getString(R.string.res_more_level), dialogText());

        row(1).findViewById(R.id.main_row).performClick();
        Intent game = shadowOf(a).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(1, game.getIntExtra("game_id", 0));
        // An unlocked level starts the game with its id and finishes the list.
        assertTrue(a.isFinishing());
    }

    @Test
    public void coinsOpenTheShopAndTheVideoOfferFallsBackToNoVideo() {
        // A null intent makes Robolectric use a default launch intent.
        start(null);
        // no video is ready, so the offer does not open by itself
        assertNull(ShadowDialog.getLatestDialog());
        a.ShowGetLifeline();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.res_game_see_video), ((TextView) offer.findViewById(R.id.VideoTextView)).getText().toString());
        // With no video ready, the offer's shop button closes the offer and shows the no-video
        // message.
        offer.findViewById(R.id.lifeline_shop).performClick();
        assertEquals(a.getString(R.string.res_no_video), dialogText());
        assertFalse(offer.isShowing());

        TextView coins = a.findViewById(R.id.level_coinscount);
        assertEquals("12", coins.getText().toString());
        coins.performClick();
        Intent shop = shadowOf(a).getNextStartedActivity();
        assertEquals(BuyActivity.class.getName(), shop.getComponent().getClassName());
        // Tapping the coin label opens the shop with from_activity 1, so back from the shop
        // returns to this list.
        assertEquals(1, shop.getIntExtra("from_activity", 0));
    }
}
