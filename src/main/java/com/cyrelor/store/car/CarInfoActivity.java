/*
 * Creates or edits one car of a customer, in the mode given by the type extra. In edit mode,
 * setView fills the form from the passed car. EventBus messages, received from setData onward,
 * bring back the licence, brand/series/model and date picked elsewhere. The confirm button runs
 * checkInfo, which copies the trimmed form into the string fields, and then postData, which writes
 * them into carBean and posts it as a one-element JSON array. On success the activity moves to the
 * main screen after a create, or to the car detail after an edit.
 */
package com.cyrelor.store.car;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyrelor.store.R;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.CarBean;
import com.cyrelor.store.bean.Event;
import com.cyrelor.store.callback.DialogCallback;
import com.cyrelor.store.dialog.DateChooseDialog;
import com.cyrelor.store.manager.CarModelChooseManager;
import com.cyrelor.store.manager.IntentFactory;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 车辆信息设置
 * 车牌号
 */

public class CarInfoActivity extends TitleActivity
{

    private int type; // 1:新建 2:修改
    /**
     * licence through buydate hold the trimmed form values taken by checkInfo. postData reads
     * them, so it only runs after a passing check.
     */
    private String userId;
    private String licence;
    private String brand;
    private String series;
    private String model;
    private String vin;
    private String engine;
    private String distance;
    private String buydate;
    /**
     * The bean that is posted: new and empty in create mode, the car from the intent in edit mode.
     * chooseModelResult writes the chosen ids and logo into it.
     */
    private CarBean carBean;

    @ViewInject(R.id.tv_licence)
    private TextView tv_licence;

    @ViewInject(R.id.tv_brand)
    private TextView tv_brand;

    @ViewInject(R.id.tv_series)
    private TextView tv_series;

    @ViewInject(R.id.tv_model)
    private TextView tv_model;

    @ViewInject(R.id.tv_vin)
    private EditText tv_vin;

    @ViewInject(R.id.tv_engine)
    private EditText tv_engine;

    @ViewInject(R.id.tv_distance)
    private EditText tv_distance;

    @ViewInject(R.id.tv_year)
    private EditText tv_year;

    @ViewInject(R.id.bt_sure)
    private Button bt_sure;

    @ViewInject(R.id.iv_clear)
    private ImageView iv_clear;

    @OnClick({ R.id.ll_model, R.id.tv_year, R.id.ll_licence, R.id.iv_clear, R.id.bt_sure, R.id.tv_vin })
    private void onclick(View v)
    {
        switch (v.getId()) {
            case R.id.ll_model:
                IntentFactory.goCarBrand();
                break;
            case R.id.tv_year:
                DateChooseDialog dialog = new DateChooseDialog(context);
                dialog.show();
                break;
            case R.id.ll_licence:
                // The licence row only reacts in create mode, so an edited car keeps its licence.
                if (type == 1)
                {
                    IntentFactory.goLicence(2);
                }
                break;
            case R.id.iv_clear:
                // Clearing the text fires the watcher added in setView, which hides this clear
                // icon.
                tv_year.setText("");
                break;
            case R.id.bt_sure:
                // postData runs only when licence, brand and series are all filled.
                if (checkInfo())
                {
                    postData();
                }
                break;
        }
    }

    /**
     * Delivered on the main thread, so the handler can set views directly. It receives events only
     * while registered, between setData and onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveMsg(Event event)
    {
        int tag = event.getTag();
        String msg = event.getMsg();
        switch (tag) {
            case 10005: // 车牌号
                tv_licence.setText(msg);
                break;
            case 10007:
            case 10008: // 车型选择结果
                chooseModelResult();
                break;
            case 10009: // 日期选择
                tv_year.setText(msg);
                break;
        }
    }

    /**
     * Reads the pick from the shared CarModelChooseManager. Names go to the views, and ids and
     * logo go into carBean; the views later feed postData through checkInfo.
     */
    private void chooseModelResult()
    {
        tv_brand.setText(CarModelChooseManager.get().brand);
        tv_series.setText(CarModelChooseManager.get().series);
        tv_model.setText(CarModelChooseManager.get().model);

        carBean.brandid = CarModelChooseManager.get().brandid;
        carBean.seriesid = CarModelChooseManager.get().seriesid;
        carBean.modelid = CarModelChooseManager.get().modelid;
        carBean.logo = CarModelChooseManager.get().logo;

        // The shared selection is cleared after copying, so it does not carry into the next pick.
        CarModelChooseManager.get().clear();
    }

