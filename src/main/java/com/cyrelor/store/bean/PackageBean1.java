/*
 * Flat record of a user's package with every value, ids, dates and prices included, held as a
 * public String.
 */
package com.cyrelor.store.bean;

public class PackageBean1 {


    public String id;
    public String createdate;
    public String expire;
    public String memberid;
    public String mobile;
    public String packageid;
    public String packagename;
    public String paytype;
    public String preferentialprice;
    public String price;
    public String realname;
    public String saleprice;
    public String status;
    public String storeid;
    public String userid;
    public String username;
}
