package com.calmeto.mops.common.polyvsdk.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;

/**
 * The video download records, in a database of their own. All instances share one helper and
 * one lock, because download callbacks write from worker threads.
 */
public class PolyvDBservice {
    private static final String DB_NAME = "downloadlist.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "downloadlist";
    private static final Object LOCK = new Object();
    private static DBHelper helper;
    private static Context helperContext;

    public PolyvDBservice(Context context) {
        Context app = context.getApplicationContext();
        synchronized (LOCK) {
            // A new application (as under a test host) gets its own helper.
            if (helper == null || helperContext != app) {
                if (helper != null) {
                    helper.close();
                }
                helper = new DBHelper(app);
                helperContext = app;
            }
        }
    }

    public void addDownloadFile(PolyvDownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("vid", info.getVid());
        values.put("bitrate", info.getBitrate());
        values.put("title", info.getTitle());
        values.put("duration", info.getDuration());
        values.put("filesize", info.getFilesize());
        values.put("percent", 0L);
        values.put("total", 0L);
        synchronized (LOCK) {
            helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                    SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /** True when the same vid and bitrate is already recorded. */
    public boolean isAdd(PolyvDownloadInfo info) {
        synchronized (LOCK) {
            Cursor cursor = helper.getReadableDatabase().rawQuery(
                    "SELECT 1 FROM " + TABLE + " WHERE vid=? AND bitrate=?",
                    new String[]{info.getVid(), String.valueOf(info.getBitrate())});
            try {
                return cursor.moveToFirst();
            } finally {
                cursor.close();
            }
        }
    }

    public void updatePercent(PolyvDownloadInfo info, long percent, long total) {
        info.setPercent(percent);
        info.setTotal(total);
        ContentValues values = new ContentValues();
        values.put("percent", percent);
        values.put("total", total);
        synchronized (LOCK) {
            helper.getWritableDatabase().update(TABLE, values, "vid=? AND bitrate=?",
                    new String[]{info.getVid(), String.valueOf(info.getBitrate())});
        }
    }

    /** The records of one paper (title = paper oid), in the order they were added; never null. */
    public LinkedList<PolyvDownloadInfo> getDownloadFiles(String title) {
        LinkedList<PolyvDownloadInfo> list = new LinkedList<PolyvDownloadInfo>();
        synchronized (LOCK) {
            Cursor cursor = helper.getReadableDatabase().rawQuery(
                    "SELECT vid, duration, filesize, bitrate, title, percent, total FROM " + TABLE
                            + " WHERE title=? ORDER BY rowid",
                    new String[]{title == null ? "" : title});
            try {
                while (cursor.moveToNext()) {
                    PolyvDownloadInfo info = new PolyvDownloadInfo(cursor.getString(0),
                            cursor.getString(1), cursor.getLong(2), cursor.getInt(3));
                    info.setTitle(cursor.getString(4));
                    info.setPercent(cursor.getLong(5));
                    info.setTotal(cursor.getLong(6));
                    list.add(info);
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (vid TEXT NOT NULL, bitrate INTEGER NOT NULL,"
                    + " title TEXT, duration TEXT, filesize INTEGER, percent INTEGER, total INTEGER,"
                    + " PRIMARY KEY (vid, bitrate))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
