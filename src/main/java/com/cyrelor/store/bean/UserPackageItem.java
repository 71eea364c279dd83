/*
 * Extends a store package item with the member's own counts and the member package it belongs to.
 * It also holds the bill count and the worker that the app fills in locally.
 */
package com.cyrelor.store.bean;

/**
 * A member's copy of a package item. num is the count still available; oldnum the count
 * included, usednum the count used.
 */
public class UserPackageItem extends StorePackageItem {

    private static final long serialVersionUID = 1L;

    public String id;
    private Long userpackageid;
    /**
     * Boxed, so either count is null when the server leaves it out.
     */
    private Integer oldnum;
    private Integer usednum;

    /** Set on the phone: the count put on the bill and the chosen worker. */
    public Integer num_bill = 0;
    public String servicername = "";
    public String servicerid = "";

    public Long getUserpackageid() {
        return userpackageid;
    }

    public void setUserpackageid(Long userpackageid) {
        this.userpackageid = userpackageid;
    }

    public Integer getOldnum() {
        return oldnum;
    }

    public void setOldnum(Integer oldnum) {
        this.oldnum = oldnum;
    }

    public Integer getUsednum() {
        return usednum;
    }

    public void setUsednum(Integer usednum) {
        this.usednum = usednum;
    }
}
