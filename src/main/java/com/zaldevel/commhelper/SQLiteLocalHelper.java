package com.zaldevel.commhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * SQLiteHelper with the database under the app's files folder.
 */
public abstract class SQLiteLocalHelper extends SQLiteHelper {

    public SQLiteLocalHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, context.getFilesDir().getPath(), name, factory, version);
    }
}
