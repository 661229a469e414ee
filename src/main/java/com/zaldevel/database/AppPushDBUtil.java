/*
 * Stores pushed messages (Title, MContext, URL) in the AppPush table and treats URL as the lookup
 * key. update calls isexist first. If rows with that URL exist, it rewrites their Title and
 * MContext; otherwise it falls back to insert, so repeated updates with one URL add no second row.
 * getLocalDB reads rows back a page at a time in SysID order.
 */
package com.zaldevel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldevel.baseclass.BaseDBUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.xmlparser.XmlAppPush;

import java.util.ArrayList;
import java.util.List;

public class AppPushDBUtil extends BaseDBUtil {

    private static AppPushDBUtil service;

    /**
     * Keeps the instance built from the first context passed; the argument of every later call is
     * ignored.
     */
    public static AppPushDBUtil getInstance(Context pContext) {
        if (service == null) {
            service = new AppPushDBUtil(pContext);
        }
        return service;
    }

    public AppPushDBUtil(Context context) {
        super(context);
    }

    //判断是否有数据
    //1 有
    public boolean isexist(String url){
        // Counts rows whose URL equals url; any count above zero answers true.
        String vSql="select ifnull(count(SysID),0) as countNum from "+TABLE_NAME+" where URL = ?";
        SQLiteDatabase vSQLiteDatabase=getReadableDatabase();
        Cursor vCursor=vSQLiteDatabase.rawQuery(vSql, new String[]{String.valueOf(url)});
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

    //插入数据
    public boolean insert(XmlAppPush xmlData){
        try {
            ContentValues vContentValues = new ContentValues();
            vContentValues.put("Title",xmlData.Title);
            vContentValues.put("MContext",xmlData.MContext);
            vContentValues.put("URL",xmlData.URL);
            SQLiteDatabase vSQLiteDatabase=getWritableDatabase();
            // True means the insert call returned without throwing, since the row id it returns is
            // not checked. An exception is shown through CommFunClass.ShowErrorInfo and gives
            // false.
            vSQLiteDatabase.insert(TABLE_NAME, null, vContentValues);
            vSQLiteDatabase.close();
            return  true;
        } catch (Exception e) {
            CommFunClass.ShowErrorInfo(e.getMessage());
            return  false;
        }

    }

    //更新数据
    public boolean update(XmlAppPush xmlData){
        if(isexist(xmlData.URL)){
            ContentValues vContentValues = new ContentValues();
            vContentValues.put("Title",xmlData.Title);
            vContentValues.put("MContext",xmlData.MContext);
            SQLiteDatabase vSQLiteDatabase=getWritableDatabase();
            // Only Title and MContext change; every row with this URL is rewritten.
            vSQLiteDatabase.update(TABLE_NAME, vContentValues, "URL = ?", new String[]{xmlData.URL});
            vSQLiteDatabase.close();
            return true;
        }else{
            return  insert(xmlData);
        }
    }

    //获取本地信息
    public List<XmlAppPush> getLocalDB(int curPageIndex,int curPageSize){
        List<XmlAppPush>  list=new ArrayList<XmlAppPush>();
        // Pages start at 1: curPageIndex 3 with curPageSize 10 gives "limit 20,10", rows 21 to 30
        // in SysID order, while page 1 starts at offset 0.
        String
                vSql = "select * from "+TABLE_NAME+"  order by SysID asc "
                + "limit " + ((curPageIndex - 1) * curPageSize) + ","
                + curPageSize;
        SQLiteDatabase vSQLiteDatabase = getReadableDatabase();
        Cursor vCursor = vSQLiteDatabase.rawQuery(vSql,new String[] {});
        XmlAppPush vBean = null;
        if (vCursor.moveToFirst()) {
            do {
                vBean = new XmlAppPush();
                vBean.Title=vCursor.getString(vCursor.getColumnIndex("Title"));
                vBean.MContext=vCursor.getString(vCursor.getColumnIndex("MContext"));
                vBean.URL=vCursor.getString(vCursor.getColumnIndex("URL"));
                list.add(vBean);
            } while (vCursor.moveToNext());
        }
        vCursor.close();
        return list;
    }

    public static final String TABLE_NAME = "AppPush";

}
