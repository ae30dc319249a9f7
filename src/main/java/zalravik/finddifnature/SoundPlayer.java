/*
 * Plays the game's six short sound effects from one static SoundPool. load fills soundIds with the
 * pool's ids in a fixed slot order, and play maps a raw resource id to the same slot. play does
 * nothing until load has created the pool. A resource id that is not listed falls back to slot 0,
 * the button click.
 */
package zalravik.finddifnature;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

public class SoundPlayer {
    static int[] soundIds;
    static SoundPool pool;

    public static void play(int res) {
        int slot = 0;
        if (pool != null) {
            switch (res) {
                case R.raw.button_click:
                    slot = 0;
                    break;
                case R.raw.coin:
                    slot = 1;
                    break;
                case R.raw.correct:
                    slot = 2;
                    break;
                case R.raw.error:
                    slot = 3;
                    break;
                case R.raw.tip_sound:
                    slot = 4;
                    break;
                case R.raw.salut:
                    slot = 5;
                    break;
            }
            // Plays at full left and right volume with priority 1, no loop and normal rate.
            pool.play(soundIds[slot], 1, 1, 1, 0, 1f);
        }
    }

    public static void load(Context context) {
        final int soundCount = 6;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // At most five sounds can play at once; starting a sixth stops one of the others.
            pool = new SoundPool.Builder().setMaxStreams(5).build();
        } else {
            pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }

        // SoundPool loads each sample asynchronously, so a play call made before a sample has
        // finished loading may produce no sound.
        soundIds = new int[soundCount];
        soundIds[0] = pool.load(context, R.raw.button_click, 1);
        soundIds[1] = pool.load(context, R.raw.coin, 1);
        soundIds[2] = pool.load(context, R.raw.correct, 1);
        soundIds[3] = pool.load(context, R.raw.error, 1);
        soundIds[4] = pool.load(context, R.raw.tip_sound, 1);
        soundIds[5] = pool.load(context, R.raw.salut, 1);

    }
}
