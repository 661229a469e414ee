/*
 * Records which warning types the current user has, in the AppWarn table. Each row is keyed on
 * WarnType plus CreateID, the SysID read from the application config at the time of the call.
 * insertNew, updateNew and deleteNew send the "android.intent.action.AwLookme" broadcast after
 * changing or checking the table. updateNew adds a row only when none exists yet for that type and
 * user. isexistNew and getAppReadStateNew run the same count, but the latter answers false without
 * querying when the SysID is empty.
 */
package com.zaldevel.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseDBUtil;
import com.zaldevel.commutils.CommFunClass;

public class AppWarnDBUtil extends BaseDBUtil {

    private static AppWarnDBUtil service;

    /**
     * Holds the instance made from the first context; contexts passed on later calls are ignored.
     */
    public static AppWarnDBUtil getInstance(Context pContext) {
        if (service == null) {
            service = new AppWarnDBUtil(pContext);
        }
        return service;
    }

    public AppWarnDBUtil(Context context) {
        super(context);
    }

    //判断是否有数据
    //1 有
    public boolean isexistNew(String WarnType){
        String vSql="select ifnull(count(SysID),0) as countNum from "+TABLE_NAME+" where WarnType = ? and CreateID = ?";
        SQLiteDatabase vSQLiteDatabase=getReadableDatabase();
        // Only rows created under the current SysID count, so a row stored for another user does
        // not make this true.
        Cursor vCursor=vSQLiteDatabase.rawQuery(vSql, new String[]{String.valueOf(WarnType), String.valueOf(appCon().getSysID())});
        if(vCursor.moveToFirst()){
            int countNum =vCursor.getInt(vCursor.getColumnIndex("countNum"));
            vCursor.close();
            if (countNum>0) return  true;
            else return false;
        }else{
            vCursor.close();
            return  false;
        }
    }

    //插入一条数据
    public boolean insertNew(String WarnType){
        try {
            ContentValues vContentValues = new ContentValues();
            vContentValues.put("WarnType",WarnType);
            vContentValues.put("CreateID",appCon().getSysID());
            SQLiteDatabase vSQLiteDatabase=getWritableDatabase();
            // Not closed: the request threads and the main thread share this database, and a close
            // here failed a read running at the same moment.
            vSQLiteDatabase.insert(TABLE_NAME, null, vContentValues);
            // The broadcast is sent only if the insert did not throw; on an exception the error is
            // shown, false is returned and nothing is broadcast.
            Intent intent = new Intent("android.intent.action.AwLookme");
            BaseApplication.getInstance().sendBroadcast(intent);
            return  true;
        } catch (Exception e) {
            CommFunClass.ShowErrorInfo(e.getMessage());
            return  false;
        }

    }

    //判断是否已经看过通知了 如果是，检查新消息会提示，更新数据库 如果否，检查新消息会更新数据表
    public boolean updateNew(String WarnType){
        // When a row exists, nothing is written and only the broadcast goes out; otherwise
        // insertNew stores the row and sends the broadcast itself.
        if(isexistNew(WarnType)){
            Intent intent = new Intent("android.intent.action.AwLookme");
            BaseApplication.getInstance().sendBroadcast(intent);
            return true;
        }else{
            return  insertNew(WarnType);
        }
    }

    //根据类型删除一条数据
    public void deleteNew(String WarnType){
        SQLiteDatabase vSQLiteDatabase=getWritableDatabase();
        // Removes every row for this type and the current SysID, then broadcasts even when no row
        // matched.
        vSQLiteDatabase.delete(TABLE_NAME, " WarnType = ? and CreateID = ? ", new String[]{WarnType,appCon().getSysID()});
        Intent intent = new Intent("android.intent.action.AwLookme");
        BaseApplication.getInstance().sendBroadcast(intent);
    }

    //是否被阅读，在本地监测
    public boolean getAppReadStateNew(String WarnType) {
        // Without a SysID no row can belong to the user, so the answer is false and no query runs.
        if(!CommFunClass.IsEmpty(appCon().getSysID())) {
            String vSql = "select ifnull(count(SysID),0) as countNum from " + TABLE_NAME + " where WarnType = ? and CreateID = ?";
            SQLiteDatabase vSQLiteDatabase = getReadableDatabase();
            Cursor vCursor = vSQLiteDatabase.rawQuery(vSql, new String[]{String.valueOf(WarnType), String.valueOf(appCon().getSysID())});
            if (vCursor.moveToFirst()) {
                int countNum = vCursor.getInt(vCursor.getColumnIndex("countNum"));
                vCursor.close();
                if (countNum > 0) return true;
                else return false;
            } else {
                vCursor.close();
                return false;
            }
        }else{
            return false;
        }
    }

    /**
     * Looked up on each call, so the warn rows follow the user who is logged in now.
     */
    private BaseAppConfig appCon() {
        return BaseApplication.getInstance().GetBaseAppConfig();
    }


    public static final String TABLE_NAME = "AppWarn";

}
