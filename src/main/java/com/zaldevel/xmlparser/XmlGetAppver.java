/*
 * App version reply holding the version name, download address and update type, filled by node
 * name; getXML returns null.
 */
package com.zaldevel.xmlparser;

import java.io.Serializable;

@SuppressWarnings("serial")
public class XmlGetAppver extends BaseEntity implements Serializable {

	public String VerName;
	public String DownUrl;
	public String UpdateType;

	@Override
	public String[] getNodes() {
		return new String[] { "VerName", "DownUrl", "UpdateType" };
	}

	@Override
	public String getXML() {
		return null;
	}
}
