/*
 * Searches orders by keyword and lists the results in pages, with pull-down refresh and loading
 * more on scroll. A search can start from the search button, from the keyboard's search action, or
 * from extras on the launching intent. Each of these sets keyword and page and then calls
 * searchOrder, whose callback passes the response to fillData. isRefresh decides whether a
 * response replaces datas or is added to it, and page is rolled back when a later page comes back
 * empty.
 */
package com.cyrelor.store.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.adapter.OrderListAdapter;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.OrderInfoBean;
import com.cyrelor.store.callback.CommonCallback;
import com.cyrelor.store.utils.GsonUtil;
import com.cyrelor.store.utils.KeyBoardUtils;
import com.cyrelor.store.utils.ToastUtil;
import com.cyrelor.store.utils.Utils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.view.ClearEditText;
import com.view.pullrefreshview.PullToRefreshBase;
import com.view.pullrefreshview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 订单搜索(订单编号/会员信息/车辆信息)
 */

public class OrderSearchActivity extends TitleActivity {
    @ViewInject(R.id.plv)
    private PullToRefreshListView plv;
    @ViewInject(R.id.cet_search)
    private ClearEditText cet_search;
    @ViewInject(R.id.tv_search)
    private TextView tv_search;

    /**
     * Set only from the intent extras; when it is non-empty it is sent with every search in this
     * screen.
     */
    private String userid;//会员id
    private String keyword;//搜索关键字

    private OrderListAdapter adapter;

    /**
     * page counts from 1. When isRefresh is true the next response replaces the list; when false
     * it is appended.
     */
    private int page = 1;
    private boolean isRefresh = true;
    /**
     * The same list object is given to the adapter, then changed in place and the adapter
     * notified.
     */
    List<OrderInfoBean> datas = new ArrayList<>();

    @OnClick({R.id.tv_search})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                searchOnclick();
                break;
        }
    }

    @Override
    protected void setView() {
        setContentView(R.layout.act_order_search);
        setTitle("搜索");
        initPullView();
        cet_search.setHint("请输入订单编号、会员信息、车辆信息等");
        cet_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchOnclick();
                    //点击搜索的时候隐藏软键盘
                    KeyBoardUtils.closeKeybord(cet_search, context);
                }
                // Returning false does not consume the action, so the editor's default handling
                // still runs.
                return false;
            }
        });
    }

    private void initPullView() {
        // 设置PullRefreshListView下拉刷新监听
        plv.setPullLoadEnabled(false);
        // More results load when the list is scrolled to its end, not by pulling up.
        plv.setScrollLoadEnabled(true);
        plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                plv.setLastUpdatedLabel(Utils.getStringDate("HH:mm:ss"));
                isRefresh = true;
                page = 1;
                searchOrder();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                plv.setLastUpdatedLabel(Utils.getStringDate("HH:mm:ss"));
                isRefresh = false;
                // page moves forward before the request; fillData moves it back if that page is
                // empty.
                page++;
                searchOrder();
            }

        });
        closeKeybordByScrollListView(plv, cet_search);
    }

    @Override
    protected void setData() {
        super.setData();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {//空值处理
            userid = bundle.getString("userid");
            keyword = bundle.getString("carNo");
            cet_search.setText(keyword);
            // Puts the cursor after the prefilled text.
            cet_search.setSelection(keyword.length());
            searchOrder();
        }
    }

    /**
     * 搜索功能
     */
    private void searchOnclick() {
        keyword = cet_search.getText().toString().trim();
        // An empty or all-space entry shows a toast and sends nothing; page and the list stay as
        // they were.
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.showShort(context, "请输入关键字");
        } else {
            isRefresh = true;
            page = 1;
            searchOrder();
        }
    }

    private void searchOrder() {
        HttpParams params = new HttpParams();
        if (!TextUtils.isEmpty(userid)) params.put("userid", userid);
        params.put("keyword", keyword);
        params.put("page", page);
        // The request is tagged with this activity, so OkGo can cancel it by that tag.
        OkGo.get("https://api.store.example/admin/trade/order/search").tag(this).params(params).execute(new CommonCallback(context) {
            @Override
            public void onSucess(String json) {
                try {
                    fillData(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Ends the refresh or loading indicator when the body cannot be parsed.
                    plv.finish(plv);
                }
            }
        });
    }

    protected void fillData(String result) throws JSONException {
        // The response body is expected to be a JSON array of orders. A parse error is caught in
        // searchOrder, which then ends the loading state.
        JSONArray ja_data = new JSONArray(result);
        if (ja_data != null) {
            // An empty first page toasts "没有数据". An empty later page toasts "没有更多数据" and moves
            // page back; after an empty page 3, page is 2 again, so the next scroll asks for page
            // 3 once more.
            if (ja_data.length() <= 0) {
                if (isRefresh) {
                    ToastUtil.showShort(this, "没有数据");
                } else {
                    ToastUtil.showShort(this, "没有更多数据");
                    page--;
                }
            }
            // The clear comes after the empty check, so an empty first page still empties the
            // list.
            if (isRefresh) {
                datas.clear();
            }
            for (int i = 0; i < ja_data.length(); i++) {
                // Each array element is written back to text and turned into an OrderInfoBean by
                // GsonUtil.
                datas.add(GsonUtil.jsonToBean(ja_data.get(i).toString(), OrderInfoBean.class));
            }
            updateData();
        }
        // Runs after every successful parse, so loading stops whether or not any rows came back.
        plv.finish(plv);
    }

    private void updateData() {
        // The adapter is created with the first results and reused later; the current keyword is
        // passed to it again on every update.
        if (adapter == null) {
            adapter = new OrderListAdapter(context, R.layout.order_info_item, datas);
            adapter.setSearch(true,keyword);
            plv.getRefreshableView().setAdapter(adapter);
        } else {
            adapter.setSearch(true,keyword);
            adapter.notifyDataSetChanged();
        }
    }
}
