/*
 * Car brand entry: id, brand name, logo and first letter.
 */
package com.cyrelor.store.bean;

public class CarBrandBean {
	public String id;
	public String brand;
	public String logo;
	public String firstletter;
}
