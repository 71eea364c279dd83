/*
 * Renders preview rows of an order's detail lines and switches between two layouts: a read-only
 * price and quantity layout, and an edit layout with a price field, quantity buttons and a delete
 * button. Each row embeds its products in a nested list bound to an OrderPreviewDetailAdapter.
 * That nested adapter receives the same edit flag, so both levels switch together. Type 1 fills
 * the row's own name, price and quantity and marks its nested products as type 3. Other types hide
 * the row's own detail block and pass their own type to the nested adapter.
 */
package com.cyrelor.store.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.bean.OrderDetail;
import com.cyrelor.store.manager.MyUtils;
import com.view.ListViewForScrollView;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.List;

public class OrderPreviewAdapter extends CommonAdapter<OrderDetail> {
    /**
     * Set at construction; 1 selects the service-item branch in convert, and any other value
     * selects the product-only branch.
     */
    private int type = 0;
    /**
     * These hold only the nested adapter created for the most recently bound row of each kind.
     */
    private OrderPreviewDetailAdapter adapter_goods_item;
    private OrderPreviewDetailAdapter adapter_server_goods;

    private Activity context;
    private List<OrderDetail> datas;
    private boolean edit =false;

    public OrderPreviewAdapter(Activity context, int layoutId, List<OrderDetail> datas, int type) {
        super(context, layoutId, datas);
        this.type = type;
        this.datas = datas;
        this.context = context;
    }

    /**
     * Keeps datas in step with the parent's list so that datas.indexOf in convert searches the
     * current items.
     */
    @Override
    public void update(List<OrderDetail> datas) {
        this.datas = datas;
        super.update(datas);
    }

    /**
     * Takes effect on the next bind of each row, when it is also copied into the nested adapters;
     * the caller must trigger a redraw.
     */
    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    @Override
    public void convert(ViewHolder holder, final OrderDetail t) {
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
        TextView tv_num_edit = holder.getView(R.id.tv_num_edit);
        TextView tv_add = holder.getView(R.id.tv_add);
        tv_add.setVisibility(View.GONE);

        TextView tv_worker_add = holder.getView(R.id.tv_worker_add);
        TextView tv_worker = holder.getView(R.id.tv_worker);

        if (edit){
            ll_pricenum.setVisibility(View.GONE);
            ll_bottom.setVisibility(View.GONE);
            ll_edit.setVisibility(View.VISIBLE);
            bt_delete.setVisibility(View.VISIBLE);
        }else{
            ll_pricenum.setVisibility(View.VISIBLE);
            ll_bottom.setVisibility(View.VISIBLE);
            ll_edit.setVisibility(View.GONE);
            bt_delete.setVisibility(View.GONE);
        }

        // Runs after the edit toggle, so the worker name decides the final visibility of the
        // bottom bar. The bar shows in edit mode too when a name exists, and stays hidden in read
        // mode when there is none.
        if (TextUtils.isEmpty(t.getServicername())){
            ll_bottom.setVisibility(View.GONE);
        }else{
            ll_bottom.setVisibility(View.VISIBLE);
            tv_worker.setText(t.getServicername());
            tv_worker_add.setTextColor(context.getResources().getColor(R.color.gray_light_999));
        }

        if (type == 1) {
            holder.setText(R.id.tv_name, t.getItemname());
            holder.setText(R.id.tv_price, "￥" + MyUtils.fenToYuan(t.getPrice()));
            holder.setText(R.id.tv_num, "x " + t.getNum());

            // The edit field shows the price in yuan as a plain decimal, so 1250 fen becomes 12.5,
            // unlike the formatted price text above.
            holder.setText(R.id.et_price,(t.getPrice()/100.0)+"");
            holder.setText(R.id.tv_num_edit,""+t.getNum());

            // Products of a type 1 row are shown with type 3, which makes the nested rows display
            // the material label. They are tagged with this row's position from datas.indexOf,
            // which is the first equal element, or -1 if t is absent.
            if (t.getProducts().size() > 0){
                lv_goods.setVisibility(View.VISIBLE);
                adapter_server_goods = new OrderPreviewDetailAdapter(context, R.layout.bill_preview_detail_item, t.getProducts(), 3);
                adapter_server_goods.setIndex(datas.indexOf(t));
                adapter_server_goods.setEdit(edit);
                lv_goods.setAdapter(adapter_server_goods);
            }else{
                lv_goods.setVisibility(View.GONE);
            }

        } else {
            holder.getView(R.id.ll_bill_preview_detail_item).setVisibility(View.GONE);
            if (t.getProducts().size() > 0){
                adapter_goods_item = new OrderPreviewDetailAdapter(context, R.layout.bill_preview_detail_item, t.getProducts(), type);
                adapter_goods_item.setEdit(edit);
                lv_goods.setAdapter(adapter_goods_item);
            }else{
                // Clearing the adapter stops a recycled row from showing a previous row's
                // products.
                lv_goods.setAdapter(null);
            }
        }

    }

}
