/*
 * Lets the user enter a car plate and either look up matching customers or return the plate to the
 * caller. The intent extra "type" picks the mode: 1 sends each edit of the number field or the
 * grid input to the suggestion request and lists the results, and 2 shows a confirm button that
 * posts the seven-cell grid plate on the EventBus and closes. setData prefills the fields from a
 * "licence" extra and then loads the area list, which parseProvince turns into parallel province
 * and city lists. The wheel dialog reads those lists, and its choice becomes the prefix that query
 * puts in front of the typed number.
 */
package com.cyrelor.store.order;

import android.app.Dialog;
import android.inputmethodservice.Keyboard;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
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
import com.cyrelor.store.log.LogUtil;
import com.cyrelor.store.manager.BillManager;
import com.cyrelor.store.manager.IntentFactory;
import com.jungly.gridpasswordview.GridPasswordView;
import com.kw.lib.ui.keyboardview.XKeyboardView;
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

public class CarLicenceActivity extends TitleActivity {
    @ViewInject(R.id.layout)
    private View layout;
    @ViewInject(R.id.bt_query)
    private Button bt_query;
    @ViewInject(R.id.bt_save)
    private Button bt_save;
    @ViewInject(R.id.et_number)
    private EditText et_number;
    @ViewInject(R.id.gpv)
    GridPasswordView gpv;
    @ViewInject(R.id.lv)
    private ListView lv;
    @ViewInject(R.id.view_keyboard)
    XKeyboardView viewKeyboard;

    @ViewInject(R.id.tv_city)
    private TextView tv_city;
    @ViewInject(R.id.tv_province)
    private TextView tv_province;

    /**
     * Mode read from the "type" intent extra in setView: 1 for live lookup, 2 for
     * choose-and-return; other values only change which branches run.
     */
    private int type;
    private String licence;
    private CarUserAdapter carUserAdapter;
    /**
     * Filled by parseProvince in server order, so an index into provinces is also an index into
     * datas.
     */
    List<ProvinceCityBean> datas = new ArrayList<>();

    List<String> provinces = new ArrayList<>();
    List<String> cities = new ArrayList<>();

    private ArrayWheelAdapter<String> adapterProvince, adapterCity;
    private WheelView wv_province;
    private WheelView wv_city;
    private boolean loading = false;
    /**
     * The current wheel selection; province and city are seeded by parseProvince and joined into
     * tv_province when the dialog is confirmed.
     */
    private String province = "";
    private String city = "";

    private static final int LOAD_CACHE_DATA = 0;

