/*
 * Lazily created singleton over a location SQLite database that is unpacked from a gzip asset into
 * app storage. openDatabase must run before any query. After that, loadCityNames caches each row
 * of the new-location table as key to (xiang, cun), which formatName uses to decorate a key.
 * getChildLocations walks the location table by parent id.
 */
package app.weather.support;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.dallerio.badboy.android.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class LocationDatabase {

    private static String TABLE_LOCATION = "tbl_location";
    private static String TABLE_NEW_LOCATION = "tbl_new_location";
    private static String DB_NAME = "location_db.db";
    SQLiteDatabase database;
    Application app;

    private static LocationDatabase instance;

    /**
     * Null until loaded. Once set it is never reloaded, even if openDatabase runs again.
     */
    Map<String, Pair<String, String>> cityNames = null;

    private LocationDatabase(Application app) {
        this.app = app;
    }

    /**
     * The app argument matters only on the first call. Each call retries loadCityNames, which does
     * nothing until openDatabase has set the database, so the first getInstance after openDatabase
     * fills the cache.
     */
    public static LocationDatabase getInstance(Application app) {
        if (instance == null)
            instance = new LocationDatabase(app);
        instance.loadCityNames();
        return instance;
    }

    /**
     * A cached key "A" mapped to ("b", "c") gives "A(b,c)". An unknown key, or no cache yet,
     * returns the key itself.
     */
    public String formatName(String key) {

        if (cityNames != null && cityNames.containsKey(key)) {
            Pair<String, String> names = cityNames.get(key);
            return String.format("%1$s(%2$s,%3$s)", key, names.first,
                    names.second);
        }
        return key;
    }

    public static class LocationEntry {
        public final String name, township, county;

        public LocationEntry(String name, String township, String county) {
            this.name = name;
            this.township = township;
            this.county = county;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Only names are filled; township and county stay null, and the HashMap keeps no row order.
     * The id is formatted into the SQL text, so a null id becomes the word null.
     */
    public Map<Long, LocationEntry> getChildLocations(Long parentId) {
        Map<Long, LocationEntry> result = new HashMap<Long, LocationEntry>();
        String sql = String.format("select _id, name from %s where pid=%d",
                TABLE_LOCATION, parentId);
        Cursor cursor = database.rawQuery(sql, null);
        int idCol = cursor.getColumnIndex("_id");
        int nameCol = cursor.getColumnIndex("name");
        if (cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(idCol);
                String name = cursor.getString(nameCol);
                result.put(id, new LocationEntry(name, null, null));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * The file is deleted first, so the exists check always passes and the asset is copied afresh
     * on every call, replacing the earlier copy.
     */
    public void openDatabase() {
        File dbFile = new File(app.getFilesDir(), DB_NAME);
        dbFile.delete();
        if (!dbFile.exists()) {
            try {
                InputStream in = app.getAssets().open(DB_NAME);
                in = new GZIPInputStream(in);
                FileOutputStream out = new FileOutputStream(dbFile);
                byte[] buffer = new byte[10240];
                int count = 0;
                // The first pass writes zero bytes. After that, each chunk read is written on the
                // next pass, and the loop ends when read returns -1 without writing it.
                do {
                    out.write(buffer, 0, count);
                    count = in.read(buffer);
                } while (count != -1);
                out.close();
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        database = SQLiteDatabase.openOrCreateDatabase(
                dbFile.getAbsolutePath(), null);
    }

    public void loadCityNames() {
        // Returns early before openDatabase has run, and after the first load.
        if (database == null)
            return;
        if (cityNames != null)
            return;
        cityNames = new HashMap<String, Pair<String, String>>();
        String sql = String.format(
                "select key, xiang, cun from %s", TABLE_NEW_LOCATION);
        Cursor cursor = database.rawQuery(sql, null);
        int keyCol = cursor.getColumnIndex("key");
        int townCol = cursor.getColumnIndex("xiang");
        int villageCol = cursor.getColumnIndex("cun");
        if (cursor.moveToFirst()) {
            do {
                String key = cursor.getString(keyCol);
                String town = cursor.getString(townCol);
                String village = cursor.getString(villageCol);
                cityNames.put(key, new Pair<String, String>(town, village));
            } while (cursor.moveToNext());
        }
        cursor.close();

    }
}
