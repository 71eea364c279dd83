/*
 * Binds member package records into list rows: name, price converted from fen to yuan, an optional
 * status badge and an expiry line. It also offers static date helpers. convert styles the badge
 * through dealStatus only when type is nonzero, and always calls dealExpire, which uses
 * getSurplusDays for the remaining day count. The date helpers share the oneDayTime constant and
 * turn a day count into a formatted date by passing a millisecond value, as a string, to
 * DateUtil.getYMD.
 */
package com.cyrelor.store.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.bean.UserPackage;
import com.cyrelor.store.manager.MyUtils;
import com.cyrelor.store.utils.DateUtil;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.List;

public class MemberPackageAdapter extends CommonAdapter<UserPackage> {

    /**
     * Milliseconds per day, 86,400,000; the product fits in int arithmetic before it is widened to
     * long in the helpers.
     */
    private static long oneDayTime = 24*60*60*1000;
    private Context context;
    /**
     * Zero hides the status badge in convert; any other value shows it through dealStatus.
     */
    private int type =0;

    public MemberPackageAdapter(Context context, int layoutId, List<UserPackage> datas) {
        super(context, layoutId, datas);
        this.context=context;
    }

    @Override
    public void convert(ViewHolder holder, final UserPackage t) {
        TextView tv_status = holder.getView(R.id.tv_status);
        TextView tv_expire = holder.getView(R.id.tv_expire);
        holder.setText(R.id.tv_name, t.getPackagename());
        holder.setText(R.id.tv_price, "￥" + MyUtils.fenToYuan(t.getPrice()));

        if (type == 0){
            tv_status.setVisibility(View.GONE);
        }else{
            dealStatus(tv_status,t,context);
        }
        dealExpire(tv_expire,t.getExpire());
    }


    /**
     * Status "1" marks the package as used up with a gray badge. Status "0" counts as valid when
     * there is no expiry or the remaining time is positive, and as expired otherwise. Any other
     * status leaves the view's text and background as they were. The no-expiry case sets a
     * background color rather than a drawable.
     */
    public static void dealStatus(TextView tv_status,UserPackage t,Context context){
        String status = t.getStatus();
        if (TextUtils.equals(status,"1")){
            tv_status.setText("用完");
            tv_status.setBackgroundResource(R.drawable.shape_rec_gray);
        }else if (TextUtils.equals(status,"0")){
            if (TextUtils.isEmpty(t.getExpire())){
                tv_status.setText("有效");
                tv_status.setBackgroundColor(context.getResources().getColor(R.color.green_main));
            } else if (MyUtils.getSurplusTime(t.getExpire())> 0){
                tv_status.setText("有效");
                tv_status.setBackgroundResource(R.drawable.shape_rec_green);
            }else{
                tv_status.setText("过期");
                tv_status.setBackgroundResource(R.drawable.shape_rec_red);
            }
        }
    }

    /**
     * A null or empty expiry reads as permanently valid; otherwise the day count from
     * getSurplusDays comes before the raw expiry string.
     */
    public static void dealExpire(TextView tv_expire,String expire){
        if (TextUtils.isEmpty(expire)){
            tv_expire.setText("永久有效");
        }else{
            tv_expire.setText("剩余 "+getSurplusDays(expire)+" 天 (至"+expire+")");
        }
    }

    //计算余下天数
    private static String getSurplusDays(String expire){
        long time = MyUtils.getSurplusTime(expire);
        String days;
        // Negative remaining time is clamped to "0" days rather than shown as a negative count.
        if (time < 0) {
            days= "0";
        } else {
            // Whole days are floored and then one is added, so 129,600,000 ms (1.5 days) shows 2
            // and exactly 0 ms shows 1.
            long day = time / (oneDayTime);
            days= day + 1 + "";
        }
        return days;
    }

    /**
     * Starts from the end of the expiry day, with " 23:59:59" appended to expire, and adds the
     * given number of whole days, so days "30" adds 2,592,000,000 ms. Long.parseLong throws
     * NumberFormatException on non-numeric days.
     */
    public static String getProlongDate(String days,String expire){
        long time_expire = DateUtil.getTimeMillisFromDate(expire+" 23:59:59")+Long.parseLong(days)*oneDayTime;
        return DateUtil.getYMD(time_expire + "");
    }


    /**
     * Counts today as the first day: days "1" yields today's date and days "7" yields the date six
     * days from now.
     */
    public static String getProlongDateOuttime(String days){
        long time_expire = System.currentTimeMillis()+(Long.parseLong(days)-1)*oneDayTime;
        return DateUtil.getYMD(time_expire + "");
    }

    /**
     * Adds the full day count to the current time, so days "1" yields tomorrow's date.
     */
    public static String getExpireDate(String days){
        long time_expire = System.currentTimeMillis()+Long.parseLong(days)*oneDayTime;
        return DateUtil.getYMD(time_expire + "");
    }

    /**
     * Gives the same result as getProlongDateOuttime, written as days times one day minus one day.
     */
    public static String getExpireDateMinusOne(String days){
        long time_expire = System.currentTimeMillis()+Long.parseLong(days)*oneDayTime -oneDayTime;
        return DateUtil.getYMD(time_expire + "");
    }

}
