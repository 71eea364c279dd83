/*
 * Configures a pie chart in one call and then invalidates it, so the view redraws with the new
 * slices, centre text and legend setting.
 */
package com.cyrelor.store.manager;

import com.github.mikephil.charting.charts.PieChart;

import java.util.Map;

public class MPChartHelper {

    /** Shows one slice per entry (label → value, in order), the centre text and, if asked, the legend. */
    public static void setPieChart(PieChart pieChart, Map<String, Float> values, String centerText, boolean showLegend) {
        pieChart.setData(values);
        pieChart.setCenterText(centerText);
        pieChart.setShowLegend(showLegend);
        pieChart.invalidate();
    }
}