    /**
     * Parses a cached area JSON string sent as msg.obj with what == LOAD_CACHE_DATA, the same way
     * a network reply is parsed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_CACHE_DATA:
                    String resultData = (String) msg.obj;
                    try {
                        parseProvince(resultData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    };

    @OnClick({R.id.layout, R.id.bt_query, R.id.bt_save, R.id.tv_province})
    public void onclick(View v) {
        switch (v.getId()) {
            // Tapping the background dismisses the custom keyboard; the list scroll listener in
            // setView does the same.
            case R.id.layout:
                viewKeyboard.setVisibility(View.GONE);
                break;
            case R.id.bt_query:
                String number_short = et_number.getText().toString().trim();
                query(number_short);
                break;
            case R.id.bt_save:
                if (type == 2) {
                    // Spaces are stripped only for the length check; formatCarNo below gets the
                    // raw grid text.
                    String pwd = gpv.getPassWord().replace(" ", "");
                    if (pwd.length() != 7) {
                        showToast("请输入正确车牌");
                        break;
                    }
                    String licence = formatCarNo(gpv.getPassWord());
                    // Hands the plate, e.g. "AB12345" as "AB 12345", to whichever subscriber
                    // handles event code 10005.
                    EventBus.getDefault().post(new Event(10005, licence));
                    finish();
                }
                break;
            case R.id.tv_province:
                showProvinceCityDialog();
                break;
        }
    }

    private void query(String number_short) {
        // Fewer than three characters sends no request, so the list keeps its last results. The
        // carNo has the same "prefix space number" shape that formatCarNo produces, e.g. "AB" + "
        // " + "123".
        if (number_short.length() >= 3) {
            String province = tv_province.getText().toString().trim();
            String carNo = province + " " + number_short;
            queryCarNo(carNo);
        }
    }

    private void queryLicence(String licence) {
        if (licence.length() >= 3) {
            // The length guard also keeps formatCarNo from calling substring(0, 2) on a string
            // shorter than two characters.
            String carNo = formatCarNo(licence);
            LogUtil.logLzg("车牌：" + carNo);
            queryCarNo(carNo);
        }
    }

    private String formatCarNo(String licence) {
        // Inserts one space after the first two characters: "AB12345" becomes "AB 12345". This is
        // the separator that setData skips at index 2 for plates longer than seven characters.
        return licence.substring(0, 2) + " " + licence.substring(2);
    }

    @Override
    protected void onBackClick(View backwardView) {
        super.onBackClick(backwardView);
        // Runs after the superclass back handling and empties the bill items held by the
        // BillManager singleton.
        BillManager.getInstance().clearBillItem();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void setView() {
        setContentView(R.layout.act_car_licence);
        // The query button is hidden in every mode; lookups start from text changes instead.
        bt_query.setVisibility(View.GONE);
        type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            setTitle("输入车牌号");
            bt_save.setVisibility(View.GONE);
            // Each keystroke in the number field starts a new lookup through query once the text
            // is at least three characters long.
            et_number.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String number_short = s.toString();
                    query(number_short);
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
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change in scroll state hides the keyboard so it does not cover the results.
                viewKeyboard.setVisibility(View.GONE);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Runs in every mode, so the grid and custom keyboard are set up even when type is 1.
        initLicenceInput();
    }

    @Override
    protected void setData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            licence = extras.getString("licence");
            if (!TextUtils.isEmpty(licence) && licence.length() >= 7) {
                // For a seven-character plate the number starts at index 2. For eight or more it
                // starts at index 3, skipping the separator that formatCarNo puts at index 2, e.g.
                // "鄂A 12345".
                String province = licence.substring(0, 1);
                String city = licence.substring(1, 2);
                // The number field is filled from the plate; if the type-1 watcher is already
                // attached, this setText also triggers a lookup.
                String number = null;

                if (licence.length() == 7) {
                    number = licence.substring(2);
                } else {
                    number = licence.substring(3);
                }
                // The first two characters go back into tv_province, which query later reads as
                // the plate prefix.
                tv_province.setText(province + city);
                et_number.setText(number);
                et_number.setSelection(number.length());
            }
        }
        // Loaded every time, even without a licence extra, so the province dialog has data to
        // show.
        getProvince();
    }

    private void getProvince() {
        OkGo.get("http://carstore.example/admin/common/getArea").execute(new DialogCallback(context) {
            @Override
            public void onSucess(String data) {
                try {
                    // A JSON error is only printed, leaving the lists as they were.
                    parseProvince(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each element carries a "prefix" of the form "P:c1,c2", which gives province "P" with cities
     * c1 and c2. Elements that do not split into exactly two parts at ":" are skipped. Results are
     * appended to provinces and datas, and cities is replaced with the first province's cities. At
     * least one valid element is required, because datas.get(0) and cities.get(0) throw otherwise.
     */
    protected void parseProvince(String result) throws JSONException {
        JSONArray ja_data = new JSONArray(result);
        for (int i = 0; i < ja_data.length(); i++) {
            JSONObject object = (JSONObject) ja_data.get(i);
            String prefix = object.optString("prefix");
            String[] split = prefix.split(":");
            if (split.length == 2) {
                String province = split[0];
                provinces.add(province);
                String[] city = split[1].split(",");
                List<String> city_list = Arrays.asList(city);
                datas.add(new ProvinceCityBean(province, city_list));
            }
        }
        cities.clear();
        cities.addAll(datas.get(0).city);
        // Seeds the selection so that confirming the dialog without turning a wheel yields the
        // first province and first city.
        province = datas.get(0).province;
        city = cities.get(0);
    }

