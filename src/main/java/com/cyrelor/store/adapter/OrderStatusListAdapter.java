/*
 * Binds a list of OrderInfoBean orders to rows of R.layout.order_info_item for a ListView. getView
 * reuses a row's tagged ViewHolder or inflates a new one, and convert then fills it. It shows the
 * car number, plus the customer name and phone read from the order's JSON userinfo. It loads a car
 * logo from the JSON carinfo and chooses button visibility and price colour from status and
 * paystatus. setSearch switches the texts to keyword highlighting, and the value from setFlag is
 * handed to the finish, payment and detail actions started from a row.
 */
package com.cyrelor.store.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.List;

public class OrderStatusListAdapter extends BaseAdapter {

    private List<OrderInfoBean> datas;
    /**
     * Used to inflate rows, read colours and show the finish dialog and toast.
     */
    private Activity context;
    /**
     * Not used for display; it is only passed on to DialogFactory.finishWork and the IntentFactory
     * gain and detail routes.
     */
    private int flag;
    /**
     * When true, convert highlights keywords in the car number, name and phone instead of applying
     * the plain formatting.
     */
    private boolean isSearch = false;
    private String keywords = "";

    public OrderStatusListAdapter(Context context, List<OrderInfoBean> datas) {
        this.datas = datas;
        // The cast fails with ClassCastException if a non-Activity context is passed in.
        this.context = (Activity) context;
    }

    public OrderInfoBean getItem(int position) {
        return datas.get(position);
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setSearch(boolean isSearch, String keywords) {
        this.isSearch = isSearch;
        this.keywords = keywords;
    }

    public void updateListView(List<OrderInfoBean> list) {
        // Swaps in the given list reference itself; getCount and getItem read it directly, so
        // later changes to that list show after the next notify.
        datas = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return datas.size();
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A recycled row without a ViewHolder tag is treated like a missing one and inflated
        // afresh, so the cast below only runs on rows built here.
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new ViewHolder();
            // Each findViewById below runs once per new row, and the results are cached in the
            // holder through setTag.
            convertView = LayoutInflater.from(context).inflate(R.layout.order_info_item, null);
            viewHolder.tv_carno = convertView.findViewById(R.id.tv_carno);
            viewHolder.tv_name = convertView.findViewById(R.id.tv_name);
            viewHolder.tv_usermobile = convertView.findViewById(R.id.tv_usermobile);
            viewHolder.tv_price = convertView.findViewById(R.id.tv_price);
            viewHolder.bt_finish = convertView.findViewById(R.id.bt_finish);
            viewHolder.bt_gain = convertView.findViewById(R.id.bt_gain);
            viewHolder.iv_logo = convertView.findViewById(R.id.iv_logo);
            viewHolder.ll_item = convertView.findViewById(R.id.ll_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        convert(viewHolder, getItem(position));
        return convertView;
    }

    public void convert(ViewHolder holder, final OrderInfoBean t) {

        if (isSearch) {
            holder.tv_carno.setText(TextColorUtils.HighBrightness(t.carno, this.keywords));
            // userinfo holds a UserBean as a JSON string; when it is empty, a fixed placeholder
            // name is shown and the phone is cleared so a recycled row keeps no old number.
            if (!TextUtils.isEmpty(t.userinfo)) {
                UserBean userinfo = JSON.parseObject(t.userinfo, UserBean.class);
                // An empty realname falls back to the same placeholder name used when there is no
                // userinfo at all.
                if (TextUtils.isEmpty(userinfo.realname)) {
                    holder.tv_name.setText("临客");
                } else {
                    holder.tv_name.setText(TextColorUtils.HighBrightness(userinfo.realname, this.keywords));
                }
                holder.tv_usermobile.setText(TextColorUtils.HighBrightness(userinfo.mobile, this.keywords));
            } else {
                holder.tv_name.setText("临客");
                holder.tv_usermobile.setText("");
            }
        } else {
            holder.tv_carno.setText(datas.indexOf(t) + t.carno);
            if (!TextUtils.isEmpty(t.userinfo)) {
                UserBean userinfo = JSON.parseObject(t.userinfo, UserBean.class);
                if (TextUtils.isEmpty(userinfo.realname)) {
                    holder.tv_name.setText("临客");
                } else {
                    holder.tv_name.setText(userinfo.realname);
                }
                // Outside search, the phone goes through MyUtils.formatPhoneNum rather than
                // highlighting.
                holder.tv_usermobile.setText(MyUtils.formatPhoneNum(userinfo.mobile));
            } else {
                holder.tv_name.setText("临客");
                holder.tv_usermobile.setText("");
            }
        }

        // carinfo is a JSON object string of which only the logo field is used, loaded through
        // ImageLoaderUtil; a null carinfo shows the bundled default car image.
        if (t.carinfo == null) {
            holder.iv_logo.setImageResource(R.drawable.car_default);
        } else {
            JSONObject carInfo = JSON.parseObject(t.carinfo);

            String logo = carInfo.getString("logo");

            ImageLoaderUtil.show(holder.iv_logo, logo);
        }

        // Only status "1" shows the finish button; any other status hides it, which also resets
        // recycled rows.
        if (TextUtils.equals(t.status, "1")) {
            holder.bt_finish.setVisibility(View.VISIBLE);
        } else {
            holder.bt_finish.setVisibility(View.GONE);
        }

        // paystatus "1" shows the collect button with arrearsprice in dark red, while "0" hides it
        // and shows actualprice in green. Both amounts go through MyUtils.fenToYuan before the
        // currency sign is added.
        if (TextUtils.equals(t.paystatus, "1")) {
            holder.bt_gain.setVisibility(View.VISIBLE);

            holder.tv_price.setText("￥" + MyUtils.fenToYuan(t.arrearsprice));
            holder.tv_price.setTextColor(context.getResources().getColor(R.color.red_dark));

        } else if (TextUtils.equals(t.paystatus, "0")) {
            holder.bt_gain.setVisibility(View.GONE);

            holder.tv_price.setText("￥" + MyUtils.fenToYuan(t.actualprice));
            holder.tv_price.setTextColor(context.getResources().getColor(R.color.green_main));
        }

        // Runs after the paystatus block so status "4" overrides it. For example, paystatus "1"
        // with status "4" still shows the arrears amount but hides the collect button and greys
        // the price.
        if (TextUtils.equals(t.status, "4")) {
            holder.bt_gain.setVisibility(View.GONE);
            holder.tv_price.setTextColor(context.getResources().getColor(R.color.gray_666));
        }


        // Listeners are set on every bind so a recycled row acts on its current order t, not the
        // one it showed before.
        holder.iv_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole order serialized to JSON, together with the fixed value 2,
                // rather than just its guid.
                IntentFactory.goOrderInfo(JSON.toJSONString(t), 2);
            }
        });

