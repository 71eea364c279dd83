/*
 * Previews a package-card bill before it is issued: the chosen items with quantities, prices and
 * assigned staff, plus totals split into service and goods. setData reads the item list from the
 * "datas" extra, computes the totals once and builds the list. Each row's add-worker control opens
 * a staff chooser with request code 10 and that row's index. onActivityResult writes the picked
 * name and id back into that item and rebuilds the list. The confirm button hands the same list,
 * with any assigned staff, to PackageBillDialog.
 */
package com.cyrelor.store.cards.packagecard;

import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.UserPackageItem;
import com.cyrelor.store.callback.CommonCallback;
import com.cyrelor.store.dialog.PackageBillDialog;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.manager.MyUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.ArrayList;

/**
 * 套餐卡开单预览页
 */
public class PackageBillPriviewActivity extends TitleActivity {
    @ViewInject(R.id.lv)
    private ListView lv;

    @ViewInject(R.id.tv_price_total)
    private TextView tv_price_total;
    @ViewInject(R.id.tv_price_server)
    private TextView tv_price_server;
    @ViewInject(R.id.tv_price_goods)
    private TextView tv_price_goods;

    /**
     * Shared by the totals, the row adapter, the chooser result handler and the billing dialog.
     * Items are changed in place when staff are assigned.
     */
    ArrayList<UserPackageItem> datas;
    /**
     * Running sums that start at zero and are only added to in calculatePrice, which setData calls
     * once.
     */
    private long price_total = 0;
    private long price_server = 0;
    private long price_goods = 0;

    @OnClick({R.id.bt_sure})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.bt_sure:
                billPackage();
                break;
        }
    }

    @Override
    protected void setView() {
        setContentView(R.layout.act_package_bill_preview);
        setTitle("套餐卡开单");
    }

    @Override
    protected void setData() {
        super.setData();
        datas = (ArrayList<UserPackageItem>) getIntent().getSerializableExtra("datas");
        calculatePrice();
        fillData();
    }


    private void calculatePrice() {
        // Each item adds price times num_bill to the total and to exactly one bucket. For example,
        // a service (type "0") at 3000 with num_bill 2 plus a goods item at 500 with num_bill 4
        // give total 8000, service 6000 and goods 2000.
        for (int i = 0; i < datas.size(); i++) {
            //总价
            price_total = price_total + datas.get(i).getPrice() * datas.get(i).num_bill;
            //如果是服务
            if (TextUtils.equals("0", datas.get(i).getType())) {
                // Any type other than "0", null included, falls to the goods bucket below.
                price_server = price_server + datas.get(i).getPrice() * datas.get(i).num_bill;
            } else {
                //如果是商品
                price_goods = price_goods + datas.get(i).getPrice() * datas.get(i).num_bill;
            }

        }
        tv_price_total.setText(MyUtils.fenToYuan(price_total));
        tv_price_server.setText("服务费 ￥ " + MyUtils.fenToYuan(price_server));
        tv_price_goods.setText("商品材料费 ￥ " + MyUtils.fenToYuan(price_goods));
    }


    private void fillData() {
        // Called again after each staff pick, so a new adapter is built over the updated list
        // instead of refreshing the old one.
        lv.setAdapter(new CommonAdapter<UserPackageItem>(context, R.layout.package_bill_preview_item, datas) {
            @Override
            public void convert(ViewHolder holder, final UserPackageItem t) {
                TextView tv_type = holder.getView(R.id.tv_type);
                TextView tv_price_old = holder.getView(R.id.tv_price_old);
                tv_price_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//删除线
                if (TextUtils.equals("0", t.getType())) {
                    tv_type.setText("服务");
                    tv_type.setBackgroundResource(R.drawable.shape_rec_blue_server_stroke);
                    tv_type.setTextColor(context.getResources().getColor(R.color.blue_server));
                } else {
                    tv_type.setText("商品");
                    tv_type.setBackgroundResource(R.drawable.shape_rec_purple_stroke);
                    tv_type.setTextColor(context.getResources().getColor(R.color.purple));
                }

                holder.setText(R.id.tv_name, t.getName());
                holder.setText(R.id.tv_price, "￥" + MyUtils.fenToYuan(t.getPrice()));
                holder.setText(R.id.tv_price_old, "￥" + MyUtils.fenToYuan(t.getOriginprice()));
                holder.setText(R.id.tv_num, "X " + t.num_bill);
                holder.setText(R.id.tv_worker, t.servicername);

                holder.getView(R.id.tv_worker_add).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // indexOf gives this row's position in datas. The chooser is expected to
                        // return it as "index", so the pick lands on this item.
                        IntentFactory.goChooseWorkerForResult(context, 10, datas.indexOf(t));
                    }
                });

            }
        });
    }


    private void getData() {
        String url = "https://www.store-api.example/admin/trade/order/update";
        OkGo.post(url)
                .params("", "")
                .execute(new CommonCallback(context) {
                    @Override
                    public void onSucess(String data) {
                    }
                });
    }


    private void billPackage() {
        // The dialog gets the list as it stands, including servicername and servicerid set by the
        // chooser.
        PackageBillDialog dialog = new PackageBillDialog(context);
        dialog.initData(datas);
        dialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                // Only results that carry data are applied. The returned index, name and id go
                // back into the item at that position.
                if (data != null) {
                    int index = data.getIntExtra("index", -1);
                    String name = data.getStringExtra("name");
                    String id = data.getStringExtra("id");

                    datas.get(index).servicername = name;
                    datas.get(index).servicerid = id;

                    fillData();
                }
                break;
        }

    }
}
