/*
 * Date picker dialog with year, month and day wheels that starts on today's date. Changing the
 * year or month rebuilds the day wheel for that month's length, counting leap years for February.
 * Confirming builds a yyyy-MM-dd string and rejects a date later than now with a toast. Otherwise
 * it sends the string to the optional Handler and posts it on EventBus as an Event with code
 * 10009.
 */
package com.cyrelor.store.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.cyrelor.store.R;
import com.cyrelor.store.app.AppConfig;
import com.cyrelor.store.bean.Event;
import com.cyrelor.store.log.LogUtil;
import com.cyrelor.store.utils.DateUtil;
import com.cyrelor.store.utils.ToastUtil;
import com.view.wheelview.OnWheelChangedListener;
import com.view.wheelview.WheelView;
import com.view.wheelview.adapter.NumericWheelAdapter;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DateChooseDialog {
    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;
    private Dialog dialog;
    private View view_dialog;
    private Context context;
    private Handler handler;
    /**
     * Message code set through setHandler and copied into each Message sent from sure.
     */
    private int what;
    private int type;

    public DateChooseDialog(Context context) {
        this.context = context;
        init();
    }

    public void setHandler(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    /**
     * The year wheel runs from START_YEAR up to the current year, and wheel index i stands for
     * year START_YEAR + i.
     */
    final int START_YEAR = 1980;
    int END_YEAR = 2020;
    String[] months_big = {"1", "3", "5", "7", "8", "10", "12"};
    String[] months_little = {"4", "6", "9", "11"};

    /**
     * Months are compared as strings, so a month index has 1 added and is turned into a string
     * first. February is in neither list, so it falls through to the leap-year check.
     */
    final List<String> list_big = Arrays.asList(months_big);
    final List<String> list_little = Arrays.asList(months_little);

    private void init() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so it is already the month wheel index; 1 is added only
        // for the list lookups.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        view_dialog = inflater.inflate(R.layout.time_layout, null);
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(view_dialog);

        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = AppConfig.WIDTH_WIN;
        p.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(p);     //设置生效


        wv_year = view_dialog.findViewById(R.id.year);
        wv_year.setViewAdapter(new NumericWheelAdapter(context, START_YEAR, year));// 设置"年"的显示数据
        wv_year.setCyclic(true);// 可循环滚动
        // For example, the year 2019 gives index 39.
        wv_year.setCurrentItem(year - START_YEAR);

        wv_month = view_dialog.findViewById(R.id.month);
        wv_month.setViewAdapter(new NumericWheelAdapter(context, 1, 12));
        wv_month.setCyclic(true);
        wv_month.setCurrentItem(month);

        wv_day = view_dialog.findViewById(R.id.day);
        wv_day.setCyclic(true);
        if (list_big.contains(String.valueOf(month + 1))) {
            wv_day.setViewAdapter(new NumericWheelAdapter(context, 1, 31));
        } else if (list_little.contains(String.valueOf(month + 1))) {
            wv_day.setViewAdapter(new NumericWheelAdapter(context, 1, 30));
        } else {
            // Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400. So 2000
            // gives 29 days and 2019 gives 28.
            if (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0))
                wv_day.setViewAdapter(new NumericWheelAdapter(context, 1, 29));
            else
                wv_day.setViewAdapter(new NumericWheelAdapter(context, 1, 28));
        }
        // The day wheel index is zero-based, so day 15 sits at index 14.
        wv_day.setCurrentItem(day - 1);

        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // newValue is the new wheel index, so index 40 means 2020, a leap year. The month
                // still comes from the month wheel.
                int year_num = newValue + START_YEAR;
                if (list_big.contains(String.valueOf((wv_month.getCurrentItem() + 1)))) { // 判断大小月及是否闰年,用来确定"日"的数据
                    wv_day.setViewAdapter(new NumericWheelAdapter(context, 1, 31));
                } else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                    wv_day.setViewAdapter(new NumericWheelAdapter(context, 1, 30));
                } else {
                    if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0)
                        wv_day.setViewAdapter(new NumericWheelAdapter(context, 1, 29));
                    else
                        wv_day.setViewAdapter(new NumericWheelAdapter(context, 1, 28));
                }
            }
        };
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Here the month comes from newValue and the year from the year wheel's current
                // index, so both listeners size the day wheel from the latest values of both
                // wheels.
                int month_num = newValue + 1;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(month_num))) {
                    wv_day.setViewAdapter(new NumericWheelAdapter(context, 1, 31));
                } else if (list_little.contains(String.valueOf(month_num))) {
                    wv_day.setViewAdapter(new NumericWheelAdapter(context, 1, 30));
                } else {
                    if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0) || (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
                        wv_day.setViewAdapter(new NumericWheelAdapter(context, 1, 29));
                    else
                        wv_day.setViewAdapter(new NumericWheelAdapter(context, 1, 28));
                }
            }
        };

        wv_year.addChangingListener(wheelListener_year);
        wv_month.addChangingListener(wheelListener_month);

        Button btn_sure = view_dialog.findViewById(R.id.btn_datetime_sure);
        Button btn_cancel = view_dialog.findViewById(R.id.btn_datetime_cancel);

        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sure();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    public void show() {
        if (dialog != null)
            dialog.show();
    }

    private void sure() {
        // The dialog closes first, so it is gone even when the date is rejected.
        dialog.dismiss();
        String time;
        DecimalFormat decimal = new DecimalFormat("00");
        // DecimalFormat("00") pads month and day to two digits. For example, year index 39, month
        // index 2 and day index 4 give "2019-03-05".
        time = (wv_year.getCurrentItem() + START_YEAR) + "-" + decimal.format((wv_month.getCurrentItem() + 1)) + "-" + decimal.format((wv_day.getCurrentItem() + 1));

        // Midnight of the chosen day is turned into a timestamp and compared with the current
        // time. Only a date whose midnight is later than now is refused.
        String timestamp = DateUtil.getTimestampFromDate(time + " 00:00:00");
        long time_now = System.currentTimeMillis();
        long time_choose = Long.parseLong(timestamp);
        if (time_choose > time_now) {
            ToastUtil.showShort(context, "请选择正确时间");
        } else {
            // The Handler is optional, but the EventBus event is posted for every accepted date.
            if (handler != null) {
                Message msg = Message.obtain();
                msg.what = what;
                msg.obj = time;
                handler.sendMessage(msg);
            }
            EventBus.getDefault().post(new Event(10009, time));
        }
        LogUtil.logLzg(DateChooseDialog.class, "选择时间： " + time);

    }


}
