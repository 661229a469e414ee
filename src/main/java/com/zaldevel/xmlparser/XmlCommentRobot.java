/*
 * Reply model with a SysID and a message text field, both filled by node name through
 * setParamater; getXML returns null.
 */
package com.zaldevel.xmlparser;

import java.io.Serializable;

@SuppressWarnings("serial")
public class XmlCommentRobot extends BaseEntity implements Serializable {

	public String SysID;
	public String MContext;

	@Override
	public String[] getNodes() {
		return new String[] { "SysID", "MContext" };
	}

	@Override
	public String getXML() {
		return null;
	}
}
