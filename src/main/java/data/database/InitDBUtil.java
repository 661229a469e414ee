/*
 * Provides a shared InitDBUtil and checks whether the BootAppCache table holds any rows.
 */
package data.database;

import android.content.Context;
import android.database.Cursor;

/**
 * 数据库初始化
 */
public class InitDBUtil extends DBUtil {
    private static InitDBUtil service;

    public InitDBUtil(Context context) {
        super(context);
    }

    /**
     * Creates one instance on the first call; later calls return it and ignore the context passed
     * in.
     */
    public static InitDBUtil getInstance(Context pContext) {
        if (service == null) {
            service = new InitDBUtil(pContext);
        }
        return service;
    }

    /**
     * 判断BootAppCache表中是否已有数据
     */
    public boolean initDB() {
        // count() always yields one row, so initDB returns true exactly when at least one row has
        // a non-null SysID.
        String sql = "select ifnull(count(SysID),0) as countNum from BootAppCache ";
        Cursor cursor = getReadableDatabase()
                .rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            int icount = cursor.getInt(cursor.getColumnIndex("countNum"));
            cursor.close();
            return icount > 0;
        }
        cursor.close();
        return false;
    }

}
