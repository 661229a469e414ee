/*
 * Holds one row in six public strings, ShowTime and IsCheck included as plain text; getNodes
 * returns the six field names in declaration order.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

@SuppressWarnings("serial")
public class XmlLangduPinyin extends BaseEntity implements Serializable {

	public String SysID;
	public String Text;
	public String Pinyin;
	public String ShowTime;
	public String IsCheck;
	public String AudioText;

	@Override
	public String[] getNodes() {
		return new String[] { "SysID", "Text", "Pinyin", "ShowTime", "IsCheck", "AudioText" };
	}

	@Override
	public String getXML() {
		return null;
	}
}
