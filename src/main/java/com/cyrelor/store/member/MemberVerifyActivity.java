/*
 * Verifies a member's phone number with an SMS code and then opens the member-info screen. A tap
 * on the code button runs an existence check on the number. Its success sends message 1000 to
 * mHandler, which validates the number again and posts it to the code endpoint. Only when that
 * request succeeds does a Timer start sending message 1 every second to drive the button's
 * countdown. Confirming sends the number and the typed code to the check endpoint, and on success
 * passes the number on. The mobile and code fields carry input from the click handler to the
 * requests, and the static timer and task are shared with onDestroy.
 */
package com.cyrelor.store.member;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.callback.DialogCallback;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.utils.ToastUtil;
import com.cyrelor.store.utils.Utils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 会员手机号验证
 */
public class MemberVerifyActivity extends TitleActivity {

    /**
     * Set by checkMobileInfo on every validation and read by all three requests, so each request
     * sends the number as it was last validated.
     */
    private String mobile;
    /**
     * Set only by the confirm branch, just before checkValidcode sends it.
     */
    private String code;

    @ViewInject(R.id.bt_verify)
    private Button bt_verify;
    @ViewInject(R.id.text_title)
    private TextView text_title;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_validatecode)
    private EditText et_validatecode;
    @ViewInject(R.id.bt_get_validatecode)
    private TextView bt_get_validatecode;

    /**
     * Seconds left on the resend countdown. Each tick lowers it by one, and reaching zero resets
     * it to 60 so the next countdown starts full.
     */
    private long time = 60;
    /**
     * Static, so every instance of this screen shares them. Message 1000 replaces both before each
     * code request, because a cancelled java.util.Timer cannot schedule again and a TimerTask
     * cannot be scheduled twice.
     */
    private static TimerTask task;
    private static Timer timer;
    /*加载状态*/
    private boolean loading = false;

    /**
     * Created on the main thread, so the ticks posted from the timer thread and the messages from
     * the callbacks both run here, where the button may be changed.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Worked count: the task is scheduled with no delay, so the first tick turns
                    // 60 into 59 and shows 59. The fifty-ninth tick, about 58 seconds later,
                    // reaches 0 and restores the button.
                    time--;
                    if (time <= 0) {
                        bt_get_validatecode.setClickable(true);
                        bt_get_validatecode.setEnabled(true);

                        bt_get_validatecode.setText("获取验证码");
                        bt_get_validatecode.setTextColor(context.getResources().getColor(R.color.blue_main));
                        timer.cancel();
                        time = 60;
                    } else {
                        // The button is made both unclickable and disabled so it cannot start
                        // another request while the countdown runs.
                        bt_get_validatecode.setClickable(false);
                        bt_get_validatecode.setEnabled(false);
                        bt_get_validatecode.setText(time + "秒后再试");
                        bt_get_validatecode.setTextColor(context.getResources().getColor(R.color.gray_666));
                    }
                    break;
                case 1000:
                    //检查手机号码的信息
                    if (checkMobileInfo()) {
                        // Creates a fresh task and daemon timer for this request. They are
                        // scheduled only in getValidcode's success callback, so a failed send
                        // leaves the button usable.
                        task = new TimerTask() {
                            @Override
                            public void run() {
                                mHandler.sendEmptyMessage(1);
                            }
                        };
                        timer = new Timer(true);
                        try {
                            getValidcode();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    @OnClick({R.id.bt_sure, R.id.ll_back, R.id.bt_get_validatecode})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.bt_sure:
                code = et_validatecode.getText().toString().trim();
                if (Utils.isValidCode(code)) {
                    if (checkMobileInfo()) {
                        checkValidcode();
                    }
                } else {
                    showToast("请输入验证码");
                }
                break;
            case R.id.bt_get_validatecode: {
                if (checkMobileInfo()) {
                    isExist();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * 检查手机号码
     */
    private boolean checkMobileInfo() {
        // Side effect: stores the trimmed number in mobile for the requests. An invalid number
        // shows a toast and returns false.
        mobile = et_phone.getText().toString().trim();
        boolean state = true;
        if (!Utils.isMobileNumber(mobile)) {
            ToastUtil.showShort(context, "请输入正确的手机号");
            state = false;
        }
        return state;
    }

    @Override
    protected void setView() {
        setContentView(R.layout.act_member_verify);
        text_title.setText("会员管理");
        bt_verify.setText("跳过(调试)");
        // The skip button is hidden, and the click binding above does not include it.
        bt_verify.setVisibility(View.GONE);
    }

    @Override
    protected void setData() {
        super.setData();
    }


    /**
     * 检查是否注册，然后发送验证码
     */
    private void isExist() {
        // Only the success callback continues the flow, by sending message 1000. Any other reply
        // is left to DialogCallback and starts no countdown.
        OkGo.<String>get("https://www.carstore.example/admin/users/exist").params("mobile", mobile).execute(new DialogCallback(context) {
            @Override
            public void onSucess(String data) {
                mHandler.sendEmptyMessage(1000);
            }
        });
    }

    /**
     * 获取注册验证码
     */
    private void getValidcode() throws JSONException {
        PostRequest postRequest = OkGo.post("https://www.carstore.example/admin/users/joinStore/verifyCode");
        // The body is the bare number string passed to upJson, not a JSON object.
        postRequest.upJson(mobile);
        postRequest.execute(new DialogCallback(context) {
            @Override
            public void onSucess(String data) {
                // onDestroy drops the task, so a reply after the screen is gone starts nothing on
                // the cancelled timer.
                if (task != null) {
                    timer.schedule(task, 0, 1000);
                }
                showToast("验证码已发送");
            }
        });
    }

    /**
     * 校验验证码是否正确
     */
    private void checkValidcode() {
        // On success the verified number is passed to the member-info screen.
        OkGo.<String>get("https://www.carstore.example/admin/users/joinStore/verifyCode/check").params("mobile", mobile).params("code", code).execute(new DialogCallback(context) {
            @Override
            public void onSucess(String data) {
                showToast("验证成功");
                IntentFactory.goMemberInfoAdd(mobile);

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the ticks, so nothing more is posted to this screen's handler. Timer
        // may be null if no code was ever requested.
        if (timer != null) {
            timer.cancel();
        }
        task = null;
        super.onDestroy();
    }
}
