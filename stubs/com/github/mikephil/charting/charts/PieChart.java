// Stand-in for MPAndroidChart's PieChart (a chart renderer): a View that draws the slices it is given as coloured arcs.
// API: setData(Map<String, Float> slices) - label -> value, in order; setCenterText(String text);
//      setShowLegend(boolean show) - a colour key with each slice's label under the pie.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

public class PieChart extends View {

    private static final int[] COLORS = {0xFF3399FF, 0xFFFF9933, 0xFF33CC66, 0xFFFF5555, 0xFF9966CC, 0xFF33CCCC, 0xFFCCCC33};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float density;
    private Map<String, Float> slices = new LinkedHashMap<String, Float>();
    private String centerText;
    private boolean showLegend;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Takes a plain map of label to value, unlike MPAndroidChart, whose PieChart.setData takes a
     * PieData built from entries and a data set.
     */
    public void setData(Map<String, Float> slices) {
        this.slices = new LinkedHashMap<String, Float>(slices);
        invalidate();
    }

    public void setCenterText(String text) {
        centerText = text;
        invalidate();
    }

    public void setShowLegend(boolean show) {
        showLegend = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = 0;
        for (Float value : slices.values()) {
            total += Math.max(0f, value);
        }
        float rowHeight = paint.getTextSize() * 1.6f;
        float legendHeight = showLegend ? rowHeight * slices.size() : 0;
        float size = Math.min(getWidth(), getHeight() - legendHeight) - 8 * density;
        if (size <= 0) {
            return;
        }
        float left = (getWidth() - size) / 2;
        float top = 4 * density;
        oval.set(left, top, left + size, top + size);
        float start = -90;
        int i = 0;
        paint.setStyle(Paint.Style.FILL);
        for (Float value : slices.values()) {
            float sweep = total > 0 ? 360 * Math.max(0f, value) / total : 0;
            paint.setColor(COLORS[i++ % COLORS.length]);
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
        paint.setColor(Color.WHITE);
        canvas.drawCircle(oval.centerX(), oval.centerY(), size / 4, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        if (centerText != null) {
            paint.setColor(0xFF333333);
            canvas.drawText(centerText, oval.centerX(), oval.centerY() - (paint.descent() + paint.ascent()) / 2, paint);
        }
        if (showLegend) {
            paint.setTextAlign(Paint.Align.LEFT);
            float y = oval.bottom + 4 * density;
            i = 0;
            for (String label : slices.keySet()) {
                paint.setColor(COLORS[i++ % COLORS.length]);
                canvas.drawRect(left, y + rowHeight * 0.2f, left + rowHeight * 0.6f, y + rowHeight * 0.8f, paint);
                paint.setColor(0xFF333333);
                canvas.drawText(label, left + rowHeight, y + rowHeight * 0.5f - (paint.descent() + paint.ascent()) / 2, paint);
                y += rowHeight;
            }
        }
    }
}
