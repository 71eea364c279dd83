/*
 * Serializable vehicle record made of public fields; only imei also has a getter and setter.
 */
package com.cyrelor.store.bean;

import java.io.Serializable;
import java.util.Date;

public class CarBean implements Serializable {

	public String series;
	public String brand;
	public String model;
	public String brandid;
	public String modelid;
	public String seriesid;
	public String owner;
	public String style;
	public Long expendamount;
	/**
	 * insuranceCompany defaults to an empty string, and accesscount and daysofnotaccess default to
	 * the string "0", so these read as set even before any assignment.
	 */
	public String insuranceCompany = "";
	public String accesscount = "0";
	public String daysofnotaccess = "0";
	public String imeienabled;
	public String gear;
	public String countdownmiles;
	/**
	 * lastcheckdate and lastinsurancedate are Date objects, while createtime, buydate and
	 * lastaccess are kept as strings.
	 */
	public Date lastcheckdate;
	public String restmiles;
	public String createtime;
	public String vin;
	public String userId;
	public String photos;
	public String isdefault;
	public String guid;
	public Integer insuranceid;
	public Date lastinsurancedate;
	public String lastaccess;
	public String output;
	public String imei;
	public String frontwheel;
	public String rearwheel;
	public String buydate;
	public String logo;
	public String enginenumber;
	public String errorcode;
	public String engine;
	public String licence;
	public String year;
	public String totalmile;
	public String master;
	public String clazz;

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

}
