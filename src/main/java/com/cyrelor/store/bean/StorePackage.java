/*
 * Describes a package a store sells: name, num and soldnum counts, original and current price,
 * status, creation date, creator and a bak note, with the bundled items in packageItems as
 * StorePackageItem entries. It is Serializable; id is a public field while the rest sit behind
 * accessors.
 */
package com.cyrelor.store.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 套餐
 */
public class StorePackage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Public with no accessors, unlike the other fields.
	 */
	public Long id;
	private Long storeid;
	private Long memberid;
	private String name;
	/**
	 * Counts are boxed Long, null until set.
	 */
	private Long num;
	private Long soldnum;
	private String bak;
	private Long originprice;
	private Long price;
	private String status;
	/**
	 * java.util.Date, which is mutable; the getter returns the stored instance, so changing it
	 * changes this package.
	 */
	private Date createdate;
	private String creator;
	public void setStoreid(Long value) {
		this.storeid = value;
	}
	
	public Long getStoreid() {
		return this.storeid;
	}
	
	public void setMemberid(Long value) {
		this.memberid = value;
	}
	
	public Long getMemberid() {
		return this.memberid;
	}
	
	public void setName(String value) {
		this.name = value;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setNum(Long value) {
		this.num = value;
	}
	
	public Long getNum() {
		return this.num;
	}
	
	public void setSoldnum(Long value) {
		this.soldnum = value;
	}
	
	public Long getSoldnum() {
		return this.soldnum;
	}
	
	public void setBak(String value) {
		this.bak = value;
	}
	
	public String getBak() {
		return this.bak;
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
	
	public void setStatus(String value) {
		this.status = value;
	}
	
	public String getStatus() {
		return this.status;
	}
	
	public void setCreatedate(Date value) {
		this.createdate = value;
	}
	
	public Date getCreatedate() {
		return this.createdate;
	}
	
	public void setCreator(String value) {
		this.creator = value;
	}
	
	public String getCreator() {
		return this.creator;
	}
	/**
	 * Package-private list that starts empty; the getter returns it live and the setter keeps the
	 * caller's list without copying.
	 */
	List<StorePackageItem> packageItems = new ArrayList<StorePackageItem>();

	public List<StorePackageItem> getPackageItems() {
		return packageItems;
	}

	public void setPackageItems(List<StorePackageItem> packageItems) {
		this.packageItems = packageItems;
	}

}
