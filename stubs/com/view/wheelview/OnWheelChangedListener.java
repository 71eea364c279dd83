// Stand-in for the app's wheel listener: told each time a WheelView's current item changes.
package com.view.wheelview;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
