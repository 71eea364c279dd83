/*
 * Binds order summaries into list rows. Each row shows the plate number, the customer name and
 * phone parsed from a JSON userinfo string, and a car logo taken from JSON carinfo. It also shows
 * a price whose amount and color depend on payment status, plus finish and collect buttons. Search
 * mode highlights the keywords in plate, name and phone through TextColorUtils. The click handlers
 * open a finish dialog, a payment screen chosen by order type, or the order detail screen, and
 * each forwards the flag set by the owner.
 */
package com.cyrelor.store.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrelor.store.R;
import com.cyrelor.store.bean.OrderInfoBean;
import com.cyrelor.store.bean.UserBean;
import com.cyrelor.store.manager.DialogFactory;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.manager.MyUtils;
import com.cyrelor.store.utils.ImageLoaderUtil;
import com.cyrelor.store.utils.TextColorUtils;
import com.cyrelor.store.utils.ToastUtil;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.List;

public class OrderListAdapter extends CommonAdapter<OrderInfoBean> {

    private Activity context;
    /**
     * Forwarded unchanged to DialogFactory and IntentFactory, and read at click time, so a later
     * change also applies to rows already bound.
     */
    private int flag;
    private boolean isSearch = false;
    private String keywords = "";
    private List<OrderInfoBean> datas;
    public OrderListAdapter(Context context, int layoutId, List<OrderInfoBean> datas) {
        super(context, layoutId, datas);
        this.datas = datas;
        // Throws ClassCastException if the context is not an Activity.
        this.context = (Activity) context;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Takes effect on the next bind; a redraw is needed for rows already on screen.
     */
    public void setSearch(boolean isSearch, String keywords) {
        this.isSearch = isSearch;
        this.keywords = keywords;
    }

    public void setData(List<OrderInfoBean> datas){
        this.notifyDataSetChanged();
    }

    @Override
    public void convert(ViewHolder holder, final OrderInfoBean t) {
        TextView tv_carno = holder.getView(R.id.tv_carno);
        TextView tv_name = holder.getView(R.id.tv_name);
        TextView tv_usermobile = holder.getView(R.id.tv_usermobile);
        TextView tv_price = holder.getView(R.id.tv_price);
        ImageView iv_logo = holder.getView(R.id.iv_logo);
        Button bt_finish = holder.getView(R.id.bt_finish);
        Button bt_gain = holder.getView(R.id.bt_gain);

        holder.setText(R.id.tv_createtime,t.createtime);

        if (isSearch) {
            tv_carno.setText(TextColorUtils.HighBrightness(t.carno, keywords));
            // A missing userinfo means a walk-in customer with an empty phone. A userinfo with an
            // empty realname also shows the walk-in label, but still shows the phone.
            if (!TextUtils.isEmpty(t.userinfo)){
                UserBean userinfo = JSON.parseObject(t.userinfo, UserBean.class);

                if (TextUtils.isEmpty(userinfo.realname)) {
                    holder.setText(R.id.tv_name,"临客");
                } else {
                    tv_name.setText(TextColorUtils.HighBrightness(userinfo.realname, keywords));
                }
                tv_usermobile.setText(TextColorUtils.HighBrightness(userinfo.mobile, keywords));
            }else{
                holder.setText(R.id.tv_name,"临客");
                holder.setText(R.id.tv_usermobile,"");
            }

        } else {
            holder.setText(R.id.tv_carno,t.carno);

            if (!TextUtils.isEmpty(t.userinfo)){
                UserBean userinfo = JSON.parseObject(t.userinfo, UserBean.class);
                if (TextUtils.isEmpty(userinfo.realname)) {
                    holder.setText(R.id.tv_name,"临客");
                } else {
                    holder.setText(R.id.tv_name,userinfo.realname);
                }
                // Outside search mode the phone goes through MyUtils.formatPhoneNum instead of
                // being highlighted.
                holder.setText(R.id.tv_usermobile, MyUtils.formatPhoneNum(userinfo.mobile));


            }else{
                holder.setText(R.id.tv_name,"临客");
                holder.setText(R.id.tv_usermobile,"");
            }

        }

        // Only a null carinfo falls back to the default logo; any other value is parsed as a JSON
        // object and its logo field is passed to ImageLoaderUtil.
        if (t.carinfo == null) {
            iv_logo.setImageResource(R.drawable.car_default);
        } else {
            JSONObject jsonObject = JSON.parseObject(t.carinfo);
            String logo = jsonObject.getString("logo");
            ImageLoaderUtil.show(iv_logo, logo);
        }
        //是否显示完工按钮
        if (TextUtils.equals(t.status, "1")) {
            bt_finish.setVisibility(View.VISIBLE);
        } else {
            bt_finish.setVisibility(View.GONE);
        }
        //是否显示收款按钮
        if (TextUtils.equals(t.paystatus, "1")) {
            // Payment status "1" shows the outstanding arrears in red with the collect button.
            // Status "0" hides the button and shows the actual price in green. Any other payment
            // status leaves the button and price as the recycled view had them.
            bt_gain.setVisibility(View.VISIBLE);
            tv_price.setText("￥" + MyUtils.fenToYuan(t.arrearsprice));
            tv_price.setTextColor(context.getResources().getColor(R.color.red_dark));
        } else if (TextUtils.equals(t.paystatus, "0")) {
            bt_gain.setVisibility(View.GONE);
            tv_price.setText("￥" + MyUtils.fenToYuan(t.actualprice));
            tv_price.setTextColor(context.getResources().getColor(R.color.green_main));
        }

        // Runs after the payment checks, so status "4" overrides them: the collect button is
        // hidden and the price is grayed whatever the payment status, while the amount text set
        // above stays.
        if (TextUtils.equals(t.status, "4")) {
            bt_gain.setVisibility(View.GONE);
            tv_price.setTextColor(context.getResources().getColor(R.color.gray_666));
        }

        // Listeners are reattached on every bind so each recycled row acts on its current order t.
        bt_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFactory.finishWork(context, t.guid, flag);
            }
        });

        bt_gain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // fastjson yields null for a null or empty userinfo, so userid stays empty in that
                // case; the mobile is read only when userinfo is non-empty.
                UserBean userBean = JSON.parseObject(t.userinfo, UserBean.class);
                String userid = "";
                if (userBean != null) {
                    userid = userBean.guid;
                }
                String mobile = "";
                if (!TextUtils.isEmpty(t.userinfo)) {
                    UserBean userinfo = JSON.parseObject(t.userinfo, UserBean.class);
                    mobile = userinfo.mobile;
                }

                // Order type "2" is a package order: it goes to the package payment screen with
                // the package name taken from extra. Every other type goes to the general payment
                // screen, with its type passed through.
                if (TextUtils.equals("2",t.orderstype)) {//套餐
                    String packageName = MyUtils.getPackageName(t.extra);
                    IntentFactory.goPackageOrderGain(t.guid, t.payprice, t.arrearsprice, t.preferentialprice, flag, "0", t.carno, packageName, userid,mobile);
                }else{
                    IntentFactory.goOrderGain(t.guid,t.orderstype, t.payprice, t.arrearsprice, t.preferentialprice, userid, flag, "0", t.carno,mobile);
                }

            }
        });

        holder.getView(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An order without a guid cannot be opened, so a toast reports it instead of
                // navigating.
                if (TextUtils.isEmpty(t.guid)) {
                    ToastUtil.showShort(context, "抱歉!订单未找到!");
                } else {
                    IntentFactory.goOrderDetail(t.guid, flag);
                }
            }
        });
    }

}
