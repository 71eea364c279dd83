/*
 * Binds the rows of a bill preview, one per BillItemBean, for either service items (type 1) or
 * goods (any other type). Each row's products go to a nested BillPreviewDetailAdapter. Row buttons
 * change the shared bill through BillManager, using the row's position in datas, and then ask the
 * hosting BillPreviewActivity to rebuild through setData. The edit flag switches rows between a
 * read view and an edit view with delete and count buttons.
 */
package com.cyrelor.store.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.bean.BillItemBean;
import com.cyrelor.store.bill.BillPreviewActivity;
import com.cyrelor.store.log.LogUtil;
import com.cyrelor.store.manager.BillManager;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.manager.MyUtils;
import com.view.ListViewForScrollView;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.List;

public class BillPreviewAdapter extends CommonAdapter<BillItemBean> {
    private int type;
    /**
     * Kept equal to the list on screen by the constructor and by update, because the listeners
     * find their row with datas.indexOf.
     */
    private List<BillItemBean> datas;
    /**
     * Must be a BillPreviewActivity, because the delete handler casts it to call setData.
     */
    private Activity context;
    private BillPreviewDetailAdapter adapter_goods_item;
    /**
     * Each bind creates a new nested adapter, and these fields hold only the last one created.
     */
    private BillPreviewDetailAdapter adapter_server_goods;
    private boolean edit = false;

    public BillPreviewAdapter(Activity context, int layoutId, List<BillItemBean> datas, int type) {
        super(context, layoutId, datas);
        this.type = type;
        this.datas = datas;
        this.context = context;
    }

    @Override
    public void update(List<BillItemBean> datas) {
        this.datas = datas;
        super.update(datas);
    }

    /**
     * Affects rows bound after the call and is passed down to each nested adapter.
     */
    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    @Override
    public void convert(final ViewHolder holder, final BillItemBean t) {
        ListViewForScrollView lv_goods = holder.getView(R.id.lv_goods);
        TextView tv_matirial = holder.getView(R.id.tv_matirial);
        tv_matirial.setVisibility(View.GONE);

        LinearLayout ll_pricenum = holder.getView(R.id.ll_pricenum);
        LinearLayout ll_edit = holder.getView(R.id.ll_edit);
        LinearLayout ll_bottom = holder.getView(R.id.ll_bottom);
        Button bt_delete = holder.getView(R.id.bt_delete);
        Button bt_minus = holder.getView(R.id.bt_minus);
        Button bt_add = holder.getView(R.id.bt_add);
        EditText et_price = holder.getView(R.id.et_price);
        final TextView tv_num_edit = holder.getView(R.id.tv_num_edit);

        if (edit) {
            ll_pricenum.setVisibility(View.GONE);
            ll_bottom.setVisibility(View.GONE);
            ll_edit.setVisibility(View.VISIBLE);
            bt_delete.setVisibility(View.VISIBLE);
        } else {
            ll_pricenum.setVisibility(View.VISIBLE);
            ll_bottom.setVisibility(View.VISIBLE);
            ll_edit.setVisibility(View.GONE);
            bt_delete.setVisibility(View.GONE);
        }
        TextView tv_add = holder.getView(R.id.tv_add);
        TextView tv_worker = holder.getView(R.id.tv_worker);
        tv_worker.setText(t.servicername);

        if (type == 1) {
            tv_add.setText("添加用料");
            //服务bean
            holder.setText(R.id.tv_name, t.itemname + " " + t.manualskuvalues);
            holder.setText(R.id.tv_price, "￥" + MyUtils.fenToYuan(t.price));
            holder.setText(R.id.tv_num, "x " + t.num);
            // The editable price is price divided by 100, so "1250" shows as 12.5. The display
            // price above uses MyUtils.fenToYuan instead.
            et_price.setText("" + Double.parseDouble(t.price) / 100);
            tv_num_edit.setText(t.num);
            //选中服务的商品
            if (t.products.size() > 0) {
                lv_goods.setVisibility(View.VISIBLE);
                //服务用料
                adapter_server_goods = new BillPreviewDetailAdapter(context, R.layout.bill_preview_detail_item, t.products, 3);
                // The nested adapter needs this service's position so its delete can tell
                // BillManager which service owns the material; indexOf returns the first equal
                // item.
                adapter_server_goods.setIndex(datas.indexOf(t));
                adapter_server_goods.setEdit(edit);
                lv_goods.setAdapter(adapter_server_goods);
            } else {
                lv_goods.setVisibility(View.GONE);
            }



        } else {
            tv_add.setText("添加商品");
            tv_add.setVisibility(View.INVISIBLE);
            holder.getView(R.id.ll_bill_preview_detail_item).setVisibility(View.GONE);
            if (t.products.size() > 0) {
                adapter_goods_item = new BillPreviewDetailAdapter(context, R.layout.bill_preview_detail_item, t.products, type);
                adapter_goods_item.setEdit(edit);
                lv_goods.setAdapter(adapter_goods_item);
            }
        }
        holder.getView(R.id.bt_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    // Service rows are deleted by position, while goods rows call deleteGoods,
                    // which takes no position.
                    BillManager.getInstance().deleteServerBillItem(datas.indexOf(t));
                } else {
                    BillManager.getInstance().deleteGoods();
                }
                ((BillPreviewActivity) context).setData();
            }
        });
        holder.getView(R.id.tv_worker_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens worker selection with the row kind and this item's position.
                IntentFactory.goChooseWorker(type,datas.indexOf(t));
            }
        });

        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    int index = datas.indexOf(t);
                    // Code 3 with the service position adds material to that service; goods rows
                    // use code 2 alone.
                    IntentFactory.goChoose(3,index);
                } else {
                    IntentFactory.goChoose(2);
                }
            }
        });
        bt_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The count is parsed as a double and never goes below 1. Text "3" becomes "2.0"
                // because a double is joined to the string. The new count exists only in the
                // TextView, since t.num is not written here.
                double num = Double.parseDouble(tv_num_edit.getText().toString());
                LogUtil.logLzg("-num" + num);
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
                LogUtil.logLzg("+num" + num);
                // There is no upper bound: "2" becomes "3.0".
                num = num + 1;
                tv_num_edit.setText("" + num);
            }
        });

    }

}
