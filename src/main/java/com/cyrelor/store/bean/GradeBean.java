/*
 * Member grade with its discount, trade amount and default flag.
 */
package com.cyrelor.store.bean;

public class GradeBean {

	public String guid;
	public String gradename;
	public String discount;
	public String tradeamount;
	public String isdefault;
	public String storeid;
	public String createtime;
}
