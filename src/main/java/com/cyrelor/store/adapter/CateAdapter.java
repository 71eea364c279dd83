/*
 * Shows a category list in which the tapped row is highlighted. The tap either sends the category
 * on the EventBus or, when the category has subcategories, fills a second ListView with them. The
 * highlighted row is held in index, which is set on click and read back in convert after
 * notifyDataSetChanged.
 */
package com.cyrelor.store.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyrelor.store.R;
import com.cyrelor.store.bean.CategoryBean;
import com.cyrelor.store.bean.Event;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CateAdapter extends CommonAdapter<CategoryBean> {
	private List<CategoryBean> datas;
	private int type = 0;
	private Context context;
	/**
	 * Index of the highlighted row; it starts at 0, so the first category is highlighted before
	 * any tap.
	 */
	private int index = 0;

	/**
	 * Must be set through setSecondLv before a category with subcategories is tapped.
	 */
	private ListView lv_category_second;

	public CateAdapter(Context context, int layoutId, List<CategoryBean> datas) {
		super(context, layoutId, datas);
		this.datas = datas;
		this.context = context;
	}
	public void setSecondLv(ListView lv_category_second){
		this.lv_category_second=lv_category_second;
	}
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void convert(ViewHolder holder, final CategoryBean t) {
		TextView tv_catename=holder.getView(R.id.tv_catename);
		// indexOf returns the first match, so of two equal categories only the first is
		// highlighted.
		if(datas.indexOf(t)==index){
			tv_catename.setTextColor(context.getResources().getColor(R.color.blue_main));
		}else{
			tv_catename.setTextColor(context.getResources().getColor(R.color.black_333));
		}
		tv_catename.setText(t.catename);
		holder.getView(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
			// Held by each listener; every bind creates a new listener, so this is null again
			// after a row is rebound.
			private SecondCateAdapter adapter_second;
			@Override
			public void onClick(View view) {
				index=datas.indexOf(t);
				notifyDataSetChanged();
				// With type 1 every tap posts event 10010 carrying the category as JSON; otherwise
				// only categories whose items are null or empty post it.
				if(1==type)
					EventBus.getDefault().post(new Event(10010,JSON.toJSONString(t)));
				else{
					if(t.items==null){
						EventBus.getDefault().post(new Event(10010,JSON.toJSONString(t)));
					}else{
						if(t.items.size()>0){
							if(adapter_second==null){
								adapter_second = new SecondCateAdapter(context, R.layout.category_item,t.items);
								lv_category_second.setAdapter(adapter_second);
							}else{
								adapter_second.update(t.items);
							}
						}
						else
							EventBus.getDefault().post(new Event(10010,JSON.toJSONString(t)));
					}
				}
			}
		});
	}


}
