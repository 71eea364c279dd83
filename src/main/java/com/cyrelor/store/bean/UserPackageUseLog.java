/*
 * Carries one record of a user's package use: the order, the package and item it drew on, the
 * available and used counts, the item and package names, the order creator, the creation date, the
 * user and a status. Each value is reached through a plain getter and setter pair.
 */
package com.cyrelor.store.bean;

public class UserPackageUseLog{

	private static final long serialVersionUID = 207932671746000404L;

	private Long orderid;
	private Long userpackageid;
	private Long userpackageitemid;
	/**
	 * Boxed Integer, so it stays null until set; unboxing a null value in arithmetic would throw.
	 */
	private Integer availablenum;
	private Integer usenum;
	private String itemname;
	/**
	 * Kept as a String; nothing here parses or checks its format.
	 */
	private String createdate;
	private String ordercreator;
	private Long userid;
	private String status;
	private String packagename;//卡项名称
	/**
	 * Public and without accessors, so callers read and write it directly rather than through a
	 * getter and setter.
	 */
	public String salesno;
	
	public UserPackageUseLog() {
	}

	public void setOrderid(Long value) {
		this.orderid = value;
	}

	public Long getOrderid() {
		return orderid;
	}

	public void setUserpackageid(Long value) {
		this.userpackageid = value;
	}

	public Long getUserpackageid() {
		return userpackageid;
	}

	public void setUserpackageitemid(Long value) {
		this.userpackageitemid = value;
	}

	public Long getUserpackageitemid() {
		return userpackageitemid;
	}

	public void setCreatedate(String value) {
		this.createdate = value;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setAvailablenum(Integer value) {
		this.availablenum = value;
	}

	public Integer getAvailablenum() {
		return availablenum;
	}

	public void setUsenum(Integer value) {
		this.usenum = value;
	}

	public Integer getUsenum() {
		return usenum;
	}

	public void setItemname(String value) {
		this.itemname = value;
	}

	public String getItemname() {
		return itemname;
	}

	public void setOrdercreator(String value) {
		this.ordercreator = value;
	}

	public String getOrdercreator() {
		return ordercreator;
	}

	public void setUserid(Long value) {
		this.userid = value;
	}

	public Long getUserid() {
		return userid;
	}

	public void setStatus(String value) {
		this.status = value;
	}

	public String getStatus() {
		return status;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}
	
}
