/*
 * Defines the local SQLite schema on top of BaseDBUtil: the tables Forumlibrary and ForumDetail,
 * created when the database is first made. On any version change both tables are dropped and
 * recreated, so their stored rows are discarded rather than migrated.
 */
package data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaldevel.baseclass.BaseDBUtil;

/**
 * 数据表操作层
 */
public class DBUtil extends BaseDBUtil {

    public DBUtil(Context context) {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The base class's onCreate runs before the two tables are added.
        super.onCreate(db);
        createDatabase(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping first lets the CREATE TABLE statements run, since they have no IF NOT EXISTS
        // and would fail on existing tables.
        dropDatabase(db);
        createDatabase(db);
    }

    private void createDatabase(SQLiteDatabase locdb) {
        createTable_Forumlibrary(locdb);
        createTable_ForumDetail(locdb);
    }

    private void dropDatabase(SQLiteDatabase locdb) {
        dropTable_Forumlibrary(locdb);
        dropTable_ForumDetail(locdb);
    }

    /**
     * 删除Forumlibrary表格
     */
    private void dropTable_Forumlibrary(
            SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS  Forumlibrary");
    }

    /**
     * 建立Forumlibrary 表格
     */
    private void createTable_Forumlibrary(
            SQLiteDatabase db) {
        // SysID as INTEGER PRIMARY KEY is the SQLite rowid, so it is assigned automatically when
        // an insert omits it, as LibrarylistDBUtil.insert does.
        db.execSQL("CREATE TABLE Forumlibrary ("
                + "SysID INTEGER PRIMARY KEY,"
                + "LibraryID INTEGER,"
                + "Title TEXT,"
                + "Context TEXT)");
    }

    /**
     * 建立ForumDetail 表格
     */
    private void createTable_ForumDetail(
            SQLiteDatabase db) {
        // Same rowid-backed SysID; PrizeSum, ReadNum, CommNum and PraiseNum are INTEGER, every
        // other column TEXT.
        db.execSQL("CREATE TABLE  ForumDetail ("
                + "SysID INTEGER PRIMARY KEY,"
                + "ForumID INTEGER,"
                + "SoundID TEXT,"
                + "SoundFile TEXT,"
                + "SoundTime TEXT,"
                + "SoundTitle TEXT,"
                + "MContext TEXT,"
                + "PrizeSum INTEGER,"
                + "UserRank TEXT,"
                + "Sex TEXT,"
                + "Creater TEXT,"
                + "CreateID TEXT,"
                + "CreateTime TEXT,"
                + "ReadNum INTEGER,"
                + "CommNum INTEGER,"
                + "PraiseNum INTEGER,"
                + "Remark TEXT)");

    }

    /**
     * 删除ForumDetail表格
     */
    private void dropTable_ForumDetail(
            SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS  ForumDetail");
    }
}
