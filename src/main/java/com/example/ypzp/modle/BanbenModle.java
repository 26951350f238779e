/*
 * Data holder for a string id, name and price; BanbenAdapter shows the name and the price after a
 * yuan sign, so price is kept as text.
 */
package com.example.ypzp.modle;

public class BanbenModle {
	private String id;
	private String name;
	private String price;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
