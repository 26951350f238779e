/*
 * Plain data holder for one address: two int fields, aid and defaulta, and string fields for name,
 * tel, province, city, county and address. The getters and setters only copy values, with no
 * checks, so any field can be null or 0 until it is set.
 */
package com.example.ypzp.modle;

public class AddressModle {
	private int aid;
	private int defaulta;
	private String name;
	private String tel;
	private String province;
	private String city;
	private String county;
	private String address;

	public int getAid() {
		return aid;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public int getDefaulta() {
		return defaulta;
	}

	public void setDefaulta(int defaulta) {
		this.defaulta = defaulta;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
