/*
 * Car model entry with its id and model name.
 */
package com.cyrelor.store.bean;

public class CarModelBean {
	public String id;
	public String model;
}
