/*
 * Holds one course record in four public string fields; getNodes returns the same four names, in
 * field order.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

@SuppressWarnings("serial")
public class XmlCourse extends BaseEntity implements Serializable {

	public String SysID;
	public String Title;
	public String Remark;
	public String ImgName;

	@Override
	public String[] getNodes() {
		return new String[] { "SysID", "Title", "Remark", "ImgName" };
	}

	@Override
	public String getXML() {
		return null;
	}
}
