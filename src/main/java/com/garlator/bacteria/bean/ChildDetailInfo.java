/*
 * Serializable holder for one child's detailed record: station, birth, parent and mother details,
 * contact and address data, two dated entries and three permission flags. Every value, dates,
 * weight and flags included, is a String, and each getter and setter only reads or writes its
 * field, with no conversion, validation or copying.
 */
package com.garlator.bacteria.bean;

import java.io.Serializable;

public class ChildDetailInfo implements Serializable {
	/**
	 * An explicit serialVersionUID lets Java serialization read instances written before
	 * compatible field changes; changing this number makes earlier serialized forms unreadable.
	 */
	private static final long serialVersionUID = -1349024081269408398L;
	/**
	 * Every field starts as null and stays null until its setter runs, so callers must handle null
	 * for any value never supplied.
	 */
	private String child_code;
	private String child_type;
	private String station_code;
	private String station_name;
	private String child_name;
	/**
	 * Kept as text in whatever format it arrives; this class does no date parsing.
	 */
	private String child_birth_date;
	/**
	 * Code and display-name pairs such as child_sex and child_sex_name are separate fields, and
	 * nothing keeps them in step: setting one leaves the other as it was.
	 */
	private String child_sex;
	private String child_sex_name;
	/**
	 * Held as text, so any arithmetic on it needs parsing by the caller.
	 */
	private String child_birth_weight;
	private String child_blood_type;
	private String child_blood_type_name;
	private String child_id_card;
	private String child_birth_hospital;
	private String child_birth_doctor;
	private String child_birth_code;
	private String child_birth_status;
	private String child_birth_status_name;
	private String child_parent_name;
	private String child_parent_company;
	private String child_parent_id_card;
	private String child_monther_name;
	private String child_monther_company;
	private String child_monther_id_card;
	/**
	 * Mobile and phone numbers are independent fields, and neither is checked for format.
	 */
	private String child_mobile_number;
	private String child_phone_number;
	private String child_residence_address;
	private String child_address;
	private String child_post_address;
	private String child_email_1;
	private String child_email_2;
	private String child_remark;
	/**
	 * Plain strings like the other dates; no format is checked here.
	 */
	private String b001_date;
	private String b063_date;
	/**
	 * The permission flags are strings, not booleans, so callers compare their text; null means
	 * the flag was never set.
	 */
	private String is_allow_edit;
	private String is_allow_delete;
	private String is_allow_reservation;

	/**
	 * Each accessor pair returns or replaces the stored reference and nothing more.
	 */
	public String getChild_code() {
		return child_code;
	}

	public void setChild_code(String child_code) {
		this.child_code = child_code;
	}

	public String getChild_type() {
		return child_type;
	}

	public void setChild_type(String child_type) {
		this.child_type = child_type;
	}

	public String getStation_code() {
		return station_code;
	}

	public void setStation_code(String station_code) {
		this.station_code = station_code;
	}

	public String getStation_name() {
		return station_name;
	}

	public void setStation_name(String station_name) {
		this.station_name = station_name;
	}

	public String getChild_name() {
		return child_name;
	}

	public void setChild_name(String child_name) {
		this.child_name = child_name;
	}

	public String getChild_birth_date() {
		return child_birth_date;
	}

	public void setChild_birth_date(String child_birth_date) {
		this.child_birth_date = child_birth_date;
	}

	public String getChild_sex() {
		return child_sex;
	}

	public void setChild_sex(String child_sex) {
		this.child_sex = child_sex;
	}

	public String getChild_sex_name() {
		return child_sex_name;
	}

	public void setChild_sex_name(String child_sex_name) {
		this.child_sex_name = child_sex_name;
	}

	public String getChild_birth_weight() {
		return child_birth_weight;
	}

	public void setChild_birth_weight(String child_birth_weight) {
		this.child_birth_weight = child_birth_weight;
	}

	public String getChild_blood_type() {
		return child_blood_type;
	}

	public void setChild_blood_type(String child_blood_type) {
		this.child_blood_type = child_blood_type;
	}

	public String getChild_blood_type_name() {
		return child_blood_type_name;
	}

	public void setChild_blood_type_name(String child_blood_type_name) {
		this.child_blood_type_name = child_blood_type_name;
	}

	public String getChild_id_card() {
		return child_id_card;
	}

