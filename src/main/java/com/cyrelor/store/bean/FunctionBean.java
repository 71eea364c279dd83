/*
 * Function entry with an id, name, icon and link.
 */
package com.cyrelor.store.bean;

public class FunctionBean {

	public String id;
	public String name;
	public String icon;
	public String link;
}
