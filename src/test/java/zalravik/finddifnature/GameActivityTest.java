/*
 * Plays pack-1 levels on GameActivity by sending real touch events to its two TouchImageView
 * pictures, the top image1 and the bottom image2. Taps are given in picture pixels and converted
 * with pictureToView, so they land on the same difference at any zoom or pan. Progress is checked
 * through the found label, the statistic preferences, the coin balance, the circles each picture
 * draws, and the dialogs and activities the screen starts. Buttons wired by android:onClick are
 * found by matching the handler name stored in their platform listener. setUp prepares the level
 * database and records the game being opened, as the level list would.
 */
package zalravik.finddifnature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import zalravik.finddifnature.act.BuyActivity;
import zalravik.finddifnature.act.GameActivity;
import zalravik.finddifnature.act.MenuActivity;
import zalravik.finddifnature.database.LevelDatabase;
import zalravik.finddifnature.database.LevelDatabaseHelper;
import zalravik.finddifnature.module.PointClass;
import zalravik.finddifnature.module.Question;
import zalravik.finddifnature.sLayuot.TouchImageView;

/** Playing a level of pack 1 and the hint, through the game screen's own views. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    // level 1's differences, in picture pixels
    static final float[][] L1 = {{60, 60}, {180, 50}, {300, 70}, {420, 60}, {100, 160},
            {240, 160}, {380, 170}, {70, 260}, {210, 270}, {400, 260}};

    @Before
    public void setUp() {
        LevelDatabaseHelper.init();
        // as the level list does when it opens a pack-1 level (pack 1 is stored as group 0)
        MenuActivity.setLastGameId(1, 0, 1);
    }

    @Test
    public void playingFindsCountsSavesAndProceedsToNextLevel() {
        GameActivity a = open(1);
        // misses: a hit resets the run, every 5th miss in a row shows the hint message
        for (int i = 0; i < 4; i++) tap(top(a), 160, 215);
        tap(top(a), 60, 60);
        // After the reset, four misses in a row show nothing and the fifth shows the use-lifeline
        // message.
        for (int i = 0; i < 4; i++) tap(bottom(a), 160, 215);
        assertNull(ShadowDialog.getLatestDialog());
        tap(bottom(a), 160, 215);
        assertEquals(AppHelper.getStringByName(a, "use_lifeline"), dialogText(ShadowDialog.getLatestDialog(), R.id.InfoTextView));
        // Misses on either picture count as bad clicks, 4 + 5 = 9.
        assertEquals(9, stat("statiscticUser_bad_click"));

        // A find on the bottom picture counts the same as one on the top.
        tap(bottom(a), 180, 50);
        tap(top(a), 300, 70);
        assertEquals("3/10", label(a));
        assertEquals(3, stat("statiscticUser_find_dif"));
        // the second find is marked on both pictures where it is
        for (TouchImageView v : new TouchImageView[]{top(a), bottom(a)}) {
            List<PointF> marks = marks(v);
            // Marks are drawn in find order, so index 1 is the second find, (180, 50), drawn on
            // the top picture too although it was found on the bottom.
            assertEquals(3, marks.size());
            assertEquals(v.pictureToView(180, 50), marks.get(1));
        }
        // the saved progress comes back in a reopened level
        GameActivity again = open(1);
        assertEquals("3/10", label(again));
        // The reopened screen loads the three saved finds and draws their marks.
        assertEquals(3, marks(bottom(again)).size());
        // Finishing the second screen leaves only the first screen for the rest of the test.
        again.finish();

        // Finds the remaining seven differences, indices 3 to 9.
        for (int i = 3; i < 10; i++) tap(top(a), L1[i][0], L1[i][1]);
        assertEquals("10/10", label(a));
        assertEquals(6, AppHelper.getCoins(a)); // a coin for each find from the 5th on
        // Completing the level adds 1 to the open_level statistic.
        assertEquals(1, stat("statiscticUser_open_level"));
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        // The completion dialog's button starts the next level, game_id 2, and finishes this
        // screen.
        done.findViewById(R.id.super_button).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("game_id", 0));
        assertTrue(a.isFinishing());

        // the hit test counts a tap strictly inside the radius
        assertFalse(a.CheckTap(60, 60, 75, 80, 25));
        assertTrue(a.CheckTap(60, 60, 75, 79.9f, 25));
    }

    @Test
    public void lastLevelGoesBackWhenAllAreSolved() {
        LevelDatabase db = new LevelDatabase(RuntimeEnvironment.getApplication()).open();
        ArrayList<PointClass> points = db.loadPoints(db.loadQuestion(3), 1f);
        // Marks 9 of level 3's 10 points as found and stores a count of 9, so a single tap
        // completes the level.
        for (int i = 0; i < 9; i++) points.get(i).finded = true;
        db.updateFinded(points, 3, 9);
        db.close();
        MenuActivity.setLastGameId(3, 0, 3);
        GameActivity a = open(3);
        assertEquals("9/10", label(a));
        // (350, 170) is the one difference still unfound.
        tap(top(a), 350, 170);
        ShadowDialog.getLatestDialog().findViewById(R.id.super_button).performClick();
        // On this last level the completion button starts no next game; the screen only finishes.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
    }

    @Test
    public void zoomKeepsBothPicturesAlignedAndTapsStillHit() {
        GameActivity a = open(1);
        TouchImageView t = top(a), b = bottom(a);
        // ZoomInClick zooms both pictures to 2x together.
        click(a, "ZoomInClick");
        assertEquals(2f, t.getCurrentZoom(), 0f);
        assertEquals(2f, b.getCurrentZoom(), 0f);

        PointF before = t.pictureToView(300, 70);
        // A one-finger drag pans the top picture, and the bottom one must follow to the same
        // place.
        touch(t, MotionEvent.ACTION_DOWN, 100, 100);
        touch(t, MotionEvent.ACTION_MOVE, 80, 90);
        touch(t, MotionEvent.ACTION_MOVE, 40, 60);
        touch(t, MotionEvent.ACTION_UP, 40, 60);
        assertNotEquals(before, t.pictureToView(300, 70));
        assertSamePlace(t, b);

        touch(b, MotionEvent.ACTION_DOWN, 110, 100);
        // The second pointer, index 1, goes down; its index is packed into the action with
        // ACTION_POINTER_INDEX_SHIFT.
        touch(b, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 110, 100, 210, 100);
        // The fingers spread from 100 px apart to 220 and then 280, so the zoom rises above 2, and
        // the top picture copies it.
        touch(b, MotionEvent.ACTION_MOVE, 50, 100, 270, 100);
        touch(b, MotionEvent.ACTION_MOVE, 20, 100, 300, 100);
        touch(b, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, 100, 300, 100);
        touch(b, MotionEvent.ACTION_UP, 20, 100);
        float z = b.getCurrentZoom();
        assertTrue(z > 2f);
        assertEquals(z, t.getCurrentZoom(), 0f);
        assertSamePlace(t, b);

        // a tap on a difference still reports its picture pixel and finds it
        float[] got = new float[2];
        // The listener is given picture coordinates, so it can confirm the conversion back from
        // view coordinates under zoom and pan.
        b.addTapListener((e, x, y, left, topY, source) -> {
            got[0] = x;
            got[1] = y;
        });
        tap(b, 300, 70);
        assertEquals(300f, got[0], 0.01f);
        assertEquals(70f, got[1], 0.01f);
        assertEquals("1/10", label(a));

        click(a, "ZoomOutClick");
        // ZoomOutClick lowers the zoom of both pictures by 1 from the pinched level.
        assertEquals(z - 1, t.getCurrentZoom(), 0.001f);
        assertEquals(z - 1, b.getCurrentZoom(), 0.001f);
    }

    // 733 dp at xxhdpi is 2199 px, within 100 px of 2220; the shared density stays 3
    @Test
    @Config(qualifiers = "w360dp-h733dp-xxhdpi")
    public void tallScreenGetsItsSpacerAndKeepsTheSharedDensity() {
        GameActivity a = open(1);
        // On this screen the spacer's height is set to the _20ssp dimension.
        assertEquals((int) a.getResources().getDimension(R.dimen._20ssp), a.findViewById(R.id.layoutSpace).getLayoutParams().height);
        assertEquals(3f, a.getResources().getDisplayMetrics().density, 0f);
    }

    @Test
    public void licenceDialogCreditsThePhoto() {
        GameActivity a = open(2);
        // The licence dialog shows the photo credit followed by the licence text, with the photo's
        // link attached as a URLSpan.
        click(a, "ShowLicenceInfo");
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Photo by Ivan Blue/" + AppHelper.getStringByName(a, "by_sa"), dialogText(d, R.id.InfoTextView));
        Spanned text = (Spanned) ((TextView) d.findViewById(R.id.InfoTextView)).getText();
        assertEquals("https://photos.example/2", text.getSpans(0, text.length(), URLSpan.class)[0].getURL());
    }

    @Test
    public void hintMarksFirstUnfoundDifferenceForTenCoins() {
        GameActivity a = open(1);
        // (60, 60) is found first, so the hint has to skip it and mark (180, 50).
        tap(top(a), 60, 60);
        AppHelper.addCoins(a, 10);
        click(a, "UseLifeline");
        assertHint(a, 180, 50);
        // The hint costs 10 coins, 10 - 10 = 0, and the hint label shows the new balance.
        assertEquals(0, AppHelper.getCoins(a));
        assertEquals("0", ((TextView) a.findViewById(R.id.textViewCointHint)).getText().toString());

        // unlimited tips spend nothing
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("isUnlimitedTips", true).commit();
        tap(top(a), 180, 50);
        click(a, "UseLifeline");
        // With unlimited tips, the next hint marks (300, 70) and spends nothing, and no dialog is
        // shown.
        assertHint(a, 300, 70);
        assertEquals(0, AppHelper.getCoins(a));
        assertNull(ShadowDialog.getLatestDialog());

        // too few coins: the no-lifeline dialog, whose shop button opens the shop
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("isUnlimitedTips", false).commit();
        click(a, "UseLifeline");
        Dialog d = ShadowDialog.getLatestDialog();
        // With 0 coins and no unlimited tips, the hint opens the no-lifeline dialog instead.
        assertTrue(dialogText(d, R.id.LifelineTextView).startsWith(AppHelper.getStringByName(a, "need_more_coins")));
        d.findViewById(R.id.lifeline_shop).performClick();
        Intent shop = shadowOf(a).getNextStartedActivity();
        assertEquals(BuyActivity.class.getName(), shop.getComponent().getClassName());
        // from_activity 2 is the game origin, so back from the shop returns to this level.
        assertEquals(2, shop.getIntExtra("from_activity", 0));
    }

    // the two views may differ by a pixel in height
    private static void assertSamePlace(TouchImageView t, TouchImageView b) {
        // Compares where each view draws the same picture pixel, within 1 px on each axis.
        PointF p = t.pictureToView(300, 70), q = b.pictureToView(300, 70);
        assertEquals(p.x, q.x, 1f);
        assertEquals(p.y, q.y, 1f);
    }

    private static void assertHint(GameActivity a, float x, float y) {
        for (TouchImageView v : new TouchImageView[]{top(a), bottom(a)}) {
            PointF p = v.pictureToView(x, y);
            // lifelinePoint holds view coordinates truncated to int, so the expected point is cast
            // the same way.
            assertEquals(new Point((int) p.x, (int) p.y), v.lifelinePoint);
        }
    }

    private static GameActivity open(int id) {
        // The same id is passed as both game_id and idPositionItem.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("game_id", id).putExtra("idPositionItem", id);
        GameActivity a = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        // Runs posted layout and loading work, so the views have a size and the points are loaded
        // before any tap.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static TouchImageView top(Activity a) {
        return a.findViewById(R.id.image1);
    }

    private static TouchImageView bottom(Activity a) {
        return a.findViewById(R.id.image2);
    }

    private static String label(Activity a) {
        return ((TextView) a.findViewById(R.id.finded_text)).getText().toString();
    }

    private static int stat(String key) {
        return AppHelper.getPrefInt(RuntimeEnvironment.getApplication(), key);
    }

    private static String dialogText(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Taps the picture pixel (x, y) as a finger would. */
    private static void tap(TouchImageView v, float x, float y) {
        // Converting through the view's current mapping keeps taps on target after zoom or pan.
        PointF p = v.pictureToView(x, y);
        touch(v, MotionEvent.ACTION_DOWN, p.x, p.y);
        touch(v, MotionEvent.ACTION_UP, p.x, p.y);
    }

    /** Dispatches one touch event with a pointer at each (x, y) pair. */
    private static void touch(View v, int action, float... xy) {
        // Each pointer gets id i, matching the index packed into POINTER_DOWN and POINTER_UP
        // actions.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are the same, so every event looks like it happens at once.
        long t = SystemClock.uptimeMillis();
        // No meta or button state, a precision of 1 on both axes, device 0, no edge flags, a
        // touchscreen source and no flags.
        MotionEvent e = MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1f, 1f, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        v.dispatchTouchEvent(e);
        // Returns the event to MotionEvent's pool once the view has handled it.
        e.recycle();
    }

    /** Clicks the view whose android:onClick names the handler. */
    private static void click(Activity a, String handler) {
        View v = find(a.getWindow().getDecorView(), handler);
        // The handler name becomes the failure message; this also fails when performClick reports
        // that no listener ran.
        assertTrue(handler, v != null && v.performClick());
    }

    private static View find(View v, String handler) {
        Object listener = shadowOf(v).getOnClickListener();
        // android:onClick installs a platform listener that keeps the handler name in mMethodName;
        // the search is depth-first and returns the first match.
        if (listener != null && handler.equals(ReflectionHelpers.getField(listener, "mMethodName"))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), handler);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The centres of the found-marks that the picture draws (stroked circles). */
    private static List<PointF> marks(View v) {
        List<PointF> marks = new ArrayList<>();
        // Draws into a Canvas subclass that only records circles, so nothing is painted; the view
        // must already be laid out, since a zero width or height makes createBitmap throw.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                // Only stroked circles count as found marks, so filled circles drawn elsewhere are
                // ignored.
                if (paint.getStyle() == Paint.Style.STROKE) marks.add(new PointF(cx, cy));
            }
        });
        return marks;
    }
}
