/*
 * Final step of billing. setData totals the time fee and goods fee held by BillManager, all in
 * fen, and fills the list of discount types, at once for non-members or after the server returns a
 * member's discount. Picking a type in the dialog updates the shown received amount and writes
 * discounttype and discount into BillManager. The bill button adds any manual amount, packs the
 * BillManager data and posts it as an order. On success the bill items are cleared and the app
 * returns to the main screen.
 */
package com.cyrelor.store.bill;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.app.AppConfig;
import com.cyrelor.store.app.UserConfig;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.callback.DialogCallback;
import com.cyrelor.store.log.LogUtil;
import com.cyrelor.store.manager.BillManager;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.manager.MyUtils;
import com.cyrelor.store.utils.ToastUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确定开单
 */
public class BillActivity1 extends TitleActivity {

    @ViewInject(R.id.tv_discount)
    private TextView tv_discount;
    @ViewInject(R.id.tv_prefer_type)
    private TextView tv_prefer_type;
    @ViewInject(R.id.tv_price_total)
    private TextView tv_price_total;
    @ViewInject(R.id.tv_price_time)
    private TextView tv_price_time;
    @ViewInject(R.id.tv_price_product)
    private TextView tv_price_product;
    @ViewInject(R.id.tv_gain_price)
    private TextView tv_gain_price;
    @ViewInject(R.id.ll_discount)
    private LinearLayout ll_discount;
    @ViewInject(R.id.ll_preferential)
    private LinearLayout ll_preferential;
    @ViewInject(R.id.et_preferential)
    private EditText et_preferential;
    @ViewInject(R.id.line)
    private View line;

    /**
     * Empty until setData fills it; for members it stays empty until the discount request
     * succeeds, and meanwhile the type row only shows a toast.
     */
    List<String> prefertypes = new ArrayList<>();// 优惠类型
    /**
     * Percent applied as price_total * discount / 100, e.g. 85 turns 10000 fen into 8500.
     */
    protected int discount;// 会员折扣
    private String userid;
    String prefertype = "无";// 优惠类型
    /**
     * In fen; every display passes it through fenToYuan.
     */
    int price_total = 0;// 工时费+商品费

