/*
 * Keeps download tasks in one SQLite table behind a lazily created helper tied to the application
 * context. Each static method opens the writable database on every call; query maps rows to
 * DownloadInfo in _id order. insertTask adds a row by key, and updateStatus or update change
 * columns of the row with that key. size, download_size and status take their column defaults on
 * insert and change only through update.
 */
package com.ixtatec.assistant;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.download.task.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The download rows, one per task key; "size" is the total and "download_size" the progress.
 */
public class DownloadDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "download";
    /**
     * The single helper shared by all static calls, replaced only when a different application
     * context arrives.
     */
    private static DownloadDatabase helper;
    private final Context context;

    private DownloadDatabase(Context context) {
        super(context, "download.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // key is UNIQUE, so a second insert with the same key fails. size starts at -1 for an
        // unknown total, status starts at 1, and type is never set by insertTask.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT UNIQUE, type INTEGER,"
                + " priority INTEGER, name TEXT, url TEXT, file_path TEXT, extra TEXT,"
                + " size INTEGER DEFAULT -1, download_size INTEGER DEFAULT 0, status INTEGER DEFAULT 1)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static synchronized SQLiteDatabase open(Context context) {
        // Compares against the application context, so every activity of the same app shares one
        // helper.
        if (helper == null || helper.context != context.getApplicationContext()) {
            helper = new DownloadDatabase(context.getApplicationContext());
        }
        return helper.getWritableDatabase();
    }

    private static List<DownloadInfo> query(Context context, String selection, String[] args) {
        List<DownloadInfo> tasks = new ArrayList<>();
        // Null selection returns every row; sorting by _id keeps insertion order.
        Cursor cursor = open(context).query(TABLE, null, selection, args, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                DownloadInfo info = new DownloadInfo(cursor.getString(cursor.getColumnIndex("key")),
                        cursor.getInt(cursor.getColumnIndex("type")), cursor.getInt(cursor.getColumnIndex("priority")),
                        cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("url")),
                        cursor.getString(cursor.getColumnIndex("file_path")), cursor.getString(cursor.getColumnIndex("extra")));
                info.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                // -1 here means the total size is not known yet.
                info.setTotalSize(cursor.getLong(cursor.getColumnIndex("size")));
                info.setDownloadedSize(cursor.getLong(cursor.getColumnIndex("download_size")));
                info.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                tasks.add(info);
            }
        } finally {
            cursor.close();
        }
        return tasks;
    }

    /**
     * Null when no row has the key.
     */
    public static DownloadInfo findTask(Context context, String key) {
        List<DownloadInfo> tasks = query(context, "key = ?", new String[]{key});
        // key is unique, so at most one row matches.
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    public static List<DownloadInfo> findAll(Context context) {
        return query(context, null, null);
    }

    public static long insertTask(Context context, String key, int priority, String name, String url, String filePath, String extra) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("priority", priority);
        values.put("name", name);
        values.put("url", url);
        values.put("file_path", filePath);
        values.put("extra", extra);
        // Returns the new _id, or -1 when the insert fails, as for a key that already exists.
        return open(context).insert(TABLE, null, values);
    }

    public static void updateStatus(Context context, String key, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        update(context, key, values);
    }

    public static void update(Context context, String key, ContentValues values) {
        // A key with no row updates nothing and gives no error.
        open(context).update(TABLE, values, "key = ?", new String[]{key});
    }
}
