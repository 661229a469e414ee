/*
 * Payment details reply with name, remark, order number and amount, all kept as the parsed
 * strings; getXML returns null.
 */
package com.zaldevel.xmlparser;

import java.io.Serializable;

@SuppressWarnings("serial")
public class XmlPayInfo extends BaseEntity implements Serializable {

	public String payName;
	public String payRemark;
	public String orderNo;
	public String payRMB;

	@Override
	public String[] getNodes() {
		return new String[] { "payName", "payRemark", "orderNo", "payRMB" };
	}

	@Override
	public String getXML() {
		return null;
	}
}
