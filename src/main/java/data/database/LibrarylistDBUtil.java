/*
 * Reads and writes rows of the Forumlibrary table, each keyed by LibraryID with a Title and
 * Context, mapping them to XmlLibraryList objects. update works as an upsert: isExist checks for
 * the LibraryID, then the code either updates matching rows or falls back to insert. Lookups by
 * LibraryID take the first matching row, and reads return empty values rather than null when
 * nothing is found. Callers reach it through a lazily created shared instance.
 */
package data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldevel.baseclass.BaseDBUtil;
import com.zaldevel.commutils.CommFunClass;

import data.entity.XmlLibraryList;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作层
 */
public class LibrarylistDBUtil extends BaseDBUtil {
    /**
     * Used by insert and update; the raw SQL strings elsewhere name the table directly.
     */
    private final static String TABLE_NAME = "Forumlibrary";
    private static LibrarylistDBUtil service;

    public LibrarylistDBUtil(Context context) {
        super(context);
    }

    /**
     * Same pattern as the other helpers: the first context wins, and later ones are ignored.
     */
    public static LibrarylistDBUtil getInstance(Context pContext) {
        if (service == null) {
            service = new LibrarylistDBUtil(pContext);
        }
        return service;
    }

    /**
     * 判断是否存在此LibraryID的数据
     */
    public boolean isExist(String LibraryID) {
        // Counting always yields one row; for example, two rows with LibraryID 5 give countNum 2
        // and a result of true.
        String sql = "select ifnull(count(SysID),0) as countNum from Forumlibrary "
                + "where  LibraryID = ?";
        Cursor cursor = getReadableDatabase()
                .rawQuery(sql, new String[]{LibraryID});
        if (cursor.moveToFirst()) {
            int icount = cursor.getInt(cursor.getColumnIndex("countNum"));
            cursor.close();
            return icount > 0;
        }
        cursor.close();
        return false;
    }

    /**
     * 添加一条数据，返回新记录的编号
     */
    public int insert(XmlLibraryList xmldata) {
        // Stays 0 when the insert or the rowid query fails, so callers treat 0 as failure.
        int i_insertID = 0;
        try {
            ContentValues cv = new ContentValues();
            cv.put("LibraryID", xmldata.LibraryID);
            cv.put("Title", xmldata.Title);
            cv.put("Context", xmldata.Context);

            SQLiteDatabase sqldata = getWritableDatabase();
            // SysID is not set, so SQLite assigns the next rowid.
            sqldata.insert(TABLE_NAME, null, cv);

            // last_insert_rowid() belongs to the connection, so it must run on the same database
            // object that did the insert. It yields the new SysID, for example 12 when the largest
            // earlier SysID was 11. The FROM clause repeats that value once per table row, and
            // only the first is read.
            String sql = "select last_insert_rowid() from Forumlibrary";
            Cursor cs = sqldata.rawQuery(sql, null);

            if (cs.moveToFirst()) {
                i_insertID = cs.getInt(0);
            }
            sqldata.close();
        } catch (Exception ex) {
            // Errors are passed to ShowErrorInfo instead of being thrown.
            CommFunClass.ShowErrorInfo(ex.getMessage());
        }
        return i_insertID;
    }

    /**
     * 更新一条数据，不存在时添加
     */
    public boolean update(XmlLibraryList xmldata) {
        // An existing LibraryID gets Title and Context written to every matching row, and the
        // result is true even if nothing changed. A missing LibraryID goes to insert, and the
        // result is true only when a positive SysID comes back.
        if (isExist(xmldata.LibraryID)) {
            ContentValues cv = new ContentValues();
            cv.put("Title", xmldata.Title);
            cv.put("Context", xmldata.Context);
            SQLiteDatabase db = getWritableDatabase();
            db.update(TABLE_NAME, cv,
                    "LibraryID = ?", new String[]{xmldata.LibraryID});
            db.close();
            return true;
        } else {
            int iflag = insert(xmldata);
            return iflag > 0;
        }
    }

