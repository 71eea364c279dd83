/*
 * Shows a bottom-anchored dialog that lists the specs of one service or one goods item, lets the
 * user pick one, and hands the pick to BillManager. setData parses the JSON detail, fills the list
 * through one of two inner adapters and preselects the first entry. Each tap on a row rewrites the
 * shared itemBean or productBean and the picked id that drives row highlighting. The confirm
 * button runs sure(), which dismisses the dialog, files the pick by type, refreshes or finishes
 * the hosting choose screen and posts an event. setData must run before show(), because only
 * setData fills the list and attaches the button listeners.
 */
package com.cyrelor.store.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.app.AppConfig;
import com.cyrelor.store.bean.BillItemBean;
import com.cyrelor.store.bean.Event;
import com.cyrelor.store.bean.GoodsDetail;
import com.cyrelor.store.bean.ServerDetail;
import com.cyrelor.store.bill.ChooseActivity;
import com.cyrelor.store.bill.ChooseSelfActivity;
import com.cyrelor.store.manager.BillManager;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.manager.MyUtils;
import com.cyrelor.store.utils.GsonUtil;
import com.cyrelor.store.utils.ToastUtil;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps one inflated view for its whole life; show() builds a fresh Dialog around it on each call,
 * while every setData call replaces the selection state held in the fields below.
 */
public class GoodsServerSkuDialog1 {
    /**
     * Guids of services already in the server bill, captured in fillServerData; rows whose guid
     * appears here are drawn in the main blue.
     */
    private List<String> id_cb;
    /**
     * Same as id_cb but for goods already in the goods bill, captured in fillGoodsData.
     */
    private List<String> id_cb_goods;

    private Dialog dialog;
    private ListView lv_detail;
    private LinearLayout ll_bottom;
    private Button bt_sure;
    private Button bt_server_goods;
    private TextView tv_choose_name;
    private TextView tv_price_name;
    private TextView tv_servergoods_num;
    private View view;
    private Activity context;
    /**
     * Copied onto the chosen item or product in sure() just before it is added, so it must be set
     * before the confirm button is pressed.
     */
    public boolean defaultsku = false;
    private BillItemBean itemBean;
    private BillItemBean.Product productBean;

    /**
     * Guid of the service spec picked now; ServerSkuAdapter compares each row against it to draw
     * the blue outline, as the goods adapter does with id_goods.
     */
    String id_server;
    String id_goods;


    public void setDefaultsku(boolean defaultsku) {
        this.defaultsku = defaultsku;
    }

