/*
 * Holds a login name and password as plain strings with getters and setters and nothing more.
 */
package com.garlator.bacteria.bean;

public class LoginUserBean {
	private String login_name;
	private String login_pwd;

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
}
