/*
 * Lets the user choose how an order is discounted: no discount, a percentage rate fetched for the
 * user, or a typed amount. It then submits the order and either returns to the main order list or
 * opens IntentFactory.goOrderGain. The constructor reads the total in fen from BillManager and
 * builds the views in init. initData then either shows the dialog at once or fetches the user's
 * rate and shows it from the request callbacks. sure turns the choice into discounttype and
 * discount, writes them into the shared BillManager, packs the bill and posts it in saveOrder. The
 * loading flag blocks a second submission until a callback clears it.
 */
package com.cyrelor.store.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyrelor.store.R;
import com.cyrelor.store.app.AppConfig;
import com.cyrelor.store.bean.Orders;
import com.cyrelor.store.bean.UserBean;
import com.cyrelor.store.bill.BillActivity1;
import com.cyrelor.store.bill.BillPreviewActivity;
import com.cyrelor.store.callback.DialogCallback;
import com.cyrelor.store.log.LogUtil;
import com.cyrelor.store.manager.BillManager;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.manager.MyUtils;
import com.cyrelor.store.utils.GsonUtil;
import com.cyrelor.store.utils.ToastUtil;
import com.lzy.okgo.OkGo;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscountTypeDialog implements View.OnClickListener {
    private Activity context;
    private Dialog dialog;
    private ListView lv;
    private Button bt_cancle, bt_sure;
    private TextView tv_price, tv_title, tv_discount;
    private Button bt_bill_gain;
    private LinearLayout ll_null, ll_discount, ll_hand, ll_discount_class;
    private RadioButton rb_null, rb_discount, rb_hand;
    private CheckBox cb_server, cb_goods;
    private EditText et_hand;

    /**
     * Codes used here: "0" no discount, "1" percentage on both fees, "2" typed amount, "3"
     * percentage on the service fee only, "4" percentage on goods only; 3 and 4 are set only
     * inside sure.
     */
    private String discounttype;//优惠方式
    private String preferentialprice;//优惠金额
    private Listener listener;
    /**
     * True from the start of sure until a validation failure or a saveOrder callback resets it;
     * while it is true, both submit buttons only show a toast.
     */
    private boolean loading = false;
    /**
     * Decides what follows a successful save: true returns to the order list, false opens goGain;
     * it is set by whichever button started the submit.
     */
    private boolean isBill = true;

    /**
     * Held in fen as a double, so a typed yuan value with more than two decimals, e.g. 1.234
     * against 5000, leaves a fractional 4876.6 in the price shown.
     */
    private double totalPrice;//总金额

    private String userid;

    /**
     * Rate out of 100 as returned by getDiscount, e.g. 85 means 85% of each chosen fee is charged;
     * sure sets it to 100 for the no-discount and typed-amount modes.
     */
    private int discount;//折扣
    //打折费用  分
    int server_discount;//服务费优惠
    int goods_discount;//商品费优惠
    /**
     * The two *_choose values are what showDiscountPrice subtracts: the full fee discount while
     * its box is checked, and 0 once it is unchecked.
     */
    int server_discount_choose = 0;//选中服务费折扣
    int goods_discount_choose = 0;//选中商品费折扣

    public interface Listener {
        void chooseCoupon(String couponId, int coupreducemoney, String coupcondition);
    }

    public DiscountTypeDialog(Activity context, String userid) {
        this.context = context;
        this.userid = userid;
        //获取总金额 分
        this.totalPrice = BillManager.getInstance().getTotalPriceInt();
        // init must come before initData, which reads and toggles the views it creates.
        init();
        initData();
    }

    private void init() {
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_discounttype, null);
        lv = view.findViewById(R.id.lv);
        bt_cancle = view.findViewById(R.id.bt_cancle);
        bt_sure = view.findViewById(R.id.bt_sure);
        bt_bill_gain = view.findViewById(R.id.bt_bill_gain);
        tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText("选择优惠方式");
        tv_price = view.findViewById(R.id.tv_price);
        tv_price.setText("￥" + MyUtils.fenToYuan(totalPrice));
        rb_null = view.findViewById(R.id.rb_null);
        rb_discount = view.findViewById(R.id.rb_discount);
        rb_hand = view.findViewById(R.id.rb_hand);
        rb_null.setOnClickListener(this);
        rb_discount.setOnClickListener(this);
        rb_hand.setOnClickListener(this);
        tv_discount = view.findViewById(R.id.tv_discount);
        et_hand = view.findViewById(R.id.et_hand);
        ll_discount = view.findViewById(R.id.ll_discount);
        ll_discount_class = view.findViewById(R.id.ll_discount_class);
        ll_null = view.findViewById(R.id.ll_null);
        ll_hand = view.findViewById(R.id.ll_hand);
        ll_discount.setOnClickListener(this);
        ll_null.setOnClickListener(this);
        ll_hand.setOnClickListener(this);
        rb_hand.setOnClickListener(this);
        cb_server = view.findViewById(R.id.cb_server);
        cb_goods = view.findViewById(R.id.cb_goods);

        // The dialog opens with no discount chosen, and the typed-amount field stays disabled
        // until that option is picked.
        rb_null.setChecked(true);
        discounttype = "0";
        et_hand.setEnabled(false);
        if (dialog == null) {
            dialog = new Dialog(context, R.style.dialog);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.height = (int) (AppConfig.HEIGHT_WIN * 0.7);
            layoutParams.width = AppConfig.WIDTH_WIN;
            Window window = dialog.getWindow();
            window.setAttributes(layoutParams);
            window.setGravity(Gravity.BOTTOM);
        }

        bt_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both submit buttons share sure and differ only in the isBill value they set.
                if (!loading) {
                    isBill = true;
                    sure();
                } else {
                    ToastUtil.showShort(context, "正在提交...");
                }
            }
        });
        bt_bill_gain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loading) {
                    isBill = false;
                    sure();
                } else {
                    ToastUtil.showShort(context, "正在提交...");
                }
            }
        });
        et_hand.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i,
                                          int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

                //手工
                if (TextUtils.equals("2", discounttype)) {
                    String price = s.toString().trim();
                    if (price.length() >= 1) {
                        //只输入了小数点时不计算
                        if (price.startsWith(".") && price.length() == 1){

                        }else{
                            //计算优惠金额价格
                            double price_temp = totalPrice - Double.parseDouble(s.toString()) * 100;
                            // The typed value is in yuan, so it is scaled by 100 before it is
                            // subtracted from the fen total; e.g. a total of 5000 and input "12.5"
                            // leave 3750.
                            if (price_temp > 0) {
                                tv_price.setText("￥" + MyUtils.fenToYuan(price_temp));
                            } else {
                                // When the discount would reach or pass the total, the last typed
                                // character is dropped; e.g. a total of 5000 and input "50" give
                                // 0, so the text reverts to "5". setText runs this watcher again
                                // with the shorter text, and that pass updates the price.
                                String text = s.subSequence(0, s.length() - 1).toString();
                                et_hand.setText(text);
                                //让光标指向最后一个
                                et_hand.setSelection(text.length());
                                ToastUtil.showShort(context, "优惠价格过高");
                            }
                        }
                    } else {
                        // An emptied field restores the undiscounted total.
                        tv_price.setText("￥" + MyUtils.fenToYuan(totalPrice));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initData() {
        // Without a user, percentage discount is hidden and the dialog opens at once. Otherwise it
        // is shown from the getDiscount callbacks.
        if (TextUtils.isEmpty(userid)) {
            ll_discount.setVisibility(View.GONE);
            ll_discount_class.setVisibility(View.GONE);
            show();
        } else {
            //查询用户可使用优惠
            try {
                getDiscount();
                // The two checkboxes keep at least one fee discounted: unchecking one while the
                // other's chosen amount is 0 checks it again. That re-check calls this listener
                // again with isChecked true, which restores its amount.
                cb_server.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            server_discount_choose = server_discount;
                        } else {
                            if (goods_discount_choose == 0) {
                                cb_server.setChecked(true);
                                ToastUtil.showShort(context, "至少选择一项打折方式");
                            } else {
                                server_discount_choose = 0;
                            }
                        }
                        showDiscountPrice();
                    }
                });
                cb_goods.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            goods_discount_choose = goods_discount;
                        } else {
                            if (server_discount_choose == 0) {
                                cb_goods.setChecked(true);
                                ToastUtil.showShort(context, "至少选择一项打折方式");
                            } else {
                                goods_discount_choose = 0;
                            }
                        }
                        showDiscountPrice();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示优惠价格
     */
    private void showDiscountPrice() {
        // Subtracts only the chosen fee discounts from the total; e.g. a total of 10000 with 300
        // for service and 450 for goods chosen passes 9250 to fenToYuan.
        tv_price.setText("￥" + MyUtils.fenToYuan(totalPrice - server_discount_choose - goods_discount_choose));
    }


    /**
     * 查询可优惠
     *
     * @throws JSONException
     */
    private void getDiscount() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("userid", userid);
        // Posts the user id as JSON; onSucess expects data to be the rate as an integer string,
        // which parseInt turns into discount.
        OkGo.post("https://store.example/admin/users/getDiscount")
                .upJson(jo)
                .execute(new DialogCallback(context) {
                    @Override
                    public void onSucess(String data) {
                        discount = Integer.parseInt(data);
                        //修改UI
                        onClick(rb_discount);
                        //计算优惠金额
                        server_discount = BillManager.getInstance().getTimePrice() * (100 - discount) / 100;
                        goods_discount = BillManager.getInstance().getAllGoodsPrice() * (100 - discount) / 100;
                        // Both fees start out chosen, to match the boxes checked below.
                        server_discount_choose = server_discount;
                        goods_discount_choose = goods_discount;
                        cb_server.setText("服务打折: -￥" + MyUtils.fenToYuan(server_discount) + " ( " + MyUtils.discountconvert(discount) + "折 )");
                        cb_goods.setText("商品打折: -￥" + MyUtils.fenToYuan(goods_discount) + " ( " + MyUtils.discountconvert(discount) + "折 )");
                        //默认选中
                        cb_server.setChecked(true);
                        cb_goods.setChecked(true);
                        // With a user id, the dialog appears only from this callback or the two
                        // failure callbacks, since show is private.
                        DiscountTypeDialog.this.show();
                    }

                    @Override
                    protected void onFail(String status, String rtnInfo) {
                        super.onFail(status, rtnInfo);
                        // Only the percentage option is hidden; the dialog is shown without it.
                        ll_discount.setVisibility(View.GONE);
                        DiscountTypeDialog.this.show();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // A network error is handled the same way as a failed response.
                        ll_discount.setVisibility(View.GONE);
                        DiscountTypeDialog.this.show();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // All three radios are cleared first and one is checked again below, so exactly one stays
        // checked whichever row or radio was tapped.
        clearChoose();
        switch (v.getId()) {
            case R.id.ll_discount:
            case R.id.rb_discount:
                rb_discount.setChecked(true);
                // discounttype changes before the field is cleared, so the TextWatcher, which acts
                // only for "2", ignores the clearing.
                discounttype = "1";
                et_hand.setText("");
                et_hand.setEnabled(false);
                showDiscountPrice();
                ll_discount_class.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_null:
            case R.id.rb_null:
                rb_null.setChecked(true);
                discounttype = "0";
                et_hand.setText("");
                et_hand.setEnabled(false);
                tv_price.setText("￥" + MyUtils.fenToYuan(totalPrice));
                ll_discount_class.setVisibility(View.GONE);
                break;
            case R.id.ll_hand:
            case R.id.et_hand:
            case R.id.rb_hand:
                rb_hand.setChecked(true);
                discounttype = "2";
                // Any typed text is kept, but the price shown goes back to the undiscounted total
                // until the field changes again.
                et_hand.setEnabled(true);
                tv_price.setText("￥" + MyUtils.fenToYuan(totalPrice));
                ll_discount_class.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void clearChoose() {
        rb_null.setChecked(false);
        rb_discount.setChecked(false);
        rb_hand.setChecked(false);
    }

    protected void sure() {
        loading = true;
        if (TextUtils.equals("0", discounttype)) {
            discount = 100;
        } else if (rb_discount.isChecked()) {//打折
            boolean isserver = cb_server.isChecked();
            boolean isgoods = cb_goods.isChecked();
            if (isserver && isgoods) {//都打
                discounttype = "1";
            } else if (isserver || isgoods) {
                if (isserver && !isgoods) {//仅服务费打
                    discounttype = "3";
                } else if (!isserver && isgoods) {//仅商品费打
                    discounttype = "4";
                }
            } else {
                ToastUtil.showShort(context, "请选着折扣类型");
                loading = false;
                return;
            }
        } else if (TextUtils.equals("2", discounttype)) {//手工
            // The typed-amount mode sends rate 100, so only the typed amount lowers the price.
            discount = 100;
            String hand = et_hand.getText().toString().trim();
            //判断是否为空
            if (TextUtils.isEmpty(hand)) {
                ToastUtil.showShort(context, "请输入优惠价格");
                loading = false;
                return;
            }
            //转为分
            double hand_double;
            try {
                hand_double = Double.parseDouble(hand);
            } catch (NumberFormatException e) {
                hand_double = 0;
            }
            // Zero, or text that is not a number such as a lone ".", is rejected like an empty
            // field.
            if (hand_double==0){
                ToastUtil.showShort(context, "请输入优惠价格");
                loading = false;
                return;
            }
            // Rounded to the nearest fen, e.g. "15.5" becomes 1550 and is stored as a string.
            int price = (int) Math.round(hand_double * 100);
            preferentialprice = price + "";
            // Only this branch writes preferentialprice to BillManager; the other modes leave its
            // current value as it is.
            BillManager.getInstance().preferentialprice = preferentialprice;
        }

        // These fields go into the shared BillManager instance before packBillData is called to
        // build the request body.
        BillManager.getInstance().discounttype = discounttype;
        BillManager.getInstance().discount = discount + "";
        String billData = BillManager.getInstance().packBillData();
        saveOrder(billData);
    }

    public void setOnListener(Listener listener) {
        this.listener = listener;
    }

    private void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null ? dialog.isShowing() : false;
    }

    //上传订单信息
    private void saveOrder(String billData) {
        // Set again so the flag stays true for the whole request; each of the three callbacks
        // clears it.
        loading = true;
        LogUtil.logLzg(BillActivity1.class, "开单json:" + billData);
        OkGo.post("https://store.example/admin/mobile/saveOrder")
                .upJson(billData)
                .execute(new DialogCallback(context) {
                    @Override
                    public void onSucess(String data) {
                        // On success the dialog closes first. Then either the bill is cleared and
                        // the order list opened, or the returned order goes to goGain.
                        DiscountTypeDialog.this.dismiss();
                        if (isBill) {//开单
                            ToastUtil.showShort(context, "开单成功");
                            // Bill items are cleared only after a successful save, so a failed
                            // submission keeps them for another try.
                            BillManager.getInstance().clearBillItem();
                            IntentFactory.goMainTopOrder(context, 0);
                        } else {
                            goGain(data);
                        }
                        loading = false;
                    }

                    @Override
                    protected void onFail(String status, String rtnInfo) {
                        super.onFail(status, rtnInfo);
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
     * context must be a BillPreviewActivity, or the cast throws. This runs only when isBill is
     * false, so from is always "2". userinfo is a JSON string, and mobile stays empty when it is
     * absent or empty.
     */
    private void goGain(String data) {
        ((BillPreviewActivity) context).finish();
        // data is the saved order's JSON from the saveOrder success callback; Gson maps it into
        // Orders, whose fields feed the call below.
        Orders bean = GsonUtil.jsonToBean(data, Orders.class);
        String from = "1";
        if (!isBill) {//开单预览单
            from = "2";
        }
        //获得用户电话
        String mobile = "";
        if (!TextUtils.isEmpty(bean.userinfo)) {
            UserBean userinfo = JSON.parseObject(bean.userinfo, UserBean.class);
            mobile = userinfo.mobile;
        }
        // Numeric fields become strings by joining them with "" before they are passed to
        // IntentFactory.goOrderGain.
        IntentFactory.goOrderGain(bean.getGuid() + "", bean.getOrderstype(), bean.getPayprice() + "", bean.getArrearsprice() + "", bean.getPreferentialprice() + "", bean.getUserid() + "", 0, from, bean.getCarno(), mobile);
    }
}
