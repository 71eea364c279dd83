/*
 * Lists store members from the server page by page, with keyword search, pull-down refresh, scroll
 * loading of further pages and a bar with member and car totals. Every load goes through
 * searchMember, driven by the shared fields page, isRefresh, keyword and isSearch, which callers
 * set before calling it. On a refresh, page is reset to 1 and parseData clears users before adding
 * the new rows. Each response that returns rows advances page for the next load. An EventBus event
 * with tag 10004 reloads from page one; the fragment registers in initView and unregisters in
 * onDestroy.
 */
package com.cyrelor.store.member;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrelor.store.R;
import com.cyrelor.store.adapter.MemberListAdapter;
import com.cyrelor.store.base.BaseFragment;
import com.cyrelor.store.bean.Event;
import com.cyrelor.store.bean.UserBean;
import com.cyrelor.store.callback.DialogCallback;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.manager.MyUtils;
import com.cyrelor.store.utils.KeyBoardUtils;
import com.cyrelor.store.utils.ToastUtil;
import com.cyrelor.store.utils.Utils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;
import com.view.ClearEditText;
import com.view.pullrefreshview.PullToRefreshBase;
import com.view.pullrefreshview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 会员
 */
public class MemberFragment extends BaseFragment {


    @ViewInject(R.id.button_backward)
    private Button button_backward;
    @ViewInject(R.id.button_forward)
    private Button button_forward;
    @ViewInject(R.id.view_title_member)
    private View view_title_member;
    @ViewInject(R.id.text_title)
    private TextView text_title;
    @ViewInject(R.id.view_search)
    private View view_search;

    @ViewInject(R.id.cet_search)
    private ClearEditText cet_search;

    @ViewInject(R.id.plv)
    private PullToRefreshListView plv;

    @ViewInject(R.id.ll_ll_total)
    private LinearLayout ll_ll_total;

    @ViewInject(R.id.tv_car)
    private TextView tv_car;
    @ViewInject(R.id.tv_menber)
    private TextView tv_menber;

    @ViewInject(R.id.ll_total)
    private LinearLayout ll_total;

    private MemberListAdapter adapter;

    /**
     * The next page to request. It starts at 1 and is advanced only when a response has rows, so
     * after an empty page the same page is requested again.
     */
    private int page = 1;
    /**
     * When true, parseData replaces the shown rows instead of appending to them.
     */
    private boolean isRefresh = true;
    /**
     * Sent with every list request; it is empty when no search is active.
     */
    private String keyword = "";
    /**
     * Holds the rows gathered so far across pages; it is given to the adapter on creation and on
     * each update.
     */
    private List<UserBean> users = new ArrayList<>();
    /**
     * True only while a non-empty keyword is applied. It hides the totals bar and is passed to the
     * adapter.
     */
    private boolean isSearch = false;
    private int lastVisibleItemPosition = 0;
    private boolean scrollFlag = false;


