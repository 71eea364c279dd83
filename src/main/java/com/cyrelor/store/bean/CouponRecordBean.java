/*
 * Coupon issue record linking an order, a user and a coupon with its dates.
 */
package com.cyrelor.store.bean;

public class CouponRecordBean {
	public String id;
	public OrderDetailBean order;
	public UserBean user;
	public String start;
	public String end;
	public JKCoupon coupon;
	public String couponNum;
	public String createDate;
	public String way;
}
