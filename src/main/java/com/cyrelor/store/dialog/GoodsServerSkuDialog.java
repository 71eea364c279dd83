/*
 * Shows a bottom sheet where the user picks one or more SKUs of a service or of goods, then writes
 * those picks into the shared BillManager bill. The host activity builds the dialog, may call
 * hideBottom and setDefaultsku, calls setData with a JSON detail string, and then calls show.
 * setData parses the JSON, fills the list through one of the two inner adapters, and wires the
 * confirm button to sure. sure pushes the picks to BillManager, refreshes or closes the host,
 * dismisses the dialog and posts an EventBus event. Picks live in outer fields that the adapters
 * toggle, and nothing shown here clears them, so they carry over between setData calls on the same
 * instance.
 */
package com.cyrelor.store.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.cyrelor.store.bill.GoodsSkuDetailActivity;
import com.cyrelor.store.bill.ServerSkuDetailActivity;
import com.cyrelor.store.manager.BillManager;
import com.cyrelor.store.manager.MyUtils;
import com.cyrelor.store.utils.GsonUtil;
import com.cyrelor.store.utils.ToastUtil;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GoodsServerSkuDialog {
	/**
	 * Service SKUs picked in this dialog. ServerSkuAdapter.clickItem builds them and sure reads
	 * them for type 1.
	 */
	private List<BillItemBean> itemBean = new ArrayList<>();
	/**
	 * Goods SKUs picked in this dialog. GoodsSkuAdapter.clickItem builds them and sure reads them
	 * for both type 2 and type 3.
	 */
	private List<BillItemBean.Product> productBean = new ArrayList<>();
	/**
	 * Guids of service items already on the bill, rebuilt by each fillServerData call; they only
	 * decide the text color of a row.
	 */
	private List<String> id_cb;
	private List<String> id_cb_goods;
	/**
	 * Guids picked in this dialog. clickItem keeps them in step with itemBean, and they decide
	 * whether a row gets the blue stroke background.
	 */
	List<String> id_server = new ArrayList<String>();
	/**
	 * Goods counterpart of id_server, kept in step with productBean.
	 */
	List<String> id_goods = new ArrayList<String>();
	private Dialog dialog;
	private Activity context;
	private View view;
	private ListView lv_detail;
	private Button bt_sure;
	private TextView tv_choose_name;
	private TextView tv_price_name;
	private Button bt_server_goods;
	private LinearLayout ll_bottom;
	private TextView tv_servergoods_num;
	/**
	 * When true, tapping a row opens a detail screen instead of toggling the pick; only hideBottom
	 * sets it.
	 */
	private boolean look;
	/**
	 * Copied onto each picked item at confirm time, so it must be set before the user taps the
	 * confirm button to have any effect.
	 */
	public boolean defaultsku=false;

	public void setDefaultsku(boolean defaultsku) {
		this.defaultsku = defaultsku;
	}

	public GoodsServerSkuDialog(Activity context) {

		this.context = context;
		initView();
	}

	/**
	 * Inflates the layout once with no parent; show later attaches this same view to each new
	 * Dialog it creates.
	 */
	private void initView() {
		view = LayoutInflater.from(context).inflate(
				R.layout.dialog_detail_choose, null);
		lv_detail = view.findViewById(R.id.lv_detail);
		bt_sure = view.findViewById(R.id.bt_sure);
		bt_server_goods = view.findViewById(R.id.bt_server_goods);
		tv_choose_name = view.findViewById(R.id.tv_choose_name);
		tv_price_name = view.findViewById(R.id.tv_price_name);
		tv_servergoods_num=view.findViewById(R.id.tv_servergoods_num);
		ll_bottom=view.findViewById(R.id.ll_bottom);
	}

	/**
	 * Hiding the bottom bar also switches rows into look mode, so the two cannot be set apart
	 * through this method.
	 */
	public void hideBottom(boolean hide){
		look=hide;
		if (ll_bottom!=null) {
			ll_bottom.setVisibility(hide?View.GONE:View.VISIBLE);
		}
	}
	/**
	 * 设置数据
	 * 
	 * @param type
	 *            1：server 2：goods 3：用料
	 * @param data
	 */
	public void setData(final int type, String data, final int index) {

		// Only type 1 parses service JSON. Types 2 and 3 both parse goods JSON, and the type only
		// decides what sure does with the picks.
		if (1 == type) {
			fillServerData(data, index);
		} else {
			fillGoodsData(data);
		}

		// Set here rather than in initView because the listener must capture type and index; until
		// setData runs, the confirm button has no listener of its own.
		bt_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sure(type, index);
			}

		});
	}

	/**
	 * 查询商品详情
	 * 
	 * @param data
	 */
	private void fillGoodsData(String data) {
		bt_server_goods.setVisibility(View.GONE);
		tv_servergoods_num.setVisibility(View.GONE);
		GoodsDetail goodsdetailbean = GsonUtil.jsonToBean(data,
				GoodsDetail.class);

		tv_choose_name.setText(goodsdetailbean.brandname + " "
				+ goodsdetailbean.productname);

		// Built before the adapter is attached because convert reads it to color goods that are
		// already on the bill.
		id_cb_goods = new ArrayList<String>();
		List<BillItemBean.Product> goodsbillitem = BillManager.getInstance()
				.getGoodsbillitem();
		for (int i = 0; i < goodsbillitem.size(); i++) {
			id_cb_goods.add(goodsbillitem.get(i).guid);
		}
		if (goodsdetailbean.items != null) {
			GoodsSkuAdapter goodsSkuAdapter = new GoodsSkuAdapter(context,
					R.layout.choose_detail_item, goodsdetailbean.items);
			lv_detail.setAdapter(goodsSkuAdapter);
			goodsSkuAdapter.setGoodsdetailbean(goodsdetailbean);
			// A lone SKU is picked automatically. clickItem runs before any row draws, so the
			// first render already shows it picked.
			if (goodsdetailbean.items.size() == 1) {
				goodsSkuAdapter.clickItem(goodsdetailbean.items.get(0));
			}
		} else {
			ToastUtil.showShort(context, "暂无数据");
		}
	}

	/**
	 * 查询服务详情
	 * 
	 * @param data
	 */
	private void fillServerData(String data, int index) {
		bt_server_goods.setVisibility(View.GONE);
		tv_servergoods_num.setVisibility(View.GONE);
		ServerDetail serverdetailbean = GsonUtil.jsonToBean(data,
				ServerDetail.class);

		tv_choose_name.setText(serverdetailbean.servername);

		// Built before the adapter is attached because convert reads it to color services that are
		// already on the bill.
		id_cb = new ArrayList<String>();

		List<BillItemBean> serverbillitem = BillManager.getInstance()
				.getServerbillitem();
		for (int i = 0; i < serverbillitem.size(); i++) {
			id_cb.add(serverbillitem.get(i).guid);
		}

		if (serverdetailbean.serverSkus != null) {
			ServerSkuAdapter serverSkuAdapter = new ServerSkuAdapter(context,
					R.layout.choose_detail_item, serverdetailbean.serverSkus);
			lv_detail.setAdapter(serverSkuAdapter);
			serverSkuAdapter.setServerdetailbean(serverdetailbean);
			if (serverdetailbean.serverSkus.size() == 1) {
				serverSkuAdapter.clickItem(serverdetailbean.serverSkus.get(0));
			}
		} else {
			ToastUtil.showShort(context, "暂无数据");
		}
	}

	/**
	 * 确定提交服务商品用料
	 * 
	 * @param type
	 */
	private void sure(int type, int index) {
		// For type 1, each picked service gets every current temp product appended before it is
		// added. For example, two services and three temp products give each service all three
		// products.
		if (1 == type) {
			if (itemBean.size() > 0) {
				for (int i = 0; i < itemBean.size(); i++) {
					List<BillItemBean.Product> tempProducts = BillManager
							.getInstance().getTempProducts();

					if (tempProducts.size() > 0) {
						itemBean.get(i).products.addAll(tempProducts);
					}
					itemBean.get(i).defaultsku=defaultsku;
					BillManager.getInstance().addServerBill(itemBean.get(i));
				}
				// The host is matched by simple class name, so only an exact ChooseActivity or
				// ChooseSelfActivity is refreshed; any other host is left alone.
				if (TextUtils.equals(context.getClass().getSimpleName(),
						"ChooseActivity")) {
					((ChooseActivity) context).refreshData();
				}
				if (TextUtils.equals(context.getClass().getSimpleName(),
						"ChooseSelfActivity")) {
					((ChooseSelfActivity) context).refreshData();
				}

			} else {
				ToastUtil.showShort(context, "没有选择服务");
			}
			// Temp products are cleared even when no service was picked.
			BillManager.getInstance().clearTempProducts();

		} else if (2 == type) {
			if (productBean.size() > 0) {
				for (int i = 0; i < productBean.size(); i++) {
					productBean.get(i).defaultsku=defaultsku;
					BillManager.getInstance().addGoodsBill(productBean.get(i));
				}
				if (TextUtils.equals(context.getClass().getSimpleName(),
						"ChooseActivity")) {
					((ChooseActivity) context).refreshData();
				}
				if (TextUtils.equals(context.getClass().getSimpleName(),
						"ChooseSelfActivity")) {
					((ChooseSelfActivity) context).refreshData();
				}

			} else {
				ToastUtil.showShort(context, "没有选择商品");
			}
		} else   if (3 == type) {

			if (productBean.size() > 0) {
				for (int i = 0; i < productBean.size(); i++) {
					productBean.get(i).defaultsku=defaultsku;
					// An index of 0 or more attaches the material to the service at that bill
					// position. An index of -1 parks it in temp products, which the next type 1
					// confirm appends to each picked service. Any other negative index adds
					// nothing.
					if (index >= 0) {
						BillManager.getInstance().addServerGoodsBill(index,productBean.get(i));
					}else  if(index == -1){
						BillManager.getInstance().addTempProducts(productBean.get(i));
					}
				}
			
				// For materials the host is closed rather than refreshed.
				if (TextUtils.equals(context.getClass().getSimpleName(),
						"ChooseActivity")) {
					((ChooseActivity) context).finish();
				}
				if (TextUtils.equals(context.getClass().getSimpleName(),
						"ChooseSelfActivity")) {
					((ChooseSelfActivity) context).finish();
				}

			} else {
				ToastUtil.showShort(context, "没有选择用料");
			}
		}

		// Runs on every path, including the toast paths, so the dialog closes and the event with
		// code 10003 is posted even when nothing was picked.
		dismiss();
		EventBus.getDefault().post(new Event(10003,""));
	}

	/**
	 * 服务详情适配器
	 * 
	 */
	private class ServerSkuAdapter extends
			CommonAdapter<ServerDetail.ServerSkus> {
		ServerDetail serverdetailbean;

		public void setServerdetailbean(ServerDetail serverdetailbean) {
			this.serverdetailbean = serverdetailbean;
		}

		public ServerSkuAdapter(Context context, int layoutId,
				List<ServerDetail.ServerSkus> datas) {
			super(context, layoutId, datas);
		}

		@SuppressLint("NewApi")
		@Override
		public void convert(ViewHolder holder, final ServerDetail.ServerSkus t) {

			LinearLayout ll_item = holder.getView(R.id.ll_item);
			TextView tv_name = holder.getView(R.id.tv_name);
			TextView tv_price_server = holder.getView(R.id.tv_price);

			// Text color marks SKUs already on the bill, and the background marks SKUs picked in
			// this dialog. The two are independent, so one row can show both.
			if (id_cb.contains(t.guid)) {
				tv_name.setTextColor(context.getResources().getColor(
						R.color.blue_main));
				tv_price_server.setTextColor(context.getResources().getColor(
						R.color.blue_main));
			} else {
				tv_name.setTextColor(context.getResources().getColor(
						R.color.black_333));
				tv_price_server.setTextColor(context.getResources().getColor(
						R.color.black_333));
			}

			if (id_server.contains(t.guid)) {
				ll_item.setBackgroundResource(R.drawable.shape_rec_blue_stroke);
			} else {
				ll_item.setBackgroundColor(context.getResources().getColor(
						R.color.tran));
			}

			tv_name.setText(t.manualskuvalues);
			tv_price_server.setText("￥" + MyUtils.fenToYuan(t.serverprice));

			holder.getView(R.id.ll_item).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// In look mode a tap only opens the detail screen. Otherwise it
							// toggles the pick and redraws the list so the background updates.
							if (look) {
								getServerSkuDetail(t);
							}else {
								clickItem(t);
								notifyDataSetChanged();																
							}
						}

					});
		}

		/**
		 * 服务规格详情
		 * 
		 * @param t
		 */
		private void getServerSkuDetail(final ServerDetail.ServerSkus t) {
			Intent intent = new Intent(context,
					ServerSkuDetailActivity.class);
			// The dialog heading becomes the detail screen's title, and the SKU itself goes in as
			// the data extra, which putExtra accepts only as Serializable or Parcelable.
			intent.putExtra("title", tv_choose_name.getText().toString());
			intent.putExtra("data", t);
			context.startActivity(intent);
		}

		private void clickItem(final ServerDetail.ServerSkus t) {
			// A tap on a guid that is already picked removes it from id_server and drops the first
			// itemBean entry with that guid. A first tap builds a bill item with quantity "1.0"
			// and the service name from serverdetailbean, so setServerdetailbean must have run
			// before this.
			if (id_server.contains(t.guid)) {
				id_server.remove(t.guid);
				for (int i = 0; i < itemBean.size(); i++) {
					if (TextUtils.equals(t.guid, itemBean.get(i).guid)) {
						itemBean.remove(itemBean.get(i));
						return;
					}
				}
			} else {
				id_server.add(t.guid);
				BillItemBean billitem = new BillItemBean();
				billitem.guid = t.guid;
				billitem.serverid = t.serverid;
				billitem.price = t.serverprice;
				billitem.num = "1.0";
				billitem.manualskuvalues = t.manualskuvalues;
				billitem.itemname = serverdetailbean.servername;
				itemBean.add(billitem);
			}

		}

	}

	/**
	 * 商品详情适配器
	 * 
	 */
	public class GoodsSkuAdapter extends
			CommonAdapter<GoodsDetail.GoodsItems> {

		public GoodsSkuAdapter(Context context, int layoutId,
				List<GoodsDetail.GoodsItems> datas) {
			super(context, layoutId, datas);
		}

		GoodsDetail goodsdetailbean;

		public void setGoodsdetailbean(GoodsDetail goodsdetailbean) {
			this.goodsdetailbean = goodsdetailbean;
		}

		@SuppressLint("NewApi")
		@Override
		public void convert(ViewHolder holder, final GoodsDetail.GoodsItems t) {

			LinearLayout ll_item = holder.getView(R.id.ll_item);
			TextView tv_name = holder.getView(R.id.tv_name);
			TextView tv_price_goods = holder.getView(R.id.tv_price);

			if (id_cb_goods.contains(t.guid)) {
				tv_name.setTextColor(context.getResources().getColor(
						R.color.blue_main));
				tv_price_goods.setTextColor(context.getResources().getColor(
						R.color.blue_main));
			} else {
				tv_name.setTextColor(context.getResources().getColor(
						R.color.black_333));
				tv_price_goods.setTextColor(context.getResources().getColor(
						R.color.black_333));
			}

			if (id_goods.contains(t.guid)) {
				ll_item.setBackgroundResource(R.drawable.shape_rec_blue_stroke);
			} else {
				ll_item.setBackgroundColor(context.getResources().getColor(
						R.color.tran));
			}

			holder.setText(R.id.tv_name, t.manualskuvalues);
			holder.setText(R.id.tv_price,
					"￥" + MyUtils.fenToYuan(t.saleprice));

			holder.getView(R.id.ll_item).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (look) {
								getGoodsSkuDetail(t);
							}else {
								clickItem(t);
								notifyDataSetChanged();																
							}
						}

					});
		}

		/**
		 * 商品规格详情
		 * 
		 * @param t
		 */
		private void getGoodsSkuDetail(final GoodsDetail.GoodsItems t) {
			Intent intent = new Intent(context,
					GoodsSkuDetailActivity.class);
			intent.putExtra("title", tv_choose_name.getText().toString());
			intent.putExtra("data", t);
			context.startActivity(intent);
		}

		private void clickItem(final GoodsDetail.GoodsItems t) {
			// Same toggle for goods. Here product.guid holds the SKU guid and product.itemid holds
			// the parent goods guid from goodsdetailbean.
			if (id_goods.contains(t.guid)) {
				id_goods.remove(t.guid);
				for (int i = 0; i < productBean.size(); i++) {
					if (TextUtils.equals(t.guid, productBean.get(i).guid)) {
						productBean.remove(productBean.get(i));
						return;
					}
				}
			} else {
				id_goods.add(t.guid);
				BillItemBean.Product product = new BillItemBean.Product();
				product.guid = t.guid;// 商品单品 id
				product.itemid = goodsdetailbean.guid;// 商品 id
				product.price = t.saleprice;
				product.num = "1.0";
				product.manualskuvalues = t.manualskuvalues;
				product.productname = goodsdetailbean.productname;
				
				productBean.add(product);

			}

		}
	}

	/**
	 * 显示dialog
	 */
	public void show() {
		// A new Dialog is made on every call. The shared view is detached from its previous parent
		// first, because a view can have only one parent and setContentView would throw otherwise.
		dialog = new Dialog(context, R.style.dialog);
		if (view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		// The height is 70% of AppConfig.HEIGHT_WIN. For example, 1920 gives 1344 pixels, and the
		// int cast drops any fraction. The width spans AppConfig.WIDTH_WIN, and gravity pins the
		// sheet to the bottom.
		p.height = (int) (AppConfig.HEIGHT_WIN * 0.7);
		p.width = AppConfig.WIDTH_WIN;
		Window window = dialog.getWindow();
		window.setAttributes(p);
		window.setGravity(Gravity.BOTTOM);
		dialog.show();
	}

	/**
	 * Does nothing if show was never called.
	 */
	public void dismiss() {
		if (dialog != null)
			dialog.dismiss();
	}

	/**
	 * Returns false until show has been called at least once.
	 */
	public boolean isShowing() {
		return dialog != null ? dialog.isShowing() : false;
	}

}
