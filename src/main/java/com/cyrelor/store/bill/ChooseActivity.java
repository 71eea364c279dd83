/*
 * Lets the user browse, search and pick either services (type 1) or goods (type 2 or 3) from a
 * paged server list, with a bill badge and total along the bottom. The category list is fetched
 * first. It fills a popup that sets cateid, and the keyword box sets keyword; both feed getList,
 * whose results parseListData merges into the list adapters. page, keyword, cateid and look are
 * fields that all the loaders share. Tapping a row fetches that item's SKUs and opens
 * GoodsServerSkuDialog. Events posted on the default EventBus refresh the badge or reload
 * everything.
 */
package com.cyrelor.store.bill;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyrelor.store.R;
import com.cyrelor.store.adapter.GoodsListAdapter;
import com.cyrelor.store.adapter.ServerListAdapter;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.CategoryBean;
import com.cyrelor.store.bean.Event;
import com.cyrelor.store.bean.GoodsBean;
import com.cyrelor.store.bean.ServerBean;
import com.cyrelor.store.callback.CommonCallback;
import com.cyrelor.store.callback.DialogCallback;
import com.cyrelor.store.dialog.GoodsServerSkuDialog;
import com.cyrelor.store.log.LogUtil;
import com.cyrelor.store.manager.BillManager;
import com.cyrelor.store.manager.DialogFactory;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.utils.GsonUtil;
import com.cyrelor.store.utils.KeyBoardUtils;
import com.cyrelor.store.utils.ToastUtil;
import com.cyrelor.store.utils.Utils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.view.ClearEditText;
import com.view.pullrefreshview.PullToRefreshBase;
import com.view.pullrefreshview.PullToRefreshListView;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseActivity extends TitleActivity {

	@ViewInject(R.id.tv_hint)
	private TextView tv_hint;
	@ViewInject(R.id.ll_hint)
	private LinearLayout ll_hint;

	@ViewInject(R.id.cet_search)
	public ClearEditText cet_search;
	@ViewInject(R.id.plv)
	private PullToRefreshListView plv;

	/** 分类名称 */
	@ViewInject(R.id.tv_type_name)
	private TextView tv_type_name;
	/** 分类下拉 */
	@ViewInject(R.id.cb_downup)
	private CheckBox cb_downup;
	/** 精简订单 */
	@ViewInject(R.id.cb_order_simple)
	public CheckBox cb_order_simple;
	/** 总价 */
	@ViewInject(R.id.tv_price_total)
	private TextView tv_price_total;
	/** 订单数量 */
	@ViewInject(R.id.tv_bill_num)
	private TextView tv_bill_num;

	@ViewInject(R.id.ll_bottom)
	private LinearLayout ll_bottom;

	@ViewInject(R.id.rl_order_simple)
	public RelativeLayout rl_order_simple;
	@ViewInject(R.id.tv_add_fast)
	private TextView tv_add_fast;

	@ViewInject(R.id.view_search)
	private View view_search;

	@ViewInject(R.id.ll_top)
	private LinearLayout ll_top;

	@ViewInject(R.id.view_top)
	private View view_top;

	/**
	 * Read-only mode from the "look" extra: hides the bottom bar and the forward button, and is
	 * passed to the list adapters and to the SKU dialog.
	 */
	public boolean look;
	/**
	 * Any value other than 1 uses the goods endpoints, goods list and goods bill count, so types 2
	 * and 3 share one data path.
	 */
	private int type;
	/**
	 * CateAdapter holds this same list instance; after each fetch, position 0 is the locally added
	 * "all" entry.
	 */
	List<CategoryBean> datas_category = new ArrayList<>();
	List<ServerBean> datas_server = new ArrayList<>();
	List<GoodsBean> datas_goods = new ArrayList<>();
	private CateAdapter adapter_first;
	private ListView lv_category_second;
	private SecondCateAdapter adapter_second = null;

	private PopupWindow ppw;
	private ServerListAdapter adapter_server;
	private GoodsListAdapter adapter_goods;

	/**
	 * Sent as the category filter only while keyword is empty; it stays null until a category row
	 * is clicked.
	 */
	private String cateid;
	/**
	 * 1-based page number: reset to 1 on every refresh, raised before a scroll load, and lowered
	 * again when that load fails or comes back empty.
	 */
	private int page = 1;
	private int pageSize = 5;
	/**
	 * Only the text watcher and the refresh listener write this field; getList and its callbacks
	 * use their own parameter of the same name.
	 */
	private boolean isRefresh = true;

	/**
	 * Read from the intent only for type 3 (default -1), then handed unchanged to the SKU dialog.
	 */
	private int index;
	private GoodsServerSkuDialog skudialog;
	/**
	 * A non-empty value makes getList search by keyword instead of by category.
	 */
	private String keyword = "";

	@OnClick({ R.id.ll_top, R.id.tv_add_fast, R.id.cb_order_simple,
			R.id.bt_order_preview, R.id.ll_hint,R.id.tv_search })
	private void onclick(View v) {
		switch (v.getId()) {
		case R.id.ll_top:
			// The popup and quick-add need the categories; if the first fetch has not filled them,
			// this shows a toast and retries the fetch.
			if (datas_category.size() > 0) {
				cb_downup.setChecked(true);
				showCategoryDialog();
			} else {
				ToastUtil.showShort(context, "数据加载失败");
				getCategory();
			}
			break;
		case R.id.tv_add_fast:
			if (datas_category.size() > 0) {
				if (1 == type) {
					IntentFactory.goAddServerFast(datas_category);
				} else {
					IntentFactory.goAddProductFast(datas_category);
				}
			} else {
				ToastUtil.showShort(context, "数据加载失败");
				getCategory();
			}
			break;
		case R.id.cb_order_simple:
			// A click toggles the checkbox; it is forced back to checked while the bill dialog is
			// shown, and only when bills of this screen's kind exist.
			int billNum = getCateNum();
			if (billNum > 0) {
				cb_order_simple.setChecked(true);
				DialogFactory.showBillDialog(context, type);
			} else {
				ToastUtil.showShort(context, "没有订单");
			}
			break;
		case R.id.bt_order_preview:
			// Counts all bills, not just the ones of this screen's type as getCateNum does.
			int num = BillManager.getInstance().getBillNum();
			if (num > 0) {
				IntentFactory.go(BillPreviewActivity.class);
			} else {
				ToastUtil.showShort(context, "没有订单");
			}
			break;
		case R.id.ll_hint:
			ll_hint.setVisibility(View.GONE);
			break;
		case R.id.tv_search:
			searchByKeyword();
			break;
		default:
			break;
		}
	}

	/**
	 * Passes an empty category id, since getList ignores the id when keyword is set; the refresh
	 * flag replaces the list with page 1 of the results.
	 */
	private void searchByKeyword() {
		keyword = cet_search.getText().toString().trim();
		if(!TextUtils.isEmpty(keyword)){
			page = 1;
			getList("",true);
		}else{
			showToast("请输入关键字");
		}
	}

	@Override
	protected void onForward(View forwardView) {
		super.onForward(forwardView);
		// Opens this screen again with the same type and look flags.
		IntentFactory.goChooseSelf(type, look);
	}

	/**
	 * Runs on the main thread. Tag 10003 only redraws the badge; tags 10011 and 10012 reload
	 * categories, which in turn reload the list.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveMsg(Event event) {
		int tag = event.getTag();
		if (tag == 10003) {
			showBillNum();
		}
		if (tag == 10012 || tag == 10011) {
			setData();
			LogUtil.logLzg("添加商品服务成功刷新数据");
		}
	}

	private void showBillNum() {
		tv_price_total.setText(BillManager.getInstance().getTotalPrice());
		int cateNum = getCateNum();
		if (cateNum > 0) {
			tv_bill_num.setVisibility(View.VISIBLE);
			// Shows the count for this screen's kind; the badge is hidden when it is zero.
			tv_bill_num.setText("" + cateNum);
		} else {
			tv_bill_num.setVisibility(View.GONE);
		}
	}

	/**
	 * Type 1 counts service bills; every other type counts goods bills.
	 */
	private int getCateNum() {
		int billNum;
		if (1 == type) {
			billNum = BillManager.getInstance().getServerBillNum();
		} else {
			billNum = BillManager.getInstance().getGoodsBillNum();
		}
		return billNum;
	}

	@Override
	protected void onBackClick(View backwardView) {
		super.onBackClick(backwardView);
	}

	public void showTopView(boolean show) {
		if (show) {
			showTitleBar();
			view_search.setVisibility(View.VISIBLE);
		} else {
			hideTitleBar();
			view_search.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setView() {
		// Registered before any view setup and unregistered in onDestroy, so events can arrive for
		// the whole life of the screen.
		EventBus.getDefault().register(this);
		setContentView(R.layout.act_choose);
		rl_order_simple.setVisibility(View.GONE);

		look = getIntent().getBooleanExtra("look", false);
		if (look) {
			ll_bottom.setVisibility(View.GONE);
		}

		// A missing extra gives 0, which matches none of the branches below, so the layout keeps
		// its default texts.
		type = getIntent().getIntExtra("type", 0);
		if (1 == type) {// 服务
			if (look) {
				setTitle("服务管理");
				showForwardView(false, "车边库");
				ll_hint.setVisibility(View.GONE);
			} else {
				setTitle("服务库");
				showForwardView(true, "车边库");
				tv_add_fast.setText("快速新增服务");
				tv_hint.setText(R.string.hint_server_chebianku);
			}
			tv_type_name.setText("全部服务");
			cet_search.setHint("请输入服务编码、名称、属性");
		} else if (2 == type) {// 商品
			if (look) {
				setTitle("商品管理");
				showForwardView(false, "车边库");
				ll_hint.setVisibility(View.GONE);
			} else {
				setTitle("商品库");
				showForwardView(true, "车边库");
				tv_add_fast.setText("快速新增商品");
				tv_hint.setText(R.string.hint_product_chebianku);
			}
			tv_type_name.setText("全部商品");
			cet_search.setHint("请输入商品编码、名称、属性");
		} else if (3 == type) {// 用料
			setTitle("添加用料");
			tv_type_name.setText("全部商品");
			ll_bottom.setVisibility(View.GONE);
			// Only the material picker reads a target index, and it has no bottom bar.
			index = getIntent().getIntExtra("index", -1);
			cet_search.setHint("请输入商品编码、名称、属性");
			tv_hint.setText(R.string.hint_server_chebianku);
		}

		// 设置搜索键盘按钮
		cet_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returns false even after handling search, so the editor's own action handling
				// still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchByKeyword();
					KeyBoardUtils.closeKeybord(cet_search, context);
				}
				return false;
			}
		});
		// The position indexes straight into the list that matches the current type.
		plv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (1 == type) {
					getDetail(datas_server.get(position).guid);
				} else if (3 == type || 2 == type) {
					getDetail(datas_goods.get(position).guid);
				}
			}
		});
		initPullView();
		showBillNum();
		// Clearing the box, by hand or with setText(""), drops the keyword and reloads page 1 of
		// the current category; typing text does not search until the search action or the search
		// button.
		cet_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = s.toString();
				if(TextUtils.isEmpty(text)){
					keyword = "";
					isRefresh = true;
					page = 1;
					getList(cateid, isRefresh);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void initPullView() {
		// Pulling up is turned off; loading more happens when the list is scrolled to the end.
		plv.setPullLoadEnabled(false);
		plv.setScrollLoadEnabled(true);
		plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				plv.setLastUpdatedLabel(Utils.getStringDate("HH:mm:ss"));
				isRefresh = true;
				page = 1;
				getList(cateid, isRefresh);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				plv.setLastUpdatedLabel(Utils.getStringDate("HH:mm:ss"));
				isRefresh = false;
				// The page is raised before the request; the failure callbacks and an empty result
				// in parseListData undo it.
				page++;
				getList(cateid, isRefresh);
			}
		});
	}

	@Override
	protected void setData() {
		// Reloads categories first; the category callback then reloads the list.
		super.setData();
		getCategory();
	}

	private void getCategory() {
		String url;
		if (1 == type) {
			url = "http://store.example/admin/product/server/selectedonelevel";
		} else {
			url = "http://store.example/admin/public/category/goods";
		}
		OkGo.get(url).execute(new CommonCallback(context) {
			public void onSucess(String data) {
				try {
					JSONArray ja = new JSONArray(data);
					// The list is cleared only after the response parses as an array; on a
					// JSONException the old categories stay and no list reload happens.
					datas_category.clear();
					for (int i = 0; i < ja.length(); i++) {
						datas_category.add(GsonUtil.jsonToBean(ja.get(i)
								.toString(), CategoryBean.class));
					}
					// The "all" entry is added at index 0 with no children, which is the row
					// CateAdapter highlights by default.
					if (1 == type) {
						datas_category.add(0, new CategoryBean("全部服务",
								new ArrayList<CategoryBean>()));
					} else {
						datas_category.add(0, new CategoryBean("全部商品",
								new ArrayList<CategoryBean>()));
					}
					// Keeps the current cateid and keyword, so a reload after an event shows the
					// same filter from page 1.
					page = 1;
					getList(cateid,true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		});
	}

	/**
	 * The PopupWindow and its inflated view are built once and reused; the inner list views are
	 * looked up again from that same view on every call.
	 */
	protected void showCategoryDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout view = ppw == null ? (LinearLayout) inflater.inflate(
				R.layout.dialog_category_choose, null) : (LinearLayout) ppw.getContentView();

		ListView lv_category_first = view.findViewById(R.id.lv_category_first);
		lv_category_second = view.findViewById(R.id.lv_category_second);
		// Services have a single category level, so the second column is hidden.
		if (1 == type) {
			lv_category_second.setVisibility(View.GONE);
		} else {
			lv_category_second.setVisibility(View.VISIBLE);
		}

		// 分类
		if (adapter_first == null) {
			adapter_first = new CateAdapter(this, R.layout.category_item,
					datas_category);
			lv_category_first.setAdapter(adapter_first);
		} else {
			adapter_first.update(datas_category);
		}

		if (ppw == null) {
			ppw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			ppw.setFocusable(true);
			ppw.setOutsideTouchable(true);
			ppw.setTouchable(true);
			// A background drawable is set so that touches outside the popup dismiss it.
			ppw.setBackgroundDrawable(new BitmapDrawable());
			// Dismissal by any path unchecks the drop-down arrow.
			ppw.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					cb_downup.setChecked(false);
				}
			});
		}
		ppw.showAsDropDown(ll_top);
	}

	/**
	 * 分类点击
	 * 
	 * @param t
	 */
	private void clickCategoryName(CategoryBean t) {
		tv_type_name.setText(t.catename);
		ppw.dismiss();
		cateid = t.id;
		cet_search.setText("");
		keyword = "";
		page = 1;
		getList(cateid,true);
	}

	/**
	 * Service requests add status "1" and filter by scateid1; goods requests add remove "0" and
	 * filter by pcateid2. A keyword, when present, replaces the category parameter. The
	 * millisecond timestamp makes each request URL different.
	 */
	private void getList(String id, final boolean isRefresh) {
		HttpParams params = new HttpParams();
		params.put("page", page);
		params.put("t", System.currentTimeMillis());
		String url;
		if (1 == type) {
			url = "http://store.example/admin/product/server/list";
			params.put("status", "1");
			if(TextUtils.isEmpty(keyword)){
				params.put("scateid1", id);
			}else{
				params.put("keyword", keyword);
			}
		} else {
			url = "http://store.example/admin/product/goods/list";
			params.put("remove", "0");
			if(TextUtils.isEmpty(keyword)){
				params.put("pcateid2", id);
			}else{
				params.put("keyword", keyword);
			}
		}
		OkGo.get(url)
				.params(params)
				.execute(
						new CommonCallback(context) {
							public void onSucess(String data) {
								// The list is parsed before the refresh view is told to finish.
								parseListData(data, isRefresh);
								plv.finish(plv);
							}

							@Override
							protected void onFail(String status,
									String rtnInfo) {
								// Only scroll loads raised the page, so only they roll it back;
								// for example, a failed load of page 3 leaves page at 2 for the
								// next try.
								if (!isRefresh) {
									page--;
								}
								plv.finish(plv);
								super.onFail(status, rtnInfo);
							}

							@Override
							public void onError(Call call, Response response,
									Exception e) {
								if (!isRefresh) {
									page--;
								}
								plv.finish(plv);
								super.onError(call, response, e);
							}
						});
	}

	/**
	 * A refresh empties the list before appending. An empty result on a scroll load undoes the
	 * page++, so the same page is asked for again next time: page 2 becomes 3, nothing comes back,
	 * and it returns to 2. Each adapter is created on its first result and only updated after
	 * that.
	 */
	protected void parseListData(String data, boolean isRefresh) {
		if (1 == type) {
			if (isRefresh) {
				datas_server.clear();
			}
			List<ServerBean> serverBeen = JSON.parseArray(data,
					ServerBean.class);
			if (!isRefresh && serverBeen.size() <= 0) {
				page--;
			}
			datas_server.addAll(serverBeen);
			if (adapter_server == null) {
				adapter_server = new ServerListAdapter(context,
						R.layout.choose_item, datas_server);
				adapter_server.setLook(look);
				plv.getRefreshableView().setAdapter(adapter_server);
			} else {
				adapter_server.update(datas_server);
			}
		} else {
			if (isRefresh) {
				datas_goods.clear();
			}
			List<GoodsBean> goodsBean = JSON.parseArray(data, GoodsBean.class);
			if (!isRefresh && goodsBean.size() <= 0) {
				page--;
			}
			datas_goods.addAll(goodsBean);
			if (adapter_goods == null) {
				adapter_goods = new GoodsListAdapter(context,
						R.layout.choose_item, datas_goods);
				// The goods adapter gets the type, since types 2 and 3 share it.
				adapter_goods.setType(type);
				adapter_goods.setLook(look);
				plv.getRefreshableView().setAdapter(adapter_goods);
			} else {
				adapter_goods.update(datas_goods);
			}
		}
	}

	/**
	 * Re-binds the current lists without a network call; it expects the adapter for this type to
	 * have been created by a first load.
	 */
	public void refreshData() {
		if (1 == type) {
			adapter_server.update(datas_server);
		} else {
			adapter_goods.update(datas_goods);
		}
	}

	/**
	 * Posts {"id": guid} as JSON. Each success builds a new dialog from the raw response, the type
	 * and the material index, and hides its bottom when look is set.
	 */
	public void getDetail(String guid) {
		String url;
		if (1 == type) {
			url = "http://store.example/admin/mobile/getServerSkus";
		} else {
			url = "http://store.example/admin/mobile/getProductSkus";
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", guid);
		String json = new JSONObject(params).toString();
		OkGo.post(url).upJson(json).execute(new DialogCallback(context) {
			public void onSucess(String data) {
				skudialog = new GoodsServerSkuDialog(context);
				skudialog.setData(type, data, index);
				skudialog.hideBottom(look);
				skudialog.show();
			};
		});
	}

	/**
	 * index is the highlighted row, starting at 0 for the "all" entry. Rows are matched with
	 * indexOf, so if two entries are equal only the first one is highlighted.
	 */
	public class CateAdapter extends CommonAdapter<CategoryBean> {
		private int index = 0;
		private List<CategoryBean> datas;

		public CateAdapter(Context context, int layoutId,
				List<CategoryBean> datas) {
			super(context, layoutId, datas);
			this.datas = datas;
		}

		@Override
		public void convert(ViewHolder holder, final CategoryBean t) {
			TextView tv_catename = holder.getView(R.id.tv_catename);
			if (datas.indexOf(t) == index) {
				tv_catename.setTextColor(getResources().getColor(
						R.color.blue_main));
			} else {
				tv_catename.setTextColor(getResources().getColor(
						R.color.black_333));
			}
			tv_catename.setText(t.catename);
			holder.getView(R.id.ll_item).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// For goods, a category that has children fills the second column
							// instead of selecting itself; a category without children, and every
							// service category, is selected at once.
							index = datas.indexOf(t);
							notifyDataSetChanged();
							if (1 == type) {
								clickCategoryName(t);
							} else {
								if (t.items.size() > 0) {
									// The second-level adapter is created once against the current
									// second list view; later clicks only swap its items.
									if (adapter_second == null) {
										adapter_second = new SecondCateAdapter(
												ChooseActivity.this.context,
												R.layout.category_item, t.items);
										lv_category_second
												.setAdapter(adapter_second);
									} else {
										adapter_second.update(t.items);
									}
								} else {
									clickCategoryName(t);
								}
							}
						}
					});
		}
	}

	/**
	 * Highlights the child whose id equals the selected cateid; clicking a child always selects it
	 * and closes the popup.
	 */
	public class SecondCateAdapter extends CommonAdapter<CategoryBean> {
		private List<CategoryBean> datas;

		public SecondCateAdapter(Context context, int layoutId,
				List<CategoryBean> datas) {
			super(context, layoutId, datas);
			this.datas = datas;
		}

		@Override
		public void convert(ViewHolder holder, final CategoryBean t) {
			TextView tv_catename = holder.getView(R.id.tv_catename);
			if (TextUtils.equals(t.id, cateid)) {
				tv_catename.setTextColor(getResources().getColor(
						R.color.blue_main));
			} else {
				tv_catename.setTextColor(getResources().getColor(
						R.color.black_333));
			}
			tv_catename.setText(t.catename);
			holder.getView(R.id.ll_item).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							clickCategoryName(t);
						}
					});
		}
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in setView, so no events reach this screen after it is
		// destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