    /**
     * 删除一条数据
     */
    public void delete(String SysID) {
        // Errors are swallowed; a SysID with no row simply deletes nothing.
        try {
            getWritableDatabase()
                    .execSQL("delete from Forumlibrary where SysID = ?", new Object[]{SysID});
            getWritableDatabase().close();
        } catch (Exception ex) {
        }
    }

    /**
     * 删除全部数据
     */
    public void deleteAll() {
        try {
            getWritableDatabase()
                    .execSQL("delete from Forumlibrary");
            getWritableDatabase().close();
        } catch (Exception ex) {
        }
    }


    /**
     * 取得LibraryID对应的内容
     */
    public String getContext(String plibraryid) {
        // Returns "" when no row matches or the query fails; with several matching rows, the first
        // in cursor order wins.
        String sContext = "";
        try {
            //--------------------------------------------
            // --[]-- 执行查询语句
            //--------------------------------------------
            SQLiteDatabase db = getWritableDatabase();
            String sql = "select * from Forumlibrary where LibraryID = ? ";
            String[] params = new String[]{plibraryid};
            Cursor cursor = db.rawQuery(sql, params);

            //--------------------------------------------
            // --[]-- 判断查询结果是否为空
            //--------------------------------------------
            if (cursor.moveToFirst()) {
                sContext = cursor.getString(cursor.getColumnIndex("Context"));
            }
            cursor.close();
        } catch (Exception ex) {
        }

        return sContext;
    }


    /**
     * 取得LibraryID对应的数据
     */
    public XmlLibraryList getid(String plibraryid) {
        // Never returns null: when nothing matches, the new XmlLibraryList comes back holding only
        // what its constructor sets.
        XmlLibraryList model = new XmlLibraryList();
        try {
            //--------------------------------------------
            // --[]-- 执行查询语句
            //--------------------------------------------
            SQLiteDatabase db = getWritableDatabase();
            String sql = "select * from Forumlibrary where LibraryID = ? ";
            String[] params = new String[]{plibraryid};
            Cursor cursor = db.rawQuery(sql, params);

            //--------------------------------------------
            // --[]-- 判断查询结果是否为空
            //--------------------------------------------
            if (cursor.moveToFirst()) {
                // SysID and LibraryID are INTEGER columns read with getString, so SQLite hands
                // back their text form.
                model.SysID = cursor.getString(cursor.getColumnIndex("SysID"));
                model.LibraryID = cursor.getString(cursor.getColumnIndex("LibraryID"));
                model.Title = cursor.getString(cursor.getColumnIndex("Title"));
                model.Context = cursor.getString(cursor.getColumnIndex("Context"));

            }
            cursor.close();
        } catch (Exception ex) {
        }

        return model;
    }

    /**
     * 取得列表数据List
     */
    public List<XmlLibraryList> getlist() {
        //--------------------------------------------
        // --[]-- 创建空的列表类
        //--------------------------------------------
        List<XmlLibraryList> list = new ArrayList<>();
        //--------------------------------------------
        // --[]-- 执行查询语句
        //--------------------------------------------
        SQLiteDatabase db = getReadableDatabase();
        // Sorted by LibraryID ascending; an empty table yields an empty list, not null.
        String sql = "select * from Forumlibrary order by LibraryID asc";
        String[] params = new String[]{};
        Cursor cursor = db.rawQuery(sql, params);
        //--------------------------------------------
        // --[]-- 判断查询结果是否为空
        //--------------------------------------------
        if (cursor.moveToFirst()) {
            // moveToFirst guards the do-while, so the body runs only when at least one row exists.
            do {
                XmlLibraryList xmlData = new XmlLibraryList();
                xmlData.SysID = cursor.getString(cursor.getColumnIndex("SysID"));
                xmlData.LibraryID = cursor.getString(cursor.getColumnIndex("LibraryID"));
                xmlData.Title = cursor.getString(cursor.getColumnIndex("Title"));
                xmlData.Context = cursor.getString(cursor.getColumnIndex("Context"));
                list.add(xmlData);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }
}
