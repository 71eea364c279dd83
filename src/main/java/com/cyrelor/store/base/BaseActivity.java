/*
 * Base for every screen. It registers the screen with AppExitUtils for its lifetime and calls
 * initView and then initData once the activity is created. It also offers a status-bar tint that
 * only works from Lollipop on, a short toast, and a back action that simply finishes the screen.
 */
package com.cyrelor.store.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cyrelor.store.utils.AppExitUtils;
import com.cyrelor.store.utils.ToastUtil;

/**
 * Root of every screen. It sets no content view: TitleActivity and the screens do that.
 */
public abstract class BaseActivity extends FragmentActivity {

    protected Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The screen is registered before the hooks run and removed in onDestroy before super, so
        // exitApp can always reach every live screen.
        AppExitUtils.getInstance().addActivity(this);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        AppExitUtils.getInstance().removeActivity(this);
        super.onDestroy();
    }

    protected void initView() {
    }

    protected void initData() {
    }

    protected void setStatusBarTint(int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(colorId));
        }
    }

    protected void showToast(String msg) {
        ToastUtil.showShort(this, msg);
    }

    protected void backClick() {
        finish();
    }
}
