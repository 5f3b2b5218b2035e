/*
 * Opens the SQLite database through a new SQLiteOpenHelper on each openSession call and wraps the
 * writable handle in a DbSession. The whole schema, four tables, is defined in onCreate.
 */
package lib.sdk.core.base.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import lib.sdk.core.base.data.db.dao.DbSession;

/**
 * The app's SQLite database: the cameras it knows, their cloud records, the app's settings and the
 * media files saved on the phone.
 */
public class DbHelper {

    public static final String DB_NAME = "dalterex.db";
    public static final int DB_VERSION = 1;

    public DbSession openSession(Context context) {
        // onCreate runs only when the database file does not exist yet, so editing these
        // statements leaves an installed app's tables as they are; DB_VERSION drives any later
        // upgrade call.
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE device (id INTEGER PRIMARY KEY AUTOINCREMENT, ssid TEXT, bssid TEXT,"
                        + " dev_uuid TEXT, device_name TEXT, wifi_pwd TEXT, model TEXT, brand TEXT, sp TEXT, soc TEXT,"
                        + " version TEXT, hardversion TEXT, dev_type INTEGER, weight INTEGER, cam_count INTEGER,"
                        + " sd_capacity INTEGER, last_access_date INTEGER)");
                db.execSQL("CREATE TABLE device_cloud (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, brand TEXT, model TEXT, logo_path TEXT)");
                // name is the primary key, so each setting has one row, and a plain second insert
                // of the same name fails.
                db.execSQL("CREATE TABLE config (name TEXT PRIMARY KEY, value TEXT)");
                db.execSQL("CREATE TABLE local_file (id INTEGER PRIMARY KEY AUTOINCREMENT, local_url TEXT, media_type INTEGER,"
                        + " make_type INTEGER, create_time INTEGER, file_size INTEGER, duration INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // getWritableDatabase creates or opens the file here, on the calling thread, and throws
        // SQLiteException if that fails.
        return new DbSession(helper.getWritableDatabase());
    }
}