    @OnClick({R.id.bt_bill, R.id.ll_prefer_type, R.id.ll_discount})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.ll_prefer_type:
                if (prefertypes.size() > 0) {
                    showDiscountDialog();
                } else {
                    ToastUtil.showShort(context, "暂无优惠");
                }
                break;
            case R.id.bt_bill:
                // The manual amount is typed in whole yuan; appending "00" makes fen as text, so
                // "15" becomes "1500". Other types leave preferentialprice untouched.
                if (TextUtils.equals(prefertype, "手动优惠")) {// 如果有优惠价格则更新
                    BillManager.getInstance().preferentialprice = et_preferential.getText()
                            .toString() + "00";
                }
                // packBillData reads the discounttype and discount that dealPreferential stored,
                // so the chosen type must be applied before this call.
                String packBillData = BillManager.getInstance().packBillData();
                saveOrder(packBillData);
                break;
            default:
                break;
        }
    }

    @Override
    protected void setView() {
        setContentView(R.layout.act_bill);
        setTitle("确认订单金额");
        et_preferential.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 手动输入优惠金额时，更新实收金额
                if (!TextUtils.isEmpty(s.toString())) {
                    // Typed yuan times 100 gives fen: a total of 10000 with input "30" leaves 7000
                    // to show.
                    int price_temp = price_total - Integer.parseInt(s.toString()) * 100;
                    // Zero counts as too high as well, so an amount equal to the total is
                    // rejected.
                    if (price_temp > 0) {
                        tv_gain_price.setText("￥" + MyUtils.fenToYuan(price_temp));
                    } else {

                        // Drops the last typed character; setText fires this watcher again, so the
                        // shorter text is rechecked. With a total of 10000, typing "100" gives 0
                        // and is cut back to "10".
                        String text = s.subSequence(0, s.length() - 1).toString();
                        et_preferential.setText(text);
                        // Keeps the cursor at the end after the text is replaced.
                        et_preferential.setSelection(text.length());
                        ToastUtil.showShort(context, "优惠价格过高");
                    }
                }
            }
        });
    }

    @Override
    protected void setData() {
        super.setData();
        // Members get their discount from the server; getDiscount fills prefertypes
        // asynchronously.
        if (UserConfig.isMember()) {
            try {
                getDiscount();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            prefertypes.add("无");
            prefertypes.add("手动优惠");
        }
        // Runs right away, without waiting for the discount reply, because the totals do not
        // depend on it.
        calculatePrice();
    }

    /** 计算总的价格 */
    private void calculatePrice() {
        int timePrice = BillManager.getInstance().getTimePrice();
        int allGoodsPrice = BillManager.getInstance().getAllGoodsPrice();
        price_total = timePrice + allGoodsPrice;
        tv_price_time.setText("￥" + MyUtils.fenToYuan(timePrice));
        tv_price_product.setText("￥" + MyUtils.fenToYuan(allGoodsPrice));
        tv_price_total.setText("￥" + MyUtils.fenToYuan(price_total));
        tv_gain_price.setText("￥" + MyUtils.fenToYuan(price_total));
    }

    /** 获取折扣 */
    private void getDiscount() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("userid", UserConfig.getUserId());
        OkGo.post("http://api.store.example/admin/users/getDiscount")
                .upJson(jo)
                .execute(new DialogCallback(context) {
                    @Override
                    public void onSucess(String s) {
                        // The reply body is read as the discount percent, a plain integer; the
                        // three types are added only after it parses.
                        discount = Integer.parseInt(s);
                        prefertypes.add("无");
                        prefertypes.add("会员折扣");
                        prefertypes.add("手动优惠");
                    }
                });
    }

    private void showDiscountDialog() {
        View dialog_view = LayoutInflater.from(context).inflate(R.layout.dialog_preferential,
                null);
        ListView lv = dialog_view.findViewById(R.id.lv);
        Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(dialog_view);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // Half the window width in both directions, giving a square dialog.
        p.height = (int) (AppConfig.WIDTH_WIN * 0.5);
        p.width = (int) (AppConfig.WIDTH_WIN * 0.5);
        Window window = dialog.getWindow();
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        window.setAttributes(p);
        window.setGravity(Gravity.CENTER);

        lv.setAdapter(new CommonAdapter<String>(context, R.layout.preferential_item, prefertypes) {

            @Override
            public void convert(ViewHolder holder, String t) {
                holder.setText(R.id.tv_name, t);
                holder.getView(R.id.ll_item).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                        dealPreferential(t);
                    }
                });

            }
        });
        dialog.show();
    }

    /** 选择一个优惠方式后 */
    private void dealPreferential(String t) {
        prefertype = t;
        tv_prefer_type.setText(t);
        // No discount: hide both rows, clear the manual amount, show the full total and store type
        // "0" with discount "100".
        if (TextUtils.equals("无", t)) {
            ll_discount.setVisibility(View.GONE);
            ll_preferential.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            et_preferential.setText("");
            tv_gain_price.setText("￥" + MyUtils.fenToYuan(price_total));
            BillManager.getInstance().discounttype = "0";
            BillManager.getInstance().discount = "100";
        } else if (TextUtils.equals("会员折扣", t)) {
            ll_discount.setVisibility(View.VISIBLE);
            ll_preferential.setVisibility(View.GONE);
            line.setVisibility(View.VISIBLE);
            tv_discount.setText(MyUtils.discountconvert(discount) + "折");
            et_preferential.setText("");
            // Integer division truncates: a total of 10001 at 85 gives 850085 / 100 = 8500 fen.
            // Stored as type "1" with the percent.
            tv_gain_price.setText("￥" + MyUtils.fenToYuan(price_total * discount / 100 + ""));
            BillManager.getInstance().discounttype = "1";
            BillManager.getInstance().discount = discount + "";
        } else if (TextUtils.equals("手动优惠", t)) {
            ll_discount.setVisibility(View.GONE);
            ll_preferential.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            // Manual: discount stays "100" and the reduction travels in preferentialprice, set
            // when the bill button is pressed; the received amount updates only when the field
            // changes.
            BillManager.getInstance().discounttype = "2";
            BillManager.getInstance().discount = "100";
        }
    }

    private void saveOrder(String value) {
        LogUtil.logLzg(BillActivity1.class, value);
        OkGo.post("http://api.store.example/admin/mobile/saveOrder")
                .upJson(value)
                .execute(new DialogCallback(context) {
                    @Override
                    public void onSucess(String s) {
                        // Everything here runs only after the server accepts the order, so a
                        // failed save keeps the bill items for another try.
                        ToastUtil.showShort(BillActivity1.this.context, "开单成功");
                        // 开单成功后，清空开单数据
                        BillManager.getInstance().clearBillItem();
                        IntentFactory.goMainTop(BillActivity1.this.context);
                    }
                });
    }

}
