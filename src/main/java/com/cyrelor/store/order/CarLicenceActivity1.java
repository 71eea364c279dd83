/*
 * Lets the user pick a province/city prefix and type a five-character number to form a licence in
 * the form "prefix number". The "type" intent extra selects the mode. In mode 1, typing shows live
 * suggestions from the server. In mode 2, Save posts the licence as an Event and closes. The
 * prefix wheels read the area list loaded once in setData by getProvince. parseProvince fills the
 * shared provinces, cities and datas lists, and showProvinceCityDialog and updateCities read them
 * afterwards.
 */
package com.cyrelor.store.order;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyrelor.store.R;
import com.cyrelor.store.adapter.CarUserAdapter;
import com.cyrelor.store.app.AppConfig;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.CarUser;
import com.cyrelor.store.bean.Event;
import com.cyrelor.store.bean.ProvinceCityBean;
import com.cyrelor.store.callback.CommonCallback;
import com.cyrelor.store.callback.DialogCallback;
import com.cyrelor.store.manager.BillManager;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.utils.ToastUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;
import com.view.wheelview.OnWheelChangedListener;
import com.view.wheelview.WheelView;
import com.view.wheelview.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 两个用途，一个是选择车主，一个是选择车牌号
 */

public class CarLicenceActivity1 extends TitleActivity {
	@ViewInject(R.id.tv_province)
	private TextView tv_province;
	@ViewInject(R.id.tv_city)
	private TextView tv_city;
	@ViewInject(R.id.bt_query)
	private Button bt_query;
	@ViewInject(R.id.bt_save)
	private Button bt_save;
	@ViewInject(R.id.et_number)
	private EditText et_number;
	@ViewInject(R.id.lv)
	private ListView lv;
	private CarUserAdapter carUserAdapter;
	/**
	 * Combined licence string: seeded from the "licence" extra in setData and rebuilt on Save as
	 * prefix, one space, then number.
	 */
	private String licence;
	/**
	 * Mode from the "type" extra: 1 enters a licence with live suggestions, 2 chooses a licence
	 * and returns it; any other value leaves both branches idle.
	 */
	private int type;

