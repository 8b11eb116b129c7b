/*
 * Creates and versions the local SQLite file im.db, which holds a single message table.
 * SQLiteOpenHelper calls onCreate the first time the file is opened and calls onUpgrade when
 * DB_VERSION is higher than the stored version.
 */
package com.renterel.ble.foloveyou.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 功能描述：SQLiteOpenHelper的子类，IM数据库操作
 */

public class IMDBHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes existing databases go through onUpgrade, which leaves the schema as it
     * is.
     */
    private final static int DB_VERSION = 1;
    private Context mContext;
    public IMDBHelper(Context context) {
        // Delegates with the file name im.db and the default cursor factory. mContext is set only
        // here, not by the four-argument constructor.
        this(context, "im.db", null, DB_VERSION);
        mContext = context;
    }

    public IMDBHelper(Context context, String name,SQLiteDatabase.CursorFactory factory,  int version) {
        super(context, name, factory, version);
    }
    @Override
    //在数据库第一次生成的时候会调用这个方法，一般我们在这个方法里边生成数据库表,如果数据库升级才会执行onUpgrade方法
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS keeps the statement from failing if the table already exists. MESSAGE_ID,
        // as INTEGER PRIMARY KEY, becomes an alias for SQLite's rowid.
        String createSql =
                "CREATE TABLE IF NOT EXISTS IM_MESSAGE_TABLE (MESSAGE_ID INTEGER PRIMARY KEY, MESSAGE_STATUS NUMERIC, MESSAGE_TYPE NUMERIC, MESSAGE_TIME NUMERIC, MESSAGE_OWNER NUMERIC, OTHER NUMERIC, MESSAGE_FROM NUMERIC, MESSAGE_TO NUMERIC, CONTENT TEXT, CUSTOM TEXT, UN_READ NUMERIC, FILE_PATH TEXT);" ;
        db.execSQL(createSql);
    }

    @Override
    /*onUpgrade方法只有是在数据库版本升级的时候才会被调用,在系统自动生成数据库之后才会去调用这个方法*/
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
