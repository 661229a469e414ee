/*
 * Holds one list row as three public strings; getNodes returns SysID, Title and ShowFlag, matching
 * the fields by exact name.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

@SuppressWarnings("serial")
public class XmlLangduList extends BaseEntity implements Serializable {

	public String SysID;
	public String Title;
	public String ShowFlag;

	@Override
	public String[] getNodes() {
		return new String[] { "SysID", "Title", "ShowFlag" };
	}

	@Override
	public String getXML() {
		return null;
	}
}
