/*
 * Runs one spot-the-difference level. It loads a question and its difference points from
 * LevelDatabase, shows the two pictures in a pair of TouchImageViews, and checks every tap on
 * either picture against the stored points. onCreate wires one shared TapListener to both images,
 * keeps their zoom in step, restores saved marks and the found count, and registers the
 * rewarded-video listener. Each hit marks both images and is saved at once through SaveState; the
 * last hit opens a completion dialog that leads to the next unsolved level. The navigation methods
 * share the inProgress flag, which blocks a second transition until onResume clears it.
 */
package zalravik.finddifnature.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zalravik.finddifnature.App;
import zalravik.finddifnature.AppHelper;
import zalravik.finddifnature.R;
import zalravik.finddifnature.SoundPlayer;
import zalravik.finddifnature.TapListener;
import zalravik.finddifnature.com.particles.StarEffect;
import zalravik.finddifnature.com.blur.BlurLayout;
import zalravik.finddifnature.database.LevelDatabase;
import zalravik.finddifnature.module.PointClass;
import zalravik.finddifnature.module.Question;
import zalravik.finddifnature.sLayuot.AutoResizeTextView;
import zalravik.finddifnature.sLayuot.TouchImageView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.EventObject;

/**
 * Implements StarEffect.EndListener, but its onEndAnim callback is empty, so the end of an effect
 * triggers nothing here.
 */
public class GameActivity extends Activity implements StarEffect.EndListener {
    private static final String TAG = "hjk";
    /**
     * Set to true when a screen transition starts and cleared in onResume. While it is true, the
     * Load* methods other than LoadStartActivity do nothing, and back presses are ignored unless
     * isFinished is true.
     */
    Boolean inProgress = false;
    TapListener tapListener;

    public static MediaPlayer mpBack;
    /**
     * Checked by onBackPressed to allow leaving even while inProgress is set.
     */
    private Boolean isFinished = false;

    TouchImageView topImage;
    TouchImageView bottomImage;


    /**
     * Falls back to 1 only when the intent has no extras. If extras exist but lack the key, getInt
     * gives 0.
     */
    int game_id = 1;
    /**
     * Position of the current picture in its list. The completion dialog stores idPositionItem + 1
     * as the next position.
     */
    int idPositionItem = 1;

    Point touchClickImage;

    /**
     * Counts misses in a row. A hit resets it, and the fifth miss shows the hint suggestion and
     * resets it to 0.
     */
    public int tapCount = 0;
    Boolean videoViewed = false;

    public Question quest = null;
    /**
     * Difference points of the current question, replaced in onCreate by loadPoints. Each point's
     * finded flag is what SaveState writes back.
     */
    ArrayList<PointClass> points = new ArrayList<>();

    /**
     * Starts from the points already flagged as found when the level loads, then grows by one per
     * hit. It is compared with the database total to detect completion.
     */
    int findedCount = 0;

    /**
     * Mark radius before scaling by the screen's density. Because density is forced to 1 here,
     * marks are drawn with a radius of 30 px.
     */
    int radius_draw = 30;

    /**
     * Cancelled and cleared by stopTimer before leaving for the menu.
     */
    private CountDownTimer timer;
    /**
     * Shows coins divided by 10, which is the number of hints the player can afford. For example,
     * 37 coins shows 3.
     */
    TextView textViewCointHint;

