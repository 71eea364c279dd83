/*
 * Keeps the brand, series and model picked so far in a process-wide singleton, copying name and id
 * from each chosen bean through the setters. Each setter touches only its own level, so choosing a
 * new brand leaves the earlier series and model in place until clear blanks all seven fields.
 */
package com.cyrelor.store.manager;

import com.cyrelor.store.bean.CarBrandBean;
import com.cyrelor.store.bean.CarModelBean;
import com.cyrelor.store.bean.CarSeriesBean;

public class CarModelChooseManager {

    public String brand = "";
    public String series = "";
    public String model = "";
    public String brandid = "";
    public String seriesid = "";
    public String modelid = "";
    /**
     * Unlike the other fields, logo starts null and only becomes an empty string after clear.
     */
    public String logo;

    private static CarModelChooseManager manager;

    private CarModelChooseManager() {
    }

    public static CarModelChooseManager get() {
        if (manager == null) {
            manager = new CarModelChooseManager();
        }
        return manager;
    }


    public void setBrand(CarBrandBean bean) {
        logo = bean.logo;
        brand = bean.brand;
        brandid = bean.id;
    }

    public void setSeries(CarSeriesBean bean) {
        series = bean.series;
        seriesid = bean.id;
    }

    public void setModel(CarModelBean bean) {
        model = bean.model;
        modelid = bean.id;
    }

    public void clear() {
        brand = "";
        series = "";
        model = "";
        brandid = "";
        seriesid = "";
        modelid = "";
        logo = "";
    }
}
