/*
 * Holds one message in eleven public strings, from SysID and HeadImgUrl through FriendID, IfRead
 * and IfDelete, with the flags kept as text; getNodes returns all eleven names in declaration
 * order, so a field added here needs its name added to that array too.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

@SuppressWarnings("serial")
public class XmlMessage extends BaseEntity implements Serializable {

	public String SysID;
	public String HeadImgUrl;
	public String CreateID;
	public String Sex;
	public String Creater;
	public String CreateTime;
	public String MContext;
	public String FriendName;
	public String FriendID;
	public String IfRead;
	public String IfDelete;

	@Override
	public String[] getNodes() {
		return new String[] { "SysID", "HeadImgUrl", "CreateID", "Sex", "Creater", "CreateTime", "MContext", "FriendName", "FriendID", "IfRead", "IfDelete" };
	}

	@Override
	public String getXML() {
		return null;
	}
}
