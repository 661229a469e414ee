/*
 * Manages one cached SQLite connection stored under a caller-chosen directory, creating or
 * migrating the schema by version number. getWritableDatabase opens or creates the file and runs
 * onCreate or onUpgrade inside a transaction when the stored version differs. It then calls
 * onOpen. getReadableDatabase prefers the writable path and falls back to a read-only open only
 * when that throws SQLiteException and the version already matches. mIsInitializing blocks
 * re-entry from the callbacks, and every public entry point is synchronized on the instance.
 */
package com.zaldevel.commhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;

public abstract class SQLiteHelper {

    private final String mPath;
    private final String mName;
    private final SQLiteDatabase.CursorFactory mFactory;
    private final int mNewVersion;

    private SQLiteDatabase mDatabase = null;
    private boolean mIsInitializing = false;

    public SQLiteHelper(Context context, String path, String name,
                        SQLiteDatabase.CursorFactory factory, int version) {
        // Version 0 is what a fresh database reports and means onCreate, so target versions start
        // at 1.
        if (version < 1)
            throw new IllegalArgumentException("Version must be >= 1, was "
                    + version);

        mPath = path;
        mName = name;
        mFactory = factory;
        mNewVersion = version;
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        // A cached read-only handle from the fallback path does not count, so a later writable
        // request reopens the file.
        if (mDatabase != null && mDatabase.isOpen() && !mDatabase.isReadOnly()) {
            return mDatabase; // 数据库已经打开,直接返回
        }

        // Set while the callbacks run, so a callback that asks for a database again fails instead
        // of recursing.
        if (mIsInitializing) {
            throw new IllegalStateException("getWritableDatabase called recursively");
        }

        SQLiteDatabase db = null;
        try {
            mIsInitializing = true;
            if (mName == null) {
                // Memory database (will not persist beyond life of application)
                db = SQLiteDatabase.create(null);
            } else {
                final File dbPath = getDatabasePath(mName);
                db = SQLiteDatabase.openOrCreateDatabase(dbPath.getPath(), mFactory);
            }
            int version = db.getVersion();
            // Stored 0 runs onCreate, and stored 2 with target 3 runs onUpgrade(db, 2, 3).
            // setVersion is inside the transaction, so a failing callback rolls back and the next
            // call retries.
            if (version != mNewVersion) {
                db.beginTransaction();
                try {
                    if (version == 0) {
                        onCreate(db);
                    } else {
                        onUpgrade(db, version, mNewVersion);
                    }
                    db.setVersion(mNewVersion);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            onOpen(db);
        } catch (Throwable e) {
            // Resets the guard and closes the half-opened handle so a later call can try again
            // cleanly.
            mIsInitializing = false;
            if (db != null) {
                db.close();
            }
            throw e;
        }
        mIsInitializing = false;
        // Replaces any earlier handle, such as a read-only one, and ignores errors from closing
        // it.
        if (mDatabase != null) {
            try {
                mDatabase.close();
            } catch (Exception e) {
            }
        }
        mDatabase = db;
        return mDatabase;
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        // Any open handle, read-only or writable, satisfies a read request.
        if (mDatabase != null && mDatabase.isOpen()) {
            return mDatabase; // 数据库已经打开,直接返回
        }

        if (mIsInitializing) {
            throw new IllegalStateException("getReadableDatabase called recursively");
        }

        // Only SQLiteException from a file-backed database falls through to the read-only attempt,
        // and other exceptions propagate.
        try {
            return getWritableDatabase();
        } catch (SQLiteException e) {
            if (mName == null) throw e; // 如果想创建一个内存数据库则抛出异常
        }

        SQLiteDatabase db = null;
        try {
            mIsInitializing = true;
            String path = getDatabasePath(mName).getPath();
            db = SQLiteDatabase.openDatabase(path, mFactory, SQLiteDatabase.OPEN_READONLY);
            // A read-only handle cannot be migrated, so a version mismatch fails here.
            if (db.getVersion() != mNewVersion) {
                throw new SQLiteException("Can't upgrade read-only database from version " +
                        db.getVersion() + " to " + mNewVersion + ": " + path);
            }
            onOpen(db);
            mDatabase = db;
            return mDatabase;
        } finally {
            mIsInitializing = false;
            // Closes the handle only when it was not stored, that is, after an exception above.
            if (db != null && db != mDatabase) db.close();
        }
    }

    /**
     * Clearing mDatabase makes the next get call reopen the file.
     */
    public synchronized void close() {
        if (mIsInitializing) throw new IllegalStateException("Closed during initialization");

        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
            mDatabase = null;
        }
    }

    /**
     * No-op by default, and called after any create or upgrade on each fresh open.
     */
    public void onOpen(SQLiteDatabase db) {
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * With mPath "/base" and name "x.db" the file is "/base/data/x.db". The data directory is
     * created if missing.
     */
    public File getDatabasePath(String dbName) {
        String reallyDbPath = mPath + "/data/";
        File fileDirectory = new File(reallyDbPath);
        if (!fileDirectory.exists())
            fileDirectory.mkdirs();
        return new File(reallyDbPath + dbName);
    }
}
