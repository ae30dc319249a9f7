/*
 * Runs the main menu: a three-page ViewPager (menu, packs, levels) plus the rating, settings,
 * statistics, license and exit dialogs. Page fragments are never kept in fields;
 * MyAdapter.getItemFrag finds them again in the support FragmentManager each time they are needed.
 * Launch methods start GameActivity, LevelActivity or BuyActivity, and the inProgress and
 * inProgressGame_load flags block repeated taps until onResume clears them. The last played game,
 * pack and item position are stored in default SharedPreferences by setLastGameId and read back by
 * the continue button. Two loops run for decoration: a CountDownTimer that spawns star bursts, and
 * a Handler runnable, live between onResume and onPause, that sweeps a counter through
 * onScrollLevelAnimate to drive the layered background.
 */
package zalravik.finddifnature.act;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import zalravik.finddifnature.App;
import zalravik.finddifnature.AppHelper;
import zalravik.finddifnature.R;
import zalravik.finddifnature.SoundPlayer;
import zalravik.finddifnature.com.animation.AnimationHelper;
import zalravik.finddifnature.com.particles.StarEffect;
import zalravik.finddifnature.com.blur.BlurLayout;
import zalravik.finddifnature.database.LevelDatabase;
import zalravik.finddifnature.fragment.LevelsFragment;
import zalravik.finddifnature.fragment.MenuFragment;
import zalravik.finddifnature.fragment.PackFragment;
import zalravik.finddifnature.module.Question;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MenuActivity extends AppCompatActivity {

    public MyAdapter adapter;
    public ViewPager viewPager;

    /**
     * Layout that star bursts are drawn into, both from touches and from starTimer. The level and
     * pack list transitions hide it.
     */
    LinearLayout start_body_head;

    private static final String DIALOG_ERROR = "dialog_error";
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    private static final int forInstall = 50;

    private boolean isRating, isAchiv;
    /**
     * StartLevelShow passes inProgressLevel_load to UpdatePageLevels as its done flag.
     * StartGameActivity sets inProgressGame_load and onResume clears it, so only one game launch
     * happens per visit to this screen.
     */
    public boolean inProgressLevel_load = false, inProgressGame_load = false;
    /**
     * inProgress is set by every launch method and by the list-show listeners, and cleared only in
     * onResume. While it is true, AskExit, the shop buttons, GoToLeaders and clickStartLevelShow
     * do nothing.
     */
    private boolean showMessage, showLevelList, inProgress;
    /**
     * Replaced by a fresh list on each UpdatePageLevels or UpdatePagePackLevels call, so it always
     * holds the most recent load.
     */
    ArrayList<Question> levelsList;
    GridView myQuestGridView;
    ListView myQuestListView;

    public int firstVisibleLevelItem;
    private boolean mResolvingError = false;
    /**
     * Both star-burst sources choose one of these two bitmaps at random for each burst.
     */
    public static Bitmap effectStarPink, effectStarWhite;

    int itemSelPos = 0;

    /**
     * Counter that timerRunnable moves one step per tick between 0 and 1000. It stands in for a
     * scroll offset fed to onScrollLevelAnimate.
     */
    int startTimeAnim = 0;
    boolean startReversAnim = false;
    /**
     * Handler() binds to the looper of the thread that creates the activity, which is the main
     * thread, so timerRunnable may touch views.
     */
    Handler timerHandler = new Handler();
    CountDownTimer starTimer;
    /**
     * Each run moves the counter by one and reposts itself after 30 ms, so one sweep from 0 to
     * 1000 takes at least about 30 s. onResume starts the loop and onPause removes it.
     */
    Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {

            // Direction flips at the ends. For example, 999 rises to 1000, and the next run sees
            // >= 1000, sets reverse and steps down to 999. At 0 it turns up again, so the counter
            // bounces between 0 and 1000.
            if (startTimeAnim >= 1000)
                startReversAnim = true;
            else if (startTimeAnim <= 0)
                startReversAnim = false;

            if (startReversAnim)
                startTimeAnim--;
            else if (!startReversAnim)
                startTimeAnim++;

            // Counter values 0..1000 reach onScrollLevelAnimate as firstVisibleItem, which gives
            // FI values of 0..100.
            onScrollLevelAnimate(startTimeAnim, 0);

            timerHandler.postDelayed(this, 30);
        }
    };


    /**
     * Callback that the UpdatePage* helpers run once their data is ready.
     */
    public interface OnDoneListener {
        public void onDone();
    }

    /**
     * When done is true and a listener exists, the listener runs at once and nothing is loaded.
     * Otherwise all questions are read from LevelDatabase with arguments (-1, false), the list
     * view's fast scroll is turned off, and the listener is posted to the list view. A done of
     * true with a null listener still takes the loading path. The position argument is not read.
     */
    private void UpdatePageLevels(final Boolean done, final int position, final OnDoneListener mOnDoneListener) {
        if (done && mOnDoneListener != null) mOnDoneListener.onDone();
        else {
            LevelDatabase db = new LevelDatabase(this);

            db.open();
            levelsList = new ArrayList<Question>();
            // The database is opened, read and closed around this single call, so no connection
            // stays open between page updates.
            levelsList.addAll(db.loadQuestions(-1, false));
            db.close();
            // An empty result returns before the listener is posted. The caller's onDone then
            // never runs, and the list is never shown.
            if (levelsList == null || levelsList.size() == 0) return;

            myQuestListView.setFastScrollEnabled(false);
            myQuestListView.setFastScrollAlwaysVisible(false);

            // Posting to the list view queues the callback behind that view's pending work instead
            // of running it inline. Any exception thrown by the listener is swallowed.
            myQuestListView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mOnDoneListener != null) mOnDoneListener.onDone();
                    } catch (Exception e) {
                    }
                }
            });
        }
    }


    /**
     * Works like UpdatePageLevels, but it loads only the questions returned by loadGroup for the
     * given id (onCreate passes the last pack id) and targets the grid view. It has no done
     * short-circuit. An empty group skips the listener.
     */
    private void UpdatePagePackLevels(int idLevel, final int position, final OnDoneListener mOnDoneListener) {

        LevelDatabase db = new LevelDatabase(this);

        db.open();
        levelsList = new ArrayList<Question>();
        levelsList.addAll(db.loadGroup(idLevel));
        db.close();
        if (levelsList == null || levelsList.size() == 0) return;

        myQuestGridView.setFastScrollEnabled(false);
        myQuestGridView.setFastScrollAlwaysVisible(false);

        myQuestGridView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mOnDoneListener != null) mOnDoneListener.onDone();
                } catch (Exception e) {
                }
            }
        });
    }


    /**
     * Loads nothing. Both flags are ignored, and the listener runs synchronously on the caller's
     * thread.
     */
    private void UpdatePagePacks(final Boolean done, final int position, final OnDoneListener mOnDoneListener) {
        if (mOnDoneListener != null) mOnDoneListener.onDone();
    }

    /**
     * Returns true when the rating dialog has not been answered yet, or when the app's versionCode
     * differs from the one stored under "codeVersion". As a side effect it stores the current
     * code. For example, on first run the stored 0 differs from versionCode 5, so 5 is saved and
     * true is returned. A later launch on version 5 with "isAsked" set returns false. If package
     * info cannot be read, it returns false without touching preferences.
     */
    private Boolean checkPrefer() {

        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (pInfo == null) return false;

        int versionCode = pInfo.versionCode;

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        Boolean isAsked = defaultSharedPreferences.getBoolean("isAsked", false);

        int codeVersion_save = defaultSharedPreferences.getInt("codeVersion", 0);

        Boolean codeVersion_changed = false;
        // The new code is written as soon as a change is seen, so a version change makes this
        // return true only on the first check after an upgrade.
        if (codeVersion_save != versionCode) {
            SharedPreferences.Editor medit_code = defaultSharedPreferences.edit();
            medit_code.putInt("codeVersion", versionCode);
            medit_code.apply();
            codeVersion_changed = true;
        }

        if (!isAsked || codeVersion_changed) return true;

        return false;
    }


    /**
     * Pager pages are fixed: 0 is the menu, 1 the packs and 2 the levels. Any other position falls
     * back to a menu page. count sets the page count and starts at 3.
     */
    public static class MyAdapter extends FragmentPagerAdapter {

        /**
         * Must be set with setContext before the pager creates pages. getItem hands it to each
         * fragment, and getItemFrag casts it to MenuActivity.
         */
        Context mContext;
        int count = 3;

        MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }


        public void setCount(int count) {
            this.count = count;
        }


        public void setContext(Context context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = new MenuFragment().setContext(mContext);
                    break;
                case 1:
                    fragment = new PackFragment().start(mContext);
                    break;
                case 2:
                    fragment = new LevelsFragment().setContext(mContext);
                    break;
                default:
                    fragment = new MenuFragment().setContext(mContext);
            }
            return fragment;
        }

        /**
         * Scans the fragments currently held by the activity's support FragmentManager and returns
         * the first one whose type matches the position. The result is null when that page has not
         * been created yet or when the position is outside 0..2. This relies on the manager
         * holding at most one instance of each page type.
         */
        public Fragment getItemFrag(int position) {
            Fragment fragment = null;
            List<Fragment> fragments = ((MenuActivity) mContext).getSupportFragmentManager().getFragments();
            for (Fragment _fragment : fragments) {
                if ((position == 0 && _fragment instanceof MenuFragment) ||
                        (position == 1 && _fragment instanceof PackFragment) ||
                        (position == 2 && _fragment instanceof LevelsFragment)) {
                    return _fragment;
                }
            }

            return fragment;
        }
    }

    /**
     * Plays the to_middle animation on the dialog's bodyDialog view and dismisses the dialog only
     * when the animation ends. The dialog layout must contain bodyDialog. The animation is loaded
     * through App.getContext(), so the method needs no activity and can be static.
     */
    public static void closeDialog(final Dialog dialog) {
        final Animation animationHide = AnimationUtils.loadAnimation(App.getContext(), R.anim.to_middle);
        animationHide.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.bodyDialog).startAnimation(animationHide);
    }

    /**
     * Calls SoundPlayer only while the sound setting is on, so every click sound in this screen
     * follows the settings toggle.
     */
    public void playSound(Integer res) {
        if (AppHelper.isSounded(this))
            SoundPlayer.play(res);
    }


    /**
     * Defaults to 1 when nothing has been saved, so callers cannot tell "never played" from
     * "played game 1".
     */
    public static int getLastGameId() {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        int lastId = defaultSharedPreferences.getInt("lastGameId", 1);
        return lastId;
    }

    /**
     * Same default of 1 as getLastGameId. Read when continuing a game and when onCreate shows the
     * last pack.
     */
    public static int getLastGamePackId() {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        int lastId = defaultSharedPreferences.getInt("lastGamePackId", 1);
        return lastId;
    }

    /**
     * Stored under "idPositionItem", with a default of 1.
     */
    public static int getLastGamePositionItemId() {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        int lastId = defaultSharedPreferences.getInt("idPositionItem", 1);
        return lastId;
    }

    /**
     * All three values go into one editor and one apply(), so they are saved together under the
     * keys the three getters above read.
     */
    public static void setLastGameId(int id, int idPack, int idPositionItem) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit();
        editor.putInt("lastGameId", id);
        editor.putInt("lastGamePackId", idPack);
        editor.putInt("idPositionItem", idPositionItem);
        editor.apply();
    }

    /**
     * Divides by densityDpi / 160. For example, at 480 dpi the scale is 3, so 90 px becomes 30 dp.
     */
    public static float convertPixelsToDp(Context context, float px) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int dpi = metrics.densityDpi;
        float scale = dpi / 160f;
        float dp = px / scale;
        return dp;
    }

    /**
     * Inverse of convertPixelsToDp: at 480 dpi, 30 dp becomes 90 px.
     */
    public static float convertDpToPixel(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int dpi = metrics.densityDpi;
        float scale = dpi / 160f;
        float pixel = dp * scale;
        return pixel;
    }


    /**
     * Display.getSize reports the area available to the app, which can be smaller than the
     * physical panel. isScreenHeightWidth uses getRealSize instead.
     */
    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenHeight = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            Point size = new Point();
            display.getSize(size);
            screenHeight = size.y;
        } else {
            screenHeight = display.getHeight();
        }
        return screenHeight;
    }

    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
        } else {
            screenWidth = display.getWidth();
        }
        return screenWidth;
    }

    /**
     * Shows the rating prompt over a blurred background. "Rate" and "never ask" both set
     * "isAsked", which makes checkPrefer return false until the next version change. "Later" only
     * resets "rate_count" to 0, so onCreate's rate_count >= 10 condition fails until that count
     * grows again.
     */
    public void AskRate() {

        final Dialog dialog = new Dialog(MenuActivity.this, R.style.cust_dialog);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.body_dialog_back);

        // requestWindowFeature must come before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_ask_rate);

        hideDialogNavigation(dialog);

        final BlurLayout blurLayout = (BlurLayout) dialog.findViewById(R.id.blurLayout);
        blurLayout.startBlur(this);

        TextView textViewMiddle = (TextView) dialog.findViewById(R.id.rate_header);
        textViewMiddle.setText(AppHelper.getStringByName(this, "rate_text"));

        Button yesBtn = (Button) dialog.findViewById(R.id.dialogButtonRate);
        yesBtn.setText(AppHelper.getStringByName(this, "rate"));
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuActivity.this.playSound(R.raw.button_click);
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MenuActivity.this).edit();

                editor.putBoolean("isAsked", true);
                editor.apply();

                dialog.dismiss();
                // Tries the store app's market: scheme first. If no installed app handles it,
                // ActivityNotFoundException sends the same package id to the web store page
                // instead.
                String str = "market://details?id=" + MenuActivity.this.getPackageName();
                try {
                    MenuActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(str)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + MenuActivity.this.getPackageName())));
                }
                blurLayout.stopBlur();
                hideDialogNavigation(dialog);
            }
        });

        Button noBtn = (Button) dialog.findViewById(R.id.dialogButtonCancelRate);
        noBtn.setText(AppHelper.getStringByName(this, "never_ask"));
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuActivity.this.playSound(R.raw.button_click);
                dialog.cancel();
                blurLayout.stopBlur();
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MenuActivity.this).edit();
                editor.putBoolean("isAsked", true); //not ask again
                editor.apply();
            }
        });

        Button laterBtn = (Button) dialog.findViewById(R.id.dialogButtonLater);
        laterBtn.setText(AppHelper.getStringByName(this, "ask_later"));
        laterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuActivity.this.playSound(R.raw.button_click);
                dialog.cancel();
                blurLayout.stopBlur();
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MenuActivity.this).edit();
                editor.putInt("rate_count", 0); //zero reset count
                editor.apply();
            }
        });

        dialog.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Moves the pager one page back, then restores the menu buttons. The checks below read
     * getCurrentItem after the move, so they act on the page just reached. On page 0 this clears
     * PackFragment.needsRefresh and hides the pack list. On page 1 it clears LevelsFragment.opened
     * and hides the levels grid.
     */
    public void onBackClick(View v) {
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        if (getLastGameId() > 1 && adapter.getItemFrag(1) != null && getLastGameId() > 1)
            ((MenuFragment) adapter.getItemFrag(0)).getView().findViewById(R.id.start_continuegame).setVisibility(View.VISIBLE);
        findViewById(R.id.start_playPack).setVisibility(View.VISIBLE);

        if (viewPager.getCurrentItem() == 0) {
            // With needsRefresh false, onPageScrolled snaps any swipe away from page 0 back again,
            // so the packs page opens only through clickStartPackShow.
            PackFragment.needsRefresh = false;
            if (adapter.getItemFrag(1) != null)
                ((PackFragment) adapter.getItemFrag(1)).packList.setVisibility(View.GONE);
        }


        if (viewPager.getCurrentItem() == 1) {
            LevelsFragment.opened = false;
            if (((LevelsFragment) adapter.getItemFrag(2)).gridView != null) {
                ((LevelsFragment) adapter.getItemFrag(2)).gridView.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.textViewTitle)).setText("Списки уровней");
            }
        }
    }

    /**
     * On the packs or levels page, back behaves like the on-screen back button. On the menu page
     * it opens the exit dialog, unless a launch is in progress.
     */
    @Override
    public void onBackPressed() {
        if(viewPager.getCurrentItem() >= 1){
            onBackClick(null);
            return;
        }
        if (!inProgress) {
            AskExit();
        }
    }


    /**
     * Unlike StartBuyActivity, this finishes the menu before starting the shop, so returning from
     * the shop does not come back to this instance. Both pass from_activity = 0.
     */
    public void LoadBuyActivity(View view) {

        if (inProgress) return;
        playSound(R.raw.button_click);

        inProgress = true;

        finish();
        final Intent intent = new Intent(this, BuyActivity.class);
        intent.putExtra("from_activity", 0);
        startActivity(intent);

        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    /**
     * Uses the active network only, and counts a connection that is still being set up as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Compares the physical screen height (getRealSize) with margin and accepts values within 100
     * px either side. For example, at height 1920 a margin of 1850 gives 1820 <= 1850 and 2020 >=
     * 1850, so true. A margin of 1800 gives 1820 > 1800, so false.
     */
    public static boolean isScreenHeightWidth(Context context, int margin) {

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        int size = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            Point size_point = new Point();
            display.getRealSize(size_point);

            size = size_point.y;
        } else {
            size = display.getHeight();
        }


        if (size == margin) return true;

        if ((size - 100) <= margin && size + 100 >= margin) {
            return true;
        }
        return false;
    }


    /**
     * Checks the AppHelper.items list, not the package manager. A null list gives false.
     */
    public Boolean isAppInstalled(String packageName) {
        if (AppHelper.items == null) return false;
        int size = AppHelper.items.size();
        for (int i = 0; i < size; i++) {
            if (AppHelper.items.get(i).equals(packageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Shows the coin reward dialog. It cannot be cancelled, so the coins are credited only through
     * its button.
     */
    public void ShowInfoCoins(int coins) {


        final Dialog dialog = new Dialog(MenuActivity.this, R.style.cust_dialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_winner);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else {
            View decorView = this.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }


        /*set text*/

        TextView WinnerCount = (TextView) dialog.findViewById(R.id.WinnerCount);
        // The leading space separates the number from whatever sits before it in the layout.
        if (WinnerCount != null) WinnerCount.setText(" " + coins);

        TextView WinnerTextView = (TextView) dialog.findViewById(R.id.WinnerTextView);
        if (WinnerTextView != null) WinnerTextView.setText(AppHelper.getStringByName(this, "your_winning"));

        ImageView WinnerImage = (ImageView) dialog.findViewById(R.id.WinnerImage);
        if (WinnerImage != null) WinnerImage.setImageResource(R.drawable.coin);
        /*set text*/

        Button dialogButtonCustom = (Button) dialog.findViewById(R.id.WinnerButtonInfo);

        final int finalCoins = coins;
        dialogButtonCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

                playSound(R.raw.coin);

                // Coins are added before the pending amount is cleared to 0.
                AppHelper.addCoins(MenuActivity.this, Integer.valueOf(finalCoins));
                AppHelper.setPendingCoins(MenuActivity.this, 0);

                hideDialogNavigation(dialog);
            }
        });
        dialog.show();
    }

    /**
     * A dialog has its own window and decor view, so the activity's immersive flags do not reach
     * it and are applied again here. On KitKat and later, navigation is hidden with sticky
     * immersive mode.
     */
    public static void hideDialogNavigation(Dialog dialog) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = dialog.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else {
            View decorView = dialog.getWindow().getDecorView();

            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Each setting is written to AppHelper the moment it changes. The dialog has no save step, and
     * closing it only stops the blur and plays the close animation.
     */
    public void SettingsClick(View v) {

        playSound(R.raw.button_click);

        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_settings);

        hideDialogNavigation(dialog);

        Animation animationBody = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.from_middle);
        dialog.findViewById(R.id.bodyDialog).startAnimation(animationBody);

        final BlurLayout blurLayout = (BlurLayout) dialog.findViewById(R.id.blurLayout);
        blurLayout.startBlur(this);


        TextView dialog_settings_header = (TextView) dialog.findViewById(R.id.dialog_settings_header);
        if (dialog_settings_header != null)
            dialog_settings_header.setText(AppHelper.getStringByName(this, "settings"));


        TextView dialog_settings_sound_text = (TextView) dialog.findViewById(R.id.dialog_settings_soundtext);
        if (dialog_settings_sound_text != null)
            dialog_settings_sound_text.setText(AppHelper.getStringByName(this, "sound"));

        final ImageButton dialog_settings_sound = (ImageButton) dialog.findViewById(R.id.dialog_settings_sound);

        if (dialog_settings_sound != null) {

            if (AppHelper.isSounded(this))
                dialog_settings_sound.setImageResource(R.drawable.checked);
            else
                dialog_settings_sound.setImageResource(R.drawable.unchecked);


            dialog_settings_sound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is stored before the click plays. Turning sound on therefore gives
                    // an audible click, and turning it off stays silent, because playSound checks
                    // the stored setting.
                    boolean flag = !AppHelper.isSounded(MenuActivity.this);

                    AppHelper.setSounded(MenuActivity.this, flag);
                    playSound(R.raw.button_click);
                    if (flag)
                        dialog_settings_sound.setImageResource(R.drawable.checked);
                    else
                        dialog_settings_sound.setImageResource(R.drawable.unchecked);
                }
            });
        }


        final ImageButton dialog_settings_anim = (ImageButton) dialog.findViewById(R.id.dialog_settings_anim);

        if (dialog_settings_anim != null) {

            if (AppHelper.isAnimatedMore(this))
                dialog_settings_anim.setImageResource(R.drawable.checked);
            else
                dialog_settings_anim.setImageResource(R.drawable.unchecked);


            dialog_settings_anim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean flag = !AppHelper.isAnimatedMore(MenuActivity.this);

                    AppHelper.setAnimatedMore(MenuActivity.this, flag);
                    playSound(R.raw.button_click);
                    if (flag)
                        dialog_settings_anim.setImageResource(R.drawable.checked);
                    else
                        dialog_settings_anim.setImageResource(R.drawable.unchecked);
                }
            });
        }

        SeekBar dialog_settings_sound_seek = (SeekBar) dialog.findViewById(R.id.dialog_settings_speedScroll);
        if (dialog_settings_sound_seek != null) {

            // Progress is set before the listener is attached, so loading the stored value does
            // not write it back or change the friction.
            dialog_settings_sound_seek.setProgress(AppHelper.getSpeedScroll(this));

            dialog_settings_sound_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    AppHelper.setSpeedScroll(MenuActivity.this, progress);
                    // Friction is (7 - speed) / 10 + 0.01, so a higher speed means less friction.
                    // For example, speed 2 gives 0.51 and speed 7 gives 0.01. It applies live only
                    // when the packs fragment exists.
                    if (adapter.getItemFrag(1) != null)
                    ((PackFragment) adapter.getItemFrag(1)).packList.setFriction(((7 - AppHelper.getSpeedScroll(getApplicationContext())) / 10f) + 0.01f);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    playSound(R.raw.button_click);
                }
            });
        }


        Button dialogButtonCustom = (Button) dialog.findViewById(R.id.dialogButtonInfo);
        if (dialogButtonCustom != null)
            dialogButtonCustom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSound(R.raw.button_click);
                    blurLayout.stopBlur();
                    closeDialog(dialog);
                    hideDialogNavigation(dialog);
                }
            });

        dialog.show();
    }


    /**
     * Shows three counters read from preferences, each converted with String.valueOf.
     */
    public void StatisticsClick(View v) {

        playSound(R.raw.button_click);

        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_statistic);

        hideDialogNavigation(dialog);

        final Animation animationBody = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.from_middle);
        dialog.findViewById(R.id.bodyDialog).startAnimation(animationBody);

        final BlurLayout blurLayout = (BlurLayout) dialog.findViewById(R.id.blurLayout);
        blurLayout.startBlur(this);

        TextView ScountFindDif = (TextView) dialog.findViewById(R.id.dialog_statistics_find_dif);
        TextView ScountOpenLevel = (TextView) dialog.findViewById(R.id.dialog_statistics_open_level);
        TextView ScountBadClick = (TextView) dialog.findViewById(R.id.dialog_statistics_bad_click);

        ScountFindDif.setText(String.valueOf(AppHelper.getPrefInt(getApplicationContext(), "statiscticUser_find_dif")));
        ScountOpenLevel.setText(String.valueOf(AppHelper.getPrefInt(getApplicationContext(), "statiscticUser_open_level")));
        ScountBadClick.setText(String.valueOf(AppHelper.getPrefInt(getApplicationContext(), "statiscticUser_bad_click")));

        Button dialogButtonCustom = (Button) dialog.findViewById(R.id.dialogButtonInfo);
        if (dialogButtonCustom != null)
            dialogButtonCustom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSound(R.raw.button_click);
                    blurLayout.stopBlur();
                    closeDialog(dialog);
                    hideDialogNavigation(dialog);
                }
            });

        dialog.show();
    }


    /**
     * Because getLastGameId defaults to 1, this check also passes when nothing was saved, and game
     * 1 then starts. isContinueGame = true keeps the stored item position unchanged.
     */
    public void clickStartContinueGameShow(View v) {
        if (getLastGameId() > 0) {
            if (AppHelper.isAnimatedMore(this)) {
                AnimationHelper animationHelper = AnimationHelper.with(this);
                animationHelper.animate(v);
            }

            StartGameActivity(getLastGameId(), getLastGamePackId(), getLastGamePositionItemId(), true);
        }
    }

    /**
     * Opens LevelActivity over the menu, as StartBuyActivity opens the shop; onResume clears
     * inProgress.
     */
    public void clickStartLevelShow(View v) {
        if (inProgress) return;
        if (AppHelper.isAnimatedMore(this)) {
            AnimationHelper animationHelper = AnimationHelper.with(this);
            animationHelper.animate(v);
        }

        playSound(R.raw.button_click);
        inProgress = true;
        startActivity(new Intent(this, LevelActivity.class));
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    /**
     * Setting needsRefresh lets onPageScrolled allow leaving page 0. The pack list is made visible
     * before the pager moves to page 1.
     */
    public void clickStartPackShow(View v) {

        if (AppHelper.isAnimatedMore(this)) {
            AnimationHelper animationHelper = AnimationHelper.with(this);
            animationHelper.animate(v);
        }

        PackFragment.needsRefresh = true;

        // With setOffscreenPageLimit(1), page 1 is created while page 0 shows, which is what this
        // lookup depends on.
        if (((PackFragment) adapter.getItemFrag(1)).packList != null) {
            ((PackFragment) adapter.getItemFrag(1)).packList.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.textViewTitle)).setText("Списки уровней");
        }

        viewPager.setCurrentItem(1);
    }

    /**
     * UpdatePagePacks runs the listener at once, so everything below happens synchronously. With
     * anim, the head slides out and start_body_head is hidden only when its animation ends.
     * Without anim, the views switch immediately. inProgress stays true until onResume.
     */
    public void StartPackShow(final boolean anim) {

        UpdatePagePacks(inProgressLevel_load, 0, new OnDoneListener() {
            @Override
            public void onDone() {

                inProgress = true;

                myQuestListView.setVisibility(View.VISIBLE);


                final Animation animationBack = AnimationUtils.loadAnimation(App.getContext(), R.anim.start_level_show);
                animationBack.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        start_body_head.setVisibility(View.GONE);
                        myQuestListView.setVisibility(View.VISIBLE);
                    }
                });
                final FrameLayout frameLayoutTopMenu = (FrameLayout) findViewById(R.id.frameLayoutTopMenu);
                frameLayoutTopMenu.setVisibility(View.VISIBLE);
                if (anim) {
                    start_body_head.startAnimation(animationBack);
                    myQuestListView.startAnimation(AnimationUtils.loadAnimation(App.getContext(), R.anim.start_level_show_2));
                    frameLayoutTopMenu.startAnimation(AnimationUtils.loadAnimation(App.getContext(), R.anim.start_level_show_top));
                } else {
                    start_body_head.setVisibility(View.GONE);
                    myQuestListView.setVisibility(View.VISIBLE);
                }
                ((TextView) findViewById(R.id.textViewTitle)).setText("Списки уровней");
            }
        });
    }


    /**
     * Runs only when no launch is in progress. The listener runs at once when inProgressLevel_load
     * is true. Otherwise it runs after the levels load, and it never runs when the load returns
     * nothing.
     */
    public void StartLevelShow(boolean anim) {

        if (!inProgress)
            UpdatePageLevels(inProgressLevel_load, 0, new OnDoneListener() {
                @Override
                public void onDone() {

                    inProgress = true;

                    myQuestListView.setVisibility(View.VISIBLE);


                    final Animation animationBack = AnimationUtils.loadAnimation(App.getContext(), R.anim.start_level_show);
                    animationBack.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            start_body_head.setVisibility(View.GONE);
                            myQuestListView.setVisibility(View.VISIBLE);
                        }
                    });

                    if (anim) {
                        start_body_head.startAnimation(animationBack);
                        myQuestListView.startAnimation(AnimationUtils.loadAnimation(App.getContext(), R.anim.start_level_show_2));
                    } else {
                        start_body_head.setVisibility(View.GONE);
                        myQuestListView.setVisibility(View.VISIBLE);
                    }
                }
            });

        if (inProgressLevel_load) return;
    }


    /**
     * Before launching, asks LevelDatabase for the next unsolved id after idLevel - 1 and resets
     * that level; a result of 0 skips the reset. Database failures are swallowed, so the game
     * still starts. A new game stores position + 1 and a continued game stores the position as
     * saved. For example, tapping item 4 stores 5, and continuing later reads 5 and keeps it. Only
     * game_id and idPositionItem are passed as extras; the pack id is only stored.
     */
    public void StartGameActivity(final int idLevel, final int idPack, final int positionItem, boolean isContinueGame) {

        if (inProgressGame_load) return;

        playSound(R.raw.button_click);

        try {
            LevelDatabase db = new LevelDatabase(this);
            db.open();
            int lastId = db.findNextUnsolvedId(this, idLevel - 1);
            if (lastId != 0)
                db.resetLevel(this, lastId);
            db.close();
        } catch (Exception e) {
        }

        int newPositionItem = positionItem;

        if (!isContinueGame)
            newPositionItem = newPositionItem + 1;

        setLastGameId(idLevel, idPack, newPositionItem);

        // Set before startActivity, so a second tap before onResume returns early.
        inProgressGame_load = true;
        final Intent intent = new Intent(this, GameActivity.class);
        intent.putExtra("game_id", idLevel);
        intent.putExtra("idPositionItem", newPositionItem);
        startActivity(intent);
        overridePendingTransition(R.anim.start_level_show_2, R.anim.start_level_show);
    }

    public void GoToLeaders(View view) {
        if (inProgress) return;
        playSound(R.raw.button_click);
    }


    /**
     * Keeps the menu in the back stack. onResume clears inProgress when the user returns.
     */
    public void StartBuyActivity(View view) {

        if (inProgress) return;
        playSound(R.raw.button_click);

        inProgress = true;

        final Intent intent = new Intent(this, BuyActivity.class);
        intent.putExtra("from_activity", 0);
        startActivity(intent);

        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }


    /**
     * Renders msg as HTML. setClickable together with LinkMovementMethod makes the links in it
     * respond to taps.
     */
    public void ShowInfoMessageLicense(String msg) {


        final Dialog dialog = new Dialog(MenuActivity.this, R.style.cust_dialog_promo);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_info);

        hideDialogNavigation(dialog);


        /*set text*/

        TextView InfoTextView = (TextView) dialog.findViewById(R.id.InfoTextView);
        if (InfoTextView != null) {
            InfoTextView.setClickable(true);
            InfoTextView.setMovementMethod(LinkMovementMethod.getInstance());
            InfoTextView.setText(Html.fromHtml(msg));
        }
        /*set text*/

        Button dialogButtonCustom = (Button) dialog.findViewById(R.id.dialogButtonInfo);
        dialogButtonCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSound(R.raw.button_click);
                dialog.dismiss();

                hideDialogNavigation(dialog);
            }
        });
        dialog.show();
    }


    public void ShowLicense(View v) {
        playSound(R.raw.button_click);
        ShowInfoMessageLicense(AppHelper.getStringByName(this, "license_start"));
    }


    /**
     * "Yes" finishes the activity and "No" only closes the dialog. Cancelling the dialog with back
     * or an outside touch also finishes the activity.
     */
    public void AskExit() {

        if (inProgress) return;

        playSound(R.raw.button_click);

        final Dialog dialog = new Dialog(this, R.style.cust_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exit);

        hideDialogNavigation(dialog);

        TextView dialog_message = (TextView) dialog.findViewById(R.id.CustomTextView);
        dialog_message.setText(AppHelper.getStringByName(this, "exit_game"));


        final BlurLayout blurLayout = (BlurLayout) dialog.findViewById(R.id.blurLayout);
        blurLayout.startBlur(this);

        Button dialogButtonCustom = (Button) dialog.findViewById(R.id.dialogButtonCustom);
        dialogButtonCustom.setText(AppHelper.getStringByName(this, "yes"));
        dialogButtonCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSound(R.raw.button_click);
                blurLayout.stopBlur();
                dialog.dismiss();
                hideDialogNavigation(dialog);
                finish();
            }
        });

        Button dialogButtonCancelCustom = (Button) dialog.findViewById(R.id.dialogButtonCancelCustom);
        dialogButtonCancelCustom.setText(AppHelper.getStringByName(this, "no"));
        dialogButtonCancelCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSound(R.raw.button_click);
                blurLayout.stopBlur();
                dialog.dismiss();
                hideDialogNavigation(dialog);
            }
        });

        // dismiss() does not fire this listener, so both buttons bypass it. Only cancelling the
        // dialog reaches this listener.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                blurLayout.stopBlur();
                finish();
            }
        });

        dialog.show();
    }


    /** Called when the activity is first created. */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Request window without title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window flags and features are set before setContentView, as requestWindowFeature
        // requires.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else {
            View decorView = this.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }

        setContentView(R.layout.activity_menu);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Global scale relative to a 580 px tall reference. For example, a 1160 px tall display
        // gives 2.0.
        AppHelper.scaleFactor = (metrics.heightPixels / 580f);


        if (!AppHelper.markLaunched(this)) {
        }

        // When the caller passes showLevelList, the menu head is hidden at once, and the grid for
        // the last pack is shown further down.
        Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            showMessage = arguments.getBoolean("showMessage");
            showLevelList = arguments.getBoolean("showLevelList");

            if (showLevelList)
                findViewById(R.id.start_body_head).setVisibility(View.GONE);
        }


        myQuestListView = (ListView) findViewById(R.id.myQuestListView);

        myQuestGridView = (GridView) findViewById(R.id.myQuestGridView);

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        int rate_count = defaultSharedPreferences.getInt("rate_count", 0);

        // The rating prompt needs all four conditions. Because && short-circuits, checkPrefer, and
        // with it the stored version code, runs only while online.
        if (isOnline() && checkPrefer() && AppHelper.getLaunchCount(this) >= 10 && rate_count >= 10) {
            AskRate();
        }

        // Credits 500 coins when consumeFirstStart returns true.
        if (AppHelper.consumeFirstStart(this))
            AppHelper.addCoins(this, 500);

        start_body_head = (LinearLayout) findViewById(R.id.start_body_head);
        // With animations on, each ACTION_MOVE spawns a 15-particle burst at the touch point.
        // Returning false leaves the event to the layout's own handling.
        start_body_head.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                float x = event.getX();
                float y = event.getY();

                if (!AppHelper.isAnimatedMore(MenuActivity.this)) return false;

                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {

                } else if (action == MotionEvent.ACTION_MOVE) {

                    // White when App.randomInt(0, 1) returns 1, pink otherwise.
                    Bitmap bitmap = App.randomInt(0, 1) == 1 ? effectStarWhite : effectStarPink;

                    StarEffect effect = new StarEffect(MenuActivity.this, 500, bitmap, 1200);

                    effect.setOrigin(x, y);
                    effect.setScaleRange(0.01f, 0.8f);
                    effect.setSpeedRange(0.01f, 0.1f);
                    effect.setRotationSpeedRange(90f, 360f);
                    effect.setFadeOut(1200L, new FastOutSlowInInterpolator());
                    effect.oneShot(start_body_head, 15);
                }
                return false;
            }
        });

        // Shows the last pack's levels in the grid, and retitles the top bar with that pack's
        // number once the load finishes.
        if (showLevelList) {
            myQuestListView.setVisibility(View.GONE);
            myQuestGridView.setVisibility(View.VISIBLE);

            UpdatePagePackLevels(getLastGamePackId(), 0, new OnDoneListener() {
                @Override
                public void onDone() {
                    myQuestListView.setVisibility(View.GONE);
                    myQuestGridView.setVisibility(View.VISIBLE);

                    findViewById(R.id.frameLayoutTopMenu).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.textViewTitle)).setText("Список №" + String.valueOf(getLastGamePackId()));
                }
            });
        }


        // One burst per second for 100 s, kept 10% of the screen width away from each edge. For
        // example, at 1080 px wide, x falls in 108..971. onDestroy cancels it.
        starTimer = new CountDownTimer(100 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (AppHelper.isAnimatedMore(getApplicationContext())) {

                    // The margin comes from the width but is also subtracted from the height. On a
                    // 1080 x 1920 screen it is 108, so y falls in 108..1811.
                    int randMaring = getScreenWidth(getApplicationContext()) / 10;

                    Bitmap bitmap = App.randomInt(0, 1) == 1 ? effectStarWhite : effectStarPink;
                    StarEffect effect = new StarEffect(MenuActivity.this, 500, bitmap, 2200);

                    int wRand = new Random().nextInt(getScreenWidth(getApplicationContext()) - (randMaring * 2)) + randMaring;
                    int hRand = new Random().nextInt(getScreenHeight(getApplicationContext()) - (randMaring * 2)) + randMaring;

                    effect.setOrigin(wRand, hRand);

                    effect.setScaleRange(0.01f, 0.8f);
                    effect.setSpeedRange(0.01f, 0.1f);
                    effect.setRotationSpeedRange(90f, 360f);
                    effect.setFadeOut(2200L, new FastOutSlowInInterpolator());
                    effect.oneShot(start_body_head, 25);
                }
            }

            @Override
            public void onFinish() {

            }
        }.start();


        // setContext runs before setAdapter so that pages created by the pager receive a context.
        adapter = new MyAdapter(getSupportFragmentManager());

        adapter.setContext(this);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // Keeps the neighbouring pages of the current page alive, so getItemFrag finds them.
        viewPager.setOffscreenPageLimit(1);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.w("вап", position + ", " + positionOffset + ", " + positionOffsetPixels);

                // Acts as a page lock. Dragging off page 0 snaps back unless needsRefresh was set,
                // and dragging off page 1 snaps back unless LevelsFragment.opened is true.
                if (position == 0 && positionOffset > 0.0f) {
                    if (!PackFragment.needsRefresh) {
                        viewPager.setCurrentItem(0);
                        findViewById(R.id.frameLayoutTopMenu).setVisibility(View.INVISIBLE);
                    }
                }

                if (position == 1 && positionOffset > 0.0f) {
                    if (!LevelsFragment.opened) {
                        viewPager.setCurrentItem(1);
                    }
                }

                final FrameLayout frameLayoutTopMenu = (FrameLayout) findViewById(R.id.frameLayoutTopMenu);

                // The position >= 0 part is always true, so the top menu shows once the drag
                // reaches 95% toward the next page or the pager sits past page 0. For example,
                // position 0 with offset 0.96 shows it, and offset 0.5 takes the hide branch.
                if (((position >= 0 && positionOffset >= 0.95) || position > 0)) {
                    if (frameLayoutTopMenu.getVisibility() == View.INVISIBLE) {
                        frameLayoutTopMenu.setVisibility(View.VISIBLE);
                        frameLayoutTopMenu.startAnimation(AnimationUtils.loadAnimation(App.getContext(), R.anim.alpha_show));
                        if (adapter.getItemFrag(1) != null) {
                            ((PackFragment) adapter.getItemFrag(1)).packList.setVisibility(View.VISIBLE);
                            ((PackFragment) adapter.getItemFrag(1)).packList.startAnimation(AnimationUtils.loadAnimation(App.getContext(), R.anim.alpha_show));
                        }
                    }
                } else {
                    // The tag guards against restarting the hide animation on every scroll
                    // callback. It is set to 1 while alpha_hide plays and back to 0 when it ends.
                    // The tag must already hold text that parses as an int before the first
                    // scroll.
                    if (frameLayoutTopMenu.getVisibility() == View.VISIBLE &&
                            Integer.valueOf(String.valueOf(frameLayoutTopMenu.getTag())) == 0) {
                        frameLayoutTopMenu.setTag(1);
                        final Animation animationSpeedHide = AnimationUtils
                                .loadAnimation(App.getContext(), R.anim.alpha_hide);
                        animationSpeedHide.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                frameLayoutTopMenu.setVisibility(View.INVISIBLE);
                                frameLayoutTopMenu.setTag(0);
                                if (adapter.getItemFrag(1) != null) {
                                    ((PackFragment) adapter.getItemFrag(1)).packList.setVisibility(View.GONE);
                                }
                            }
                        });
                        frameLayoutTopMenu.startAnimation(animationSpeedHide);
                        if (adapter.getItemFrag(1) != null) {
                            ((PackFragment) adapter.getItemFrag(1)).packList.startAnimation(AnimationUtils.loadAnimation(App.getContext(), R.anim.alpha_hide));
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {

                // On reaching page 0, the pack list is hidden and the continue and play-pack
                // buttons come back. The continue button appears only when the last game id is
                // above 1.
                if (position == 0) {
                    PackFragment.needsRefresh = false;
                    if (viewPager.getCurrentItem() == 0 && adapter.getItemFrag(1) != null) {
                        ((PackFragment) adapter.getItemFrag(1)).packList.setVisibility(View.GONE);
                        if (getLastGameId() > 1)
                            ((MenuFragment) adapter.getItemFrag(0)).getView().findViewById(R.id.start_continuegame).setVisibility(View.VISIBLE);
                        findViewById(R.id.start_playPack).setVisibility(View.VISIBLE);
                    }
                }
                // On returning to page 1, the levels grid is hidden and the pack title is
                // restored.
                if (position == 1) {
                    LevelsFragment.opened = false;
                    if (viewPager.getCurrentItem() == 1 && adapter.getItemFrag(2) != null) {
                        ((LevelsFragment) adapter.getItemFrag(2)).gridView.setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.textViewTitle)).setText("Списки уровней");
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.w("вап", "onPageScrollStateChanged " + state);
            }
        });

        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Alpha is |1 - |position||. The centred page (0) is fully opaque, a page half off
                // screen (+-0.5) is at 0.5, and a page fully off (+-1) is transparent.
                page.setAlpha(Math.abs(Math.abs(position) - 1));
            }
        });
    }

    /**
     * Drives the layered level background from a scroll-like value; here timerRunnable supplies
     * 0..1000. Each layer reacts inside its own band of FI = value / 10. Blocks run in order and
     * later ones can overwrite earlier ones. Layers that start rotations use isEnabled or
     * visibility as a "started" flag, so each rotation starts once per pass.
     */
    public void onScrollLevelAnimate(int firstVisibleItem, int p1){


        FrameLayout linearLayout = (FrameLayout) findViewById(R.id.anim_levels_b1);

        ImageView anim_levels_b1_1 = (ImageView) findViewById(R.id.anim_levels_b1_1);

        ImageView anim_levels_b3 = (ImageView) findViewById(R.id.anim_levels_b3);

        ImageView anim_levels_b4 = (ImageView) findViewById(R.id.anim_levels_b4);

        ImageView anim_levels_b5 = (ImageView) findViewById(R.id.anim_levels_b5);


        FrameLayout anim_levels_day = (FrameLayout) findViewById(R.id.anim_levels_day);
        FrameLayout anim_levels_night = (FrameLayout) findViewById(R.id.anim_levels_night);

        // Integer division, so 347 gives FI 34.
        int FI = firstVisibleItem / 10;

        if (FI >= 25 && FI <= 35) {
            int startScrool = 250;
            int endScrool = 110;

            // Fades in over values 250..360, and the * 100 / 100f leaves the ratio unchanged. For
            // example, 305 gives 0.5, which also starts the rotation below.
            float alpha = (firstVisibleItem - startScrool) / (float) endScrool * 100 / 100f;
            if (alpha < 0) alpha = 0;
            if (alpha > 1f) alpha = 1f;

            linearLayout.setAlpha(alpha);

            if (alpha >= 0.5f) {

                // isEnabled marks that the rotation has not started. It is disabled when the
                // rotation begins and re-enabled by the FI <= 25 block.
                if (anim_levels_b1_1.isEnabled()) {
                    RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setDuration(7000);
                    anim.setInterpolator(new LinearInterpolator());
                    anim.setRepeatCount(Animation.INFINITE);

                    anim_levels_b1_1.startAnimation(anim);
                    anim_levels_b1_1.setEnabled(false);
                }
            }
        }

        // Values 250..259 match both this block and the fade-in block. This one runs second, so
        // the layer stays hidden until 260.
        if (FI <= 25) {
            linearLayout.setAlpha(0);
            anim_levels_b1_1.clearAnimation();
            anim_levels_b1_1.setEnabled(true);
        }

        if (FI >= 9 && FI <= 12) {
            int startScrool = 90;
            int endScrool = 40;

            // Values 90..129 give (v - 90) / 40, capped at 0.5. For example, 100 gives 0.25 and
            // 110 gives 0.5.
            float alpha = (firstVisibleItem - startScrool) / (float) endScrool * 100 / 100f;

            anim_levels_b3.setAlpha((alpha > 0.5f) ? 0.5f : alpha);
        }

        if (FI >= 8) {
            int startScrool = 80;
            int endScrool = 280;

            // Progress (v - 80) / 280, clamped to 0..1, slides the layer across the screen width
            // plus one _100ssp. For example, with width 1080 and _100ssp of 100 px, v = 220 gives
            // 0.5 and a left margin of 590.
            float alpha = (firstVisibleItem - startScrool) / (float) endScrool * 100;
            if (alpha < 0)
                alpha = 0;

            alpha = ((alpha > 100) ? 100 : alpha) / 100;

            float b3Travel = getScreenWidth(getApplicationContext()) + getResources().getDimension(R.dimen._100ssp);
            float alphaC = alpha * b3Travel;

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) anim_levels_b3.getLayoutParams();
            params.setMargins((int) alphaC, (int) getResources().getDimension(R.dimen._100ssp), 0, 0);

            anim_levels_b3.setLayoutParams(params);

            if (FI >= 12) {
                anim_levels_b3.setAlpha(0.5f);
            }

        }

        // Beyond FI 35 the block above still moves the layer, but this keeps it invisible.
        if (FI < 8 || FI > 35) {
            anim_levels_b3.setAlpha(0);
        }

        /*===========================================================================*/
        if (FI >= 1) {

            int startScrool = 10;
            int endScrool = 500;

            // Progress (v - 10) / 500 pans a layer wider than the screen to the left by up to its
            // extra width. For example, with a 2000 px layer on a 1080 px screen, v = 260 gives
            // 0.5 and a margin of -460.
            float alpha = (firstVisibleItem - startScrool) / (float) endScrool * 100;
            if (alpha < 0)
                alpha = 0;

            alpha = ((alpha > 100) ? 100 : alpha) / 100;

            float b4Shift = alpha * (anim_levels_b4.getWidth() - getResources().getDisplayMetrics().widthPixels);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) anim_levels_b4.getLayoutParams();
            params.setMargins((int) (-b4Shift), 0, 0, 0);
            anim_levels_b4.setLayoutParams(params);
        }

        /*===========================================================================*/

        if (FI >= 15 && FI <= 60) {

            // Rising phase. Progress runs from 0 at offset 150 to 100 at 410. The margins move
            // from (-ssp100, -ssp100) to about (-0.33 * ssp100, -0.47 * ssp100). For example, with
            // ssp100 = 100 px the end point is (-33, -47).
            int startScrool = 150;
            int endScrool = 260;

            float alpha = (firstVisibleItem - startScrool) / (float) endScrool * 100;
            if (alpha < 0)
                alpha = 0;
            if (alpha > 100)
                alpha = 100;

            float alphaC = ((alpha > 100) ? 100 : alpha) / 100;

            float ssp100 = getResources().getDimension(R.dimen._100ssp);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) anim_levels_b5.getLayoutParams();
            params.setMargins((int) (-ssp100 + (alphaC / 1.5f) * ssp100), (int) (-ssp100 + ssp100 * (alphaC / 1.9f)), 0, 0);
            anim_levels_b5.setLayoutParams(params);

            // Progress 20 corresponds to v = 150 + 0.2 * 260 = 202. From there the layer is
            // visible and rotating, and GONE visibility marks that the rotation has not started
            // yet.
            if (alpha >= 20) {

                if (anim_levels_b5.getVisibility() == View.GONE) {

                    RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setDuration(70000);
                    anim.setInterpolator(new LinearInterpolator());
                    anim.setRepeatCount(Animation.INFINITE);

                    anim_levels_b5.startAnimation(anim);

                    anim_levels_b5.setVisibility(View.VISIBLE);
                }
            } else {
                anim_levels_b5.clearAnimation();
                anim_levels_b5.setVisibility(View.GONE);
            }
        } else if (FI >= 60) {

            int startScrool = 600;
            int endScrool = 360;

            // Setting phase: progress falls from 100 at v = 600 to 0 at 960. For example, 610
            // gives about 97.2. The layer hides once progress drops below 20, that is above v =
            // 888.
            float alpha = 100 - ((firstVisibleItem - startScrool) / (float) endScrool * 100);
            if (alpha < 0)
                alpha = 0;
            if (alpha > 100)
                alpha = 100;

            float alphaC = ((alpha > 100) ? 100 : alpha) / 100;

            float ssp100 = getResources().getDimension(R.dimen._100ssp);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) anim_levels_b5.getLayoutParams();
            params.setMargins((int) (-ssp100 + (alphaC / 1.5f) * ssp100), (int) (-ssp100 + ssp100 * (alphaC / 1.9f)), 0, 0);
            anim_levels_b5.setLayoutParams(params);

            if (alpha >= 20) {

                if (anim_levels_b5.getVisibility() == View.GONE) {

                    RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setDuration(70000);
                    anim.setInterpolator(new LinearInterpolator());
                    anim.setRepeatCount(Animation.INFINITE);

                    anim_levels_b5.startAnimation(anim);

                    anim_levels_b5.setVisibility(View.VISIBLE);
                }
            } else {
                anim_levels_b5.clearAnimation();
                anim_levels_b5.setVisibility(View.GONE);
            }
        } else {
            anim_levels_b5.clearAnimation();
            anim_levels_b5.setVisibility(View.GONE);
        }


        /*===========================================================================*/
        if (FI >= 1) {
            int endScrool = 400;
            int startScrool = 10;

            // Day fades in and night fades out over 10..410. For example, v = 210 gives 0.5 for
            // each.
            float alpha = (firstVisibleItem - startScrool) / (float) endScrool * 100 / 100f;
            if (alpha < 0) alpha = 0;
            if (alpha > 1) alpha = 1f;

            anim_levels_day.setAlpha(alpha);
            anim_levels_night.setAlpha(1f - alpha);
        }

        // This runs after the block above and overrides it, which reverses the crossfade over
        // 600..960, back toward night.
        if (FI >= 60) {
            int endScrool = 360;
            int startScrool = 600;

            float alpha = (firstVisibleItem - startScrool) / (float) endScrool * 100 / 100f;
            if (alpha < 0) alpha = 0;
            if (alpha > 1) alpha = 1f;

            anim_levels_day.setAlpha(1f - alpha);
            anim_levels_night.setAlpha(alpha);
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


    /**
     * All three steps share one try, so a failure in clearBackground also skips markLaunched and
     * the timer cancel.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            ((App) getApplication()).clearBackground(findViewById(R.id.start_head));

            AppHelper.markLaunched(this);
            starTimer.cancel();
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the post in onResume, so at most one copy of the loop is ever queued.
        timerHandler.removeCallbacks(timerRunnable);
    }

    @Override
    public void onResume() {

        // Leaving and returning can bring the system bars back, so immersive mode is applied again
        // on every resume.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else {
            View decorView = this.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }

        super.onResume();

        // Delay 0 still runs on a later pass of the main loop, after the rest of onResume.
        timerHandler.postDelayed(timerRunnable, 0);

        // Returning from any launched activity re-enables every launch button.
        inProgressGame_load = false;

        inProgress = false;

        findViewById(R.id.start_playPack).setVisibility(View.VISIBLE);

        // On the levels page, the questions are reloaded so that progress made in the game shows
        // up.
        if (viewPager.getCurrentItem() == 2 && ((LevelsFragment) adapter.getItemFrag(2)).gridView != null) {

            ((LevelsFragment) adapter.getItemFrag(2)).loadQuestions();

        }
    }
}
