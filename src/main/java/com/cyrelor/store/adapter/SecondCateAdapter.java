/*
 * Lists second-level categories and colours blue the one whose id matches the hosting
 * ChooseSelfActivity's current category id. A tap does not change the highlight here. Instead it
 * posts the tapped category as JSON on the default EventBus with code 10010, and whatever
 * subscribes decides what follows.
 */
package com.cyrelor.store.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyrelor.store.R;
import com.cyrelor.store.bean.CategoryBean;
import com.cyrelor.store.bean.Event;
import com.cyrelor.store.bill.ChooseSelfActivity;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SecondCateAdapter extends CommonAdapter<CategoryBean> {

    private Activity context;
    private List<CategoryBean> datas;

    public SecondCateAdapter(Context context, int layoutId, List<CategoryBean> datas) {
        super(context, layoutId, datas);
        this.datas = datas;
        // The context must be an Activity, and convert further casts it to ChooseSelfActivity, so
        // the adapter only works inside that screen.
        this.context = (Activity) context;
    }

    @Override
    public void convert(ViewHolder holder, final CategoryBean t) {
        TextView tv_catename = holder.getView(R.id.tv_catename);

        // Read on every bind, so once the activity's category id changes, a notifyDataSetChanged
        // is enough to move the highlight.
        String cateId = ((ChooseSelfActivity) context).getCateId();
        if (TextUtils.equals(t.id, cateId)) {
            tv_catename.setTextColor(context.getResources().getColor(R.color.blue_main));
        } else {
            tv_catename.setTextColor(context.getResources().getColor(R.color.black_333));
        }
        tv_catename.setText(t.catename);

        holder.getView(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new Event(10010, JSON.toJSONString(t)));
            }
        });
    }
}
