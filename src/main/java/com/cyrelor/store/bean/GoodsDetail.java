/*
 * Product detail with category ids, brand, audit and timestamps, plus a list of per-SKU
 * GoodsItems.
 */
package com.cyrelor.store.bean;

import java.io.Serializable;
import java.util.List;

public class GoodsDetail {
	public String pcateid1;
	public String pcateid2;
	public String storeid;
	public String brandname;
	public String productname;
	public String unit;
	public String guid;
	public String transid;
	public String remove;
	public String audit;
	public String catename;
	public String recommend;
	public String createtime;
	public String updatetime;
	public List<GoodsItems> items;

	/**
	 * Non-static inner class, so each GoodsItems holds a reference to an enclosing GoodsDetail,
	 * and creating one needs an outer instance.
	 */
	public class GoodsItems implements Serializable {
		public String guid;
		public String manualskuvalues;
		public String skucode;
		public String salenums;
		/**
		 * Price, stock and sales counts are strings here, not numbers.
		 */
		public String saleprice;
		public String skudescription;
		public String partscode;
		public String motobrandids;
		public String status;
		public String storeid;
		public String stock;
		public String skusalenum;
	}
}
