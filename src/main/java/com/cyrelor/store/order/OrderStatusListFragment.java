/*
 * Shows one status tab of the order manager. It loads pages of orders filtered by its
 * OrderStateBean and by the parent's current date filter, and shows the order count and a total
 * amount. initData and pull-down both restart at page 1, while scrolling to the end adds the next
 * page. One request feeds two callbacks: onResponseSucess reads the totals from the whole response
 * object, and onSucess passes a body that fillData parses as an array of orders. EventBus events
 * 10001 and 10002 whose message equals this tab's flag reload the tab.
 */
package com.cyrelor.store.order;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrelor.store.R;
import com.cyrelor.store.adapter.OrderListAdapter;
import com.cyrelor.store.base.BaseFragment;
import com.cyrelor.store.bean.Event;
import com.cyrelor.store.bean.OrderInfoBean;
import com.cyrelor.store.bean.OrderStateBean;
import com.cyrelor.store.callback.DialogCallback;
import com.cyrelor.store.manager.MyUtils;
import com.cyrelor.store.utils.Utils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.view.pullrefreshview.PullToRefreshBase;
import com.view.pullrefreshview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 订单管理列表Fragment
 */

@SuppressLint("ValidFragment")
public class OrderStatusListFragment extends BaseFragment {

    @ViewInject(R.id.plv)
    private PullToRefreshListView plv;
    @ViewInject(R.id.bt_total)
    private Button bt_total;
    @ViewInject(R.id.tv_total_count)
    private TextView tv_total_count;
    @ViewInject(R.id.tv_total_price)
    private TextView tv_total_price;
    @ViewInject(R.id.ll_total)
    private LinearLayout ll_total;

    private OrderListAdapter adapter;
    private int scrolledX;
    private int scrolledY;
    private int page = 1;
    private boolean isRefresh = true;
    /**
     * Gives the status parameter's name and value; getOrderList compares its stateName with "全部".
     */
    private OrderStateBean statebean;
    /**
     * Compared with event messages as text, and passed to the list adapter.
     */
    public int flag;
    private View view;
    /**
     * The parent whose time field is read each time a request is built.
     */
    private OrderManagerFragment orderManagerFragment;

    public OrderStatusListFragment() {
    }

    public OrderStatusListFragment(OrderStateBean statebean, OrderManagerFragment orderManagerFragment) {
        this.statebean = statebean;
        this.flag = statebean.flag;
        this.orderManagerFragment = orderManagerFragment;
        // Registration happens at construction, before any view exists, which is why receiveMsg
        // checks getView. onDestroy unregisters.
        EventBus.getDefault().register(this);
        datas = new ArrayList<>();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveMsg(Event event) {
        int tag = event.getTag();
        String msg = event.getMsg();
        // Events 10002 and 10001 carry a tab flag as text, and only the matching tab reloads. For
        // example, message "3" reloads 已付款. A tab without its view loads when the view is made.
        if (getView() == null) return;
        if (tag == 10002 && TextUtils.equals(msg, "" + flag)) {
            initData();
        }
        if (tag == 10001 && TextUtils.equals(msg, "" + flag)) {
            initData();
        }
    }

    @OnClick({R.id.bt_total, R.id.ll_total})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.bt_total:
            case R.id.ll_total:
                // Each tap on the button or the panel flips the totals panel between shown and
                // hidden.
                if (ll_total.getVisibility() == View.VISIBLE) {
                    MyUtils.showTotalView(ll_total, false);
                } else {
                    MyUtils.showTotalView(ll_total, true);
                }
                break;
        }
    }

    List<OrderInfoBean> datas;

    @Override
    protected int setContentView() {
        return R.layout.fg_order_status;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void initView() {
        // 设置PullRefreshListView下拉刷新监听
        plv.setPullLoadEnabled(false);
        plv.setScrollLoadEnabled(true);
        plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                plv.setLastUpdatedLabel(Utils.getStringDate("HH:mm:ss"));
                isRefresh = true;
                page = 1;
                getOrderList();
                // A pull-down refresh also brings the totals panel back.
                MyUtils.showTotalView(ll_total, true);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                plv.setLastUpdatedLabel(Utils.getStringDate("HH:mm:ss"));
                isRefresh = false;
                page++;
                getOrderList();
            }

        });
    }

    @Override
    public void initData() {
        // Restarts at page 1 in replace mode. Called by the parent after a filter change and by
        // matching events.
        page = 1;
        isRefresh = true;
        getOrderList();
        MyUtils.showTotalView(ll_total, true);
    }

    private void getOrderList() {
        HttpParams params = new HttpParams();
        // The "全部" tab sends no status parameter; the 已完工 tab, for example, sends status=2.
        if (!TextUtils.equals(statebean.stateName, "全部")) {//全部状态传空
            params.put(statebean.stateType, statebean.stateNum);
        }
        // Read at request time, so the tab always uses the parent's latest filter; "全部" sends no
        // createtime2.
        String time = orderManagerFragment.time;
        if (!TextUtils.equals(time, "全部")) {
            params.put("createtime2", time);
        }
        params.put("page", "" + page);
        OkGo.get("https://api.store.example/admin/trade/order/search").tag(this).params(params).execute(new DialogCallback(context) {
            @Override
            public void onResponseSucess(String result) {
                super.onResponseSucess(result);
                // fastjson returns null for a null or empty body, and then the totals are left as
                // they were.
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    setTotalData(jsonObject);
                }
            }

            @Override
            public void onSucess(String json) {
                try {
                    fillData(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void setTotalData(JSONObject jsonObject) {
        // Totals are filled only when the data array is non-empty. The amount is psalepriceAll +
        // ssalepriceAll − preferentialprice, so 5000 + 2000 − 500 gives 6500, which is passed to
        // formatMoney as text.
        if (jsonObject.getJSONArray("data").size() > 0) {
            long totalCount = jsonObject.getLong("totalCount");
            long psalepriceAll = jsonObject.getLong("psalepriceAll");
            long ssalepriceAll = jsonObject.getLong("ssalepriceAll");
            long preferentialprice = jsonObject.getLong("preferentialprice");
            long totalPrice = psalepriceAll + ssalepriceAll - preferentialprice;
            tv_total_count.setText("共 " + totalCount + "笔");
            tv_total_price.setText("￥" + MyUtils.formatMoney("" + totalPrice));
        } else {
            tv_total_count.setText("共 " + 0 + "笔");
            tv_total_price.setText("￥0.00");
        }
    }

    protected void fillData(String result) throws JSONException {
        JSONArray ja_data = new JSONArray(result);
        if (ja_data != null) {
            if (ja_data.length() <= 0) {
                if (isRefresh) {

                }
            }
            if (isRefresh) {
                datas.clear();
            }
            // The same text is parsed again, by fastjson, into beans and added to the list.
            datas.addAll(JSON.parseArray(result, OrderInfoBean.class));
            updateData(ja_data.length());
        }
        // Ends the refresh or loading indicator once the body has been parsed.
        plv.finish(plv);
    }

    private void updateData(int length) {
        if (adapter == null) {
            adapter = new OrderListAdapter(context, R.layout.order_info_item, datas);
            adapter.setFlag(flag);
            plv.getRefreshableView().setAdapter(adapter);
        } else {
            // On a refresh the adapter is attached to the list again, which puts the list back at
            // its start. Loading more passes the grown list to adapter.update, and the scroll
            // position is kept.
            if (isRefresh) {
                adapter.setFlag(flag);
                plv.getRefreshableView().setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                adapter.update(datas);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Matches the register call in the constructor.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
