package com.cyrovia.md5.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.cyrovia.md5.APP;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The record of each MD5 change, kept so the change can be reverted. A row holds the file's path,
 * the time of the change (millis), the plan type and what revert needs (value1, value2).
 */
public class FileValidator {

    private static final String TABLE = "records";

    /**
     * The database is opened for each call and closed after it.
     */
    private final SQLiteOpenHelper helper = new SQLiteOpenHelper(APP.context, "md5_records.db", null, 1) {
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT NOT NULL,"
                    + " time INTEGER NOT NULL, type INTEGER NOT NULL, value1 TEXT, value2 TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    };

    /**
     * Stores one change; returns its id, or -1 when the row could not be written.
     */
    public long addRecord(String path, int type, String value1, String value2) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("time", System.currentTimeMillis());
        values.put("type", type);
        values.put("value1", value1);
        values.put("value2", value2);
        try {
            return helper.getWritableDatabase().insert(TABLE, null, values);
        } finally {
            helper.close();
        }
    }

    /**
     * The newest records first, at most limit of them, each as {id, path, time, type, value1,
     * value2}.
     */
    public List<JSONObject> queryRecords(int limit) {
        List<JSONObject> list = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE, null, null, null, null, null,
                "id DESC", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                JSONObject item = new JSONObject();
                item.put("id", cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                item.put("path", cursor.getString(cursor.getColumnIndexOrThrow("path")));
                item.put("time", String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("time"))));
                item.put("type", cursor.getInt(cursor.getColumnIndexOrThrow("type")));
                item.put("value1", cursor.getString(cursor.getColumnIndexOrThrow("value1")));
                item.put("value2", cursor.getString(cursor.getColumnIndexOrThrow("value2")));
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            helper.close();
        }
        return list;
    }

    /**
     * Deletes the record; true when it was there.
     */
    public boolean clearRecord(int id) {
        try {
            return helper.getWritableDatabase().delete(TABLE, "id=?", new String[]{String.valueOf(id)}) > 0;
        } finally {
            helper.close();
        }
    }

    /**
     * Whether the file at path can be changed in place: an existing, non-empty, writable file.
     */
    public boolean canModify(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0 && file.canWrite();
    }
}
