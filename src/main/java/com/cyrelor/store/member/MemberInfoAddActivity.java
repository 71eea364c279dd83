/*
 * Adds a new member: the form supplies name, company and remark, and the mobile number comes from
 * the launching intent. On a save click, checkInfo validates the form and copies the text into the
 * shared String fields, and saveInfo reads those same fields, so it must only run after a passing
 * check. The fields are posted as one JSON object. On the reply, a dialog lets the user add a car
 * for the returned data now or go back to the main screen.
 */
package com.cyrelor.store.member;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.cyrelor.store.R;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.callback.DialogCallback;
import com.cyrelor.store.dialog.CommonDialog;
import com.cyrelor.store.manager.IntentFactory;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;
import com.view.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberInfoAddActivity extends TitleActivity {

    /**
     * Starts as "1", the male code, and the listener below sets only "1" or "0".
     */
    private String gender = "1";
    private String realname;
    private String companyname;
    private String remark;
    @ViewInject(R.id.et_name)
    private ClearEditText et_name;
    @ViewInject(R.id.et_company)
    private ClearEditText et_company;
    @ViewInject(R.id.et_msg)
    private ClearEditText et_msg;
    @ViewInject(R.id.rb_man)
    private RadioButton rb_man;
    private String mobile;

    @OnClick({R.id.bt_save})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.bt_save:
                // Only the name is required, so company and remark may be sent as empty strings.
                if (checkInfo()) {
                    try {
                        saveInfo();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;
        }
    }

    private boolean checkInfo() {
        realname = et_name.getText().toString().trim();
        companyname = et_company.getText().toString().trim();
        remark = et_msg.getText().toString().trim();
        if (TextUtils.isEmpty(realname)) {
            showToast("请输入姓名");
            return false;
        }

        return true;
    }

    @Override
    protected void setView() {
        setContentView(R.layout.act_member_info_add);

        setTitle("输入会员信息");

        // The listener fires only when the button's state changes, so gender keeps its initial "1"
        // until the male button is toggled.
        rb_man.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    gender = "1";
                } else {
                    gender = "0";
                }
            }
        });
    }

    @Override
    protected void setData() {
        super.setData();

        // If the launcher passed no "mobile" extra this is null, and org.json's put drops a key
        // whose value is null, so both username and mobile would be left out of the request.
        mobile = getIntent().getStringExtra("mobile");
    }

    private void saveInfo() throws JSONException {
        JSONObject jo = new JSONObject();

        jo.put("realname", realname);
        jo.put("gender", gender);
        jo.put("companyname", companyname);
        jo.put("remark", remark);
        // The same mobile number is sent both as the username and as the mobile.
        jo.put("username", mobile);
        jo.put("mobile", mobile);
        String json = jo.toString();
        OkGo.<String>post("https://www.carstore.example/admin/users/add").upJson(json).execute(new DialogCallback(context) {
            @Override
            public void onSucess(String data) {
                showToast("添加成功");
                // The reply body is passed on as the id that the car screen receives if the user
                // chooses to add one now.
                showAddCarDialog(data);
            }

        });
    }

    protected void showAddCarDialog(final String id) {
        CommonDialog dialog = new CommonDialog(context, "添加车辆", "", "现在添加", "以后添加");
        dialog.setOnDiaLogListener(new CommonDialog.OnDialogListener() {
            @Override
            public void dialogPositiveListener(View view, DialogInterface dialog, int which) {
                IntentFactory.goCarInfo(1, id);
            }

            @Override
            public void dialogNegativeListener(View view, DialogInterface dialog, int which) {
                IntentFactory.goMainTop(context);
            }
        });
        dialog.showDialog();
    }
}
