/*
 * Describes a store service with two category levels, status, recommend and audit strings, and its
 * SKUs in serverSkus, each holding price, time, attribute values and a description as strings.
 */
package com.cyrelor.store.bean;

import java.io.Serializable;
import java.util.List;

public class ServerDetail {
	public  String guid;
	public  String serverid;
	public  String servername;
	public  String scateid1;
	public  String scatename1;
	public  String scateid2;
	public  String scatename2;
	public  String storeid;
	public  String status;
	public  String recommend;
	public  String audit;

	public List<ServerSkus> serverSkus;

	/**
	 * Non-static inner class, so each instance needs an enclosing ServerDetail.
	 */
	public class ServerSkus implements Serializable{
		public String guid;
		public  String serverid;
		public  String countorder;
		public  String servertime;
		public  String status;
		public  String attrvalues;
		public  String createtime;
		public  String manualskuvalues;
		public  String serverprice;
		public  String skudescription;
		public  String updatetime;
	}
}
