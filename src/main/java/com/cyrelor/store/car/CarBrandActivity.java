/*
 * Lists car brands so one can be picked and its series opened. setView wires the letter side bar,
 * item clicks, keyboard hiding on scroll and the search box, and setData fetches the list.
 * fillInfo parses the raw response into datas, the full list, and datas_hot, which together feed
 * one BrandSortAdapter. Searching swaps the adapter's main list for a filtered subset of datas and
 * keeps the hot list unchanged. Both the title back button and system back call
 * CarModelChooseManager.get().clear() on the way out.
 */
package com.cyrelor.store.car;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.adapter.BrandSortAdapter;
import com.cyrelor.store.app.Constants;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.CarBrandBean;
import com.cyrelor.store.callback.DialogCallback;
import com.cyrelor.store.manager.CarModelChooseManager;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.utils.GsonUtil;
import com.cyrelor.store.utils.KeyBoardUtils;
import com.cyrelor.store.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;
import com.view.ClearEditText;
import com.view.sortlistview.CharacterParser;
import com.view.sortlistview.SideBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarBrandActivity extends TitleActivity {
	
	@ViewInject(R.id.lv_car_brand)
	private ListView lv_car_brand;
	@ViewInject(R.id.filter_edit)
	private ClearEditText filter_edit;
	@ViewInject(R.id.sidebar)
	private SideBar sidebar;
	@ViewInject(R.id.dialog)
	private TextView dialog;
	
	private BrandSortAdapter adapter_sort;
	private CharacterParser characterParser;

	/**
	 * Holds the full list from the last successful load. filterData always filters from here,
	 * never from what the adapter currently shows.
	 */
	List<CarBrandBean> datas = new ArrayList<>();
	List<CarBrandBean> datas_hot = new ArrayList<>();
	
	private boolean loading = false;

	/**
	 * Message what 1 carries a JSON string in obj and goes through fillInfo, the same parsing path
	 * as the network response; other codes are ignored.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String result = (String) msg.obj;
				try {
					fillInfo(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};
	
	@OnClick({R.id.btn_add_car})
	public void onclick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	@Override
	protected void onBackClick(View backwardView) {
		super.backClick();
		CarModelChooseManager.get().clear();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		CarModelChooseManager.get().clear();
	}

	@Override
	protected void setView() {
		setContentView(R.layout.act_car_brand);
		// Fills the @ViewInject fields; they stay null until this runs, so all listener setup
		// below must come after it.
		ViewUtils.inject(this);
		setTitle("品牌设置");
		sidebar.setTextView(dialog);
		sidebar.setLetter(Constants.LETTER_CARBRAND);
		characterParser = CharacterParser.getInstance();
		sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if (adapter_sort != null) {
					// "#" jumps to the top row. Other letters scroll to the section's first
					// position plus one, the same one-row offset the click listener shows by
					// ignoring row 0.
					if (TextUtils.equals("#", s)) {
						lv_car_brand.setSelection(0);
					} else {
						int position = adapter_sort.getPositionForSection(s.charAt(0));
						// -1 means no brand starts with that letter, so a toast replaces the
						// scroll.
						if (position != -1) {
							lv_car_brand.setSelection(position + 1);
						} else {
							ToastUtil.showShort(context, "没有数据");
						}
					}
				}
			}
		});

		lv_car_brand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 opens nothing; any other row opens the series screen for the brand the
				// adapter holds at that position.
				if (position == 0)
	                return;
	            else {
	            	CarBrandBean t = (CarBrandBean) adapter_sort.getItem(position);
	            	if (t != null) {
						IntentFactory.goCarSeries(t);
					}
	            }
			}
		});

		lv_car_brand.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Every scroll state change, including the start of a scroll, closes the soft
				// keyboard over the filter box.
				KeyBoardUtils.closeKeybord(filter_edit, CarBrandActivity.this);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
				
		filter_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The list is re-filtered on every keystroke.
				filterData(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void setData() {
		getCarBrand();
	}
	
	private void getCarBrand() {
		OkGo.get("http://api.example/admin/mobile/brand/list")
		.execute(new DialogCallback(context) {

			@Override
			public void onSucess(String data) {
			}
			
			// Parsing happens on the raw body, because onSucess receives only the data field and
			// fillInfo also needs the top-level "hot" array.
			@Override
			public void onResponseSucess(String info) {
				super.onResponseSucess(info);
				try {
					fillInfo(info);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void fillInfo(String result) throws JSONException {
		JSONObject jo_result = new JSONObject(result);
		String status = jo_result.optString("status");
		String rtnInfo = jo_result.optString("rtnInfo");
		// A successful status rebuilds both lists from scratch. optJSONArray returns null for a
		// missing key, so a success reply must contain both "data" and "hot".
		if (TextUtils.equals("0", status)) {
			JSONArray ja_data = jo_result.optJSONArray("data");
			datas.clear();
			for (int i = 0; i < ja_data.length(); i++) {
				// Each element is taken back out as a JSON string and parsed by Gson into a
				// CarBrandBean.
				datas.add(GsonUtil.jsonToBean(ja_data.getString(i), CarBrandBean.class));
			}
			JSONArray ja_hot = jo_result.optJSONArray("hot");
			datas_hot.clear();
			for (int i = 0; i < ja_hot.length(); i++) {
				datas_hot.add(GsonUtil.jsonToBean(ja_hot.getString(i), CarBrandBean.class));
			}
			// The adapter is created on the first successful load and only refreshed with the new
			// lists afterwards.
			if (adapter_sort == null) {
				adapter_sort = new BrandSortAdapter(CarBrandActivity.this, datas, datas_hot);
				lv_car_brand.setAdapter(adapter_sort);
			} else {
				adapter_sort.updateListView(datas, datas_hot);
			}
		} else {
			ToastUtil.showShort(CarBrandActivity.this, rtnInfo);
		}
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<CarBrandBean> filterDateList = new ArrayList<CarBrandBean>();

		if (TextUtils.isEmpty(filterStr)) {
			// Empty input restores the full list by passing datas itself, not a copy.
			filterDateList = datas;
		} else {
			filterDateList.clear();
			for (CarBrandBean sortModel : datas) {
				String name = sortModel.brand;
				// Example: typing text that occurs anywhere in the brand name matches, and so does
				// text that begins the string CharacterParser.getSelling returns for that name.
				// Both checks are case-sensitive.
				if (name.indexOf(filterStr) != -1 || characterParser.getSelling(name).startsWith(filterStr)) {
					filterDateList.add(sortModel);
				}
			}
		}
		// Before the first load the adapter is still null, so typing early changes nothing on
		// screen.
		if (adapter_sort != null) {
			adapter_sort.updateListView(filterDateList, datas_hot);
		}
	}
}
