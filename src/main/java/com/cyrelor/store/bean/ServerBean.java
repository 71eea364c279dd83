/*
 * Lists a store's service with its category, count and price as strings.
 */
package com.cyrelor.store.bean;

public class ServerBean {
	public String guid;
	public String storeid;
	public String scatename1;
	public String countso;
	public String servername;
	public String serverprice;
	public String createtime;
}
