/*
 * Public string fields for a store worker; even flags such as inservice and isowner are text.
 */
package com.cyrelor.store.bean;

public class Worker {

	public String gender;
	public String guid;
	public String inservice;
	public String isowner;
	public String mobile;
	public String realname;
	public String status;
	public String storeid;
	public String username;

}
