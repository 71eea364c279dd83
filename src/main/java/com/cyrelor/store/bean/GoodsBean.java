/*
 * Product list row; stock, sales count and price text are all strings.
 */
package com.cyrelor.store.bean;

public class GoodsBean {
	public String guid;
	public String storeid;
	public String unit;
	public String stock;
	public String skusalenum;
	public String cnname;
	public String productname;
	public String salepriceText;
	public String catename;
	public String createtime;
}
