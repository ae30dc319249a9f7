/*
 * Runs the store screen, where coins and unlocks are earned through Google Play in-app billing,
 * rewarded video ads and social sharing. onCreate binds the billing service, starts loading a
 * rewarded video and builds one share button per AppHelper.ShareTarget. Purchases go BuySomething
 * → Play purchase screen (request 1001) → onActivityResult, which consumes the item and applies
 * its unlock. A finished share also returns through onActivityResult, where the isSocialClicked
 * flag grants 20 coins. A watched video grants 10 coins through giveAReward and the ShowInfoCoins
 * dialog. Back navigation returns to the screen named by the from_activity extra.
 */
package zalravik.finddifnature.act;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import zalravik.finddifnature.App;
import zalravik.finddifnature.AppHelper;
import zalravik.finddifnature.R;
import zalravik.finddifnature.SoundPlayer;
import zalravik.finddifnature.com.blur.BlurLayout;
import zalravik.finddifnature.database.LevelDatabase;
import zalravik.finddifnature.sLayuot.AutoResizeTextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyActivity extends Activity {

    /**
     * Product ids sent to billing and compared with the productId in purchase and SKU-detail JSON;
     * each decides which unlock onActivityResult applies.
     */
    final static String ITEM_SKU_OPENAll = "find_nature_openall2";
    final static String ITEM_SKU_TIPS = "find_nature_tips2";
    public static String[] sMyScope = {"wall", "photos"};
    /**
     * Null until the billing service connects, which happens some time after bindService returns;
     * BuySomething skips all work while it is null.
     */
    IInAppBillingService mService;
    /**
     * Sets and clears mService as Play's billing service connects and disconnects.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }

    };
    /**
     * Chooses where back goes: 0 menu, 1 level list, 2 the game given by game_id; any other value
     * makes back do nothing.
     */
    int from_activity = 0;
    int game_id = 0;
    /**
     * Set just before a share is launched and cleared by the next onActivityResult, whatever its
     * request code, which then adds 20 coins.
     */
    public boolean isSocialClicked = false;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Set once a navigation method has called finish, so a second back press or click cannot start
     * another screen.
     */
    private Boolean inProgress = false;
    private Boolean videoViewed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        }
        setContentView(R.layout.activity_buy);

        // Explicit package plus action, the binding form the billing service requires; the
        // connection result arrives later in mServiceConn.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        // Loading starts here so that a video may be ready by the time the user taps the rewarded
        // button.
        LoadRewarded(this);

        UpdateCoins();

        // game_id is read only when the caller is the game (2), because StartGameActivity needs it
        // to reopen that game.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            from_activity = extras.getInt("from_activity");
            if(from_activity==2) {
                game_id = extras.getInt("game_id");
            }
        }

        CreateShareButtons();

        AutoResizeTextView buy_text_unlimited = (AutoResizeTextView) findViewById(R.id.buy_text_unlimited);
        if(buy_text_unlimited!=null)
            buy_text_unlimited.setTextAutoSize(AppHelper.getStringByName(BuyActivity.this, "unlimited_tips"));

        AutoResizeTextView buy_text_openall = (AutoResizeTextView) findViewById(R.id.buy_text_openall);
        if(buy_text_openall!=null)
            buy_text_openall.setTextAutoSize(AppHelper.getStringByName(BuyActivity.this, "open_all"));

        AutoResizeTextView buyDisableAdvertText = (AutoResizeTextView) findViewById(R.id.buyDisableAdvertText);
        if(buyDisableAdvertText!=null)
            buyDisableAdvertText.setTextAutoSize(AppHelper.getStringByName(BuyActivity.this, "advert_disable_text"));

        // Shows the buy_info dialog only when AppHelper.consumeFirstBuyShow returns true.
        if(AppHelper.consumeFirstBuyShow(this)){
            AppHelper.showDialog(BuyActivity.this, AppHelper.getStringByName(BuyActivity.this, "buy_info"), true);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only if the service connected; any exception during teardown is swallowed so
        // that destruction always completes.
        try {
            if (mService != null) {
                unbindService(mServiceConn);
            }
            App app = (App) this.getApplication();
            app.clearBackground(findViewById(R.id.buy_head));
            AppHelper.clearActivityViews(this);
        } catch (Exception e) {

        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows the video only once it has loaded; otherwise it tells the user through the no_video
     * dialog.
     */
    public void onRewardedViewDisplay(View v){
        playSound(R.raw.button_click);
        if(mRewardedVideoAd!=null && mRewardedVideoAd.isLoaded()){
            if (mRewardedVideoAd != null) {
                mRewardedVideoAd.show();
            }
        }else
            AppHelper.showDialog(this, AppHelper.getStringByName(this, "no_video"), true);
    }

    /**
     * Gets the shared rewarded-video instance once, then, only if no ad is loaded yet, requests
     * one and attaches the listener. A loaded ad is left as is, so calling this again is cheap.
     * Exceptions are swallowed, so ad failures never reach the screen.
     */
    public void LoadRewarded(Activity activity) {

        try{
            if (mRewardedVideoAd == null) {
                mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
            }

            if (mRewardedVideoAd != null &&!mRewardedVideoAd.isLoaded()) {

                Bundle extras = new Bundle();

                mRewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000",
                        new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).tagForChildDirectedTreatment(true).build());

                // Only two callbacks act: onRewarded grants the reward, and
                // onRewardedVideoAdClosed starts the next load.
                mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewarded(RewardItem reward) {
                        giveAReward();
                    }

                    @Override
                    public void onRewardedVideoAdLoaded() {
                    }

                    @Override
                    public void onRewardedVideoAdOpened() {
                    }

                    @Override
                    public void onRewardedVideoStarted() {
                    }

                    // The shown ad is used up on close, so a new one is requested for the next
                    // tap.
                    @Override
                    public void onRewardedVideoAdClosed() {
                        LoadRewarded(BuyActivity.this);
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {
                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    }

                    @Override
                    public void onRewardedVideoCompleted() {
                    }

                });
            }
        } catch (Exception e){

        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen on its own; one of the three
        // navigation methods does that.
        if(!inProgress){
            if (from_activity == 0)
                LoadStartActivity();
            if (from_activity == 1)
                LoadLevelActivity();
            if (from_activity == 2)
                StartGameActivity();
        }
    }

    /**
     * Closes the screen without opening another one, unlike onBackPressed.
     */
    public void onBackClick(View v)  {
        finish();
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {

        // Runs before the request-code check, so any return, including a cancelled share, pays the
        // 20 coins once per click.
        if (isSocialClicked) {
            isSocialClicked = false;
            AddCoins(20);
        }

        // 1001 is the request code BuySomething gives the Play purchase screen; the purchase JSON
        // arrives in INAPP_PURCHASE_DATA.
        if (requestCode == 1001) {

            if (data != null) {

                String jsonPurchaseInfo = data.getStringExtra("INAPP_PURCHASE_DATA");

                if (resultCode == RESULT_OK) {

                    try {

                        JSONObject jo = new JSONObject(jsonPurchaseInfo);
                        String productId = jo.getString("productId");
                        String packageName = getPackageName();

                        // Consumes with the same "inapp:package:product" string BuySomething
                        // passed as the payload, so the item can be bought again.
                        mService.consumePurchase(3, getPackageName(),
                                "inapp:" + packageName + ":" + productId);

                        // Either product also turns adverts off; open-all unlocks every level in
                        // the database, and tips sets a preference flag.
                        if (productId.equals(ITEM_SKU_OPENAll)) {
                            AppHelper.disableAdvert(this);
                            OpenAllLevels();
                        }

                        if (productId.equals(ITEM_SKU_TIPS)) {
                            AppHelper.disableAdvert(this);
                            GiveUnlimitedTips();
                        }

                    } catch (RemoteException | JSONException e) {
                    }
                }
            }

        }

    }

    /**
     * Like the other two navigation methods, it plays the click, sets inProgress, finishes this
     * screen, then opens the target with the shared enter/exit animation.
     */
    public void LoadStartActivity() {

        if(!inProgress){
            playSound(R.raw.button_click);
            inProgress = true;
            finish();
            Intent intent = new Intent(this, MenuActivity.class);
            startActivity(intent);
            overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
        }

    }

    public void LoadLevelActivity() {

        if(!inProgress){
            playSound(R.raw.button_click);
            inProgress = true;
            finish();
            Intent intent = new Intent(this, LevelActivity.class);
            startActivity(intent);
            overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
        }
    }

    /**
     * Passes game_id back so that GameActivity reopens the game the user came from.
     */
    public void StartGameActivity() {
        if (!inProgress)
        {
            playSound(R.raw.button_click);
            inProgress = true;
            finish();

            Intent intent = new Intent(this, GameActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("game_id", game_id);
            intent.putExtras(bundle);

            startActivity(intent);
            overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
        }
    }

    /**
     * Posts to the UI thread so callers on other threads can refresh the coin label; the value is
     * read from AppHelper each time, not cached.
     */
    public void UpdateCoins() {
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              TextView coincount = (TextView) findViewById(R.id.level_coinscount);
                              int coins = AppHelper.getCoins(BuyActivity.this);
                              if (coincount != null) {
                                  coincount.setText(String.valueOf(coins));
                              }
                          }
                      }
        );

    }

    /**
     * Plays the coin sound, toasts the amount, stores it through AppHelper and refreshes the
     * label; e.g. a share gives "taked_coins: 20".
     */
    private void AddCoins(int count) {
        playSound(R.raw.coin);
        Toast.makeText(this, AppHelper.getStringByName(this, "taked_coins")+ ": " + count, Toast.LENGTH_SHORT).show();
        AppHelper.addCoins(this, count);
        UpdateCoins();
    }

    /**
     * Shows the not-connected dialog and returns false when offline, so callers only need to test
     * the result.
     */
    public Boolean CheckOnline() {
        if (!this.isOnline()) {
            AppHelper.showDialog(this, AppHelper.getStringByName(this, "internet_not_connected"), true);
            return false;
        }
        return true;
    }

    /**
     * With no active network, getActiveNetworkInfo returns null and this gives false; a network
     * that is still connecting counts as online.
     */
    public boolean isOnline()
    {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ActNetInfo = cm.getActiveNetworkInfo();
        return (ActNetInfo != null && ActNetInfo.isConnectedOrConnecting());
    }

    /**
     * The packageName argument is not read. The enabled state comes from preferences only once,
     * when the button is built, so a used target stays disabled on later visits.
     */
    private ImageButton GenerateBtn(final AppHelper.ShareTarget socials, String packageName) {
        final ImageButton button = new ImageButton(getApplicationContext());
        AppHelper.setBackground(getApplicationContext(), button, R.color.trans);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A stored 8 under the target's enum name marks that target as already used.
        boolean isEnabled = preferences.getInt(socials.name(), 0) != 8;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setLayoutParams(params);
        button.setEnabled(isEnabled);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playSound(R.raw.button_click);
                // Offline clicks show the dialog and change nothing, so the target is not marked
                // as used.
                if(CheckOnline()) {

                    isSocialClicked = true;
                    SharedPreferences.Editor editor = preferences.edit();
                    // Marked before the share starts, so a cancelled or failed share still uses up
                    // the target.
                    editor.putInt(socials.name(), 8);
                    editor.apply();
                    if (socials == AppHelper.ShareTarget.Facebook) {
                        ShareFacebook();
                    } else if (socials == AppHelper.ShareTarget.VK) {
                        ShareToVK();
                    } else {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        String text = "";

                        shareIntent.setPackage("");

                        v.setClickable(false); //after click disable button

                        // Only ordinals 1, 3, 5 and 6 get the share message; any other target
                        // sends empty text.
                        switch (socials.ordinal()) {
                            case 1:
                                text = AppHelper.getStringByName(BuyActivity.this, "social_message") +" https://share.example/app";
                                break;
                            case 3:
                                text = AppHelper.getStringByName(BuyActivity.this, "social_message") +" https://share.example/app";
                                break;
                            case 5:
                                text = AppHelper.getStringByName(BuyActivity.this, "social_message") +" https://share.example/app";
                                break;
                            case 6:
                                text = AppHelper.getStringByName(BuyActivity.this, "social_message") +" https://share.example/app";
                                break;
                            default:
                                text = "";
                                break;
                        }

                        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                        // Request code 1 is only a marker; onActivityResult pays through
                        // isSocialClicked, not through this code.
                        startActivityForResult(shareIntent, 1);
                    }
                }
            }
        });

        return button;
    }

    /**
     * Adds one button per ShareTarget value in enum order. The icon is the drawable named "share_"
     * plus the lower-cased target name, e.g. VK uses share_vk.
     */
    public void CreateShareButtons() {
        LinearLayout shareButtons = (LinearLayout) findViewById(R.id.share_buttons);
        for (AppHelper.ShareTarget target : AppHelper.ShareTarget.values()) {
            ImageButton button = GenerateBtn(target, "");
            button.setImageResource(getResources().getIdentifier("share_" + target.name().toLowerCase(), "drawable", getPackageName()));
            // One equal share of the row each, in place of GenerateBtn's MATCH_PARENT width.
            shareButtons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
    }

    public void buyClickUnlimitedTip(View view){
        BuySomething(ITEM_SKU_TIPS);
    }

    public void buyClickOpenAll(View view){
        BuySomething(ITEM_SKU_OPENAll);
    }

    /**
     * Checks billing first, then queries the SKU details and, if the item is listed, opens Play's
     * purchase screen with request code 1001. Failures in any step are swallowed, so the user sees
     * nothing happen.
     */
    public void BuySomething(String itemToBuy) {
        playSound(R.raw.button_click);
        if(!AppHelper.isBillingAvailable(this))
            AppHelper.showDialog(BuyActivity.this, "In-app purchases temporarily unavailable", true);
        else{
            ArrayList<String> skuList = new ArrayList<>();
            skuList.add(itemToBuy);
            final Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
            // One-element array so the anonymous Runnable can assign the result to a final local.
            final Bundle[] skuDetails = new Bundle[1];
            // The remote billing calls run on a new thread rather than the UI thread.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        if (mService != null) {
                            skuDetails[0] = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
                            int response = skuDetails[0].getInt("RESPONSE_CODE");
                            // Any non-zero response code ends the attempt without feedback.
                            if (response == 0) {
                                ArrayList<String> responseList = skuDetails[0].getStringArrayList("DETAILS_LIST");

                                for (String thisResponse : responseList) {
                                    JSONObject object = new JSONObject(thisResponse);
                                    String sku = object.getString("productId");

                                    if (sku.equals(itemToBuy)) {

                                        String packageName = getPackageName();
                                        Bundle buyIntentBundle = null;

                                        // The fourth argument is the developer payload;
                                        // onActivityResult rebuilds the same string for
                                        // consumePurchase.
                                        buyIntentBundle = mService.getBuyIntent(3, getPackageName(), sku, "inapp", "inapp:" + packageName + ":" + itemToBuy);

                                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                                        if (pendingIntent != null) {
                                            // The purchase result returns to onActivityResult with
                                            // request code 1001.
                                            startIntentSenderForResult(pendingIntent.getIntentSender(),
                                                    1001, new Intent(), 0, 0, 0);
                                        } else {
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (IntentSender.SendIntentException e) {
                    } catch (RemoteException e) {
                    } catch (JSONException e) {
                    }
                }
            }).start();
        }
    }

    /**
     * Sets the isUnlimitedTips preference; apply writes in the background, so the method returns
     * at once.
     */
    private void GiveUnlimitedTips() {
        //update data
        SharedPreferences pref =  PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isUnlimitedTips", true);
        editor.apply();
    }

    /**
     * Opens the level database, unlocks every level and closes it again in the same call.
     */
    private void OpenAllLevels() {
        //open, unlock all and close
        LevelDatabase adapter = new LevelDatabase(this);
        adapter.open();
        adapter.unlockAll();
        adapter.close();
    }

    public void ShareToVK() {
        playSound(R.raw.button_click);
        SendLinkVK();
    }

    /**
     * Two chained VK requests: uploadWallPhotoRequest sends the launcher icon, then on success a
     * wall post carries the share message. Errors in either step are only reported when the device
     * is offline.
     */
    public void SendLinkVK() {

        Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        VKRequest request = VKApi.uploadWallPhotoRequest(new VKUploadImage(image, VKImageParameters.pngImage()), 0L, 0);
        // The bitmap is recycled once the request has been built, before it runs.
        image.recycle();

        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                // Takes the first photo of the upload response.
                VKApiPhoto uploadedPhoto = ((VKPhotoArray) response.parsedModel).get(0);

                VKAttachments attachments = new VKAttachments();

                VKApi.wall().post(VKParameters.from("message",
                        AppHelper.getStringByName(BuyActivity.this, "social_message") + " https://share.example/app", "attachments", attachments)).executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        super.onComplete(response);
                    }

                    @Override
                    public void onError(VKError error) {

                        // Other VK errors are ignored with no message.
                        if (!isOnline()) {
                            Toast.makeText(getApplicationContext(), AppHelper.getStringByName(BuyActivity.this, "internet_not_connected"), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }

            @Override
            public void onError(VKError error) {

                if (!isOnline()) {
                    Toast.makeText(getApplicationContext(), AppHelper.getStringByName(BuyActivity.this, "internet_not_connected"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Prefers an installed Facebook app: the plain-text send intent is limited to the first
     * resolved package starting with com.facebook.katana. With no such app, a Facebook web sharer
     * URL is opened instead.
     */
    public void ShareFacebook() {
        if (this.CheckOnline()) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://share.example/app");
            List<ResolveInfo> resInfos = getPackageManager()
                    .queryIntentActivities(shareIntent, 0);
            boolean fbAppFound = false;
            for (ResolveInfo ri : resInfos) {
                if (ri.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                    // facebook app is installed.
                    shareIntent.setPackage(ri.activityInfo.packageName);
                    fbAppFound = true;
                    break;
                }
            }

            // The web fallback replaces the whole intent, so the EXTRA_TEXT set above is not used.
            if (!fbAppFound) {
                String url = "https://www.facebook.com/sharer/sharer.php?u="
                        +"https://share.example/app";
                shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            // Either path returns with request code 1, and onActivityResult then pays the share
            // coins.
            startActivityForResult(shareIntent, 1);
        }
    }

    //WINNER
    public void giveAReward(){
        // Called from the ad listener; the dialog is built on the UI thread through runOnUiThread.
        videoViewed = false;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ShowInfoCoins();
            }
        });
    }

    /**
     * Builds a non-cancelable blurred dialog whose button stops the blur, adds 10 coins and
     * refreshes the label. The first block only fills in the texts and image when AppHelper.count
     * is positive and the stored reward count exceeds it, e.g. count 3 and stored 4 updates count
     * to 4.
     */
    public void ShowInfoCoins() {
        final Dialog dialog = new Dialog(BuyActivity.this, R.style.cust_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_winner);
        final BlurLayout blurLayout = (BlurLayout) dialog.findViewById(R.id.blurLayout);
        // The blur is started here and stopped only in the button handler, since the dialog cannot
        // be cancelled.
        blurLayout.startBlur(BuyActivity.this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else {
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        }

        dialog.setCancelable(false);

        if (AppHelper.count > 0) {
            int count = AppHelper.getRewardCount(this);
            if (count > AppHelper.count) {
                AppHelper.count = count;

                TextView countText = (TextView) dialog.findViewById(R.id.WinnerCount);
                if (countText != null)
                    countText.setText(" " + 10);

                countText = (TextView) dialog.findViewById(R.id.WinnerTextView);
                if (countText != null)
                    countText.setText(AppHelper.getStringByName(this, "your_winning"));

                ImageView img = (ImageView) dialog.findViewById(R.id.WinnerImage);
                if (img != null)
                    img.setImageResource(R.drawable.coin);

                dialog.findViewById(R.id.WinnerButtonInfo).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        blurLayout.stopBlur();
                        dialog.dismiss();
                        playSound(R.raw.coin);
                        AppHelper.addCoins(BuyActivity.this, 10);
                        UpdateCoins();

                        MenuActivity.hideDialogNavigation(dialog);

                    }
                });
                dialog.show();
            }
        }

        // These lines run in every case: they rebind the button to the same 10-coin handler and
        // show the dialog.
        TextView countText = (TextView) dialog.findViewById(R.id.WinnerCount);
        countText = (TextView) dialog.findViewById(R.id.WinnerTextView);
        ImageView img = (ImageView) dialog.findViewById(R.id.WinnerImage);
        dialog.findViewById(R.id.WinnerButtonInfo).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                blurLayout.stopBlur();
                dialog.dismiss();
                playSound(R.raw.coin);
                AppHelper.addCoins(BuyActivity.this, 10);
                UpdateCoins();
                MenuActivity.hideDialogNavigation(dialog);
            }
        });
        dialog.show();
    }

    /**
     * Plays only when sound is turned on in AppHelper's settings; the Integer is unboxed for
     * SoundPlayer.
     */
    public void playSound(Integer soundId) {
        if (AppHelper.isSounded(this)) {
            SoundPlayer.play(soundId.intValue());
        }
    }
}
