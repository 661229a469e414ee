/*
 * Push message model: getNodes names its three public fields for the parser to fill; getXML yields
 * null.
 */
package com.zaldevel.xmlparser;

import java.io.Serializable;

@SuppressWarnings("serial")
public class XmlAppPush extends BaseEntity implements Serializable {

	public String Title;
	public String MContext;
	public String URL;

	@Override
	public String[] getNodes() {
		return new String[] { "Title", "MContext", "URL" };
	}

	@Override
	public String getXML() {
		return null;
	}
}
