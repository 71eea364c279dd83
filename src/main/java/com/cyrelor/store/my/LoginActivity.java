/*
 * Login screen for a store account. The store code, phone and password are sent to the login
 * endpoint. On success the returned data is saved, the logged-in flag is set, an Event is posted
 * on EventBus and the main screen opens. The code and phone are saved before the request and
 * prefill the form the next time it opens without extras; an "h5" start fills them from its extras
 * instead. Back must be pressed twice within 1.5 seconds to leave the app.
 */
package com.cyrelor.store.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyrelor.store.R;
import com.cyrelor.store.app.AppConfig;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.Event;
import com.cyrelor.store.callback.DialogCallback;
import com.cyrelor.store.log.LogUtil;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.manager.StoreUserManager;
import com.cyrelor.store.utils.AppExitUtils;
import com.cyrelor.store.utils.ToastUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;

import org.greenrobot.eventbus.EventBus;

/**
 * 手机号登陆
 */
public class LoginActivity extends TitleActivity {

    @ViewInject(R.id.et_code)
    private EditText et_code;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_password)
    private EditText et_password;
    @ViewInject(R.id.bt_main)
    private Button bt_main;
    @ViewInject(R.id.ll_content)
    private LinearLayout ll_content;

    /**
     * Overwritten by check() from the input fields before every login, so these initial values are
     * never what a login sends.
     */
    private String storecode = "A2";
    private String username = "13800000000";
    private String password = "PASSWORD_PLACEHOLDER";

    @OnClick({R.id.bt_login, R.id.bt_regist, R.id.tv_regist, R.id.bt_main, R.id.bt_try})
    private void onclick(View v) {
        switch (v.getId()) {
            // Both register controls open the same web page.
            case R.id.tv_regist:
            case R.id.bt_regist:
                IntentFactory.goWeb("https://mall.carstore.example/app/register");
                break;
            case R.id.bt_login:
                if (check()) {
                    login();
                }
                break;
            case R.id.bt_main:
                IntentFactory.goMainTop(context);
                break;
            case R.id.bt_try: {
                //体验
                IntentFactory.goWeb("http://mall.carstore.example/app/experience");
            }
            break;
        }
    }

    /**
     * Only copies the trimmed inputs into storecode, username and password. It does no validation
     * and always returns true, so empty fields still go to login().
     */
    private boolean check() {
        storecode = et_code.getText().toString().trim();
        username = et_phone.getText().toString().trim();
        password = et_password.getText().toString().trim();
        return true;
    }

    @Override
    protected void setView() {
        setContentView(R.layout.act_login);
        hideTitleBar();

        ll_content.setVisibility(View.VISIBLE);
        bt_main.setVisibility(View.GONE);
    }

    @Override
    protected void setStatusBarTint(int colorId) {
        // Ignores the requested colour and always tints the status bar white.
        super.setStatusBarTint(R.color.white);
    }

    @Override
    protected void setData() {
        super.setData();
        // Three cases: extras with from "h5" prefill from the extras, extras without it prefill
        // nothing, and no extras prefill the code and phone saved by the last login attempt.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String from = extras.getString("from");
            LogUtil.logLzg(from);
            if (TextUtils.equals(from, "h5")) {
                String storecode = extras.getString("storecode");
                String mobile = extras.getString("mobile");
                et_code.setText(storecode);
                et_phone.setText(mobile);
                // Moves the cursor to the end of the prefilled text so typing continues after it.
                et_phone.setSelection(et_phone.getText().length());
            }
        } else {
            et_code.setText(StoreUserManager.getStoreCode());
            et_phone.setText(StoreUserManager.getStorePhone());
            et_code.setSelection(et_code.getText().length());
        }
    }

    private void login() {
        // Saved before the request, so the next opening prefills them even if this login fails.
        StoreUserManager.saveStoreCode(storecode);
        StoreUserManager.saveStorePhone(username);

        OkGo.<String>post("https://www.carstore.example/admin/mobile/login").tag(this).params("username", username).params("password", password)
                .params("storecode", storecode)
                .execute(new DialogCallback(context) {
                    @Override
                    public void onSucess(String data) {
                        ToastUtil.showShort(context, "登录成功");
                        // The info and the flag are stored before the event is posted and the main
                        // screen opens, so anything reading them at that point finds them set.
                        StoreUserManager.saveInfo(data);
                        AppConfig.setLogin(true);
                        EventBus.getDefault().post(new Event(10004));
                        IntentFactory.goMainTop(context, 1);
                        // finish() removes the login screen, so back from the main screen does not
                        // return here.
                        finish();
                    }
                });
    }


    /**
     * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
     * only show the toast.
     */
    private long mExitTime = 0;

    /**
     * 以1.5秒为间隔，点击两次即可退出app
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at 10,000 ms against 0 differs by more than 1500, so it shows the
            // toast and records 10,000. A press at 11,000 differs by 1000 and exits; a press at
            // 11,600 would differ by 1600 and only show the toast again.
            if ((System.currentTimeMillis() - mExitTime) > 1500) {
                Toast.makeText(this, R.string.app_exit, Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                AppExitUtils.getInstance().exitApp();
            }
            // Back is always consumed here, so the default handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
