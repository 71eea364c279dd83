/*
 * Renders the product lines nested inside an order preview row, each with its name, a price in
 * yuan and a quantity. It switches between read-only and edit layouts through the edit flag the
 * parent sets. Type 3 shows the material label, and every other type hides it. The index field
 * records the parent row's position so callers can read it back; convert itself does not use it.
 */
package com.cyrelor.store.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.bean.OrderDetail;
import com.cyrelor.store.manager.MyUtils;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.List;

public class OrderPreviewDetailAdapter extends CommonAdapter<OrderDetail> {
    private int type;
    /**
     * Stays -1 until the parent calls setIndex with its row position.
     */
    private int index = -1;
    private Activity context;
    private List<OrderDetail> datas;
    private boolean edit =false;

    public OrderPreviewDetailAdapter(Activity context, int layoutId, List<OrderDetail> datas, int type) {
        super(context, layoutId, datas);
        this.type = type;
        this.datas = datas;
        this.context = context;
    }

    /**
     * Changes apply at the next bind; no redraw is triggered here.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    @Override
    public void update(List<OrderDetail> datas) {
        super.update(datas);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void convert(ViewHolder holder, OrderDetail t) {
        LinearLayout ll_pricenum = holder.getView(R.id.ll_pricenum);
        LinearLayout ll_edit = holder.getView(R.id.ll_edit);
        Button bt_delete = holder.getView(R.id.bt_delete);
        Button bt_minus = holder.getView(R.id.bt_minus);
        Button bt_add = holder.getView(R.id.bt_add);
        TextView tv_matirial = holder.getView(R.id.tv_matirial);
        EditText et_price = holder.getView(R.id.et_price);
        TextView tv_num_edit = holder.getView(R.id.tv_num_edit);

        // Edit mode hides the read-only price and quantity block and shows the edit controls and
        // delete button; read mode does the reverse.
        if (edit){
            ll_pricenum.setVisibility(View.GONE);
            ll_edit.setVisibility(View.VISIBLE);
            bt_delete.setVisibility(View.VISIBLE);
        }else{
            ll_pricenum.setVisibility(View.VISIBLE);
            ll_edit.setVisibility(View.GONE);
            bt_delete.setVisibility(View.GONE);
        }

        if (type == 3) {
            tv_matirial.setVisibility(View.VISIBLE);

        } else {
            tv_matirial.setVisibility(View.GONE);
        }

        holder.setText(R.id.tv_name, t.getItemname());
        holder.setText(R.id.tv_price, "￥" + MyUtils.fenToYuan(t.getPrice()));
        holder.setText(R.id.tv_num, "x " + t.getNum());

        // Both edit values are decimals: a price of 1250 fen shows 12.5, and a num of 2 shows 2.0
        // because getNum is converted with doubleValue.
        holder.setText(R.id.et_price,""+(t.getPrice()/100.0));
        holder.setText(R.id.tv_num_edit,(""+t.getNum().doubleValue()));

    }

}
