/*
 * Lets the user create a service in one step, in the same flow as the product screen. The intent's
 * category list, minus its first entry, feeds a dropdown dialog in type 1 whose item callback
 * fills the category label and id. The forward button runs check() to load and validate the
 * fields. Then addServer() posts an AddServerBean carrying one SKU, broadcasts event 10011 on
 * success and closes.
 */
package com.cyrelor.store.bill;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyrelor.store.R;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.AddServerBean;
import com.cyrelor.store.bean.CategoryBean;
import com.cyrelor.store.bean.Event;
import com.cyrelor.store.callback.DialogCallback;
import com.cyrelor.store.dialog.GoodsServerCategoryDialog;
import com.cyrelor.store.log.LogUtil;
import com.cyrelor.store.utils.ToastUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;
import com.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AddServerFastActivity extends TitleActivity {

	@ViewInject(R.id.ll_class)
	private LinearLayout ll_class;
	@ViewInject(R.id.cb_downup)
	private CheckBox cb_downup;
	@ViewInject(R.id.et_name)
	private ClearEditText et_name;
	@ViewInject(R.id.tv_class)
	private TextView tv_class;
	@ViewInject(R.id.et_model)
	private ClearEditText et_model;
	@ViewInject(R.id.et_price)
	private ClearEditText et_price;
	@ViewInject(R.id.et_msg)
	private ClearEditText et_msg;
	
	private GoodsServerCategoryDialog dialog;
	private List<CategoryBean> datas;
	/**
	 * Set only by clickItemName; parentName does nothing, so a single category level is kept.
	 */
	private String scateid1;
	private String class_s;
	private String name;
	private String model;
	private String price;
	private String msg;

	@OnClick({R.id.ll_class})
	private void onclick(View v) {
		switch (v.getId()) {
		case R.id.ll_class:
			// The list is empty when the intent held at most one category, because setData drops
			// the first one.
			if (datas.size()>0) {
				cb_downup.setChecked(true);
				dialog.showAsDropDown(ll_class);
			} else {
				ToastUtil.showShort(context, "数据加载失败");
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onForward(View forwardView) {
		super.onForward(forwardView);
		// check() fills name, model, price and msg, which addServer() then reads.
		if (check()) {
			addServer();
		}
	}

	@Override
	protected void setView() {
		setContentView(R.layout.act_add_server_fast);
		setTitle("快速新增服务");
		showForwardView(true, "确定");
	}

	@Override
	protected void setData() {
		super.setData();
		datas = (List<CategoryBean>) getIntent().getSerializableExtra("datas");
		if (datas.size()>0) {
			LogUtil.logLzg(datas.get(0).toString());
			datas.remove(0);
		}
		dialog = new GoodsServerCategoryDialog(context,datas);
		dialog.setType(1);
		dialog.init();
		dialog.setOnListener(new GoodsServerCategoryDialog.Listener() {
			
			@Override
			public void dismiss() {
				cb_downup.setChecked(false);
			}
			
			@Override
			public void parentName(CategoryBean t) {
			}
			
			@Override
			public void clickItemName(CategoryBean t) {
				tv_class.setText(t.catename);
				scateid1 = t.id;
			}
		});
	}

	private boolean check() {
		class_s = tv_class.getText().toString().trim();
		name = et_name.getText().toString().trim();
		model = et_model.getText().toString().trim();
		price = et_price.getText().toString().trim();
		msg = et_msg.getText().toString().trim();
		double price_d;
		try {
			// Unparsable text becomes 0, which the price_d==0 branch rejects with the same message
			// as an empty fee.
			price_d = Double.parseDouble(price);
		} catch (NumberFormatException e) {
			price_d = 0;
		}
		// Only the first failing rule is shown; negative fees pass.
		if (TextUtils.isEmpty(class_s)) {
			showToast("请输入服务类目");
		}else if (TextUtils.isEmpty(name)) {
			showToast("请输入服务名称");
		}else if (TextUtils.isEmpty(model)) {
			showToast("请输入规格");
		}else if (TextUtils.isEmpty(price)) {
			showToast("请输入服务费");
		}else if (price_d==0) {
			showToast("请输入服务费");
		}else {
			return true;
		}
		return false;
	}
	private void addServer() {
		AddServerBean bean = new AddServerBean();
		bean.scateid1= scateid1;
		bean.servername= name;
		bean.manualskuvalues= model;
		// 元转分
		bean.serverprice= Math.round(Double.parseDouble(price)*100);
		bean.skudescription= msg;
		AddServerBean.Sku sku = new AddServerBean.Sku();
		// The SKU repeats the service's spec, description and price, so both levels carry them.
		sku.manualskuvalues = model;
		sku.skudescription = msg;
		sku.serverprice = Math.round(Double.parseDouble(price)*100);
		ArrayList<AddServerBean.Sku> skuList = new ArrayList<>();
		skuList.add(sku );
		bean.serverSkus = skuList;
		String json = JSON.toJSONString(bean);
		LogUtil.logLzg("快速添加服务："+json);
		OkGo.post("http://api.store.example/admin/m/product/server/saveServer")
				.upJson(json)
				.execute(new DialogCallback(context, "正在添加...") {
					@Override
					public void onSucess(String s) {
						// Sent only on success and before finish(); a failed request leaves the
						// screen open with its input.
						EventBus.getDefault().post(new Event(10011));
						showToast("添加成功");
						finish();
					}
				});
	}
}
