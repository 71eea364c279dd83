/*
 * Car series entry with its id and series name.
 */
package com.cyrelor.store.bean;

public class CarSeriesBean {
	public String id;
	public String series;

}
