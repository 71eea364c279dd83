/*
 * Resets a member's payment password with an SMS verification code instead of the old password.
 * The mobile number from the intent is shown in a locked field. Requesting a code validates that
 * number and asks the server to send one. On the reply, a one-second timer starts, and its ticks
 * pass through mHandler to count the button down. Confirming checks the code and the two
 * new-password entries, then posts userId, verifyCode and newPwd as JSON and closes the screen on
 * the reply. The click handler, the request reply, mHandler and onDestroy share timer, task and
 * time.
 */
package com.cyrelor.store.member;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrelor.store.R;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.callback.DialogCallback;
import com.cyrelor.store.log.LogUtil;
import com.cyrelor.store.utils.ToastUtil;
import com.cyrelor.store.utils.Utils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;
import com.view.ClearEditText;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class MemberPwdForgetActivity extends TitleActivity {

    private String id;
    @ViewInject(R.id.et_phone)
    private ClearEditText et_phone;
    @ViewInject(R.id.et_validatecode)
    private EditText et_validatecode;
    @ViewInject(R.id.et_pwd_new)
    private TextView et_pwd_new;
    @ViewInject(R.id.et_pwd_new_second)
    private TextView et_pwd_new_second;
    /**
     * Seconds left on the countdown. Each tick decrements it before the button is updated, and it
     * is reset to 60 when it reaches zero, so the next request starts a fresh count.
     */
    private long time = 60;
    private String mobile;
    private String verifyCode;
    private String newPwd;
    @ViewInject(R.id.bt_get_validatecode)
    private TextView bt_get_validatecode;
    /**
     * Static, so one timer and one task are shared by every instance of this screen.
     */
    private static Timer timer;
    private static TimerTask task;

    @OnClick({R.id.bt_get_validatecode, R.id.bt_sure})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.bt_sure://确定修改
                if (check()) {
                    forgetPayPwd();
                }
                break;

            case R.id.bt_get_validatecode:
                // A new task and timer are built on each click, even when the number check then
                // fails, because the reply schedules whatever task is current. A Timer refuses a
                // task that has already been scheduled or cancelled, so an old task could not be
                // reused.
                task = new TimerTask() {

                    @Override
                    public void run() {
                        // The task runs on the timer's own thread, so it only posts a message. The
                        // handler, created with this screen on the main thread, updates the button
                        // there.
                        mHandler.sendEmptyMessage(1);
                    }
                };
                // Passing true makes the timer thread a daemon, so it does not keep the process
                // alive.
                timer = new Timer(true);
                try {
                    if (checkMobileInfo()) {
                        getValidcode();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void setView() {
        setContentView(R.layout.act_member_pwd_forget);
        setTitle("重置密码");
    }

    @Override
    protected void setData() {
        super.setData();

        id = getIntent().getStringExtra("id");
        mobile = getIntent().getStringExtra("mobile");
        et_phone.setText(mobile);
        // The field is fixed to the number passed in, but checkMobileInfo still re-reads and
        // validates it before each request.
        et_phone.setEnabled(false);
        et_phone.setFocusable(false);
        et_phone.setClearIconVisible(false);
    }

    private boolean checkMobileInfo() {
        mobile = et_phone.getText().toString().trim();
        if (!Utils.isMobileNumber(mobile)) {
            ToastUtil.showShort(context, "请输入正确的手机号");
            return false;
        }


        return true;
    }

    private boolean check() {
        verifyCode = et_validatecode.getText().toString().trim();
        newPwd = et_pwd_new.getText().toString().trim();
        String newPwd_second = et_pwd_new_second.getText().toString().trim();


        // The checks run in field order and stop at the first failure, so only one toast shows at
        // a time.
        if (!Utils.isValidCode(verifyCode)) {
            showToast("请输入正确验证码");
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
        if (!TextUtils.equals(newPwd, newPwd_second)) {
            showToast("新密码不一致");
            return false;
        }
        return true;

    }

    private void getValidcode() throws JSONException {
        OkGo.<String>get("https://www.carstore.example/admin/users/verifyCodeForPaypwd")
                .params("userId", id)
                .params("mobile", mobile)
                .execute(new DialogCallback(context) {
                    @Override
                    public void onSucess(String data) {
                        // Counting starts only after the server confirms the send. The first tick
                        // runs at once, so the button shows "59秒后再试" immediately and re-enables 60
                        // ticks later, about 59 seconds after sending. onDestroy drops the task, so a
                        // reply after the screen is gone starts nothing on the cancelled timer.
                        if (task != null) {
                            timer.schedule(task, 0, 1000);
                        }
                        showToast("验证码已发送");
                    }
                });
    }


    /**
     * verifyCode and newPwd are filled in by check, which must run before this.
     */
    private void forgetPayPwd() {
        JSONObject jo = new JSONObject();
        jo.put("userId", id);
        jo.put("verifyCode", verifyCode);
        jo.put("newPwd", newPwd);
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

    // 验证码倒计时，每秒一次
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Example: time starts at 60. The first tick, which runs at once, makes it 59
                    // and shows that on the button. The sixtieth tick makes it 0, re-enables the
                    // button, cancels the timer and resets time to 60.
                    time--;
                    if (time <= 0) {
                        bt_get_validatecode.setClickable(true);
                        bt_get_validatecode.setEnabled(true);
                        bt_get_validatecode.setText("获取验证码");
                        bt_get_validatecode.setTextColor(context.getResources().getColor(R.color.blue_main));
                        // A cancelled Timer cannot schedule anything again, so the next code
                        // request relies on the click building a new one.
                        timer.cancel();
                        time = 60;
                    } else {
                        bt_get_validatecode.setClickable(false);
                        bt_get_validatecode.setEnabled(false);
                        bt_get_validatecode.setText(time + "秒后再试");
                        bt_get_validatecode.setTextColor(context.getResources().getColor(R.color.gray_666));
                    }
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onDestroy() {
        // timer is null if no code was ever requested. Cancelling stops further ticks from being
        // scheduled once the screen goes away, and dropping the static task lets go of its handler
        // and this screen.
        if (timer != null) {
            timer.cancel();
        }
        task = null;
        super.onDestroy();
    }

}