    @Override
    protected void setView()
    {
        setContentView(R.layout.act_car_info);

        // Any type other than 1 or 2 sets no title, button text or bean.
        type = getIntent().getIntExtra("type", 0);
        if ( type == 1 ) // 1:新建 2:修改
        {
            setTitle("输入车辆信息");
            bt_sure.setText("保存");
            userId = getIntent().getStringExtra("id");
            carBean = new CarBean();
        }
        else if ( type == 2 )
        {
            setTitle("更改车辆信息");
            bt_sure.setText("修改");
            carBean = (CarBean) getIntent().getSerializableExtra("car");
            tv_licence.setText(carBean.licence);
            tv_brand.setText(carBean.brand);
            tv_series.setText(carBean.series);
            tv_model.setText(carBean.model);
            tv_vin.setText(carBean.vin);
            tv_engine.setText(carBean.enginenumber);
            if ( TextUtils.isEmpty(carBean.totalmile) || TextUtils.equals("0", carBean.totalmile) )
            {
                tv_distance.setText("");
            }
            else
            {
                // E.g. totalmile "1200" shows "1200", which is saved back as it stands; "0" or
                // empty shows blank.
                tv_distance.setText(carBean.totalmile);
            }
            tv_year.setText(carBean.buydate);
        }

        // The watcher is added after the edit-mode fill, so the prefilled buydate does not change
        // the clear icon. Only later edits show it, for non-empty text, or hide it, for empty
        // text.
        tv_year.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String year = s.toString();
                if ( TextUtils.isEmpty(year) )
                {
                    iv_clear.setVisibility(View.GONE);
                }
                else
                {
                    iv_clear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
    }

    @Override
    protected void setData()
    {
        super.setData();
        // Registration happens here and is undone in onDestroy; receiveMsg gets no events before
        // this call.
        EventBus.getDefault().register(this);
    }

    /**
     * Checks licence, then brand, then series, and shows a toast only for the first one missing.
     * Model, VIN, engine, mileage and date may be empty.
     */
    private boolean checkInfo()
    {
        boolean result = true;
        licence = tv_licence.getText().toString().trim();
        brand = tv_brand.getText().toString().trim();
        series = tv_series.getText().toString().trim();
        model = tv_model.getText().toString().trim();
        vin = tv_vin.getText().toString().trim();
        engine = tv_engine.getText().toString().trim();
        distance = tv_distance.getText().toString().trim();
        buydate = tv_year.getText().toString().trim();

        if (TextUtils.isEmpty(licence))
        {
            result = false;
            showToast("请选择车牌号");
        }
        else if (TextUtils.isEmpty(brand))
        {
            result = false;
            showToast("请选择车牌");
        }
        else if (TextUtils.isEmpty(series))
        {
            result = false;
            showToast("请选择车系");
        }
        return result;
    }

    private void postData()
    {
        // Form values overwrite the bean's, so in edit mode every field posted comes from the
        // form, while the ids set by chooseModelResult stay.
        carBean.licence = licence;
        carBean.brand = brand;
        carBean.series = series;
        carBean.model = model;
        carBean.vin = vin;
        carBean.enginenumber = engine;
        carBean.totalmile = distance;
        carBean.buydate = buydate;
        if (type == 1)
        {
            // Only a new car carries the customer id from the intent; an edited car keeps whatever
            // userId it was passed with.
            carBean.userId = userId;
        }
        // The request body is a list, so the single car is wrapped and serialized as a one-element
        // array "[{...}]".
        List<CarBean> cars = new ArrayList<CarBean>();
        cars.add(carBean);

        String json = JSON.toJSONString(cars);

        OkGo.post("http://www.carstore.example/admin/users/add/motors")
                .upJson(json)
                .execute(new DialogCallback(context)
                {
                    @Override
                    public void onSucess(String data)
                    {
                        showToast("提交成功");
                        // type is read again here, when the response arrives.
                        if ( type == 1 ) // 1:新建 2:修改
                        {
                            IntentFactory.goMainTop(context);
                        }
                        else if ( type == 2 )
                        {
                            Intent i = new Intent(context, CarDetailActivity.class);
                            context.startActivity(i);
                        }
                    }


                });
    }
    @Override
    protected void onDestroy()
    {
        // Unregistering before super.onDestroy stops events from reaching the activity while it is
        // torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


}