    @OnClick({R.id.bt_total, R.id.ll_total, R.id.button_forward, R.id.tv_search})
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.bt_total:
            case R.id.ll_total: {
                // Toggles the totals panel: hides it when visible and shows it otherwise.
                if (ll_total.getVisibility() == View.VISIBLE) {
                    MyUtils.showTotalView(ll_total, false);
                } else {
                    MyUtils.showTotalView(ll_total, true);
                }
                break;
            }
            case R.id.button_forward: {
                IntentFactory.go(MemberVerifyActivity.class);
                break;
            }
            case R.id.tv_search: {
                searchOnclick();
                break;
            }
        }
    }

    /**
     * Delivered on the main thread. It reloads page one but keeps the current keyword and search
     * state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveMsg(Event event) {
        // 刷新会员列表
        if (event.getTag() == 10004) {
            initData();
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.fg_member;
    }

    @Override
    protected void initView() {
        initPullView();
        button_backward.setVisibility(View.GONE);
        button_forward.setVisibility(View.VISIBLE);
        button_forward.setText("新增会员");
        text_title.setText("会员管理");
        cet_search.setHint("请输入姓名、手机号、车牌号");
        MyUtils.showTotalView(ll_total, true);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        cet_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Whenever the field becomes empty, the search is dropped and the unfiltered list
                // reloads from page one.
                if (TextUtils.isEmpty(charSequence.toString())) {
                    //输入清空后重置搜索
                    isSearch = false;
                    keyword = "";
                    initData();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        cet_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search key works like the search button and also closes the
                // keyboard. Returning false leaves the default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchOnclick();
                    KeyBoardUtils.closeKeybord(cet_search, context);
                }
                return false;
            }
        });
        plv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Any change of scroll state closes the keyboard.
                KeyBoardUtils.closeKeybord(cet_search, context);

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void showTopView(boolean show) {
        if (show) {
            view_search.setVisibility(View.VISIBLE);
        } else {
            view_search.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        // Reloads from page one with whatever keyword and search state are current.
        page = 1;
        isRefresh = true;
        searchMember();

    }


    protected void initPullView() {
        plv.setPullLoadEnabled(false);
        plv.setPullRefreshEnabled(true);
        plv.setScrollLoadEnabled(true);
        plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                plv.setLastUpdatedLabel(Utils.getStringDate("HH:mm:ss"));
                isRefresh = true;
                page = 1;
                searchMember();
                // A pull-down refresh also brings the totals panel back into view.
                MyUtils.showTotalView(ll_total, true);

            }

            @Override

            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                plv.setLastUpdatedLabel(Utils.getStringDate("HH:mm:ss"));
                // Loading more keeps the page number that the last successful parseData advanced
                // to, and appends the new rows.
                isRefresh = false;
                searchMember();

            }
        });

    }

    private void searchOnclick() {
        // Whitespace is trimmed, so "  Li " searches for "Li" and a blank entry turns the search
        // off.
        keyword = cet_search.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            isSearch = false;
        } else {
            isSearch = true;
        }
        page = 1;
        isRefresh = true;
        searchMember();
    }

    private void searchMember() {

        // The totals bar is hidden while searching and shown for the full list.
        if (isSearch) {
            showHejiView(false);
        } else {
            showHejiView(true);
        }
        OkGo.get("https://www.member-service.example/admin/mobile/user/list")
                .params("page", page + "")
                .params("keyword", keyword)
                .execute(new DialogCallback(context) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Stops the refresh or loading indicator on a failed request; parseData
                        // does the same after a successful one.
                        plv.finish(plv);
                    }

                    @Override
                    protected void onFail(String status, String rtnInfo) {
                        super.onFail(status, rtnInfo);
                        plv.finish(plv);
                    }

                    @Override
                    public void onSuccess(String info, Call call, Response response) {
                        super.onSuccess(info, call, response);
                        JSONObject responseInfo = JSON.parseObject(info);
                        if (responseInfo != null) {
                            setTotalData(responseInfo);
                        }

                    }

                    @Override
                    public void onSucess(String data) {
                        parseData(data);

                    }
                });
    }

    protected void setTotalData(JSONObject responseInfo) {
        // fastjson's getString returns null for a missing key, which would display as "null位会员".
        String totalCount = responseInfo.getString("totalCount");
        tv_menber.setText(totalCount + "位会员");
        String mcount = responseInfo.getString("mcount");
        tv_car.setText(mcount + "辆车");
    }


    protected void parseData(String data) {
        List<UserBean> datas = JSON.parseArray(data, UserBean.class);
        // Example: a refresh on page 1 that returns 20 rows clears users, adds the 20 and sets
        // page to 2, so the next scroll load fetches page 2 and appends it.
        if (datas.size() > 0) {
            page = page + 1;
        } else {
            ToastUtil.showShort(context, "没有数据");

        }
        if (isRefresh) {
            users.clear();
        }
        users.addAll(datas);
        // The adapter is created once; after that it gets the current search state and keyword
        // before each update with the shared list.
        if (adapter == null) {
            adapter = new MemberListAdapter(context, R.layout.member_list_item, users);
            adapter.setSearch(isSearch, keyword);
            plv.getRefreshableView().setAdapter(adapter);
        } else {
            adapter.setSearch(isSearch, keyword);
            adapter.update(users);
        }
        plv.finish(plv);

    }

    public void showHejiView(boolean show) {
        if (show) {
            ll_ll_total.setVisibility(View.VISIBLE);
        } else {
            ll_ll_total.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        // Unregisters before the superclass teardown, so no refresh event arrives once the
        // fragment is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
