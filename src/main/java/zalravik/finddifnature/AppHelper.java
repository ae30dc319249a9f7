/*
 * Static helpers shared by the activities. Most of them persist game state and settings (coins,
 * level, sound, animation, scroll speed, one-time flags, statistics) in the default
 * SharedPreferences under fixed string keys. The rest handle AdMob interstitial and rewarded ads,
 * an info dialog over a blurred background, view teardown and package checks. The two ad objects
 * live in static fields that loadInterstitial and loadRewarded create lazily, so showInterstitial
 * and showRewarded display something only after a load has completed. Coin totals change through
 * addCoins and spendCoins, each of which reads "coins", adjusts it and writes it back with apply.
 */
package zalravik.finddifnature;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import zalravik.finddifnature.act.MenuActivity;
import zalravik.finddifnature.com.blur.BlurLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppHelper {

  public static ArrayList<String>   items;
  public static int                 count  = 0;
  public static float fontScale = 1.0F;
  public static float scaleFactor = 1.0F;
  private static InterstitialAd interstitialAd = null;
  public static Boolean        adFlag = false;
  /**
   * Package names looked up by isClean; finding any one of them installed makes isClean return
   * false.
   */
  private static ArrayList<String> hackerPackages = new ArrayList<String>() {{
    add("org.creeplays.hack");
    add("com.gmail.heagoo.apkeditor");
    add("com.gmail.heagoo.apkeditor.pro");
    add("cc.madkite.freedom");
    add("com.dimonvideo.luckypatcher");
    add("com.chelpus.lackypatch");
    add("com.forpda.lp");
    add("com.android.vending.billing.InAppBillingService.LUCK");
    add("com.android.vending.billing.InAppBillingService.LACK");
    add("com.android.vending.billing.InAppBillingService.LOCK");
    add("com.android.vending.billing.InAppBillingService.COIN");
    add("cc.cz.madkite.freedom");
    add("org.cheatengine.cegui");
    add("sbgamehacker.net");
    add("com.gmail.heagoo.apkeditor");
    add("org.sbtools.gamehack");
    add("com.cih.game_cih");
    add("cc.madkite.freedom");
    add("catch_.me_.if_.you_.can_");
    add("com.android.vendinf");
    add("ru.aaaaaaaa.installer");
    add("ru.aaaaaaab.installer");
    add("ru.aaaaaaac.installer");
    add("ru.aaaaaaad.installer");
    add("ru.aaaaaaae.installer");
    add("ru.aaaaaaaf.installer");
    add("ru.aaaaaaag.installer");
    add("ru.aaaaaaah.installer");
    add("ru.aaaaaaai.installer");
    add("ru.aaaaaaaj.installer");
    add("ru.aaaaaaak.installer");
    add("ru.aaaaaaal.installer");
    add("ru.aaaaaaam.installer");
    add("ru.aaaaaaan.installer");
    add("ru.aaaaaaao.installer");
    add("ru.aaaaaaap.installer");
    add("ru.aaaaaaaq.installer");
    add("ru.aaaaaaar.installer");
    add("ru.aaaaaaas.installer");
    add("ru.aaaaaaat.installer");
    add("ru.aaaaaaau.installer");
    add("ru.aaaaaaav.installer");
    add("ru.aaaaaaaw.installer");
    add("ru.aaaaaaax.installer");
    add("ru.aaaaaaay.installer");
    add("ru.aaaaaaaz.installer");
  }};

  /**
   * Obtained lazily by loadRewarded from MobileAds; isRewardedReady and showRewarded test it
   * before use.
   */
  private static RewardedVideoAd rewardedAd = null;

  /**
   * Looks up a string resource by adding the "res_" prefix, so "no_video" resolves to
   * res_no_video. When no such resource exists, getIdentifier returns 0 and getString throws
   * Resources.NotFoundException.
   */
  public static String getStringByName(Context context, String name){

    int id = context.getResources().getIdentifier("res_" + name, "string", context.getPackageName());
    return context.getResources().getString(id);
  }

  /**
   * Shows the ad only if one is already loaded; it never starts a load, which is left to
   * loadInterstitial and the close listener registered there.
   */
  public static void showInterstitial(final Activity activity){
    if (isDisabledAdvert(activity)) return;
    if (interstitialAd != null && interstitialAd.isLoaded())
        interstitialAd.show();
  }

  public enum ShareTarget{

    VK,Facebook,Twitter,Google_Plus,Viber,Whatsapp
  }

  public static void setGiftSize(final Context context, int value) {
    SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("giftSize", value);
    editor.apply();
  }

  /**
   * The pack number becomes part of the key: pack 3 is stored as "loadBoxPack_3", which is the key
   * isLoadBoxPack reads.
   */
  public static void setLoadBoxPack(final Context context, int value, boolean newBoxPack) {
    SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("loadBoxPack_" + value, newBoxPack);
    editor.apply();
  }

  /**
   * Chooses the background API by SDK level. Below API 16 the deprecated setBackgroundDrawable is
   * used. API 16 to 21 use setBackground with Resources.getDrawable. A null id clears the
   * background in both of those ranges, but on API 22 and above a null id leaves the current
   * background in place.
   */
  public static void setBackground(Context context, View view, Integer drawables) {
      int sdk = Build.VERSION.SDK_INT;
      if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
          if (drawables == null) {
              view.setBackgroundDrawable(null);
          } else{
              view.setBackgroundDrawable(context.getResources().getDrawable(drawables));
          }
      } else if (sdk > Build.VERSION_CODES.LOLLIPOP) {
          if (drawables != null) view.setBackground(ContextCompat.getDrawable(context, drawables));
      } else {
        if (drawables == null) {
          view.setBackground(null);
        } else
        view.setBackground(context.getResources().getDrawable(drawables));
      }
  }

  public static void setSounded(Context context, Boolean enabled) {
    SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("isSounded", enabled);
    editor.apply();
  }

  /**
   * Plays only when the "isSounded" setting (default true) is on; SoundPlayer.play itself does
   * nothing until SoundPlayer.load has run.
   */
  public static void playSound(Context context, Integer sound) {
    if (AppHelper.isSounded(context)) SoundPlayer.play(sound);
  }

  /**
   * Only keys containing one of the three listed substrings are incremented; any other key leads
   * to an apply with no changes. incValue is parsed with Integer.valueOf, so a non-numeric value
   * throws NumberFormatException. Example: a stored 2 and incValue "1" store 3.
   */
  public static void addStatistic(final Context context, final String key, final String incValue){
    SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();
    if (key.contains("statiscticUser_bad_click") || key.contains("statiscticUser_find_dif") || key.contains("statiscticUser_open_level")) {
      Integer count = prefs.getInt(key, 0);
      editor.putInt(key, count + Integer.valueOf(incValue));
    }
    editor.apply();
  }

  /**
   * The context must be an Activity, because the blur layer is started with it cast to Activity.
   * The returned dialog is already showing.
   */
  public static Dialog showDialog(final Context context, final String infoText, boolean showDialogButton) {
    final Dialog dialog = new Dialog(context,   R.style.cust_dialog_promo);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.dialog_info);

    // From KitKat on, the navigation bar is hidden in sticky immersive mode, so swiping it in does
    // not drop the dialog out of full screen.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      dialog.getWindow().getDecorView()
          .setSystemUiVisibility(View.GONE);
    } else {
      dialog.getWindow().getDecorView()
          .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    dialog.findViewById(R.id.bodyDialog).startAnimation(AnimationUtils.loadAnimation(context, R.anim.from_middle));
    final BlurLayout blurLayout = (BlurLayout)dialog.findViewById(R.id.blurLayout);
    blurLayout.startBlur((Activity)context);


    TextView textView = (TextView)dialog.findViewById(R.id.InfoTextView);
    if (textView != null) textView.setText(infoText);

    // When the button is hidden, it still receives the click listener below.
    if (!showDialogButton) dialog.findViewById(R.id.dialogButtonInfo).setVisibility(View.GONE);
    Button dialogButtonInfo = (Button)dialog.findViewById(R.id.dialogButtonInfo);
    dialogButtonInfo.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Stops the blur before the dialog closes, so the blur layer is not left running behind a
        // dismissed dialog.
        AppHelper.playSound(context, R.raw.button_click);
        blurLayout.stopBlur();
        MenuActivity.closeDialog(dialog);
        MenuActivity.hideDialogNavigation(dialog);
      }
    });

    dialog.show();
    return dialog;
  }

  /**
   * Walks the view tree depth first. It detaches each background drawable's callback so the
   * drawable no longer points back at its view, and empties every ViewGroup after its children are
   * handled. AdapterView is skipped because its removeAllViews throws
   * UnsupportedOperationException.
   */
  private static void clearView(View view) {
    Drawable b = view.getBackground();
    if (b != null) {
      b.setCallback(null);
    }

    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        clearView(((ViewGroup) view).getChildAt(i));
      }

      if (!(view instanceof AdapterView)){
        ((ViewGroup) view).removeAllViews();
      }
    }
  }

  public static boolean isRewardedReady() {
    return rewardedAd != null && rewardedAd.isLoaded();
  }

  /**
   * Matches only activities that accept the default category; returns true when at least one
   * resolves.
   */
  public static boolean isIntentAvailable(Context context, Intent intent) {
    final PackageManager packageManager = context.getPackageManager();
    List<ResolveInfo> list =
        packageManager.queryIntentActivities(intent,
            PackageManager.MATCH_DEFAULT_ONLY);
    return list.size() > 0;
  }

  /**
   * Adds the same amount to "ratingMoney" as well, then returns the new coin total. Example: 40
   * coins plus 10 stores and returns 50, and ratingMoney also grows by 10.
   */
  public static int addCoins(Context context, Integer count){
    AppHelper.addRatingMoney(context, count.intValue());
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    int currentCount = prefs.getInt("coins", 0) + count;
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("coins", currentCount);
    editor.apply();
    return currentCount;
  }

  public static Integer getPrefInt(Context context, String key) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return prefs.getInt(key, 0);
  }

  /**
   * A fixed rating that both ad loaders send as the "max_ad_content_rating" network extra.
   */
  public static String getAdRating(Context context) {
    String ratingStar = "MA"; // mature audience
    return ratingStar;
  }

  /**
   * When no rewarded video is loaded, the user sees the "no_video" info dialog with its close
   * button in place of the ad.
   */
  public static void showRewarded(final Activity activity) {

    if (!AppHelper.isRewardedReady()) {
      AppHelper.showDialog(activity, AppHelper.getStringByName(activity, "no_video"), true);
    }else
      if (rewardedAd != null)
      rewardedAd.show();
  }

  public static void setAnimatedMore(final Context context, Boolean isAnimationEnabled) {
    SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("isAnimatedMore", isAnimationEnabled);
    editor.apply();
  }

  public static boolean isLoadBoxPack(Context context, int boxPack){
    SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(context);
    return prefs.getBoolean("loadBoxPack_" + boxPack, false);
  }

  /**
   * Subtracts with no lower bound and returns the result, so 5 coins minus 8 stores and returns
   * -3.
   */
  public static int spendCoins(Context context, Integer count){
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    int currentCount = prefs.getInt("coins", 0) - count;
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("coins", currentCount);
    editor.apply();
    return currentCount;
  }

  /**
   * Also starts a rewarded-video load. The interstitial is created only once, and its close
   * listener calls this method again so a fresh ad is requested after each showing. A request is
   * sent only when no ad is loaded yet, and any exception thrown while loading is swallowed.
   */
  public static void loadInterstitial(final Activity activity){
    if (isDisabledAdvert(activity)) return;
    loadRewarded(activity);
    try {
      if (interstitialAd == null) {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.setAdListener(new AdListener() {
          @Override
          public void onAdClosed() {
            loadInterstitial(activity);
          }
        });
      }
      if (interstitialAd != null && !interstitialAd.isLoaded()) {
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", getAdRating(activity));
        AdRequest adRequest = new AdRequest.Builder()
            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
            .tagForChildDirectedTreatment(true).build();
        interstitialAd.loadAd(adRequest);
      }
    } catch (Exception e) {
    }
  }


  /**
   * Once set, the flag makes loadInterstitial and showInterstitial return at once; the
   * rewarded-video methods do not read it.
   */
  public static void disableAdvert(final Context context) {
    SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("disabledAdvert", true);
    editor.apply();
  }

  /**
   * Only addCoins calls this here, and spendCoins leaves it unchanged, so "ratingMoney"
   * accumulates coins earned and is never reduced by spending.
   */
  public static void addRatingMoney(Context context, int count){
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    int ratingMoney = prefs.getInt("ratingMoney", 0) + count;

    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("ratingMoney", ratingMoney);
    editor.apply();
  }

  public static Boolean isDisabledAdvert(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return prefs.getBoolean("disabledAdvert",  false);
  }

  /**
   * Fetches the shared rewarded-video instance on first use and requests an ad only while none is
   * loaded; exceptions are swallowed.
   */
  public static void loadRewarded(Activity activity){
    try {
      if (rewardedAd == null) rewardedAd = MobileAds.getRewardedVideoAdInstance(activity);
      if (rewardedAd != null && !rewardedAd.isLoaded()) {

        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", getAdRating(activity));
        AdRequest adRequest = new AdRequest.Builder()
            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
            .tagForChildDirectedTreatment(true).build();
        rewardedAd.loadAd("ca-app-pub-0000000000000000/1111111111", adRequest);
      }
    }
    catch (Exception e){}
  }

  public static void setSpeedScroll(final Context context, int num){
    SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("numSpeedScroll", num);
    editor.apply();
  }

  /**
   * Returns the stored "isSubscribed" flag, which is false when unset; a true flag stays true
   * after the call.
   */
  public static Boolean consumeSubscribed(final Context context){
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    Boolean isSubscribed = prefs.getBoolean("isSubscribed", false);

    if (isSubscribed){
      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean("isSubscribed", true);
      editor.apply();
    }
    return isSubscribed;
  }

  /**
   * Clears the first child of the activity's content frame. If the lookup throws, for example
   * before a layout has been set, nothing is cleared.
   */
  public static void clearActivityViews(Activity activity) {
    View rootView = null;
    try {
      ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
      rootView = contentView.getChildAt(0);
    } catch (Exception e) {

    }

    if (rootView != null)
      clearView(rootView);
  }

  /**
   * Runs two passes over the list. The first asks PackageManager for each package's info, and a
   * NameNotFoundException moves on to the next name. The second checks whether each package has a
   * launchable activity. Exceptions in the second pass, such as the null launch intent returned
   * for an absent package, are ignored. The method returns true only when neither pass finds a
   * listed package.
   */
  public static Boolean isClean(Context context) {
    PackageManager pm = context.getPackageManager();
    for (String packageName : hackerPackages) {
      PackageInfo info = null;
      try {
        info = pm.getPackageInfo(packageName, 0);
      } catch (PackageManager.NameNotFoundException e) {
        continue;
      }
      if (info != null) {
        return false;
      }
    }
    for (String packageName : hackerPackages) {
      try {
        if (isIntentAvailable(context, context.getPackageManager().getLaunchIntentForPackage(packageName))) {
          return false;
        }
      } catch (Exception e) {

      }
    }
    return true;
  }

  /**
   * Counts the installed packages that PackageManager reports to this app.
   */
  public static int countInstalledPackages(Context context) {
    List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
    return packages.size();
  }


  public static Boolean isSounded(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isSounded", true);
  }

  public static Boolean isAnimatedMore(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isAnimatedMore", true);
  }

  /**
   * Defaults to 6 when no speed has been stored.
   */
  public static int getSpeedScroll(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getInt("numSpeedScroll", 6);
  }

  /**
   * Returns true the first time it is called and false after that, because the first call stores
   * false under "FisrtBuyShow".
   */
  public static Boolean consumeFirstBuyShow(final Context context){
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    boolean firstCheck = prefs.getBoolean("FisrtBuyShow", true);

    if (firstCheck){
      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean("FisrtBuyShow", false);
      editor.apply();
    }

    return firstCheck;
  }

  /**
   * Same one-shot pattern under "firststart": true only until the first call.
   */
  public static Boolean consumeFirstStart(final Context context){
    SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(context);
    Boolean isFirstStart = prefs.getBoolean("firststart", true);

    if (isFirstStart){
      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean("firststart", false);
      editor.apply();
    }
    return isFirstStart;
  }

  /**
   * Counts one more launch in "launchCount". Returns whether the count was stored.
   */
  public static boolean markLaunched(Context context){
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("launchCount", prefs.getInt("launchCount", 0) + 1);
    // Uses commit rather than apply so that the write's outcome can be returned; the call blocks
    // until the value is written to disk.
    return editor.commit();
  }

  public static int getLaunchCount(Context context){
    return getPrefInt(context, "launchCount");
  }

  /**
   * The stored count of rewarded videos, which the reward dialogs compare with count.
   */
  public static int getRewardCount(Context context){
    return getPrefInt(context, "rewardCount");
  }

  /**
   * Overwrites any earlier pending amount; it does not add to it.
   */
  public static void setPendingCoins(Context context, int coins){
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
    editor.putInt("pendingCoins", coins);
    editor.apply();
  }

  /**
   * True when a billing service answers the Play store's bind action.
   */
  public static boolean isBillingAvailable(Context context){
    Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
    // Limiting the intent to the Play store package stops services in other apps with the same
    // action from matching.
    intent.setPackage("com.android.vending");
    return !context.getPackageManager().queryIntentServices(intent, 0).isEmpty();
  }

  public static int getCoins(Context context){
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return prefs.getInt("coins", 0);
  }

  /**
   * A fresh install starts at level 1.
   */
  public static int getLevel(Context context){
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return prefs.getInt("level", 1);
  }

  /**
   * Raises "level" and "rate_count" together in a single apply: level 4 with rate_count 2 becomes
   * 5 and 3.
   */
  public static void incrementLevel(Context context){
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();
    int level = prefs.getInt("level", 1);
    level++;
    editor.putInt("level", level);
    int rateCount = prefs.getInt("rate_count", 0);
    rateCount++;
    editor.putInt("rate_count", rateCount);
    editor.apply();
  }

  public static String getLanguage(Context context) {
    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

    // "Empty" marks an unset language, in which case the default locale string such as "en_US" is
    // returned; otherwise the stored language.
    String lang = sharedPrefs.getString("language", "Empty");
    if (lang.equals("Empty")){
      lang = Locale.getDefault().toString();
    }
    return lang;
  }


}
