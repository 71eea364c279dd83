/*
 * Shows a confirmation dialog for a set of package items, totals their prices and submits them as
 * one order. initData stores the items and computes the current total, the original total and the
 * saving. The confirm and gain buttons both call sure(), which turns each item into a
 * BillItemBean, packs the list through BillManager and posts the JSON. isBill, set by whichever
 * button was pressed, decides in the success callback whether to clear the bill and open the order
 * list or to start the card-gain flow. initData must run before either button is pressed, because
 * sure() iterates datas.
 */
package com.cyrelor.store.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyrelor.store.R;
import com.cyrelor.store.app.AppConfig;
import com.cyrelor.store.app.UserConfig;
import com.cyrelor.store.bean.BillItemBean;
import com.cyrelor.store.bean.Orders;
import com.cyrelor.store.bean.UserBean;
import com.cyrelor.store.bean.UserPackageItem;
import com.cyrelor.store.bill.BillActivity1;
import com.cyrelor.store.callback.DialogCallback;
import com.cyrelor.store.cards.packagecard.PackageBillPriviewActivity;
import com.cyrelor.store.log.LogUtil;
import com.cyrelor.store.manager.BillManager;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.manager.MyUtils;
import com.cyrelor.store.utils.GsonUtil;
import com.cyrelor.store.utils.ToastUtil;
import com.lzy.okgo.OkGo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 确认开单对话框封装
 */
public class PackageBillDialog implements View.OnClickListener {
    private Dialog dialog;
    private Button bt_cancle, bt_sure;
    private Button bt_bill_gain;
    private TextView tv_price, tv_price_old, tv_price_prefer;
    private ListView lv;
    /**
     * Totals summed in initData; price_prefer holds the difference between the original and
     * current totals.
     */
    private long price;
    private long price_old;
    private long price_prefer;
    private Activity context;
    private String userid;
    ArrayList<UserPackageItem> datas;
    private boolean loading = false;
    private boolean isBill = true;// true为开单  false为领卡
    /**
     * Builds the dialog and wires the buttons at once, so show() needs no other setup.
     */
    public PackageBillDialog(Activity context) {
        this.context = context;
        init();
    }

    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_bill_package, null);
        lv = view.findViewById(R.id.lv);
        bt_cancle = view.findViewById(R.id.bt_cancle);
        bt_sure = view.findViewById(R.id.bt_sure);
        bt_bill_gain = view.findViewById(R.id.bt_bill_gain);
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText("确认订单");
        tv_price = view.findViewById(R.id.tv_price);
        tv_price_old = view.findViewById(R.id.tv_price_old);
        tv_price_prefer = view.findViewById(R.id.tv_price_prefer);
        // Outside taps do not close this dialog, so it closes only through cancel or a successful
        // submit.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.dialog);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);

            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
            p.height = (int) (AppConfig.HEIGHT_WIN * 0.7);
            p.width = AppConfig.WIDTH_WIN;
            Window window = dialog.getWindow();
            window.setAttributes(p);
            window.setGravity(Gravity.BOTTOM);
        }
        bt_cancle.setOnClickListener(this);
        bt_sure.setOnClickListener(this);
        bt_bill_gain.setOnClickListener(this);
    }

    public void initData(ArrayList<UserPackageItem> datas) {
        this.datas = datas;
        for (int i = 0; i < datas.size(); i++) {
            // Each line counts num_bill times; for example, price 1000 and origin price 1500 with
            // num_bill 2 add 2000 and 3000, so the saving shown is 1000.
            price += datas.get(i).getPrice() * datas.get(i).num_bill.intValue();
            price_old += datas.get(i).getOriginprice() * datas.get(i).num_bill.intValue();
        }
        price_prefer = price_old - price;
        tv_price.setText("￥" + MyUtils.fenToYuan(price));
        tv_price_old.setText("￥" + MyUtils.fenToYuan(price_old));
        // The saving is shown with a leading minus sign.
        tv_price_prefer.setText("-￥" + MyUtils.fenToYuan(price_prefer));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancle:
                dismiss();
                break;
            case R.id.bt_sure:
                // isBill is set before sure() because the network callback reads it later to
                // choose between billing and card gain.
                isBill = true;
                sure();
                break;
            case R.id.bt_bill_gain:
                isBill = false;
                sure();
                break;
        }
    }

    protected void sure() {
        List<BillItemBean> items = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            BillItemBean item = new BillItemBean();
            // The empty-string concatenation turns the package id and num_bill into the strings
            // the bill item expects.
            item.userpackageid = "" + datas.get(i).getUserpackageid();
            item.userpackageitemid = datas.get(i).id;
            item.num = "" + datas.get(i).num_bill;
            item.servicername = datas.get(i).servicername;//服务名称
            item.servicerid = datas.get(i).servicerid;
            items.add(item);
        }
        // BillManager builds the request body from this list, which the next call posts.
        String billData = BillManager.getInstance().packBillDataForPackage(items);
        saveOrderForPackage(billData);
    }

    public void show() {
        if (dialog != null)
            dialog.show();
    }

    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog != null ? dialog.isShowing() : false;
    }


    /**
     * 提交订单
     */
    private void saveOrderForPackage(String billData) {
        loading = true;
        LogUtil.logLzg(BillActivity1.class, "开单json:" + billData);
        //调用开单的接口，返回的是订单的数据
        OkGo.post("https://www.store.example/admin/mobile/saveOrder")
                .upJson(billData)
                .execute(new DialogCallback(context) {
                    @Override
                    public void onSucess(String data) {
                        LogUtil.logLzg("开单返回信息:" + data);
                        // The dialog closes only on success; on error it stays open, so the user
                        // can retry or cancel.
                        PackageBillDialog.this.dismiss();
                        // The user id is read at success time and later passed on to the gain
                        // screen.
                        userid = UserConfig.getUserId();
                        if (isBill){//开单
                            ToastUtil.showShort(context, "开单成功");
                            // Billing clears the pending bill items and opens the main order
                            // screen with argument 0.
                            BillManager.getInstance().clearBillItem();
                            IntentFactory.goMainTopOrder(context, 0);
                        }else {//领卡
                            goPackageGain(data);
                        }
                        loading = false;
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        loading = false;
                    }
                });
    }

    /**
     * Assumes the host is PackageBillPriviewActivity; it finishes that screen before opening the
     * gain screen with the new order's data.
     */
    private void goPackageGain(String data) {
        ((PackageBillPriviewActivity)context).finish();
        Orders bean = GsonUtil.jsonToBean(data, Orders.class);
        // from is 1 for billing and 2 for card gain; only the gain path calls this method, so here
        // it always ends as 2.
        String from = "1";
        if (!isBill){//领卡
            from = "2";
        }
        String mobile = "";
        // userinfo is a nested JSON string. When it is null or empty, mobile stays empty.
        if (!TextUtils.isEmpty(bean.userinfo)) {
            UserBean userinfo = JSON.parseObject(bean.userinfo, UserBean.class);
            mobile = userinfo.mobile;
        }
        // The package name is taken from the order's extra field through MyUtils.
        String extra = bean.getExtra();
        String packageName = MyUtils.getPackageName(extra);
        // The guid and the amounts are turned into strings, while the 0 argument is passed as it
        // is.
        IntentFactory.goPackageOrderGain("" + bean.getGuid(), "" + bean.getPayprice(), "" + bean.getArrearsprice(), "" + bean.getPreferentialprice()
                , 0, from, bean.getCarno(), packageName , userid, mobile);
    }
}
