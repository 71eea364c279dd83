/*
 * Pairs a province name with its list of city names, stored as given.
 */
package com.cyrelor.store.bean;

import java.util.List;

public class ProvinceCityBean {

    public String province;
    public List<String> city;

    public ProvinceCityBean(String province, List<String> city) {
        this.province = province;
        this.city = city;
    }
}
