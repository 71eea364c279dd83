/*
 * A category with its parent id, ancestor id chain and an int sort value.
 */
package com.cyrelor.store.bean;

public class ServerCategory {
	
	public String id;

	public String catename;

	public String parentid;

	/**
	 * 上级ID的串,用逗号分隔
	 */
	public String parentids;

	public int sort;
}
