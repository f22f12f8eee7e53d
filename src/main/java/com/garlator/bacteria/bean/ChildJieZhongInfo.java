/*
 * Mutable record for one vaccine entry of a child: the vaccine code, name and child-specific code,
 * plus count, time, time colour and time type with its name, and two exist_ flags.
 */
package com.garlator.bacteria.bean;

public class ChildJieZhongInfo {
	/**
	 * The only int field, so it reads 0 until set, while every String field reads null.
	 */
	private int vaccine_code;
	private String vaccine_name;
	private String child_vaccine_code;
	private String vaccine_count;
	private String vaccine_time;
	/**
	 * Stored as text; this class neither parses nor checks it.
	 */
	private String vaccine_time_color;
	private String vaccine_time_type;
	private String vaccine_time_type_name;
	/**
	 * Both exist_ flags are strings rather than booleans, so callers compare their text.
	 */
	private String exist_replace_vaccine;
	private String exist_remind_vaccine;

	public int getVaccine_code() {
		return vaccine_code;
	}

	public String getVaccine_name() {
		return vaccine_name;
	}

	/**
	 * Setters only store the value; no range or format check is made.
	 */
	public void setVaccine_code(int vaccine_code) {
		this.vaccine_code = vaccine_code;
	}

	public void setVaccine_name(String vaccine_name) {
		this.vaccine_name = vaccine_name;
	}

	public String getChild_vaccine_code() {
		return child_vaccine_code;
	}

	public String getVaccine_count() {
		return vaccine_count;
	}

	public String getVaccine_time() {
		return vaccine_time;
	}

	public String getVaccine_time_color() {
		return vaccine_time_color;
	}

	public String getVaccine_time_type() {
		return vaccine_time_type;
	}

	public String getVaccine_time_type_name() {
		return vaccine_time_type_name;
	}

	public void setChild_vaccine_code(String child_vaccine_code) {
		this.child_vaccine_code = child_vaccine_code;
	}

	public void setVaccine_count(String vaccine_count) {
		this.vaccine_count = vaccine_count;
	}

	public void setVaccine_time(String vaccine_time) {
		this.vaccine_time = vaccine_time;
	}

	public void setVaccine_time_color(String vaccine_time_color) {
		this.vaccine_time_color = vaccine_time_color;
	}

	public void setVaccine_time_type(String vaccine_time_type) {
		this.vaccine_time_type = vaccine_time_type;
	}

	public void setVaccine_time_type_name(String vaccine_time_type_name) {
		this.vaccine_time_type_name = vaccine_time_type_name;
	}

	public String getExist_replace_vaccine() {
		return exist_replace_vaccine;
	}

	public void setExist_replace_vaccine(String exist_replace_vaccine) {
		this.exist_replace_vaccine = exist_replace_vaccine;
	}

	public String getExist_remind_vaccine() {
		return exist_remind_vaccine;
	}

	public void setExist_remind_vaccine(String exist_remind_vaccine) {
		this.exist_remind_vaccine = exist_remind_vaccine;
	}

}
