/*
 * Account journal record with private fields behind pass-through getters and setters, plus a
 * public salesno field and a package-private raw map. Money amounts and ids are boxed Long, and
 * type and status codes are strings. No setter checks or converts its input.
 */
package com.cyrelor.store.bean;

import java.util.HashMap;
import java.util.Map;

public class Journal {

  private static final long serialVersionUID = 1L;

  private Long credentialsid;
  private String credentialstype;
  private String dealstatus;
  private String details;
  /**
   * journalmoney and userbalance are boxed, so null means unset rather than zero.
   */
  private Long journalmoney;
  private String journaltime;
  private String journaltype;
  private String memberinfo;
  /**
   * objectid and objecttype are set separately; nothing in this class keeps them consistent.
   */
  private Long objectid;
  private String objecttype;
  /**
   * Public and without accessors, unlike every other field here.
   */
  public String salesno;

  private Long storeid;

  private String paytype;

  private String remarks;

  private String storeinfo;

  private String tradetype;

  private Long userbalance;

  private Long userid;

  private String userinfo;

  /**
   * A raw Map, so entries of any key and value type can be put without a compile-time check,
   * despite the String-to-String HashMap it starts as.
   */
  Map map = new HashMap<String, String>();

  public Long getStoreid() {
    return storeid;
  }

  public void setStoreid(Long storeid) {
    this.storeid = storeid;
  }

  public Long getUserid() {
    return userid;
  }

  public void setUserid(Long userid) {
    this.userid = userid;
  }

  /**
   * Returns the live map, so changes the caller makes also change this journal.
   */
  public Map getMap() {
    return map;
  }

  /**
   * Stores the given reference as is, not a copy; null is accepted and replaces the starting empty
   * map.
   */
  public void setMap(Map map) {
    this.map = map;
  }

  public void setObjecttype(String value) {
    this.objecttype = value;
  }


  public String getObjecttype() {
    return this.objecttype;
  }

  public void setObjectid(Long value) {
    this.objectid = value;
  }

  public Long getObjectid() {
    return this.objectid;
  }

  public void setDetails(String value) {
    this.details = value;
  }

  public String getDetails() {
    return this.details;
  }

  public void setJournaltime(String value) {
    this.journaltime = value;
  }

  public String getJournaltime() {
    return this.journaltime;
  }

  public void setJournalmoney(Long value) {
    this.journalmoney = value;
  }

  public Long getJournalmoney() {
    return this.journalmoney;
  }

  public void setTradetype(String value) {
    this.tradetype = value;
  }

  public String getTradetype() {
    return this.tradetype;
  }

  public void setPaytype(String value) {
    this.paytype = value;
  }

  public String getPaytype() {
    return this.paytype;
  }

  public void setJournaltype(String value) {
    this.journaltype = value;
  }

  public String getJournaltype() {
    return this.journaltype;
  }
  
  public void setDealstatus(String value) {
    this.dealstatus = value;
  }
  
  public String getDealstatus() {
    return this.dealstatus;
  }

  public void setUserbalance(Long value) {
    this.userbalance = value;
  }

  public Long getUserbalance() {
    return this.userbalance;
  }

  /**
   * credentialsid and credentialstype are another id-and-type pair that are set independently.
   */
  public void setCredentialsid(Long value) {
    this.credentialsid = value;
  }

  public Long getCredentialsid() {
    return this.credentialsid;
  }

  public void setCredentialstype(String value) {
    this.credentialstype = value;
  }

  public String getCredentialstype() {
    return this.credentialstype;
  }

  /**
   * userinfo, storeinfo and memberinfo are plain strings with no format checked here.
   */
  public String getUserinfo() {
    return userinfo;
  }

  public void setUserinfo(String userinfo) {
    this.userinfo = userinfo;
  }

  public String getStoreinfo() {
    return storeinfo;
  }

  public void setStoreinfo(String storeinfo) {
    this.storeinfo = storeinfo;
  }

  public String getMemberinfo() {
    return memberinfo;
  }

  public void setMemberinfo(String memberinfo) {
    this.memberinfo = memberinfo;
  }

  public String getRemarks() {
    return remarks;
  }

  public void setRemarks(String remarks) {
    this.remarks = remarks;
  }

}
