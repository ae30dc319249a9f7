/*
 * Drives the shop screen in Robolectric through its own buttons and activity results. Each test
 * opens it with an intent whose from_activity picks where back returns to, then drains the main
 * looper so the opening dialog and the coin label exist before reading. Coins, unlimited tips and
 * share flags live in the default shared preferences, so reopening the screen shows what earlier
 * actions stored. Purchases are tested twice: once with no billing service bound, where they are
 * refused, and once with PaidBilling bound through the shadow package manager, where the purchase
 * result unlocks tips, levels and ad removal.
 */
package zalravik.finddifnature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import zalravik.finddifnature.act.BuyActivity;
import zalravik.finddifnature.act.GameActivity;
import zalravik.finddifnature.act.LevelActivity;
import zalravik.finddifnature.act.MenuActivity;
import zalravik.finddifnature.database.LevelDatabase;
import zalravik.finddifnature.database.LevelDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class BuyActivityTest {

    /** A paid billing service, for these tests only: offers every asked item and records consumes. */
    static class PaidBilling extends IInAppBillingService.Stub {
        /**
         * Purchase tokens in the order the screen consumed them; the paid test reads index 0 for
         * the tips purchase.
         */
        final List<String> consumed = new ArrayList<>();

        @Override
        public Bundle getSkuDetails(int version, String pkg, String type, Bundle skus) {
            ArrayList<String> details = new ArrayList<>();
            // Each requested SKU gets a minimal JSON detail holding only its productId, which is
            // enough for the screen to offer the item.
            for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) details.add("{\"productId\":\"" + sku + "\"}");
            Bundle b = new Bundle();
            // Response code 0 is the billing API's OK result, so the screen treats the details
            // list as valid.
            b.putInt("RESPONSE_CODE", 0);
            b.putStringArrayList("DETAILS_LIST", details);
            return b;
        }

        @Override
        public Bundle getBuyIntent(int version, String pkg, String sku, String type, String payload) {
            Bundle b = new Bundle();
            // Each SKU gets its own dummy action, so launching the sender records a distinct
            // request the test can inspect; FLAG_IMMUTABLE is required for PendingIntent creation
            // on newer SDK levels.
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("buy." + sku), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        @Override
        public int consumePurchase(int version, String pkg, String token) {
            // Records the token and reports success, so the screen goes on to grant the item.
            consumed.add(token);
            return 0;
        }
    }

    private static SharedPreferences prefs() {
        // The same default preferences that AppHelper reads, so values written here, such as 35
        // coins, show up on the screen.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static BuyActivity open(int from, int gameId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyActivity.class);
        // from_activity 0 returns to the menu, 1 to the level list, and 2 to the game with this
        // game_id, as the back test traces.
        intent.putExtra("from_activity", from).putExtra("game_id", gameId);
        BuyActivity a = Robolectric.buildActivity(BuyActivity.class, intent).setup().get();
        // Runs the work posted during setup, such as the info dialog, so the assertions see it.
        shadowOf(a.getMainLooper()).idle();
        return a;
    }

    private static String dialogText() {
        // Throws if no dialog has been shown, so callers must first trigger one.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.InfoTextView)).getText().toString();
    }

    /** The "Buy" button right below the given label. */
    private static View buyButton(Activity a, int labelId) {
        View label = a.findViewById(labelId);
        ViewGroup parent = (ViewGroup) label.getParent();
        // Relies on the layout placing each buy button as the next sibling of its label in the
        // same parent.
        return parent.getChildAt(parent.indexOfChild(label) + 1);
    }

    @Test
    public void shopShowsCoinsAndUnpaidPurchasesAndVideoAreUnavailable() {
        // commit writes synchronously, so the balance is stored before the screen reads it.
        prefs().edit().putInt("coins", 35).commit();
        BuyActivity a = open(0, 0);
        assertEquals("35", ((TextView) a.findViewById(R.id.level_coinscount)).getText().toString());
        // Opening the shop shows its info dialog on its own.
        assertEquals(a.getString(R.string.res_buy_info), dialogText());

        // No billing service is bound in this test, so both purchases fall back to the unavailable
        // message.
        buyButton(a, R.id.buy_text_unlimited).performClick();
        assertEquals("In-app purchases temporarily unavailable", dialogText());
        // Clearing the last dialog means the next assertion can only pass on a dialog shown by the
        // second button.
        ShadowDialog.reset();
        buyButton(a, R.id.buy_text_openall).performClick();
        assertEquals("In-app purchases temporarily unavailable", dialogText());
        assertFalse(prefs().getBoolean("isUnlimitedTips", false));

        // With no rewarded video loaded, the offer shows the no-video message and grants no coins.
        a.onRewardedViewDisplay(a.findViewById(R.id.buyDisableAdvertText));
        assertEquals(a.getString(R.string.res_no_video), dialogText());
        assertEquals(35, AppHelper.getCoins(a));
    }

    @Test
    public void paidPurchasesGiveTipsUnlockAllAndDisableAds() throws Exception {
        LevelDatabaseHelper.init();
        Context app = RuntimeEnvironment.getApplication();
        LevelDatabaseHelper helper = new LevelDatabaseHelper(app);
        // Locking level 2 leaves two unlocked levels in group 0, so the later open-all purchase
        // can be seen raising the count to 3.
        helper.getWritableDatabase().execSQL("UPDATE images SET is_locked = 1 WHERE _id = 2");
        helper.close();
        // Registering a service that answers the bind action, and mapping the bind intent to
        // PaidBilling, makes the activity's bind connect to the stub.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForService(store,
                new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        PaidBilling billing = new PaidBilling();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, store, billing);

        BuyActivity a = open(0, 0);
        buyButton(a, R.id.buy_text_unlimited).performClick();
        // Polls until the activity has launched the buy intent's sender; request code 1001 is what
        // the screen later expects in onActivityResult.
        TestSupport.waitUntil(() -> shadowOf(a).getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest tips = shadowOf(a).getLastIntentSenderRequest();
        assertEquals(1001, tips.requestCode);
        // Only productId is read from the purchase data, so the result carries just that.
        Intent data = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"find_nature_tips2\"}");
        a.onActivityResult(1001, Activity.RESULT_OK, data);
        assertTrue(prefs().getBoolean("isUnlimitedTips", false));
        assertTrue(AppHelper.isDisabledAdvert(a));
        // The token the screen consumes has the form inapp:<package>:<sku>.
        assertEquals("inapp:zalravik.finddifnature:find_nature_tips2", billing.consumed.get(0));

        LevelDatabase db = new LevelDatabase(app).open();
        assertEquals(2, db.countUnlocked(0));
        buyButton(a, R.id.buy_text_openall).performClick();
        // Compares references, so this waits for a new request rather than seeing the tips one
        // again.
        TestSupport.waitUntil(() -> shadowOf(a).getLastIntentSenderRequest() != tips);
        // Reuses the same result intent with its productId replaced by the open-all item.
        a.onActivityResult(1001, Activity.RESULT_OK, data.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"find_nature_openall2\"}"));
        assertEquals(3, db.countUnlocked(0));
        db.close();
    }

    @Test
    public void sharesGiveTwentyCoinsOnceAndDisableTheirButtons() {
        BuyActivity a = open(0, 0);
        ViewGroup share = a.findViewById(R.id.share_buttons);
        // One button per ShareTarget in enum order, so an ordinal indexes its button.
        assertEquals(AppHelper.ShareTarget.values().length, share.getChildCount());

        share.getChildAt(AppHelper.ShareTarget.Facebook.ordinal()).performClick();
        Intent facebook = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertTrue(facebook.getDataString().startsWith("https://www.facebook.com/sharer/"));
        // Even a cancelled result from the web share credits 20 coins and refreshes the label.
        shadowOf(a).receiveResult(facebook, Activity.RESULT_CANCELED, null);
        assertEquals(20, AppHelper.getCoins(a));
        assertEquals("20", ((TextView) a.findViewById(R.id.level_coinscount)).getText().toString());
        // A later result with request code 1 adds nothing more, so the reward is paid once.
        a.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(20, AppHelper.getCoins(a));

        View whatsapp = share.getChildAt(AppHelper.ShareTarget.Whatsapp.ordinal());
        whatsapp.performClick();
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(a.getString(R.string.res_social_message)));
        // The send share makes its button unclickable at once, before any result arrives.
        assertFalse(whatsapp.isClickable());
        shadowOf(a).receiveResult(send, Activity.RESULT_OK, null);
        // The second share adds another 20: 20 + 20 = 40.
        assertEquals(40, AppHelper.getCoins(a));

        // A reopened screen reads the stored share flags: the two used targets are disabled, and
        // an unused one stays enabled.
        ViewGroup again = open(0, 0).findViewById(R.id.share_buttons);
        assertFalse(again.getChildAt(AppHelper.ShareTarget.Facebook.ordinal()).isEnabled());
        assertFalse(again.getChildAt(AppHelper.ShareTarget.Whatsapp.ordinal()).isEnabled());
        assertTrue(again.getChildAt(AppHelper.ShareTarget.Twitter.ordinal()).isEnabled());
    }

    @Test
    public void vkShareGoesThroughTheSdkAndFailsQuietly() {
        BuyActivity a = open(0, 0);
        ViewGroup share = a.findViewById(R.id.share_buttons);
        share.getChildAt(AppHelper.ShareTarget.VK.ordinal()).performClick();
        // This share starts no activity; the SDK call stores 8 under the target's key.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(8, prefs().getInt("VK", 0));
        // offline now, so the failed request's error handler says so
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Polls until the failed request's handler shows the not-connected toast.
        TestSupport.waitUntil(() -> a.getString(R.string.res_internet_not_connected).equals(ShadowToast.getTextOfLatestToast()));
        // The failure leaves the screen open.
        assertFalse(a.isFinishing());
        ViewGroup again = open(0, 0).findViewById(R.id.share_buttons);
        // The share button stays disabled on reopening even though the request failed.
        assertFalse(again.getChildAt(AppHelper.ShareTarget.VK.ordinal()).isEnabled());
    }

    @Test
    public void backReturnsWhereTheShopWasOpenedFrom() {
        BuyActivity a = open(0, 0);
        a.onBackPressed();
        // Back finishes the shop and starts the screen chosen by from_activity.
        assertTrue(a.isFinishing());
        assertEquals(MenuActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a = open(1, 0);
        a.onBackPressed();
        assertEquals(LevelActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a = open(2, 3);
        a.onBackPressed();
        Intent game = shadowOf(a).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        // Returning to the game passes on the game_id the shop was opened with.
        assertEquals(3, game.getIntExtra("game_id", 0));
    }
}
