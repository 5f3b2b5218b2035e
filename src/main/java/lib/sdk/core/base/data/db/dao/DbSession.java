/*
 * Carries one open SQLiteDatabase handle; it never opens or closes that handle itself.
 */
package lib.sdk.core.base.data.db.dao;

import android.database.sqlite.SQLiteDatabase;

/**
 * The open database that the DAOs share (DalterexSDK.daoSession).
 */
public class DbSession {

    public final SQLiteDatabase db;

    public DbSession(SQLiteDatabase db) {
        this.db = db;
    }
}
