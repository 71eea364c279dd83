/*
 * Carries one order: customer and car details, amounts for services, products, discounts, payment
 * and debt, status and payment fields, times, and its lines in details as OrderDetail items, which
 * may nest product lines under repair lines. It also holds the order's OrderLog entries in
 * orderlogs and an attached UserJKCoupon with its id. Most values sit behind getter and setter
 * pairs, while userinfo, salesno and orderlogs are public fields, userinfo having accessors as
 * well. Nothing is computed or checked here: amounts are stored as given and never reconciled with
 * one another.
 */
package com.cyrelor.store.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单信息
 */
public class Orders {

	/**
	 * Primitive long, so it is 0 until set and its boxed getter never returns null.
	 */
	private long guid; // 订单ID
	private String ordersjson;
	public String userinfo; // 客户信息
	private String carinfo; // 车辆信息
	private String serviceinfo; // 服务项目
	private String productinfo; // 产品信息
	private String status; // 订单状态
	/**
	 * Amounts are boxed Long, so each stays null until set; code that unboxes them must handle
	 * that case.
	 */
	private Long ssaleprice; // 维修金额
	private Long psaleprice; // 商品金额
	private Long preferentialprice; // 优惠金额
	private Long actualprice; // 实际金额
	private Long arrearsprice; // 欠款金额
	/**
	 * Times are kept as Strings, so no parsing or time-zone handling happens in this class.
	 */
	private String createtime; // 创建日期
	private String paystatus; // 支付状态
	private String remark; // 备注
	private String username;
	private String usermobile;
	private String carno;
	private String carmodel;
	private String paytype;
	private Long creator;
	private String creatorname;
	private Long storeid;
	private String paycode;
	private String carstatus;
	private String problem;
	/**
	 * fastjson's JSONField gives this field the pattern yyyy-MM-dd HH:mm, to the minute, though
	 * the value itself is held as a String.
	 */
	@JSONField(format = "yyyy-MM-dd HH:mm")
	private String completetime;
	private String paytime;
	private Long productcount;
	private Long servercount;
	private Long payprice;
	private String commentstatus;
	/**
	 * Starts empty, so getDetails does not return null unless setDetails was passed null.
	 */
	private List<OrderDetail> details = new ArrayList<OrderDetail>();
	/**
	 * userid and customerid are primitive longs that default to 0, so 0 cannot be told apart from
	 * unset.
	 */
	private long userid;
	private String coveross;
	/**
	 * discount and discounttype are both boxed Long, null until set.
	 */
	private Long discount;
	private Long discounttype;
	private String orderstype;
	private long customerid;
	private String waitinstore;
	/**
	 * Primitive int, 0 until set.
	 */
	private int totalmile;
	private String remarks;
	/**
	 * Public with no accessor pair, read and written directly.
	 */
	public String salesno;
	private String preferentialmsg;

	private String extra;
	/**
	 * Not initialized, so it stays null until assigned; check before iterating.
	 */
	public List<OrderLog> orderlogs;

	/**
	 * These accessors reach the userJKCoupon field declared just below them.
	 */
	public UserJKCoupon getUserJKCoupon() {
		return userJKCoupon;
	}

	public void setUserJKCoupon(UserJKCoupon userJKCoupon) {
		this.userJKCoupon = userJKCoupon;
	}

	private UserJKCoupon userJKCoupon;

	/**
	 * Unboxes into the primitive guid, so passing null throws NullPointerException.
	 */
	public void setGuid(Long value) {
		this.guid = value;
	}

	public Long getGuid() {
		return this.guid;
	}

	/**
	 * userinfo is public, so writes may bypass this setter and reach the field directly.
	 */
	public void setUserinfo(String value) {
		this.userinfo = value;
	}

	public String getUserinfo() {
		return this.userinfo;
	}

	public void setCarinfo(String value) {
		this.carinfo = value;
	}

	public String getCarinfo() {
		return this.carinfo;
	}

	public void setServiceinfo(String value) {
		this.serviceinfo = value;
	}

	public String getServiceinfo() {
		return this.serviceinfo;
	}

	public void setProductinfo(String value) {
		this.productinfo = value;
	}

	public String getProductinfo() {
		return this.productinfo;
	}

	public void setStatus(String value) {
		this.status = value;
	}

	public String getStatus() {
		return this.status;
	}

	public void setSsaleprice(Long value) {
		this.ssaleprice = value;
	}

	public Long getSsaleprice() {
		return this.ssaleprice;
	}

	public void setPsaleprice(Long value) {
		this.psaleprice = value;
	}

	public Long getPsaleprice() {
		return this.psaleprice;
	}

	public void setPreferentialprice(Long value) {
		this.preferentialprice = value;
	}

	public Long getPreferentialprice() {
		return this.preferentialprice;
	}

	public void setActualprice(Long value) {
		this.actualprice = value;
	}

