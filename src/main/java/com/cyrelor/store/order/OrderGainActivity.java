/*
 * Collects payment for an order. Amounts in fen arrive as intent strings, and calculatePrice works
 * out the amount still due from the list price minus the existing discount, an optional coupon and
 * a typed small discount. The text watcher and the coupon dialog both call it again when those
 * inputs change. For pay type 0, a balance fetched by checkBalance must cover the amount due
 * before the password dialog opens. Confirming that dialog posts the order, then finishes, opens
 * the success screen and posts an EventBus event carrying flag.
 */
package com.cyrelor.store.order;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyrelor.store.R;
import com.cyrelor.store.base.PayTypeChoose;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.Event;
import com.cyrelor.store.bean.UserJKCoupon;
import com.cyrelor.store.callback.DialogCallback;
import com.cyrelor.store.dialog.CouponDialog;
import com.cyrelor.store.dialog.GainDialog;
import com.cyrelor.store.log.LogUtil;
import com.cyrelor.store.manager.BillManager;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.manager.MyUtils;
import com.cyrelor.store.utils.ToastUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class OrderGainActivity extends TitleActivity{
    @ViewInject(R.id.fl_content)
    private FrameLayout fl_content;
    @ViewInject(R.id.tv_price)
    private TextView tv_price;
    @ViewInject(R.id.tv_prefer_type)
    private TextView tv_prefer_type;
    @ViewInject(R.id.tv_discount_all)
    private TextView tv_discount_all;
    @ViewInject(R.id.tv_payprice)
    private TextView tv_payprice;
    @ViewInject(R.id.et_remark)
    private EditText et_remark;

    //优惠活动
    @ViewInject(R.id.ll_prefer_type)
    private LinearLayout ll_prefer_type;
    @ViewInject(R.id.tv_prefer_money)
    private TextView tv_prefer_money;

    //小额优惠
    @ViewInject(R.id.ll_small_prefer)
    private LinearLayout ll_small_prefer;

    /**
     * Small discount in fen. It is kept as a double but holds a whole number, because the watcher
     * stores a Math.round result; it is 0 when the field is empty or only ".".
     */
    private double price_small_prefer;
    @ViewInject(R.id.et_small_prefer)
    private EditText et_small_prefer;
    /**
     * Amount still due in fen, recomputed by calculatePrice. It may go negative, and showBalance
     * and the password dialog's listener both read its latest value.
     */
    private long arrearsprice;
    private long payprice;
    private long preferentialprice;
    private String id;
    private String orderstype;
    private String userid;
    private int flag;
    String from;
    private PayTypeChoose payTypeChoose;

    @ViewInject(R.id.ll_coupon)
    private LinearLayout ll_coupon;
    @ViewInject(R.id.tv_coupon_title)
    private TextView tv_coupon_title;
    @ViewInject(R.id.tv_coupon_money)
    private TextView tv_coupon_money;
    /**
     * Id of the chosen coupon; empty means none, and orderGain then omits the userJKCoupon object.
     * couponprice is that coupon's amount in fen.
     */
    private String couponid="";
    private long couponprice=0;
    private boolean isCanMix=true;//是否允许小额减免

    String mobile;

    @OnClick({R.id.ll_coupon,R.id.bt_sure,R.id.ll_small_prefer})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.bt_sure://确定收款
                // For pay type 0 the balance is checked again against the current amount due, so
                // discounts changed after the first check are counted.
                if(payTypeChoose.getPaytype()==0){//判断余额
                    if (showBalance())
                        showGainDialog();
                }else{
                    showGainDialog();
                }
                break;
            case R.id.ll_coupon:
                // Coupons are looked up by user id, so without one there is nothing to query.
                if(TextUtils.isEmpty(userid)){
                    showToast("没有优惠券");
                }else{
                    getCouponList();
                }
                break;
        }
    }


    @Override
    protected void onBackClick(View backwardView) {
        super.onBackClick(backwardView);
        // When from is "2" (a held bill), the held items are cleared and
        // IntentFactory.goMainTopOrder is called with 0, after the normal back handling.
        if (TextUtils.equals("2", from)) {
            //挂单收款
            BillManager.getInstance().clearBillItem();
            IntentFactory.goMainTopOrder(context, 0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (TextUtils.equals("2", from)) {
            //挂单收款
            BillManager.getInstance().clearBillItem();
            IntentFactory.goMainTopOrder(context, 0);
        }
    }

    @Override
    protected void setView() {
        setContentView(R.layout.act_order_gain);
        et_small_prefer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String price = s.toString().trim();
                if (!TextUtils.isEmpty(price)) {
                    //只输入了小数点
                    if (price.startsWith(".") && price.length() == 1) {
                        price_small_prefer = 0;
                    } else {
                        // Typed yuan is converted to fen, e.g. "2.5" gives 250.0, rounded to the
                        // nearest fen.
                        price_small_prefer = Math.round(Double.parseDouble(price) * 100);
                    }
                } else {
                    price_small_prefer = 0;
                }
                calculatePrice();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void setData() {
        super.setData();
        id = getIntent().getStringExtra("id");
        orderstype = getIntent().getStringExtra("orderstype");
        userid = getIntent().getStringExtra("userid");
        flag = getIntent().getIntExtra("flag", 0);
        from = getIntent().getStringExtra("from");

        // Each of the three amounts must be a numeric string in fen, or Long.parseLong throws
        // NumberFormatException. The arrearsprice read here is replaced by calculatePrice just
        // below.
        payprice = Long.parseLong(getIntent().getStringExtra("payprice"));
        arrearsprice = Long.parseLong(getIntent().getStringExtra("arrearsprice"));
        preferentialprice = Long.parseLong(getIntent().getStringExtra("preferentialprice"));
        String carno = getIntent().getStringExtra("carno");
        mobile = getIntent().getStringExtra("mobile");
        if (TextUtils.isEmpty(carno)) {
            setTitle("收款");
        } else {
            setTitle("收款 (" + carno + ")");
        }
        // Created before checkBalance starts, because the balance callback reports through
        // payTypeChoose.
        payTypeChoose = new PayTypeChoose(context, fl_content, orderstype);
        calculatePrice();
        // Without an order id the balance is never fetched and stays 0, so pay type 0 then passes
        // showBalance only when the amount due is zero or negative.
        if(!TextUtils.isEmpty(id))
            checkBalance();

    }

    /***************
     * 计算价格
     ******************/
    protected void calculatePrice() {
        // For example, 10000 - 1000 - 500 - (long)250.0 = 8250. A negative result is still stored
        // and only warned about here; the confirm listener blocks payment.
        arrearsprice = payprice - preferentialprice-couponprice - (long) price_small_prefer;
        if (arrearsprice < 0) {
            showToast("优惠价格过高");
        }
        tv_price.setText("￥" + MyUtils.fenToYuan(arrearsprice));
        // This row shows only the intent's preferentialprice; the coupon amount is shown by
        // tv_coupon_money, and the small discount appears only in the total below.
        tv_prefer_money.setText("-￥" + MyUtils.fenToYuan(preferentialprice));
        // Uses the same small discount, so the amount due plus the total discount always
        // equals payprice.
        long discount_all=preferentialprice+couponprice+(long)price_small_prefer;
        tv_discount_all.setText("(共优惠-￥"+MyUtils.fenToYuan(discount_all)+")");
        tv_payprice.setText("￥"+MyUtils.fenToYuan(payprice));
    }


    /*****************余额判断********************/
    private void checkBalance() {
        // The order id string itself is the JSON body. The response data is parsed as a long
        // balance and checked against the current amount due.
        PostRequest request = OkGo.post("https://www.store.example/admin/trade/order/checkstoreuseraccount").upJson(id);
        request.execute(new DialogCallback(context) {
            @Override
            public void onSucess(String data) {
                balance = Long.parseLong(data);
                showBalance();
            }
        });
    }
    private long balance=0;
    private boolean showBalance(){
        boolean isSucess=false;
        // For example, a balance of 5000 against 8250 due marks the balance short and returns
        // false, so the confirm click opens no password dialog; equal values pass.
        if(balance>=arrearsprice){//余额充足
            payTypeChoose.setBalance(balance,"余额");
            isSucess=true;
        }else{//余额不足
            payTypeChoose.setBalance(balance,"余额不足");
            showToast("储值卡余额不足");
            isSucess=false;
        }
        return isSucess;
    }

    /****************弹出密码对话框********************/
    private void showGainDialog() {
        // The amount shown is the formatted text of tv_price, so it reflects the last
        // calculatePrice run.
        GainDialog gainDialog = new GainDialog(context, "", tv_price.getText().toString(), payTypeChoose.getPaytypeName());
        gainDialog.setUserid(userid);
        gainDialog.setMobile(mobile);
        gainDialog.setOnListener(new GainDialog.Listener() {
            @Override
            public void Sure(String pwd) {
                // calculatePrice only warns about a negative amount due, so such an order is
                // refused here.
                if(arrearsprice>=0){
                    orderGain(pwd);
                }else{
                    showToast("优惠价格过高");
                }
            }
        });
        gainDialog.show();
    }


    /*******************获取优惠券********************/
    private void getCouponList(){
        HashMap<String,String>params=new HashMap<>();
        params.put("userid",userid);
        String json=new JSONObject(params).toString();
        PostRequest request=OkGo.post("https://www.store.example/admin/jk/userjkcouponlistbyuserid").upJson(json);
        request.execute(new DialogCallback(context) {
            @Override
            public void onSucess(String data) {
                dealCouponData(data);
            }
        });
    }

    //处理优惠券数据
    private void dealCouponData(String data){
        List<UserJKCoupon>datas= JSON.parseArray(data,UserJKCoupon.class);
        if(datas.size()<=0){
            showToast("没有优惠券");
        }else{
            List<UserJKCoupon>datas_fit=new ArrayList<>();
            for(UserJKCoupon userJKCoupon:datas){
                // A coupon qualifies when its threshold does not exceed payprice, the price before
                // any discount. For payprice 10000, a threshold of 10000 qualifies and 12000 does
                // not.
                if(payprice>=userJKCoupon.getCoupon().getConditionPrice()){
                    datas_fit.add(userJKCoupon);
                }
            }
            if(datas_fit.size()<=0){
                showToast("没有可用优惠券");
            }else{
                showCouponDialog(datas_fit);
            }
        }
    }

    //展示优惠券对话框
    protected void showCouponDialog(List<UserJKCoupon>datas_fit){
        CouponDialog couponDialog=new CouponDialog(context, datas_fit);
        couponDialog.setOnListener(new CouponDialog.Listener() {
            @Override
            public void chooseCoupon(UserJKCoupon data) {
                // An empty id stands for choosing no coupon. The small-discount row is shown again
                // because an earlier coupon may have hidden it.
                if(TextUtils.isEmpty(data.getId())){//选择不使用优惠券
                    clearCoupon();
                    ll_small_prefer.setVisibility(View.VISIBLE);
                    LogUtil.logLzg("不使用优惠券");
                }else{//选择优惠券
                    couponid = data.getId();
                    tv_coupon_title.setText("满￥"+MyUtils.fenToYuan(data.getCoupon().getConditionPrice())+"减￥"+MyUtils.fenToYuan(data.getCoupon().getPrice()));
                    couponprice=data.getCoupon().getPrice();
                    tv_coupon_money.setText("-￥"+MyUtils.fenToYuan(couponprice));
                    // A coupon that cannot be combined clears the small discount. setText("") also
                    // fires the watcher, which sets it to 0 and recalculates. Choosing a coupon
                    // replaces any earlier one, since only one id and amount are kept.
                    if(!data.getCoupon().isCanMix()){
                        //不允许小额减免
                        isCanMix=false;
                        price_small_prefer=0;
                        et_small_prefer.setText("");
                        ll_small_prefer.setVisibility(View.GONE);
                    }else{
                        //允许小额减免
                        isCanMix=true;
                        ll_small_prefer.setVisibility(View.VISIBLE);
                    }
                }
                calculatePrice();
            }
        });
        couponDialog.show();
    }
    //清空优惠券
    private void clearCoupon(){
        // The empty id drops the coupon from the orderGain request, and a couponprice of 0 removes
        // it from calculatePrice.
        couponid="";
        tv_coupon_title.setText("");
        tv_coupon_money.setText("");
        couponprice=0;
    }

    /*****************接口服务******************/
    private void orderGain(String pwd) {
        com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
        params.put("guid", id);
        params.put("paytype", payTypeChoose.getPaytype() + "");
        params.put("remarks", et_remark.getText().toString().trim());
        // Only the typed small discount is sent as preferentialprice. The coupon is sent by id
        // alone, and the intent's preferentialprice is not included.
        params.put("preferentialprice", (long) price_small_prefer);
        //优惠券参数
        if(!TextUtils.isEmpty(couponid)){
            com.alibaba.fastjson.JSONObject jo=new com.alibaba.fastjson.JSONObject();
            jo.put("id",couponid);
            params.put("userJKCoupon",jo);
        }
        // The password is sent only when the pay type's name is "储值卡".
        if (TextUtils.equals("储值卡", payTypeChoose.getPaytypeName())) {
            params.put("paycode", pwd);
        }
        // The body is serialized here, before the logging object drops paycode.
        String json = JSON.toJSONString(params);
        //日志中不输出支付密码
        com.alibaba.fastjson.JSONObject logParams = new com.alibaba.fastjson.JSONObject(params);
        logParams.remove("paycode");
        LogUtil.logLzg(context.getClass(),"订单收款json:"+JSON.toJSONString(logParams));
        PostRequest request = OkGo.post("https://www.store.example/admin/mobile/payOrder").upJson(json);
        request.execute(new DialogCallback(context) {
            @Override
            public void onSucess(String data) {
                ToastUtil.showShort(context, "成功");
                finish();
                // The success screen receives from and userid, and event 10002 carries flag as
                // text.
                IntentFactory.goGainSuccess(from, userid);
                EventBus.getDefault().post(new Event(10002,flag+""));
            }
        });

    }

}
