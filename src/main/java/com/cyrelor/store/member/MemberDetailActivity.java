/*
 * Shows one store member's profile, wallet balance, package and coupon counts and car list, with
 * buttons that call or text the member or open related pages. setView takes the UserBean passed
 * under "user" and keeps its mobile number. Each onStart and each onNewIntent refetches the member
 * by that number, then redraws through fillData and parseCar. Each successful reload replaces
 * userbean, which the click handlers and car rows read. When a new intent carries from "1", the
 * first reload that succeeds after it also opens the member info page once.
 */
package com.cyrelor.store.member;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyrelor.store.R;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.CarBean;
import com.cyrelor.store.bean.ErrorCodeBean;
import com.cyrelor.store.bean.UserBean;
import com.cyrelor.store.bean.UserJKCoupon;
import com.cyrelor.store.callback.CommonCallback;
import com.cyrelor.store.callback.LoadingCallback;
import com.cyrelor.store.dialog.CouponDialog;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.manager.MyUtils;
import com.cyrelor.store.utils.ImageLoaderUtil;
import com.cyrelor.store.utils.IntentUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 会员详情页
 */
public class MemberDetailActivity extends TitleActivity {


    @ViewInject(R.id.iv_icon)
    private ImageView iv_icon;
    @ViewInject(R.id.iv_gender)
    private ImageView iv_gender;

    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_userclass)
    private TextView tv_userclass;
    @ViewInject(R.id.tv_right)
    private TextView tv_right;
    @ViewInject(R.id.tv_usermobile)
    private TextView tv_usermobile;
    @ViewInject(R.id.tv_recharge)
    private TextView tv_recharge;
    @ViewInject(R.id.tv_pakage)
    private TextView tv_pakage;
    @ViewInject(R.id.tv_ticket)
    private TextView tv_ticket;

    @ViewInject(R.id.lv)
    private ListView lv;

    @ViewInject(R.id.tv_licence)
    private TextView tv_licence;

    @ViewInject(R.id.ll_price)
    private LinearLayout ll_price;
    private UserBean userbean;

    /**
     * Every action is skipped while userbean is null. Each one reads the userbean held at click
     * time, which is the last member a reload parsed.
     */
    @OnClick({R.id.bt_call, R.id.bt_sms, R.id.bt_add_car, R.id.bt_recharge, R.id.bt_package, R.id.bt_ticket,
            R.id.ll_item, R.id.ll_recharge, R.id.ll_pakage, R.id.ll_ticket})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.bt_call: {
                //拨号
                if (userbean != null)
                    IntentUtil.openCallView(context, userbean.mobile);
                break;
            }
            case R.id.bt_sms: {
                //短信
                if (userbean != null)
                    IntentUtil.openSms(context, userbean.mobile);
                break;
            }
            case R.id.bt_add_car: {
                //新增车辆
                if (userbean != null)
                    IntentFactory.goCarInfo(1, userbean.guid);
                break;
            }
            case R.id.bt_recharge: {
                //充值
                if (userbean != null)
                    IntentFactory.goChargeBalance(userbean);
                break;
            }
            case R.id.bt_package: {
                //购买套餐
                if (userbean != null)
                    IntentFactory.goStorePackage(userbean.guid);
                break;
            }
            case R.id.bt_ticket: {
                //赠送优惠券
                if (userbean != null)
                    IntentFactory.goCouponGive(userbean.guid);
                break;
            }
            case R.id.ll_item: {
                //个人信息
                if (userbean != null)
                    IntentFactory.goMemberInfo(userbean);
                break;
            }
            case R.id.ll_recharge: {
                //钱包明细
                if (userbean != null)
                    IntentFactory.goBalanceDetail(userbean.guid);
                break;
            }
            case R.id.ll_pakage: {
                //会员套餐
                if (userbean != null)
                    IntentFactory.goMemberPackage(userbean.guid);
                break;
            }
            case R.id.ll_ticket: {
                //优惠卷明细日->判断当前优惠券的数量
                if (userbean != null)
                    getCouponList();
                break;
            }

        }
    }

    /**
     * Taken once in setView and never changed, so every reload looks the member up by the number
     * the page was opened with, even after userbean has been replaced.
     */
    private String mobile;
    /**
     * Set only in onNewIntent, and cleared once the member info page it asks for has opened, so
     * later onStart reloads stay on this page.
     */
    private String from;

    @Override
    protected void setView() {
        setContentView(R.layout.act_member_detail);
        setTitle("会员详情");
        tv_licence.setVisibility(View.GONE);
        ll_price.setVisibility(View.GONE);
        tv_right.setVisibility(View.VISIBLE);
        // Precondition: the launching intent must carry a UserBean under "user", because the next
        // line dereferences it.
        userbean = (UserBean) getIntent().getSerializableExtra("user");
        mobile = userbean.mobile;

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Overwritten by every new intent, so an intent without the extra resets it to null and no
        // info page is opened.
        from = intent.getStringExtra("from");
        getMemberDetail();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on first show and again whenever the page comes back to the foreground, so data
        // changed on pages opened from here is re-read from the server.
        getMemberDetail();
    }

    private void getMemberDetail() {
        showLoading(true);
        OkGo.get("https://www.member-service.example/admin/mobile/user/get")
                .params("mobile", mobile)
                .execute(new LoadingCallback(context) {


                    @Override
                    public void onSucess(String data) {
                        // The parsed member replaces the previous one, so later clicks and car-row
                        // taps use the fresh data.
                        userbean = JSON.parseObject(data, UserBean.class);
                        // Both the onStart and onNewIntent reloads reach this check; the first
                        // success clears the flag, so the info page opens only once.
                        if (TextUtils.equals(from, "1")) {
                            from = null;
                            if (userbean != null) {
                                IntentFactory.goMemberInfo(userbean);
                            }
                        }
                        fillData();
                        showLoading(false);
                    }
                });
    }


    private void fillData() {
        tv_name.setText(userbean.realname);
        // A null or empty grade shows the default regular-member label.
        if (TextUtils.isEmpty(userbean.storegrade)) {
            tv_userclass.setText("普通会员");
        } else {
            tv_userclass.setText(userbean.storegrade);
        }
        tv_usermobile.setText(MyUtils.formatPhoneNum(userbean.mobile));
        ImageLoaderUtil.show(iv_icon, userbean.avatar);
        // Only gender "0" gets the girl icon; any other value, null included, gets the boy icon.
        if (TextUtils.equals(userbean.gender, "0")) {
            iv_gender.setBackgroundResource(R.drawable.girl);
        } else {
            iv_gender.setBackgroundResource(R.drawable.boy);
        }

        tv_recharge.setText(MyUtils.fenToYuan(Long.valueOf(userbean.balance)));
        // Concatenating with an empty string turns the count into a String before it goes to
        // setText.
        tv_pakage.setText("" + userbean.userPackageCount);
        tv_ticket.setText(userbean.userJKCouponCount);
        parseCar();

    }

    /**
     * The adapter is replaced when the member has cars. With no cars, the list is emptied, so rows
     * of cars a reload no longer lists go away.
     */
    private void parseCar() {
        List<CarBean> motor = userbean.motor;
        if (motor != null && motor.size() > 0) {
            // A fresh adapter is built over the member's motor list on every reload that returns
            // cars.
            lv.setAdapter(new CommonAdapter<CarBean>(context, R.layout.car_item, motor) {
                @Override
                public void convert(ViewHolder holder, final CarBean t) {
                    holder.setText(R.id.tv_licence, t.licence);

                    final TextView tv_num = holder.getView(R.id.tv_num);
                    ImageView iv_icon = holder.getView(R.id.iv_icon);
                    ImageLoaderUtil.show(iv_icon, t.logo);
                    // When errorcode holds a JSON array, the badge shows how many entries it has;
                    // for example, two error objects show "2". Other non-empty text hides the
                    // badge.
                    if (!TextUtils.isEmpty(t.errorcode)) {
                        if (t.errorcode.startsWith("[")) {
                            List<ErrorCodeBean> errorCodeBeens = JSON.parseArray(t.errorcode, ErrorCodeBean.class);
                            tv_num.setText(errorCodeBeens.size() + "");
                            tv_num.setVisibility(View.VISIBLE);

                        } else {
                            // Every branch sets the badge visibility, so a reused row view cannot
                            // keep a badge left by another car.
                            tv_num.setVisibility(View.GONE);
                        }
                    } else {
                        tv_num.setVisibility(View.GONE);
                    }

                    holder.getView(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Passes the car's licence and guid plus the member's guid. userbean
                            // is read when the row is tapped, so it is the latest member loaded.
                            IntentFactory.goCarDetail(t.licence, t.guid, userbean.guid);
                        }
                    });
                }
            });
        } else {
            lv.setAdapter(null);
        }
    }

    private void getCouponList() {
        // The body is the JSON object {"userid": member guid}, built with org.json and posted as
        // raw JSON.
        final HashMap<String, String> params = new HashMap<>();
        params.put("userid", userbean.guid);
        String json = new JSONObject(params).toString();
        OkGo.post("https://www.member-service.example/admin/jk/userjkcouponlistbyuserid")
                .upJson(json)         // 这种方式为直接把json作为post的body值
                .execute(new CommonCallback(context) {
                    @Override
                    public void onSucess(String data) {
                        List<UserJKCoupon> datas = JSON.parseArray(data, UserJKCoupon.class);
                        // An empty list only shows the no-coupon toast; a non-empty list opens
                        // CouponDialog with the list and the flag true.
                        if (datas.size() <= 0) {
                            showToast("没有优惠券");

                        } else {
                            final CouponDialog couponDialog = new CouponDialog(context, datas, true);
                            couponDialog.setOnListener(new CouponDialog.Listener() {
                                @Override
                                public void chooseCoupon(UserJKCoupon data) {
                                    // Choosing a coupon only shows that coupon's id in a toast.
                                    showToast(data.getId());
                                }
                            });
                            couponDialog.show();
                        }


                    }
                });
    }


}
