/*
 * Robolectric tests of the ad flow when no ad is filled: the banner is hidden, the rewarded ad
 * shows a no-video dialog, a reward adds 10 coins once its dialog button is clicked, and after
 * disableAdvert loading an interstitial posts nothing to the main looper.
 */
package zalravik.finddifnature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import zalravik.finddifnature.act.GameActivity;
import zalravik.finddifnature.database.LevelDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void noFillHidesTheBannerRewardedShowsNoVideoAndARewardGivesTenCoins() {
        LevelDatabaseHelper.init();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("game_id", 1);
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        // Runs what setup posted to the main looper before the banner is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, game.findViewById(R.id.bottomFrameForAdvert).getVisibility());

        AppHelper.showRewarded(game);
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.InfoTextView);
        assertEquals(game.getString(R.string.res_no_video), text.getText().toString());

        int coins = AppHelper.getCoins(game);
        game.giveAReward();
        Dialog reward = ShadowDialog.getLatestDialog();
        assertTrue(reward.isShowing());
        // Clicking the dialog's button closes it; the coin count is checked after that.
        reward.findViewById(R.id.WinnerButtonInfo).performClick();
        assertFalse(reward.isShowing());
        assertEquals(coins + 10, AppHelper.getCoins(game));
    }

    @Test
    public void afterDisableAdvertNoAdIsRequested() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Kept so the test can both drain the main looper and ask whether work is waiting on it.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idle();
        AppHelper.loadInterstitial(a);
        // the requests went out: their no-fill answers wait on the main looper
        assertFalse(main.isIdle());
        main.idle();
        AppHelper.showInterstitial(a);
        // With no ad loaded, showInterstitial starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());

        AppHelper.disableAdvert(a);
        AppHelper.loadInterstitial(a);
        // An idle looper here means this load posted no work.
        assertTrue(main.isIdle());
    }
}
