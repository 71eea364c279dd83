/*
 * Request body for adding a product: category ids, name, brand and unit, with one Item per SKU
 * carrying its own price and flags.
 */
package com.cyrelor.store.bean;

import java.util.List;

public class AddGoodsBean {
	public String pcateid1;
	public String pcateid2;
	public String productname;
	public String skudescription;
	public String brandname;
	public String unit;
	public String remove = "0";
	public String remark;
	public List<Item> items;

	public static class Item {
		public String manualskuvalues;
		public String skudescription;
		/**
		 * Boxed Long, so an unset price stays null rather than 0.
		 */
		public Long saleprice;
		public String status = "1";
		public String shelflife = "0";
		public String sortsku = "0";
		public String skusalenum = "0";

	}
}
