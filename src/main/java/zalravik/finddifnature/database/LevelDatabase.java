/*
 * Reads and writes game levels held in SQLite: the images table holds one row per level and the
 * difference table holds the spots to find in each. open must be called before any other method,
 * since it creates the helper and the writable handle they use, and close releases them. Levels
 * are grouped by img_rowID, and group 1 is stored as 0, so countDifferences and loadGroup
 * translate 1 to 0 and loadQuestions reports a stored 0 as 1. A level counts as unsolved while
 * finded_count is below 10, the filter used by findNextUnsolvedId and loadQuestions.
 */
package zalravik.finddifnature.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import zalravik.finddifnature.App;
import zalravik.finddifnature.AppHelper;
import zalravik.finddifnature.module.PointClass;
import zalravik.finddifnature.module.Question;

import java.io.File;
import java.util.ArrayList;

public class LevelDatabase {

	private LevelDatabaseHelper helper;
	/**
	 * Set by open and null until then, so a query made before open fails.
	 */
	private SQLiteDatabase database;

	private Context context;

	public LevelDatabase(Context context) {
		this.context = context;
	}

	/**
	 * groupPosition selects img_rowID and childPosition selects imgId. Group 1 counts the rows
	 * stored as 0, as loadGroup reads them.
	 */
	public int countDifferences(int childPosition, int groupPosition) {
		if (groupPosition == 1) groupPosition = 0;
		// For example, countDifferences(3, 1) counts the difference rows with img_rowID 0 and
		// imgId 3.
		String selectQuery = "SELECT * FROM difference WHERE img_rowID = " + groupPosition + " AND imgId = " + childPosition;
		Cursor cursor = database.rawQuery(selectQuery, null);
		int result = cursor.getCount();
		cursor.close();
		return result;
	}

	/**
	 * Returns the lowest _id above nowID whose finded_count is below 10, relying on the order by
	 * _id, or 0 when none remains; nowID 5 with rows 6 (count 10) and 7 (count 3) gives 7.
	 */
	public int findNextUnsolvedId(Context context, int nowID) {
		String[] cols = new String[] { LevelDatabaseHelper.KEY_IMG1ID };
		Cursor cursor = database.query(LevelDatabaseHelper.DATABASE_TABLE, cols, LevelDatabaseHelper.KEY_IMG1ID + " > " + nowID + " AND " + LevelDatabaseHelper.KEY_FINDEDCOUNT + " < 10", null,
				null, null, LevelDatabaseHelper.KEY_IMG1ID);
		int nextId = 0;
		if (cursor.moveToFirst()) {
			nextId = cursor.getInt(0);
		}
		cursor.close();
		return nextId;
	}

	/**
	 * Must run before any other method; returns this so it can be chained after the constructor.
	 */
	public LevelDatabase open() {

		helper = new LevelDatabaseHelper(context);
		database = helper.getWritableDatabase();
		return this;
	}

	/**
	 * Looks a level up by _id; when no row matches, the returned Question keeps level_id 0 and its
	 * default fields.
	 */
	public Question loadQuestion(int imgID) {
		String[] cols = new String[] { LevelDatabaseHelper.KEY_IMG1ID, LevelDatabaseHelper.KEY_IMG1PATH, LevelDatabaseHelper.KEY_IMG2PATH, LevelDatabaseHelper.KEY_INFO,
				LevelDatabaseHelper.KEY_LINK, LevelDatabaseHelper.KEY_LICENCETYPE, LevelDatabaseHelper.KEY_IMG_ROWID, LevelDatabaseHelper.KEY_IMGID, LevelDatabaseHelper.KEY_LEFTSTEP };
		Cursor cursor = database.query(LevelDatabaseHelper.DATABASE_TABLE, cols, LevelDatabaseHelper.KEY_IMG1ID + "=" + imgID, null, null, null, LevelDatabaseHelper.KEY_IMG1ID);

		Question level;
		level = new Question();
		level.level_id = 0;
		if (cursor.moveToFirst()) {

			level.level_id = cursor.getLong(0);
			level.img1 = cursor.getString(1);
			level.img2 = cursor.getString(2);
			level.info = cursor.getString(3);
			level.link = cursor.getString(4);
			level.licence_type = cursor.getInt(5);
			level.img_rowID = cursor.getInt(6);
			level.imgId = cursor.getInt(7);
			level.leftStep = cursor.getInt(8);
		}
		cursor.close();

		return level;
	}