	@OnClick({ R.id.bt_query, R.id.bt_save, R.id.tv_province })
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.bt_query:
			String number_short = et_number.getText().toString().trim();
			query(number_short);
			break;
		case R.id.bt_save:
			String province = tv_province.getText().toString().trim();
			String number = et_number.getText().toString().trim();
			// Exactly five characters are required, so the saved licence is always the prefix text
			// plus " " plus five characters.
			if (number.length() != 5) {
				ToastUtil.showShort(this, "请输入正确的车辆牌照");
				return;
			}
			licence = province + " " + number;
			// Mode 1 looks up the customer for this licence; mode 2 hands the licence back through
			// EventBus with code 10005 and closes the screen.
			if (type == 1) {
				getData();
			} else if (type == 2) {
				EventBus.getDefault().post(new Event(10005, licence));
				finish();
			}
			break;
		case R.id.tv_province:
			showProvinceCityDialog();
			break;
		default:
			break;
		}
	}

	// 查询车主信息
	private void query(String number_short) {
		// Fewer than three typed characters sends no request and leaves the current suggestion
		// list as it is.
		if (number_short.length() >= 3) {
			String province = tv_province.getText().toString().trim();
			String carNo = province + " " + number_short;
			queryCarNo(carNo);
		}
	}

	// 重写此方法，订单返回完成时需要清空商品列表
	@Override
	protected void onBackClick(View backwardView) {
		super.onBackClick(backwardView);
		// Runs after the default back handling so the pending bill items are emptied whenever the
		// user leaves this screen this way.
		BillManager.getInstance().clearBillItem();
	}

	@Override
	protected void setView() {
		setContentView(R.layout.act_car_licence);
		bt_query.setVisibility(View.GONE);
		// A missing extra gives 0, so neither mode branch runs: the title is not changed and Save
		// only checks the length.
		type = getIntent().getIntExtra("type", 0);
		if (type == 1) {
			setTitle("输入车牌号");
			bt_save.setVisibility(View.GONE);
			et_number.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String number_short = s.toString();
					// Every text change in mode 1 goes through query, so each keystroke from the
					// third character on sends a suggestion request.
					CarLicenceActivity1.this.query(number_short);

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		} else if (type == 2) {
			setTitle("选择车牌号");
			bt_save.setText("确定");
		}
	}

	@Override
	protected void setData() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			licence = extras.getString("licence");
			// Only licences of seven or more characters are split; the first two characters become
			// the prefix shown in tv_province.
			if (!TextUtils.isEmpty(licence) && licence.length() >= 7) {
				String province = licence.substring(0, 1);
				String city = licence.substring(1, 2);
				String number = null;
				// 7位车牌号
				if (licence.length() == 7) {
					number = licence.substring(2);
				}
				// 8位及以上车牌号
				else {
					number = licence.substring(3);
				}
				tv_province.setText(province + city);
				et_number.setText(number);
				et_number.setSelection(number.length());
			}
		}
		// The area list is loaded on every setData, whether or not a licence was passed in.
		getProvince();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Takes a JSON string in msg.obj and parses it the same way as a network response.
			case LOAD_CACHE_DATA:
				String resultData = (String) msg.obj;
				try {
					parseProvince(resultData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}

	};
	private static final int LOAD_CACHE_DATA = 0;
	/**
	 * One entry per parsed province, kept at the same index as its name in provinces so a wheel
	 * position can address both lists.
	 */
	List<ProvinceCityBean> datas = new ArrayList<ProvinceCityBean>();

	private void getProvince() {
		// 获取城市数据
		OkGo.get("http://api.carstore.example/admin/common/getArea").execute(new DialogCallback(context) {
			@Override
			public void onSucess(String data) {
				try {
					parseProvince(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	List<String> provinces = new ArrayList<String>();
	List<String> cities = new ArrayList<String>();
	private boolean loading = false;

	/**
	 * Appends to provinces and datas without clearing them first, then selects the first province
	 * and its first city as the default.
	 */
	protected void parseProvince(String result) throws JSONException {
		JSONArray ja_data = new JSONArray(result);
		for (int i = 0; i < ja_data.length(); i++) {
			JSONObject object = (JSONObject) ja_data.get(i);
			String prefix = object.optString("prefix");
			String[] split = prefix.split(":");
			// Only prefixes with exactly one colon are used: the part before it is the province,
			// and the part after it is a comma-separated city list.
			if (split.length == 2) {
				String province = split[0];
				provinces.add(province);
				String[] city = split[1].split(",");
				List<String> city_list = Arrays.asList(city);
				datas.add(new ProvinceCityBean(province, city_list));
			}
		}
		// Needs at least one valid entry, because datas.get(0) and cities.get(0) have no fallback.
		cities.clear();
		cities.addAll(datas.get(0).city);
		province = datas.get(0).province;
		city = cities.get(0);
	}

	private WheelView wv_province;
	/** 选择的城市 */
	private WheelView wv_city;
	private ArrayWheelAdapter<String> adapterProvince;
	private ArrayWheelAdapter<String> adapterCity;
	private String province = "";
	private String city = "";

	public void showProvinceCityDialog() {
		LinearLayout item_layout = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.dialog_province_city, null);
		wv_province = item_layout.findViewById(R.id.wv_province);
		wv_city = item_layout.findViewById(R.id.wv_city);
		// Both wheels are rebuilt from the current lists and start at index 0 each time the dialog
		// opens.
		adapterProvince = new ArrayWheelAdapter<String>(this, provinces.toArray(new String[provinces.size()]));
		adapterProvince.setTextColor(getResources().getColor(R.color.gray_666));
		wv_province.setViewAdapter(adapterProvince);
		wv_province.setCurrentItem(0);
		adapterCity = new ArrayWheelAdapter<String>(this, cities.toArray(new String[cities.size()]));
		adapterCity.setTextColor(getResources().getColor(R.color.gray_666));
		wv_city.setViewAdapter(adapterCity);
		wv_city.setCurrentItem(0);
		wv_province.setVisibleItems(5);
		wv_city.setVisibleItems(5);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(item_layout);
		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = AppConfig.WIDTH_WIN;
		dialog.getWindow().setAttributes(p);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		wv_province.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Any change of province reloads the city wheel and resets the pending city to
				// that province's first city.
				updateCities();
			}
		});
		wv_city.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Records the pending city only; the text view changes when the user confirms.
				city = cities.get(wv_city.getCurrentItem());
			}
		});
		item_layout.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Writes the pending province followed by the city, with no separator, as the
				// prefix that Save and query later read.
				tv_province.setText(province + city);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCities() {
		// The wheel index is used directly on both provinces and datas, which relies on
		// parseProvince adding to them in step.
		int pCurrent = wv_province.getCurrentItem();
		province = provinces.get(pCurrent);
		cities.clear();
		cities.addAll(datas.get(pCurrent).city);
		city = cities.get(0);
		adapterCity = new ArrayWheelAdapter<String>(this, cities.toArray(new String[cities.size()]));
		adapterCity.setTextColor(getResources().getColor(R.color.gray_666));
		wv_city.setViewAdapter(adapterCity);
		wv_city.setCurrentItem(0);
	}

	// 查询
	private void getData() {
		OkGo.get("http://api.carstore.example/admin/users/customer").params("carNo", licence).execute(new CommonCallback(context) {
			@Override
			public void onSucess(String data) {
				// Stores the licence on the shared bill before opening the order screen with the
				// server response and mode 1.
				BillManager.getInstance().carno = licence;
				IntentFactory.goOrderInfo(data, 1);
			}
		});
	}

	// 查询车牌号 输入后直接出提示
	private void queryCarNo(String carNo) {
		OkGo.get("http://api.carstore.example/admin/mobile/suggestCarNo").params("carNo", carNo).execute(new CommonCallback(context) {
			@Override
			public void onSucess(String data) {
				parseQueryData(data);
			}
		});
	}

	protected void parseQueryData(String data) {
		List<CarUser> datas = JSON.parseArray(data, CarUser.class);
		// An empty suggestion result keeps the previous list on screen instead of clearing it.
		if (datas.size() > 0) {
			if (carUserAdapter == null) {
				carUserAdapter = new CarUserAdapter(context, R.layout.car_user_item, datas);
				lv.setAdapter(carUserAdapter);
			} else {
				carUserAdapter.update(datas);
			}
		}
	}
}
