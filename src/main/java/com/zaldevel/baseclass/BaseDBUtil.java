/*
 * Defines the app's local SQLite schema of five tables: app boot cache, cities, read flags for
 * warnings, push messages and comment-robot messages. onCreate builds every table through
 * createDatabase, and onUpgrade drops every table and then rebuilds it. Each table has its own
 * create and drop helper holding a fixed SQL string. getInsertDBID is the one public query, and
 * callers use it after an insert to read back the generated id.
 */
package com.zaldevel.baseclass;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldevel.commhelper.SQLiteLocalHelper;

/**
 * 业务模块本地数据库-基础表及其操作
 */
public class BaseDBUtil extends SQLiteLocalHelper {

    /**
     * The fixed version number 80 is the only schema version given, and raising it is what leads
     * to onUpgrade being called with a newer version.
     */
    public BaseDBUtil(Context context) {
        super(context, BaseConstants.DATABASE_NAME, null, 80);
    }

    /**
     * 创造数据库
     */
    private void createDatabase(SQLiteDatabase locdb) {
        // Each statement is a plain CREATE TABLE without IF NOT EXISTS, so calling this while any
        // of these tables still exists fails; onUpgrade therefore drops all of them first.
        createTable_BootAppCache(locdb);
        createTable_Citys(locdb);
        createTable_AppWarn(locdb);
        createTable_AppPush(locdb);
        createTable_CommentRobot(locdb);
    }

    /**
     * 删除数据库
     */
    private void dropDatabase(SQLiteDatabase locdb) {
        // Every drop uses IF EXISTS, so this succeeds even when some tables were never created.
        dropTable_BootAppCache(locdb);
        dropTable_Citys(locdb);
        dropTable_AppWarn(locdb);
        dropTable_AppPush(locdb);
        dropTable_CommentRobot(locdb);
    }


    //----------------  [基础表]城市信息----------------
    private void createTable_Citys(SQLiteDatabase locdb) {
        // SysID is the local AUTOINCREMENT key, while Id and Parentid are ordinary columns that
        // hold whatever values the caller stores.
        String sql = "CREATE TABLE  Citys (SysID INTEGER PRIMARY KEY AUTOINCREMENT, Id INTEGER,Areaname TEXT,Parentid INTEGER,Shortname TEXT,Lng NUMBER," +
                "Lat NUMBER,Level INTEGER,Sort INTEGER,First TEXT,Pym TEXT)";
        locdb.execSQL(sql);
    }

    private void dropTable_Citys(SQLiteDatabase locdb) {
        String sql = "DROP TABLE IF EXISTS  Citys";
        locdb.execSQL(sql);
    }


    //----------------  [基础表]应用启动追踪表----------------
    private void createTable_BootAppCache(SQLiteDatabase locdb) {
        String sql = "CREATE TABLE  BootAppCache (SysID INTEGER PRIMARY KEY AUTOINCREMENT, RunCount INTEGER,LastDate LONG,RequestXml TEXT,RequestUrl TEXT,FileUrl TEXT,OssFileUrl TEXT,IsDelFile INTEGER,RelateID INTEGER,RelateType TEXT,CreateDate NUMBER)";
        locdb.execSQL(sql);
    }

    private void dropTable_BootAppCache(SQLiteDatabase locdb) {
        String sql = "DROP TABLE IF EXISTS  BootAppCache";
        locdb.execSQL(sql);
    }




    //----------------  [基础表]应用预警已读标识----------------

    private void createTable_AppWarn(SQLiteDatabase locdb) {
        // SysID is a plain INTEGER PRIMARY KEY and so aliases the SQLite rowid: a row inserted
        // without SysID gets the next rowid, and without AUTOINCREMENT the id of a deleted largest
        // row can be given out again.
        String sql = "CREATE TABLE  AppWarn (SysID INTEGER PRIMARY KEY, WarnType INTEGER ,CreateID INTEGER)";
        locdb.execSQL(sql);
    }

    private void dropTable_AppWarn(SQLiteDatabase locdb) {
        String sql = "DROP TABLE IF EXISTS  AppWarn";
        locdb.execSQL(sql);
    }



    //----------------  [基础表]应用推送及留言机器人----------------

    private void createTable_AppPush(SQLiteDatabase locdb) {
        String sql = "CREATE TABLE  AppPush (SysID INTEGER PRIMARY KEY, Title TEXT ,MContext TEXT ,URL TEXT)";
        locdb.execSQL(sql);
    }

    private void dropTable_AppPush(SQLiteDatabase locdb) {
        String sql = "DROP TABLE IF EXISTS  AppPush";
        locdb.execSQL(sql);
    }

    private void createTable_CommentRobot(SQLiteDatabase locdb) {
        // The key here is ID, and SysID is an ordinary column with no uniqueness rule.
        String sql = "CREATE TABLE  CommentRobot (ID INTEGER PRIMARY KEY, SysID INTEGER,MContext TEXT)";
        locdb.execSQL(sql);
    }

    private void dropTable_CommentRobot(SQLiteDatabase locdb) {
        String sql = "DROP TABLE IF EXISTS  CommentRobot";
        locdb.execSQL(sql);
    }



    /**
     * 获取本地数据库最后插入的自动生成ID
     *
     * @param locdb      本地数据库
     * @param table_name 表名
     * @return Int32
     */
    public int getInsertDBID(SQLiteDatabase locdb, String table_name) {
        // last_insert_rowid() is per connection, so the query returns one identical row for each
        // row in table_name. For example, after inserting SysID 7 into a table of 3 rows, three
        // rows of 7 come back and the first is read. If the table is empty, no row comes back and
        // the method returns 0.
        String sql = "select last_insert_rowid() from " + table_name;
        Cursor cursor=locdb.rawQuery(sql,null);
        int SysID=0;
        if (cursor.moveToFirst()){
            SysID=cursor.getInt(0);
        }
        cursor.close();
        return SysID;
    }



    @Override
    public void onCreate(SQLiteDatabase db) {
        createDatabase(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is discarded and rebuilt empty, so no cached row survives a version change.
        dropDatabase(db);
        createDatabase(db);
    }


}
