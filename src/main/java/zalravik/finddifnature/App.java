/*
 * Holds a static reference to itself so that static helpers can reach a Context and
 * SharedPreferences without one being passed in. At startup it sets up blur, the VK SDK, the
 * default font, a three-thread executor and a device fingerprint, then creates the private app
 * directory and its "files" subdirectory. The static fields stay null or at their defaults until
 * onCreate runs. getContext, getPrefs and the directory fields therefore work only after the
 * process's Application has been created.
 */
package zalravik.finddifnature;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;

import zalravik.finddifnature.com.blur.BlurKit;
import zalravik.finddifnature.network.DeviceIds;

import com.vk.sdk.VKSdk;

import java.io.File;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class App extends Application {

  private static ExecutorService executor;

  private static App instance;

  public static  File         appDir       = null;
  public static  File         filesDir     = null;
  private static String       deviceFingerprint = "";
  public static String        sessionId    = "0";

  /**
   * Both bounds are inclusive, and a new Random is made on each call: for min 2 and max 5,
   * nextInt(4) yields 0..3, and adding 2 gives 2..5.
   */
  public static int randomInt(int min, int max){
    return new Random().nextInt((max - min) + 1) + min;
  }

  public static SharedPreferences.Editor editPrefs(String name){
    return getDefaultPrefs(name).edit();
  }

  /**
   * Synchronized on the App class; it reads preferences through the static instance, so it needs
   * onCreate to have run.
   */
  public static synchronized SharedPreferences getPrefs(String name, int mode) {
    return getContext().getSharedPreferences(name, mode);
  }

  /**
   * Uses default decode options; BitmapFactory returns null when the file is missing or cannot be
   * decoded.
   */
  public static Bitmap loadBitmap(Context context, String path) {
    File imgFile = new File(path);
    BitmapFactory.Options opts=new BitmapFactory.Options();
    return BitmapFactory.decodeFile(imgFile.getAbsolutePath(),opts);
  }

  public static App getInstance() {
    return instance;
  }

  public static Context getContext() {
    return instance;
  }

  public static SharedPreferences getDefaultPrefs(String name){
    return getPrefs(name, Context.MODE_PRIVATE);
  }

  public static ExecutorService getExecutor() {
    return executor;
  }

  public static String getSessionId() {
    return sessionId;
  }

  public void clearBackground(View v){
    if (v != null) AppHelper.setBackground(this, v,null);
  }

  @Override
  public void  attachBaseContext(Context base){
    super.attachBaseContext(base);
  }

  /**
   * Returns true once both directories exist or have been created, and false as soon as one mkdirs
   * call fails. appDir and filesDir must already be assigned, which onCreate does just before
   * calling this.
   */
  public boolean ensureDirs(){
    boolean res = false;
    // the storage state is queried but not acted upon
    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
    for (File dir: new File[] {
        appDir, filesDir}){
      if (!dir.isDirectory())
        if (!dir.mkdirs())
          return res;
    }
    return true;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // Assigned first so that everything initialised below can already reach getContext and the
    // preference helpers.
    instance = this;
    BlurKit.init(this);
    // the share screen's VK requests need the SDK started with the app id (res com_vk_sdk_AppId)
    VKSdk.initialize(this);

    FontOverride.setDefaultFont(getApplicationContext(), "SERIF", "17485.ttf");
    executor            = Executors.newFixedThreadPool(3);
    deviceFingerprint   = DeviceIds.buildDeviceFingerprint();

    // appDir is a folder named after the package inside the internal files directory, and filesDir
    // sits inside appDir.
    appDir     = new File(this.getFilesDir(), getPackageName());
    filesDir   = new File(appDir, "files");

    ensureDirs();
  }
}
