/*
 * Shows one alert setting passed in from AlertActivity and lets the user turn its SMS push on or
 * off. A tap on the SMS checkbox undoes the box's own toggle and sends the requested state to the
 * update endpoint. The box changes only when the server accepts the request, and msgbean is then
 * flipped to match. The second checkbox, shown only for type 4, just reverts itself and shows a
 * toast.
 */
package com.cyrelor.store.my;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrelor.store.R;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.AlertMessage;
import com.cyrelor.store.callback.DialogCallback;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;

/**
 * 精准推送=》消息开关
 */
public class MsgSwitchActivity extends TitleActivity {

    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_content)
    private TextView tv_content;
    @ViewInject(R.id.cb_mobile)
    private CheckBox cb_mobile;
    @ViewInject(R.id.cb_term)
    private CheckBox cb_term;
    @ViewInject(R.id.ll_term)
    private LinearLayout ll_term;

    /**
     * Current state of the shown setting. A mobile value of 0 means on, matching the '开' label in
     * the list.
     */
    private AlertMessage msgbean;


    @OnClick({R.id.cb_mobile, R.id.cb_term})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.cb_mobile:
                // The click has already toggled the box by the time this runs, so checked means
                // the user asked to turn it on. The box is put back and the request is sent, and
                // the change waits on the server.
                if (cb_mobile.isChecked()) {
                    cb_mobile.setChecked(false);
                    openAlertMobile(msgbean.getId());
                } else {
                    cb_mobile.setChecked(true);
                    closeAlertMobile(msgbean.getId());
                }
                break;
            case R.id.cb_term: {
                if (cb_term.isChecked()) {
                    // Same revert, but no request is made.
                    cb_term.setChecked(false);
                } else {
                    cb_term.setChecked(true);
                }
                showToast("敬请期待");
            }
            break;
        }
    }

    @Override
    protected void setView() {
        setContentView(R.layout.act_msg_switch);
        setTitle("开关设置");
    }

    @Override
    protected void setData() {
        super.setData();
        // The screen must be started with the "data" extra, which is dereferenced without a null
        // check.
        msgbean = (AlertMessage) getIntent().getSerializableExtra("data");
        tv_name.setText(msgbean.getDetailname());
        tv_content.setText(msgbean.getContent());
        if (msgbean.getMobile() == 0) {
            cb_mobile.setChecked(true);
        } else {
            cb_mobile.setChecked(false);
        }
        if (msgbean.getMsgtype() == 4) {
            ll_term.setVisibility(View.VISIBLE);
            if (msgbean.getCheji() == 0) {
                cb_term.setChecked(true);
            } else {
                cb_term.setChecked(false);
            }
        } else {
            ll_term.setVisibility(View.GONE);
        }
    }


    private void openAlertMobile(String id) {
        // State strings follow the mobile field: "0" turns it on and "1" turns it off.
        updateAlertMobile(id, "0");
    }

    private void closeAlertMobile(String id) {
        updateAlertMobile(id, "1");
    }

    private void updateAlertMobile(String id, String state) {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("mobile", state);
        String json = JSON.toJSONString(jo);
        // The body is a JSON object holding id and mobile.
        OkGo.<String>post("http://www.carstore.example/admin/users/am/update").upJson(json).execute(new DialogCallback(context, "正在提交...") {
            @Override
            public void onSucess(String data) {
                // Success flips the box and the saved state from msgbean, not from the state that
                // was sent. For example, with mobile 1 a tap sends "0", and success checks the box
                // and sets mobile to 0.
                if (msgbean.getMobile() == 0) {
                    cb_mobile.setChecked(false);
                    showToast("关闭成功");
                    msgbean.setMobile(1);
                } else {
                    cb_mobile.setChecked(true);
                    showToast("打开成功");
                    msgbean.setMobile(0);
                }
            }
        });
    }


}
