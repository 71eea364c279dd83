/*
 * Shows one store package chosen for a user and lets the operator set how long it stays valid. The
 * validity is either a number of days or the forever checkbox, with an optional message. The
 * checkbox and the days field keep the expiry preview in sync. check() copies the entered values
 * into days and bak, and only then does the get button pass the package, days, bak and userid on
 * to the gain screen. The detail checkbox fetches the package's items and shows them in a dialog.
 */
package com.cyrelor.store.cards.packagecard;

import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyrelor.store.R;
import com.cyrelor.store.adapter.MemberPackageAdapter;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.StorePackage;
import com.cyrelor.store.bean.StorePackageItem;
import com.cyrelor.store.callback.CommonCallback;
import com.cyrelor.store.manager.DialogFactory;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.manager.MyUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;

import java.util.List;

public class SelectedPackageActivity extends TitleActivity {

    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_price)
    private TextView tv_price;
    @ViewInject(R.id.tv_originprice)
    private TextView tv_originprice;
    @ViewInject(R.id.tv_expire)
    private TextView tv_expire;
    @ViewInject(R.id.et_msg)
    private TextView et_msg;
    @ViewInject(R.id.cb)
    private CheckBox cb;
    @ViewInject(R.id.cb_detail)
    private CheckBox cb_detail;
    @ViewInject(R.id.tv_price_total)
    private TextView tv_price_total;
    private StorePackage storePackage;
    /**
     * Mirrors the forever checkbox and is read by check to decide whether a day count is required.
     */
    private boolean forever = false;
    /**
     * After check, null means forever validity; otherwise it holds the trimmed day text.
     */
    private String days = null;
    private String bak;
    private String userid;

    @ViewInject(R.id.et_days)
    private EditText et_days;

    @OnClick({R.id.bt_get, R.id.cb_detail})
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.cb_detail:
                getPackageDetail();
                break;
            case R.id.bt_get:
                if (check()) {
                    // check refreshes days and bak from the fields, so the values passed on match
                    // what is on screen at the moment of the tap.
                    IntentFactory.goPackageGain(storePackage, days, bak, userid);
                }
                break;
            default:
                break;
        }
    }

    private boolean check() {
        // Returns false only when forever is off and the days field is empty. With forever on,
        // days becomes null even if the field still held text.
        bak = et_msg.getText().toString().trim();
        days = et_days.getText().toString().trim();

        if (forever) {
            days = null;
        } else {
            if (TextUtils.isEmpty(days)) {
                showToast("请选择有效天数");
                return false;
            }
        }
        return true;
    }

    @Override
    protected void setView() {
        setContentView(R.layout.act_selected_package);
        setTitle("已选套餐卡");
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                forever = isChecked;
                if (isChecked) {
                    // Clearing the field fires onTextChanged, which blanks tv_expire; the forever
                    // label is set after that, so it is the text that remains.
                    et_days.setText("");
                    et_days.setEnabled(false);
                    tv_expire.setText("永久有效");
                } else {
                    // The days field was emptied when forever was switched on, so the preview
                    // starts blank until new days are typed.
                    et_days.setEnabled(true);
                    tv_expire.setText("");
                }
            }
        });

        et_days.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This local variable shadows the days field; the field is updated only in check,
                // never while typing.
                String days = s.toString();
                if (TextUtils.isEmpty(days)) {
                    tv_expire.setText("");
                } else {
                    // 关键代码---有效期减一天
                    String prolongDate = MemberPackageAdapter.getExpireDateMinusOne(days);
                    // The preview updates on every keystroke, e.g. typing "3" then "30" recomputes
                    // the date each time.
                    tv_expire.setText(prolongDate);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void setData() {
        super.setData();
        // The "t" extra must hold a StorePackage, because every later line reads from it.
        storePackage = (StorePackage) getIntent().getSerializableExtra("t");
        userid = getIntent().getExtras().getString("userid");
        tv_name.setText(storePackage.getName());
        tv_price.setText("￥" + MyUtils.fenToYuan(storePackage.getPrice()));
        tv_originprice.setText("￥" + MyUtils.fenToYuan(storePackage.getOriginprice()));
        // The original price is drawn struck through, next to the selling price.
        tv_originprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // The total is always the package price; nothing on this screen changes it.
        tv_price_total.setText("￥" + MyUtils.fenToYuan(storePackage.getPrice()));
    }

    /**
     * 查看套餐卡明细
     */
    private void getPackageDetail() {
        // The package id is sent as a long value under packageID.
        OkGo.<String>get("http://www.shop.example/admin/package/detailquery")
                .params("packageID", storePackage.id.longValue())
                .execute(new CommonCallback(context) {
                    @Override
                    public void onSucess(String data) {
                        List<StorePackageItem> datas = JSON.parseArray(data, StorePackageItem.class);
                        // The dialog opens only when the package has at least one item, and the
                        // detail checkbox is passed along to it.
                        if (datas.size() > 0) {
                            DialogFactory.showSelectPackageDetailDialog(context, datas, cb_detail);
                        }
                    }
                });
    }
}
