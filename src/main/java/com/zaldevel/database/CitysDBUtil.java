/*
 * Reads and writes rows of the Citys SQLite table through the connection that BaseDBUtil supplies,
 * with one shared instance handed out by getInstance. Callers look cities up by full or short
 * name, by Id, by level and parent, or by keyword. Each lookup turns cursor rows into HashMaps
 * keyed by upper-case column names; getCityIdToInfo instead uses the column names as keys and
 * stores Lng and Lat as strings. Several methods catch every exception and return a default.
 * insert adds one row built from an XmlGetCity.
 */
package com.zaldevel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldevel.baseclass.BaseDBUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.xmlparser.XmlGetCity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CitysDBUtil extends BaseDBUtil {
	public static final String TABLE_NAME = "Citys";
	/**
	 * Cached instance, created on the first getInstance call and then reused.
	 */
	private static CitysDBUtil service;

	public CitysDBUtil(Context context) {
		super(context);
	}

	/**
	 * Only the Context from the first call is kept; later calls return the cached instance and
	 * ignore their argument.
	 */
	public static CitysDBUtil getInstance(Context pContext) {
		if (service == null) {
			service = new CitysDBUtil(pContext);
		}
		return service;
	}

	/**
	 * Reports whether the table holds at least one row, judged by whether the cursor has a first
	 * row.
	 */
	public boolean isExists() {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor mCursor = db.rawQuery("select Id from Citys", new String[] {});
		boolean exists = mCursor.moveToFirst();
		mCursor.close();
		return exists;
	}

	/**
	 * 
	 * <p>
	 * 功能:根据城市名获取城市的详细信息
	 * 
	 * @param name
	 * @return Map<String,Object>
	 */
	public Map<String, Object> getCityByName(String name) {
		Map<String, Object> record = new HashMap<String, Object>();
		// The same name fills both placeholders, so either a full-name or a short-name match
		// counts. When several rows match, only the first row in cursor order is copied.
		String[] selectionArgs = new String[] { name, name };
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor mCursor = db.rawQuery(
				"select * from Citys where Areaname = ? or Shortname = ? ",
				selectionArgs);
		// With no match the method returns an empty map, not null, so callers must test for
		// missing keys rather than for null.
		if (mCursor.moveToFirst()) {
			record.put("ID", mCursor.getInt(mCursor.getColumnIndex("Id")));
			record.put("AREANAME",
					mCursor.getString(mCursor.getColumnIndex("Areaname")));
			record.put("PARENTID",
					mCursor.getInt(mCursor.getColumnIndex("Parentid")));
			record.put("SHORTNAME",
					mCursor.getString(mCursor.getColumnIndex("Shortname")));
			record.put("LNG", mCursor.getDouble(mCursor.getColumnIndex("Lng")));
			record.put("LAT", mCursor.getDouble(mCursor.getColumnIndex("Lat")));
			record.put("LEVEL",
					mCursor.getInt(mCursor.getColumnIndex("Level")));
			record.put("SORT", mCursor.getInt(mCursor.getColumnIndex("Sort")));
			record.put("FIRST",
					mCursor.getString(mCursor.getColumnIndex("First")));
			record.put("PYM", mCursor.getString(mCursor.getColumnIndex("Pym")));
		}
		mCursor.close();
		return record;
	}

	/**
	 * 
	 * <p>
	 * 功能:根据城市名称获取ID
	 * 
	 * @param cityName
	 * @return Integer
	 */
	public Integer getIdByName(String cityName) {
		// Stays null when no row matches, and the caller receives null.
		Integer res = null;
		String[] selectionArgs = new String[] { cityName, cityName };
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor mCursor = db.rawQuery(
				"select Id from Citys where Areaname = ? or Shortname = ? ",
				selectionArgs);
		if (mCursor.moveToFirst()) {
			res = (mCursor.getInt(mCursor.getColumnIndex("Id")));
		}
		mCursor.close();
		return res;
	}
	
	/**
	 * 
	 * <p>
	 * 功能:获取城市的名称
	 * 
	 * @param cityid
	 * @return String
	 */
	public String getCityName(String cityid){
		String res = "";
		try {
			// An empty id or "100000" yields "未知" without a query. An id with no row, or any
			// exception, leaves the result as the empty string.
			if(CommFunClass.IsEmpty(cityid) || cityid.equals("100000")){
				res = "未知";
			}else{
				SQLiteDatabase db = this.getWritableDatabase();
				Cursor cursor = db.rawQuery("select Shortname from Citys where Id=? ", new String[]{cityid});
				if(cursor.moveToFirst()){
					res = cursor.getString(cursor.getColumnIndex("Shortname"));
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		return res;
	}
	
	/**
	 * Returns every Level 1 row, sorted by First and then Sort. The argument array is empty
	 * because the clause has no placeholders.
	 */
	public List<Map<String, Object>> getParent() {
		List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
		String selectSql = "";
		String[] selectArgs = new String[] {};
		selectSql = " Level = 1 ";
		SQLiteDatabase db = this.getWritableDatabase();

		Cursor mCursor = db.rawQuery("select * from " + TABLE_NAME + " where "
				+ selectSql + " order by First,Sort", selectArgs);
		while (mCursor.moveToNext()) {
			Map<String, Object> record = new HashMap<String, Object>();
			record.put("ID", mCursor.getInt(mCursor.getColumnIndex("Id")));
			record.put("AREANAME",
					mCursor.getString(mCursor.getColumnIndex("Areaname")));
			record.put("PARENTID",
					mCursor.getInt(mCursor.getColumnIndex("Parentid")));
			record.put("SHORTNAME",
					mCursor.getString(mCursor.getColumnIndex("Shortname")));
			record.put("LNG", mCursor.getDouble(mCursor.getColumnIndex("Lng")));
			record.put("LAT", mCursor.getDouble(mCursor.getColumnIndex("Lat")));
			record.put("LEVEL",
					mCursor.getInt(mCursor.getColumnIndex("Level")));
			record.put("SORT", mCursor.getInt(mCursor.getColumnIndex("Sort")));
			record.put("FIRST",
					mCursor.getString(mCursor.getColumnIndex("First")));
			record.put("PYM", mCursor.getString(mCursor.getColumnIndex("Pym")));
			datas.add(record);
		}
		mCursor.close();
		return datas;
	}

	/**
	 * Returns the Level 2 rows whose Parentid equals parentID, sorted by First and then Sort. The
	 * list is empty when none match.
	 */
	public List<Map<String, Object>> getByParent(String parentID) {
		List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
		String selectSql = "";
		String[] selectArgs = new String[] { parentID };
		selectSql = " Level = 2 and Parentid = ? ";
		SQLiteDatabase db = this.getWritableDatabase();

		Cursor mCursor = db.rawQuery("select * from " + TABLE_NAME + " where "
				+ selectSql + " order by First,Sort", selectArgs);
		while (mCursor.moveToNext()) {
			Map<String, Object> record = new HashMap<String, Object>();
			record.put("ID", mCursor.getInt(mCursor.getColumnIndex("Id")));
			record.put("AREANAME",
					mCursor.getString(mCursor.getColumnIndex("Areaname")));
			record.put("PARENTID",
					mCursor.getInt(mCursor.getColumnIndex("Parentid")));
			record.put("SHORTNAME",
					mCursor.getString(mCursor.getColumnIndex("Shortname")));
			record.put("LNG", mCursor.getDouble(mCursor.getColumnIndex("Lng")));
			record.put("LAT", mCursor.getDouble(mCursor.getColumnIndex("Lat")));
			record.put("LEVEL",
					mCursor.getInt(mCursor.getColumnIndex("Level")));
			record.put("SORT", mCursor.getInt(mCursor.getColumnIndex("Sort")));
			record.put("FIRST",
					mCursor.getString(mCursor.getColumnIndex("First")));
			record.put("PYM", mCursor.getString(mCursor.getColumnIndex("Pym")));
			datas.add(record);
		}
		mCursor.close();
		return datas;
	}
	
	/**
	 * 
	 * <p>功能:根据城市名判断是否存在城市
	 * @param cityname
	 * @return Map<String,Object> 返回城市实体(ID,AREANAME,SHORTNAME,LNG,LAT)
	 */
	public Map<String,Object> getByCityName(String cityname){
		// Stays null when no row matches or an exception is caught.
		Map<String,Object> res = null;
		try {
			// An empty name or "未知城市" gets a fixed record with ID "100000" and LNG and LAT of 0.0,
			// and the table is not read. ID is a String here, while getCityByName stores an
			// Integer.
			if(CommFunClass.IsEmpty(cityname) || cityname.equals("未知城市")){
				res = new HashMap<String, Object>();
				res.put("ID", "100000");
				res.put("AREANAME","未知城市");
				res.put("SHORTNAME", "未知");
				res.put("LNG", 0D);
				res.put("LAT", 0D);
				return res;
			}
			SQLiteDatabase db = this.getWritableDatabase();
            // Matches on the full name only. SQLite compares column names without regard to case,
            // so AREANAME selects the Areaname column.
            Cursor mCursor = db.rawQuery("select * from " + TABLE_NAME + " where AREANAME=? ", new String[]{cityname});
            if(mCursor.moveToFirst()){
            	res = new HashMap<String, Object>();
            	res.put("ID", mCursor.getString(mCursor.getColumnIndex("Id")));
            	res.put("AREANAME", mCursor.getString(mCursor.getColumnIndex("Areaname")));
            	res.put("SHORTNAME", mCursor.getString(mCursor.getColumnIndex("Shortname")));
            	res.put("LNG", mCursor.getDouble(mCursor.getColumnIndex("Lng")));
            	res.put("LAT", mCursor.getDouble(mCursor.getColumnIndex("Lat")));
            }
            mCursor.close();
		} catch (Exception e) {
		}
		return res;
	}
	/**
	 * 
	 * <p>功能:根据城市ID获取地图实体
	 * @param cityid
	 * @return Map<String,Object> 返回城市实体(ID,AREANAME,SHORTNAME,LNG,LAT)
	 */
	public Map<String,Object> getByCityID(String cityid){
		Map<String,Object> res = null;
		try {
			// Same fixed fallback record as getByCityName, but here the input that triggers it is
			// an empty id or "0".
			if(CommFunClass.IsEmpty(cityid) || cityid.equals("0")){
				res = new HashMap<String, Object>();
				res.put("ID", "100000");
				res.put("AREANAME","未知城市");
				res.put("SHORTNAME", "未知");
				res.put("LNG", 0D);
				res.put("LAT", 0D);
				return res;
			}
			SQLiteDatabase db = this.getWritableDatabase();
            Cursor mCursor = db.rawQuery("select * from " + TABLE_NAME + " where Id=? ", new String[]{cityid});
            if(mCursor.moveToFirst()){
            	res = new HashMap<String, Object>();
            	res.put("ID", mCursor.getString(mCursor.getColumnIndex("Id")));
            	res.put("AREANAME", mCursor.getString(mCursor.getColumnIndex("Areaname")));
            	res.put("SHORTNAME", mCursor.getString(mCursor.getColumnIndex("Shortname")));
            	res.put("LNG", mCursor.getDouble(mCursor.getColumnIndex("Lng")));
            	res.put("LAT", mCursor.getDouble(mCursor.getColumnIndex("Lat")));
            }
            mCursor.close();
		} catch (Exception e) {
		}
		return res;
	}
	
	/**
	 * Returns null for an empty id, for "0", for an id with no row, or after a caught exception.
	 * The keys use the column names, and getString returns Lng and Lat as text, so callers must
	 * parse them.
	 */
	public Map<String,Object> getCityIdToInfo(String cityid){
		Map<String,Object> res = null;
		try {
			if(CommFunClass.IsEmpty(cityid) || cityid.equals("0")){
				return res;
			}
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor mCursor = db.rawQuery("select * from " + TABLE_NAME + " where Id=? ", new String[]{cityid});
			if(mCursor.moveToFirst()){
				res = new HashMap<String, Object>();
				res.put("Id", mCursor.getString(mCursor.getColumnIndex("Id")));
				res.put("Areaname", mCursor.getString(mCursor.getColumnIndex("Areaname")));
				res.put("Shortname", mCursor.getString(mCursor.getColumnIndex("Shortname")));
				res.put("Lng", mCursor.getString(mCursor.getColumnIndex("Lng")));
				res.put("Lat", mCursor.getString(mCursor.getColumnIndex("Lat")));
			}
			mCursor.close();
		} catch (Exception e) {
		}
		return res;
	}
	
	/**
	 *
	 * <p>
	 * 功能:添加城市到数据库
	 * 
	 * @return int
	 */
	public int insert(XmlGetCity xmlData) {
		// Stays 0 if any step throws.
		int ResNum = 0;
		try {
			ContentValues values = new ContentValues();
			values.put("Id", xmlData.Id);
			values.put("Areaname", xmlData.Areaname);
			values.put("Parentid", xmlData.Parentid);
			values.put("Shortname", xmlData.Shortname);
			values.put("Lng", xmlData.Lng);
			values.put("Lat", xmlData.Lat);
			values.put("Level", xmlData.Level);
			values.put("Sort", xmlData.Sort);
			values.put("First", xmlData.First);
			values.put("Pym", xmlData.Pym);

			SQLiteDatabase db = this.getWritableDatabase();
			db.insert(TABLE_NAME, null, values);

			// last_insert_rowid() belongs to the connection, so it must run on the same db before
			// close. It reads the rowid of the row just inserted. Selecting it from Citys gives
			// one identical value per table row, and only the first is read.
			Cursor cursor = db.rawQuery(
					"select last_insert_rowid() from Citys", null);
			if (cursor.moveToFirst()) {
				ResNum = cursor.getInt(0);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
		}
		return ResNum;
	}

	public Map<String, Object> get(String id) {
		// Stays null when no row has this Id.
		Map<String, Object> rec = null;
		String selectSql = "Id = ?";
		String[] selectArgs = new String[] { id };
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor mCursor = db.rawQuery("select * from " + TABLE_NAME + " where "
				+ selectSql, selectArgs);
		if (mCursor.moveToFirst()) {
			rec = new HashMap<String, Object>();
			rec.put("ID", mCursor.getInt(mCursor.getColumnIndex("Id")));
			rec.put("AREANAME",
					mCursor.getString(mCursor.getColumnIndex("Areaname")));
			rec.put("PARENTID",
					mCursor.getInt(mCursor.getColumnIndex("Parentid")));
			rec.put("SHORTNAME",
					mCursor.getString(mCursor.getColumnIndex("Shortname")));
			rec.put("LNG", mCursor.getDouble(mCursor.getColumnIndex("Lng")));
			rec.put("LAT", mCursor.getDouble(mCursor.getColumnIndex("Lat")));
			rec.put("LEVEL", mCursor.getInt(mCursor.getColumnIndex("Level")));
			rec.put("SORT", mCursor.getInt(mCursor.getColumnIndex("Sort")));
			rec.put("FIRST", mCursor.getString(mCursor.getColumnIndex("First")));
			rec.put("PYM", mCursor.getString(mCursor.getColumnIndex("Pym")));
		}
		mCursor.close();
		return rec;
	}

	public List<Map<String, Object>> getList(String keyword) {
		List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
		// Wraps the keyword for a substring match; for example, "bei" becomes "%bei%". SQLite LIKE
		// ignores ASCII case.
		String likeKeyword = "%" + keyword + "%";
		String selectSql = "";
		String[] selectArgs = new String[] { likeKeyword, likeKeyword, likeKeyword };
		// Level > 1 leaves out the Level 1 rows that getParent returns. One keyword is checked
		// against Pym, Shortname and Areaname.
		selectSql = "Level > 1 and (Pym like ? or Shortname like ? or Areaname like ?)";
		SQLiteDatabase db = this.getWritableDatabase();

		Cursor mCursor = db.rawQuery("select * from " + TABLE_NAME + " where "
				+ selectSql + " order by First,Sort", selectArgs);
		while (mCursor.moveToNext()) {
			Map<String, Object> record = new HashMap<String, Object>();
			record.put("ID", mCursor.getInt(mCursor.getColumnIndex("Id")));
			record.put("AREANAME",
					mCursor.getString(mCursor.getColumnIndex("Areaname")));
			record.put("PARENTID",
					mCursor.getInt(mCursor.getColumnIndex("Parentid")));
			record.put("SHORTNAME",
					mCursor.getString(mCursor.getColumnIndex("Shortname")));
			record.put("LNG", mCursor.getDouble(mCursor.getColumnIndex("Lng")));
			record.put("LAT", mCursor.getDouble(mCursor.getColumnIndex("Lat")));
			record.put("LEVEL",
					mCursor.getInt(mCursor.getColumnIndex("Level")));
			record.put("SORT", mCursor.getInt(mCursor.getColumnIndex("Sort")));
			record.put("FIRST",
					mCursor.getString(mCursor.getColumnIndex("First")));
			record.put("PYM", mCursor.getString(mCursor.getColumnIndex("Pym")));
			datas.add(record);
		}
		mCursor.close();
		return datas;
	}
}
