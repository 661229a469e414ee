/*
 * Holds one reading detail in seven public strings, from SysID to MP3; getNodes returns those
 * seven names in declaration order, each spelled exactly as its field, case included.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

@SuppressWarnings("serial")
public class XmlLangduDetail extends BaseEntity implements Serializable {

	public String SysID;
	public String Title;
	public String IsCollect;
	public String TContext;
	public String PContext;
	public String URL;
	public String MP3;

	@Override
	public String[] getNodes() {
		return new String[] { "SysID", "Title", "IsCollect", "TContext", "PContext", "URL", "MP3" };
	}

	@Override
	public String getXML() {
		return null;
	}
}
