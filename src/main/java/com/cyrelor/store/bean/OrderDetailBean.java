/*
 * Mirrors an order as public String fields, with its lines in details; each OrderDetailItem can
 * nest further items in products, the same tree as OrderDetail but with every value as text.
 */
package com.cyrelor.store.bean;

import java.util.List;

public class OrderDetailBean {
	public String actualprice;
	public String createtime;
	public String creatorname;
	public String guid;
	public String payprice;
	public String paystatus;
	public String preferentialprice;
	public String psaleprice;
	public String  salesno;
	public String ssaleprice;
	public String status;
	public String userid;
	public String userinfo;
	public String usermobile;
	public String username;
	public String carinfo;
	public String carno;
	public String arrearsprice ;
	public String orderstype;
	public List<OrderDetailItem> details;
	/**
	 * Non-static inner class, so each instance needs an enclosing OrderDetailBean.
	 */
	public class OrderDetailItem{
		public String allprice;
		public String guid;
		public String itemid;
		public String itemname;
		public String itemsku;
		public String itemskuid;
		public String itemtype;
		public String num;
		public String orderid;
		public String parentid;
		public String price;
		public List<OrderDetailItem> products;
		
		public String servicer;
		public String servicername;
	}
	
}
