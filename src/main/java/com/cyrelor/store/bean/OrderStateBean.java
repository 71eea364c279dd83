/*
 * Groups a state's name, type, number and an int flag, all set by the constructor but left public
 * and mutable.
 */
package com.cyrelor.store.bean;

import java.io.Serializable;

public class OrderStateBean implements Serializable {
	public OrderStateBean(String stateName,String stateType,String stateNum,int flag){
		this.stateName=stateName;
		this.stateType=stateType;
		this.stateNum=stateNum;
		this.flag=flag;
	}
	public String stateName;
	public String stateType;
	public String stateNum;
	public int flag;
}
