/*
 * Checks the preference-backed helpers in AppHelper against a fresh application per test, so every
 * counter and flag starts unset: coin gains and spending, the statistic counters, the one-time
 * flags, and the level and launch counters.
 */
package zalravik.finddifnature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {
    /**
     * JUnit builds a new instance for each test, so this field picks up that test's application
     * and its empty preferences.
     */
    private final Context c = RuntimeEnvironment.getApplication();

    @Test
    public void gainedCoinsAlsoCountAsRatingMoneyAndSpendingDoesNot() {
        // addCoins returns the new balance, 0 + 10 = 10 and then 10 + 5 = 15; spending 10 leaves
        // 5, while ratingMoney keeps the 15 gained because spending does not lower it.
        assertEquals(10, AppHelper.addCoins(c, 10));
        assertEquals(15, AppHelper.addCoins(c, 5));
        assertEquals(5, AppHelper.spendCoins(c, 10));
        assertEquals(5, AppHelper.getCoins(c));
        assertEquals(15, (int) AppHelper.getPrefInt(c, "ratingMoney"));
    }

    @Test
    public void onlyTheThreeStatisticKeysAreCounted() {
        // Values are passed as strings and added to what is already stored, so find_dif becomes 3
        // + 2 = 5; the "coins" key is not one of the counted keys, so the balance stays 0.
        AppHelper.addStatistic(c, "statiscticUser_find_dif", "3");
        AppHelper.addStatistic(c, "statiscticUser_find_dif", "2");
        AppHelper.addStatistic(c, "statiscticUser_bad_click", "1");
        AppHelper.addStatistic(c, "statiscticUser_open_level", "4");
        AppHelper.addStatistic(c, "coins", "7");
        assertEquals(5, (int) AppHelper.getPrefInt(c, "statiscticUser_find_dif"));
        assertEquals(1, (int) AppHelper.getPrefInt(c, "statiscticUser_bad_click"));
        assertEquals(4, (int) AppHelper.getPrefInt(c, "statiscticUser_open_level"));
        assertEquals(0, AppHelper.getCoins(c));
    }

    @Test
    public void oneTimeFlagsAreConsumedAndCountersRise() {
        // Each flag reads true once and is cleared by that read.
        assertTrue(AppHelper.consumeFirstStart(c));
        assertFalse(AppHelper.consumeFirstStart(c));
        assertTrue(AppHelper.consumeFirstBuyShow(c));
        assertFalse(AppHelper.consumeFirstBuyShow(c));

        AppHelper.incrementLevel(c);
        AppHelper.incrementLevel(c);
        // The level starts at 1, so two increments give 3, and each increment also raises
        // rate_count from 0.
        assertEquals(3, AppHelper.getLevel(c));
        assertEquals(2, (int) AppHelper.getPrefInt(c, "rate_count"));

        assertEquals(0, AppHelper.getLaunchCount(c));
        // markLaunched reports true on the first launch, and the count goes 0 → 1 → 2 over two
        // calls.
        assertTrue(AppHelper.markLaunched(c));
        AppHelper.markLaunched(c);
        assertEquals(2, AppHelper.getLaunchCount(c));
    }
}
