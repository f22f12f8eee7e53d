package com.garlator.bacteria.bean;

import java.io.Serializable;

/**
 * 接种点信息实体bean类
 */
public class StationBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String organ_sortname;

	public String getId() {
		return id;
	}

	public String getOrgan_sortname() {
		return organ_sortname;
	}
}
