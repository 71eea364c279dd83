/*
 * Shows the current bill held by the BillManager singleton as a service list and a goods list with
 * fee totals, and lets the user switch into an edit mode from the title bar's forward button.
 * setData rebuilds both lists and the price labels from BillManager each time it runs, and its
 * fill methods cache the service items and goods bean that savePriceAndNum later writes into.
 * Leaving edit mode reads the typed prices and quantities back from the row views, stores them on
 * those beans, then rebuilds the screen. The next button opens a DiscountTypeDialog only when not
 * editing and the bill has at least one item.
 */
package com.cyrelor.store.bill;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.adapter.BillPreviewAdapter;
import com.cyrelor.store.app.UserConfig;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.BillItemBean;
import com.cyrelor.store.dialog.DiscountTypeDialog;
import com.cyrelor.store.manager.BillManager;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.manager.MyUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class BillPreviewActivity extends TitleActivity {

	@ViewInject(R.id.tv_add_goods)
	private TextView tv_add_goods;
	@ViewInject(R.id.tv_add_server)
	private TextView tv_add_server;
	@ViewInject(R.id.lv_server)
	private ListViewForScrollView lv_server;
	@ViewInject(R.id.lv_goods)
	private ListViewForScrollView lv_goods;
	@ViewInject(R.id.tv_price_goods)
	private TextView tv_price_goods;
	@ViewInject(R.id.tv_price_server)
	private TextView tv_price_server;
	@ViewInject(R.id.tv_price_total)
	private TextView tv_price_total;
	@ViewInject(R.id.tv_server_num)
	private TextView tv_server_num;
	@ViewInject(R.id.tv_goods_num)
	private TextView tv_goods_num;

	private BillPreviewAdapter adapter_server;
	private BillPreviewAdapter adapter_goods;
	private List<BillItemBean> serverbillitem;
	private BillItemBean goodsbillbean;
	/**
	 * True while rows are editable; setData passes it to both adapters and hides the add buttons
	 * while it is set.
	 */
	private boolean edit = false;
	private boolean isTextWatch = false;

	@OnClick({ R.id.bt_next, R.id.tv_add_server, R.id.tv_add_goods })
	private void onclick(View view) {
		switch (view.getId()) {
		case R.id.tv_add_server:
			IntentFactory.goChoose(1);
			break;
		case R.id.tv_add_goods:
			IntentFactory.goChoose(2);
			break;
		case R.id.bt_next:
			// Blocked during edit mode because typed values only reach the beans in
			// savePriceAndNum.
			if (!edit) {
				if (BillManager.getInstance().getBillNum()>0) {
					new DiscountTypeDialog(context, UserConfig.getUserId());
				}else {
					showToast("请选择商品或服务");
				}
			} else {
				showToast("请完成编辑");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onForward(View view) {
		super.onForward(view);
		// Saving must come before setData, since setData builds new adapters and the text typed
		// into the current rows would otherwise be lost.
		if (edit) {
			savePriceAndNum();
			edit = false;
			setData();
			showForwardView(true, "编辑");
		} else {
			showForwardView(true, "完成");
			edit = true;
			setData();
		}
	}

	@Override
	protected void setView() {
		setContentView(R.layout.act_bill_preview);
		ViewUtils.inject(this);
		setTitle("开单");
		showForwardView(true, "编辑");
	}

	@Override
	public void setData() {
		super.setData();
		showEdit();
		showPrice();
		if (edit) {
			tv_add_server.setVisibility(View.GONE);
			tv_add_goods.setVisibility(View.GONE);
		} else {
			tv_add_server.setVisibility(View.VISIBLE);
			tv_add_goods.setVisibility(View.VISIBLE);
		}
		fillServerData();
		fillGoodsData();
	}

	private void showPrice() {
		tv_price_server.setText("服务费：￥"
				+ MyUtils.fenToYuan(BillManager.getInstance().getTimePrice()));
		tv_price_goods.setText("商品材料费：￥"
				+ MyUtils.fenToYuan(BillManager.getInstance()
						.getAllGoodsPrice()));
		// 总费用
		tv_price_total.setText(BillManager.getInstance().getTotalPrice());
	}

	@Override
	protected void onStart() {
		super.onStart();
		showEdit();
	}

	private void showEdit() {
		List<BillItemBean> billItem = BillManager.getInstance().getBillItem();
		// With no items the forward button is hidden and edit mode is forced off, so an emptied
		// bill cannot stay stuck in edit mode.
		if (billItem.size() > 0) {
			showForwardView(true);
		} else {
			showForwardView(false, "编辑");
			edit = false;
		}
	}

	@Override
	protected void onRestart() {
		// Skipped while editing so that returning to the screen does not rebuild the rows and
		// discard unsaved input.
		if (!edit) {
			setData();
		}
		super.onRestart();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A message whose what is 20001 reloads the whole screen from BillManager.
			case 20001:
				setData();
				break;
			}
		}
	};

	@Override
	protected void onBackClick(View view) {
		super.onBackClick(view);
	}

	private void fillServerData() {
		// Cached here because savePriceAndNum writes the edited values into these same bean
		// objects.
		serverbillitem = BillManager.getInstance().getServerbillitem();
		if (serverbillitem.size() > 0) {
			tv_server_num.setText("服务(" + serverbillitem.size() + ")");
			lv_server.setVisibility(View.VISIBLE);
			adapter_server = new BillPreviewAdapter(context,
					R.layout.bill_preview_item, serverbillitem, 1);
			adapter_server.setEdit(edit);
			lv_server.setAdapter(adapter_server);
		}else {
			tv_server_num.setText("服务(0)");
			lv_server.setVisibility(View.GONE);
		}

	}

	private void fillGoodsData() {
		goodsbillbean = BillManager.getInstance().getGoodsbill();
		if (goodsbillbean.products.size() > 0) {
			// The single goods bean is wrapped in a one-element list, so the goods list shows one
			// row whose nested list holds every product; savePriceAndNum relies on this by reading
			// lv_goods child 0.
			List<BillItemBean> goodsbillitem = new ArrayList<BillItemBean>();
			goodsbillitem.add(goodsbillbean);
			tv_goods_num.setText("商品(" + goodsbillbean.products.size() + ")");
			lv_goods.setVisibility(View.VISIBLE);
			adapter_goods = new BillPreviewAdapter(context,
					R.layout.bill_preview_item, goodsbillitem, 2);
			adapter_goods.setEdit(edit);
			lv_goods.setAdapter(adapter_goods);
		}else {
			tv_goods_num.setText("商品(0)");
			lv_goods.setVisibility(View.GONE);
		}

	}

	/**
	 * Reads values back by position: child i of lv_server is taken as the row for
	 * serverbillitem.get(i), and child j of a row's nested list as products.get(j). The cached
	 * lists must therefore match what the adapters were built with, so setData has to have run
	 * first.
	 */
	private void savePriceAndNum() {
		if (serverbillitem.size() > 0) {
			for (int i = 0; i < serverbillitem.size(); i++) {
				LinearLayout ll_item = (LinearLayout) lv_server.getChildAt(i);
				EditText et_price = ll_item.findViewById(R.id.et_price);
				TextView tv_num_edit = ll_item.findViewById(R.id.tv_num_edit);
				String price = et_price.getText().toString().trim();
				String num = tv_num_edit.getText().toString().trim();

				if (TextUtils.isEmpty(price) || TextUtils.equals(price, "."))
					price = "0";
				BillItemBean billItemBean = serverbillitem.get(i);
				// An empty field or a lone "." becomes "0" so that parseDouble does not throw.
				// Yuan are stored as whole fen in a double string, e.g. "12.5" gives "1250.0",
				// "19.99" gives "1999.0" and "0" gives "0.0".
				billItemBean.price = (double) Math.round(Double.parseDouble(price) * 100) + "";
				// The quantity is copied as text without parsing.
				billItemBean.num = num;

				List<BillItemBean.Product> products = billItemBean.products;
				if (products.size() > 0) {
					for (int j = 0; j < products.size(); j++) {
						// Each service row carries its own nested product list, looked up inside
						// that row rather than through the field.
						ListViewForScrollView lv_goods = ll_item.findViewById(R.id.lv_goods);
						LinearLayout ll_item_in = (LinearLayout) lv_goods
								.getChildAt(j);
						EditText et_price_in = ll_item_in.findViewById(R.id.et_price);
						TextView tv_num_edit_in = ll_item_in.findViewById(R.id.tv_num_edit);
						String price_in = et_price_in.getText().toString()
								.trim();
						String num_in = tv_num_edit_in.getText().toString()
								.trim();

						if (TextUtils.isEmpty(price_in)
								|| TextUtils.equals(price_in, "."))
							price_in = "0";
						BillItemBean.Product product = products.get(j);
						product.price = (double) Math.round(Double.parseDouble(price_in) * 100) + "";
						product.num = num_in;
					}
				}
			}
		}
		List<BillItemBean.Product> products_goods = goodsbillbean.products;
		if (products_goods.size() > 0) {
			LinearLayout ll_item = (LinearLayout) lv_goods.getChildAt(0);
			for (int j = 0; j < products_goods.size(); j++) {
				// This local lv_goods is the nested list inside the single goods row and hides the
				// field of the same name.
				ListViewForScrollView lv_goods = ll_item.findViewById(R.id.lv_goods);
				LinearLayout ll_item_in = (LinearLayout) lv_goods
						.getChildAt(j);
				EditText et_price_in = ll_item_in.findViewById(R.id.et_price);
				TextView tv_num_edit_in = ll_item_in.findViewById(R.id.tv_num_edit);
				String price_in = et_price_in.getText().toString().trim();
				String num_in = tv_num_edit_in.getText().toString().trim();

				if (TextUtils.isEmpty(price_in)
						|| TextUtils.equals(price_in, "."))
					price_in = "0";
				BillItemBean.Product product = products_goods.get(j);
				// Same yuan-to-fen rounding as the service rows, with the same empty or "."
				// fallback to zero.
				product.price = (double) Math.round(Double.parseDouble(price_in) * 100) + "";
				product.num = num_in;
			}
		}
	}

}
