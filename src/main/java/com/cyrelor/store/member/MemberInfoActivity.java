/*
 * Shows a member's personal details and lets a tap open an edit page for one field, the password
 * change page or a phone call. setData fills the views from the UserBean passed under "user".
 * onNewIntent refetches the member by its mobile number and refills the same views, so userbean
 * always matches what is displayed.
 */
package com.cyrelor.store.member;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyrelor.store.R;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.UserBean;
import com.cyrelor.store.callback.LoadingCallback;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.manager.MyUtils;
import com.cyrelor.store.utils.IntentUtil;
import com.cyrelor.store.utils.Utils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;

/**
 * 会员信息
 */
public class MemberInfoActivity extends TitleActivity {


    @ViewInject(R.id.et_name)
    private TextView et_name;
    @ViewInject(R.id.et_gender)
    private TextView et_gender;
    @ViewInject(R.id.et_phone)
    private TextView et_phone;
    @ViewInject(R.id.et_company)
    private TextView et_company;
    @ViewInject(R.id.et_class)
    private TextView et_class;
    @ViewInject(R.id.et_msg)
    private TextView et_msg;


    /**
     * Each editable row passes its own number to goMemberInfoUpdate together with the member, so
     * the number picks the field to edit: name 1, gender 2, grade 3, company 4, remark 5.
     */
    @OnClick({R.id.ll_name, R.id.ll_gender, R.id.ll_class, R.id.et_phone, R.id.ll_pwd, R.id.ll_msg, R.id.ll_company})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.ll_name: {
                IntentFactory.goMemberInfoUpdate(1, userbean);
                break;
            }
            case R.id.ll_gender: {
                IntentFactory.goMemberInfoUpdate(2, userbean);

                break;
            }
            case R.id.ll_class: {
                IntentFactory.goMemberInfoUpdate(3, userbean);

                break;
            }
            case R.id.ll_msg: {
                IntentFactory.goMemberInfoUpdate(5, userbean);

                break;
            }
            case R.id.et_phone: {
                // The call is placed only when Utils.isMobileNumber accepts the stored number;
                // otherwise the tap does nothing.
                if (Utils.isMobileNumber(userbean.mobile))
                    IntentUtil.openCallView(context, userbean.mobile);
                break;
            }
            case R.id.ll_company: {
                IntentFactory.goMemberInfoUpdate(4, userbean);

                break;
            }
            case R.id.ll_pwd: {
                IntentFactory.goMemberPwdChange(userbean.guid, userbean.mobile);

                break;
            }
            default:
                break;

        }
    }

    private UserBean userbean;

    @Override
    protected void setView() {
        setContentView(R.layout.act_member_info);
        setTitle("会员信息");
    }


    @Override
    protected void setData() {
        super.setData();
        // Precondition: the intent must carry a UserBean under "user", because fillInfo
        // dereferences it right away.
        userbean = (UserBean) getIntent().getSerializableExtra("user");
        fillInfo();

    }

    private void fillInfo() {
        et_name.setText(userbean.realname);
        // Gender "0" shows 女; every other value, null included, shows 男.
        if (TextUtils.equals(userbean.gender, "0")) {
            et_gender.setText("女");
        } else {
            et_gender.setText("男");
        }
        et_phone.setText(MyUtils.formatPhoneNum(userbean.mobile));
        // A null or empty grade falls back to the regular-member label.
        if (TextUtils.isEmpty(userbean.storegrade)) {
            et_class.setText("普通会员");
        } else {
            et_class.setText(userbean.storegrade);
        }
        et_company.setText(userbean.companyname);
        et_msg.setText(userbean.remark);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a new intent triggers a refetch here; this page has no onStart reload.
        getMemberDetail();
    }

    private void getMemberDetail() {
        showLoading(true);
        OkGo.get("https://www.member-service.example/admin/mobile/user/get")
                .params("mobile", userbean.mobile)
                .execute(new LoadingCallback(context) {
                    @Override
                    public void onSucess(String data) {
                        // The server copy replaces the held member, so later edit and call taps
                        // use the refreshed fields.
                        userbean = JSON.parseObject(data, UserBean.class);
                        fillInfo();
                        showLoading(false);
                    }
                });
    }
}