        holder.bt_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFactory.finishWork(context, t.guid, flag);
            }
        });

        holder.bt_gain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // userinfo is parsed again at click time; when it yields no UserBean, the user id
                // sent on stays empty.
                UserBean userBean = JSON.parseObject(t.userinfo, UserBean.class);
                String userid = "";
                if (userBean != null) {
                    userid = userBean.guid;
                }

                // orderstype "2" takes the package route, which receives no order type or user id;
                // every other type goes to goOrderGain with both.
                if (TextUtils.equals("2", t.orderstype)) {
                    IntentFactory.goPackageOrderGain(t.guid, t.payprice, t.arrearsprice, t.preferentialprice, flag);
                } else {
                    IntentFactory.goOrderGain(t.guid, t.orderstype, t.payprice, t.arrearsprice, t.preferentialprice, userid, flag);
                }
            }
        });

        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An order without a guid is not opened; a toast is shown instead and navigation
                // is skipped.
                if (TextUtils.isEmpty(t.guid)) {
                    ToastUtil.showShort(context, "抱歉!订单未找到!");
                    return;
                }
                IntentFactory.goOrderDetail(t.guid, flag);
            }
        });
    }

    /**
     * Caches the row's child views after one lookup pass, so rebinding a recycled row needs no
     * further findViewById calls.
     */
    class ViewHolder {
        TextView tv_carno;
        TextView tv_name;
        TextView tv_usermobile;
        TextView tv_price;

        LinearLayout ll_item;

        Button bt_gain;
        Button bt_finish;
        ImageView iv_logo;
    }
}
