/*
 * Shows a single store package passed in as the "t" extra, without any network request.
 * fillPackageInfo writes the header fields. parsePackageItem then lists the package's service and
 * goods items from the same object.
 */
package com.cyrelor.store.cards.packagecard;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.StorePackage;
import com.cyrelor.store.bean.StorePackageItem;
import com.cyrelor.store.manager.MyUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.List;

public class StorePackageDetailActivity extends TitleActivity {
    /**
     * Must be non-null after setData, because both fillPackageInfo and parsePackageItem read from
     * it.
     */
    private StorePackage packageinfo;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_num)
    private TextView tv_num;
    @ViewInject(R.id.tv_soldnum)
    private TextView tv_soldnum;
    @ViewInject(R.id.tv_price)
    private TextView tv_price;
    @ViewInject(R.id.tv_price_old)
    private TextView tv_price_old;
    @ViewInject(R.id.tv_remark)
    private TextView tv_remark;
    @ViewInject(R.id.tv_right)
    private TextView tv_right;
    @ViewInject(R.id.lv)
    private ListView lv;

    @OnClick({R.id.bt_sure})
    private void onclick(View view) {
        switch (view.getId()) {
        }
    }

    @Override
    protected void setView() {
        setContentView(R.layout.act_store_package_detail);
        setTitle("套餐卡详情");
    }

    @Override
    protected void setData() {
        super.setData();
        packageinfo = (StorePackage) getIntent().getSerializableExtra("t");

        fillPackageInfo();

        //套餐卡服务/商品
        parsePackageItem(packageinfo.getPackageItems());
    }

    private void fillPackageInfo() {
        // The right-hand view is always hidden on this screen.
        tv_right.setVisibility(View.INVISIBLE);
        tv_name.setText(packageinfo.getName());

        // A null issue count is shown as unlimited, as in the package list.
        if (packageinfo.getNum() == null) {
            tv_num.setText("发行数量 无限");
        } else {
            tv_num.setText("发行数量 " + packageinfo.getNum());
        }

        tv_soldnum.setText("销量 " + packageinfo.getSoldnum());
        tv_price.setText("￥" + MyUtils.fenToYuan(packageinfo.getPrice()));
        tv_price_old.setText("￥" + MyUtils.fenToYuan(packageinfo.getOriginprice()));
        tv_price_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // An empty or missing remark shows a placeholder word instead of a blank line.
        if (TextUtils.isEmpty(packageinfo.getBak())) {
            tv_remark.setText("无");
        } else {
            tv_remark.setText(packageinfo.getBak());
        }
    }

    /**
     * The item list must be non-null; an empty list leaves the ListView with no adapter and shows
     * nothing.
     */
    private void parsePackageItem(List<StorePackageItem> datas) {
        if (datas.size() > 0) {
            lv.setAdapter(new CommonAdapter<StorePackageItem>(context,
                    R.layout.store_package_detail_item, datas) {
                @Override
                public void convert(ViewHolder holder, StorePackageItem t) {
                    TextView tv_status = holder.getView(R.id.tv_status);
                    TextView tv_price_origin = holder.getView(R.id.tv_price_old);
                    // Only type "0" is styled as a service in blue; any other value, including
                    // null, is styled as goods in red.
                    if (TextUtils.equals("0", t.getType())) {
                        tv_status.setText("服务");
                        tv_status.setTextColor(context.getResources().getColor(R.color.blue_lite));
                        tv_status.setBackgroundResource(R.drawable.shape_rec_blue_lite_stroke);
                    } else {
                        tv_status.setText("商品");
                        tv_status.setTextColor(context.getResources().getColor(R.color.red_dark));
                        tv_status.setBackgroundResource(R.drawable.shape_rec_red_stroke);
                    }
                    holder.setText(R.id.tv_name, t.getName());
                    // The quantity is shown after an "x ", e.g. num 3 gives "x 3".
                    holder.setText(R.id.tv_num, "x " + t.getNum());
                    holder.setText(R.id.tv_price, "￥" + MyUtils.fenToYuan(t.getPrice()));
                    tv_price_origin.setText("原价￥" + MyUtils.fenToYuan(t.getOriginprice()));
                    // The strike-through is applied on every bind, because row views are reused
                    // between items.
                    tv_price_origin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }
            });
        }
    }
}