    public void showProvinceCityDialog() {
        LinearLayout view = (LinearLayout) ((LayoutInflater) getSystemService(
                LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_province_city, null);

        wv_province = view.findViewById(R.id.wv_province);
        wv_city = view.findViewById(R.id.wv_city);
        // The wheel adapters copy the lists into arrays at this moment, which is why updateCities
        // builds a fresh city adapter later.
        adapterProvince = new ArrayWheelAdapter<String>(this, provinces.toArray(new String[provinces.size()]));
        adapterProvince.setTextColor(getResources().getColor(R.color.gray_666));
        wv_province.setViewAdapter(adapterProvince);
        wv_province.setCurrentItem(0);
        adapterCity = new ArrayWheelAdapter<String>(this, cities.toArray(new String[cities.size()]));
        adapterCity.setTextColor(getResources().getColor(R.color.gray_666));
        wv_city.setViewAdapter(adapterCity);
        wv_city.setCurrentItem(0);

        wv_province.setVisibleItems(5);// 设置显示行数
        wv_city.setVisibleItems(5);// 设置显示行数

        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        // The dialog is stretched to AppConfig.WIDTH_WIN and anchored to the bottom of the screen.
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = AppConfig.WIDTH_WIN;
        dialog.getWindow().setAttributes(p); // 设置生效
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        wv_province.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // A province change reloads the city list, so city always belongs to the chosen
                // province.
                updateCities();
            }
        });

        wv_city.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Reads the wheel's own current item, so it stays valid against the cities list
                // that updateCities last filled.
                city = cities.get(wv_city.getCurrentItem());
            }
        });
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The province and city strings are joined with no separator, which matches how
                // setData fills tv_province from the first two characters of a plate.
                tv_province.setText(province + city);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void updateCities() {
        // The city adapter is rebuilt because it was built from a snapshot array of cities, and
        // the city wheel goes back to its first entry, which is also the city chosen now.
        int index = wv_province.getCurrentItem();
        // provinces and datas share indices because parseProvince appends to both in the same
        // step.
        province = provinces.get(index);
        cities.clear();
        cities.addAll(datas.get(index).city);
        city = cities.get(0);
        adapterCity = new ArrayWheelAdapter<String>(this, cities.toArray(new String[cities.size()]));
        adapterCity.setTextColor(getResources().getColor(R.color.gray_666));
        wv_city.setViewAdapter(adapterCity);
        wv_city.setCurrentItem(0);
    }

    private void getData() {
        // Looks up the customer for the stored licence; on success the licence is saved as the
        // bill's carno before the order-info screen opens with the reply.
        OkGo.get("http://carstore.example/admin/users/customer").params("carNo", licence).execute(new CommonCallback(context) {
            @Override
            public void onSucess(String data) {
                BillManager.getInstance().carno = licence;
                IntentFactory.goOrderInfo(data, 1);
            }
        });
    }
    private void queryCarNo(String carNo) {
        // Each call starts an independent request, and the reply handled last decides what the
        // list shows.
        OkGo.get("http://carstore.example/admin/mobile/suggestCarNo").params("carNo", carNo).execute(new CommonCallback(context) {
            @Override
            public void onSucess(String data) {
                parseQueryData(data);
            }
        });
    }

    protected void parseQueryData(String data) {
        // A reply with no items leaves the previous results on screen. The adapter is created on
        // the first non-empty reply and then only updated.
        List<CarUser> datas = JSON.parseArray(data, CarUser.class);
        if (datas.size() > 0) {
            if (carUserAdapter == null) {
                carUserAdapter = new CarUserAdapter(context, R.layout.car_user_item, datas);
                lv.setAdapter(carUserAdapter);
            } else {
                carUserAdapter.update(datas);
            }
        }

    }

    private void initLicenceInput() {
        // Makes the grid show its characters and prefills the first two cells with a fixed prefix,
        // so in type 2 only the remaining five cells are left to type.
        gpv.togglePasswordVisibility();
        gpv.appendPassword("鄂A");
        viewKeyboard.setKeyboard(new Keyboard(context, R.xml.qwerty_without_chinese));
        viewKeyboard.setVisibility(View.VISIBLE);
        viewKeyboard.setIOnKeyboardListener(new XKeyboardView.IOnKeyboardListener() {
            @Override
            public void onInsertKeyEvent(String text) {
                // Key presses from the custom keyboard feed straight into the grid, whose listener
                // below picks the layout for the next cell.
                gpv.appendPassword(text);
            }

            @Override
            public void onDeleteKeyEvent() {
                gpv.deletePassword();
            }
        });
        gpv.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public boolean beforeInput(int index) {
                boolean start_input = true;
                // Picks a keyboard by the index of the cell about to be filled: 0 uses the
                // "provice" layout, 1 "english", 2 to 5 "qwerty_without_chinese" and 6 "qwerty".
                // Index 7 or more hides the keyboard and returns false, which matches the
                // seven-character length that the save button checks.
                if (index == 0) {
                    viewKeyboard.setKeyboard(new Keyboard(context, R.xml.provice));
                    viewKeyboard.setVisibility(View.VISIBLE);
                } else if (index >= 1 && index < 2) {
                    viewKeyboard.setKeyboard(new Keyboard(context, R.xml.english));
                    viewKeyboard.setVisibility(View.VISIBLE);
                } else if (index >= 2 && index < 6) {
                    viewKeyboard.setKeyboard(new Keyboard(context, R.xml.qwerty_without_chinese));
                    viewKeyboard.setVisibility(View.VISIBLE);
                } else if (index >= 6 && index < 7) {
                    viewKeyboard.setKeyboard(new Keyboard(context, R.xml.qwerty));
                    viewKeyboard.setVisibility(View.VISIBLE);
                } else {
                    viewKeyboard.setVisibility(View.GONE);
                    start_input = false;
                }
                return start_input;
            }

            @Override
            public void onTextChanged(String psw) {
                Log.d("MainActivity", "onTextChanged：" + psw);
                if (type == 1) {
                    // Only type 1 looks up from the grid; queryLicence waits for three characters
                    // and then sends "AB" + " " + the rest.
                    queryLicence(psw);
                }
            }

            @Override
            public void onInputFinish(String psw) {
                Log.d("MainActivity", "onInputFinish：" + psw);
            }
        });
    }

}