    /**
     * Sets the banner frame to 52 dp, or 92 dp on a tablet, and converts that to pixels with the
     * density. For example, at density 2.0 this is 104 px, or 184 px on a tablet. The banner stays
     * hidden until it loads; if loading fails, both the banner and its frame are hidden. The
     * method then sizes a spacer view by screen size.
     */
    private void PrepareBottomAdvert() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        final LinearLayout bottomFrameForAdvert = (LinearLayout)findViewById(R.id.bottomFrameForAdvert);
        if (bottomFrameForAdvert != null) {
            float multiplier = 52.0f;
            // Math.ceil rounds the pixel height up. For example, density 2.625 × 52 = 136.5, which
            // becomes 137 px.
            bottomFrameForAdvert.getLayoutParams().height = (int) Math.ceil(density * multiplier);
            if (isTablet()) {
                multiplier = 92.0f;
                bottomFrameForAdvert.getLayoutParams().height = (int) Math.ceil(density * multiplier);
            }

        }
        // Starts GONE so an empty banner takes no room; onAdLoaded makes it visible.
        final AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdView.setVisibility(View.GONE);
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", AppHelper.getAdRating(this));
        // The request carries the maximum content rating from AppHelper and is tagged for
        // child-directed treatment.
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).tagForChildDirectedTreatment(true).build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(errorCode);
                mAdView.setVisibility(View.GONE);
                bottomFrameForAdvert.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
                bottomFrameForAdvert.setVisibility(View.VISIBLE);
            }

        });
        // The first matching screen-size check sets the spacer height. Screens that match none of
        // the checks keep the _5ssp default.
        float space = getResources().getDimension(R.dimen._5ssp);
        FrameLayout layoutSpace = (FrameLayout) findViewById(R.id.layoutSpace);
        if (MenuActivity.isScreenHeightWidth(this, 800)) {
            space = getResources().getDimension(R.dimen._1ssp);
        } else if (MenuActivity.isScreenHeightWidth(this, 1024)) {
            space = getResources().getDimension(R.dimen._1ssp);
        } else if (MenuActivity.isScreenHeightWidth(this, 1024)) {
            space = getResources().getDimension(R.dimen._1ssp);
        } else if (MenuActivity.isScreenHeightWidth(this, 2220)) {
            space = getResources().getDimension(R.dimen._20ssp);
        }
        layoutSpace.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) space));
    }

    /**
     * Writes the found flags and count for quest.level_id through a fresh database connection that
     * is opened and closed on each call. quest must already be loaded. It runs after every hit and
     * before each navigation, so progress survives leaving the level.
     */
    private void SaveState() {
        LevelDatabase dbAdapter = new LevelDatabase(GameActivity.this);
        dbAdapter.open();
        dbAdapter.updateFinded(points, quest.level_id, findedCount);
        dbAdapter.close();
    }

    /**
     * Returns true when an active network is connected or connecting, and false when there is no
     * active network.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Estimates the diagonal in inches from pixel counts and dpi. For example, 1080×1920 at 420
     * dpi gives 2.57 × 4.57 in, about 5.24 in, so the device is not a tablet; the cutoff is 6.5
     * in.
     */
    private boolean isTablet() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float yInches = dm.heightPixels / dm.ydpi;
        float xInches = dm.widthPixels / dm.xdpi;
        double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);
        return diagonalInches >= 6.5;
    }

    /**
     * Nulling the field after cancelling makes a repeated call do nothing.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Opens the shop with from_activity 2 and the current game_id. This activity is not finished,
     * so returning from the shop resumes it and onResume clears inProgress.
     */
    public void LoadBuyActivity(View view) {
        if (!inProgress) {
            inProgress = true;
            SaveState();
            playSound(R.raw.button_click);

            Intent intent = new Intent(GameActivity.this, BuyActivity.class);
            intent.putExtra("from_activity", 2);
            intent.putExtra("game_id", game_id);
            GameActivity.this.startActivity(intent);
            overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
        }
    }

    /**
     * Saves progress before finishing, then starts a fresh GameActivity for gameId. The current
     * quest.imgId is passed as that activity's idPositionItem. An interstitial is requested after
     * the transition.
     */
    public void LoadGameActivity(int gameId) {
        if (!inProgress) {
            SaveState();
            playSound(R.raw.button_click);

            inProgress = true;
            GameActivity.this.finish();

            Intent intent = new Intent(GameActivity.this, GameActivity.class);
            intent.putExtra("game_id", gameId);
            intent.putExtra("idPositionItem", quest.imgId);

            GameActivity.this.startActivity(intent);
            overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
            AppHelper.showInterstitial(this);
        }
    }

    /**
     * Saves progress, then finishes this activity, so the user returns to the activity beneath it,
     * followed by an interstitial.
     */
    public void LoadLevelActivity() {
        if (!inProgress) {
            SaveState();
            playSound(R.raw.button_click);

            inProgress = true;
            GameActivity.this.finish();

            overridePendingTransition(R.anim.start_level_hide_2, R.anim.start_level_hide);
            AppHelper.showInterstitial(this);
        }
    }

    /**
     * Unlike the other Load* methods, this one does not check inProgress. showMessage is true when
     * the question could not be loaded: the menu then receives the showMessage extra and no click
     * sound plays.
     */
    public void LoadStartActivity(Boolean showMessage) {
        stopTimer();

        if (!showMessage) playSound(R.raw.button_click);
        inProgress = true;
        GameActivity.this.finish();

        Intent intent = new Intent(GameActivity.this, MenuActivity.class);
        if (showMessage) intent.putExtra("showMessage", true);

        GameActivity.this.startActivity(intent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    /**
     * Builds a drawing-cache bitmap of the game header view.
     */
    public void SendCertificateVK() {
        View v1 = findViewById(R.id.game_head);
        v1.getRootView();
        v1.setDrawingCacheEnabled(true);
        v1.buildDrawingCache(true);
        Bitmap bmp = v1.getDrawingCache();
    }

    /**
     * Shows the non-cancelable reward dialog. Its button dismisses the dialog, plays the coin
     * sound, adds 10 coins and re-hides the navigation bar.
     */
    public void ShowInfoCoins() {
        final Dialog dialog = new Dialog(GameActivity.this, R.style.cust_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_winner);

        // The sticky immersive flags hide the navigation bar and need API 19 (KitKat) or later,
        // hence the version check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else {
            //for new api versions.
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        // When AppHelper.count is positive and AppHelper.getRewardCount reports more than it, the
        // stored count moves up to the new value and the dialog shows the 10-coin text and the
        // coin image.
        if (AppHelper.count > 0) {
            int newCount = AppHelper.getRewardCount(this);
            if (newCount > AppHelper.count) {
                AppHelper.count = newCount;
                TextView cnt = (TextView) dialog.findViewById(R.id.WinnerCount);
                if (cnt != null) cnt.setText(" " + 10);

                ImageView img = (ImageView) dialog.findViewById(R.id.WinnerImage);
                if (img != null) img.setImageResource(R.drawable.coin);

                Button bt = (Button) dialog.findViewById(R.id.WinnerButtonInfo);
                bt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        playSound(R.raw.coin);
                        AppHelper.addCoins(GameActivity.this, 10);

                        MenuActivity.hideDialogNavigation(dialog);
                    }
                });
                dialog.show();
            }
        }

        // This listener replaces any earlier one, so a click adds 10 coins whichever branch ran
        // above.
        Button bt = (Button) dialog.findViewById(R.id.WinnerButtonInfo);
        bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                playSound(R.raw.coin);

                AppHelper.addCoins(GameActivity.this, 10);
                MenuActivity.hideDialogNavigation(dialog);
            }
        });

        dialog.show();
    }

    /**
     * Renders message as HTML. LinkMovementMethod makes the anchors in it open when tapped.
     */
    public void ShowInfoMessageLicense(String message) {
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_info);
        MenuActivity.hideDialogNavigation(dialog);

        TextView tw = (TextView) dialog.findViewById(R.id.InfoTextView);
        if (tw != null) {
            tw.setClickable(true);
            tw.setMovementMethod(LinkMovementMethod.getInstance());
            tw.setText(Html.fromHtml(message));
        }

        Button bt = (Button) dialog.findViewById(R.id.dialogButtonInfo);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(R.raw.button_click);
                dialog.dismiss();
                MenuActivity.hideDialogNavigation(dialog);
            }
        });

        dialog.show();
    }

    /**
     * Builds a "Photo by" credit whose link goes to quest.link and whose author is quest.info. It
     * appends the "by" licence string when licence_type is 0, and "by_sa" for any other value.
     */
    public void ShowLicenceInfo(View view) {
        playSound(R.raw.button_click);
        String pureMessage = "<a href='" + quest.link + "'>Photo</a> by " + quest.info + "/";
        String message;
        if (quest.licence_type == 0) {
            message = pureMessage + AppHelper.getStringByName(this, "by");
        } else {
            message = pureMessage + AppHelper.getStringByName(this, "by_sa");
        }

        ShowInfoMessageLicense(message);
    }

    /**
     * Tells the player they need more coins. If a rewarded video is ready, the text adds a
     * see-video hint and the second button plays the video; otherwise that button opens the shop.
     */
    public void ShowNoLifelineMessage() {
        final Dialog dialog = new Dialog(this, R.style.cust_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_no_lifeline);
        MenuActivity.hideDialogNavigation(dialog);

        boolean observedRewardedVideo = AppHelper.isRewardedReady();

        TextView tw = (TextView) dialog.findViewById(R.id.LifelineTextView);
        String text = AppHelper.getStringByName(this, "need_more_coins") + " ";
        if (!observedRewardedVideo) {
            tw.setText(text);
        } else {
            tw.setText(text + AppHelper.getStringByName(this, "game_see_video"));
        }

        Button bt = (Button) dialog.findViewById(R.id.lifeline_close);
        bt.setText(AppHelper.getStringByName(this, "close"));
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(R.raw.button_click);
                dialog.dismiss();
                MenuActivity.hideDialogNavigation(dialog);
            }
        });

        Button shop = (Button) dialog.findViewById(R.id.lifeline_shop);
        if (!observedRewardedVideo) {
            shop.setText(AppHelper.getStringByName(this, "go_to_shop"));
            shop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSound(R.raw.button_click);
                    dialog.dismiss();
                    // The View argument is not used by LoadBuyActivity, so null is passed.
                    LoadBuyActivity(null);
                    MenuActivity.hideDialogNavigation(dialog);
                }
            });
        } else {
            shop.setText(AppHelper.getStringByName(this, "watch_video"));
            shop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSound(R.raw.button_click);
                    dialog.dismiss();
                    // The coins arrive later through the rewarded listener's onRewarded, which
                    // calls giveAReward.
                    AppHelper.showRewarded(GameActivity.this);
                    MenuActivity.hideDialogNavigation(dialog);
                }
            });
        }

        dialog.show();
    }

    /**
     * Runs when unlimited tips are enabled or the player has at least 10 coins. It highlights the
     * first unfound point on both images, plays star bursts there, and charges 10 coins. If every
     * point is already found, only the tip sound plays and nothing is charged. Without enough
     * coins, it shows the no-lifeline dialog.
     */
    public void UseLifeline(View view) {
        boolean unlimitedTips = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isUnlimitedTips", false);
        if (unlimitedTips || (AppHelper.getCoins(this) >= 10)) {
            //buy lifeline
            playSound(R.raw.tip_sound);

            for (int i = 0; i < points.size(); i++) {
                if (!points.get(i).finded) {
                    topImage.UseLifeline(points.get(i).pointX, points.get(i).pointY);
                    bottomImage.UseLifeline(points.get(i).pointX, points.get(i).pointY);
                    // Fires star bursts every 700 ms over 2.1 s at the highlighted point; onFinish
                    // does nothing.
                    new CountDownTimer(2100, 700) {
                        public void onTick(long millisUntilFinished) {
                            // Skips the bursts when extra animations are turned off, but the timer
                            // keeps ticking.
                            if (!AppHelper.isAnimatedMore(getApplicationContext())) return;

                            Point p1 = topImage.lifelinePoint;
                            Bitmap bitmap = App.randomInt(0, 1) == 1 ? MenuActivity.effectStarWhite : MenuActivity.effectStarPink;

                            StarEffect effect = new StarEffect(GameActivity.this, 1000, bitmap, 2000);
                            // Any exception while setting the origin is swallowed, so the burst is
                            // still shot.
                            try {
                                effect.setOrigin(p1.x, p1.y + getResources().getDimension(R.dimen._30ssp));
                            } catch (Exception ex) {

                            }
                            effect.setSpeedRange(0.01f, 0.7f);
                            effect.setAccelerationRange(0.001f, 0.03f);
                            effect.setAngleRange(90f, 360f);
                            effect.setFadeOut(2000, new FastOutSlowInInterpolator());
                            effect.oneShot(topImage, 150);

                            bitmap = App.randomInt(0, 1) == 1 ? MenuActivity.effectStarWhite : MenuActivity.effectStarPink;
                            StarEffect effect2 = new StarEffect(GameActivity.this, 1000, bitmap, 2000);
                            try {
                                // Adds the top image's height to the y coordinate so this burst
                                // appears over the same spot on the bottom picture, with the same
                                // _30ssp offset as the top burst.
                                effect2.setOrigin(topImage.lifelinePoint.x, topImage.lifelinePoint.y + topImage.getHeight() + getResources().getDimension(R.dimen._30ssp));
                            } catch (Exception ex) {

                            }
                            effect2.setSpeedRange(0.01f, 0.7f);
                            effect2.setAccelerationRange(0.001f, 0.03f);
                            effect2.setAngleRange(90f, 360f);
                            effect2.setFadeOut(2000, new FastOutSlowInInterpolator());
                            effect2.oneShot(bottomImage, 150);
                        }

                        public void onFinish() {

                        }
                    }.start();

                    // With unlimited tips, no coins are spent and the hint label stays as it is.
                    if (!unlimitedTips) {
                        AppHelper.spendCoins(this, 10);
                        textViewCointHint.setText(String.valueOf(AppHelper.getCoins(this) / 10));
                    }
                    // Returns after the first unfound point, so each call reveals exactly one
                    // difference.
                    return;
                }
            }

            return;
        }
        playSound(R.raw.button_click);
        ShowNoLifelineMessage();
    }

    /**
     * Stops only when the current zoom exactly equals the maximum. Otherwise it adds 1, for
     * example 1.0 to 2.0, and applies the same value to both images so they stay aligned.
     */
    public void ZoomInClick(View view) {
        playSound(R.raw.button_click);
        float z = topImage.getCurrentZoom();
        if (z == topImage.getMaxZoom()) return;
        z += 1;
        topImage.zoomTo(z);
        bottomImage.zoomTo(z);
    }

    /**
     * Mirrors ZoomInClick: stops only on an exact match with the minimum, otherwise subtracts 1
     * from both images.
     */
    public void ZoomOutClick(View view) {
        playSound(R.raw.button_click);
        float z = topImage.getCurrentZoom();
        if (z == topImage.getMinZoom()) return;
        z -= 1;
        topImage.zoomTo(z);
        bottomImage.zoomTo(z);
    }

    // true when the tap lies closer to the point than the given radius
    public Boolean CheckTap(float posX, float posY, float centerX, float centerY, float radius) {
        // Euclidean distance with a strict less-than, so a tap exactly on the circle misses. For
        // example, a tap at (130,140) against a centre at (100,100) is 50 away; with radius 50 it
        // is a miss, with radius 51 a hit.
        return (float) Math.sqrt(Math.pow(posX - centerX, 2.0) + Math.pow(posY - centerY, 2.0)) < radius;
    }

    /**
     * Created in onCreate only when a question with a nonzero level_id loads.
     */
    private RewardedVideoAd mRewardedVideoAd;
    private Boolean isSamsung = false;

    /**
     * Called from the rewarded-video listener. runOnUiThread runs the dialog code immediately when
     * already on the UI thread and posts it otherwise.
     */
    public void giveAReward() {
        videoViewed = false;
        runOnUiThread(new Runnable() {
            public void run() {
                ShowInfoCoins();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Does not call super, so back never closes the activity by itself. It only leaves through
     * LoadLevelActivity, and does nothing while a transition is in progress unless isFinished is
     * set.
     */
    public void onBackPressed() {
        if (isFinished || !inProgress) LoadLevelActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which is why these calls come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

        decorView.setSystemUiVisibility(uiOptions);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        setContentView(R.layout.activity_game);

        // Runs after setContentView, because it looks up views from the layout.
        PrepareBottomAdvert();

        AppHelper.loadInterstitial(this);

        // Missing keys in existing extras make getInt return 0.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            game_id = extras.getInt("game_id");
            idPositionItem = extras.getInt("idPositionItem");
        }
        points = new ArrayList<>();

        final DisplayMetrics dm = new DisplayMetrics();
        // Density is 1 in this screen's own metrics (the shared resource metrics stay as they
        // are), and this object scales both the loaded points and the drawn marks, so everything
        // in this screen works in raw pixels. With density 1 a mark radius is 30 * 1 = 30.
        dm.density = 1;
        // Captured by the tap listener to show progress as found/total; it may be missing from the
        // layout, so it is null-checked.
        final AutoResizeTextView tw = (AutoResizeTextView) findViewById(R.id.finded_text);

        // One listener serves both images. touchX/touchY are compared against the stored point
        // coordinates, while realX/realY only position the star bursts.
        tapListener = new TapListener() {
            @Override
            public void TapEventEvent(EventObject e, float touchX, float touchY, float realX, float realY, Object source) {
                // Snapshot of the found count. If it is unchanged after the loop, the tap missed
                // every unfound point.
                int tmpCounter = findedCount;
                Log.w(TAG, "tapListener x=" + realX + ", y=" + realY);
                // The loop keeps going after a hit, so one tap inside the radii of two unfound
                // points finds both of them.
                for (int i = 0; i < points.size(); i++) {
                    PointClass point = points.get(i);

                    if (!point.finded) {

                        if (CheckTap(point.pointX, point.pointY, touchX, touchY, point.radius)) {

                            playSound(R.raw.correct);

                            findedCount++;
                            LevelDatabase db = new LevelDatabase(GameActivity.this);
                            db.open();
                            // The total is re-read from the database for this picture and the last
                            // pack on every hit.
                            int all = db.countDifferences(quest.imgId, MenuActivity.getLastGamePackId());
                            db.close();

                            if (tw != null) {
                                String newText = String.valueOf(findedCount) + "/" + String.valueOf(all);
                                tw.setText(newText);
                            }

                            if (findedCount == 5) {
                            }

                            // From the fifth find on, each find adds 1 coin. For example, a level
                            // with 7 differences pays 3 coins, for the 5th, 6th and 7th finds.
                            if (findedCount >= 5) {
                                AppHelper.addCoins(GameActivity.this, 1);
                            }

                            topImage.addMark(point.pointX, point.pointY, radius_draw * dm.density);
                            bottomImage.addMark(point.pointX, point.pointY, radius_draw * dm.density);

                            topImage.refreshMarks();
                            bottomImage.refreshMarks();

                            // The flag is set before SaveState so the saved state includes this
                            // point.
                            points.get(i).finded = true;
                            tapCount = 0;

                            SaveState();

                            // Completion check: the found count equals the database total. It
                            // opens a non-cancelable dialog with a blurred background and
                            // fireworks.
                            if (findedCount == all) {

                                final Dialog dialog = new Dialog(GameActivity.this, R.style.cust_dialog);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_super);
                                dialog.setCancelable(false);

                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                    dialog.getWindow().getDecorView().setSystemUiVisibility(View.GONE);
                                }
                                else {
                                    // for new api versions.
                                    dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                                }

                                final BlurLayout blurLayout = (BlurLayout) dialog.findViewById(R.id.blurLayout);
                                blurLayout.startBlur(GameActivity.this);

                                // For 10 s, every 100 ms it fires a burst at a random x across the
                                // screen width and a random y in the top third. A salute sound
                                // plays when randomInt(0,2) returns 1.
                                new CountDownTimer(10000, 100) {

                                    public void onTick(long millisUntilFinished) {

                                        // Bursts stop once the blur is no longer active, which
                                        // happens after stopBlur on proceed.
                                        if(!blurLayout.isActive()) return;

                                        FrameLayout mFrameLayout = (FrameLayout) dialog.findViewById(R.id.emiter_top);

                                        Bitmap bitmap = App.randomInt(0, 1) == 1 ? MenuActivity.effectStarWhite : MenuActivity.effectStarPink;
                                        StarEffect effect = new StarEffect(mFrameLayout, 500, bitmap, 1200);
                                        effect.setOrigin(App.randomInt(0, MenuActivity.getScreenWidth(getApplicationContext())), App.randomInt(0, MenuActivity.getScreenHeight(getApplicationContext()) / 3));
                                        effect.setSpeedRange(0.01f, 0.9f);
                                        effect.setAccelerationRange(0.001f, 0.1f);
                                        effect.setAngleRange(90f, 360f);
                                        effect.setFadeOut(1200, new FastOutSlowInInterpolator());
                                        effect.oneShot(dialog.findViewById(R.id.emiter_top), 100);

                                        if (App.randomInt(0, 2) == 1)
                                            playSound(R.raw.salut);
                                    }

                                    public void onFinish() {

                                    }
                                }.start();

                                TextView tw = (TextView) dialog.findViewById(R.id.super_super);
                                if (tw != null) tw.setText(AppHelper.getStringByName(GameActivity.this, "super"));
                                tw = (TextView) dialog.findViewById(R.id.super_text);
                                if (tw != null) tw.setText(AppHelper.getStringByName(GameActivity.this, "all_found"));

                                Button bt = (Button) dialog.findViewById(R.id.super_button);
                                bt.setText(AppHelper.getStringByName(GameActivity.this, "proceed"));
                                bt.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        LevelDatabase dbAdapter = new LevelDatabase(GameActivity.this);
                                        dbAdapter.open();
                                        // Looks up the next unsolved level after this one. A
                                        // result of 0 means none is left, so the player returns to
                                        // the level list instead.
                                        int gameId = dbAdapter.findNextUnsolvedId(GameActivity.this, (int) quest.level_id);
                                        blurLayout.stopBlur();
                                        dbAdapter.close();
                                        dialog.dismiss();
                                        if (gameId == 0) {
                                            LoadLevelActivity();
                                        } else {
                                            LoadGameActivity(gameId);
                                            // Stores the next game id, the current pack and the
                                            // next list position as the last game played.
                                            MenuActivity.setLastGameId(gameId, MenuActivity.getLastGamePackId(), idPositionItem + 1);
                                        }

                                        MenuActivity.hideDialogNavigation(dialog);
                                    }
                                });

                                dialog.show();
                                AppHelper.addStatistic(GameActivity.this.getApplicationContext(), "statiscticUser_open_level","1");
                            }

                            // A burst at the tap point, plus a second one shifted down by the top
                            // image's height so it shows on the bottom picture too.
                            if (AppHelper.isAnimatedMore(GameActivity.this)) {
                                Bitmap bitmap = App.randomInt(0, 1) == 1 ? MenuActivity.effectStarWhite : MenuActivity.effectStarPink;
                                StarEffect effect = new StarEffect(GameActivity.this, 500, bitmap, 1200);
                                effect.setOrigin(realX, realY + getResources().getDimension(R.dimen._30ssp));
                                effect.setSpeedRange(0.01f, 0.9f);
                                effect.setAccelerationRange(0.001f, 0.1f);
                                effect.setAngleRange(90f, 360f);
                                effect.setFadeOut(1200, new FastOutSlowInInterpolator());
                                effect.oneShot(topImage, 100);

                                bitmap = App.randomInt(0, 1) == 1 ? MenuActivity.effectStarWhite : MenuActivity.effectStarPink;
                                StarEffect effect2 = new StarEffect(GameActivity.this, 500, bitmap, 1200);
                                effect2.setOrigin(realX, realY + topImage.getHeight() + getResources().getDimension(R.dimen._30ssp));
                                effect2.setSpeedRange(0.01f, 0.9f);
                                effect2.setAccelerationRange(0.001f, 0.1f);
                                effect2.setAngleRange(90f, 360f);
                                effect2.setFadeOut(1200, new FastOutSlowInInterpolator());
                                effect2.oneShot(bottomImage, 100);
                            }

                            AppHelper.addStatistic(GameActivity.this.getApplicationContext(), "statiscticUser_find_dif","1");
                        }
                    }
                }
                // Miss path: plays the error sound and counts the miss. For example, the fifth
                // miss in a row resets the count to 0 and suggests using a hint.
                if (tmpCounter == findedCount) {
                    playSound(R.raw.error);
                    tapCount++;
                    if (tapCount == 5) {
                        tapCount = 0;
                        AppHelper.showDialog(GameActivity.this, AppHelper.getStringByName(GameActivity.this, "use_lifeline"), true);
                    }
                    AppHelper.addStatistic(GameActivity.this.getApplicationContext(), "statiscticUser_bad_click","1");
                }
            }
        };

        textViewCointHint = (TextView) findViewById(R.id.textViewCointHint);
        textViewCointHint.setText(String.valueOf(AppHelper.getCoins(this) / 10));

        topImage = (TouchImageView) findViewById(R.id.image1);
        bottomImage = (TouchImageView) findViewById(R.id.image2);

        topImage.setOnDoneListener(new MenuActivity.OnDoneListener(){
            @Override
            public void onDone(){

            }
        });

        // The two listeners mirror each other: moving or zooming one image copies its zoom and
        // position onto the other through setZoom.
        topImage.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            public void onTouchDown(float touchX, float touchY) {
            }

            public void onMove() {
                bottomImage.setZoom(topImage);
            }

            // Leaves a star trail under the finger on both pictures; the second origin is shifted
            // down by the top image's height.
            public void onTouchMove(float touchX, float touchY) {
                touchClickImage = new Point((int) touchX, (int) touchY);
                if (AppHelper.isAnimatedMore(GameActivity.this)) {
                    Bitmap bitmap = App.randomInt(0, 1) == 1 ? MenuActivity.effectStarWhite : MenuActivity.effectStarPink;
                    StarEffect effect = new StarEffect(GameActivity.this, 500, bitmap, 1000);
                    effect.setOrigin(touchX, touchY);
                    effect.setSpeedRange(0.01f, 0.8f);
                    effect.setAccelerationRange(0.001f, 0.05f);
                    effect.setAngleRange(90f, 360f);
                    effect.setFadeOut(1000, new FastOutSlowInInterpolator());
                    effect.oneShot(topImage, 10);

                    bitmap = App.randomInt(0, 1) == 1 ? MenuActivity.effectStarWhite : MenuActivity.effectStarPink;
                    StarEffect effect2 = new StarEffect(GameActivity.this, 500, bitmap, 1000);
                    effect2.setOrigin(touchX, topImage.getHeight() + touchY);
                    effect2.setSpeedRange(0.01f, 0.8f);
                    effect2.setAccelerationRange(0.001f, 0.05f);
                    effect2.setAngleRange(90f, 360f);
                    effect2.setFadeOut(1000, new FastOutSlowInInterpolator());
                    effect2.oneShot(bottomImage, 10);
                }
            }
        });

        bottomImage.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            public void onTouchDown(float touchX, float touchY) {
            }

            public void onMove() {
                topImage.setZoom(bottomImage);
            }

            public void onTouchMove(float touchX, float touchY) {
                touchClickImage = new Point((int) touchX, (int) touchY);
                if (AppHelper.isAnimatedMore(GameActivity.this)) {
                    Bitmap bitmap = App.randomInt(0, 1) == 1 ? MenuActivity.effectStarWhite : MenuActivity.effectStarPink;
                    StarEffect effect = new StarEffect(GameActivity.this, 500, bitmap, 1000);
                    effect.setOrigin(touchX, touchY);
                    effect.setSpeedRange(0.01f, 0.8f);
                    effect.setAccelerationRange(0.001f, 0.05f);
                    effect.setAngleRange(90f, 360f);
                    effect.setFadeOut(1000, new FastOutSlowInInterpolator());
                    effect.oneShot(topImage, 10);

                    bitmap = App.randomInt(0, 1) == 1 ? MenuActivity.effectStarWhite : MenuActivity.effectStarPink;
                    StarEffect effect2 = new StarEffect(GameActivity.this, 500, bitmap, 1000);
                    effect2.setOrigin(touchX, topImage.getHeight() + touchY);
                    effect2.setSpeedRange(0.01f, 0.8f);
                    effect2.setAccelerationRange(0.001f, 0.05f);
                    effect2.setAngleRange(90f, 360f);
                    effect2.setFadeOut(1000, new FastOutSlowInInterpolator());
                    effect2.oneShot(bottomImage, 10);
                }
            }
        });

        // Both images report taps to the same listener, so a difference can be found by tapping
        // either picture.
        topImage.addTapListener(tapListener);
        bottomImage.addTapListener(tapListener);

        // The connection is closed early when the question is null or its level_id is 0. Otherwise
        // it stays open until the points, found count and total are loaded.
        LevelDatabase dbAdapter = new LevelDatabase(this);
        dbAdapter.open();
        quest = dbAdapter.loadQuestion(game_id);
        if (quest == null || quest.level_id == 0) dbAdapter.close();
        // A missing question sends the player to the menu with a message. A level_id of 0 sends
        // them back to the level list.
        if (quest == null) LoadStartActivity(true);
        else {
            if (quest.level_id == 0) {
                LoadLevelActivity();
            } else {
                TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
                // The title shows "#row №id", and a row of 0 is shown as 1.
                textViewTitle.setText("#" + String.valueOf(quest.img_rowID != 0 ? quest.img_rowID : 1) + " \u2116" + String.valueOf(quest.imgId));

                // Rows 2 and above load JPEG files from filesDir/<row>/. Lower rows resolve img1
                // and img2 as drawable resource names.
                if (quest.img_rowID >= 2) {
                    String path = App.filesDir.getAbsolutePath() + "/" + quest.img_rowID + "/";
                    String path1 = path + quest.img1 + ".jpg";
                    String path2 = path + quest.img2 + ".jpg";

                    Bitmap bmp1 = App.loadBitmap(GameActivity.this, path1);
                    topImage.setImageBitmap(bmp1);

                    topImage.imagePath = quest.img_rowID + "/" + quest.img1;

                    Bitmap bmp2 = App.loadBitmap(GameActivity.this, path2);
                    bottomImage.setImageBitmap(bmp2);
                    bottomImage.imagePath = quest.img_rowID + "/" + quest.img2;

                } else {
                    int playResId = getResources().getIdentifier(quest.img1, "drawable", getPackageName());
                    int playResId2 = getResources().getIdentifier(quest.img2, "drawable", getPackageName());

                    topImage.setImageResource(playResId);
                    bottomImage.setImageResource(playResId2);
                }

                // Points are scaled by the density forced to 1, so they stay in raw pixels,
                // matching the marks.
                GameActivity.this.points = dbAdapter.loadPoints(quest, dm.density);

                // Restores marks for differences found earlier and rebuilds findedCount from them.
                for (int i = 0; i < points.size(); i++) {
                    PointClass point = points.get(i);
                    if (point.finded) {
                        topImage.addMark(point.pointX, point.pointY, dm.density * radius_draw);
                        bottomImage.addMark(point.pointX, point.pointY, dm.density * radius_draw);
                        findedCount++;
                    }
                }

                // Refreshes the marks only when at least one was added.
                if (findedCount > 0) {
                    topImage.refreshMarks();
                    bottomImage.refreshMarks();
                }

                if (tw != null) {
                    // leftStep holds the total number of differences. When it is 0, the total is
                    // counted, stored for the level and used instead. For example, with 7
                    // differences the label becomes "0/7" and leftStep is saved as 7.
                    String newText = String.valueOf(findedCount) + "/" + String.valueOf(quest.leftStep);
                    if (quest.leftStep == 0) {
                        int all = dbAdapter.countDifferences(quest.imgId, MenuActivity.getLastGamePackId());
                        dbAdapter.updateLeftStep((int) quest.level_id, all);
                        quest.leftStep = all;
                        newText = String.valueOf(findedCount) + "/" + String.valueOf(quest.leftStep);
                    }
                    tw.setText(newText);
                }

                dbAdapter.close();

                // Awarding the reward goes through giveAReward. When a video is closed, the next
                // one is loaded so it is ready for the following hint request.
                mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
                mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewarded(RewardItem rewardItem) {
                        giveAReward();
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {
                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                        AppHelper.loadRewarded(GameActivity.this);
                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int errorCode) {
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

                    @Override
                    public void onRewardedVideoCompleted() {
                    }
                });
            }
        }
    }

    /**
     * Releases the header background and the activity's views after super.onDestroy. Any exception
     * during cleanup is ignored so destruction finishes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            App app = (App) getApplication();
            View viewToBeSaved = findViewById(R.id.game_head);
            app.clearBackground(viewToBeSaved);
            AppHelper.clearActivityViews(this);
        }catch (Exception ex){}
    }

    @Override
    public void onEndAnim(){}

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Clearing inProgress here lets navigation work again after returning from the shop.
     */
    public void onResume() {
        super.onResume();
        inProgress = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Plays the sound only when sound is enabled in the app settings.
     */
    public void playSound(Integer idResource){
        if(AppHelper.isSounded(this)) SoundPlayer.play(idResource);
    }
}
