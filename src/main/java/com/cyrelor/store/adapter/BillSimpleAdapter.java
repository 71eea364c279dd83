/*
 * Binds a read-only product line showing the name, spec text, unit price, count and line total,
 * and sets the row background to white on every bind.
 */
package com.cyrelor.store.adapter;

import android.content.Context;
import android.widget.LinearLayout;

import com.cyrelor.store.R;
import com.cyrelor.store.bean.BillItemBean.Product;
import com.cyrelor.store.manager.MyUtils;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.List;

public class BillSimpleAdapter extends CommonAdapter<Product> {

    private Context context;

    public BillSimpleAdapter(Context context, int layoutId, List<Product> datas) {
        super(context, layoutId, datas);
        this.context = context;
    }

    @Override
    public void convert(final ViewHolder holder, final Product t) {
        LinearLayout ll_item = holder.getView(R.id.ll_item);
        ll_item.setBackgroundColor(context.getResources().getColor(R.color.white));

        holder.setText(R.id.tv_name1, t.productname);
        holder.setText(R.id.tv_name2, t.manualskuvalues);
        holder.setText(R.id.tv_price, "￥" + MyUtils.fenToYuan(t.price));
        holder.setText(R.id.tv_num, "x" + t.num);
        // Price and count are strings parsed to doubles and multiplied before formatting. For
        // example, price "1250" and num "2" give 2500, which is passed to MyUtils.fenToYuan. A
        // non-numeric string throws NumberFormatException.
        double totalPrice = Double.parseDouble(t.price) * Double.parseDouble(t.num);
        holder.setText(R.id.tv_price_total, "￥" + MyUtils.fenToYuan(totalPrice));
    }
}
