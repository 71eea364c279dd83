/*
 * Shows one customer's car. The activity reads carNo, motorId and userid from its launch intent
 * and requests the customer record for that car. It copies the first returned motor and user into
 * car and user. fillInfo then paints the title, mileage, visit, spending, model, insurance and
 * tire fields, and dealErrorCode renders the error codes. Click handlers open the billing,
 * error-code, car-info and order-history screens, and each one first checks that the load has
 * produced the car, user or code list it needs.
 */
package com.cyrelor.store.car;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrelor.store.R;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.CarBean;
import com.cyrelor.store.bean.ErrorCodeBean;
import com.cyrelor.store.bean.UserBean;
import com.cyrelor.store.callback.DialogCallback;
import com.cyrelor.store.log.LogUtil;
import com.cyrelor.store.manager.BillManager;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.manager.MyUtils;
import com.cyrelor.store.utils.DateUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 车辆信息详情
 */

public class CarDetailActivity extends TitleActivity {


    @ViewInject(R.id.tv_order_totalprice)
    private TextView tv_order_totalprice;
    @ViewInject(R.id.tv_now_time)
    private TextView tv_now_time;
    @ViewInject(R.id.tv_last_time)
    private TextView tv_last_time;
    @ViewInject(R.id.tv_history_order)
    private TextView tv_history_order;
    @ViewInject(R.id.tv_next_fix)
    private TextView tv_next_fix;
    @ViewInject(R.id.tv_totalmile)
    private TextView tv_totalmile;
    @ViewInject(R.id.tv_num)
    private TextView tv_num;
    @ViewInject(R.id.tv_error_code)
    private TextView tv_error_code;
    @ViewInject(R.id.tv_model)
    private TextView tv_model;
    @ViewInject(R.id.tv_vin)
    private TextView tv_vin;
    @ViewInject(R.id.tv_enginenumber)
    private TextView tv_enginenumber;
    @ViewInject(R.id.tv_year)
    private TextView tv_year;
    @ViewInject(R.id.tv_last_fix_time)
    private TextView tv_last_fix_time;
    @ViewInject(R.id.tv_insurance_company)

    private TextView tv_insurance_company;
    @ViewInject(R.id.tv_insurance_time)
    private TextView tv_insurance_time;

    @ViewInject(R.id.tv_frontwheel)
    private TextView tv_frontwheel;
    @ViewInject(R.id.tv_rearwheel)
    private TextView tv_rearwheel;
    @ViewInject(R.id.tv_error_code_right)
    private TextView tv_error_code_right;

    /**
     * Set only when the car's error code is a JSON array, and null otherwise; the error-code tap
     * does nothing while it is null.
     */
    private List<ErrorCodeBean> errorCodeBeens;

