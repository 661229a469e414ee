/*
 * One key list entry holding a name and a code, filled by matching node name; getXML returns null.
 */
package com.zaldevel.xmlparser;

import java.io.Serializable;

@SuppressWarnings("serial")
public class XmlKeyList extends BaseEntity implements Serializable {

	public String KeyName;
	public String KeyCode;

	@Override
	public String[] getNodes() {
		return new String[] { "KeyName", "KeyCode" };
	}

	@Override
	public String getXML() {
		return null;
	}
}
