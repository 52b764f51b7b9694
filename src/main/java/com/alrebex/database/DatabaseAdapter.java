/*
 * Stores grade and course entries in a local SQLite database, in two tables of the same shape: a
 * row id, a numeric grade_id and a name. Callers must call open() before any insert, update or
 * query, and call close() afterwards. searchGradeAll and searchCourseAll copy every row into a
 * caller's map keyed by the numeric id as a string, after first adding a fixed label under key
 * "0". The nested helper creates both tables on first open and drops and recreates them when the
 * version changes.
 */
package com.alrebex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;

public class DatabaseAdapter {

	private static final String DB_TABLE_GRADE = "my_grade";
	private static final String DB_TABLE_COURSE = "my_course";
	private static final String KEY_ID_GRADE = "_id";
	private static final String KEY_GRADE_ID = "grade_id";
	private static final String KEY_GRADE_NAME = "_name";
	private static final String KEY_ID_COURSE = "_id";
	private static final String KEY_COURSE_ID = "grade_id";
	private static final String KEY_COURSE_NAME = "_name";
	private static final String DB_NAME = "xueba.db";
	private static final int DB_VERSION = 1;
	/**
	 * Both this and mDatabaseHelper stay null until open(), so calling close() or any data method
	 * before open() throws NullPointerException.
	 */
	private SQLiteDatabase mSQLiteDatabase;
	private DatabaseHelper mDatabaseHelper;
	private Context context;

	public DatabaseAdapter(Context context) {
		this.context = context;
	}

	public void open() {
		mDatabaseHelper = new DatabaseHelper(context);
		mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
	}

	public void deleteDatabase() {
	}

	public void close() {
		mSQLiteDatabase.close();
		mDatabaseHelper.close();
	}

	/**
	 * Returns the new row id, or -1 if SQLite rejects the insert; _id is left out of the values so
	 * SQLite assigns it.
	 */
	public long insertGradeData(int id, String name) {
		ContentValues values = new ContentValues();
		values.put(KEY_GRADE_ID, id);
		values.put(KEY_GRADE_NAME, name);
		return mSQLiteDatabase.insert(DB_TABLE_GRADE, KEY_ID_GRADE,
				values);
	}

	public long insertCourseData(int id, String name) {
		ContentValues values = new ContentValues();
		values.put(KEY_COURSE_ID, id);
		values.put(KEY_COURSE_NAME, name);
		return mSQLiteDatabase.insert(DB_TABLE_COURSE, KEY_ID_COURSE,
				values);
	}

	/**
	 * Matches on the SQLite row id, not on grade_id; returns true if at least one row was removed.
	 */
	public boolean deleteGradeData(Context context, long rowId) {
		return mSQLiteDatabase.delete(DB_TABLE_GRADE,
				KEY_ID_GRADE + "=" + rowId, null) > 0;
	}

	/**
	 * Rewrites only the grade_id column of the row whose _id equals rowId; the name is left
	 * unchanged.
	 */
	public boolean updateGradeData(long rowId, int gradeId) {
		ContentValues values = new ContentValues();
		values.put(KEY_GRADE_ID, gradeId);
		return mSQLiteDatabase.update(DB_TABLE_GRADE, values, KEY_ID_GRADE
				+ "=" + rowId, null) > 0;
	}

	/**
	 * Rows come back ordered by grade_id, with the cursor already on the first row; the caller
	 * owns the cursor and must close it.
	 */
	public Cursor fetchGradeData(String selection) {
		Cursor mCursor = mSQLiteDatabase.query(DB_TABLE_GRADE, new String[] {
				KEY_ID_GRADE, KEY_GRADE_ID, KEY_GRADE_NAME }, selection,
				null, null, null, KEY_GRADE_ID);
		if (mCursor != null)
			mCursor.moveToFirst();
		return mCursor;
	}

	/**
	 * Existing keys in gradeData are kept, and put replaces by key, so a stored grade_id of 0
	 * overwrites the "0" label, and for repeated grade_id values the last row read wins. For
	 * example, row (_id 5, grade_id 3, "X") becomes the entry "3" → "X".
	 */
	public void searchGradeAll(Map<String, Object> gradeData) {
		Cursor result = null;
		result = fetchGradeData("");
		gradeData.put("0", "全部");
		if (result != null) {
			// On an empty cursor isAfterLast() is already true, so the loop body is skipped and
			// only the "0" entry is added.
			result.moveToFirst();
			while (!result.isAfterLast()) {
				int id = result.getInt(0);
				int gradeId = result.getInt(1);
				String name = result.getString(2);
				gradeData.put(String.valueOf(gradeId), name);
				result.moveToNext();
			}
			result.close();
		}
	}

	/**
	 * Unlike fetchGradeData, no ordering is requested, so rows come back in SQLite's default
	 * order.
	 */
	public Cursor fetchCourseData(String selection) {
		Cursor mCursor = mSQLiteDatabase.query(DB_TABLE_COURSE, new String[] {
				KEY_ID_COURSE, KEY_COURSE_ID, KEY_COURSE_NAME }, selection,
				null, null, null, null);
		if (mCursor != null)
			mCursor.moveToFirst();
		return mCursor;
	}

	/**
	 * Same copy loop as searchGradeAll, but reads the course table and uses a different label for
	 * key "0".
	 */
	public void searchCourseAll(Map<String, Object> courseData) {
		Cursor result = null;
		result = fetchCourseData("");
		courseData.put("0", "全部科目");
		if (result != null) {
			result.moveToFirst();
			while (!result.isAfterLast()) {
				int id = result.getInt(0);
				int gradeId = result.getInt(1);
				String name = result.getString(2);
				courseData.put(String.valueOf(gradeId), name);
				result.moveToNext();
			}
			result.close();
		}
	}

	/**
	 * The column names in the CREATE statements must match the KEY_ constants above, or inserts
	 * and queries will name columns that do not exist.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		private static final String DB_CREAT_GRADE = "CREATE TABLE my_grade (_id INTEGER PRIMARY KEY,grade_id INTEGER,_name TEXT)";
		private static final String DB_CREAT_COURSE = "CREATE TABLE my_course (_id INTEGER PRIMARY KEY,grade_id INTEGER,_name TEXT)";

		public DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DB_CREAT_GRADE);
			db.execSQL(DB_CREAT_COURSE);
		}

		/**
		 * An upgrade deletes every stored grade and course row; the tables come back empty until
		 * the data is written again.
		 */
		public void onUpgrade(SQLiteDatabase db,
				int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS my_grade");
			db.execSQL("DROP TABLE IF EXISTS my_course");
			onCreate(db);
		}
	}

}
