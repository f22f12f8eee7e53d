/*
 * Serializable vaccination station record with id, area id, organ code, full name and short name
 * as strings; area_id can be set but has no getter, so it cannot be read back through this type.
 */
package com.garlator.bacteria.bean;

import java.io.Serializable;

/**
 * 接种点实体bean类
 */
public class StationBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String area_id;
	private String organ_code;
	private String organ_name;
	private String organ_sortname;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}

	public String getOrgan_code() {
		return organ_code;
	}

	public void setOrgan_code(String organ_code) {
		this.organ_code = organ_code;
	}

	public String getOrgan_name() {
		return organ_name;
	}

	public void setOrgan_name(String organ_name) {
		this.organ_name = organ_name;
	}

	public String getOrgan_sortname() {
		return organ_sortname;
	}

	public void setOrgan_sortname(String organ_sortname) {
		this.organ_sortname = organ_sortname;
	}
}
