/*
 * Lists the car models of one series. setView reads seriesid from the intent, setData requests the
 * model list for it, and fillInfo turns a status "0" response into CarModelBean rows. Tapping a
 * row shows the model name and passes that bean to IntentFactory.goCarInfoTop. An empty list
 * passes a blank CarModelBean the same way, and any other status shows the server's rtnInfo
 * instead.
 */
package com.cyrelor.store.car;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.cyrelor.store.R;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.CarModelBean;
import com.cyrelor.store.callback.DialogCallback;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.utils.GsonUtil;
import com.cyrelor.store.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarModelActivity extends TitleActivity
{

    private String seriesid;
    private CommonAdapter<CarModelBean> adapter;
    /**
     * Backing list for the adapter; fillInfo appends each parsed model to it.
     */
    List<CarModelBean> datas = new ArrayList<CarModelBean>();
    @ViewInject(R.id.lv_car_series)
    private ListView lv_car_series;
    private boolean loading = false;

    @OnClick({ R.id.tv_other })
    public void onclick(View v)
    {
        switch (v.getId())
        {
        }
    }

    @Override
    protected void setView()
    {
        setContentView(R.layout.act_car_series);
        ViewUtils.inject(this);
        setTitle("车型设置");
        seriesid = getIntent().getStringExtra("seriesid");
    }

    @Override
    protected void setData()
    {
        super.setData();
        getCarModel();
    }

    private void getCarModel()
    {
        OkGo.get("http://www.carstore.example/admin/mobile/model/list")
                .params("seriesid", seriesid)
                .execute(new DialogCallback(context)
                {
                    // onSucess is left empty; the body is handled in onResponseSucess, after its
                    // super call.
                    @Override
                    public void onSucess(String data)
                    {
                    }
                    @Override
                    public void onResponseSucess(String info)
                    {
                        super.onResponseSucess(info);
                        // A malformed body only prints the stack trace and leaves the list as it
                        // is.
                        try
                        {
                            fillInfo(info);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 填充数据
     *
     * @param result
     * @throws JSONException
     */
    private void fillInfo(String result) throws JSONException
    {
        JSONObject jo_result = new JSONObject(result);
        String status = jo_result.optString("status");
        String rtnInfo = jo_result.optString("rtnInfo");
        // optString turns a numeric status 0 into "0" as well, so both forms match; a missing
        // status gives "" and takes the toast branch.
        if (TextUtils.equals("0", status))
        {
            JSONArray ja_data = jo_result.optJSONArray("data");
            // When the series has no models, the flow goes on with an empty CarModelBean instead
            // of showing an empty list.
            if (ja_data.length() <= 0)
            {
                IntentFactory.goCarInfoTop(new CarModelBean());
            }
            else
            {
                for (int i = 0; i < ja_data.length(); i++)
                {
                    // Each array element is taken back as a JSON string and mapped to a bean
                    // through GsonUtil.
                    datas.add(GsonUtil.jsonToBean(ja_data.getString(i), CarModelBean.class));
                }
                // The adapter is built on the first load, and later loads pass datas to update.
                if (adapter == null)
                {
                    adapter = new CommonAdapter<CarModelBean>(this, R.layout.car_model_item, datas)
                    {
                        @Override
                        public void convert(ViewHolder holder, final CarModelBean t)
                        {
                            holder.setText(R.id.tv_model, t.model);
                            holder.getView(R.id.ll_item).setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    showToast(t.model);
                                    IntentFactory.goCarInfoTop(t);
                                }
                            });
                        }
                    };
                    lv_car_series.setAdapter(adapter);
                }
                else
                {
                    adapter.update(datas);
                }
            }
        }
        else
        {
            ToastUtil.showShort(this, rtnInfo);
        }
    }
    /**
     * Messages whose what is 0x01 carry a response string in obj and go through the same fillInfo;
     * other values are ignored.
     */
    public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            String result;
            switch (msg.what)
            {
                case 0x01:
                    result = (String) msg.obj;
                    try
                    {
                        fillInfo(result);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    break;
            }
        };
    };
}
