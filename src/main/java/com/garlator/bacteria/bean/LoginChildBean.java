/*
 * Serializable record of the logged-in account and its child, every field a string with a plain
 * getter and setter and no validation. MainActivity and MainPersonalCenter read its login_name
 * through the LoginAllBean singleton to build message queries, show the user name and turn off
 * auto login.
 */
package com.garlator.bacteria.bean;

import java.io.Serializable;

public class LoginChildBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String fchildno;
	private String child_name;
	private String birth;
	private String father;
	private String mother;
	private String area;
	/**
	 * login_name is sent as user_name in message list requests and selects the loginSetting row
	 * that is updated at logout.
	 */
	private String login_name;
	private String login_pwd;
	private String phone;
	/**
	 * remind_is_push is stored as text; nothing here interprets its value.
	 */
	private String remind_is_push;
	private String user_photo;
	/**
	 * child_type is kept as text, and no set of allowed values is enforced.
	 */
	private String child_type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFchildno() {
		return fchildno;
	}

	public void setFchildno(String fchildno) {
		this.fchildno = fchildno;
	}

	public String getChild_name() {
		return child_name;
	}

	public void setChild_name(String child_name) {
		this.child_name = child_name;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getFather() {
		return father;
	}

	public void setFather(String father) {
		this.father = father;
	}

	public String getMother() {
		return mother;
	}

	public void setMother(String mother) {
		this.mother = mother;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getLogin_name() {
		return login_name;
	}

	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}

	public String getLogin_pwd() {
		return login_pwd;
	}

	public void setLogin_pwd(String login_pwd) {
		this.login_pwd = login_pwd;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRemind_is_push() {
		return remind_is_push;
	}

	public void setRemind_is_push(String remind_is_push) {
		this.remind_is_push = remind_is_push;
	}

	public String getUser_photo() {
		return user_photo;
	}

	public void setUser_photo(String user_photo) {
		this.user_photo = user_photo;
	}

	public String getChild_type() {
		return child_type;
	}

	public void setChild_type(String child_type) {
		this.child_type = child_type;
	}
}
