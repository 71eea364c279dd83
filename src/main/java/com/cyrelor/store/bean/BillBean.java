/*
 * Bill request holding customer, vehicle, discount and order-type fields as strings, plus the
 * bill's detail lines.
 */
package com.cyrelor.store.bean;

import java.util.ArrayList;
import java.util.List;

public class BillBean {
	public String usermobile;
	public String userid;
	public String motorGuid;
	public String carno;
	public String problem;
	public String username;
	public String totalmile;
	public String discount;
	public String discounttype;
	public String orderstype;
	public String preferentialprice;
	public String customerid;
	public String remark;
	/**
	 * Starts as an empty list, so lines can be added without a null check.
	 */
	public List<BillItemBean> details = new ArrayList<BillItemBean>();
}
