/*
 * A plain, mutable holder built with all three values at once; screens read the public fields
 * directly.
 */
package com.cyrelor.store.bean;

/**
 * A filter option: the label shown, the value sent ("" = all) and an id for the selection.
 */
public class NameValueBean {
    public String name;
    public String value;
    public int id;

    public NameValueBean(String name, String value, int id) {
        this.name = name;
        this.value = value;
        this.id = id;
    }
}