    /**
     * Inflates and binds the views at once, so the view fields are ready from construction on; the
     * dialog window itself is only created by show().
     */
    public GoodsServerSkuDialog1(Activity context) {
        this.context = context;
        initView();
    }
    private void initView() {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_detail_choose, null);
        lv_detail = view.findViewById(R.id.lv_detail);
        bt_sure = view.findViewById(R.id.bt_sure);
        bt_server_goods = view.findViewById(R.id.bt_server_goods);
        tv_choose_name = view.findViewById(R.id.tv_choose_name);
        tv_price_name = view.findViewById(R.id.tv_price_name);
        tv_servergoods_num = view.findViewById(R.id.tv_servergoods_num);
        ll_bottom = view.findViewById(R.id.ll_bottom);
    }
    /**
     * 是否隐藏底部按钮
     */
    public void hideBottom(boolean hide) {
        if (ll_bottom != null) {
            ll_bottom.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * type 1 loads service specs, and 2, 3 or any other value loads goods specs. The confirm
     * listener captures type and index and passes them to sure(), where index matters only for
     * type 3. Both beans are recreated first, so an earlier pick never carries into a new one.
     */
    public void setData(final int type,String data , final int index) {
        itemBean = new BillItemBean();
        productBean = new BillItemBean.Product();
        if (1 == type) {
            fillServerData(data, index);
        } else {
            fillGoodsData(data);
        }
        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                sure(type, index);
            }
        });
        bt_server_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                IntentFactory.goChoose(3);
            }
        });
    }

    private void fillGoodsData(String data) {
        tv_choose_name.setText("选择商品规格");
        tv_price_name.setText("零售单价");
        bt_server_goods.setVisibility(View.GONE);
        tv_servergoods_num.setVisibility(View.GONE);

        final GoodsDetail goodsdetailbean = GsonUtil.jsonToBean(data ,GoodsDetail.class);

        // The guid list is built before the adapter is created, because convert() reads
        // id_cb_goods for every row it draws.
        id_cb_goods = new ArrayList<>();
        List<BillItemBean.Product> goodsbillitem = BillManager.getInstance().getGoodsbillitem();
        for (int i = 0; i < goodsbillitem.size(); i++) {
            id_cb_goods.add(goodsbillitem.get(i).guid);
        }

        if (goodsdetailbean.items != null && !goodsdetailbean.items.isEmpty()) {
            GoodsSkuAdapter goodsSkuAdapter = new GoodsSkuAdapter(context,R.layout.choose_detail_item,goodsdetailbean.items);
            lv_detail.setAdapter(goodsSkuAdapter);
            goodsSkuAdapter.setGoodsdetailbean(goodsdetailbean);
            // Preselects the first spec, so pressing confirm without tapping a row still files a
            // product; with no specs, productBean keeps no guid and sure() shows a toast instead.
            goodsSkuAdapter.clickItem(goodsdetailbean.items.get(0));
        } else {
            ToastUtil.showShort(context, "暂无数据");
        }
    }

    private void fillServerData(String data,int index) {
        tv_choose_name.setText("选择服务规格");
        tv_price_name.setText("工时单价" );
        bt_server_goods.setVisibility(View.GONE);
        tv_servergoods_num.setVisibility(View.GONE);

        final ServerDetail serverdetailbean = GsonUtil.jsonToBean(data ,ServerDetail.class);

        // Built before the adapter for the same reason as id_cb_goods: convert() checks each row's
        // guid against it.
        id_cb = new ArrayList<>();
        List<BillItemBean> serverbillitem = BillManager.getInstance().getServerbillitem();
        for (int i = 0; i < serverbillitem.size(); i++) {
            id_cb.add(serverbillitem.get(i).guid);
        }

        if (serverdetailbean.serverSkus != null && !serverdetailbean.serverSkus.isEmpty()) {
            ServerSkuAdapter serverSkuAdapter = new ServerSkuAdapter(context,R.layout.choose_detail_item,serverdetailbean.serverSkus);
            lv_detail.setAdapter(serverSkuAdapter);
            serverSkuAdapter.setServerdetailbean(serverdetailbean);
            // Preselecting fills itemBean right away; for example, a first spec with serverprice
            // 5000 and servertime 2 gives itemBean.price 5000 and num 2 before any tap.
            serverSkuAdapter.clickItem(serverdetailbean.serverSkus.get(0));
        } else {
            ToastUtil.showShort(context, "暂无数据");
        }
    }

    /**
     * Dismisses first, so the dialog closes even when nothing was picked and only a toast follows.
     * Every branch ends by posting event 10003, including unknown types and empty picks.
     */
    private void sure(final int type,final int index) {
        dismiss();
        if (1 == type) {
            // An empty guid means no spec was picked, which happens when the list was empty or the
            // picked spec had no guid.
            if (!TextUtils.isEmpty(itemBean.guid)) {
                List<BillItemBean.Product> tempProducts = BillManager.getInstance().getTempProducts();
                // Materials collected earlier under index -1 in the type 3 path are attached to
                // this service here.
                if (tempProducts.size() > 0) {
                    itemBean.products.addAll(tempProducts);
                }
                itemBean.defaultsku = defaultsku;
                BillManager.getInstance().addServerBill(itemBean);
                // The host is matched by simple class name before the cast, so a host of any other
                // class gets no refresh.
                if(TextUtils.equals(context.getClass().getSimpleName(),"ChooseActivity")){
                    ((ChooseActivity)context).refreshData();
                }
                if(TextUtils.equals(context.getClass().getSimpleName(),"ChooseSelfActivity")){
                    ((ChooseSelfActivity)context).refreshData();
                }
            } else {
                ToastUtil.showShort(context, "没有选择服务");
            }
            // Temp products are cleared on both paths, whether or not a service was added, so they
            // never carry over to the next service.
            BillManager.getInstance().clearTempProducts();
        } else if (2 == type) {
            if (!TextUtils.isEmpty(productBean.guid)) {
                productBean.defaultsku = defaultsku;
                BillManager.getInstance().addGoodsBill(productBean);
                if(TextUtils.equals(context.getClass().getSimpleName(),"ChooseActivity")){
                    ((ChooseActivity)context).refreshData();
                }
                if(TextUtils.equals(context.getClass().getSimpleName(),"ChooseSelfActivity")){
                    ((ChooseSelfActivity)context).refreshData();
                }
            } else {
                ToastUtil.showShort(context, "没有选择商品");
            }
        }else if (3==type){//关联商品
            if (!TextUtils.isEmpty(productBean.guid)) {
                productBean.defaultsku = defaultsku;
                // Index 0 or above attaches the product to the server bill entry at that position.
                // -1 parks it in the temp products until a service is confirmed, and any other
                // negative value stores it nowhere.
                if (index >= 0) {
                    BillManager.getInstance().addServerGoodsBill(index, productBean);
                } else if (index == -1) {
                    BillManager.getInstance().addTempProducts(productBean);
                }
                // Here the choose screen is finished rather than refreshed, which returns to the
                // screen that opened it.
                if(TextUtils.equals(context.getClass().getSimpleName(),"ChooseActivity")){
                    ((ChooseActivity)context).finish();

                }
                if(TextUtils.equals(context.getClass().getSimpleName(),"ChooseSelfActivity")){
                    ((ChooseSelfActivity)context).finish();
                }
            } else {
                ToastUtil.showShort(context, "没有选择用料");
            }
        }

        EventBus.getDefault().post(new Event(10003,""));

    }

    /**
     * A new Dialog is built on each call while the same view is reused, so the view is first
     * detached from any earlier container; Android refuses to add a view that still has a parent.
     */
    public void show() {
        dialog = new Dialog(context, R.style.dialog);
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // The dialog spans the full window width and 70% of its height, anchored to the bottom;
        // for example, HEIGHT_WIN 1920 gives 1344 pixels.
        p.height = (int) (AppConfig.HEIGHT_WIN * 0.7);
        p.width = AppConfig.WIDTH_WIN;
        Window window = dialog.getWindow();
        window.setAttributes(p);
        window.setGravity(Gravity.BOTTOM);

        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null ? dialog.isShowing() : false;
    }

    /**
     * Renders service specs, reading id_cb and id_server from the outer dialog and writing into
     * its itemBean.
     */
    private class ServerSkuAdapter extends CommonAdapter<ServerDetail.ServerSkus> {

        ServerDetail serverdetailbean;
        public ServerSkuAdapter(Context context, int layoutId, List<ServerDetail.ServerSkus> datas) {
            super(context, layoutId, datas);
        }
        public void setServerdetailbean(ServerDetail serverdetailbean) {
            this.serverdetailbean = serverdetailbean;
        }

        @Override
        public void convert(ViewHolder holder, final ServerDetail.ServerSkus t) {
            LinearLayout ll_item = holder.getView(R.id.ll_item);
            TextView tv_name = holder.getView(R.id.tv_name);
            TextView tv_price_server = holder.getView(R.id.tv_price);

            // Blue text marks specs already in the bill, while the outline below marks the current
            // pick, so one row can show both.
            if (id_cb.contains(t.guid)) {
                tv_name.setTextColor(context.getResources().getColor(R.color.blue_main));
                tv_price_server.setTextColor(context.getResources().getColor(R.color.blue_main));

            }else{
                tv_name.setTextColor(context.getResources().getColor(R.color.black_333));
                tv_price_server.setTextColor(context.getResources().getColor(R.color.black_333));
            }
            if (TextUtils.equals(id_server,t.guid)) {
                ll_item.setBackgroundResource(R.drawable.shape_rec_blue_stroke);
            } else{
                ll_item.setBackgroundColor(context.getResources().getColor(R.color.tran));
            }
            tv_name.setText(t.manualskuvalues);
            tv_price_server.setText("￥" + MyUtils.fenToYuan(t.serverprice));

            // A tap updates the pick and then calls notifyDataSetChanged, so every visible row
            // redraws its outline against the new id_server.
            holder.getView(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    clickItem(t);
                    notifyDataSetChanged();
                }
            });
        }
        /**
         * serverdetailbean must be set before the first call, as fillServerData does right after
         * creating the adapter, because servername is read from it.
         */
        private void clickItem(ServerDetail.ServerSkus t) {
            id_server = t.guid;
            itemBean.guid = id_server;
            itemBean.serverid =t.serverid;//服务id
            itemBean.price = t.serverprice;
            // num takes the spec's servertime, so a service bill item uses its work time as the
            // quantity.
            itemBean.num = t.servertime;
            itemBean.itemname = serverdetailbean.servername;
            itemBean.manualskuvalues = t.manualskuvalues;
        }
    }

    /**
     * Mirrors ServerSkuAdapter for goods specs, reading id_cb_goods and id_goods and writing into
     * productBean.
     */
    public class GoodsSkuAdapter extends CommonAdapter<GoodsDetail.GoodsItems> {
        GoodsDetail goodsdetailbean;
        public GoodsSkuAdapter(Context context, int layoutId, List<GoodsDetail.GoodsItems> datas) {
            super(context, layoutId, datas);
        }
        public void setGoodsdetailbean(GoodsDetail goodsdetailbean) {
            this.goodsdetailbean = goodsdetailbean;
        }

        @Override
        public void convert(ViewHolder holder, final GoodsDetail.GoodsItems t) {
            LinearLayout ll_item = holder.getView(R.id.ll_item);
            TextView tv_name = holder.getView(R.id.tv_name);
            TextView tv_price_goods = holder.getView(R.id.tv_price);

            if (id_cb_goods.contains(t.guid)) {
                tv_name.setTextColor(context.getResources().getColor(R.color.blue_main));
                tv_price_goods.setTextColor(context.getResources().getColor(R.color.blue_main));
            }else{
                tv_name.setTextColor(context.getResources().getColor(R.color.black_333));
                tv_price_goods.setTextColor(context.getResources().getColor(R.color.black_333));
            }

            if (TextUtils.equals(id_goods,t.guid)) {
                ll_item.setBackgroundResource(R.drawable.shape_rec_blue_stroke);
            } else {
                ll_item.setBackgroundColor(context.getResources().getColor(R.color.tran));
            }
            // Text goes through the holder here, onto the same views whose colours were set above.
            holder. setText(R.id.tv_name,t.manualskuvalues);
            holder.setText(R.id.tv_price,"￥" + MyUtils.fenToYuan(t.saleprice));
            holder.getView(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    clickItem(t);
                    notifyDataSetChanged();
                }
            });
        }
        /**
         * goodsdetailbean must be set first, since itemid and productname come from the parent
         * goods detail rather than from the spec.
         */
        private void clickItem(GoodsDetail.GoodsItems goodsItems) {
            id_goods = goodsItems.guid;
            productBean.guid = id_goods;
            productBean.itemid =goodsdetailbean.guid;
            productBean.price = goodsItems.saleprice;//零售价
            // Each goods pick starts at a quantity of one, stored as the string 1.0.
            productBean.num = "1.0";
            productBean.manualskuvalues = goodsItems.manualskuvalues;
            productBean.productname = goodsdetailbean.productname;
        }
    }
}
