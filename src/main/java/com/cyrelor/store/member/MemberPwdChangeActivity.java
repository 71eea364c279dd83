/*
 * Changes a member's payment password when the old one is known. check validates the three fields,
 * then changePayPwd posts userId, the old password and the new password as JSON and closes the
 * screen on the reply. The id and mobile extras read in setData are sent with the request or
 * handed on to the forgot-password screen.
 */
package com.cyrelor.store.member;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrelor.store.R;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.callback.DialogCallback;
import com.cyrelor.store.log.LogUtil;
import com.cyrelor.store.manager.IntentFactory;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;

//支付密码修改
public class MemberPwdChangeActivity extends TitleActivity {

    private String id;
    @ViewInject(R.id.et_pwd_old)
    private TextView et_pwd_old;
    private String originPwd;
    @ViewInject(R.id.et_pwd_new)
    private TextView et_pwd_new;
    @ViewInject(R.id.et_pwd_new_second)
    private TextView et_pwd_new_second;
    private String mobile;
    private String newPwd;

    @OnClick({R.id.bt_sure, R.id.bt_forget_pwd})
    private void onclick(View v) {
        switch (v.getId()) {
            // check fills originPwd and newPwd, which changePayPwd reads, so it must run first.
            case R.id.bt_sure://确定
                if (check())
                    changePayPwd();
                break;
            case R.id.bt_forget_pwd://忘记密码
                // This screen finishes before opening the forgot-password screen, so pressing back
                // there does not return here.
                finish();
                IntentFactory.goMemberPwdForget(id, mobile);
                break;

        }
    }

    private boolean check() {
        originPwd = et_pwd_old.getText().toString().trim();
        newPwd = et_pwd_new.getText().toString().trim();
        String newPwd_second = et_pwd_new_second.getText().toString().trim();

        if (TextUtils.isEmpty(originPwd)) {
            showToast("请输入原密码");
            return false;

        }

        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return false;
        }

        if (TextUtils.isEmpty(newPwd_second)) {
            showToast("请再次输入新密码");
            return false;
        }
        // Both entries are compared after trimming, so "1234 " and "1234" count as the same
        // password.
        if (!TextUtils.equals(newPwd, newPwd_second)) {
            showToast("新密码不一致");
            return false;
        }
        return true;

    }

    @Override
    protected void setView() {
        setContentView(R.layout.act_member_pwd_change);

        setTitle("重置支付密码");
    }

    @Override
    protected void setData() {
        super.setData();

        id = getIntent().getStringExtra("id");
        mobile = getIntent().getStringExtra("mobile");
    }

    private void changePayPwd() {
        JSONObject jo = new JSONObject();
        jo.put("userId", id);
        jo.put("originPwd", originPwd);
        jo.put("newPwd", newPwd);

        // fastjson's JSONObject throws no checked JSONException, so unlike the org.json code no
        // try block is needed here.
        String json = JSON.toJSONString(jo);
        LogUtil.logLzg("修改支付密码：" + id);
        OkGo.<String>post("https://www.carstore.example/admin/users/paypwd").upJson(json).execute(new DialogCallback(context) {
            @Override
            public void onSucess(String data) {
                showToast("支付密码修改成功");
                finish();
            }

        });
    }
}
