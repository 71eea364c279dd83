/*
 * Splits an order's line items into services and goods and shows each group in its own list with a
 * count header. parseDetailItem refills the two field lists by item id and passes them to the fill
 * methods. Each fill method either builds a new OrderPreviewAdapter over its list or hides the
 * header and the list.
 */
package com.cyrelor.store.order.detail;

import android.view.View;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.adapter.OrderPreviewAdapter;
import com.cyrelor.store.base.BaseFragment;
import com.cyrelor.store.bean.OrderDetail;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailItemFragment extends BaseFragment{

	@ViewInject(R.id.lv_server)
	private ListViewForScrollView lv_server;
	@ViewInject(R.id.lv_goods)
	private ListViewForScrollView lv_goods;
	@ViewInject(R.id.tv_price_total)
	private TextView tv_price_total;
	@ViewInject(R.id.tv_server_num)
	private TextView tv_server_num;
	@ViewInject(R.id.tv_goods_num)
	private TextView tv_goods_num;
	
	
	/**
	 * These lists are reused across calls and cleared at the start of each parseDetailItem. The
	 * adapters are built over these same list objects.
	 */
	List<OrderDetail> servers = new ArrayList<>();
	List<OrderDetail> goods = new ArrayList<>();
	private OrderPreviewAdapter adapter_server;
	private OrderPreviewAdapter adapter_goods;
	
	@Override
	protected int setContentView() {
		return R.layout.fg_order_detail_item;
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
	}
	/**
	 * 解析订单明细
	 * @param detail
	 */
	public void parseDetailItem(List<OrderDetail> detail,String type) {
		servers.clear();
		goods.clear();
		//分离服务和商品
		for (int i = 0; i < detail.size(); i++) {
			// An item id of 0 marks a goods entry. Any other id is treated as a service. detail
			// must not be null.
			if(detail.get(i).getItemid()==0){
				goods.add(detail.get(i));
			}else{
				servers.add(detail.get(i));
			}
		}
		//填充数据
		fillServerData(servers);
		fillGoodsData(goods);
	}
	/**
	 * 向界面填充服务数据
	 * @param servers
	 */
	private void fillServerData(List<OrderDetail> servers) {
		if(servers.size()>0){//包含服务
			tv_server_num.setText("服务("+servers.size()+")");
			tv_server_num.setVisibility(View.VISIBLE);
			lv_server.setVisibility(View.VISIBLE);
			adapter_server = new OrderPreviewAdapter(context, R.layout.bill_preview_item, servers, 1);
			lv_server.setAdapter(adapter_server);
		}else{//不包含服务
			tv_server_num.setText("服务(0)");
			tv_server_num.setVisibility(View.GONE);
			lv_server.setVisibility(View.GONE);
		}
	}
	/**
	 * 向界面填充商品数据
	 * @param goods
	 */
	private void fillGoodsData(List<OrderDetail> goods) {
		if(goods.size()>0){//包含商品
			// Only the first goods entry's products decide whether the section appears. If that
			// entry has none, the whole goods section is hidden.
			if(goods.get(0).getProducts().size()>0){//包含商品
				// A single entry with 3 products shows "商品(3)", while 2 entries show "商品(2)"
				// whatever their products.
				if(goods.size()==1)//单商品
				{
					tv_goods_num.setText("商品("+goods.get(0).getProducts().size()+")");
				}else{//多商品
					tv_goods_num.setText("商品("+goods.size()+")");
				}
				tv_goods_num.setVisibility(View.VISIBLE);
				lv_goods.setVisibility(View.VISIBLE);
				// Services and goods share one row layout and differ only in the last adapter
				// argument, 1 or 2.
				adapter_goods = new OrderPreviewAdapter(context, R.layout.bill_preview_item, goods, 2);
				lv_goods.setAdapter(adapter_goods);
			}else{
				tv_goods_num.setText("商品(0)");
				tv_goods_num.setVisibility(View.GONE);
				lv_goods.setVisibility(View.GONE);
			}
		}else{//不包含商品
			tv_goods_num.setText("商品(0)");
			tv_goods_num.setVisibility(View.GONE);
			lv_goods.setVisibility(View.GONE);
		}
	}

}
