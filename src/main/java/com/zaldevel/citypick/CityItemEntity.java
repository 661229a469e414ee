package com.zaldevel.citypick;

/** One row of the city list: its section letter (title), short name (content) and full name (areaname). */
public class CityItemEntity {
	private final String title;
	private final String content;
	private final String areaname;

	public CityItemEntity(String title, String content, String areaname) {
		this.title = title;
		this.content = content;
		this.areaname = areaname;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getAreaname() {
		return areaname;
	}
}
