/*
 * Shows one coupon passed in through the intent, and lets the store enable or disable it, add to
 * its issued count, show or share its QR code and open its claim records. setData reads the coupon
 * into bean, and fillData copies its fields into the text views. The status and count handlers
 * send requests and, on success, update both the views and bean. The status checkbox does not keep
 * a tap; it changes only after the confirmation dialog and the server call in changeStatus
 * succeed.
 */
package com.cyrelor.store.coupon;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrelor.store.R;
import com.cyrelor.store.app.AppConfig;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.JKCoupon;
import com.cyrelor.store.callback.DialogCallback;
import com.cyrelor.store.dialog.CommonDialog;
import com.cyrelor.store.log.LogUtil;
import com.cyrelor.store.manager.DialogFactory;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.manager.MyUtils;
import com.cyrelor.store.manager.ShareUtil;
import com.cyrelor.store.manager.StoreUserManager;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;

public class StoreCouponDetailActivity extends TitleActivity {

    @ViewInject(value = R.id.tv_store_name)
    private TextView tv_store_name;

    @ViewInject(value = R.id.tv_coupon_name)
    private TextView tv_coupon_name;

    @ViewInject(value = R.id.tv_price)
    private TextView tv_price;

    @ViewInject(value = R.id.tv_num)
    private TextView tv_num;

    @ViewInject(value = R.id.tv_limit)
    private TextView tv_limit;

    @ViewInject(value = R.id.tv_condition)
    private TextView tv_condition;

    @ViewInject(value = R.id.tv_mix)
    private TextView tv_mix;

    @ViewInject(value = R.id.tv_range)
    private TextView tv_range;

    @ViewInject(value = R.id.tv_other)
    private TextView tv_other;

    @ViewInject(value = R.id.tv_time)
    private TextView tv_time;

    @ViewInject(value = R.id.tv_available_week)
    private TextView tv_available_week;

    @ViewInject(value = R.id.tv_available_days)
    private TextView tv_available_days;

    @ViewInject(value = R.id.cb_status)
    private CheckBox cb_status;

    @ViewInject(value = R.id.bt_edit)
    private Button bt_edit;

    @ViewInject(value = R.id.bt_qr)
    private Button bt_qr;


    /**
     * Coupon being shown, read from the "data" intent extra in setData. Every click handler and
     * request reads it, and updateNum writes its num field, so it must be set before any button is
     * tapped.
     */
    JKCoupon bean;

