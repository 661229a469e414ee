/*
 * User profile reply with eleven string fields filled by node name. Each node name matches its
 * field name exactly, so setParamater finds it by reflection. getXML returns null.
 */
package com.zaldevel.xmlparser;

import java.io.Serializable;

@SuppressWarnings("serial")
public class XmlUserInfo extends BaseEntity implements Serializable {

	public String SysID;
	public String UserName;
	public String Sex;
	public String Signature;
	public String TheLabel;
	public String Birthday;
	public String HeadImgUrl;
	public String CityID;
	public String UserRank;
	public String MyIntegral;
	public String WorkUnit;

	@Override
	public String[] getNodes() {
		return new String[] { "SysID", "UserName", "Sex", "Signature", "TheLabel", "Birthday", "HeadImgUrl", "CityID", "UserRank", "MyIntegral", "WorkUnit" };
	}

	@Override
	public String getXML() {
		return null;
	}
}