	public void setChild_id_card(String child_id_card) {
		this.child_id_card = child_id_card;
	}

	public String getChild_birth_hospital() {
		return child_birth_hospital;
	}

	public void setChild_birth_hospital(String child_birth_hospital) {
		this.child_birth_hospital = child_birth_hospital;
	}

	public String getChild_birth_doctor() {
		return child_birth_doctor;
	}

	public void setChild_birth_doctor(String child_birth_doctor) {
		this.child_birth_doctor = child_birth_doctor;
	}

	public String getChild_birth_code() {
		return child_birth_code;
	}

	public void setChild_birth_code(String child_birth_code) {
		this.child_birth_code = child_birth_code;
	}

	public String getChild_birth_status() {
		return child_birth_status;
	}

	public void setChild_birth_status(String child_birth_status) {
		this.child_birth_status = child_birth_status;
	}

	public String getChild_birth_status_name() {
		return child_birth_status_name;
	}

	public void setChild_birth_status_name(String child_birth_status_name) {
		this.child_birth_status_name = child_birth_status_name;
	}

	public String getChild_parent_name() {
		return child_parent_name;
	}

	public void setChild_parent_name(String child_parent_name) {
		this.child_parent_name = child_parent_name;
	}

	public String getChild_parent_company() {
		return child_parent_company;
	}

	public void setChild_parent_company(String child_parent_company) {
		this.child_parent_company = child_parent_company;
	}

	public String getChild_parent_id_card() {
		return child_parent_id_card;
	}

	public void setChild_parent_id_card(String child_parent_id_card) {
		this.child_parent_id_card = child_parent_id_card;
	}

	public String getChild_monther_name() {
		return child_monther_name;
	}

	public void setChild_monther_name(String child_monther_name) {
		this.child_monther_name = child_monther_name;
	}

	public String getChild_monther_company() {
		return child_monther_company;
	}

	public void setChild_monther_company(String child_monther_company) {
		this.child_monther_company = child_monther_company;
	}

	public String getChild_monther_id_card() {
		return child_monther_id_card;
	}

	public void setChild_monther_id_card(String child_monther_id_card) {
		this.child_monther_id_card = child_monther_id_card;
	}

	public String getChild_mobile_number() {
		return child_mobile_number;
	}

	public void setChild_mobile_number(String child_mobile_number) {
		this.child_mobile_number = child_mobile_number;
	}

	public String getChild_phone_number() {
		return child_phone_number;
	}

	public void setChild_phone_number(String child_phone_number) {
		this.child_phone_number = child_phone_number;
	}

	public String getChild_residence_address() {
		return child_residence_address;
	}

	public void setChild_residence_address(String child_residence_address) {
		this.child_residence_address = child_residence_address;
	}

	public String getChild_address() {
		return child_address;
	}

	public void setChild_address(String child_address) {
		this.child_address = child_address;
	}

	public String getChild_post_address() {
		return child_post_address;
	}

	public void setChild_post_address(String child_post_address) {
		this.child_post_address = child_post_address;
	}

	public String getChild_email_1() {
		return child_email_1;
	}

	public void setChild_email_1(String child_email_1) {
		this.child_email_1 = child_email_1;
	}

	public String getChild_email_2() {
		return child_email_2;
	}

	public void setChild_email_2(String child_email_2) {
		this.child_email_2 = child_email_2;
	}

	public String getChild_remark() {
		return child_remark;
	}

	public void setChild_remark(String child_remark) {
		this.child_remark = child_remark;
	}

	public String getB001_date() {
		return b001_date;
	}

	public void setB001_date(String b001_date) {
		this.b001_date = b001_date;
	}

	public String getB063_date() {
		return b063_date;
	}

	public void setB063_date(String b063_date) {
		this.b063_date = b063_date;
	}

	public String getIs_allow_edit() {
		return is_allow_edit;
	}

	public void setIs_allow_edit(String is_allow_edit) {
		this.is_allow_edit = is_allow_edit;
	}

	public String getIs_allow_delete() {
		return is_allow_delete;
	}

	public void setIs_allow_delete(String is_allow_delete) {
		this.is_allow_delete = is_allow_delete;
	}

	public String getIs_allow_reservation() {
		return is_allow_reservation;
	}

	public void setIs_allow_reservation(String is_allow_reservation) {
		this.is_allow_reservation = is_allow_reservation;
	}

}
