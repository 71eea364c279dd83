/*
 * Dashboard counts for today and yesterday; boxed Long, so a missing value stays null.
 */
package com.cyrelor.store.bean;

public class HomeDataBean {
	public Long newUserToday;
	public Long placeOrderToday;
	public Long totalPayToday;
	public Long newCustomerToday;
	public Long newUserYesterday;
	public Long placeOrderYesterday;
	public Long totalPayYesterday;
	public Long newCustomerYesterday;
	/**
	 * 未付款订单数
	 */						
	public Long noPay;							
	/**
	 * 在店内订单数	
	 */	
	public Long inService;				
}
