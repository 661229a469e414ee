/*
 * One area record: id, name, parent id, short name, coordinates, level, sort order, and the First
 * and Pym fields. All are strings filled by matching node name, and getXML returns null.
 */
package com.zaldevel.xmlparser;

import java.io.Serializable;

@SuppressWarnings("serial")
public class XmlGetCity extends BaseEntity implements Serializable {

	public String Id;
	public String Areaname;
	public String Parentid;
	public String Shortname;
	public String Lng;
	public String Lat;
	public String Level;
	public String Sort;
	public String First;
	public String Pym;

	@Override
	public String[] getNodes() {
		return new String[] { "Id", "Areaname", "Parentid", "Shortname", "Lng", "Lat", "Level", "Sort", "First", "Pym" };
	}

	@Override
	public String getXML() {
		return null;
	}
}
