/*
 * Name, store name and avatar shown for a store user.
 */
package com.cyrelor.store.bean;

public class StoreUserBean {
    public String storename;
    public String name;
    public String avater;
}
