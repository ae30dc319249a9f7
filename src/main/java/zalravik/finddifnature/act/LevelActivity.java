/*
 * Shows the level-selection screen: a reversed list of levels read from the level database, with
 * scroll-driven background animations, a coin counter and navigation to the menu, shop and game
 * screens. onCreate wires the touch, coin and rewarded-video listeners, then UpdatePageLevels
 * builds the list and attaches a scroll listener that moves and fades background layers according
 * to how far the list is scrolled from its end. A rewarded video calls giveAReward, which shows a
 * coin dialog on the UI thread whose button adds 10 coins and refreshes the counter. The
 * inProgress flag is shared by every navigation method so that only the first tap leaves the
 * screen.
 */
package zalravik.finddifnature.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zalravik.finddifnature.App;
import zalravik.finddifnature.R;
import zalravik.finddifnature.database.LevelDatabase;
import zalravik.finddifnature.AppHelper;
import zalravik.finddifnature.SoundPlayer;
import zalravik.finddifnature.com.particles.StarEffect;
import zalravik.finddifnature.module.Question;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LevelActivity extends Activity {
	/**
	 * Obtained in onCreate and given a listener that reloads the ad when it closes and grants the
	 * reward through giveAReward.
	 */
	private RewardedVideoAd mRewardedVideoAd;
	/**
	 * Set just before this activity finishes and starts another, so repeated taps or a back press
	 * during the transition start nothing further.
	 */
	private Boolean inProgress = false;

	/**
	 * Plays the clip only when AppHelper reports that sound is enabled for this context.
	 */
	public void playSound(Integer _soundID)
	{
		if (AppHelper.isSounded(this))
			SoundPlayer.play(_soundID);
	}

	/**
	 * Binds the level list built in UpdatePageLevels to rows of itemrow_level, turning each
	 * Question into a clickable level tile or an "add more" button.
	 */
	public class LevelDataAdapter extends BaseAdapter {
		Context ctx;
		LayoutInflater lInflater;
		List<Question> levelListData;

		/**
		 * Keeps the caller's list as it is, so the adapter shows whatever order UpdatePageLevels
		 * gave it, which is the reversed order.
		 */
		LevelDataAdapter(Context context, List<Question> MyLevelData) {
			ctx = context;
			levelListData = MyLevelData;
			lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Returns true only when Integer.parseInt accepts the text; null, empty, non-numeric or
		 * out-of-range input such as "99999999999" gives false.
		 */
		private boolean isDigit(String str) {
			boolean result = true;
			try {
				Integer.parseInt(str);
            } catch (NumberFormatException nfe) {
				result = false;
            }
			return result;
        }

		List<Question> getBox() {
			ArrayList<Question> box = new ArrayList<Question>();
			for (Question p : levelListData) {
			}
			return box;
		}

		// кол-во элементов
		@Override
		public int getCount() {
			return levelListData.size();
		}

		// элемент по позиции
		@Override
		public Object getItem(int position) {
			return levelListData.get(position);
		}

		// id по позиции
		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so ids follow list order rather than level ids.
			return position;
		}

		// пункт списка
		@Override
		public View getView( int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so no state from earlier bindings carries over.
			View view = lInflater.inflate(R.layout.itemrow_level, parent, false);
			final Question questModel = getQuestion(position);


			final FrameLayout main_row = (FrameLayout) view.findViewById(R.id.main_row);

			Button buttonAddItem = (Button) view.findViewById(R.id.buttonAddItem);

			// The "add more" row hides the level tile and shows only a button that opens the
			// more_level dialog.
			if (questModel.isAddMoreItem) {
				main_row.setVisibility(View.GONE);
				buttonAddItem.setVisibility(View.VISIBLE);
				buttonAddItem.setOnClickListener( new View.OnClickListener() {
					public void onClick(View v) {
						Log.w("LevelActivity", "buttonAddItem onClick");
						AppHelper.showDialog(LevelActivity.this, AppHelper.getStringByName(getApplicationContext(),"more_level"), true);
					}
				});
			} else {
				// A level with no image name hides its tile but stays INVISIBLE, so the row still
				// takes up its space in the list.
				if (questModel != null && questModel.img1 != null) {

					main_row.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							StartGameActivity(questModel.level_id, questModel.isLocked);
						}
					});

					RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					// idRule follows the row's position, 0, 1, 2, 1, 0, 1, 2..., giving left, centre,
					// right, centre alignment, the same each time a row is bound again.
					int idRule = position % 4 == 3 ? 1 : position % 4;
					// Picks the alignment rule from the three-entry array by idRule, so each tile
					// is placed left, centre or right inside its row.
					rp.addRule(new int[]{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_RIGHT}[idRule], RelativeLayout.TRUE);

					if (questModel.level_id % 5 == 1) {
					} else if (questModel.level_id % 2 == 1) {
					} else if (questModel.level_id % 3 == 1) {
					}
					main_row.setLayoutParams(rp);

					ImageView imageView_icon = (ImageView) view.findViewById(R.id.imageView_icon);
					ImageView imageViewRotate0 = (ImageView) view.findViewById(R.id.anim_levels_b5);
					ImageView imageView_icon_compile = (ImageView) view.findViewById(R.id.imageView_icon_compile);
					TextView textView_need = (TextView) view.findViewById(R.id.textView_need);
					TextView textView_name = (TextView) view.findViewById(R.id.textView_name);

					// Progress is shown against a fixed total of 10 found differences, matching
					// the finded_count == 10 test below.
					textView_need.setText(String.valueOf(questModel.finded_count) + " / 10");
					textView_name.setText("№" + String.valueOf(questModel.level_id));

					// Resolves the drawable by the name held in img1; it has to exist in this
					// package's drawable resources.
					int resIcon = getResources().getIdentifier(questModel.img1, "drawable", getPackageName());

					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resIcon);
					// The decoded picture is cropped and scaled to a 100 by 100 thumbnail, and the
					// full-size source is recycled just after to free its memory.
					imageView_icon.setImageBitmap(ThumbnailUtils.extractThumbnail(bitmap, 100, 100));
					if (bitmap != null) {
						bitmap.recycle();
					}

					// A level that is open but not finished gets the larger 80ssp icon and the
					// rotating overlay; locked or completed levels get the 70ssp icon with a
					// locked or completed badge and no overlay.
					if (!questModel.isLocked && questModel.finded_count != 10) {
						imageView_icon.setLayoutParams(new FrameLayout.LayoutParams((int) getResources().getDimension(R.dimen._80ssp), (int) getResources().getDimension(R.dimen._80ssp)));
						imageViewRotate0.setVisibility(View.VISIBLE);
					} else {
						imageView_icon_compile.setScaleType(ImageView.ScaleType.FIT_CENTER);
						if (questModel.isLocked)
							imageView_icon_compile.setImageResource(R.drawable.level_locked);
						else
							imageView_icon_compile.setImageResource(R.drawable.level_completed);
						imageView_icon.setLayoutParams(new FrameLayout.LayoutParams((int) getResources().getDimension(R.dimen._70ssp), (int) getResources().getDimension(R.dimen._70ssp)));
						imageViewRotate0.setVisibility(View.GONE);
					}

				} else
					main_row.setVisibility(View.INVISIBLE);

			}

			return view;
		}

		// уровень по позиции
		Question getQuestion(int position) {
			// Casts the adapter item back to Question so getView can read its fields.
			return ((Question) getItem(position));
		}
	}
	/**
	 * Returns the display width in pixels, using Display.getSize on API levels above HONEYCOMB_MR1
	 * and getWidth on older ones.
	 */
	public static int getScreenWidth(android.content.Context ctx)
	{
		android.view.WindowManager wm = (android.view.WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		android.view.Display display = wm.getDefaultDisplay();

		int width;

		if (android.os.Build.VERSION.SDK_INT> android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {

			android.graphics.Point size = new android.graphics.Point();

			display.getSize(size);
			width = size.x;

		} else {
			width = display.getWidth();  // depricated


		}
		return width;
	}

	/**
	 * Divides by densityDpi/160 as a float; for example at 480 dpi the factor is 3, so 300 px
	 * becomes 100 dp.
	 */
	public static float convertPixelsToDp(Context context,float px){
		float dpi = context.getResources().getDisplayMetrics().densityDpi;
		float dp = (px  / (dpi / 160));
		return dp;
	}

	/**
	 * Inverse of convertPixelsToDp: at 480 dpi, 100 dp becomes 100 * 3 = 300 px.
	 */
	public static float convertDpToPixel(Context context,float dp) {
		float dpi = context.getResources().getDisplayMetrics().densityDpi;
		float px = (dp  * (dpi / 160));
		return px;
	}

	/**
	 * Loads the levels, builds the adapter and attaches the scroll listener that drives the
	 * background layers; the database stays open until the end of the method.
	 */
	private void UpdatePageLevels(boolean _showall) {
		LevelDatabase dbObject = new LevelDatabase(this);
		dbObject.open();

		LevelDataAdapter levelDataAdapter;

		List<Question> myLevelListData = new ArrayList<Question>();
		Question itemDataAddMore = new Question();
		// An empty Question is placed first and a Question(true, false) last, so after the reverse
		// below they sit at the opposite ends of the list, around the database levels.
		myLevelListData.add(itemDataAddMore);

		myLevelListData.addAll(dbObject.loadQuestions(-1, _showall));

		itemDataAddMore = new Question(true, false);
		myLevelListData.add(itemDataAddMore);

		if (myLevelListData != null && myLevelListData.size() != 0) {

			final ListView myQuestListView = (ListView) findViewById(R.id.myQuestListView);

			final FrameLayout anim_levels_b1 = (FrameLayout) findViewById(R.id.anim_levels_b1);
			final ImageView anim_levels_b1_1 = (ImageView) findViewById(R.id.anim_levels_b1_1);
			final ImageView anim_levels_b3 = (ImageView) findViewById(R.id.anim_levels_b3);
			final ImageView anim_levels_b4 = (ImageView) findViewById(R.id.anim_levels_b4);
			final ImageView anim_levels_b5 = (ImageView) findViewById(R.id.anim_levels_b5);
			final FrameLayout anim_levels_day = (FrameLayout) findViewById(R.id.anim_levels_day);
			final FrameLayout anim_levels_night = (FrameLayout) findViewById(R.id.anim_levels_night);

			// Reversing puts the levels loaded first at the bottom of the list; the post below
			// then scrolls to the last row, so the screen opens at the bottom.
			Collections.reverse(myLevelListData);

			myQuestListView.setFastScrollEnabled(false);

			levelDataAdapter = new LevelDataAdapter(this, myLevelListData);
			final LevelDataAdapter finalLevelDataAdapter = levelDataAdapter;
			myQuestListView.setAdapter(levelDataAdapter);

			// Posted so the selection is applied after the ListView has laid out its rows; setting
			// it straight away could come before layout.
			myQuestListView.post(new Runnable() {
				@Override
				public void run() {
					myQuestListView.setSelection(finalLevelDataAdapter.getCount() - 1);
				}
			});
			myQuestListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Rows counted from the first visible row to the end of the list; as the user
					// scrolls up from the bottom this number grows, and each effect below is keyed
					// to a band of it.
					int position = totalItemCount - firstVisibleItem;
					// check child (or better get its height somehow)
					if (myQuestListView.getChildCount() > 0) {
						int childheight = myQuestListView.getChildAt(0).getHeight();
						// scrolled distance in pixels, counted from the end of the list
						int scrollOffset = Math.abs(myQuestListView.getChildAt(0).getTop() + childheight) + position * childheight;

						if (position >= 25 && position <= 35) {
							// Fades b1 in across rows 25 to 35: with the numbers above, (6150 -
							// 5000) / (7200 - 5000) is about 0.52.
							anim_levels_b1.setAlpha((float) (scrollOffset - childheight * 25) / (childheight * 35 + childheight - childheight * 25) * 100 / 100);
							if (anim_levels_b1.getAlpha() >= 0.50f) {
								// The view's enabled state marks whether the slow rotation is
								// already running, so it starts once instead of on every scroll
								// event.
								if (anim_levels_b1_1.isEnabled()) {
									RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
									rotate.setDuration(7000);
									rotate.setInterpolator(new LinearInterpolator());
									rotate.setRepeatCount(Animation.INFINITE);
									anim_levels_b1_1.startAnimation(rotate);
									anim_levels_b1_1.setEnabled(false);
								}
							}
						}

						// At or below row 25 the layer is hidden, its rotation stopped and the
						// marker reset, so the animation starts again the next time the band is
						// entered.
						if (position <= 25) {
							anim_levels_b1.setAlpha(0f);
							anim_levels_b1_1.clearAnimation();
							anim_levels_b1_1.setEnabled(true);
						}


						if (position >= 9 && position <= 12) {
							// Fades b3 across rows 9 to 12 and caps it at half opacity, the same
							// value it keeps once position reaches 12 in the next block.
							float b3Alpha = (float) (scrollOffset - childheight * 9) / (childheight * 12 + childheight - childheight * 9) * 100 / 100;
							if (b3Alpha > 0.5f) b3Alpha = 0.5f;
							anim_levels_b3.setAlpha(b3Alpha);
						}

						if (position >= 8 && position <= 35) {
							// Slides b3 from left to right over rows 8 to 35, moving through the
							// screen width plus 100ssp so it can leave the screen on the right.
							float b3Margin = (float) (scrollOffset - childheight * 8) / (childheight * 35 + childheight - childheight * 8) * 100 / 100
									* (getScreenWidth(getApplicationContext()) + getResources().getDimension(R.dimen._100ssp));
							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) anim_levels_b3.getLayoutParams();
							layoutParams.setMargins((int) b3Margin, (int) getResources().getDimension(R.dimen._100ssp), 0, 0);
							anim_levels_b3.setLayoutParams(layoutParams);
							if (position >= 12) {
								anim_levels_b3.setAlpha(0.5f);
							}
						}

						// Outside rows 8 to 35 b3 is hidden completely, whatever margin it was
						// last given.
						if (position < 8 || position > 35) {
							anim_levels_b3.setAlpha(0f);
						}


						float b4Width = anim_levels_b4.getWidth();


						if (position >= 7 && position <= 50) {
							// Over rows 7 to 50 the left margin goes from 0 towards -(b4Width -
							// screen width), panning the wider b4 image so its right edge reaches
							// the right edge of the screen; b4Width is 0 until the view has been
							// laid out.
							float b4Margin = -((float) (scrollOffset - childheight * 7) / (childheight * 50 + childheight - childheight * 7) * 100 / 100
									* (b4Width - getResources().getDisplayMetrics().widthPixels));

							LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) anim_levels_b4.getLayoutParams();
							layoutParams.setMargins((int) b4Margin, 0, 0, 0);
							anim_levels_b4.setLayoutParams(layoutParams);
						}


						if (position >= 5 && position <= 35) {
							// b5Percent is a percentage over 31 rows (35 + 1 - 5), not a
							// 0..1 fraction like the others.
							float b5Percent = 100 * ((float) (scrollOffset - childheight * 5) / (childheight * 35 + childheight - childheight * 5));
							float ssp100 = (getResources().getDimension(R.dimen._100ssp));
							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) anim_levels_b5.getLayoutParams();
							// Both margins start at -100ssp and move right and down; with ssp100 =
							// 300 and b5Percent = 60, left = -300 + 0.4 * 300 = -180 and top =
							// -300 + 300 * 0.6 / 1.9, about -205.
							int marginLeft = (int) (-ssp100 + ((b5Percent / 100) / 1.5f) * ssp100);
							int marginTop = (int) (-ssp100 + (ssp100 * ((b5Percent / 100) / 1.9f)));
							layoutParams.setMargins(marginLeft, marginTop, 0, 0);
							anim_levels_b5.setLayoutParams(layoutParams);

							// The 70-second rotation starts once the band is 15 percent through
							// and stops below that, using the enabled state as the running marker
							// as with b1_1.
							if (b5Percent >= 15f) {
								if (anim_levels_b5.isEnabled()) {
									RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
									rotate.setDuration(70000);
									rotate.setInterpolator(new LinearInterpolator());
									rotate.setRepeatCount(Animation.INFINITE);
									anim_levels_b5.startAnimation(rotate);
									anim_levels_b5.setEnabled(false);
								}
							} else {
								anim_levels_b5.clearAnimation();
								anim_levels_b5.setEnabled(true);
							}
						}

						if (position >= 6 && position <= 50) {
							// Cross-fades day and night over rows 6 to 50: the two alphas always
							// add up to 1, so at a fraction of 0.25 day shows at 0.25 and night at
							// 0.75.
							float dayAlpha = (float) (scrollOffset - childheight * 6) / (childheight * 50 + childheight - childheight * 6) * 100 / 100;
							anim_levels_day.setAlpha(dayAlpha);
							anim_levels_night.setAlpha(1.0f - dayAlpha);
						}

					}

				}
			});
		}
		dbObject.close();
	}

	/**
	 * Returns to MenuActivity; this activity finishes first so it does not stay on the back stack.
	 */
	public void LoadStartActivity() {
		if (!inProgress) {
			playSound(R.raw.button_click);
			inProgress = true;
			finish();
			Intent intent = new Intent(this, MenuActivity.class);
			startActivity(intent);
			overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
		}
	}


	/**
	 * Offers a rewarded video; watching it goes through AppHelper.showRewarded, and any reward
	 * comes back via the ad listener's onRewarded callback.
	 */
	public void ShowGetLifeline(){
		final Dialog dialog = new Dialog(this, R.style.cust_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_game_video);

		TextView t = (TextView) dialog.findViewById(R.id.VideoTextView);
		if (t != null) {
			t.setText(AppHelper.getStringByName(this,"game_see_video"));
		}

		Button b = (Button) dialog.findViewById(R.id.lifeline_close);
		b.setText(AppHelper.getStringByName(this,"close"));
		b.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				playSound(R.raw.button_click);
				dialog.dismiss();
			}
		});

		b = (Button) dialog.findViewById(R.id.lifeline_shop);
		b.setText(AppHelper.getStringByName(this,"watch_video"));
		b.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AppHelper.showRewarded(LevelActivity.this);
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Shows the non-cancelable coin dialog whose button dismisses it, plays the coin sound, adds
	 * 10 coins and redraws the counter.
	 */
	public void ShowInfoCoins(){
		final Dialog dialog = new Dialog(this, R.style.cust_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_winner);

		// This branch runs only when AppHelper.count is positive and the reward count read now is
		// higher, and it stores that higher count back into AppHelper.count.
		if (AppHelper.count > 0) {
			int newCount = AppHelper.getRewardCount(this);
			if (newCount > AppHelper.count) {
				AppHelper.count = newCount;

				TextView t = (TextView) dialog.findViewById(R.id.WinnerCount);
				if (t != null) {
					t.setText(" " + String.valueOf(10));
				}

				t = (TextView) dialog.findViewById(R.id.WinnerTextView);
				if (t != null) {
					t.setText(AppHelper.getStringByName(this,"your_winning"));
				}

				ImageView imageView = (ImageView) dialog.findViewById(R.id.WinnerImage);
				if (imageView != null) {
					imageView.setImageResource(R.drawable.coin);
				}

				Button b = (Button) dialog.findViewById(R.id.WinnerButtonInfo);
				b.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						playSound(R.raw.coin);
						AppHelper.addCoins(LevelActivity.this, 10);
						UpdateCoinsCount();
					}
				});

				dialog.show();
			}
		}

		TextView t = (TextView) dialog.findViewById(R.id.WinnerCount);
		if (t != null) {

		}

		t = (TextView) dialog.findViewById(R.id.WinnerTextView);
		if (t != null) {

		}

		ImageView imageView = (ImageView) dialog.findViewById(R.id.WinnerImage);
		if (imageView != null) {

		}

		// Whatever the branch above did, the button gets this listener and the dialog is shown
		// here as well.
		Button b = (Button) dialog.findViewById(R.id.WinnerButtonInfo);
		b.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				playSound(R.raw.coin);
				AppHelper.addCoins(LevelActivity.this, 10);
				UpdateCoinsCount();
			}
		});

		dialog.show();
	}

	/**
	 * Opens BuyActivity with from_activity set to 1, under the same inProgress guard as the other
	 * navigation methods.
	 */
	public void StartBuyActivity(View view) {
		if (!inProgress) {
			playSound(R.raw.button_click);
			inProgress = true;
			finish();
			Intent intent = new Intent(this, BuyActivity.class);
			intent.putExtra("from_activity", 1);
			startActivity(intent);
			overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
		}
	}

	/**
	 * A locked level only shows the closed_level dialog and leaves inProgress unset, so the user
	 * can still pick another level.
	 */
	public void StartGameActivity(long _id, boolean _isLocked) {
		if (!inProgress) {
			playSound(R.raw.button_click);
			if(_isLocked) {
				AppHelper.showDialog(this, AppHelper.getStringByName(this, "closed_level"), true);
			} else {

				// The id is narrowed to int and saved as lastGameId before GameActivity is started
				// with it as the game_id extra.
				final int id = (int)_id;
				setLastGameId(id);
				inProgress = true;
				finish();
				Intent intent = new Intent(this, GameActivity.class);
				intent.putExtra("game_id", id);
				startActivity(intent);
				overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
			}
		}
	}

	/**
	 * Reads the coin total from AppHelper and writes it into the header counter, if that view
	 * exists.
	 */
	public void UpdateCoinsCount() {
		TextView t = (TextView) findViewById(R.id.level_coinscount);
		if (t != null) {
			t.setText(String.valueOf(AppHelper.getCoins(this)));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back goes to the menu instead of the default finish, and is ignored once a transition
		// has begun.
		if (!inProgress) {
			LoadStartActivity();
		}
	}

	/**
	 * Called from the ad listener's onRewarded, so the dialog is posted to the UI thread rather
	 * than built in the callback directly.
	 */
	public void giveAReward() {

		videoViewed = false;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ShowInfoCoins();
			}
		});

	}

	Boolean videoViewed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before any findViewById below, including those in
		// UpdatePageLevels.
		setContentView(R.layout.activity_level);

		if (getIntent().getExtras() != null) {
		}

		final ListView myQuestListView = (ListView)findViewById(R.id.myQuestListView);

		// Spawns a star particle burst at the finger on every move event when AppHelper allows the
		// extra animations.
		myQuestListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int eventaction = event.getAction();

				float x = event.getX();
				float y = event.getY();

				if (AppHelper.isAnimatedMore(LevelActivity.this)) {
					switch (eventaction) {
						case MotionEvent.ACTION_DOWN:
							break;
						case MotionEvent.ACTION_UP:
							break;
						case MotionEvent.ACTION_MOVE:
							//  set up the star effect
							StarEffect starEffect = new StarEffect(LevelActivity.this, 500, MenuActivity.effectStarPink, 1200L);
							starEffect.setOrigin(x, y);
							starEffect.setScaleRange(0.01f, 0.8f);
							starEffect.setSpeedRange(0.01f, 0.1f);
							starEffect.setRotationSpeedRange(90.0f, 360.0f);
							starEffect.setFadeOut(1200L, new FastOutSlowInInterpolator());
							starEffect.oneShot(myQuestListView, 25);
							break;
					}
				}
				// Returning false leaves the event unconsumed, so the ListView still scrolls and
				// handles taps.
				return false;
			}
		});

		TextView t = (TextView) findViewById(R.id.level_coinscount);
		if (t != null) {
			t.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					StartBuyActivity(view);
				}
			});
		}

		mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
		mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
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
			public void onRewardedVideoAdClosed() {
				// A new rewarded video is requested each time one closes, so the next offer has an
				// ad ready.
				AppHelper.loadRewarded(LevelActivity.this);
			}

			@Override
			public void onRewarded(RewardItem reward) {
				giveAReward();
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

		// Builds the list before the coin count, then offers the video dialog at most once while
		// the shared AppHelper.adFlag stays set and an ad is ready.
		UpdatePageLevels(false);
		UpdateCoinsCount();

		if (!AppHelper.adFlag && AppHelper.isRewardedReady()) {
			AppHelper.adFlag = true;
			ShowGetLifeline();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleanup releases the header background and activity views; any exception is caught so
		// teardown still completes.
		try {
			View view = findViewById(R.id.level_head);
			((App) getApplication()).clearBackground(view);
			AppHelper.clearActivityViews(this);
		} catch (Exception e) {
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop(){
		super.onStop();
	}

	/**
	 * Reads the "filtered" preference, false when it has never been written.
	 */
	private boolean getFiltered() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		return prefs.getBoolean("filtered", false);
	}

	/**
	 * Returns the last started level, 1 when none has been saved yet.
	 */
	private int getLastGameId() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		return prefs.getInt("lastGameId", 1);
	}

	/**
	 * Returns the stored tab index, 1 by default.
	 */
	private int getLastTab() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		return prefs.getInt("lastTab", 1);
	}

	/**
	 * True when the active network is connected or connecting; false when there is no active
	 * network.
	 */
	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Written with apply, which saves to disk asynchronously and does not wait for the write.
	 */
	private void setLastGameId(int gid) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putInt("lastGameId", gid);
		editor.apply();
	}

	/**
	 * Stores the tab index under "lastTab", the key read by getLastTab.
	 */
	private void setLastTab(int itab) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putInt("lastTab", itab);
		editor.apply();
	}
}
