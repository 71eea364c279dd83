/*
 * Shows one member package card: its header, the items it holds with their remaining counts, and
 * its usage log, and lets staff extend its expiry. setData takes the card id and member mobile
 * from the intent, and getPackageDetailLog fetches everything with one GET. ParseData splits the
 * response into the card, its items and its logs, and hands each part to its own parser. The
 * extend button opens ProlongExpireDialog with this activity as listener. prolongDays posts the
 * extra days and, on success, reloads the whole page through the same fetch. userpackage is set by
 * parsePackage and read by the extend button.
 */
package com.cyrelor.store.cards.packagecard;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrelor.store.R;
import com.cyrelor.store.adapter.MemberPackageAdapter;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.UserPackage;
import com.cyrelor.store.bean.UserPackageItem;
import com.cyrelor.store.bean.UserPackageUseLog;
import com.cyrelor.store.callback.DialogCallback;
import com.cyrelor.store.dialog.ProlongExpireDialog;
import com.cyrelor.store.manager.IntentFactory;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;
import com.view.ListViewForScrollView;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.List;

public class MemberPackageDetailActivity extends TitleActivity implements ProlongExpireDialog.ProlongDaysListener {

    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_expire)
    private TextView tv_expire;//过期时间
    @ViewInject(R.id.tv_price)
    private TextView tv_price;//展示不显示了
    @ViewInject(R.id.tv_status)
    private TextView tv_status;

    @ViewInject(R.id.tv_right)
    private TextView tv_right;//右边的提示,不显示了
    @ViewInject(R.id.bt_moretime)
    private Button bt_moretime;//延期

    @ViewInject(R.id.lv_package)
    private ListViewForScrollView lv_package;//卡项
    @ViewInject(R.id.lv_package_used)
    private ListViewForScrollView lv_package_used;//使用消耗

    private String id;
    private String mobile;
    /**
     * Null until the first detail response is parsed, so the extend button does nothing before the
     * data arrives.
     */
    private UserPackage userpackage;

    @OnClick({R.id.bt_moretime})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.bt_moretime:
                if (userpackage != null) {
                    ProlongExpireDialog dialog = new ProlongExpireDialog(context, userpackage.getExpire());
                    // Overdue is judged from the status label's current text, which dealStatus
                    // wrote in parsePackage. Any other label text counts as not overdue.
                    boolean isOverdue = TextUtils.equals("过期", tv_status.getText().toString());
                    dialog.setTimeout(isOverdue);
                    dialog.init();
                    dialog.setOnListener(this);
                    dialog.show();
                }
                break;
        }
    }

    @Override
    protected void setView() {
        setContentView(R.layout.act_package_detail_log);
        setTitle("套餐卡消费记录");
    }

    @Override
    protected void setData() {
        super.setData();
        id = getIntent().getStringExtra("id");
        mobile = getIntent().getStringExtra("mobile");

        // Called again after each successful extension to refresh every section.
        getPackageDetailLog();
    }

    /**
     * 获取套餐卡页面数据
     */
    private void getPackageDetailLog() {
        String url = "https://www.store-api.example/admin/package/getuserpackageitemlog";
        OkGo.get(url)
                .params("mobile", mobile)
                .params("userpackageid", id)
                .params("pageSize", 1000)
                .execute(new DialogCallback(context) {
                    @Override
                    public void onSucess(String data) {
                        ParseData(data);
                    }
                });
    }

    protected void ParseData(String data) {
        // The response must be a JSON object holding userpackage, userpackageitem and logs. Each
        // parser calls toString on its part, so all three keys must be present.
        JSONObject jo_data = (JSONObject) JSON.parse(data);
        JSONObject jo_package = jo_data.getJSONObject("userpackage");
        JSONArray ja_package_item = jo_data.getJSONArray("userpackageitem");//(套餐卡)卡项
        JSONArray ja_package_logs = jo_data.getJSONArray("logs");//消耗(使用)记录
        parsePackage(jo_package);
        parsePackageItem(ja_package_item);
        parsePackageLogs(ja_package_logs);
    }

    /**
     * 套餐卡
     *
     * @param jo_package
     */
    private void parsePackage(JSONObject jo_package) {
        // Price and right-hand hint are hidden again on every load of the header.
        tv_price.setVisibility(View.GONE);
        tv_right.setVisibility(View.GONE);
        userpackage = JSON.parseObject(jo_package.toString(), UserPackage.class);
        tv_name.setText(userpackage.getPackagename());

        // Status and expiry labels use the same static helpers as the package list adapter, so
        // both screens format them alike.
        MemberPackageAdapter.dealStatus(tv_status, userpackage, context);
        MemberPackageAdapter.dealExpire(tv_expire, userpackage.getExpire());

        //状态为1时不显示延期
        if (TextUtils.equals("1", userpackage.getStatus())) {
            bt_moretime.setVisibility(View.GONE);
        } else {
            bt_moretime.setVisibility(View.VISIBLE);
        }
        //没有过期时间时不显示延期
        if (TextUtils.isEmpty(userpackage.getExpire())) {
            // This check runs after the status check, so an empty expiry wins. For example, status
            // "0" with no expiry first shows the button, then hides it here.
            bt_moretime.setVisibility(View.GONE);
        }
    }


    /**
     * 卡项
     *
     * @param ja_package_item
     */
    private void parsePackageItem(JSONArray ja_package_item) {
        List<UserPackageItem> packageItem = JSON.parseArray(ja_package_item.toString(), UserPackageItem.class);

        lv_package.setAdapter(new CommonAdapter<UserPackageItem>(context, R.layout.package_detail_item, packageItem) {

            @Override
            public void convert(ViewHolder holder, UserPackageItem t) {
                TextView tv_status = holder.getView(R.id.tv_status);

                holder.setText(R.id.tv_name, t.getName());//服务项目
                holder.setText(R.id.tv_oldnum, "包含次数" + t.getOldnum());//包含次数
                // Remaining is derived on the client: an item with oldnum 10 and usednum 3 shows
                // 7.
                holder.setText(R.id.tv_usednum, "剩余数量" + (t.getOldnum() - t.getUsednum()));//剩余次数
                // Type "0" marks a service; any other value, null included, is shown as goods.
                if (TextUtils.equals("0", t.getType())) {
                    tv_status.setText("服务");
                    tv_status.setTextColor(context.getResources().getColor(R.color.blue_lite));
                    tv_status.setBackgroundResource(R.drawable.shape_rec_blue_lite_stroke);
                } else {
                    tv_status.setText("商品");
                    tv_status.setTextColor(context.getResources().getColor(R.color.red_dark));
                    tv_status.setBackgroundResource(R.drawable.shape_rec_red_stroke);
                }

            }
        });
    }

    /**
     * 消耗(使用)记录
     *
     * @param ja_package_logs
     */
    private void parsePackageLogs(JSONArray ja_package_logs) {
        List<UserPackageUseLog> packageLogItem = JSON.parseArray(ja_package_logs.toString(), UserPackageUseLog.class);
        lv_package_used.setAdapter(new CommonAdapter<UserPackageUseLog>(context, R.layout.package_used_item, packageLogItem) {

            @Override
            public void convert(ViewHolder holder, final UserPackageUseLog t) {
                TextView tv_id = holder.getView(R.id.tv_id);
                // Shows the sales number when present, otherwise the order id. Either way, the tap
                // below opens the order by its order id.
                if (TextUtils.isEmpty(t.salesno)) {
                    tv_id.setText("订单号： " + t.getOrderid());
                } else {
                    tv_id.setText("订单号： " + t.salesno);
                }
                holder.setText(R.id.tv_time, t.getCreatedate());//使用时间
                holder.setText(R.id.tv_name, t.getItemname());//服务项目
                holder.setText(R.id.tv_num, "x " + t.getUsenum());//消耗数量
                tv_id.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentFactory.goOrderDetail(t.getOrderid() + "", 0);
                    }
                });
            }
        });
    }

    @Override
    public void prolongDays(String days) {
        // Callback from ProlongExpireDialog carrying the days string it reports.
        prolongExpire(days);
    }

    /**
     * 延期
     */
    private void prolongExpire(String days) {
        // Sends the card id from the intent, with the chosen days as expireDay, in a JSON body.
        String url = "https://www.store-api.example/admin/package/incexpire";
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("expireDay", days);
        String json = jo.toJSONString();
        OkGo.post(url)
                .upJson(json)
                .execute(new DialogCallback(context) {
                    @Override
                    public void onSucess(String data) {
                        showToast("延期成功");
                        // Refetching rebuilds the header, both adapters and userpackage, so the
                        // status label and extend button reflect the new expiry.
                        getPackageDetailLog();
                    }
                });
    }
}
