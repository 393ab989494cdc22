/*
 * Stores push tasks in SQLite. initDBManager must run once before getDBManager returns anything
 * but null. The single helper then serves reads by task name and deletes by row id. Each row maps
 * to one TaskObject.
 */
package f.x.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import f.x.pull.obj.TaskObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送任务数据库
 */
public class DBManager extends SQLiteOpenHelper {
	private static final String DB_NAME = "f_x_push.db";
	private static final int DB_VERSION = 1;
	public static final String TASK_TABLE = "task";

	private static DBManager dbManager = null;

	private DBManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized void initDBManager(Context context) {
		if (dbManager == null) {
			// The helper is built on the application context, so the singleton keeps no reference
			// to the Activity that was passed in.
			dbManager = new DBManager(context.getApplicationContext());
		}
	}

	public static DBManager getDBManager() {
		return dbManager;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TASK_TABLE
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, msg TEXT, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 名为name的所有任务 */
	public List<TaskObject> getTask2TaskTable(String name) {
		List<TaskObject> list = new ArrayList<TaskObject>();
		// Rows come back in ascending id order, which under AUTOINCREMENT is insertion order; a
		// name with no rows gives an empty list.
		Cursor cursor = getReadableDatabase().query(TASK_TABLE, new String[] { "id", "name", "msg", "time" },
				"name = ?", new String[] { name }, null, null, "id");
		try {
			while (cursor.moveToNext()) {
				list.add(new TaskObject(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3)));
			}
		} finally {
			// The cursor is closed in finally so that a failing row read does not leave it open.
			cursor.close();
		}
		return list;
	}

	/** 删除这个任务 */
	public void cancelData2TaskTable(TaskObject task) {
		getWritableDatabase().delete(TASK_TABLE, "id = ?", new String[] { String.valueOf(task.getId()) });
	}
}
