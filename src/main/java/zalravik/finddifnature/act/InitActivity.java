/*
 * Shows the loading screen while the app's resources and database are prepared, then hands off to
 * the main menu. onCreate waits 300 ms, loads sounds, then runs AppInitializerTask, which calls
 * LevelDatabaseHelper.init off the UI thread. On success the task schedules notifications, fills
 * MenuActivity's two star bitmaps and opens the menu; on an SQLiteException it shows an error
 * dialog whose button closes the app screen.
 */
package zalravik.finddifnature.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import zalravik.finddifnature.App;
import zalravik.finddifnature.AppHelper;
import zalravik.finddifnature.R;
import zalravik.finddifnature.SoundPlayer;
import zalravik.finddifnature.database.LevelDatabaseHelper;
import zalravik.finddifnature.notif.NotificationScheduler;

public class InitActivity extends Activity {

    PendingIntent pendingIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_init);

        View textView = findViewById(R.id.textViewLoad);

        // Work starts only after 300 ms on the view's queue, so the loading layout shows before
        // the sound loading begins.
        textView.postDelayed(new Runnable() {
            @Override
            public void run() {

                SoundPlayer.load(InitActivity.this);

                AppInitializerTask task = new AppInitializerTask();
                task.execute((Void)null);

            }
        }, 300);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AppHelper.clearActivityViews(this);

        App app = (App) this.getApplication();

        app.clearBackground(findViewById(R.id.init_head));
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
     * Not cancelable by outside taps only through its button; pressing Ok cancels the dialog and
     * finishes this screen, leaving no menu behind.
     */
    public void showInitErrorDialog(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("error =(")
                .setMessage(message)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        InitActivity.this.finish();
                    }
                })
                .create();

        alertDialog.show();
    }

    public void startMainActivity() {

        // Finishing first keeps the loading screen out of the back stack, so back from the menu
        // does not return here.
        finish();

        Intent intent = new Intent(InitActivity.this, MenuActivity.class);

        startActivity(intent);

        //animation
        overridePendingTransition(0, 0);
    }

    /**
     * Returns true when database setup succeeds and false when it throws SQLiteException; other
     * exceptions are not caught.
     */
    private class AppInitializerTask extends AsyncTask<Void, Void, Boolean>{

        @Override
        public Boolean doInBackground(Void... params) {

            try {
                LevelDatabaseHelper.init();
                return true;
            } catch (SQLiteException err) {
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean success) {

            super.onPostExecute(success);
            // the user has left the loading screen: no dialog on it, no menu after it
            if (isFinishing()) return;

            if(success){

                /* Start notifications */
                NotificationScheduler.schedule(InitActivity.this.getApplicationContext(), 1);

                // MenuActivity expects these static effect bitmaps, so they are filled before the
                // menu starts; each is scaled to a square side of the _7ssp dimension in pixels.
                MenuActivity.effectStarWhite = Bitmap.createScaledBitmap(((BitmapDrawable) InitActivity.this.getResources().getDrawable(R.drawable.star_white)).getBitmap(), (int)InitActivity.this.getResources().getDimension(R.dimen._7ssp), (int)InitActivity.this.getResources().getDimension(R.dimen._7ssp),false);
                MenuActivity.effectStarPink = Bitmap.createScaledBitmap(((BitmapDrawable) InitActivity.this.getResources().getDrawable(R.drawable.star_pink)).getBitmap(), (int)InitActivity.this.getResources().getDimension(R.dimen._7ssp), (int)InitActivity.this.getResources().getDimension(R.dimen._7ssp),false);

                //APP STARTS
                startMainActivity();
            }else{
                showInitErrorDialog("Initialization error");
            }
        }
    }
}
