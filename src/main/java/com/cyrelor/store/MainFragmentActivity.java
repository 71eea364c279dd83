/*
 * Hosts the main screen, where a bottom bar of radio buttons switches among four fragments in one
 * container. Each fragment is created on first use and after that only hidden and shown, so it
 * keeps its state. setData runs the first setup: it uses the saved cookies to set the login flag
 * and then shows the home tab. onNewIntent lets other screens bring this activity back to the home
 * tab, or to the order tab with a status, and the isclick flag decides how an existing order
 * fragment applies that status. Two back presses within 1.5 seconds exit the app.
 */
package com.cyrelor.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.cyrelor.store.app.AppConfig;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.home.HomeFragment;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.member.MemberFragment;
import com.cyrelor.store.my.MyFragment;
import com.cyrelor.store.order.OrderManagerFragment;
import com.cyrelor.store.utils.AppExitUtils;
import com.cyrelor.store.utils.VersionUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.store.CookieStore;

import java.util.List;

import okhttp3.Cookie;

public class MainFragmentActivity extends TitleActivity {
    private FragmentTransaction transaction;
    /**
     * Each tab fragment stays null until its first showFragment call adds it; later calls only
     * show or hide it.
     */
    private HomeFragment fg1;
    private OrderManagerFragment fg2;
    private MemberFragment fg3;

    private MyFragment fg4;
    public FragmentManager fm;
    @ViewInject(R.id.fl_content)
    private FrameLayout fl_content;
    @ViewInject(R.id.rb_home)
    private RadioButton rb_home;

    /**
     * Bar taps set isclick so an existing order fragment uses showStatus. The two bill buttons
     * open the licence screen with argument 1 and leave the tab unchanged.
     */
    @OnClick({R.id.imb_bill, R.id.ib_bill, R.id.rb_home, R.id.rb_order, R.id.rb_user, R.id.rb_my})
    public void onclick(View v) {
        isclick = true;
        switch (v.getId()) {
            case R.id.rb_home:
                showFragment(1);
                break;
            case R.id.rb_order:
                showFragment(2);
                break;
            case R.id.rb_user:
                showFragment(3);
                break;
            case R.id.rb_my:
                showFragment(4);
                break;
            case R.id.imb_bill:
            case R.id.ib_bill:
                IntentFactory.goLicence(1);
                break;
        }
    }

    @ViewInject(R.id.rb_order)
    private RadioButton rb_order;

    private int index = 1;
    /**
     * True after a bottom bar tap and false when the order tab is opened by code; it is read only
     * in case 2 of showFragment.
     */
    private boolean isclick = true;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * always shows it.
     */
    private long mExitTime = 0;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // This local index shadows the field. A missing key gives 0, which matches no case and
            // leaves the tab unchanged.
            int index = extras.getInt("index", 0);
            switch (index) {
                case 1:
                    showFragment(1);
                    // The button is checked here so the bottom bar matches the tab that the intent
                    // selected.
                    rb_home.setChecked(true);
                    break;

                case 2:
                    // Status defaults to 0 when absent and is passed on to the order fragment.
                    int status = extras.getInt("status", 0);
                    isclick = false;
                    showOrderFragment(status);
                    break;
            }
        }
    }

    @Override
    protected void setView() {
        setContentView(R.layout.act_fg_main);
        hideTitleBar();
    }

    @Override
    protected void setData() {
        super.setData();
        AppConfig.setWidthHeight(context);
        rb_home.setChecked(true);
        // Runs before the home tab is shown. With no stored cookies it marks the user logged out
        // and opens the login screen.
        checkCookie();
        showFragment(1);
        VersionUtil.checkVersion(context, false);
    }


    /**
     * Entry point for code rather than the bar: clearing isclick makes an existing order fragment
     * use showStatusInit instead of showStatus.
     */
    public void showOrderFragment(int status) {
        isclick = false;
        showFragment(2, status);
    }

    private void showFragment(int i) {
        showFragment(i, 0);
    }

    //显示当前选中的Fragment
    private void showFragment(int i, int status) {
        index = i;
        fm = getSupportFragmentManager();
        transaction = fm.beginTransaction();

        // Hiding every fragment created so far leaves only the one picked below visible in
        // fl_content.
        hideFragments(transaction);

        switch (i) {
            case 1:
                if (fg1 == null) {
                    fg1 = new HomeFragment();
                    transaction.add(R.id.fl_content, fg1);
                } else transaction.show(fg1);

                break;

            case 2:
                if (fg2 == null) {
                    // A new order fragment gets the status through newInstance, so isclick matters
                    // only once the fragment exists.
                    fg2 = OrderManagerFragment.newInstance(status);
                    transaction.add(R.id.fl_content, fg2);
                } else {
                    if (isclick) fg2.showStatus(status);
                    else fg2.showStatusInit(status);
                    transaction.show(fg2);
                }
                // Only the order case checks its button, because code can reach this tab without a
                // bar tap.
                rb_order.setChecked(true);
                break;

            case 3:
                if (fg3 == null) {
                    fg3 = new MemberFragment();
                    transaction.add(R.id.fl_content, fg3);
                } else transaction.show(fg3);

                break;

            case 4:
                if (fg4 == null) {
                    fg4 = new MyFragment();
                    transaction.add(R.id.fl_content, fg4);
                } else transaction.show(fg4);

                break;

            // Any other value commits a transaction that only hides fragments, which leaves the
            // container empty.
            default:
                break;
        }
        // commitAllowingStateLoss does not throw if the activity state was already saved, for
        // example when onNewIntent arrives while the activity is stopped. The change may then be
        // lost when the state is restored.
        transaction.commitAllowingStateLoss();
    }

    //隐藏所有的Fragment
    private void hideFragments(FragmentTransaction transaction) {

        if (null != fg1) transaction.hide(fg1);
        if (null != fg2) transaction.hide(fg2);
        if (null != fg3) transaction.hide(fg3);

        if (null != fg4) transaction.hide(fg4);
    }

    private void checkCookie() {
        CookieStore cookieStore = OkGo.getInstance().getCookieJar().getCookieStore();
        List<Cookie> cookies = cookieStore.getAllCookie();
        // Only the count is checked: any stored cookie, whatever its content or expiry, counts as
        // logged in.
        if (cookies.size() < 1) {
            AppConfig.setLogin(false);
            IntentFactory.goLogin();
        } else {
            AppConfig.setLogin(true);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A first press, or any press more than 1500 ms after the last toast, only warns. For
            // example, presses at 0 ms and 1200 ms exit the app, while presses at 0 ms and 1600 ms
            // warn twice.
            if ((System.currentTimeMillis() - mExitTime) > 1500) {
                Toast.makeText(this, R.string.app_exit, Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();

            } else {
                AppExitUtils.getInstance().exitApp();
            }
            // Returning true consumes every back press, so the default finish never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
