/*
 * Keeps SysID and MContext pairs in the CommentRobot SQLite table through the BaseDBUtil
 * connection, with one shared instance handed out by getInstance. update acts as an upsert: it
 * calls isexist, then either rewrites the matching rows or falls through to insert. getLocalDB
 * reads every row back as XmlCommentRobot objects. insert reports failure only after a caught
 * exception, whose message goes to CommFunClass.ShowErrorInfo.
 */
package com.zaldevel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldevel.baseclass.BaseDBUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.xmlparser.XmlCommentRobot;

import java.util.ArrayList;
import java.util.List;

public class CommentRobotDBUtil extends BaseDBUtil {

	public static final String TABLE_NAME = "CommentRobot";
	/**
	 * Cached instance; only the Context from the first getInstance call is kept.
	 */
	private static CommentRobotDBUtil service;

	public CommentRobotDBUtil(Context context) {
		super(context);
	}

	public static CommentRobotDBUtil getInstance(Context pContext) {
		if (service == null) {
			service = new CommentRobotDBUtil(pContext);
		}
		return service;
	}

	/**
	 * <p>
	 * 功能:判断名言是否存在
	 * 
	 * @param sysid
	 * @return boolean
	 */
	public boolean isexist(String sysid) {
		// a null id never matches a row
		if (sysid == null) {
			return false;
		}
		// count() always yields exactly one row, so moveToFirst normally succeeds and the answer
		// rests on countNum being above zero.
		String sql = "select ifnull(count(SysID),0) as countNum from CommentRobot where SysID = ?";
		SQLiteDatabase sqlite = this.getReadableDatabase();
		Cursor cursor = sqlite.rawQuery(sql, new String[] { sysid });
		if (cursor.moveToFirst()) {
			int countNum = cursor.getInt(cursor.getColumnIndex("countNum"));
			cursor.close();
			if (countNum > 0) {
				return true;
			}
		}else{
			cursor.close();
		}
		return false;
	}

	/**
	 * <p>
	 * 功能:插入机器人名言数据
	 * 
	 * @param xmlData
	 * @return boolean
	 */
	public boolean insert(XmlCommentRobot xmlData) {
		// Set to false only in the catch block, so a call that throws nothing reports true.
		boolean result = true;
		try {
			ContentValues values = new ContentValues();
			values.put("SysID", xmlData.SysID);
			values.put("MContext", xmlData.MContext);

			SQLiteDatabase db = this.getWritableDatabase();
			db.insert(TABLE_NAME, null, values);
			db.close();

		} catch (Exception e) {
			CommFunClass.ShowErrorInfo(e.getMessage());
			result = false;
		}

		return result;
	}

	/**
	 * <p>
	 * 功能:机器人名言(不存在添加,存在这修改)
	 * 
	 * @param xmlData
	 * @return boolean
	 */
	public boolean update(XmlCommentRobot xmlData) {
		// An existing SysID updates every row with that id and returns true. Otherwise the result
		// of insert is returned. The lookup and the write are separate calls on the database.
		if (isexist(xmlData.SysID)) {
			ContentValues values = new ContentValues();
			values.put("SysID", xmlData.SysID);
			values.put("MContext", xmlData.MContext);
			SQLiteDatabase db = this.getWritableDatabase();
			db.update(TABLE_NAME, values, "SysID = ?",
					new String[] { xmlData.SysID });
			db.close();
			return true;
		}
		return insert(xmlData);
	}

	/**
	 * <p>功能:获取本地数据
	 * @return List<XmlCommentRobot>
	 */
	public List<XmlCommentRobot> getLocalDB() {
		List<XmlCommentRobot> data = new ArrayList<XmlCommentRobot>();
		String sql = "select * from " + TABLE_NAME;
		SQLiteDatabase sqlite = this.getReadableDatabase();
		Cursor cursor = sqlite.rawQuery(sql, new String[] {});
		// An empty table skips the loop and returns an empty list.
		if (cursor.moveToFirst()) {
			do {
				XmlCommentRobot mModel = new XmlCommentRobot();
				mModel.SysID = cursor.getString(cursor.getColumnIndex("SysID"));
				mModel.MContext = cursor.getString(cursor
						.getColumnIndex("MContext"));
				data.add(mModel);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return data;
	}
}
