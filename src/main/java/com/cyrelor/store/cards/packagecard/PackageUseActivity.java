/*
 * Lists the package cards owned by the user whose id arrives as the "id" extra. The list is
 * fetched once with a page size of 1000. Tapping a row remembers that card's name, requests the
 * card's items, and shows them in a PackageItemDialog under that name. The datas list is shared
 * between the response parser and the row click listener.
 */
package com.cyrelor.store.cards.packagecard;

import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.cyrelor.store.R;
import com.cyrelor.store.adapter.MemberPackageAdapter;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.UserPackage;
import com.cyrelor.store.bean.UserPackageItem;
import com.cyrelor.store.callback.DialogCallback;
import com.cyrelor.store.callback.LoadingCallback;
import com.cyrelor.store.dialog.PackageItemDialog;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;
import com.view.ClearEditText;
import com.view.pullrefreshview.PullToRefreshListView;

import java.util.List;

public class PackageUseActivity extends TitleActivity {

    @ViewInject(R.id.plv)
    private PullToRefreshListView plv;
    @ViewInject(R.id.cet_search)
    private ClearEditText cet_search;
    private PackageItemDialog dialog;
    private String id;
    private String packagename;
    /**
     * Filled by parseData; rows exist only after the adapter is set from it, so the click listener
     * always reads a populated list.
     */
    List<UserPackage> datas;


    @OnClick({R.id.bt_back})
    private void onclick(View view) {
        switch (view.getId()) {
        }
    }

    @Override
    protected void setView() {
        setContentView(R.layout.act_package);
        setTitle("选择套餐卡");
        // Pull-to-refresh is off, so the list loads only once, from setData.
        plv.setPullRefreshEnabled(false);
        plv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The name is stored before the asynchronous item request because parseItem runs
                // later, in the callback, and needs it to label the dialog.
                packagename = datas.get(position).getPackagename();
                getItemData(datas.get(position).id);
            }
        });
    }

    @Override
    protected void setData() {
        super.setData();
        // This is the user id, sent as userid in both the card query and the item query.
        id = getIntent().getStringExtra("id");
        getData();
    }

    private void getData() {
        OkGo.<String>get("http://www.shop.example/admin/package/getuserpackagebyuserid")
                .params("userid", id)
                .params("pageSize", 1000)
                .execute(new LoadingCallback(context) {
                    @Override
                    public void onSucess(String data) {
                        parseData(data);
                    }
                });
    }

    protected void parseData(String data) {
        datas = JSON.parseArray(data, UserPackage.class);
        // An empty result shows a toast and leaves the list with no adapter, so there is nothing
        // to tap.
        if (datas.size() > 0) {
            plv.getRefreshableView().setAdapter(new MemberPackageAdapter
                    (context, R.layout.package_item, datas));
        } else {
            showToast("没有套餐卡");
        }
    }

    /**
     * 查询用户拥有的套餐卡详情
     */
    private void getItemData(String packageid) {
        OkGo.<String>get("http://www.shop.example/admin/package/getuserpackageitembyuserid")
                .params("userid", id)
                .params("userpackageid", packageid)
                .params("pageSize", 1000)
                .execute(new DialogCallback(context) {
                    @Override
                    public void onSucess(String data) {
                        parseItem(data);
                    }
                });
    }

    private void parseItem(String data) {
        List<UserPackageItem> packageItem = JSON.parseArray(data, UserPackageItem.class);
        // Every tap builds a new dialog and replaces the stored reference; the earlier dialog is
        // not dismissed here.
        dialog = new PackageItemDialog(context, packageItem, packagename);
        dialog.show();
    }
}
