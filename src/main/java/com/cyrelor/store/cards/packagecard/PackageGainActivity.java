/*
 * Takes payment for selling one store package card to a member. setData fills the screen from the
 * intent: the StorePackage under "t", the expiry days, a remark and the member id. The collected
 * amount equals the package price, and the discount type reads none. Confirming opens a dialog
 * showing that price, and only its positive button calls postData. postData posts the sale with
 * the payment type chosen in the PayTypeChoose view, and a successful sale returns to the member
 * detail screen.
 */
package com.cyrelor.store.cards.packagecard;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyrelor.store.R;
import com.cyrelor.store.base.PayTypeChoose;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.StorePackage;
import com.cyrelor.store.callback.DialogCallback;
import com.cyrelor.store.dialog.CommonDialog;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.manager.MyUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;

/**
 * 套餐卡收款
 */
public class PackageGainActivity extends TitleActivity {
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_price)
    private TextView tv_price;
    @ViewInject(R.id.tv_originprice)
    private TextView tv_originprice;//市场价格
    @ViewInject(R.id.tv_gain_price)
    private TextView tv_gain_price;
    @ViewInject(R.id.et_remark)
    private EditText et_remark;//收款备注
    @ViewInject(R.id.tv_prefer_type)
    private TextView tv_prefer_type;//优惠类型

    @ViewInject(R.id.fl_content)
    private FrameLayout fl_content;

    /**
     * Payment-type picker, inflated into fl_content in setView and read once when the sale is
     * posted.
     */
    private PayTypeChoose payTypeChoose;


    private StorePackage storePackage;
    /**
     * Expiry days passed in by the previous screen and sent unchanged as expireDay.
     */
    private String days;
    /**
     * Only the starting remark text; the value sent is whatever the remark field holds at posting
     * time, trimmed.
     */
    private String bak;
    private String userid;

    @OnClick({R.id.bt_sure, R.id.bt_cancle})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancle:
                finish();
                break;
            case R.id.bt_sure:
                showGainDialog();
                break;
        }
    }

    @Override
    protected void setView() {
        setContentView(R.layout.act_package_gain);
        setTitle("套餐卡收款");

        //添加付款方式
        payTypeChoose = new PayTypeChoose(context, fl_content, "2");
    }

    @Override
    protected void setData() {
        super.setData();
        storePackage = (StorePackage) getIntent().getSerializableExtra("t");
        days = getIntent().getStringExtra("days");
        bak = getIntent().getStringExtra("bak");
        userid = getIntent().getStringExtra("userid");

        tv_name.setText(storePackage.getName());
        tv_price.setText("￥" + MyUtils.fenToYuan(storePackage.getPrice()));
        tv_originprice.setText("￥" + MyUtils.fenToYuan(storePackage.getOriginprice()));
        tv_originprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//删除线

        // The collected amount mirrors the sale price because no discount is applied; postData
        // likewise sends preferentialprice 0.
        tv_gain_price.setText("￥" + MyUtils.fenToYuan(storePackage.getPrice()));// 实收
        tv_prefer_type.setText("无");
        et_remark.setText(bak);
    }

    /**
     * 收款提示
     */
    private void showGainDialog() {
        CommonDialog commonDialog = new CommonDialog(context, "￥" + MyUtils.fenToYuan(storePackage.getPrice()), "您确定收款吗？", "确定", "取消");
        commonDialog.setOnDiaLogListener(new CommonDialog.OnDialogListener() {
            @Override
            public void dialogPositiveListener(View customView, DialogInterface dialogInterface, int which) {
                postData();
            }

            @Override
            public void dialogNegativeListener(View customView, DialogInterface dialogInterface, int which) {

            }
        });
        commonDialog.showDialog();
    }

    private void postData() {
        String url = "https://www.store-api.example/admin/package/saleapackage";

        JSONObject jo = new JSONObject();
        jo.put("userid", userid);
        jo.put("packageid", storePackage.id);
        jo.put("expireDay", days);
        jo.put("bak", et_remark.getText().toString().trim());
        // Integer.valueOf needs the picker's payment type to be a decimal integer string;
        // otherwise it throws NumberFormatException before anything is sent.
        jo.put("paytype", Integer.valueOf(payTypeChoose.getPaytype()));//支付方式
        //优惠金额固定为0
        jo.put("preferentialprice", 0);

        String json = jo.toJSONString();

        OkGo.post(url)
                .upJson(json)
                .execute(new DialogCallback(context) {
                    @Override
                    public void onSucess(String data) {
                        showToast("套餐卡办理成功");
                        // Reached only from the success callback, after the toast.
                        IntentFactory.goMemberDetailTop();
                    }
                });
    }
}
