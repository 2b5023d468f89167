/*
 * Singleton that holds one SQLite handle for a question database file. When the file is missing,
 * opening first copies it from the bundled raw resource and then opens it. resetOpenDataBase moves
 * the handle to another file path, and setdefaultDataBase moves it back. The constructor opens the
 * default path, so the first getInstance call may trigger the copy.
 */
package com.calmeto.mops.manager.db;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.calmeto.mops.R;
import com.calmeto.mops.common.MyApplication;
import com.calmeto.mops.utils.MyLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBManager {

    public static final String PACKAGE_NAME  = "com.klekao" ;
    /**
     * Built by putting "/data" in front of the platform data directory path and adding
     * PACKAGE_NAME at the end.
     */
    public static final String DB_PATH_S = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/"
            + PACKAGE_NAME;
    private final int BUFFER_SIZE = 400000;
    public String DB_NAME = "question.db";
    /**
     * openDatabase reads DB_PATH. It starts equal to DEFAULT_PATH and changes only through
     * resetOpenDataBase.
     */
    public String DB_PATH = DB_PATH_S + "/" + DB_NAME;
    public String DEFAULT_PATH = DB_PATH_S + "/" + DB_NAME;

    public String getDefaultPath() {
        return DEFAULT_PATH;
    }

    /**
     * Closes the old handle before reassigning the path. If the new open fails, database ends up
     * null.
     */
    public void resetOpenDataBase(String dbfile) {
        closeDatabase();
        DB_PATH = dbfile;
        database = openDatabase();
    }
    public void setdefaultDataBase() {
        resetOpenDataBase(DEFAULT_PATH);
    }

    private static DBManager instance;

    private SQLiteDatabase database;

    private DBManager(){
        database = openDatabase();
    }

    public  static synchronized DBManager getInstance(){
        if(instance == null){
            synchronized (DBManager.class){
                if(instance == null){
                    instance = new DBManager();
                }
            }
        }
        return instance;
    }

    /**
     * Opens again when the field is null or was closed by closeDatabase, which leaves the field
     * set.
     */
    public SQLiteDatabase getDatabase() {
        if(database == null || !database.isOpen())
            return openDatabase();
        return database;
    }

    /**
     * Returns null on any I/O failure. FileNotFoundException is caught first, so that case skips
     * the delete; every other IOException removes the file.
     */
    private synchronized SQLiteDatabase openDatabase(){
        SQLiteDatabase sqLiteDatabase = null;
        MyLog.error(getClass(),"DB_PATH:"+DB_PATH);
        try {
            File file = new File(DB_PATH);
            if (!file.exists()) {

                InputStream is = MyApplication.getInstance().getResources().openRawResource(R.raw.question);

                FileOutputStream fos = new FileOutputStream(DB_PATH);
                // Copies in chunks of up to BUFFER_SIZE bytes until read returns zero or -1.
                byte[] buffer = new byte[BUFFER_SIZE];
                int count = 0;
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }

                MyLog.debug(getClass(), "====================open=================");

                // Streams are closed only on success; an exception during the copy leaves them
                // open, and the partial file is deleted below so the next open copies it again.
                fos.close();
                is.close();
            }
            sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
        }  catch (FileNotFoundException e) {
            MyLog.error(getClass(),"Database File not found");
            e.printStackTrace();
        } catch (IOException e) {
            MyLog.error(getClass(),"Database  IO exception");
            e.printStackTrace();
            new File(DB_PATH).delete();
        }
        return sqLiteDatabase;
    }

    public synchronized void closeDatabase(){
        if(database != null){
            database.close();
        }
    }
}
