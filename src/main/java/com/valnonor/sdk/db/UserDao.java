/*
 * Keeps saved accounts in one SQLite table behind a single shared helper. Recency comes from the
 * auto-increment _id: save removes any row for the name and inserts a fresh one, and getUsers
 * reads rows by _id descending, so index 0 is the latest save. The data methods synchronize on the
 * one instance, so concurrent callers take turns.
 */
package com.valnonor.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valnonor.sdk.domain.ValnonorUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 在本机登录过的账号, 最近登录的在前
 */
public class UserDao extends SQLiteOpenHelper {
    /**
     * Created on the first getInstance call and reused for the rest of the process.
     */
    private static UserDao instance;

    private UserDao(Context context) {
        // The application context is kept so the singleton holds no activity; version 1 is the
        // schema onCreate builds.
        super(context.getApplicationContext(), "valnonor_users.db", null, 1);
    }

    public static synchronized UserDao getInstance(Context context) {
        if (instance == null) instance = new UserDao(context);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE users (_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT UNIQUE, password TEXT, logintime TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** 保存账号; 已有的同名账号被替换, 成为最近的一个 */
    public synchronized void save(String username, String password, String logintime) {
        // Deleting first avoids the UNIQUE username conflict and gives the re-saved account a
        // larger _id: saving "a", then "b", then "a" again lists "a" first.
        delete(username);
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("password", password);
        values.put("logintime", logintime);
        getWritableDatabase().insert("users", null, values);
    }

    public synchronized boolean contains(String username) {
        Cursor cursor = getReadableDatabase().query("users", new String[]{"_id"}, "username = ?", new String[]{username}, null, null, null);
        try {
            // True when at least one row matches the name.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public synchronized void delete(String username) {
        getWritableDatabase().delete("users", "username = ?", new String[]{username});
    }

    public void deleteUser(String username) {
        delete(username);
    }

    /** 最近保存的账号, 没有时为 null */
    public ValnonorUserInfo getLastUser() {
        List<ValnonorUserInfo> users = getUsers();
        // getUsers is ordered newest first, so element 0 is the latest save.
        return users.isEmpty() ? null : users.get(0);
    }

    public synchronized List<ValnonorUserInfo> getUsers() {
        List<ValnonorUserInfo> users = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("users", new String[]{"username", "password", "logintime"}, null, null, null, null, "_id DESC");
        try {
            while (cursor.moveToNext()) {
                ValnonorUserInfo user = new ValnonorUserInfo();
                // Column indexes follow the projection order: username, password, logintime.
                user.username = cursor.getString(0);
                user.password = cursor.getString(1);
                user.logintime = cursor.getString(2);
                users.add(user);
            }
        } finally {
            cursor.close();
        }
        return users;
    }
}
