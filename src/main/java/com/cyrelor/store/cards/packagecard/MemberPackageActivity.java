/*
 * Lists the package cards one member owns and opens the detail screen for a tapped card. setData
 * reads the member id from the intent and sends one GET for page 1 with a page size of 1000, so up
 * to that many cards arrive in a single response. Pull-to-refresh is switched off, so the list
 * loads once. parseData keeps the parsed list in datas, and the row click handler later indexes
 * into it by position.
 */
package com.cyrelor.store.cards.packagecard;

import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.cyrelor.store.R;
import com.cyrelor.store.adapter.MemberPackageAdapter;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.UserPackage;
import com.cyrelor.store.callback.CommonCallback;
import com.cyrelor.store.manager.IntentFactory;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;
import com.view.ClearEditText;
import com.view.pullrefreshview.PullToRefreshListView;

import java.util.List;

/**
 * 会员所拥有的套餐卡
 */
public class MemberPackageActivity extends TitleActivity {
    @ViewInject(R.id.cet_search)
    private ClearEditText cet_search;//搜索框
    @ViewInject(R.id.plv)
    private PullToRefreshListView plv;

    /**
     * Member id from the "id" extra, sent as the userid query parameter.
     */
    private String id;

    /**
     * Null until the response is parsed. Rows only exist once the adapter is built from this same
     * list, so a clicked position always indexes into it.
     */
    private List<UserPackage> datas;

    @OnClick(R.id.bt_add)
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.bt_add:
                break;
        }
    }

    @Override
    protected void setView() {
        setContentView(R.layout.act_package);
        setTitle("套餐卡");
        plv.setPullRefreshEnabled(false);
        plv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click parameter id shadows the member id field; only the tapped card's own
                // id and mobile go to the detail screen.
                IntentFactory.goPackageDetail(datas.get(position).id + "", datas.get(position).getMobile());
            }
        });
    }

    @Override
    protected void setData() {
        super.setData();
        id = getIntent().getStringExtra("id");

        getData();
    }

    /**
     * 获取套餐卡
     */
    private void getData() {
        String url = "https://www.store-api.example/admin/package/getalluserpackagebyuserid";
        OkGo.get(url)
                .params("userid", id)
                .params("page", 1)
                .params("pageSize", 1000)
                .execute(new CommonCallback(context) {
                    @Override
                    public void onSucess(String data) {
                        parseData(data);
                    }
                });
    }

    protected void parseData(String data) {
        datas = JSON.parseArray(data, UserPackage.class);
        // An empty result leaves the list with no adapter and only shows a toast.
        if (datas.size() > 0) {
            MemberPackageAdapter adapter = new MemberPackageAdapter(context, R.layout.package_item, datas);
            plv.getRefreshableView().setAdapter(adapter);
        } else {
            showToast("没有套餐卡");
        }

    }


}
