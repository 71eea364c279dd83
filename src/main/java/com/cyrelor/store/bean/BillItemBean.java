/*
 * One bill line for a service, holding price, quantity and assigned servicer, with a nested list
 * of Product entries attached to it.
 */
package com.cyrelor.store.bean;

import java.util.ArrayList;
import java.util.List;

public class BillItemBean {
	public String guid;
	public String num;
	public boolean edit = false;
	public String serverid;
	public String price;
	public String servicer;
	public String itemname;
	/**
	 * Defaults to empty strings rather than null, so reads see empty text when no servicer is
	 * assigned.
	 */
	public String servicername = "";
	public String servicerid = "";
	public String manualskuvalues;
	public String userpackageitemid;
	public String userpackageid;

	public boolean defaultsku = false;

	/**
	 * Product line attached to a service item; its toString leaves out itemid, edit and
	 * defaultsku.
	 */
	public static class Product {
		public String guid;
		public String num;
		public String price;
		public String itemid;
		public String productname;
		public String manualskuvalues;
		public boolean edit = false;
		public boolean defaultsku = false;

		@Override
		public String toString() {
			return "Product [guid=" + guid + ", num=" + num + ", price=" + price + ", productname=" + productname + ", manualskuvalues=" + manualskuvalues + "]";
		}

	}

	/**
	 * Starts empty, so products can be added without a null check.
	 */
	public List<Product> products = new ArrayList<BillItemBean.Product>();

	@Override
	public String toString() {
		// products is printed through the list's toString, which calls Product.toString for each
		// element.
		return "BillItemBean [guid=" + guid + ", num=" + num + ", price=" + price + ", itemname=" + itemname + ", servicername=" + servicername + ", products=" + products + "]";
	}

}
