/*
 * Single-field reply model: the text of the Return node lands in Return; getXML returns null.
 */
package com.zaldevel.xmlparser;

import java.io.Serializable;

@SuppressWarnings("serial")
public class XmlGetReturn extends BaseEntity implements Serializable {

	public String Return;

	@Override
	public String[] getNodes() {
		return new String[] { "Return" };
	}

	@Override
	public String getXML() {
		return null;
	}
}
