/*
 * Bills one package item as strings; servicername starts empty, not null.
 */
package com.cyrelor.store.bean;

public class PackageBillItemBean {

    public String servicername = "";
    public String num;
    public String servicer;
    public String userpackageid;
    public String userpackageitemid;
}
