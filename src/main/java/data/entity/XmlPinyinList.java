/*
 * Holds one row in six public strings, IsHanzi and IsEqual kept as text; getNodes returns the six
 * names in declaration order, each matching its field name exactly.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

@SuppressWarnings("serial")
public class XmlPinyinList extends BaseEntity implements Serializable {

	public String SysID;
	public String Context;
	public String Pinyin;
	public String IsHanzi;
	public String IsEqual;
	public String TContext;

	@Override
	public String[] getNodes() {
		return new String[] { "SysID", "Context", "Pinyin", "IsHanzi", "IsEqual", "TContext" };
	}

	@Override
	public String getXML() {
		return null;
	}
}
