/*
 * Links a plate number to a user, customer and vehicle by id.
 */
package com.cyrelor.store.bean;

public class CarUser {
	public String carno;
	public String userid;
	public String customerid;
	public String motorid;
	public String name;
	public String mobile;
}
