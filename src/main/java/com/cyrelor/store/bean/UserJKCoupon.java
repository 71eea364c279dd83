/*
 * Declares no state of its own: every getter returns a field inherited from CouponRecordBean, so
 * both classes hold exactly the same data.
 */
package com.cyrelor.store.bean;

/**
 * A coupon issued to a member: the same record CouponRecordBean lists, read through getters.
 */
public class UserJKCoupon extends CouponRecordBean {

    public String getId() {
        return id;
    }

    public JKCoupon getCoupon() {
        return coupon;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }
}
