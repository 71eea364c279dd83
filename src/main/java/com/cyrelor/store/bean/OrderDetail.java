/*
 * Holds one line of an order as a mutable bean: the item and its SKU, prices, quantity, who
 * performs it, a remark, and links to a user package and its item. A line carries its own products
 * list of child lines, and parentid ties a product beneath its repair line, so an order's details
 * can form a two-level tree. Most state is private behind getters and setters, while extra and
 * guid are public fields used directly.
 */
package com.cyrelor.store.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详细
 */
public class OrderDetail {
	/**
	 * 用套餐id
	 */
	private Long userpackageid;
	/**
	 * 用套餐下项目id
	 */
	private Long userpackageitemid;
	/**
	 * Both package links are boxed Long and stay null when the line is not set against a package.
	 */
	public Long getUserpackageid() {
		return userpackageid;
	}
	public void setUserpackageid(Long userpackageid) {
		this.userpackageid = userpackageid;
	}
	public Long getUserpackageitemid() {
		return userpackageitemid;
	}
	public void setUserpackageitemid(Long userpackageitemid) {
		this.userpackageitemid = userpackageitemid;
	}
	private static final long serialVersionUID = 1L;

	private Long orderid;                   //订单号
	private String itemname;                //商品名称
	/**
	 * Primitive double, so an unset price reads as 0.0, unlike the boxed Integer allprice and
	 * originprice, which read as null.
	 */
	private double price;          //商品原价
	private Long itemid; 
	private Long itemskuid; 
	private String itemtype;  //0：维修，1：产品
	/**
	 * Boxed Double, null until set; unboxing it in arithmetic then throws NullPointerException.
	 */
	private Double num;                   //数量
	private Long servicer;                //施工人Id
	private String servicername;            //施工人姓名
	private String remark;                  //备注
	private Long parentid;                  //父ID，维修下面关联的产品的父ID是维修的ID
	private String itemsku;                 //商品规格
	private Integer allprice;
	/**
	 * Primitive, false until set; its getter uses the JavaBean is-prefix form for booleans.
	 */
	private boolean defaultsku;
	private Integer originprice;
	public String extra;
	/**
	 * Public primitive with no accessors, 0 until assigned.
	 */
	public long guid;
	/**
	 * Starts empty, so getProducts does not return null unless setProducts was given null; the
	 * getter hands out this same list, so adding to it changes the line.
	 */
	List<OrderDetail> products = new ArrayList<OrderDetail>();

	public List<OrderDetail> getProducts() {
		return products;
	}

	/**
	 * Keeps the caller's list itself, not a copy.
	 */
	public void setProducts(List<OrderDetail> products) {
		this.products = products;
	}

	public void setOrderid(Long value) {
		this.orderid = value;
	}

	public Long getOrderid() {
		return this.orderid;
	}

	public void setItemname(String value) {
		this.itemname = value;
	}

	public String getItemname() {
		return this.itemname;
	}

	public void setPrice(double value) {
		this.price = value;
	}

	public double getPrice() {
		return this.price;
	}

	public void setItemid(Long value) {
		this.itemid = value;
	}

	public Long getItemid() {
		return this.itemid;
	}

	public void setItemskuid(Long value) {
		this.itemskuid = value;
	}

	public Long getItemskuid() {
		return this.itemskuid;
	}

	public void setItemtype(String value) {
		this.itemtype = value;
	}

	public String getItemtype() {
		return this.itemtype;
	}

	public void setNum(Double value) {
		this.num = value;
	}

	public Double getNum() {
		return this.num;
	}

	public void setServicer(Long value) {
		this.servicer = value;
	}

	public Long getServicer() {
		return this.servicer;
	}

	public void setServicername(String value) {
		this.servicername = value;
	}

	public String getServicername() {
		return this.servicername;
	}

	public void setRemark(String value) {
		this.remark = value;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setParentid(Long value) {
		this.parentid = value;
	}

	public Long getParentid() {
		return this.parentid;
	}

	public void setItemsku(String value) {
		this.itemsku = value;
	}

	public String getItemsku() {
		return this.itemsku;
	}
	public Integer getAllprice() {
		return allprice;
	}

	public void setAllprice(Integer allprice) {
		this.allprice = allprice;
	}
	public boolean isDefaultsku() {
		return defaultsku;
	}
	public void setDefaultsku(boolean defaultsku) {
		this.defaultsku = defaultsku;
	}
	public Integer getOriginprice() {
		return originprice;
	}

	public void setOriginprice(Integer originprice) {
		this.originprice = originprice;
	}
}
