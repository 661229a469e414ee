/*
 * Serializable record of five public String fields; getNodes returns their names as node names, in
 * field order, and getXML returns null.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

@SuppressWarnings("serial")
public class XmlLangduShow extends BaseEntity implements Serializable{

	private static final long serialVersionUID = 2212588762725501003L;
    public String pId;
	public String pCount;
	public String pContext;
	public String pIsTest;
	public String pTestScore;


    @Override
	public String[] getNodes() {
		// Node names are spelled exactly as the fields above.
		return new String[] { "pId", "pCount", "pContext","pIsTest","pTestScore"};
	}

	@Override
	public String getXML() {
		return null;
	}
}
