/*
 * Shows a bottom-anchored dialog for confirming a payment. Its title is built from the plate
 * number, and it also shows the amount and the order type. The entered password goes back to the
 * caller through Listener. The constructor calls init to inflate and wire the views before it
 * fills in the texts, so the views exist when they are set. The password rows appear, and confirm
 * demands a password, only when the type equals 储值卡 or contains 套餐卡. Call setUserid and setMobile
 * before the forget-password link is tapped, and setOnListener before confirm is tapped.
 */
package com.cyrelor.store.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.app.AppConfig;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.utils.ToastUtil;

public class GainDialog {

    private Dialog dialog;

    private EditText et_pwd;
    private LinearLayout ll_pwd, ll_pwd_original;
    private Button bt_cancle;
    private Button bt_sure;
    private TextView tv_title;
    private TextView tv_price;
    private TextView tv_type;
    private TextView tv_forget_pwd;
    private Context context;
    /**
     * Member id handed to the forget-password screen; it stays null until setUserid is called.
     */
    private String id;
    private String mobile;

    /**
     * 确认收款按钮的监听
     */
    private Listener listener;
    /**
     * Order type text; it decides both whether the password rows are shown and whether confirm
     * requires a password.
     */
    private String type;

    /**
     * 构造方法
     *
     * @param context   上下文
     * @param carno     车牌号
     * @param money     待收款金额
     * @param type      订单类型
     */
    public GainDialog(Context context, String carno, String money, String type) {
        this.context = context;
        this.type = type;
        init();
        tv_title.setText("确认收款 " + carno);
        tv_price.setText(money);
        // Same test as in the confirm handler: exactly 储值卡, or any type with 套餐卡 anywhere in it,
        // shows both password rows; every other type hides them.
        if (TextUtils.equals(type, "储值卡") || type.contains("套餐卡")) {
            ll_pwd.setVisibility(View.VISIBLE);
            ll_pwd_original.setVisibility(View.VISIBLE);
        } else {
            ll_pwd.setVisibility(View.GONE);
            ll_pwd_original.setVisibility(View.GONE);
        }
        tv_type.setText(type);
    }

    public void setUserid(String id) {
        this.id = id;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    private void init() {

        // 填充对话框的布局
        View pwd_input_dialog = LayoutInflater.from(context).inflate(R.layout.dialog_sure_gain, null);
        ll_pwd = pwd_input_dialog.findViewById(R.id.ll_pwd);
        ll_pwd_original = pwd_input_dialog.findViewById(R.id.ll_pwd_original);
        et_pwd = pwd_input_dialog.findViewById(R.id.et_pwd);
        bt_cancle = pwd_input_dialog.findViewById(R.id.bt_cancle);
        bt_sure = pwd_input_dialog.findViewById(R.id.bt_sure);
        bt_sure.setText("立即收款");
        tv_title = pwd_input_dialog.findViewById(R.id.tv_title);
        tv_price = pwd_input_dialog.findViewById(R.id.tv_price);
        tv_type = pwd_input_dialog.findViewById(R.id.tv_type);
        tv_forget_pwd = pwd_input_dialog.findViewById(R.id.tv_forget_pwd);
        // 将布局设置给Dialog
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(pwd_input_dialog);
        // Outside taps do not close the dialog, so it ends through cancel, a successful confirm or
        // the back key.
        dialog.setCanceledOnTouchOutside(false);
        // 获取对话框窗体的属性
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // Height is 70% of the window height from AppConfig, truncated by the cast; for example,
        // 1920 gives 1344. Width is the full window width.
        p.height = (int) (AppConfig.HEIGHT_WIN * 0.7);
        p.width = AppConfig.WIDTH_WIN;

        Window window = dialog.getWindow();
        // 将属性设置给窗体
        window.setAttributes(p);
        // Bottom gravity places the full-width dialog along the bottom edge of the screen.
        window.setGravity(Gravity.BOTTOM);


        bt_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        bt_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 确认收款按钮的处理
                String pwd = et_pwd.getText().toString().trim();
                // For other types the password is optional, and an empty string is passed to the
                // listener.
                if (TextUtils.equals(type, "储值卡") || type.contains("套餐卡")) {

                    // The input is trimmed first, so a password made only of spaces counts as
                    // empty and keeps the dialog open with a toast.
                    if (TextUtils.isEmpty(pwd)) {
                        ToastUtil.showShort(context, "请输入密码");
                        return;
                    }
                }
                // The listener runs before dismiss, so it receives the trimmed password while the
                // dialog is still showing.
                listener.Sure(pwd);
                dismiss();
            }
        });


        tv_forget_pwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes whatever id and mobile were last set; each is null if its setter was
                // never called.
                IntentFactory.goMemberPwdForget(id, mobile);
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    private void initData() {

    }


    /**
     * 确认收款按钮的监听者, 传参为输入的原始密码
     */
    public interface Listener {
        /**
         * Receives the trimmed password text, which can be empty for types that do not require
         * one.
         */
        public void Sure(String pwdoriginal);
    }

    /**
     * 设置确认收款按钮的监听
     *
     * @param listener
     */
    public void setOnListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * 显示dialog
     */
    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * 取消dialog
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        // Reports false instead of failing when no dialog object exists.
        return dialog != null ? dialog.isShowing() : false;
    }

}
