/*
 * Identifies a store by id, name, phone, address and map coordinates, all as strings.
 */
package com.cyrelor.store.bean;

public class Store implements java.io.Serializable {
 public String   guid;
 public String    storename;
 public String    telephone;
 public String    address;
 public String    latitude;
 public String    longitude;
}
