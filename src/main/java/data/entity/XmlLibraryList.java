/*
 * Holds one library row in four public strings, with LibraryID kept apart from SysID; getNodes
 * returns the four field names in declaration order.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

@SuppressWarnings("serial")
public class XmlLibraryList extends BaseEntity implements Serializable {

	public String SysID;
	public String LibraryID;
	public String Title;
	public String Context;

	@Override
	public String[] getNodes() {
		return new String[] { "SysID", "LibraryID", "Title", "Context" };
	}

	@Override
	public String getXML() {
		return null;
	}
}
