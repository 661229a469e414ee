/*
 * Holds the OrderInfo text from the reply, filled by node name; getXML returns null.
 */
package com.zaldevel.xmlparser;

import java.io.Serializable;

@SuppressWarnings("serial")
public class XmlZfbPay extends BaseEntity implements Serializable {

	public String OrderInfo;

	@Override
	public String[] getNodes() {
		return new String[] { "OrderInfo" };
	}

	@Override
	public String getXML() {
		return null;
	}
}
