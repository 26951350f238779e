/*
 * Data holder for name, loginnum and time, all kept as strings; the getters and setters only copy
 * values, with no parsing or checks.
 */
package com.example.ypzp.modle;

public class SecondlistModle {
	private String name;
	private String loginnum;
	private String time;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLoginnum() {
		return loginnum;
	}

	public void setLoginnum(String loginnum) {
		this.loginnum = loginnum;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
