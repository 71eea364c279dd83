/*
 * Holds a user's profile as public fields: account data with password and salt, contact and
 * registration details, store grade, balance, coupon and package counts, follow state, and cars in
 * motor.
 */
package com.cyrelor.store.bean;

import java.io.Serializable;
import java.util.List;

public class UserBean implements Serializable{

    public String usertype;
    public String guid;
    public String username;
    public String realname;
    public String password;
    public String salt;
    public String mobile;
    public String avatar;
    public String nickname;
    public String alias;
    public String enabled;
    public String regdate;
    public String regid;
    public String source;
    public String tag;
    public String remark;
    public String userclass;
    public String gender;
    public String companyname;
    public String storegrade;
    public String tradeamountall;
    public Long grade;
    /**
     * Primitive, 0 until set, while grade above is a boxed Long that can be null.
     */
    public long balance;
    public String signature;
    public String userJKCouponCount;
    public List<CarBean> motor;
    public int userPackageCount;
    public boolean followed;
}
