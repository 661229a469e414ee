/*
 * Login or registration reply whose thirteen string fields are filled by node name. LoginActivity
 * treats an empty or "0" SysID as failure and otherwise passes the whole object to SaveLoginInfo.
 * getXML returns null.
 */
package com.zaldevel.xmlparser;

import java.io.Serializable;

@SuppressWarnings("serial")
public class XmlGetRegAppLogin extends BaseEntity implements Serializable {

	public String SysID;
	public String UserName;
	public String RealName;
	public String UserRank;
	public String Birthday;
	public String Sex;
	public String TheLabel;
	public String AppVer;
	public String CityID;
	public String HeadImgUrl;
	public String IMState;
	public String IMPassword;
	public String IfSendWealth;

	@Override
	public String[] getNodes() {
		return new String[] { "SysID", "UserName", "RealName", "UserRank", "Birthday", "Sex", "TheLabel", "AppVer", "CityID", "HeadImgUrl", "IMState", "IMPassword", "IfSendWealth" };
	}

	@Override
	public String getXML() {
		return null;
	}
}
