/*
 * Feeds a ListView of car brands whose first row holds a grid of hot brands and whose other rows
 * show the brands in list, each shifted down by one position. getView picks the row layout from
 * getItemViewType and reuses the holder kept in the recycled view's tag. For brand rows it asks
 * the SectionIndexer methods whether to show a letter header. Those section methods index list
 * directly, so callers pass position minus one. updateListView swaps both lists and redraws.
 */
package com.cyrelor.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.bean.CarBrandBean;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.manager.MyUtils;
import com.cyrelor.store.utils.ImageLoaderUtil;
import com.view.GridViewForScrollView;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.List;

public class BrandSortAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Brand rows in display order; ListView row n shows element n-1.
     */
    private List<CarBrandBean> list = null;
    private Context mContext;
	/**
	 * Hot brands shown in the grid of row 0.
	 */
	private List<CarBrandBean> datas_hot=null;

	public BrandSortAdapter(Context mContext, List<CarBrandBean> list,
			List<CarBrandBean> datas_hot) {
		this.mContext = mContext;
		this.list = list;
		this.datas_hot = datas_hot;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 *
	 * @param list
	 * @param datas_hot
	 */
	public void updateListView(List<CarBrandBean> list,
			List<CarBrandBean> datas_hot) {
		this.list = list;
		this.datas_hot = datas_hot;
		notifyDataSetChanged();
	}

	public int getCount() {
		// One extra row for the hot-brand grid, so an empty list still gives a count of 1.
		return this.list.size() + 1;
	}

	public Object getItem(int position) {
		int type = getItemViewType(position);
		// Row 0 has no brand, so it yields the boxed Integer 0 instead of a bean.
		return type == 0 ? list.get(position - 1) : 0;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Row 0 is type 1 (hot grid) and every other row is type 0 (brand); these values must stay
		// below the 2 returned by getViewTypeCount.
		return position == 0 ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder viewHolder = null;
		ViewHolder1 viewHolder1 = null;
		// A recycled view without a tag is inflated again like a new one.
		if (convertView == null || convertView.getTag() == null) {
			switch (type) {
			case 0:
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.car_brand_item, null);
				viewHolder.tv_brand = convertView
						.findViewById(R.id.tv_brand);
				viewHolder.tvLetter = convertView
						.findViewById(R.id.catalog);
				viewHolder.iv_logo = convertView
						.findViewById(R.id.iv_logo);
				convertView.setTag(viewHolder);
				break;
			case 1:
				viewHolder1 = new ViewHolder1();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.car_brand_hot_item, null);
				viewHolder1.gv_hot = convertView
						.findViewById(R.id.gv_hot);
				convertView.setTag(viewHolder1);
				break;
			}

		} else {
			switch (type) {
			case 0:
				viewHolder = (ViewHolder) convertView.getTag();
				break;
			case 1:
				viewHolder1 = (ViewHolder1) convertView.getTag();
				break;
			}

		}
		switch (type) {
		case 0:
			// 根据position获取分类的首字母的Char ascii值
			int section = getSectionForPosition(position - 1);
			// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
			if ((position - 1) == getPositionForSection(section)) {
				// For [Audi, BMW, Benz], row 3 (index 2, Benz) gets section 'B' = 66, whose first
				// index is 1, so its header is hidden. Only the first entry for each letter shows
				// a header, so a list that is not ordered by letter gives split groups.
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(list.get(position - 1).firstletter);
			} else {
				viewHolder.tvLetter.setVisibility(View.GONE);
			}

			viewHolder.tv_brand.setText(this.list.get(position - 1).brand);
			ImageLoaderUtil.show(viewHolder.iv_logo, MyUtils.matchImageUrl(list.get(position - 1).logo));
			break;

		case 1:
			
			// A new grid adapter over datas_hot is built on every bind of row 0; tapping a hot
			// brand opens its series through IntentFactory.goCarSeries.
			CommonAdapter<CarBrandBean> commonAdapter = new CommonAdapter<CarBrandBean>(mContext,R.layout.brand_hot_item, datas_hot) {
				@Override
				public void convert(com.zhy.base.adapter.ViewHolder holder, final CarBrandBean t) {
					holder.setText(R.id.tv_name, t.brand);
					ImageView iv_logo=holder.getView(R.id.iv_logo);
					ImageLoaderUtil.show(iv_logo, MyUtils.matchImageUrl(t.logo));
					holder.getView(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							IntentFactory.goCarSeries(t);
						}
					});
				}
			};
			viewHolder1.gv_hot.setAdapter(commonAdapter);
			
			break;

		}

		return convertView;

	}

	class ViewHolder {
		TextView tvLetter;
		TextView tv_brand;
		ImageView iv_logo;
	}

	class ViewHolder1 {
		GridViewForScrollView gv_hot;
	}

	public int getSectionForPosition(int position) {
		// Returns the character code of the upper-cased first letter, e.g. "b" gives 66; the index
		// is into list, not into the ListView.
		return list.get(position).firstletter.toUpperCase().charAt(0);
	}

	public int getPositionForSection(int section) {
		// Linear scan over list (getCount() - 1 equals list.size()) that returns the first index
		// whose upper-cased first letter matches, or -1 when no brand starts with it.
		for (int i = 0; i < getCount() - 1; i++) {
			String sortStr = list.get(i).firstletter;
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	private String getAlpha(String str) {
		// Trims, then upper-cases the first character: " audi" gives "A", while a leading "3"
		// gives "#".
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
