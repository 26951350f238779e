/*
 * Holds one picture entry as a string, an int id and an int count, with plain accessors; both ints
 * read 0 until set.
 */
package com.example.ypzp.modle;

public class YanBanModle{
	private String pic1;
	private int picid1;
	private int number1;
	
	public String getPic1() {
		return pic1;
	}
	public void setPic1(String pic1) {
		this.pic1 = pic1;
	}
	public int getPicid1() {
		return picid1;
	}
	public void setPicid1(int picid1) {
		this.picid1 = picid1;
	}
	public int getNumber1() {
		return number1;
	}
	public void setNumber1(int number1) {
		this.number1 = number1;
	}

}
