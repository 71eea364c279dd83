/*
 * Lets the user browse services (type 1) or goods (types 2 and 3) and pick items for a bill,
 * loading categories first and then a paged list from the server. setView registers for EventBus,
 * reads the type and view mode from the intent and wires the list, pull-to-load and search box.
 * setData fetches the categories, and their success triggers the first list load. From then on,
 * the category popup, the search box and the pull gestures all share the fields page, keyword,
 * cateid and isRefresh, and each of them calls getList. Tapping a row fetches that item's SKUs and
 * shows them in a GoodsServerSkuDialog.
 */
package com.cyrelor.store.bill;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyrelor.store.R;
import com.cyrelor.store.adapter.CateAdapter;
import com.cyrelor.store.adapter.GoodsListAdapter;
import com.cyrelor.store.adapter.SecondCateAdapter;
import com.cyrelor.store.adapter.ServerListAdapter;
import com.cyrelor.store.app.AppConfig;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.CategoryBean;
import com.cyrelor.store.bean.Event;
import com.cyrelor.store.bean.GoodsBean;
import com.cyrelor.store.bean.ServerBean;
import com.cyrelor.store.callback.CommonCallback;
import com.cyrelor.store.callback.DialogCallback;
import com.cyrelor.store.dialog.GoodsServerSkuDialog;
import com.cyrelor.store.manager.BillManager;
import com.cyrelor.store.manager.DialogFactory;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.utils.GsonUtil;
import com.cyrelor.store.utils.ToastUtil;
import com.cyrelor.store.utils.Utils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.view.ClearEditText;
import com.view.pullrefreshview.PullToRefreshBase;
import com.view.pullrefreshview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

public class ChooseSelfActivity extends TitleActivity
{
	@ViewInject(R.id.ll_top)
	private LinearLayout ll_top;
	@ViewInject(R.id.ll_bottom)
	private LinearLayout ll_bottom;
	@ViewInject(R.id.plv)
	private PullToRefreshListView plv;
	private ListView lv_category_second;
	@ViewInject(R.id.tv_type_name)
	private TextView tv_type_name;
	@ViewInject(R.id.cb_downup)
	private CheckBox cb_downup;
	@ViewInject(R.id.ll_hint)
	private LinearLayout ll_hint;
	@ViewInject(R.id.tv_hint)
	private TextView tv_hint;
	@ViewInject(R.id.tv_add_fast)
	private TextView tv_add_fast;
	@ViewInject(R.id.tv_bill_num)
	private TextView tv_bill_num;
	@ViewInject(R.id.tv_price_total)
	private TextView tv_price_total;
	@ViewInject(R.id.cb_order_simple)
	public CheckBox cb_order_simple;
	@ViewInject(R.id.rl_order_simple)
	public RelativeLayout rl_order_simple;
	@ViewInject(R.id.cet_search)
	public ClearEditText cet_search;
	@ViewInject(R.id.view_top)
	private View view_top;
	@ViewInject(R.id.view_search)
	private View view_search;

	/**
	 * Filled once by getCategory. After parsing, an "all" entry with an empty child list is
	 * inserted at index 0.
	 */
	List<CategoryBean> datas_category = new ArrayList<>();
	List<ServerBean> datas_server = new ArrayList<>();
	List<GoodsBean> datas_goods = new ArrayList<>();

	private CateAdapter adapter_first;
	private SecondCateAdapter adapter_second = null;
	private ServerListAdapter adapter_server;
	private GoodsListAdapter adapter_goods;

