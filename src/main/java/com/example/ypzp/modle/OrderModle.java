/*
 * Holds one order's data entirely as strings, each field with a plain getter and setter; nothing
 * is parsed, checked or derived, so a numeric-looking value such as amount stays text and callers
 * must convert it themselves.
 */
package com.example.ypzp.modle;

public class OrderModle{
	private String oid;
	private String number;//数量
	private String version;//版数
	/**
	 * The field is spelled mdoel, and its accessors follow that spelling as getMdoel and setMdoel,
	 * so any mapping by property name must use it too.
	 */
	private String mdoel;//款号
	private String amount;//总额
	private String zprice;//总数
	private String monthtime;
	private String daytime;
	
	private String wtime;

	public String getOid(){
		return oid;
	}

	public void setOid(String oid){
		this.oid=oid;
	}

	public String getNumber(){
		return number;
	}

	public void setNumber(String number){
		this.number=number;
	}

	public String getVersion(){
		return version;
	}

	public void setVersion(String version){
		this.version=version;
	}

	public String getMdoel(){
		return mdoel;
	}

	public void setMdoel(String mdoel){
		this.mdoel=mdoel;
	}

	public String getAmount(){
		return amount;
	}

	public void setAmount(String amount){
		this.amount=amount;
	}

	public String getZprice(){
		return zprice;
	}

	public void setZprice(String zprice){
		this.zprice=zprice;
	}

	public String getMonthtime(){
		return monthtime;
	}

	public void setMonthtime(String monthtime){
		this.monthtime=monthtime;
	}

	public String getDaytime(){
		return daytime;
	}

	public void setDaytime(String daytime){
		this.daytime=daytime;
	}

	public String getWtime(){
		return wtime;
	}

	public void setWtime(String wtime){
		this.wtime=wtime;
	}
}
