/*
 * Flat category record: the same fields as CategoryBean, but with no child list.
 */
package com.cyrelor.store.bean;

public class GoodsCategory {

	public String id;
	public String parentid;
	public String parentids;
	public String catename;
	public int sort;
}
