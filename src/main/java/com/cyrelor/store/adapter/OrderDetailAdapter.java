/*
 * Renders each order detail line item with its name, the worker who did it and a price. When the
 * item carries sub-products, the row also shows a nested list of them, each with unit price and
 * quantity. The nested list is a ListViewForScrollView that gets a fresh anonymous CommonAdapter
 * on every bind, with the same item type reused for the products.
 */
package com.cyrelor.store.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.bean.OrderDetailBean;
import com.cyrelor.store.manager.MyUtils;
import com.view.ListViewForScrollView;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.List;

public class OrderDetailAdapter extends CommonAdapter<OrderDetailBean.OrderDetailItem> {


    private Context context;
    public OrderDetailAdapter(Context context, int layoutId, List<OrderDetailBean.OrderDetailItem> datas) {
        super(context, layoutId, datas);
        this.context = context;
    }

    @Override
    public void convert(ViewHolder holder, OrderDetailBean.OrderDetailItem t) {
        ListViewForScrollView lv_products = holder.getView(R.id.lv_products);
        TextView tv_worker = holder.getView(R.id.tv_worker);
        TextView tv_itemname = holder.getView(R.id.tv_itemname);
        TextView tv_price = holder.getView(R.id.tv_price);
        View line = holder.getView(R.id.line);

        tv_itemname.setText(t.itemname);
        List<OrderDetailBean.OrderDetailItem> products = t.products;

        // Items with no worker name are shown as done by the administrator.
        if (TextUtils.isEmpty(t.servicername)){
            tv_worker.setText("施工员：管理员");
        }else{
            tv_worker.setText("施工员："+t.servicername);
        }

        // A null product list marks a plain item: the nested list and the divider are hidden, and
        // the item's own price is shown.
        if (products == null){
            lv_products.setVisibility(View.GONE);
            tv_price.setText("￥"+ MyUtils.fenToYuan(t.price));
            line.setVisibility(View.GONE);
        }else{

            // The product-sale item shows a row price of zero while its products list their own
            // prices below; other items show their own price.
            if (TextUtils.equals(t.itemname, "商品销售")){
                tv_price.setText("￥0.00");
            }else{
                tv_price.setText("￥"+MyUtils.fenToYuan(t.price));
            }
            // A non-null but empty list hides the nested list and divider just as the null case
            // does, but keeps the price text chosen above.
            if (products.size() > 0){
                lv_products.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                // A new adapter is built on every bind so each recycled row shows its own product
                // list. The inner convert's t is a product, and it shadows the outer item.
                lv_products.setAdapter(new CommonAdapter<OrderDetailBean.OrderDetailItem>(
                        context, R.layout.order_detail_products_item, products) {
                    @Override
                    public void convert(ViewHolder holder, OrderDetailBean.OrderDetailItem t) {
                        holder.setText(R.id.tv_product_itemname,t.itemname);
                        // Shows the unit price converted from fen, followed by x and the quantity.
                        holder.setText(R.id.tv_product_price_num,"￥" + MyUtils.fenToYuan(t.price) + "x"+t.num);
                    }
                });
            }else{
                lv_products.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            }


        }
    }

}
