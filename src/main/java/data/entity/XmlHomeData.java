/*
 * Serializable record of nine public String fields; getNodes returns the names of all nine as node
 * names, and getXML builds nothing and returns null.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

@SuppressWarnings("serial")
public class XmlHomeData extends BaseEntity implements Serializable{

	private static final long serialVersionUID = 2212588762725501011L;
	public String showAdID;
	public String showType;
	public String showImage;
	public String showAdType;
	public String showTitle;
	public String showUpdate;
	public String DaystudyId;
	public String DaystudyTitle;
	public String DaystudySubTitle;

	@Override
	public String[] getNodes() {
		// Each name is spelled exactly as its field, including case, though the order here differs
		// from the field declarations.
		return new String[] { "showAdType", "showAdID", "showType", "showTitle","showImage","showUpdate","DaystudyId","DaystudyTitle","DaystudySubTitle"};
	}

	@Override
	public String getXML() {
		return null;
	}
}
