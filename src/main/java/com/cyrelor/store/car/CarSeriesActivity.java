/*
 * Lists the series of one brand. setView reads brandid from the intent extras, setData requests
 * the series list, and fillInfo maps a status "0" response into CarSeriesBean rows. Tapping a row
 * passes that series to IntentFactory.goCarModel; any other status shows rtnInfo as a toast.
 */
package com.cyrelor.store.car;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.cyrelor.store.R;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.CarSeriesBean;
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

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarSeriesActivity extends TitleActivity
{

    private String brandid;
    private CommonAdapter<CarSeriesBean> adapter;
    /**
     * Backing list for the adapter; each load appends to it.
     */
    List<CarSeriesBean> datas = new ArrayList<CarSeriesBean>();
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
        setTitle("车系设置");
        brandid = getIntent().getExtras().getString("brandid");
    }

    @Override
    protected void setData()
    {
        // Only the request is started here; super.setData is not called.
        getCarSeries();
    }

    private void getCarSeries()
    {
        OkGo.get("http://www.carstore.example/admin/mobile/series/list")
                .params("brandid", brandid)
                .execute(new DialogCallback(context)
                {
                    @Override
                    public void onSucess(String data)
                    {

                    }

                    // Parsing happens in this onSuccess override after its super call; onSucess is
                    // left empty.
                    @Override
                    public void onSuccess(String info, Call call, Response response)
                    {
                        super.onSuccess(info, call, response);
                        // A malformed body prints the stack trace and changes nothing.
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
        // optString makes a numeric 0 and a string "0" match alike; a missing status takes the
        // toast branch.
        if (TextUtils.equals("0", status))
        {
            JSONArray ja_data = jo_result.optJSONArray("data");
            // An empty data array adds nothing, so the list shows no rows rather than moving on as
            // the model screen does.
            for (int i = 0; i < ja_data.length(); i++)
            {
                datas.add(GsonUtil.jsonToBean(ja_data.getString(i), CarSeriesBean.class));
            }
            // The adapter is built once; later loads update it with datas.
            if (adapter == null)
            {
                adapter = new CommonAdapter<CarSeriesBean>(this, R.layout.car_series_item, datas)
                {
                    @Override
                    public void convert(ViewHolder holder, final CarSeriesBean t)
                    {
                        holder.setText(R.id.tv_series, t.series);
                        holder.getView(R.id.ll_item).setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                IntentFactory.goCarModel(t);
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
