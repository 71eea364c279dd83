/*
 * Drives the "我的" tab. Its click handler sends each control to another screen, a web page, a
 * logout, a version check or the quick-add flow, and initData shows the installed version name.
 * The quick-add buttons first fetch a category list and hand it, with an "all" entry prepended, to
 * the add-product or add-service screen. Logout clears the login through AppExitUtils before the
 * login screen opens.
 */
package com.cyrelor.store.my;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyrelor.store.R;
import com.cyrelor.store.base.BaseFragment;
import com.cyrelor.store.bean.CategoryBean;
import com.cyrelor.store.bill.AddProductFastActivity;
import com.cyrelor.store.bill.AddServerFastActivity;
import com.cyrelor.store.callback.DialogCallback;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.order.OrderTypeActivity;
import com.cyrelor.store.utils.AppExitUtils;
import com.cyrelor.store.utils.IntentUtil;
import com.cyrelor.store.utils.VersionUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout and setup come from the three BaseFragment overrides below, and clicks are bound through
 * the xutils OnClick annotation.
 */
public class MyFragment extends BaseFragment {

    @ViewInject(R.id.text_title)
    private TextView text_title;
    @ViewInject(R.id.button_backward)
    private Button button_backward;
    @ViewInject(R.id.bt_get)
    private Button bt_get;
    @ViewInject(R.id.im_qr)
    private ImageView im_qr;
    @ViewInject(R.id.tv_version)
    private TextView tv_version;


    @OnClick({2131558530, 2131558645, 2131558642, 2131558643, 2131558644, 2131558854, 2131558857, 2131558858,
            2131558859, 2131558860, 2131558856, 2131558853})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.bt_get:
                IntentFactory.go(OrderTypeActivity.class);
                break;
            case R.id.bt_out: {
                // exitLogin runs before the login screen opens, so that screen starts logged out.
                AppExitUtils.getInstance().exitLogin();
                IntentFactory.goLogin();
            }
            break;
            case R.id.ll_computer:
                IntentFactory.goWXPay(context);
                break;
            case R.id.ll_version://版本号
                VersionUtil.checkVersion(context, true);
                break;
            case R.id.ll_about:
                IntentFactory.goWeb("http://mall.carstore.example/app/abouts");
                break;
            case R.id.ll_version_download: {
              /* 获取网页地址下载安装包 */
                IntentUtil.openBrowser(context, "http://a.app.qq.com/o/simple.jsp?pkgname=com.cyrelor.store");
            }
            break;
            case R.id.bt_alert: {
                IntentFactory.go(AlertActivity.class);
            }
            break;
            case R.id.bt_add_product: {
                // 2 selects the goods categories here and 1 selects the service categories below.
                // goAddFast treats any value other than 1 as goods.
                goAddFast(2);
            }
            break;
            case R.id.bt_add_server: {
                goAddFast(1);
            }
            break;
        }
    }

    /**
     * The quick-add screens read the categories from "datas" and drop its first entry, the
     * chooser's "all" entry, so they are loaded first as the chooser loads them.
     */
    private void goAddFast(final int type) {
        // Only 1 picks the service category URL and later the service screen. Every other type
        // gets the goods categories and the product screen.
        String url = 1 == type ? "http://store.example/admin/product/server/selectedonelevel"
                : "http://store.example/admin/public/category/goods";
        OkGo.get(url).execute(new DialogCallback(context) {
            @Override
            public void onSucess(String data) {
                // Worked example: a reply with 3 categories becomes a list of 4, with "全部" at
                // index 0 and an empty child list ahead of the server's entries.
                List<CategoryBean> datas = JSON.parseArray(data, CategoryBean.class);
                datas.add(0, new CategoryBean("全部", new ArrayList<CategoryBean>()));
                if (1 == type) {
                    IntentFactory.goAddServerFast(datas);
                } else {
                    IntentFactory.goAddProductFast(datas);
                }
            }
        });
    }

    @Override
    protected int setContentView() {
        return R.layout.fg_my;
    }

    @Override
    protected void initView() {
        // Hides the title bar's back button and sets the tab title on it.
        button_backward.setVisibility(View.GONE);
        text_title.setText("我的");
    }

    /**
     * 显示版本号
     */
    @Override
    protected void initData() {
        // The version name comes from VersionUtil at each initData and is shown after the "当前版本V"
        // prefix.
        String currentVersionName = VersionUtil.getCurrentVersionName(context);
        tv_version.setText("当前版本V"+currentVersionName);
    }
}
