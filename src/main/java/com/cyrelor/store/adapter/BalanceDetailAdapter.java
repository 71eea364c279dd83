/*
 * Fills list rows for money journal entries in one of two layouts chosen by type. Type 0 shows the
 * amount, the time and an id that opens the order detail when tapped. Type 2 shows the amount, the
 * time and text labels for the trade code and pay code. Any other type binds nothing. Codes are
 * compared as strings, so a null or unknown code sets no label.
 */
package com.cyrelor.store.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.bean.Journal;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.manager.MyUtils;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.List;

public class BalanceDetailAdapter extends CommonAdapter<Journal> {
    /**
     * 0 or 2 selects the branch used in convert; the value is fixed for the adapter's life.
     */
    private int type;
    private Context context;

    public BalanceDetailAdapter(Context context, int layoutId, List<Journal> datas, int type) {
        super(context, layoutId, datas);
        this.context = context;
        this.type = type;
    }
    @Override
    public void convert(ViewHolder holder, final Journal t) {
        if (type == 0) {
            holder.setText(R.id.tv_price, "￥" + MyUtils.fenToYuan(t.getJournalmoney()));
            holder.setText(R.id.tv_time, t.getJournaltime());
            // The sales number is shown when present, otherwise the credentials id. Either way, a
            // tap opens the detail by credentials id.
            if (TextUtils.isEmpty(t.salesno)) {
                holder.setText(R.id.tv_id, "" + t.getCredentialsid());
            } else {
                holder.setText(R.id.tv_id, "" + t.salesno);
            }
            holder.getView(R.id.tv_id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the credentials id as text, with 0 as the second argument.
                    IntentFactory.goOrderDetail("" + t.getCredentialsid(), 0);
                }
            });
        } else if (type == 2) {
            TextView tv_tradetype = holder.getView(R.id.tv_tradetype);
            TextView tv_paytype = holder.getView(R.id.tv_paytype);
            TextView tv_price = holder.getView(R.id.tv_price);
            tv_price.setText("￥" + MyUtils.fenToYuan(t.getJournalmoney()));
            holder.setText(R.id.tv_time, t.getJournaltime());
            String tradetype = t.getTradetype();
            String paytype = t.getPaytype();
            // The pay label must be set first, because trade code 4 overwrites it with its own
            // text.
            dealPaytype(paytype, tv_paytype);
            dealTradetype(tradetype, tv_tradetype, tv_price, tv_paytype);

        }

    }

    /**
     * Maps the string codes 0 through 7 to fixed Chinese labels for the pay method.
     */
    private void dealPaytype(String paytype, TextView tv_paytype) {
        if (TextUtils.equals(paytype, "0")) {
            tv_paytype.setText("储值卡");
        } else if (TextUtils.equals(paytype, "1")) {
            tv_paytype.setText("现金");
        } else if (TextUtils.equals(paytype, "2")) {
            tv_paytype.setText("支付宝");
        } else if (TextUtils.equals(paytype, "3")) {
            tv_paytype.setText("微信支付");
        } else if (TextUtils.equals(paytype, "4")) {
            tv_paytype.setText("优惠券");
        } else if (TextUtils.equals(paytype, "5")) {
            tv_paytype.setText("银行卡");
        } else if (TextUtils.equals(paytype, "6")) {
            tv_paytype.setText("套餐卡");
        } else if (TextUtils.equals(paytype, "7")) {
            tv_paytype.setText("其它");
        }
    }

    /**
     * Sets the trade label. Code 4 also turns all three views green and replaces the pay label;
     * every other code keeps the default color set at the top.
     */
    private void dealTradetype(String tradetype, TextView tv_tradetype, TextView tv_price, TextView tv_paytype) {
        // A reused row may still hold the green of a "4" row.
        int normal = context.getResources().getColor(R.color.black_333);
        tv_tradetype.setTextColor(normal);
        tv_price.setTextColor(normal);
        tv_paytype.setTextColor(normal);
        if (TextUtils.equals(tradetype, "0")) {
            tv_tradetype.setText("订单");
        } else if (TextUtils.equals(tradetype, "1")) {
            tv_tradetype.setText("退款");
        } else if (TextUtils.equals(tradetype, "2")) {
            tv_tradetype.setText("充值");
        } else if (TextUtils.equals(tradetype, "3")) {
            tv_tradetype.setText("提现");
        } else if (TextUtils.equals(tradetype, "4")) {
            tv_tradetype.setText("赠送");
            tv_tradetype.setTextColor(context.getResources().getColor(R.color.green_main));
            tv_price.setTextColor(context.getResources().getColor(R.color.green_main));
            tv_paytype.setTextColor(context.getResources().getColor(R.color.green_main));
            tv_paytype.setText("充值赠送");
        } else if (TextUtils.equals(tradetype, "5")) {
            tv_tradetype.setText("平台佣金");
        }
    }
}
