/*
 * Holds a package bought by a user: owner id, name, mobile and real name, the store package it
 * came from, creation and expiry dates as Strings, status, payment type, a bak note, three prices
 * and an expireDay count, with its items in userPackageItems. id is a public String field; the
 * other instance fields are private with a getter and setter each.
 */
package com.cyrelor.store.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户套餐
 */
public class UserPackage {

	private static final long serialVersionUID = -4195993155438378233L;

	/**
	 * A String, unlike the Long ids below, and read and written directly.
	 */
	public String id;
	private Long storeid;
	private Long userid;
	private String username;
	private String mobile;
	private String realname;
	private Long packageid;
	private Long memberid;
	private String packagename;
	/**
	 * Dates are Strings here, unlike StorePackage's Date, so comparing against expire needs
	 * parsing elsewhere.
	 */
	private String createdate;
	private String expire;
	private String creator;
	private String status;
	private String paytype;
	private String bak;
	/**
	 * Prices are boxed Long, null until set; nothing here checks how they relate.
	 */
	private Long preferentialprice;
	private Long price;
	private Long saleprice;
	/**
	 * Boxed Integer, null until set, kept apart from expire; nothing here derives one from the
	 * other.
	 */
	private Integer expireDay;
	public void setUserid(Long value) {
		this.userid = value;
	}
	
	public Long getUserid() {
		return this.userid;
	}
	
	public void setStoreid(Long value) {
		this.storeid = value;
	}
	
	public Long getStoreid() {
		return this.storeid;
	}
	
	public void setPackageid(Long value) {
		this.packageid = value;
	}
	
	public Long getPackageid() {
		return this.packageid;
	}
	
	public void setMemberid(Long value) {
		this.memberid = value;
	}
	
	public Long getMemberid() {
		return this.memberid;
	}
	
	public void setPackagename(String value) {
		this.packagename = value;
	}
	
	public String getPackagename() {
		return this.packagename;
	}
	
	public void setCreatedate(String value) {
		this.createdate = value;
	}
	
	public String getCreatedate() {
		return this.createdate;
	}
	
	public void setExpire(String value) {
		this.expire = value;
	}
	
	public String getExpire() {
		return this.expire;
	}
	
	public void setCreator(String value) {
		this.creator = value;
	}
	
	public String getCreator() {
		return this.creator;
	}
	
	public void setStatus(String value) {
		this.status = value;
	}
	
	public String getStatus() {
		return this.status;
	}
	
	public void setPaytype(String value) {
		this.paytype = value;
	}
	
	public String getPaytype() {
		return this.paytype;
	}
	
	public void setBak(String value) {
		this.bak = value;
	}
	
	public String getBak() {
		return this.bak;
	}
	
	public void setPreferentialprice(Long value) {
		this.preferentialprice = value;
	}
	
	public Long getPreferentialprice() {
		return this.preferentialprice;
	}
	
	public void setPrice(Long value) {
		this.price = value;
	}
	
	public Long getPrice() {
		return this.price;
	}
	
	public void setSaleprice(Long value) {
		this.saleprice = value;
	}
	
	public Long getSaleprice() {
		return this.saleprice;
	}
	/**
	 * Starts empty; the getter returns it live and the setter keeps the caller's list without
	 * copying.
	 */
	private List<UserPackageItem> userPackageItems = new ArrayList<UserPackageItem>();

	public List<UserPackageItem> getUserPackageItems() {
		return userPackageItems;
	}

	public void setUserPackageItems(List<UserPackageItem> userPackageItems) {
		this.userPackageItems = userPackageItems;
	}

	public Integer getExpireDay() {
		return expireDay;
	}

	public void setExpireDay(Integer expireDay) {
		this.expireDay = expireDay;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}
}