	/**
	 * Created on the first showCategoryDialog call and reused afterwards.
	 */
	private PopupWindow ppw;
	/**
	 * Read from the intent, default 0. 1 selects services. Every other value takes the goods URLs
	 * and the goods list.
	 */
	private int type;
	private String cateid;
	/**
	 * One-based. Reset to 1 before every fresh load, and moved by one for each load-more.
	 */
	private int page = 1;
	private int pageSize = 5;
	private boolean isRefresh = true;
	/**
	 * When non-empty, getList sends it as "keyword" in place of the category id.
	 */
	private String keyword = "";
	private GoodsServerSkuDialog skudialog;
	/**
	 * Read from the intent only for type 3 (default -1). Otherwise it keeps the field default 0.
	 * It is passed to the SKU dialog.
	 */
	private int index;
	@OnClick({ R.id.ll_top, R.id.cb_order_simple, R.id.bt_order_preview,
			R.id.ll_hint, R.id.tv_search })
	private void onclick(View v)
	{
		switch (v.getId())
		{
			case R.id.ll_top:
				// datas_category stays empty until getCategory succeeds, so the popup is refused
				// before then.
				if (datas_category.size() > 0)
				{
					cb_downup.setChecked(true);
					showCategoryDialog();
				}
				else
				{
					ToastUtil.showShort(context, "数据加载失败");
				}
				break;

			case R.id.cb_order_simple:
				// Counts only bill entries of the current type: services for type 1, goods
				// otherwise.
				int billNum = getCateNum();
				if (billNum > 0)
				{
					cb_order_simple.setChecked(true);
					DialogFactory.showBillDialog(context, type);
				}
				else
					ToastUtil.showShort(context, "没有订单");

				break;
			case R.id.bt_order_preview:
				int num = BillManager.getInstance().getBillNum();
				if (num > 0)
				{
					IntentFactory.go(BillPreviewActivity.class);
				}
				else
					ToastUtil.showShort(context, "没有订单");
				break;
			case R.id.ll_hint:
				ll_hint.setVisibility(View.GONE);
				break;
			case R.id.tv_search:
				// Kept in the field so later load-more requests search with the same keyword.
				// getList ignores the empty id while the keyword is non-empty.
				keyword = cet_search.getText().toString().trim();
				if (!TextUtils.isEmpty(keyword))
				{// 点击为搜索
					page = 1;
					getList("",true);
				}
				else
				{
					showToast("请输入关键字");
				}
				break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveMsg(Event event)
	{
		int tag = event.getTag();
		// The two checks are independent. 10003 refreshes the bill counters. 10010 carries a
		// category as JSON and is handled like a pick in the category popup.
		if (tag == 10003)
		{
			showBillNum();
		}
		if(tag== 10010)
		{
			String msg =event.getMsg();
			CategoryBean bean = JSON.parseObject(msg, CategoryBean.class);
			onItemClick(bean);
		}
	}

	private void showBillNum()
	{
		// The price total comes from the whole bill. The badge count comes from the current type
		// only and is hidden at zero.
		tv_price_total.setText(BillManager.getInstance().getTotalPrice());
		int cateNum = getCateNum();
		if (cateNum > 0)
		{
			tv_bill_num.setVisibility(View.VISIBLE);
			tv_bill_num.setText("" + cateNum);
		}
		else
		{
			tv_bill_num.setVisibility(View.GONE);
		}
	}

	private int getCateNum()
	{
		int billNum;
		if (1 == type)
		{// 服务
			billNum = BillManager.getInstance().getServerBillNum();
		}
		else
			// 商品
			billNum = BillManager.getInstance().getGoodsBillNum();
		return billNum;
	}

	public void showTopView(boolean show)
	{
		if (show)
		{
			showTitleBar();
			view_top.setVisibility(View.VISIBLE);
			view_search.setVisibility(View.VISIBLE);
		}
		else
		{
			hideTitleBar();
			view_top.setVisibility(View.GONE);
			view_search.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onBackClick(View backwardView)
	{
		super.onBackClick(backwardView);
	}

	public boolean look;// 查看模式
	@Override
	protected void setView()
	{
		EventBus.getDefault().register(this);
		setContentView(R.layout.act_choose);
		rl_order_simple.setVisibility(View.GONE);
		// Look mode hides the bottom bar and is passed on to the list adapters and the SKU dialog.
		look = getIntent().getBooleanExtra("look", false);
		if (look)
			ll_bottom.setVisibility(View.GONE);

		tv_add_fast.setVisibility(View.GONE);

		type = getIntent().getIntExtra("type", 0);
		if (1 == type)
		{
			if (look)
				setTitle("车边库");
			else
			{
				setTitle("车边库");
				tv_hint.setText(R.string.hint_chebianku_server);
			}
			tv_type_name.setText("全部服务");
			cet_search.setHint("请输入服务编码、名称、属性");
		}
		else if (2 == type)
		{
			if (look)
				setTitle("车边库");
			else
			{
				setTitle("车边库");
				tv_hint.setText(R.string.hint_chebianku_product);
			}
			tv_type_name.setText("全部商品");
			cet_search.setHint("请输入商品编码、名称、属性");
		}
		else if (3 == type)
		{
			setTitle("车边库");
			tv_hint.setText(R.string.hint_chebianku_product);
			tv_type_name.setText("全部商品");
			ll_bottom.setVisibility(View.GONE);
			// Only type 3 reads an index from the intent.
			index = getIntent().getIntExtra("index", -1);
			cet_search.setHint("请输入商品编码、名称、属性");
		}

		plv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// Positions index the list that parseListData bound for this type: datas_server
				// for type 1, datas_goods for types 2 and 3.
				if (1 == type)
				{
					getDetail(datas_server.get(position).guid);
				}
				else if (3 == type || 2 == type)
				{
					getDetail(datas_goods.get(position).guid);
				}

			}
		});
		initPullView();
		showBillNum();

		/**
		 * 搜索框输入监听
		 */
		cet_search.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				String text = s.toString();
				// Runs only when the box becomes empty, for example when it is cleared. It reloads
				// page 1 of the current category. Non-empty text triggers nothing until the search
				// button is tapped.
				if (TextUtils.isEmpty(text))
				{
					keyword = "";
					isRefresh = true;
					page = 1;
					getList(cateid, isRefresh);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3)
			{
			}

			@Override
			public void afterTextChanged(Editable arg0)
			{

			}
		});
	}

	/**
	 * 设置刷新
	 */
	private void initPullView()
	{
		// Pull-up is turned off. More pages load when the list is scrolled to its end, which calls
		// onPullUpToRefresh.
		plv.setPullLoadEnabled(false);
		plv.setScrollLoadEnabled(true);
		plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView)
			{
				plv.setLastUpdatedLabel(Utils.getStringDate("HH:mm:ss"));
				isRefresh = true;
				page = 1;
				getList(cateid, true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView)
			{
				plv.setLastUpdatedLabel(Utils.getStringDate("HH:mm:ss"));
				isRefresh = false;
				// The page is advanced before the request. parseListData steps it back if the page
				// comes back empty, and getList if the request fails.
				page++;
				getList(cateid, false);
			}

		});
	}

	@Override
	protected void setData()
	{
		super.setData();
		getCategory();
	}

	private void getCategory()
	{
		String url;
		if (1 == type)
		{
			url = "http://www.shop.example/admin/product/server/selectedonelevel";
		}
		else
		{
			url = "http://www.shop.example/admin/public/category/goods";
		}

		OkGo.get(url).execute(new CommonCallback(context)
		{

			@Override
			public void onSucess(String data)
			{
				JSONArray ja;
				try
				{
					// Parsed entries are appended, so the list holds one copy as long as
					// getCategory runs once, from setData.
					ja = new JSONArray(data);
					for (int i = 0; i < ja.length(); i++)
					{
						datas_category.add(GsonUtil
								.jsonToBean(ja.get(i).toString(),
										CategoryBean.class));
					}

					if (1 == type)
					{
						// The "all" entry is inserted after parsing so that it always sits first
						// in the popup.
						datas_category.add(0, new CategoryBean("全部服务",
								new ArrayList<CategoryBean>()));
					}
					else
					{
						datas_category.add(0, new CategoryBean("全部商品",
								new ArrayList<CategoryBean>()));
					}
					// cateid has not been set yet, so the first load sends the field's current
					// value as the category id.
					getList(cateid, true);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

			}

		});
	}

	/**
	 * 显示分类弹窗
	 */
	protected void showCategoryDialog()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout view = (LinearLayout) inflater.inflate(
				R.layout.dialog_category_choose, null);
		ListView lv_category_first = view.findViewById(R.id.lv_category_first);

		// adapter_first and ppw are built only on the first call below, so they stay bound to the
		// views inflated then.
		lv_category_second = view.findViewById(R.id.lv_category_second);
		if (1 == type)
		{// 仅仅一级目录
			lv_category_second.setVisibility(View.GONE);
		}
		else
		{
			lv_category_second.setVisibility(View.VISIBLE);
		}
		if (adapter_first == null)
		{
			adapter_first = new CateAdapter(this, R.layout.category_item,
					datas_category);
			adapter_first.setSecondLv(lv_category_second);
			lv_category_first.setAdapter(adapter_first);
		}
		else
			adapter_first.update(datas_category);

		if (ppw == null)
		{
			ppw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, (int) (AppConfig.HEIGHT_WIN * 0.5));
			ppw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			ppw.setFocusable(true);
			ppw.setOutsideTouchable(true);
			ppw.setTouchable(true);
			ppw.setBackgroundDrawable(new BitmapDrawable());
			ppw.setOnDismissListener(new PopupWindow.OnDismissListener()
			{
				@Override
				public void onDismiss()
				{
					// Unchecks the arrow that the ll_top click checked before opening the popup.
					cb_downup.setChecked(false);
				}
			});
		}
		ppw.showAsDropDown(ll_top);
	}

	/**
	 * Dismisses ppw, so the category popup must have been created at least once before this runs,
	 * including via the 10010 event.
	 */
	public void onItemClick(CategoryBean t)
	{
		ppw.dismiss();
		tv_type_name.setText(t.catename);
		cateid = t.id;
		// Setting empty text also fires the search box watcher, which resets paging and calls
		// getList for this category.
		cet_search.setText("");
		keyword = "";
		page = 1;
		getList(cateid, true);
	}

	/**
	 * The isRefresh parameter hides the field of the same name. The callbacks use the value passed
	 * in. Only one filter is sent: the keyword if set, else the category id. For services that id
	 * goes as the first-level category, for goods as the second-level category. "t" changes on
	 * every call, so repeated requests never share a query string.
	 */
	private void getList(String id, final boolean isRefresh)
	{
		HttpParams params = new HttpParams();
		params.put("page", page);
		params.put("t", System.currentTimeMillis());
		String url;
		if (1 == type)
		{// 服务
			url = "http://www.shop.example/admin/product/server/getStencilServer";
			if (TextUtils.isEmpty(keyword))
				params.put("scateid1", id);
			else params.put("keyword", keyword);
		}
		else
		{
			url = "http://www.shop.example/admin/product/goods/getStencilProduct";
			if (TextUtils.isEmpty(keyword))
				params.put("pcateid2", id);
			else
				params.put("keyword", keyword);
		}

		OkGo.get(url).params(params).execute(new CommonCallback(context)
		{

			@Override
			public void onSucess(String data)
			{
				parseListData(data, isRefresh);
				plv.finish(plv);
			}

			@Override
			protected void onFail(String status, String rtnInfo)
			{
				// A failed load-more undoes the page++ made in onPullUpToRefresh. For example,
				// page 3 becomes 4 for the request, and the failure sets it back to 3. A refresh
				// keeps page 1.
				if (!isRefresh)
					page--;
				plv.finish(plv);
				super.onFail(status, rtnInfo);
			}

			@Override
			public void onError(Call call, Response response, Exception e)
			{
				if (!isRefresh)
					page--;
				plv.finish(plv);
				super.onError(call, response, e);
			}

		});

	}

	protected void parseListData(String data, boolean isRefresh)
	{
		if (1 == type)
		{
			// A refresh replaces the list. A load-more appends to it.
			if (isRefresh)
				datas_server.clear();
			List<ServerBean> serverBeen = JSON.parseArray(data,
					ServerBean.class);
			// An empty load-more page steps page back, so the next scroll asks for the same page
			// again.
			if (!isRefresh && serverBeen.size() <= 0)
				page--;
			datas_server.addAll(serverBeen);
			// The adapter is created and attached on the first response. Later responses only
			// update it with the same list object.
			if (adapter_server == null)
			{
				adapter_server = new ServerListAdapter(context,
						R.layout.choose_item, datas_server);
				adapter_server.setLook(look);
				plv.getRefreshableView().setAdapter(adapter_server);
			}
			else
				adapter_server.update(datas_server);
		}
		else
		{
			if (isRefresh)
				datas_goods.clear();
			List<GoodsBean> goodsBean = JSON
					.parseArray(data, GoodsBean.class);
			if (!isRefresh && goodsBean.size() <= 0)
				page--;
			datas_goods.addAll(goodsBean);
			if (adapter_goods == null)
			{
				adapter_goods = new GoodsListAdapter(context,
						R.layout.choose_item, datas_goods);
				adapter_goods.setType(type);
				adapter_goods.setLook(look);
				plv.getRefreshableView()
						.setAdapter(adapter_goods);
			}
			else
				adapter_goods.update(datas_goods);
		}

	}

	/**
	 * Needs the adapter for the current type, which exists only after a list response has been
	 * parsed.
	 */
	public void refreshData()
	{
		if (1 == type)
			adapter_server.update(datas_server);
		else
			adapter_goods.update(datas_goods);
	}

	public void getDetail(String guid)
	{
		String url;
		if (1 == type)
			url = "http://www.shop.example/admin/product/server/getStencilServerSkus";
		else url = "http://www.shop.example/admin/product/goods/getStencilProductSkus";
		OkGo.get(url).params("id", guid).execute(new DialogCallback(context)
		{

			@Override
			public void onSucess(String data)
			{
				// A new dialog is built on each tap. The skudialog field holds the latest one.
				skudialog = new GoodsServerSkuDialog(context);
				skudialog.setDefaultsku(true);// 设置默认规格
				skudialog.setData(type, data, index);
				skudialog.hideBottom(look);
				skudialog.show();

			}
		});
	}

	public String getCateId()
	{
		return cateid;
	}

	@Override
	protected void onDestroy()
	{
		// Pairs with the register call in setView.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
