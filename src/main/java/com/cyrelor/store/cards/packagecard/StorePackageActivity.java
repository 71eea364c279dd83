/*
 * Lists store packages with status 1 in one of two modes, chosen by whether a userid extra is
 * present. With a user, the available-package endpoint is queried, each row shows its right-hand
 * view, and a tap opens the selected-package screen for that user. Without one, the search
 * endpoint is queried and a tap opens the package detail screen. userid is set once in setData and
 * is read by both the request and each row binding.
 */
package com.cyrelor.store.cards.packagecard;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.cyrelor.store.R;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.StorePackage;
import com.cyrelor.store.callback.CommonCallback;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.manager.MyUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;
import com.view.ClearEditText;
import com.view.pullrefreshview.PullToRefreshListView;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.List;

public class StorePackageActivity extends TitleActivity {

    @ViewInject(R.id.plv)
    private PullToRefreshListView plv;
    @ViewInject(R.id.cet_search)
    private ClearEditText cet_search;
    /**
     * Null or empty puts the screen in browse mode; any other value puts it in selection mode for
     * that user.
     */
    private String userid;
    private String id;

    @OnClick({R.id.bt_back})
    private void onclick(View view) {
        switch (view.getId()) {
        }
    }

    @Override
    protected void setView() {
        setContentView(R.layout.act_package);
        plv.setPullRefreshEnabled(false);
    }

    @Override
    protected void setData() {
        super.setData();
        Bundle extras = getIntent().getExtras();
        // When there are no extras at all, userid stays null and the screen opens in browse mode.
        if (extras != null) {
            userid = extras.getString("userid");
        }
        if (!TextUtils.isEmpty(userid)) {
            setTitle("选择套餐卡");
        } else {
            setTitle("套餐卡");
        }
        getData();
    }

    private void getData() {
        String url;
        if (!TextUtils.isEmpty(userid)) {
            url = "http://www.shop.example/admin/package/availabalepackage";
        } else {
            url = "http://www.shop.example/admin/package/search";
        }
        // Only page 1, with up to 100 packages, is requested; no further pages are loaded.
        OkGo.<String>get(url)
                .params("page", 1)
                .params("pageSize", 100)
                .params("status", 1)
                .execute(new CommonCallback(context) {
                    @Override
                    public void onSucess(String data) {
                        parseData(data);
                    }
                });
    }

    protected void parseData(String data) {
        List<StorePackage> datas = JSON.parseArray(data, StorePackage.class);
        // An empty result shows a toast instead of setting an adapter.
        if (datas.size() > 0) {
            plv.getRefreshableView().setAdapter(new CommonAdapter<StorePackage>(
                    context, R.layout.store_package_item, datas) {
                @Override
                public void convert(ViewHolder holder, final StorePackage t) {
                    View tv_right = holder.getView(R.id.tv_right);
                    if (!TextUtils.isEmpty(userid)) {
                        tv_right.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE keeps the view's space, so rows keep the same
                        // layout in both modes.
                        tv_right.setVisibility(View.INVISIBLE);
                    }
                    holder.setText(R.id.tv_name, t.getName());
                    // A null issue count is shown as unlimited; otherwise the number is shown as
                    // it is.
                    if (t.getNum() == null) {
                        holder.setText(R.id.tv_num, "发行数量 无限");
                    } else {
                        holder.setText(R.id.tv_num, "发行数量 " + t.getNum());
                    }
                    holder.setText(R.id.tv_soldnum, "销量 " + t.getSoldnum());
                    holder.setText(R.id.tv_price, "￥" + MyUtils.fenToYuan(t.getPrice()));
                    // The listener is reattached on every bind, because rows are reused and must
                    // open the package currently bound to them.
                    holder.getView(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(userid)) {
                                IntentFactory.goSelectedPackage(t, userid);
                            } else {
                                IntentFactory.goStorePackageDetail(t);
                            }
                        }
                    });
                }
            });
        } else {
            showToast("没有套餐卡");
        }
    }
}
