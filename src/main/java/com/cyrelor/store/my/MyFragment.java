package com.cyrelor.store.my;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.base.BaseFragment;
import com.cyrelor.store.bill.AddProductFastActivity;
import com.cyrelor.store.bill.AddServerFastActivity;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.order.OrderTypeActivity;
import com.cyrelor.store.utils.AppExitUtils;
import com.cyrelor.store.utils.IntentUtil;
import com.cyrelor.store.utils.VersionUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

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
                IntentFactory.go(AddProductFastActivity.class);
            }
            break;
            case R.id.bt_add_server: {
                IntentFactory.go(AddServerFastActivity.class);
            }
            break;
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.fg_my;
    }

    @Override
    protected void initView() {
        button_backward.setVisibility(View.GONE);
        text_title.setText("我的");
    }

    /**
     * 显示版本号
     */
    @Override
    protected void initData() {
        String currentVersionName = VersionUtil.getCurrentVersionName(context);
        tv_version.setText("当前版本V"+currentVersionName);
    }
}
