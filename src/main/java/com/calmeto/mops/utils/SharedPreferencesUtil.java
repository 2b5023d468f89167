/*
 * Reads and writes key-value settings in one private SharedPreferences file named by PREFS_NAME,
 * either through a caller's Context or, in getSharedRrefrences, through the MyApplication
 * instance. Strings are stored directly, while saveObject and readObject round-trip any
 * Serializable object through Java serialisation and Base64 text, so readObject must be given the
 * same SharedPreferences and key that saveObject wrote. Every write uses commit.
 */
package com.calmeto.mops.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.calmeto.mops.common.MyApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * All app settings live in one preferences file.
 */
public class SharedPreferencesUtil {

    /**
     * Changing this name points every method at a different, empty file, so values saved earlier
     * would no longer be found.
     */
    private static final String PREFS_NAME = "mops";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSharedRrefrences() {
        return getPrefs(MyApplication.getInstance());
    }

    /**
     * Returns null when the key is missing.
     */
    public static String getString(Context context, String key) {
        return getPrefs(context).getString(key, null);
    }

    public static String getString(Context context, String key, String def) {
        return getPrefs(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        // commit writes synchronously on the calling thread; its success flag is not used here.
        getPrefs(context).edit().putString(key, value).commit();
    }

    /**
     * Stores a Serializable object as Base64 text.
     */
    public static void saveObject(SharedPreferences sp, String key, Object obj) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(obj);
            // Closing the stream flushes any buffered serialisation data before toByteArray reads
            // it, so the stored bytes hold the whole object.
            out.close();
            sp.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
        } catch (IOException e) {
            // An object that is not Serializable ends up here as NotSerializableException, an
            // IOException, and is rethrown unchecked with the key in the message.
            throw new IllegalArgumentException("Cannot serialise " + key, e);
        }
    }

    /**
     * Returns the object stored by saveObject, or null if there is none or it cannot be read.
     */
    public static Object readObject(SharedPreferences sp, String key) {
        String text = sp.getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            // Base64.decode throws IllegalArgumentException on malformed text, so corrupted text,
            // a missing class or a broken stream all read back as null.
            return null;
        }
    }
}