	/**
	 * Returns all levels, or only those with fewer than 10 found, each group's first level
	 * followed by a marker Question(false, true, rowID). Stored img_rowID 0, 0, 2 give level(1),
	 * marker(1), level(1), level(2), marker(2), because a stored 0 is reported as group 1 before
	 * the comparison.
	 */
	public ArrayList<Question> loadQuestions(int rowID, boolean onlyUnsolved) {
		String whereClause;
		if (onlyUnsolved) {
			whereClause = LevelDatabaseHelper.KEY_FINDEDCOUNT + " < 10";
		} else
			whereClause = null;
		Cursor cursor = database.query(LevelDatabaseHelper.DATABASE_TABLE, new String[] { LevelDatabaseHelper.KEY_IMG1ID, LevelDatabaseHelper.KEY_IMG1PATH,
				LevelDatabaseHelper.KEY_IMG2PATH, LevelDatabaseHelper.KEY_INFO, LevelDatabaseHelper.KEY_FINDEDCOUNT, LevelDatabaseHelper.KEY_ISLOCKED,
				LevelDatabaseHelper.KEY_IMG_ROWID, LevelDatabaseHelper.KEY_IMGID, LevelDatabaseHelper.KEY_LEFTSTEP}, whereClause, null, null, null,
				null, "");

		Question level;
		ArrayList<Question> lvlList = new ArrayList<Question>();

		if (cursor.moveToFirst()) {
			int lastRowId = 0;
			do {
				level = new Question();
				level.level_id = cursor.getLong(0);
				level.img1 = cursor.getString(1);
				level.img2 = cursor.getString(2);
				level.info = cursor.getString(3);
				level.finded_count = cursor.getInt(4);
				level.isLocked = (cursor.getInt(5) == 1);
				level.img_rowID = cursor.getInt(6);
				level.imgId = cursor.getInt(7);
				level.leftStep = cursor.getInt(8);
				// Group 1 is stored as 0; after this mapping the id is never 0, so the first level
				// always triggers a marker, since lastRowId starts at 0.
				if (level.img_rowID == 0)
					level.img_rowID = 1;

				lvlList.add(level);

				// a marker entry follows each level whose row id differs from the previous one
				if (lastRowId != level.img_rowID) {
					lvlList.add(new Question(false, true, level.img_rowID));
				}
				lastRowId = level.img_rowID;
			} while (cursor.moveToNext());
		}
		cursor.close();
		return lvlList;
	}

