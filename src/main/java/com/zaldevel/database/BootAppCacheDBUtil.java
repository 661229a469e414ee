/*
 * Keeps a queue of pending requests in the BootAppCache table. Each row holds a request body, its
 * URL, local and remote file paths, and a RelateType of "XmlData", "Image" or "File" set by the
 * insert method that added it. The inserts store rows with RunCount 0 and can broadcast
 * "android.intent.action.bootAppCache". get returns the next row, update marks it tried, and
 * delete removes it. A row that was updated but not deleted is returned by get again once its
 * LastDate is over a minute old.
 */
package com.zaldevel.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseDBUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BootAppCacheDBUtil extends BaseDBUtil {

    private static BootAppCacheDBUtil service;

    /**
     * Returns one shared instance built from the context of the first call; later contexts are not
     * used.
     */
    public static BootAppCacheDBUtil getInstance(Context pContext) {
        if (service == null) {
            service = new BootAppCacheDBUtil(pContext);
        }
        return service;
    }

    public BootAppCacheDBUtil(Context context) {
        super(context);
    }

    //得到一条数据
    public Map<String, Object> get(){
        // Untried rows (RunCount 0, oldest CreateDate first) always win; tried rows are considered
        // only when none is left. The result is null when neither query finds a row. IsDelFile
        // comes back as an Integer, the other values as Strings.
        SQLiteDatabase vSQLiteDatabase=getWritableDatabase();
        Map<String, Object> map = null;
        String vSql= "select * from "+TABLE_NAME+" where RunCount = 0 " +
                " ORDER BY CreateDate limit 0,1";
        Cursor vCursor=vSQLiteDatabase.rawQuery(vSql, null);
        if(vCursor.moveToFirst()){
            map = new HashMap<String, Object>();
            map.put("SysID",vCursor.getString(vCursor.getColumnIndex("SysID")));
            map.put("RequestXml",vCursor.getString(vCursor.getColumnIndex("RequestXml")));
            map.put("RequestUrl",vCursor.getString(vCursor.getColumnIndex("RequestUrl")));
            map.put("FileUrl",vCursor.getString(vCursor.getColumnIndex("FileUrl")));
            map.put("OssFileUrl",vCursor.getString(vCursor.getColumnIndex("OssFileUrl")));
            map.put("IsDelFile",vCursor.getInt(vCursor.getColumnIndex("IsDelFile")));
            map.put("RelateType",vCursor.getString(vCursor.getColumnIndex("RelateType")));
        }else {
            vCursor.close();
            //1分钟后执行
            vSql = "select * from "+TABLE_NAME+" where RunCount = 1 and LastDate < "+(System.currentTimeMillis() - 1000*60)+" " +
                    " ORDER BY CreateDate limit 0,1";
            // The cutoff is now minus 60000 ms: at now = 1,000,000 only rows with LastDate below
            // 940,000 qualify. Rows with a RunCount other than 0 or 1 are never returned.
            vCursor=getWritableDatabase().rawQuery(vSql, null);
            if(vCursor.moveToFirst()){
                map = new HashMap<String, Object>();
                map.put("SysID",vCursor.getString(vCursor.getColumnIndex("SysID")));
                map.put("RequestXml",vCursor.getString(vCursor.getColumnIndex("RequestXml")));
                map.put("RequestUrl",vCursor.getString(vCursor.getColumnIndex("RequestUrl")));
                map.put("FileUrl",vCursor.getString(vCursor.getColumnIndex("FileUrl")));
                map.put("OssFileUrl",vCursor.getString(vCursor.getColumnIndex("OssFileUrl")));
                map.put("IsDelFile",vCursor.getInt(vCursor.getColumnIndex("IsDelFile")));
                map.put("RelateType",vCursor.getString(vCursor.getColumnIndex("RelateType")));
            }
        }
        // Closes whichever cursor is current; in the else branch the first cursor was already
        // closed before being replaced.
        vCursor.close();
        return  map;
    }


    //获取数据条数
    public int getCount() {
        // Counts every row whatever its RunCount, so tried but undeleted rows are included.
        String vSql="select count(SysID) as sumNum from "+TABLE_NAME;
        Cursor vCursor=getWritableDatabase().rawQuery(vSql, null);
        try {
            if(vCursor.moveToFirst()){
                return  vCursor.getInt(0);
            }
            else return 0;
        } finally {
            vCursor.close();
        }
    }

    //删除数据
    public void delete(String SysId) {
        SQLiteDatabase vSQLiteDatabase=getWritableDatabase();
        // After this the row can no longer come back from get.
        vSQLiteDatabase.delete(TABLE_NAME, " SysID = ?", new String[]{SysId});
    }

    //跟新数据
    public void update(String SysId) {
        try {
            ContentValues vContentValues = new ContentValues();
            // RunCount 1 with LastDate now moves the row into get's one-minute delayed pool.
            // Exceptions are swallowed, so if the update fails the row stays at RunCount 0 and get
            // offers it again at once.
            vContentValues.put("RunCount",1);
            vContentValues.put("LastDate",new Date().getTime());
            getWritableDatabase().update(TABLE_NAME, vContentValues, " SysID = ?", new String[]{SysId});

        } catch (Exception e) {

        }

    }

    //直接插入数据
    public int  insertXmlData(String RequestXml,String RequestUrl,String FileUrl,String OssFileUrl,boolean IsRunBootCache){
        // Returns the new row's id, or 0 when anything throws; the three insert methods differ
        // only in the RelateType they store.
        int  vResult=0;
        try {
            ContentValues vContentValues = new ContentValues();
            vContentValues.put("RunCount",0);
            vContentValues.put("LastDate",new Date().getTime());
            vContentValues.put("RequestXml",RequestXml);
            vContentValues.put("RequestUrl",RequestUrl);
            vContentValues.put("FileUrl",FileUrl);
            vContentValues.put("OssFileUrl",OssFileUrl);
            // IsDelFile and RelateID are put as the string "0"; get reads IsDelFile back with
            // getInt.
            vContentValues.put("IsDelFile","0");
            vContentValues.put("RelateID","0");
            vContentValues.put("RelateType","XmlData");
            vContentValues.put("CreateDate",new Date().getTime());
            SQLiteDatabase vSQLiteDatabase=getWritableDatabase();
            // The literal table name equals TABLE_NAME; changing the constant alone would not
            // redirect these inserts.
            vSQLiteDatabase.insert("BootAppCache", null, vContentValues);

            // last_insert_rowid() is the same on every result row, so the first row gives the id
            // of the insert just made on this connection.
            String vSql="select last_insert_rowid() from BootAppCache";
            Cursor vCursor=vSQLiteDatabase.rawQuery(vSql, null);
            int vRowId=0;
            if(vCursor.moveToFirst()){
                vRowId= vCursor.getInt(0);
            }
            vCursor.close();

            // With IsRunBootCache false the row is stored without any broadcast.
            if (IsRunBootCache) {
                Intent intent = new Intent("android.intent.action.bootAppCache");
                BaseApplication.getInstance().sendBroadcast(intent);
            }
            vResult=vRowId;
        } catch (Exception e) {
        }
        return  vResult;
    }


    //直接插入数据
    public int  insertImage(String RequestXml,String RequestUrl,String FileUrl,String OssFileUrl,boolean IsRunBootCache){
        // Same steps as insertXmlData, storing RelateType "Image".
        int  vResult=0;
        try {
            ContentValues vContentValues = new ContentValues();
            vContentValues.put("RunCount",0);
            vContentValues.put("LastDate",new Date().getTime());
            vContentValues.put("RequestXml",RequestXml);
            vContentValues.put("RequestUrl",RequestUrl);
            vContentValues.put("FileUrl",FileUrl);
            vContentValues.put("OssFileUrl",OssFileUrl);
            vContentValues.put("IsDelFile","0");
            vContentValues.put("RelateID","0");
            vContentValues.put("RelateType","Image");
            vContentValues.put("CreateDate",new Date().getTime());
            SQLiteDatabase vSQLiteDatabase=getWritableDatabase();
            vSQLiteDatabase.insert("BootAppCache", null, vContentValues);

            String vSql="select last_insert_rowid() from BootAppCache";
            Cursor vCursor=vSQLiteDatabase.rawQuery(vSql, null);
            int vRowId=0;
            if(vCursor.moveToFirst()){
                vRowId= vCursor.getInt(0);
            }
            vCursor.close();

            if (IsRunBootCache) {
                Intent intent = new Intent("android.intent.action.bootAppCache");
                BaseApplication.getInstance().sendBroadcast(intent);
            }
            vResult=vRowId;
        } catch (Exception e) {
        }
        return  vResult;
    }



    //直接插入数据
    public int  insertFile(String RequestXml,String RequestUrl,String FileUrl,String OssFileUrl,boolean IsRunBootCache){
        // Same steps as insertXmlData, storing RelateType "File".
        int  vResult=0;
        try {
            ContentValues vContentValues = new ContentValues();
            vContentValues.put("RunCount",0);
            vContentValues.put("LastDate",new Date().getTime());
            vContentValues.put("RequestXml",RequestXml);
            vContentValues.put("RequestUrl",RequestUrl);
            vContentValues.put("FileUrl",FileUrl);
            vContentValues.put("OssFileUrl",OssFileUrl);
            vContentValues.put("IsDelFile","0");
            vContentValues.put("RelateID","0");
            vContentValues.put("RelateType","File");
            vContentValues.put("CreateDate",new Date().getTime());
            SQLiteDatabase vSQLiteDatabase=getWritableDatabase();
            vSQLiteDatabase.insert("BootAppCache", null, vContentValues);

            String vSql="select last_insert_rowid() from BootAppCache";
            Cursor vCursor=vSQLiteDatabase.rawQuery(vSql, null);
            int vRowId=0;
            if(vCursor.moveToFirst()){
                vRowId= vCursor.getInt(0);
            }
            vCursor.close();

            if (IsRunBootCache) {
                Intent intent = new Intent("android.intent.action.bootAppCache");
                BaseApplication.getInstance().sendBroadcast(intent);
            }
            vResult=vRowId;
        } catch (Exception e) {
        }
        return  vResult;
    }


    public static final String TABLE_NAME = "BootAppCache";

}
