// Stand-in for the app's NumericWheelAdapter: wheel rows for the whole numbers from min to max.
package com.view.wheelview.adapter;

import android.content.Context;

public class NumericWheelAdapter extends WheelTextAdapter {

    private final int min;
    private final int max;

    public NumericWheelAdapter(Context context, int min, int max) {
        super(context);
        this.min = min;
        this.max = max;
    }

    @Override
    public int getItemsCount() {
        return max - min + 1;
    }

    @Override
    public CharSequence getItemText(int index) {
        return String.valueOf(min + index);
    }
}