	/**
	 * Selects one level's difference rows and scales each stored pixel value by ratio, so x 100
	 * with ratio 1.5 gives 150.0. Groups 2 and up match imgId and img_rowID together. Otherwise
	 * the level's own _id is matched against imgId with img_rowID 0, which covers group 1 as
	 * loadQuestions reports it.
	 */
	public ArrayList<PointClass> loadPoints(Question question, float ratio) {
		Cursor cursor = database.query(LevelDatabaseHelper.DATABASE_POINTS_TABLE, new String[] { LevelDatabaseHelper.KEY_ROWID, LevelDatabaseHelper.KEY_IMGID,
				LevelDatabaseHelper.KEY_X, LevelDatabaseHelper.KEY_Y, LevelDatabaseHelper.KEY_RADIUS, LevelDatabaseHelper.KEY_FINDED,
				LevelDatabaseHelper.KEY_IMG_ROWID }, (question.img_rowID >= 2) ? LevelDatabaseHelper.KEY_IMGID + "=" + question.imgId + " AND "
				+ LevelDatabaseHelper.KEY_IMG_ROWID + "=" + question.img_rowID : LevelDatabaseHelper.KEY_IMGID + "=" + question.level_id + " AND "
				+ LevelDatabaseHelper.KEY_IMG_ROWID + "=0", null, null, null, LevelDatabaseHelper.KEY_ROWID);
		PointClass point;
		ArrayList<PointClass> pointsList = new ArrayList<PointClass>();

		if (cursor.moveToFirst()) {
			do {
				point = new PointClass();
				point.point_id = cursor.getLong(0);
				point.pointX = cursor.getInt(2) * ratio;
				point.pointY = cursor.getInt(3) * ratio;
				point.radius = cursor.getInt(4) * ratio;
				point.finded = (cursor.getInt(5) == 1);
				point.img_rowID = cursor.getInt(6);
				pointsList.add(point);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return pointsList;
	}

	public void updateLeftStep(long imgID, int step) {
		ContentValues args1 = new ContentValues();
		args1.put(LevelDatabaseHelper.KEY_LEFTSTEP, step);
		database.update(LevelDatabaseHelper.DATABASE_TABLE, args1, LevelDatabaseHelper.KEY_IMG1ID + " = " + imgID, null);
	}

	/**
	 * Clears is_locked on one level row, then calls AppHelper.incrementLevel with the given
	 * context whether or not a row matched.
	 */
	public void resetLevel(Context context, long rowId) {
		ContentValues args1 = lockedValues();
		database.update(LevelDatabaseHelper.DATABASE_TABLE, args1, LevelDatabaseHelper.KEY_IMG1ID + " = " + rowId, null);
		AppHelper.incrementLevel(context);
	}

	/**
	 * Inserts the level's difference points first and the level row after; nothing is written when
	 * levelDiff is null or empty. One ContentValues is reused across points, which works because
	 * each pass puts the same six keys and so replaces every value. A point's point_id goes into
	 * imgId, and coordinates and radius are truncated to int, so x 12.9 is stored as 12.
	 */
	public void createLevel(Question question) {
		if (question.levelDiff == null || question.levelDiff.length == 0) {
			Log.w("DbAdapter", "createLevel no diff");
			return;
		}
		ContentValues values = new ContentValues();
		for (PointClass p : question.levelDiff) {

			values.put(LevelDatabaseHelper.KEY_IMGID, p.point_id);
			values.put(LevelDatabaseHelper.KEY_X, (int) p.pointX);
			values.put(LevelDatabaseHelper.KEY_Y, (int) p.pointY);
			values.put(LevelDatabaseHelper.KEY_RADIUS, (int) p.radius);
			values.put(LevelDatabaseHelper.KEY_FINDED, false);
			values.put(LevelDatabaseHelper.KEY_IMG_ROWID, p.img_rowID);
			database.insert(LevelDatabaseHelper.DATABASE_POINTS_TABLE, null, values);
		}

		// The stored level row always starts locked, and the caller's Question is changed to
		// match.
		question.isLocked = true;

		values = new ContentValues();

		values.put(LevelDatabaseHelper.KEY_IMG1PATH, question.img1);
		values.put(LevelDatabaseHelper.KEY_IMG2PATH, question.img2);
		values.put(LevelDatabaseHelper.KEY_INFO, question.info != null ? question.info : "");

		values.put(LevelDatabaseHelper.KEY_FINDEDCOUNT, question.finded_count);
		values.put(LevelDatabaseHelper.KEY_ISLOCKED, question.isLocked);
		values.put(LevelDatabaseHelper.KEY_LINK, question.link);
		values.put(LevelDatabaseHelper.KEY_LICENCETYPE, question.licence_type);

		values.put(LevelDatabaseHelper.KEY_IMG_ROWID, question.img_rowID);
		values.put(LevelDatabaseHelper.KEY_IMGID, question.imgId);

		database.insert(LevelDatabaseHelper.DATABASE_TABLE, null, values);
	}

	/**
	 * Marks each point flagged finded in levelDiff as found in the difference table, then stores
	 * findedCount on the level row. When no point is flagged, findedWhereClause returns its
	 * untouched empty literal and neither table is changed.
	 */
	public void updateFinded(ArrayList<PointClass> levelDiff, long rowId, int findedCount) {

		ContentValues finded = findedValues(1);
		String whereClause = findedWhereClause(levelDiff);
		if (whereClause == "")// № не найденно ещё не одного
			return;
		ContentValues finded_count = findedCountValues(findedCount);
		database.update(LevelDatabaseHelper.DATABASE_POINTS_TABLE, finded, whereClause, null);
		database.update(LevelDatabaseHelper.DATABASE_TABLE, finded_count, LevelDatabaseHelper.KEY_IMG1ID + " = " + rowId, null);

	}

	private ContentValues findedValues(int value) {
		ContentValues args2 = new ContentValues();
		args2.put(LevelDatabaseHelper.KEY_FINDED, value);
		return args2;
	}

	/**
	 * Joins the _id tests of the flagged points with OR: with points 4 and 7 flagged the result is
	 * _id = 4 OR _id = 7. Unflagged points are left out, and a list with none flagged yields the
	 * starting empty string.
	 */
	private String findedWhereClause(ArrayList<PointClass> levelDiff) {
		String whereClause = "";
		for (int i = 0; i < levelDiff.size(); i++) {
			if (levelDiff.get(i).finded) {
				if (whereClause != "") {
					whereClause += " OR ";
				}
				whereClause += LevelDatabaseHelper.KEY_ROWID + " = " + levelDiff.get(i).point_id;
			}
		}

		return whereClause;
	}

	private ContentValues findedCountValues(int finded_count) {
		ContentValues args1 = new ContentValues();
		args1.put(LevelDatabaseHelper.KEY_FINDEDCOUNT, finded_count);
		return args1;
	}

	private ContentValues lockedValues() {
		ContentValues args1 = new ContentValues();
		args1.put(LevelDatabaseHelper.KEY_ISLOCKED, 0);
		return args1;
	}

	/**
	 * Deletes depth-first, so children go first and each directory is empty when its own delete
	 * runs. The result reports only the top-level delete, and it is false when the path did not
	 * exist.
	 */
	public boolean deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.exists()) {
			if (fileOrDirectory.isDirectory()) {
				File[] files = fileOrDirectory.listFiles();
				for (int i = 0; i < files.length; i++)
					deleteRecursive(files[i]);
			}
			if (fileOrDirectory.delete()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Counts the level rows in group position with is_locked 0; position is used as given, with no
	 * translation of group 1.
	 */
	public int countUnlocked(int position) {
		String selectQuery = "SELECT * FROM images WHERE img_rowID = " + position + " AND is_locked = 0";
		Cursor cursor = database.rawQuery(selectQuery, null);
		int result = cursor.getCount();
		cursor.close();
		return result;
	}

	public void close() {
		helper.close();
	}

	/**
	 * Sets is_locked to 0 on every level row, since the null where clause matches all of them.
	 */
	public void unlockAll() {
		ContentValues resetLocked = lockedValues();
		database.update(LevelDatabaseHelper.DATABASE_TABLE, resetLocked, null, null);
	}

	/**
	 * Removes a group's points, then its level rows, then the directory named after position under
	 * App.filesDir. The returned value reflects only the directory removal; the counts from the
	 * row deletes are not checked.
	 */
	public boolean deleteLevelGroup(int position) {
		database.delete(LevelDatabaseHelper.DATABASE_POINTS_TABLE, LevelDatabaseHelper.KEY_IMG_ROWID + "=" + position, null);
		database.delete(LevelDatabaseHelper.DATABASE_TABLE, LevelDatabaseHelper.KEY_IMG_ROWID + "=" + position, null);

		return deleteRecursive(new File(App.filesDir.getAbsolutePath() + "/" + position));
	}

	/**
	 * Returns the levels of one group, reading group 1 from the stored 0. Unlike loadQuestions,
	 * img_rowID is left as stored and no marker entries are added.
	 */
	public ArrayList<Question> loadGroup(int position) {
		Cursor cursor = database.query(LevelDatabaseHelper.DATABASE_TABLE, new String[] { LevelDatabaseHelper.KEY_IMG1ID, LevelDatabaseHelper.KEY_IMG1PATH,
				LevelDatabaseHelper.KEY_IMG2PATH, LevelDatabaseHelper.KEY_INFO, LevelDatabaseHelper.KEY_FINDEDCOUNT, LevelDatabaseHelper.KEY_ISLOCKED,
				LevelDatabaseHelper.KEY_IMG_ROWID, LevelDatabaseHelper.KEY_IMGID, LevelDatabaseHelper.KEY_LEFTSTEP }, LevelDatabaseHelper.KEY_IMG_ROWID + " = "
				+ ((position == 1) ? 0 : position), null, null, null, null, "");

		Question level;
		ArrayList<Question> lvlList = new ArrayList<Question>();

		if (cursor.moveToFirst()) {
			int lastRowId = 0;
			do {
				level = new Question();
				level.level_id = cursor.getLong(0);
				level.img1 = cursor.getString(1);
				level.img2 = cursor.getString(2);
				level.info = cursor.getString(3);
				level.finded_count = cursor.getInt(4);
				level.isLocked = (cursor.getInt(5) == 1);
				level.img_rowID = cursor.getInt(6);
				level.imgId = cursor.getInt(7);
				level.leftStep = cursor.getInt(8);

				if (lastRowId != level.img_rowID) {
				}

				lvlList.add(level);
				lastRowId = level.img_rowID;
			} while (cursor.moveToNext());
		}
		cursor.close();
		return lvlList;
	}

}
