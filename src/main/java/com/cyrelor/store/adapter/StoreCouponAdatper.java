/*
 * Shows store coupons and lets the user pick one. A tap stores the coupon in data and its list
 * index in position, then redraws so only the row at that index gets the blue outline. getCoupon
 * returns the pick, or null before any tap. The texts for minimum spend, validity and whether the
 * coupon combines with other offers are chosen per coupon in convert.
 */
package com.cyrelor.store.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.bean.JKCoupon;
import com.cyrelor.store.manager.MyUtils;
import com.cyrelor.store.manager.StoreUserManager;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.List;

public class StoreCouponAdatper extends CommonAdapter<JKCoupon> {

    private Context context;
    private List<JKCoupon> datas;
    private JKCoupon data;
    /**
     * A value of -1 means nothing is picked; indexOf never returns it for an item in the list, so
     * no row is outlined at first.
     */
    private int position = -1;

    public StoreCouponAdatper(Context context, int layoutId, List<JKCoupon> datas) {
        super(context, layoutId, datas);

        this.context = context;
        this.datas = datas;
    }

    public JKCoupon getCoupon() {
        return data;
    }

    @Override
    public void convert(ViewHolder holder, final JKCoupon t) {
        holder.setText(R.id.tv_name, t.getName());
        holder.setText(R.id.tv_store, StoreUserManager.getStoreName());
        holder.setText(R.id.tv_price, "￥" + MyUtils.fenToYuan(t.getPrice()));

        final TextView tv_conditionPrice = holder.getView(R.id.tv_conditionPrice);
        final TextView tv_date = holder.getView(R.id.tv_date);

        tv_conditionPrice.setVisibility(View.VISIBLE);

        // A condition price of 0 drops the amount and shows only the availability label; otherwise
        // the amount goes through MyUtils.fenToYuan.
        if (t.getConditionPrice() == 0) {
            tv_conditionPrice.setText("可用");
        } else {
            tv_conditionPrice.setText("满￥" + MyUtils.fenToYuan(t.getConditionPrice()) + " 可用");
        }

        // With no start date, the validity is shown as a number of days after claiming; otherwise
        // the start and end dates are shown as given.
        if (TextUtils.isEmpty(t.getStart())) {
            tv_date.setText("领取后" + t.getAvailableDays() + "天有效");
        } else {
            tv_date.setText("有效期：" + t.getStart() + " 至 " + t.getEnd());
        }

        boolean canMix = t.isCanMix();
        if (canMix) {
            holder.setText(R.id.tv_canmix, "与其他优惠同享");
        } else {
            holder.setText(R.id.tv_canmix, "不与其他优惠同享");
        }

        LinearLayout ll_item = holder.getView(R.id.ll_item);

        // Selection is matched by index through indexOf, so equal coupons resolve to the first
        // matching index and only that row is outlined.
        if (position == datas.indexOf(t)) {
            ll_item.setBackgroundResource(R.drawable.shape_rec_blue_stroke);
        } else {
            ll_item.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        // Picking another coupon replaces the previous pick; tapping the picked one again keeps
        // it, since nothing here clears the choice.
        ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                data = t;
                position = datas.indexOf(t);
                // A full redraw is needed so the previously outlined row goes back to white.
                notifyDataSetChanged();
            }
        });
    }
}
