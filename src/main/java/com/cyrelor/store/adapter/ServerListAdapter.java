/*
 * Lists services with their name and price range, and shows a count on those already in the
 * current bill. Which services are in the bill is read from BillManager's server bill items into
 * id_cb, once at construction and again on each update before the rows are rebound. The count
 * itself is asked of BillManager for each row, and setLook hides the counts.
 */
package com.cyrelor.store.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.bean.BillItemBean;
import com.cyrelor.store.bean.ServerBean;
import com.cyrelor.store.manager.BillManager;
import com.cyrelor.store.manager.MyUtils;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务列表
 */
public class ServerListAdapter extends CommonAdapter<ServerBean> {
    private Context context;
    /**
     * Server ids of the bill's service items; contains() on this list decides whether a row shows
     * its count, so it must be refreshed whenever the bill changes.
     */
    List<String> id_cb = new ArrayList<>();
    private boolean look = false;

    public ServerListAdapter(Context context, int layoutId, List<ServerBean> datas) {
        super(context, layoutId, datas);

        this.context = context;
        getServerCheckId();
    }

    /**
     * Takes effect on the next bind; nothing here redraws the list.
     */
    public void setLook(boolean look) {
        this.look = look;
    }

    private void getServerCheckId() {
        id_cb.clear();
        List<BillItemBean> serverbillitem = BillManager.getInstance().getServerbillitem();
        for (int i = 0; i < serverbillitem.size(); i++) {
            id_cb.add(serverbillitem.get(i).serverid);
        }
    }

    @Override
    public void convert(ViewHolder holder, ServerBean t) {
        holder.setText(R.id.tv_name, t.servername);
        holder.setText(R.id.tv_price, "￥" + MyUtils.formatPriceRange(t.serverprice));
        TextView tv_num = holder.getView(R.id.tv_num);

        if (id_cb.contains(t.guid)) {

            // In look mode the count is hidden even for services that are in the bill.
            if (look) {
                tv_num.setVisibility(View.INVISIBLE);
            } else {
                tv_num.setVisibility(View.VISIBLE);
                int num = BillManager.getInstance().getServerBillNumByServerId(t.guid);
                tv_num.setText("" + num);
            }
        } else {
            tv_num.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void update(List<ServerBean> datas) {
        // Refreshed before super.update so the rows drawn with the new data see the current bill.
        getServerCheckId();

        super.update(datas);
    }
}
