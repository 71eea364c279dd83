/*
 * A store coupon as the server sends it: its value, spending rule, issue limits and counts,
 * validity window and the store it belongs to. Being Serializable, it can be put into an Intent or
 * Bundle extra.
 */
package com.cyrelor.store.bean;

import java.io.Serializable;

/**
 * A store coupon (积客券). Money is in fen; start/end are yyyy-MM-dd.
 */
public class JKCoupon implements Serializable {

    /**
     * Kept fixed so that serialized coupons stay readable after fields are added.
     */
    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public long price;
    /** Minimum spend; 0 means none. */
    public long conditionPrice;
    public boolean canMix;
    public int num;
    public int numPerUser;
    public int sentCount;
    public int usedCount;
    /** 1 enabled, 0 disabled. */
    public Integer status;
    /** 0: valid from start to end; n: valid n days after it is claimed. */
    public int availableDays;
    public String start;
    public String end;
    /** Digits 0 (Monday) to 6 (Sunday). */
    public String availableInWeek;
    /** Empty means valid store-wide. */
    public String itemScope;
    public String instruction;
    public String qrcode;
    /**
     * Serialized together with the coupon, so Store must itself be Serializable or writing the
     * coupon throws NotSerializableException.
     */
    public Store store;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getPrice() {
        return price;
    }

    public long getConditionPrice() {
        return conditionPrice;
    }

    public boolean isCanMix() {
        return canMix;
    }

    public int getNum() {
        return num;
    }

    public int getNumPerUser() {
        return numPerUser;
    }

    public int getSentCount() {
        return sentCount;
    }

    public int getUsedCount() {
        return usedCount;
    }

    public Integer getStatus() {
        return status;
    }

    public int getAvailableDays() {
        return availableDays;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getAvailableInWeek() {
        return availableInWeek;
    }

    public String getItemScope() {
        return itemScope;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getQrcode() {
        return qrcode;
    }

    public Store getStore() {
        return store;
    }
}
