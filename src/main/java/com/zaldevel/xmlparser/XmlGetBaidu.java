/*
 * Place reply with a name, coordinates, city and district as strings; getNodes lists five
 * lower-case node names that exactly match the fields.
 */
package com.zaldevel.xmlparser;

import java.io.Serializable;

@SuppressWarnings("serial")
public class XmlGetBaidu extends BaseEntity implements Serializable {

	public String name;
	public String lat;
	public String lng;
	public String city;
	public String district;

	@Override
	public String[] getNodes() {
		return new String[] { "name", "lat", "lng", "city", "district" };
	}

	@Override
	public String getXML() {
		return null;
	}
}
