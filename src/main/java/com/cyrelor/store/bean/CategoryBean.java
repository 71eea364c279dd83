/*
 * Serializable category node whose items list holds child CategoryBean nodes, forming a tree.
 */
package com.cyrelor.store.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商品分类
 * 
 */
public class CategoryBean implements Serializable {

	public String id;
	public String parentid;
	public String parentids;
	public String catename;
	public int sort;
	public List<CategoryBean> items;

	@Override
	public String toString() {
		// items prints through each child's own toString, so the output recurses through the whole
		// subtree.
		return "CategoryBean [id=" + id + ", parentid=" + parentid + ", parentids=" + parentids + ", catename=" + catename + ", sort=" + sort + ", items=" + items + "]";
	}

	public CategoryBean() {
	}

	/**
	 * Sets only the name and children; id, parent ids and sort stay at their defaults.
	 */
	public CategoryBean(String catename, List<CategoryBean> items) {
		this.catename = catename;
		this.items = items;
	}

}
