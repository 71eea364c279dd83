/*
 * Runs the home dashboard for the logged-in store: the owner name, store name and logo,
 * today-versus-yesterday figures from the count endpoint, a grid of shortcut tiles from the link
 * endpoint, and an embedded PieChartFragment. initData fires both requests, reloads the child
 * chart and sets the visibility of the bill button. Pull-to-refresh runs initData, and so does an
 * EventBus Event tagged 10004. The fragment registers with EventBus in initView and unregisters in
 * onDestroy.
 */
package com.cyrelor.store.home;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.cyrelor.store.MainFragmentActivity;
import com.cyrelor.store.R;
import com.cyrelor.store.app.AppConfig;
import com.cyrelor.store.base.BaseFragment;
import com.cyrelor.store.bean.Event;
import com.cyrelor.store.bean.FunctionBean;
import com.cyrelor.store.bean.HomeDataBean;
import com.cyrelor.store.callback.CommonCallback;
import com.cyrelor.store.coupon.StoreCouponActivity;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.manager.MyUtils;
import com.cyrelor.store.manager.StoreUserManager;
import com.cyrelor.store.my.AlertActivity;
import com.cyrelor.store.utils.ImageLoaderUtil;
import com.cyrelor.store.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment {

    @ViewInject(R.id.tv_bill_today)
    private TextView tv_bill_today;
    @ViewInject(R.id.tv_nopay)
    private TextView tv_nopay;
    @ViewInject(R.id.tv_inservice)
    private TextView tv_inservice;
    @ViewInject(R.id.tv_bill_yesterday)
    private TextView tv_bill_yesterday;
    @ViewInject(R.id.tv_num_today)
    private TextView tv_num_today;
    @ViewInject(R.id.tv_num_yesterday)
    private TextView tv_num_yesterday;
    @ViewInject(R.id.tv_customer_today)
    private TextView tv_customer_today;
    @ViewInject(R.id.tv_customer_yesterday)
    private TextView tv_customer_yesterday;
    @ViewInject(R.id.tv_user_today)
    private TextView tv_user_today;
    @ViewInject(R.id.tv_user_yesterday)
    private TextView tv_user_yesterday;
    @ViewInject(R.id.tv_user_name)
    private TextView tv_user_name;
    @ViewInject(R.id.tv_store_name)
    private TextView tv_store_name;
    @ViewInject(R.id.iv_store_logo)
    private ImageView iv_store_logo;


    @ViewInject(R.id.sv_refresh)
    private PullToRefreshScrollView sv_refresh;

    @ViewInject(R.id.gv_function)
    private GridView gv_function;

    @ViewInject(R.id.bt_bill)
    private Button bt_bill;

    private ScrollView mScrollView;


    /**
     * Looked up in initView. initData calls into it, so initView must run before initData.
     */
    PieChartFragment piechart;

    /**
     * Backing list for the shortcut grid; parseFunctionData refills it.
     */
    List<FunctionBean> datas = new ArrayList<>();

    @OnClick({R.id.ll_nopay, R.id.ll_inservice, R.id.bt_bill})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.ll_nopay:
                ((MainFragmentActivity) context).showOrderFragment(2);
                break;
            case R.id.ll_inservice:
                ((MainFragmentActivity) context).showOrderFragment(1);
                break;
            case R.id.bt_bill:
                IntentFactory.goWeb("https://mall.store-app.example/app/register");
                break;
            default:
                break;
        }
    }

    /**
     * Delivered on the main thread, because initData touches views. Events with any other tag are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveMsg(Event event) {
        if (event.getTag() == 10004) {
            initData();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so changes to the owner name or logo made on other screens show
        // when the user comes back.
        setStoreUserData();
    }

    private void setStoreUserData() {

        if (AppConfig.isLogin()) {
            // An empty name falls back to the generic owner label. When the user is not logged in,
            // nothing is set and the previous text stays.
            if (TextUtils.isEmpty(StoreUserManager.getName())) {
                tv_user_name.setText("店主");
            } else {
                tv_user_name.setText(StoreUserManager.getName());
            }
            tv_store_name.setText(StoreUserManager.getStoreName());

            // 头像
            ImageLoaderUtil.show(iv_store_logo, StoreUserManager.getAvater());

        }
    }


    @Override
    protected int setContentView() {
        return R.layout.fg_home;
    }


    @Override
    protected void initView() {
        sv_refresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refreshView.getState();
                initData();
            }
        });
        sv_refresh.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ScrollView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ScrollView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
            }
        });
        mScrollView = sv_refresh.getRefreshableView();

        // A transparent selector removes the grid's default press highlight.
        gv_function.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        piechart = (PieChartFragment) getChildFragmentManager().findFragmentById(R.id.fg_piechart);

    }

    @Override
    protected void initData() {
        getHomeData();
        getHomeFunction();
        // The chart reloads together with the dashboard, so one pull refreshes both.
        piechart.initData();
        dealBuy();
    }

    private void dealBuy() {
        String storeCode = StoreUserManager.getStoreCode();
        // The bill button shows only for store code b3 in either case; any other code, or null,
        // hides it.
        if(TextUtils.equals(storeCode,"b3") || TextUtils.equals(storeCode, "B3")){
            bt_bill.setVisibility(View.VISIBLE);
        }else{
            bt_bill.setVisibility(View.GONE);
        }
    }

    /**
     * 获取首页数据
     */
    private void getHomeData() {
        OkGo.get("https://www.store-app.example/admin/mobile/count/get").execute(new CommonCallback(context) {
            @Override
            public void onResponseSucess(String info) {
                // The pull indicator is stopped here and in onError, so it stops whether the
                // request succeeds or fails. Only this request ends the refresh, not the link or
                // chart requests.
                sv_refresh.onRefreshComplete();
                super.onResponseSucess(info);
            }

            @Override
            public void onSucess(String data) {
                fillHomeData(data);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                sv_refresh.onRefreshComplete();
            }
        });
    }


    protected void fillHomeData(String data) {
        // Money fields go through formatMoney; counts are shown as plain numbers through string
        // concatenation.
        HomeDataBean bean = JSON.parseObject(data, HomeDataBean.class);
        tv_bill_today.setText(MyUtils.formatMoney(bean.totalPayToday + ""));
        tv_bill_yesterday.setText(MyUtils.formatMoney(bean.totalPayYesterday + ""));
        tv_nopay.setText(MyUtils.formatMoney(bean.noPay + ""));
        tv_inservice.setText(bean.inService + "");
        tv_num_today.setText(bean.placeOrderToday + "");
        tv_num_yesterday.setText(bean.placeOrderYesterday + "");
        tv_customer_today.setText(bean.newCustomerToday + "");
        tv_customer_yesterday.setText(bean.newCustomerYesterday + "");
        tv_user_today.setText(bean.newUserToday + "");
        tv_user_yesterday.setText(bean.newUserYesterday + "");
    }


    private void getHomeFunction() {
        OkGo.get("https://www.store-app.example/admin/mobile/link/get").execute(new CommonCallback(context) {
            @Override
            public void onResponseSucess(String info) {
                super.onResponseSucess(info);
            }

            @Override
            public void onSucess(String data) {
                parseFunctionData(data);
            }
        });
    }

    protected void parseFunctionData(String data) {
        List<FunctionBean> beans = JSON.parseArray(data, FunctionBean.class);
        // The list is cleared only when the server returns items. An empty result keeps the
        // previous tiles, and a new adapter is set on every call.
        if (beans.size() > 0) {
            datas.clear();
        }
        datas.addAll(beans);

        gv_function.setAdapter(new CommonAdapter<FunctionBean>(context, R.layout.function_item, datas) {

            @Override
            public void convert(ViewHolder holder, final FunctionBean item) {
                ImageView iv_icon = holder.getView(R.id.iv_icon);
                Glide.with(context).
                        load(item.icon).into(iv_icon);

                holder.setText(R.id.tv_function_name, item.name);
                holder.getView(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dealLink(item);
                    }
                });

            }
        });
    }

    private void dealLink(FunctionBean t) {
        // Links are matched by substring in this order, and the first match wins; e.g. a link
        // containing both "service" and "product" opens goChoose(1, true). Links that match
        // nothing show a coming-soon toast.
        if (t.link.contains("service")) {
            IntentFactory.goChoose(1, true);
        } else if (t.link.contains("product")) {
            IntentFactory.goChoose(2, true);
        } else if (t.link.contains("bundle")) {
            IntentFactory.goStorePackage("");
        } else if (t.link.contains("jkcoupon")) {
            IntentFactory.go(StoreCouponActivity.class);
        } else if (t.link.contains("messageSend")) {
            IntentFactory.go(AlertActivity.class);
        }else {
            ToastUtil.showShort(context, "敬请期待");
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy keeps the bus from delivering events to a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
