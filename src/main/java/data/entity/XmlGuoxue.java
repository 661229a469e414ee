/*
 * Holds one record in six public strings, IsCollect included as plain text; getNodes returns the
 * same six names in the order the fields are declared.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

@SuppressWarnings("serial")
public class XmlGuoxue extends BaseEntity implements Serializable {

	public String SysID;
	public String Title;
	public String DetailTitle;
	public String DetailURL;
	public String Remark;
	public String IsCollect;

	@Override
	public String[] getNodes() {
		return new String[] { "SysID", "Title", "DetailTitle", "DetailURL", "Remark", "IsCollect" };
	}

	@Override
	public String getXML() {
		return null;
	}
}