	public Long getActualprice() {
		return this.actualprice;
	}

	public void setCreatetime(String value) {
		this.createtime = value;
	}

	public String getCreatetime() {
		return this.createtime;
	}

	public void setPaystatus(String value) {
		this.paystatus = value;
	}

	public String getPaystatus() {
		return this.paystatus;
	}

	public void setRemark(String value) {
		this.remark = value;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setUsername(String value) {
		this.username = value;
	}

	public String getUsername() {
		return this.username;
	}

	public void setUsermobile(String value) {
		this.usermobile = value;
	}

	public String getUsermobile() {
		return this.usermobile;
	}

	public void setCarno(String value) {
		this.carno = value;
	}

	public String getCarno() {
		return this.carno;
	}

	public void setCarmodel(String value) {
		this.carmodel = value;
	}

	public String getCarmodel() {
		return this.carmodel;
	}

	public void setPaytype(String value) {
		this.paytype = value;
	}

	public String getPaytype() {
		return this.paytype;
	}

	public void setCreator(Long value) {
		this.creator = value;
	}

	public Long getCreator() {
		return this.creator;
	}

	public void setCreatorname(String value) {
		this.creatorname = value;
	}

	public String getCreatorname() {
		return this.creatorname;
	}

	public void setStoreid(Long value) {
		this.storeid = value;
	}

	public Long getStoreid() {
		return this.storeid;
	}

	public void setCarstatus(String value) {
		this.carstatus = value;
	}

	public String getCarstatus() {
		return this.carstatus;
	}

	public void setProblem(String value) {
		this.problem = value;
	}

	public String getProblem() {
		return this.problem;
	}

	public void setCompletetime(String value) {
		this.completetime = value;
	}

	public String getCompletetime() {
		return this.completetime;
	}

	public void setWaitinstore(String value) {
		this.waitinstore = value;
	}

	public String getWaitinstore() {
		return this.waitinstore;
	}

	public void setPaytime(String value) {
		this.paytime = value;
	}

	public String getPaytime() {
		return this.paytime;
	}

	public void setCommentstatus(String value) {
		this.commentstatus = value;
	}

	public String getCommentstatus() {
		return this.commentstatus;
	}

	/**
	 * Returns the live list, so adding or removing entries changes this order without a setter
	 * call.
	 */
	public List<OrderDetail> getDetails() {
		return details;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through.
	 */
	public void setDetails(List<OrderDetail> details) {
		this.details = details;
	}

	public Long getServercount() {
		return servercount;
	}

	public void setServercount(Long servercount) {
		this.servercount = servercount;
	}

	public Long getProductcount() {
		return productcount;
	}

	public void setProductcount(Long productcount) {
		this.productcount = productcount;
	}

	public Long getPayprice() {
		return payprice;
	}

	public void setPayprice(Long payprice) {
		this.payprice = payprice;
	}

	public Long getArrearsprice() {
		return arrearsprice;
	}

	public void setArrearsprice(Long arrearsprice) {
		this.arrearsprice = arrearsprice;
	}

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public String getCoveross() {
		return coveross;
	}

	public void setCoveross(String coveross) {
		this.coveross = coveross;
	}

	public Long getDiscount() {
		return discount;
	}

	public void setDiscount(Long discount) {
		this.discount = discount;
	}

	public Long getDiscounttype() {
		return discounttype;
	}

	public void setDiscounttype(Long discounttype) {
		this.discounttype = discounttype;
	}

	public String getOrderstype() {
		return orderstype;
	}

	public void setOrderstype(String orderstype) {
		this.orderstype = orderstype;
	}

	public long getCustomerid() {
		return customerid;
	}

	public void setCustomerid(long customerid) {
		this.customerid = customerid;
	}

	/**
	 * Returns 0 when no mileage was set.
	 */
	public int getTotalmile() {
		return totalmile;
	}

	public void setTotalmile(int totalmile) {
		this.totalmile = totalmile;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getOrdersjson() {
		return ordersjson;
	}

	public void setOrdersjson(String ordersjson) {
		this.ordersjson = ordersjson;
	}

	public String getPreferentialmsg() {
		return preferentialmsg;
	}

	public void setPreferentialmsg(String preferentialmsg) {
		this.preferentialmsg = preferentialmsg;
	}

	/**
	 * Accessor names keep the field's lower-case j after get and set.
	 */
	public String getjKCouponId() {
		return jKCouponId;
	}

	public void setjKCouponId(String jKCouponId) {
		this.jKCouponId = jKCouponId;
	}

	/**
	 * Coupon id kept as a String beside the userJKCoupon object; nothing here keeps the two in
	 * step.
	 */
	private String jKCouponId;

	public String getPaycode() {
		return paycode;
	}

	public void setPaycode(String paycode) {
		this.paycode = paycode;
	}
}
