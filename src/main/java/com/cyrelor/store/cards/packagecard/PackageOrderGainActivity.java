/*
 * Shows the amounts of an order passed in through intent extras and collects payment for it.
 * Tapping the confirm button opens a GainDialog that asks for a pay code. packageOrderGain then
 * posts that code with the order guid and the remark as JSON. On success the screen closes, the
 * gain-success screen opens with from and userid, and an EventBus event numbered 10002 carries
 * flag. When from is "2", leaving by the title back button or the system back key also opens the
 * main order screen at index 0.
 */
package com.cyrelor.store.cards.packagecard;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrelor.store.R;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.Event;
import com.cyrelor.store.callback.CommonCallback;
import com.cyrelor.store.callback.DialogCallback;
import com.cyrelor.store.dialog.GainDialog;
import com.cyrelor.store.log.LogUtil;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.manager.MyUtils;
import com.cyrelor.store.utils.ToastUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;

import org.greenrobot.eventbus.EventBus;

public class PackageOrderGainActivity extends TitleActivity {

    @ViewInject(R.id.tv_price)
    private TextView tv_price;
    @ViewInject(R.id.tv_discount_all)
    private TextView tv_discount_all;
    @ViewInject(R.id.tv_oleprice)
    private TextView tv_oleprice;
    @ViewInject(R.id.tv_prefer_money)
    private TextView tv_prefer_money;
    @ViewInject(R.id.et_remark)
    private TextView et_remark;
    @ViewInject(R.id.tv_packageName)
    private TextView tv_packageName;

    /**
     * The three amounts are parsed from string extras in setData and used only to fill the text
     * views; the remaining amount in tv_price is what later reaches the dialog.
     */
    private long payprice;
    private long arrearsprice;
    private long preferentialprice;
    private String id;
    /**
     * Defaults to 0 when the extra is absent, and is sent back unchanged as text in the success
     * event.
     */
    private int flag;
    private String userid;
    String mobile;
    /**
     * Compared against "2" on both back paths and forwarded to goGainSuccess; a null value simply
     * fails the comparison.
     */
    String from;

    @OnClick({R.id.bt_sure})
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.bt_sure:
                showGainDialog();
                break;
        }
    }

    @Override
    protected void setView() {
        setContentView(R.layout.act_package_order_gain);
        setTitle("收款");
    }

    @Override
    protected void onBackClick(View v) {
        // The base back handling runs first, then the extra navigation, so the order screen opens
        // after this screen has begun to close.
        super.onBackClick(v);
        if (TextUtils.equals("2", from)) {
            IntentFactory.goMainTopOrder(context, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors onBackClick so that the system back key takes the same route as the title bar's
        // back button.
        super.onBackPressed();
        if (TextUtils.equals("2", from)) {
            IntentFactory.goMainTopOrder(context, 0);
        }
    }

    @Override
    protected void setData() {
        super.setData();
        userid = getIntent().getStringExtra("userid");
        id = getIntent().getStringExtra("id");
        flag = getIntent().getIntExtra("flag", 0);
        from = getIntent().getStringExtra("from");
        // Long.parseLong throws NumberFormatException when an extra is missing or not a plain
        // integer string, so the caller must supply all three amounts as digit strings.
        payprice = Long.parseLong(getIntent().getStringExtra("payprice"));
        arrearsprice = Long.parseLong(getIntent().getStringExtra("arrearsprice"));
        preferentialprice = Long.parseLong(getIntent().getStringExtra("preferentialprice"));
        mobile = getIntent().getStringExtra("mobile");
        // The discount is shown twice, once as the overall discount and once as the preferential
        // amount, both with a leading minus sign.
        tv_price.setText("￥" + MyUtils.fenToYuan(arrearsprice));
        tv_discount_all.setText("-￥" + MyUtils.fenToYuan(preferentialprice));
        tv_oleprice.setText("￥" + MyUtils.fenToYuan(payprice));
        tv_prefer_money.setText("-￥" + MyUtils.fenToYuan(preferentialprice));
        String carno = getIntent().getStringExtra("carno");
        // A non-empty car number is appended in parentheses, e.g. carno "A123" gives the title
        // followed by " (A123)"; otherwise the plain title set in setView is kept.
        if (TextUtils.isEmpty(carno)) {
            setTitle("收款");
        } else {
            setTitle("收款 (" + carno + ")");
        }
        String packagename = getIntent().getStringExtra("packagename");
        // When no name is given, the label keeps its layout text, and that text is what
        // showGainDialog passes to the dialog.
        if (!TextUtils.isEmpty(packagename)) {
            tv_packageName.setText("套餐卡 (" + packagename + ")");
        }
    }

    private void getData() {
        OkGo.<String>post("http://www.shop.example/admin/trade/order/update")
                .params("", "")
                .execute(new CommonCallback(context) {
                    @Override
                    public void onSucess(String data) {

                    }
                });
    }

    private void showGainDialog() {
        // The dialog receives the already formatted price and package label rather than the raw
        // amounts; userid and mobile must be set before show.
        final GainDialog gainDialog = new GainDialog(context, "",
                tv_price.getText().toString(), tv_packageName.getText().toString());
        gainDialog.setUserid(userid);
        gainDialog.setMobile(mobile);
        gainDialog.setOnListener(new GainDialog.Listener() {
            @Override
            public void Sure(String pwd) {
                // The dialog hands back the entered code, and the request is sent only from this
                // callback.
                packageOrderGain(pwd);
            }
        });
        gainDialog.show();
    }

    private void packageOrderGain(String pwd) {

        JSONObject params = new JSONObject();
        params.put("guid", id);
        // paytype is a fixed string value, and the remark is trimmed, so a remark made only of
        // spaces is sent as empty.
        params.put("paytype", "6");
        params.put("remarks", et_remark.getText().toString().trim());
        params.put("paycode", pwd);
        String json = JSON.toJSONString(params);
        // the pay code is kept out of the log
        JSONObject logParams = new JSONObject(params);
        // The request body was serialized above, before this removal, so the posted JSON keeps
        // paycode whether or not logParams shares its entries with params.
        logParams.remove("paycode");
        LogUtil.logLzg(context.getClass(), "订单收款json:" + JSON.toJSONString(logParams));
        OkGo.<String>post("https://www.shop.example/admin/mobile/payOrder").upJson(json)
                .execute(new DialogCallback(context) {
                    @Override
                    public void onSucess(String data) {
                        ToastUtil.showShort(context, "成功");
                        // finish runs before the next screen opens, so this screen is not left
                        // under the success screen; the event then lets listeners react, e.g. flag
                        // 3 is posted as "3".
                        finish();
                        IntentFactory.goGainSuccess(from, userid);
                        EventBus.getDefault().post(new Event(10002, "" + flag));
                    }
                });
    }
}
