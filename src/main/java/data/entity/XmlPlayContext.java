/*
 * Serializable record of eight public String fields; getNodes returns their capitalised names as
 * node names, in the same order, and getXML returns null.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

@SuppressWarnings("serial")
public class XmlPlayContext extends BaseEntity implements Serializable{

	private static final long serialVersionUID = 2212588762725501008L;
    public String SysID;
	public String Title;
	public String MP3;
	public String URL;
	public String Charge;
	public String RelateType;
	public String Context;
	public String Remark;




    @Override
	public String[] getNodes() {
		// Each entry is spelled exactly as its field, so renaming only one side leaves them out of
		// step.
		return new String[] { "SysID", "Title","MP3","URL","Charge","RelateType","Context","Remark"};
	}

	@Override
	public String getXML() {
		return null;
	}
}
