/*
 * Prepares the vehicle reception form for a new bill in one of three modes chosen by the "type"
 * extra. Mode 1 fills it from a plate-lookup JSON, mode 2 shows a work order read-only, and mode 3
 * fills it from passed user and car objects. Modes 1 and 3 also set or clear the user id in
 * UserConfig, and mode 3 also sets the motor guid in BillManager. Both buttons copy the form into
 * BillManager through saveData, then open the bill preview or the package screen.
 */
package com.cyrelor.store.order;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyrelor.store.R;
import com.cyrelor.store.app.UserConfig;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.CarBean;
import com.cyrelor.store.bean.OrderInfoBean;
import com.cyrelor.store.bean.UserBean;
import com.cyrelor.store.manager.BillManager;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.utils.GsonUtil;
import com.cyrelor.store.utils.KeyBoardUtils;
import com.cyrelor.store.utils.Utils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoActivity extends TitleActivity {
    @ViewInject(R.id.bt_next)
    private Button bt_next;
    @ViewInject(R.id.ll_info)
    private LinearLayout ll_info;
    @ViewInject(R.id.tv_model)
    private TextView tv_model;
    @ViewInject(R.id.tv_year)
    private TextView tv_year;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_gender)
    private TextView tv_gender;
    @ViewInject(R.id.tv_mobile)
    private TextView tv_mobile;
    @ViewInject(R.id.tv_customer)
    private EditText et_customer;
    @ViewInject(R.id.tv_customer_mobile)
    private EditText et_customer_mobile;
    @ViewInject(R.id.tv_totalmile)
    private EditText et_totalmile;
    @ViewInject(R.id.tv_problem)
    private EditText et_problem;
    @ViewInject(R.id.et_remark)
    private EditText et_remark;
    @ViewInject(R.id.bt_package)
    private Button bt_package;


    @OnClick({R.id.bt_next,R.id.bt_package})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.bt_next:
                String mobile=et_customer_mobile.getText().toString().trim();
                // An empty mobile is accepted; only a non-empty number that fails
                // Utils.isMobileNumber blocks moving on.
                if(!TextUtils.isEmpty(mobile)&&!Utils.isMobileNumber(mobile)){
                    showToast("请输入正确手机号");
                }else{
                    saveData();
                    IntentFactory.goBillPreview();
                }
                break;
            case R.id.bt_package: //开套餐
                if(UserConfig.isMember()){
                    saveData();
                    // The package screen receives the user id from UserConfig, which setData sets
                    // in modes 1 and 3.
                    IntentFactory.goPackageUse(UserConfig.getUserId());
                }else{
                    showToast("无套餐卡");
                }
                break;
        }
    }

    private CarBean carBean;

    @Override
    protected void setView() {
        setContentView(R.layout.act_order_info);
    }

    @Override
    protected void setData() {
        super.setData();
        // Default title. Mode 1 replaces it with BillManager's plate number and mode 2 with the
        // order's plate. Other type values, including the default -1, leave the form unfilled.
        setTitle("录入接车信息");
        int type = getIntent().getIntExtra("type", -1);
        if (type == 1) {
            setTitle(BillManager.getInstance().carno);
            getData();
        } else if (type == 2) {
            //工单
            parseData();
        } else if (type == 3) {
            ll_info.setVisibility(View.GONE);
            String info = getIntent().getExtras().getString("info");
            // The user id is stored even when empty, so a new customer clears any earlier id.
            UserConfig.setUserId(info);
            if (!TextUtils.isEmpty(info)) {
                UserBean user = (UserBean) getIntent().getExtras().getSerializable("user");
                CarBean car = (CarBean) getIntent().getExtras().getSerializable("car");
                et_customer.setText(user.realname);
                et_customer.setSelection(user.realname.length());
                et_customer_mobile.setText(user.mobile);
                et_totalmile.setText(car.totalmile);
                BillManager.getInstance().motorGuid=car.guid;
            }else{//新客户
                // A new customer has no car, so the motor guid is cleared and the package button
                // is drawn grey.
                BillManager.getInstance().motorGuid="";
                bt_package.setBackgroundColor(Color.parseColor("#BFBFBF"));
            }

        }
        KeyBoardUtils.closeKeybord(et_customer, context);
    }


    //车牌查询
    private void getData() {
        String info = getIntent().getExtras().getString("info");
        try {
            JSONObject jo_info = new JSONObject(info);
            String userType = jo_info.optString("userType");
            JSONArray customers = jo_info.optJSONArray("customers");
            // A userType of "n" or "c" hides the member section and clears the user id. "u" uses
            // only the first customer entry, and any other value changes nothing. A JSONException
            // is printed and the form keeps its defaults.
            if (TextUtils.equals("n", userType) || TextUtils.equals("c", userType)) {
                ll_info.setVisibility(View.GONE);
                UserConfig.setUserId("");
            } else if (TextUtils.equals("u", userType)) {
                if (customers.length() >= 1) {
                    JSONObject customer = (JSONObject) customers.get(0);
                    // "motor" and "user" are nested JSON strings, decoded separately into the
                    // beans.
                    carBean = GsonUtil.jsonToBean(customer.optString("motor"), CarBean.class);
                    UserBean userBean = GsonUtil.jsonToBean(customer.optString("user"), UserBean.class);
                    fillMenberInfo(carBean, userBean);
                    ll_info.setVisibility(View.VISIBLE);
                    UserConfig.setUserId(userBean.guid);
                } else {
                    ll_info.setVisibility(View.GONE);
                    UserConfig.setUserId("");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void fillMenberInfo(CarBean carBean, UserBean userBean) {
        tv_model.setText(carBean.model);
        tv_year.setText(carBean.year);
        tv_name.setText(userBean.realname);
        // A gender of "1" or "0" maps to one of the two labels; any other value leaves tv_gender
        // unchanged.
        if (TextUtils.equals("1", userBean.gender)) {
            tv_gender.setText("男");
        } else if (TextUtils.equals("0", userBean.gender)) {
            tv_gender.setText("女");
        }
        tv_mobile.setText(userBean.mobile);
        et_customer.setText(userBean.realname);
        et_customer_mobile.setText(userBean.mobile);
        et_totalmile.setText(carBean.totalmile);
    }

    //工单订单
    private void parseData(){
        // Only the package button stays visible for a work order, and fillUserInfo disables the
        // text fields.
        bt_next.setVisibility(View.GONE);
        String info=getIntent().getExtras().getString("info");
        OrderInfoBean bean= JSON.parseObject(info,OrderInfoBean.class);
        fillUserInfo(bean);
        // Without car info the member section stays hidden. Otherwise carinfo and userinfo are
        // JSON strings decoded into the beans.
        if(bean.carinfo==null){
            ll_info.setVisibility(View.GONE);
        }else{
            ll_info.setVisibility(View.VISIBLE);
            CarBean carbean=JSON.parseObject(bean.carinfo,CarBean.class);
            UserBean userBean=JSON.parseObject(bean.userinfo,UserBean.class);
            fillMenberInfo(carbean,userBean);
        }
        ll_info.setFocusable(true);
        ll_info.setFocusableInTouchMode(true);
    }


    private void fillUserInfo(OrderInfoBean bean){
        setTitle(bean.carno);
        et_customer.setEnabled(false);
        et_customer_mobile.setEnabled(false);
        et_totalmile.setEnabled(false);
        et_problem.setEnabled(false);
        et_customer.setText(bean.username);
        et_customer_mobile.setText(bean.usermobile);
        et_totalmile.setText(bean.totalmile);
        // The hint is cleared so that an empty problem field shows no hint text.
        et_problem.setHint("");
        et_problem.setText(bean.problem);
    }

    /**
     * Each navigation in onclick calls this first, so BillManager holds the trimmed field text
     * when the next screen opens. orderstype is "0" for members and "1" otherwise.
     */
    protected void saveData() {
        //保存信息
        if(UserConfig.isMember()){
            BillManager.getInstance().orderstype="0";
        }else{
            BillManager.getInstance().orderstype="1";
        }
        BillManager.getInstance().username = et_customer.getText().toString().trim();
        BillManager.getInstance().usermobile = et_customer_mobile.getText().toString().trim();
        BillManager.getInstance().totalmile = et_totalmile.getText().toString().trim();
        BillManager.getInstance().problem = et_problem.getText().toString().trim();
        BillManager.getInstance().remark = et_remark.getText().toString().trim();
    }
}
