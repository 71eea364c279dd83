/*
 * Describes one entry in a package: the package it belongs to, the object it refers to with its
 * type and name, original and current price, a count and an item string, all behind plain getters
 * and setters.
 */
package com.cyrelor.store.bean;

import java.io.Serializable;

/**
 * 套餐详细
 */
public class StorePackageItem implements Serializable {

	private static final long serialVersionUID = 1038075687812604159L;

	private Long packageid;
	private Long objectid;
	private String type;
	private String name;
	private Long originprice;
	/**
	 * Prices are boxed Long and may be null.
	 */
	private Long price;
	/**
	 * Integer here, while StorePackage keeps its num as Long; both stay null until set.
	 */
	private Integer num;
	private String item;
	public void setPackageid(Long value) {
		this.packageid = value;
	}
	
	public Long getPackageid() {
		return this.packageid;
	}
	
	public void setObjectid(Long value) {
		this.objectid = value;
	}
	
	public Long getObjectid() {
		return this.objectid;
	}
	
	public void setType(String value) {
		this.type = value;
	}
	
	public String getType() {
		return this.type;
	}
	
	public void setName(String value) {
		this.name = value;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setOriginprice(Long value) {
		this.originprice = value;
	}
	
	public Long getOriginprice() {
		return this.originprice;
	}
	
	public void setPrice(Long value) {
		this.price = value;
	}
	
	public Long getPrice() {
		return this.price;
	}
	
	public void setNum(Integer value) {
		this.num = value;
	}
	
	public Integer getNum() {
		return this.num;
	}
	
	public void setItem(String value) {
		this.item = value;
	}
	
	public String getItem() {
		return this.item;
	}
}
