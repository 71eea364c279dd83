/*
 * Lists goods with price, stock and sales, and marks goods already in the current bill with their
 * quantity. The bill's item ids are copied into id_cb at construction and on each update, and
 * convert checks each row's guid against that copy.
 */
package com.cyrelor.store.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.bean.BillItemBean;
import com.cyrelor.store.bean.GoodsBean;
import com.cyrelor.store.manager.BillManager;
import com.cyrelor.store.manager.MyUtils;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

public class GoodsListAdapter extends CommonAdapter<GoodsBean> {

	/**
	 * Snapshot of the item ids in BillManager's goods bill; later changes to the bill show only
	 * after update runs.
	 */
	List<String> id_cb=new ArrayList<>();
	private Context context;
	private int type=2;
	private boolean look = false;

	public GoodsListAdapter(Context context, int layoutId,List<GoodsBean> datas) {
		super(context, layoutId, datas);
		this.context=context;
		getGoodsCheckId();
	}
	public void setType(int type){
		this.type=type;
	}
	public void setLook(boolean look){
		this.look=look;
	}

	private void getGoodsCheckId(){
		id_cb.clear();
		List<BillItemBean.Product> goodsbillitem = BillManager.getInstance().getGoodsbillitem();
		for(int i=0;i<goodsbillitem.size();i++){
			id_cb.add(goodsbillitem.get(i).itemid);
		}
	}

	@Override
	public void convert(ViewHolder holder, final GoodsBean t) {
		holder.setText(R.id.tv_name, t.cnname+" "+t.productname);
		holder.setText(R.id.tv_price, "￥"+MyUtils.formatPriceRange(t.salepriceText));

		holder.getView(R.id.ll_stock_salenum).setVisibility(View.VISIBLE);
		String stock = t.stock;
		// An empty stock value is displayed as unlimited.
		if(TextUtils.isEmpty(stock)) stock="无限";
		holder.setText(R.id.tv_stock, "库存 "+stock);
		holder.setText(R.id.tv_skusalenum, "销量 " + t.skusalenum);

		TextView tv_num=holder.getView(R.id.tv_num);
		int num;
		if(id_cb.contains(t.guid)){
			// The quantity shows only for types 2 and 3 outside look mode. INVISIBLE rather than
			// GONE keeps the view's space in the layout.
			if(2==type||3==type){
				if(look){
					tv_num.setVisibility(View.INVISIBLE);
				}else{
					tv_num.setVisibility(View.VISIBLE);
					num = BillManager.getInstance().getGoodsBillNumByItemId(t.guid);
					tv_num.setText(num+"");
				}
			}else{
				tv_num.setVisibility(View.INVISIBLE);
			}
		}else{
			tv_num.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void update(List<GoodsBean> datas) {
		// The snapshot is refreshed before super.update redraws, so the rows bind against the new
		// bill state.
		getGoodsCheckId();
		super.update(datas);
	}
}