    /**
     * Every listed view routes here. Branches that need loaded data check user, car or
     * errorCodeBeens first, so taps before the response arrives do nothing.
     */
    @OnClick({2131558558, 2131558535, 2131558555, 2131558550, 2131558559, 2131558561, 2131558563, 2131558567,
            2131558548})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.bt_bill:
                if (user != null) {
                    // The car number goes into the shared BillManager before the order screen
                    // opens; onBackClick clears that manager's bill items again.
                    BillManager.getInstance().carno = carNo;
                    IntentFactory.goOrderInfo(userid, 3, user, car);
                }
                break;
            case R.id.tv_error_code:
                if (errorCodeBeens != null) {
                    Intent intent = new Intent(context, ErrorCodeActivity.class);
                    // The cast compiles for any List, but it only succeeds at run time if the list
                    // object itself is serializable, as an intent extra requires.
                    intent.putExtra("data", (Serializable) errorCodeBeens);
                    startActivity(intent);
                }
                break;
            case R.id.ll_model:
            case R.id.ll_vin:
            case R.id.ll_enginenumber:
            case R.id.ll_year:
            case R.id.ll_totalmile:
                // All five rows open the same screen with the whole loaded car.
                if (car != null)
                    IntentFactory.goCarInfo(2, car);
                break;
            case R.id.ll_history_order:
                // The user check only gates the tap; the query uses userid and carNo from the
                // launch intent, not fields of the loaded user.
                if (user != null)
                    IntentFactory.goOrderSearch(userid, carNo);
                break;
        }
    }

    @Override
    protected void onBackClick(View backwardView) {
        super.onBackClick(backwardView);
        // Runs after the base back handling, so bill items picked while this car was shown do not
        // stay in the shared manager.
        BillManager.getInstance().clearBillItem();
    }

    @Override
    protected void setView() {
        setContentView(R.layout.act_car_detail);
        // These extras must be read here because getData, called from setData, sends carNo and
        // motorId as query parameters.
        carNo = getIntent().getStringExtra("carNo");
        motorId = getIntent().getStringExtra("motorId");
        userid = getIntent().getStringExtra("userid");

    }


    @Override
    protected void setData() {
        super.setData();
        getData();


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads with the carNo and motorId read in setView. The extras of the new intent are not
        // read, and getIntent is not replaced.
        getData();
        LogUtil.logLzg(carNo + "-" + motorId);
    }


    private String carNo;
    private String motorId;
    private String userid;

    private UserBean user;

    private CarBean car;


    private void getData() {
        // The success callback hands the raw response body to parseData.
        OkGo.get("http://www.carstore.example/admin/users/customer")
                .params("carNo", carNo)
                .params("motorId", motorId)
                .execute(new DialogCallback(context) {
                    @Override
                    public void onSucess(String data) {
                        parseData(data);
                    }
                });

    }

    protected void parseData(String data) {
        LogUtil.logLzg("数据" + data);
        // An empty body only logs, leaving the views, car and user as they were.
        if (TextUtils.isEmpty(data)) {
            LogUtil.logLzg("数据为空" + data);
        } else {
            JSONObject job = JSON.parseObject(data);


            JSONArray ja = job.getJSONArray("customers");
            // With an empty customers array, car and user keep the values of any earlier load, and
            // fillInfo repaints those or returns if there are none.
            if (ja.size() > 0) {

                JSONObject ja_1 = (JSONObject) ja.get(0);

                // motor and user are read as strings and parsed a second time into their bean
                // types; only the first customer is used.
                car = JSON.parseObject(ja_1.getString("motor"), CarBean.class);

                user = JSON.parseObject(ja_1.getString("user"), UserBean.class);


            }
            fillInfo();
        }
    }

    private void dealErrorCode() {
        String data = car.errorcode;
        // A reload without codes clears those of the last load.
        errorCodeBeens = null;
        tv_error_code.setText("");
        if (TextUtils.isEmpty(data))//错误码为空，隐藏按钮
        {
            tv_num.setVisibility(View.GONE);
            tv_error_code_right.setVisibility(View.GONE);
        } else {

            // Only a value that starts with "[" is treated as a JSON array of codes. Any other
            // non-empty text hides the count and arrow and leaves the code text blank, with
            // errorCodeBeens null so taps do nothing.
            if (car.errorcode.startsWith("["))
            {
                errorCodeBeens = JSON.parseArray(car.errorcode, ErrorCodeBean.class);
                StringBuilder error_code = new StringBuilder();
                // Each code after the first is preceded by "|  ", and every code is followed by
                // two spaces. For example, codes A and B give "A  |  B  " with a count of 2.
                for (int i = 0; i < errorCodeBeens.size(); i++) {
                    if (i != 0) {
                        error_code.append("|  ");
                    }

                    error_code.append(errorCodeBeens.get(i).code).append("  ");

                }
                tv_error_code.setText(error_code.toString());
                // Adding "" turns the count into text; setText with a bare int would be taken as a
                // resource id.
                tv_num.setText(errorCodeBeens.size() + "");


                tv_num.setVisibility(View.VISIBLE);
                tv_error_code_right.setVisibility(View.VISIBLE);
            } else {
                tv_num.setVisibility(View.GONE);
                tv_error_code_right.setVisibility(View.GONE);
            }
        }


    }

    private void fillInfo() {
        // 没有车辆数据时不填充
        if (car == null) {
            return;
        }

        // The title is the car's licence.
        setTitle(car.licence);

        dealErrorCode();

        // A mileage of "0" and an empty one both show blank, while "1500" shows "1500km". The
        // next-service countdown below follows the same rule.
        if (TextUtils.isEmpty(car.totalmile) || TextUtils.equals("0", car.totalmile)) {
            tv_totalmile.setText("");
        } else {
            tv_totalmile.setText(car.totalmile + "km");

        }
        if (TextUtils.equals("0", car.countdownmiles) || TextUtils.isEmpty(car.countdownmiles)) {
            tv_next_fix.setText("");
        } else {
            tv_next_fix.setText(car.countdownmiles + "km");

        }
        tv_last_time.setText(car.lastaccess);
        tv_now_time.setText(car.daysofnotaccess + "天");
        tv_history_order.setText(car.accesscount + "笔");
        // expendamount goes through MyUtils.fenToYuan before the ￥ sign is prepended.
        tv_order_totalprice.setText("￥" + MyUtils.fenToYuan(car.expendamount));

        // Brand and series share the first line, and the model takes the second.
        tv_model.setText(car.brand + " " + car.series + "\n" + car.model);
        tv_vin.setText(car.vin);
        tv_enginenumber.setText(car.enginenumber);
        tv_year.setText(car.buydate);

        Date lastcheckdate = car.lastcheckdate;//最后检修时间
        // Both dates are set only when present, so on a reload a missing date leaves the text from
        // the previous load in place.
        if (lastcheckdate != null)
            tv_last_fix_time.setText(DateUtil.getYMD(lastcheckdate));
        tv_insurance_company.setText(car.insuranceCompany);
        Date lastinsurancedate = car.lastinsurancedate;//最后保险日期
        if (lastinsurancedate != null)
            tv_insurance_time.setText(DateUtil.getYMD(lastinsurancedate));
        tv_frontwheel.setText(car.frontwheel);
        tv_rearwheel.setText(car.rearwheel);
    }

}
