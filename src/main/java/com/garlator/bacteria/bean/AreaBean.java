/*
 * Serializable area record with an id, a parent id, a code, a name and a status, all strings; only
 * the code and name have getters, and the other fields can only be set.
 */
package com.garlator.bacteria.bean;

import java.io.Serializable;

/**
 * 区划实体bean类
 */
public class AreaBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String sup_id;
	private String area_code;
	private String area_name;
	private String table_status;

	public void setId(String id) {
		this.id = id;
	}

	public void setSup_id(String sup_id) {
		this.sup_id = sup_id;
	}

	public String getArea_code() {
		return area_code;
	}

	public void setArea_code(String area_code) {
		this.area_code = area_code;
	}

	public String getArea_name() {
		return area_name;
	}

	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}

	public void setTable_status(String table_status) {
		this.table_status = table_status;
	}
}