    @OnClick(value = {R.id.bt_qr, R.id.bt_share, R.id.cb_status, R.id.bt_edit ,R.id.bt_record})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.bt_qr:
                DialogFactory.showQrCodeDialog(context,bean.getQrcode());
                break;
            case R.id.bt_share:
                ShareUtil.showShare(context,bean.getQrcode(),bean.getName(), StoreUserManager.getStoreName());
                break;
            // A CheckBox toggles itself before the click listener runs, so isChecked() here is the
            // state the user asked for. The toggle is undone at once and that wanted state goes to
            // the dialog. For example, tapping an unchecked box makes it checked, so the box is
            // reset to unchecked and "enable" is confirmed.
            case R.id.cb_status:
                if (cb_status.isChecked()){
                    cb_status.setChecked(false);
                    showChangeStatusDialog(true);
                }else {
                    cb_status.setChecked(true);
                    showChangeStatusDialog(false);
                }
                break;
            case R.id.bt_edit:
                showUpdateNumDialog();
                break;
            case R.id.bt_record:
                // The coupon id selects which coupon's records the next screen shows.
                IntentFactory.goCouponRecord(this,bean.getId());
                break;
        }
    }

    @Override
    protected void setView() {
        setContentView(R.layout.act_store_coupon_detail);
        setTitle("");
    }

    @Override
    protected void setData() {
        super.setData();
        // fillData dereferences bean without a null check, so this extra must hold a JKCoupon.
        bean = (JKCoupon) getIntent().getSerializableExtra("data");
        fillData();
    }

    /**
     * 填充数据
     */
    private void fillData() {
        tv_store_name.setText(StoreUserManager.getStoreName());
        tv_coupon_name.setText(bean.getName());
        // The stored price is divided by 100 before display, and "" is appended to turn the number
        // into text.
        tv_price.setText(bean.getPrice() / 100 + "");
        tv_num.setText(bean.getNum() + "");
        tv_limit.setText("每人限领" + bean.getNumPerUser() + "张");
        // conditionPrice is boxed as a Long and passed to MyUtils.fenToYuan. The result fills the
        // "usable when spending at least X yuan" label.
        tv_condition.setText("满" + MyUtils.fenToYuan(Long.valueOf(bean.getConditionPrice())) + "元可用");
        tv_mix.setText(bean.isCanMix() ? "可以" : "不可");
        // TextUtils.isEmpty treats both null and "" as empty, and either one gives the store-wide
        // label. Otherwise the scope text is quoted in the label.
        if (!TextUtils.isEmpty(bean.getItemScope())) {
            tv_range.setText("仅限" + bean.getItemScope() + "可用");
        } else {
            tv_range.setText("全场通用");
        }
        tv_other.setText(bean.getInstruction());
        // An availableDays of 0 selects the fixed start–end window. Any other value shows a
        // validity of that many days after claiming. Both tv_time and tv_available_days get the
        // same text.
        if (bean.getAvailableDays() == 0) {
            tv_time.setText(bean.getStart() + " 至 " + bean.getEnd());
            tv_available_days.setText(bean.getStart() + " 至 " + bean.getEnd());
        } else {
            tv_time.setText("领取后" + bean.getAvailableDays() + "天有效");
            tv_available_days.setText("领取后" + bean.getAvailableDays() + "天有效");
        }
        // Each weekday digit is found with contains, so the order and separators in the string do
        // not matter: digit 0 is Monday, up to 6 for Sunday. For example, "0,2,6" yields 周一、周三、周日.
        String week = bean.getAvailableInWeek();
        StringBuilder sb = new StringBuilder();
        if (week.contains("0")) {
            sb.append("周一、");
        }
        if (week.contains("1")) {
            sb.append("周二、");
        }
        if (week.contains("2")) {
            sb.append("周三、");
        }
        if (week.contains("3")) {
            sb.append("周四、");
        }
        if (week.contains("4")) {
            sb.append("周五、");
        }
        if (week.contains("5")) {
            sb.append("周六、");
        }
        if (week.contains("6")) {
            sb.append("周日");
        }

        tv_available_week.setText(sb.toString());

        // A status of 1 checks the box, and any other value leaves it unchecked; changeStatus
        // sends the same 1/0 coding. getStatus returns a boxed value that is unboxed here.
        cb_status.setChecked(1 == bean.getStatus().intValue());

    }

    /**
     * 是否确认启用停用
     *
     * @param open
     */
    private void showChangeStatusDialog(final boolean open) {
        // open is the state the user asked for, taken from the click handler after it reset the
        // box, so true asks to enable.
        String msg;
        if (open) {
            msg = "确定启用？";
        } else {
            msg = "确定停用？";
        }

        CommonDialog dialog = new CommonDialog(this, msg);
        dialog.setOnDiaLogListener(new CommonDialog.OnDialogListener() {
            @Override
            public void dialogPositiveListener(View customView, DialogInterface dialogInterface, int which) {
                if (open) {
                    changeStatus(true);
                } else {
                    changeStatus(false);
                }
            }

            // Cancelling needs no action, because onclick already reverted the tap and the
            // checkbox shows the old state.
            @Override
            public void dialogNegativeListener(View customView, DialogInterface dialogInterface, int which) {

            }
        });
        dialog.showDialog();
    }

    /**
     * 启用停用
     *
     * @param open
     */
    private void changeStatus(final boolean open) {

        // The server receives 1 for enabled and 0 for disabled, matching the check in fillData.
        int status;
        if (open) {
            status = 1;
        } else {
            status = 0;
        }
        JSONObject jo = new JSONObject();
        jo.put("id", bean.getId());
        jo.put("status", status);
        String json = JSON.toJSONString(jo);
        LogUtil.logLzg("启用停用：" + json);
        OkGo.<String>post("http://api.store.example/admin/jk/changeStatus")
                .upJson(json)
                .execute(new DialogCallback(context) {
                    @Override
                    public void onSucess(String data) {

                        // The checkbox is set only here, after the server accepts the change, so a
                        // request that fails leaves the old state showing.
                        if (open) {
                            cb_status.setChecked(true);
                            showToast("启用成功");
                        } else {
                            cb_status.setChecked(false);
                            showToast("停用成功");
                        }
                    }
                });
    }


    /**
     * 弹出修改优惠券数量的输入框
     */
    private void showUpdateNumDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_coupon_num, null);

        final EditText et_num = view.findViewById(R.id.et_num);
        final Button bt_cancle = view.findViewById(R.id.bt_cancle);
        final Button bt_sure = view.findViewById(R.id.bt_sure);

        et_num.setText("");

        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        // The dialog width is 80% of AppConfig.WIDTH_WIN, cast to int; for example, 1080 gives
        // 864.
        p.width = (int) (AppConfig.WIDTH_WIN * 0.8);
        Window window = dialog.getWindow();
        window.setAttributes(p);
        window.setGravity(Gravity.CENTER);
        dialog.show();

        bt_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input, values of 0 or less and numbers past the int range get the same
                // toast and keep the dialog open. It closes only after a positive number is handed
                // to updateNum.
                final String num = et_num.getText().toString().trim();
                try {
                    if (TextUtils.isEmpty(num)) {
                        showToast("请填写新增数量");
                    } else if (Integer.parseInt(num) > 0) {
                        // num has already parsed here as a positive int, so the parseInt calls in
                        // updateNum and its callback see the same value.
                        updateNum(num);
                        dialog.dismiss();
                    } else {
                        showToast("请填写新增数量");
                    }
                } catch (NumberFormatException e) {
                    showToast("请填写新增数量");
                }
            }
        });
    }


    /**
     * 修改数量
     */
    private void updateNum(final String num) {
        // The request carries the new total, not the amount added: with num 50 and an input of 20
        // it sends 70.
        OkGo.<String>get("http://api.store.example/admin/jk/updatenum")
                .params("id", bean.getId())
                .params("num", bean.getNum() + Integer.parseInt(num))
                .execute(new DialogCallback(context) {
                    @Override
                    public void onSucess(String data) {
                        showToast("发行数量新增成功");
                        // The view is set from the old bean.num before the field is increased.
                        // Swapping these two lines would show 90 instead of 70 in the example
                        // above.
                        tv_num.setText((bean.getNum() + Integer.parseInt(num)) + "");
                        bean.num += Integer.parseInt(num);
                    }
                });
    }


}
