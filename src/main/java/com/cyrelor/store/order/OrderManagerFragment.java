/*
 * Hosts a pager with one order list per status tab, plus a date filter that every tab reads when
 * it sends a request. initData builds an OrderStatusListFragment for each OrderStateBean and gives
 * it a reference back to this fragment. PagerAdapter records the page the pager makes primary, so
 * refreshes reach the tab on screen. The previous/next buttons and the browse-mode popup move a
 * timestamp anchor in getTime. getTime writes time, which the tabs send as a filter, and
 * time_show, which appears in the header, and then reloads the current tab. EventBus event 10004
 * also reloads the current tab; initView registers for events and onDestroy unregisters.
 */
package com.cyrelor.store.order;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.base.BaseFragment;
import com.cyrelor.store.bean.Event;
import com.cyrelor.store.bean.OrderStateBean;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.utils.DateUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.viewpagerindicator.TabPageIndicator;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 订单管理，展示订单列表
 * <p/>
 * 按订单状态tab切换，并可按日/月/年浏览
 */

public class OrderManagerFragment extends BaseFragment {
    @ViewInject(R.id.indicator)
    private TabPageIndicator indicator;
    @ViewInject(R.id.vp)
    private ViewPager vp;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.view_title_orderlist)
    private View view_title_orderlist;
    @ViewInject(R.id.bt_menu)
    private ImageButton bt_menu;
    /**
     * Created on the first menu tap and reused on every later tap.
     */
    private PopupWindow ppw;

    /**
     * Filter text that each tab sends as createtime2 unless it is "全部". Its format depends on the
     * mode, through the DateUtil call that getTime picks.
     */
    public String time = "全部";//时间
    /**
     * Header text shown in tv_time; setTime copies it there.
     */
    public String time_show = "全部";//时间

    /**
     * Anchor in epoch milliseconds that the previous/next steps move from; it goes back to now
     * whenever a mode is picked.
     */
    private long timestamp;

    private PagerAdapter mAdapter;

    /**
     * Labels for the popup rows; the position of the tapped label becomes index.
     */
    private String[] timetypes = {"全部", "按日浏览", "按月浏览", "按年浏览"};
    /**
     * Position in timetypes: 0 = all, 1 = day, 2 = month, 3 = year, and getTime switches on it.
     */
    private int index = 0;
    private int tab = 0;// starting tab, from the "index" argument

    /**
     * status and fm_status are parallel lists: the same position is the same tab, and PagerAdapter
     * reads titles from one and pages from the other.
     */
    List<OrderStateBean> status = new ArrayList<>();
    List<BaseFragment> fm_status = new ArrayList<>();

    @OnClick({R.id.bt_next, R.id.bt_last, R.id.bt_menu, R.id.bt_search})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.bt_next:
                // Previous/next do nothing in mode 0, because "全部" has no period to step.
                if (index != 0) getTime("+");
                break;
            case R.id.bt_last:
                if (index != 0) getTime("-");
                break;
            case R.id.bt_menu:
             showTimeTypeDialog();
                break;
            case R.id.bt_search:
                IntentFactory.go(OrderSearchActivity.class);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveMsg(Event event) {
        int tag = event.getTag();
        // Tag 10004 reloads whichever tab is current, whatever the event's message.
        if (tag == 10004) {
            refreshCurrentFragmentData();
        }
    }

    public static OrderManagerFragment newInstance(int index) {
        OrderManagerFragment newFragment = new OrderManagerFragment();
        Bundle bundle = new Bundle();
        // The value stored as "index" is the starting tab, which initView copies into tab. It is
        // not the browse-mode field also called index.
        bundle.putInt("index", index);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    protected int setContentView() {
        return R.layout.act_order_manager;
    }

    @Override
    protected void initView() {
        // Puts the initial "全部" in the header before any mode is picked.
        setTime();
        timestamp = System.currentTimeMillis();
        EventBus.getDefault().register(this);
        Bundle args = getArguments();
        if (args != null) {
            tab = args.getInt("index");
        }
    }

    /**
     * 设置标头时间显示
     */
    private void setTime() {
        tv_time.setText(time_show);
    }

    @Override
    protected void initData() {
        // The list fragment sends each bean's type and value as a request parameter and skips it
        // for the bean named "全部". The last argument runs 0 to 5, matching the tab position; event
        // messages compare against it.
        status.add(new OrderStateBean("全部", "", "", 0));
        status.add(new OrderStateBean("服务中", "status", "1", 1));
        status.add(new OrderStateBean("未付款", "paystatus", "1", 2));
        status.add(new OrderStateBean("已付款", "paystatus", "0", 3));
        status.add(new OrderStateBean("已完工", "status", "2", 4));
        status.add(new OrderStateBean("已关闭", "status", "4", 5));
        for (int i = 0; i < status.size(); i++) {
            // Each tab gets this fragment so it can read time when it sends a request, not when it
            // is built.
            fm_status.add(new OrderStatusListFragment(status.get(i), this));
        }
        // The tabs are this fragment's children, kept by its own fragment manager.
        mAdapter = new PagerAdapter(getChildFragmentManager());
        vp.setAdapter(mAdapter);
        indicator.setViewPager(vp);
        // Opens on the tab passed to newInstance.
        vp.setCurrentItem(tab);
    }

    /**
     * 切换状态
     */
    public void showStatus(int index) {
        // Only switches tabs; the date filter stays as it is and no reload is forced.
        vp.setCurrentItem(index);
    }

    /**
     * 切换状态,直接刷新
     */
    public void showStatusInit(int index) {
        // Resets the mode and filter to "全部" and the anchor to now before reloading, so the
        // reloaded tab sends no createtime2.
        this.index = 0;
        timestamp = System.currentTimeMillis();
        time = "全部";
        time_show = "全部";
        setTime();
        vp.setCurrentItem(index);
        // Switching tabs does not reload by itself, so the chosen tab's initData is called
        // directly. It runs after the reset, so the request sees "全部".
        mAdapter.getItem(index).initData();
    }

    /**
     * Shows or hides the order-list title bar.
     */
    public void showTopView(boolean isshow) {
        if (isshow) {
            view_title_orderlist.setVisibility(View.VISIBLE);
        } else {
            view_title_orderlist.setVisibility(View.GONE);
        }
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void showTimeTypeDialog() {
        LinearLayout view = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_time_type, null);
        ListView lv_time_type = view.findViewById(R.id.lv_time_type);
        // Rows are the four timetypes labels in array order.
        lv_time_type.setAdapter(new TimeTypeAdapter(context, R.layout.time_type_item, Arrays.asList(timetypes)));
        if (ppw == null) {
            ppw = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            ppw.setFocusable(true);
            ppw.setOutsideTouchable(true);
            ppw.setTouchable(true);
            // Setting a background drawable is what lets outside touches and Back dismiss a
            // PopupWindow on older platform versions.
            ppw.setBackgroundDrawable(new BitmapDrawable());
            ppw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
        }
        // The showAsDropDown overload with a gravity argument exists only from KitKat (API 19), so
        // older devices use the plain form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ppw.showAsDropDown(bt_menu, 0, 0, Gravity.CENTER);
        } else {
            ppw.showAsDropDown(bt_menu);
        }
    }

    /**
     * Feeds the popup rows; tapping a row applies that row's browse mode.
     */
    private class TimeTypeAdapter extends CommonAdapter<String> {
        private List<String> datas;

        public TimeTypeAdapter(Context context, int layoutId, List<String> datas) {
            super(context, layoutId, datas);
            this.datas = datas;
        }

        @Override
        public void convert(ViewHolder holder, final String t) {
            holder.setText(R.id.tv_name, t);
            // 点击处理
            holder.getView(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ppw.dismiss();
                    // The labels are distinct, so indexOf gives the row's position; tapping "按月浏览"
                    // sets index 2. getTime("") then re-anchors at now.
                    index = datas.indexOf(t);
                    getTime("");
                }
            });
        }
    }

    //"-" 往前，"+" 往后，其他取当前时间
    private void getTime(String action) {
        // One day is 86,400,000 ms. Month and year steps follow the calendar (see addTo).
        long oneDay = 24 * 60 * 60 * 1000l;//时间戳加减一天一个月一年
        // For modes 1 to 3, "-" or "+" steps the anchor one unit back or forward, and any other
        // action re-anchors at now. The new anchor is then formatted into time and time_show. For
        // example, in day mode "-" from 172,800,000 ms gives 86,400,000 ms.
        switch (index) {
            case 0://全部
                // Mode 0 ignores the action and always resets to now.
                timestamp = System.currentTimeMillis();
                time = "全部";
                time_show = "全部";
                break;
            case 1:
                if (TextUtils.equals(action, "-")) {
                    // Day steps are a fixed 86,400,000 ms added to the epoch value, not a calendar
                    // day.
                    timestamp -= oneDay;
                } else if (TextUtils.equals(action, "+")) {
                    timestamp += oneDay;
                } else {
                    timestamp = System.currentTimeMillis();
                }
                // The anchor is handed to DateUtil as decimal millisecond text.
                time = DateUtil.getYMD("" + timestamp);
                time_show = DateUtil.getNYR("" + timestamp);
                break;
            case 2:
                if (TextUtils.equals(action, "-")) {
                    timestamp = addTo(Calendar.MONTH, -1);
                } else if (TextUtils.equals(action, "+")) {
                    timestamp = addTo(Calendar.MONTH, 1);
                } else {
                    timestamp = System.currentTimeMillis();
                }
                time = DateUtil.getYM("" + timestamp);
                time_show = DateUtil.getNY("" + timestamp);
                break;
            case 3:
                if (TextUtils.equals(action, "-")) {
                    timestamp = addTo(Calendar.YEAR, -1);
                } else if (TextUtils.equals(action, "+")) {
                    timestamp = addTo(Calendar.YEAR, 1);
                } else {
                    timestamp = System.currentTimeMillis();
                }
                time = DateUtil.getY("" + timestamp);
                time_show = DateUtil.getN("" + timestamp);
                break;
        }
        // Every mode change or step, including a switch to "全部", reloads the visible tab with the
        // new filter.
        refreshCurrentFragmentData();
    }

    /**
     * The anchor moved by calendar months or years, e.g. a month on from 31 January is the end of
     * February.
     */
    private long addTo(int field, int amount) {
        // Calendar uses the default time zone and locale, so month and year steps follow local
        // dates.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        calendar.add(field, amount);
        return calendar.getTimeInMillis();
    }

    /**
     * 刷新当前fragment
     */
    private void refreshCurrentFragmentData() {
        setTime();
        // The current fragment is known only after the pager has called setPrimaryItem.
        mAdapter.getCurrentFragment().initData();
    }


    private ViewPager.OnPageChangeListener myOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }
    };


    /**
     * Serves the list fragments already built in fm_status instead of creating them on demand, and
     * remembers the primary one.
     */
    public class PagerAdapter extends FragmentPagerAdapter {

        private int mChildCount = 0;

        private OrderStatusListFragment mCurrentFragment;

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public OrderStatusListFragment getItem(int position) {
            // Each time the pager asks for a page, the title bar is made visible.
            showTopView(true);
            return (OrderStatusListFragment) fm_status.get(position);
        }

        @Override
        public int getCount() {
            return fm_status.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return status.get(position).stateName;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls this for the page it treats as current; storing it lets
            // refreshCurrentFragmentData reach the tab on screen.
            mCurrentFragment = ((OrderStatusListFragment) object);
            super.setPrimaryItem(container, position, object);
        }

        public OrderStatusListFragment getCurrentFragment() {
            return mCurrentFragment;
        }
    }

    @Override
    public void onDestroy() {
        // Matches the register call in initView, so this fragment stops receiving events after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
