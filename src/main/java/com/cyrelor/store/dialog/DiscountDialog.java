/*
 * Shows a modal, anchored to the bottom of the screen, in which a price is edited and returned
 * through Listener.Sure as whole fen. The constructor builds the view in init and fills the field
 * from the given price string. The caller then sets a listener and calls show. The confirm button
 * checks the text, multiplies it by 100, closes the dialog and only then reports the result.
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
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.app.AppConfig;
import com.cyrelor.store.manager.MyUtils;
import com.cyrelor.store.utils.ToastUtil;

/**
 * 手工录入优惠价对话框
 */

public class DiscountDialog {
    private Context context;
    private EditText et_hand_price;
    private TextView tv_title;
    private Dialog dialog;
    private Button bt_cancle, bt_sure;

    /**
     * Receives the confirmed amount; it must be set before the confirm button is tapped, since
     * Sure is called on it without a check.
     */
    private Listener listener;

    public interface Listener {
        void Sure(int price);
    }

    public void setOnListener(Listener listener) {
        this.listener = listener;
    }

    public DiscountDialog(Context context, String price) {
        this.context = context;
        // init creates et_hand_price, so it has to run before the field is filled below.
        init();

        et_hand_price.setText(MyUtils.fenToYuan(price));
        // Puts the cursor after the prefilled text so that typing appends to it.
        et_hand_price.setSelection(MyUtils.fenToYuan(price).length());
    }

    private void init() {
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_discount, null);
        bt_cancle = view.findViewById(R.id.bt_cancle);
        bt_sure = view.findViewById(R.id.bt_sure);
        bt_sure.setText("确  认");
        tv_title = view.findViewById(R.id.tv_title);
        et_hand_price = view.findViewById(R.id.et_hand_price);
        tv_title.setText("优惠");
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(view);
        // Touches outside the dialog do not close it, so a price is ended only through the buttons
        // or a back press.
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Height is 70% of AppConfig.HEIGHT_WIN, truncated to int, e.g. 1920 gives 1344; the width
        // takes the full AppConfig.WIDTH_WIN.
        layoutParams.height = (int) (AppConfig.HEIGHT_WIN * 0.7);
        layoutParams.width = AppConfig.WIDTH_WIN;
        Window window = dialog.getWindow();
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.BOTTOM);

        bt_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //获得输入金额
                String hand = et_hand_price.getText().toString().trim();
                //判断是否为空
                if (TextUtils.isEmpty(hand)) {
                    ToastUtil.showShort(context, "请输入优惠价格");
                    return;
                }
                //转为分
                double hand_double;
                // Text that Double cannot parse, such as a lone "." or "1.2.3", gets the same
                // prompt as an empty field and leaves the dialog open.
                try {
                    hand_double = Double.parseDouble(hand);
                } catch (NumberFormatException e) {
                    ToastUtil.showShort(context, "请输入优惠价格");
                    return;
                }
                // Rounded to the nearest fen, e.g. "12.5" becomes 1250 and "0.29" becomes 29.
                int price = (int) Math.round(hand_double * 100);
                // The dialog closes before the listener runs, so whatever the listener opens
                // appears without this dialog still showing.
                dismiss();
                listener.Sure(price);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });

    }


    public void show() {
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
}
