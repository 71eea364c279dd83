/*
 * Binds product lines inside a bill preview row, either materials of a service (type 3, which
 * shows the material tag) or plain goods. For materials, the parent adapter sets the type, the
 * edit flag and the parent service's index before attaching this adapter to a nested list. Delete
 * goes to BillManager by position and then makes the BillPreviewActivity rebuild. The minus and
 * plus buttons only change the count on screen.
 */
package com.cyrelor.store.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.bean.BillItemBean.Product;
import com.cyrelor.store.bill.BillPreviewActivity;
import com.cyrelor.store.manager.BillManager;
import com.cyrelor.store.manager.MyUtils;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.List;

public class BillPreviewDetailAdapter extends CommonAdapter<Product> {
    private int type;
    /**
     * Delete looks up a product's position in this list.
     */
    private List<Product> datas;
    private Activity context;

    /**
     * Position of the parent service in the preview list. It stays -1 unless setIndex is called,
     * which the parent does for type 3 adapters.
     */
    private int index = -1;
    private boolean edit = false;

    public BillPreviewDetailAdapter(Activity context, int layoutId, List<Product> datas, int type) {
        super(context, layoutId, datas);
        this.type = type;
        this.datas = datas;
        this.context = context;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    @Override
    public void update(List<Product> datas) {
        super.update(datas);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void convert(final ViewHolder holder, final Product t) {
        LinearLayout ll_pricenum = holder.getView(R.id.ll_pricenum);
        LinearLayout ll_edit = holder.getView(R.id.ll_edit);
        Button bt_delete = holder.getView(R.id.bt_delete);
        Button bt_minus = holder.getView(R.id.bt_minus);
        Button bt_add = holder.getView(R.id.bt_add);
        TextView tv_matirial = holder.getView(R.id.tv_matirial);
        EditText et_price = holder.getView(R.id.et_price);
        final TextView tv_num_edit = holder.getView(R.id.tv_num_edit);

        if (edit){
            ll_pricenum.setVisibility(View.GONE);
            ll_edit.setVisibility(View.VISIBLE);
            bt_delete.setVisibility(View.VISIBLE);
        }else {
            ll_pricenum.setVisibility(View.VISIBLE);
            ll_edit.setVisibility(View.GONE);
            bt_delete.setVisibility(View.GONE);
        }

        // Type 3 marks each row as a material belonging to a service.
        if (type == 3) {
            tv_matirial.setVisibility(View.VISIBLE);
        }else {
            tv_matirial.setVisibility(View.GONE);
        }

        holder.setText(R.id.tv_name, t.productname + " " + t.manualskuvalues);
        holder.setText(R.id.tv_price, "￥" + MyUtils.fenToYuan(t.price));
        holder.setText(R.id.tv_num, "x " + t.num);
        // The price is divided by 100 for editing, so "899" gives 8.99.
        et_price.setText("" + Double.parseDouble(t.price) / 100);
        tv_num_edit.setText(t.num);

        bt_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Materials are removed by the parent service index plus their own position; plain
                // goods are removed by their own position only.
                if (type == 3) {
                    //参数1=index
                    BillManager.getInstance()
                            .deleteServerGoodsItem(index, datas.indexOf(t));
                    ((BillPreviewActivity) context).setData();
                } else {
                    BillManager.getInstance().deleteGoodsItem(datas.indexOf(t));
                    // Both branches then rebuild the preview from BillManager.
                    if (BillManager.getInstance().getGoodsbillitem().size() > 0) {
                        ((BillPreviewActivity) context).setData();
                    } else {
                        ((BillPreviewActivity) context).setData();
                    }
                }
            }
        });


        bt_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double num = Double.parseDouble(tv_num_edit.getText().toString());
                // The count is parsed as a double and kept at 1 or more, so "2" becomes "1.0".
                // Only the view changes.
                if (num > 1) {
                    num = num - 1;
                    tv_num_edit.setText("" + num);
                }
            }
        });
        bt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double num = Double.parseDouble(tv_num_edit.getText().toString());
                // There is no upper limit; each tap adds 1.
                num = num + 1;
                tv_num_edit.setText("" + num);
            }
        });
    }

}
