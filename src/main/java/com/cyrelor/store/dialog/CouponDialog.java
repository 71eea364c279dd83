/*
 * Bottom-sheet dialog listing coupons through CouponAdatper, either to pick one or, in look mode,
 * only to view them. The constructors store the list and mode, build the dialog in init and bind
 * the adapter in initData. Choices reach the caller through the Listener set with setOnListener;
 * the confirm button and the "no coupon" row both call it after closing the dialog.
 */
package com.cyrelor.store.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.adapter.CouponAdatper;
import com.cyrelor.store.app.AppConfig;
import com.cyrelor.store.bean.UserJKCoupon;
import com.cyrelor.store.utils.ToastUtil;

import java.util.List;

/**
 * 优惠券dialog
 */
public class CouponDialog {

    private Context context;
    private Dialog dialog;
    private ListView lv;
    private CouponAdatper adapter;
    private List<UserJKCoupon> datas;
    private Button bt_cancle, bt_sure;
    private Listener listener;
    private TextView tv_no_coupon;
    /**
     * Read by init and initData, so it must be assigned before they run, as the three-argument
     * constructor does.
     */
    private boolean look = false;//true查看优惠券

    public CouponDialog(Context context, List<UserJKCoupon> datas) {
        this.context = context;
        this.datas = datas;
        init();
        initData();
    }

    public CouponDialog(Context context, List<UserJKCoupon> datas, boolean look) {
        this.context = context;
        this.datas = datas;
        this.look = look;
        init();
        initData();
    }


    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_coupon, null);

        lv = view.findViewById(R.id.lv);
        bt_cancle = view.findViewById(R.id.bt_cancle);
        bt_sure = view.findViewById(R.id.bt_sure);
        tv_no_coupon = view.findViewById(R.id.tv_no_coupon);
        TextView tv_title = view.findViewById(R.id.tv_title);
        LinearLayout ll_no = view.findViewById(R.id.ll_no);

        // Look mode hides the confirm button and the "no coupon" row and replaces the title, so
        // the dialog only shows the list.
        if (look) {
            bt_sure.setVisibility(View.GONE);
            ll_no.setVisibility(View.GONE);
            tv_title.setText("优惠券");
        } else {
            bt_sure.setVisibility(View.VISIBLE);
            ll_no.setVisibility(View.VISIBLE);
        }

        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        // The height is 70% of AppConfig.HEIGHT_WIN and the width is the full AppConfig.WIDTH_WIN,
        // pinned to the bottom; for example, a height of 2000 gives 1400.
        p.height = (int) (AppConfig.HEIGHT_WIN * 0.7);
        p.width = AppConfig.WIDTH_WIN;
        Window window = dialog.getWindow();
        window.setAttributes(p);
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
                // When the adapter's getCoupon returns null, the dialog stays open and shows a
                // toast instead of calling the listener.
                UserJKCoupon data = adapter.getCoupon();
                if (data != null) {
                    dismiss();
                    listener.chooseCoupon(data);
                } else {
                    ToastUtil.showShort(context, "请选择优惠券");
                }
            }
        });

        tv_no_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Passes a new, empty UserJKCoupon rather than null, so the listener always
                // receives an object.
                listener.chooseCoupon(new UserJKCoupon());
            }
        });
    }

    private void initData() {
        if (adapter == null) {
            adapter = new CouponAdatper(context, R.layout.coupon_item, datas);
            adapter.setLook(look);
            lv.setAdapter(adapter);
        } else {
            adapter.update(datas);
        }

    }


    /**
     * Must be called before the user can confirm or pick "no coupon", since both handlers call
     * listener directly.
     */
    public void setOnListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void chooseCoupon(UserJKCoupon coupon);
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

}
