// Stand-in for the app's wheel adapters' common base: the rows of a WheelView as text, in one colour.
package com.view.wheelview.adapter;

import android.content.Context;

public abstract class WheelTextAdapter {

    protected final Context context;
    private int textColor = 0xFF585858;

    protected WheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    public abstract CharSequence getItemText(int index);

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }
}
