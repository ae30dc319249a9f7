/*
 * Opens the levels database, which ships ready-made as the asset levels.sql and is copied to the
 * app's database path under the name levels.jar. init must run before any helper opens the
 * database: it copies the asset when the file is absent, cannot be opened as SQLite, or carries a
 * user version other than DATABASE_VERSION. The copy's version then matches, so SQLiteOpenHelper
 * needs neither onCreate nor onUpgrade, and both throw if reached. LevelDatabase uses the column
 * names below for the images and difference tables.
 */
package zalravik.finddifnature.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import zalravik.finddifnature.App;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LevelDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * isDatabaseValid compares this with the file's user version, so raising it makes init replace
	 * an installed older copy with the asset.
	 */
	private static final int DATABASE_VERSION = 4;

	private static String databasePath = "";
	private static String databaseDir = "";

	public static final String DATABASE_TABLE = "images";
	public static final String KEY_IMG1PATH = "img1";
	public static final String KEY_IMG2PATH = "img2";
	public static final String KEY_INFO = "info";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_FINDEDCOUNT = "finded_count";
	public static final String KEY_ISLOCKED = "is_locked";
	public static final String KEY_LINK = "link";
	public static final String KEY_LICENCETYPE = "licence_type";
	public static final String KEY_IMGID = "imgId";
	public static final String KEY_IMG_ROWID = "img_rowID";
	/**
	 * KEY_ROWID and KEY_IMG1ID name the same _id column; LevelDatabase uses KEY_ROWID for the
	 * difference table and KEY_IMG1ID for the images table.
	 */
	public static final String KEY_IMG1ID = "_id";
	public static final String KEY_LEFTSTEP = "leftStep";

	public static final String DATABASE_POINTS_TABLE = "difference";
	public static final String KEY_X = "x";
	public static final String KEY_Y = "y";
	public static final String KEY_RADIUS = "radius";
	public static final String KEY_FINDED = "finded";

	public LevelDatabaseHelper(Context context) {
		super(context, "levels.jar", null, DATABASE_VERSION);
	}

	public static void init() {
		databaseDir = App.getInstance().getApplicationContext().getDatabasePath("levels.jar").getParent();
		databasePath = databaseDir + "/levels.jar";

		if (LevelDatabaseHelper.isDatabaseValid() == false) {
			LevelDatabaseHelper.copyAssetDatabase();
		}
	}

	/**
	 * Creates only the last directory level with mkdir, then copies in 8 KB chunks. An IOException
	 * becomes an unchecked SQLiteException, so callers of init see it as a database error.
	 */
	private static void copyAssetDatabase() {

		try (InputStream assetDatabase = App.getInstance().getApplicationContext().getAssets().open("levels.sql");
			 InputStream inputStream = new BufferedInputStream(assetDatabase, 8192)) {

			File fs = new File(databaseDir);
			if (fs.exists() == false) {
				fs.mkdir();
			}

			try (OutputStream outStream = new BufferedOutputStream(new FileOutputStream(databasePath), 8192)) {
				byte[] buffer = new byte[8192];
				int length;

				while ((length = inputStream.read(buffer)) > 0) {
					outStream.write(buffer, 0, length);
				}
				outStream.flush();
			}

		} catch (IOException e) {
			// a failed copy is an initialisation error
			throw new SQLiteException("levels database copy failed: " + e);
		}

	}

	/**
	 * Opens read-only so the check cannot alter the file, and closes the handle on every path; an
	 * open failure, such as a missing file, is logged and counts as invalid.
	 */
	private static boolean isDatabaseValid() {

		SQLiteDatabase checkDb = null;

		try {
			checkDb = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
			if (checkDb.getVersion() == DATABASE_VERSION) {
				return true;
			}
		} catch (SQLiteException e) {
			Log.w("SQLhelper", e.getMessage());
		} finally {
			if (checkDb != null) {
				checkDb.close();
			}
		}

		return false;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		throw new SQLiteException("This method should never be called.");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		throw new SQLiteException("This method should never be called.");
	}

}
