/*
 * Serializable error-code entry with its code, meaning, type and grade.
 */
package com.cyrelor.store.bean;

import java.io.Serializable;

public class ErrorCodeBean implements Serializable {

	public String id;
	public String code;
	public String mean;
	public String type;
	public String grade;
	
}
