package com.cyrovia.md5.model.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database of encrypted videos: table "list" (EncryptDao), one row per file, a new
 * record for the same path replacing the old one.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static DBHelper instance;
    private final Context context;

    private DBHelper(Context context) {
        super(context, "md5.db", null, 1);
        this.context = context;
    }

    public static synchronized DBHelper getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DBHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE list (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT UNIQUE,"
                + " title TEXT, thumb TEXT, time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
