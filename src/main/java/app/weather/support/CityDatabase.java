/*
 * Keeps one SQLite connection, opened or created at a fixed absolute path when the class is first
 * loaded, and runs raw SQL through it. Each returned Cursor belongs to the caller to close.
 */
package app.weather.support;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 对城市数据库操作的单例模式的工具类
 */
public class CityDatabase {
	private SQLiteDatabase database;
	private static CityDatabase instance = new CityDatabase();

	private CityDatabase() {
		String path = "/data/data/com.dallerio.badboy.android/databases/weathercity.db";
		database = SQLiteDatabase.openOrCreateDatabase(path, null);
	}

	public static CityDatabase getInstance() {
		return instance;
	}

	public Cursor rawQuery(String sql) {
		return this.database.rawQuery(sql, null);
	}

	public void close() {
	}
}
