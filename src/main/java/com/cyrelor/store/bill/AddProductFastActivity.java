/*
 * Lets the user create a product in one step. setData takes the category list passed in the
 * intent, drops its first entry and builds a dropdown dialog whose callbacks fill the category
 * labels and store their ids. Tapping the category row opens that dropdown. The title bar's
 * forward button runs check(), which reads every field into member strings and validates them, and
 * only then addGoods(). addGoods() builds an AddGoodsBean with one item from those strings, posts
 * it as JSON, and on success broadcasts event 10012 and closes the screen.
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
import com.cyrelor.store.bean.AddGoodsBean;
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

public class AddProductFastActivity extends TitleActivity {

	@ViewInject(R.id.ll_class)
	private LinearLayout ll_class;
	@ViewInject(R.id.cb_downup)
	private CheckBox cb_downup;
	@ViewInject(R.id.et_brand)
	private ClearEditText et_brand;
	@ViewInject(R.id.et_name)
	private ClearEditText et_name;
	@ViewInject(R.id.et_unit)
	private ClearEditText et_unit;
	@ViewInject(R.id.tv_class)
	private TextView tv_class;
	@ViewInject(R.id.tv_class_parent)
	private TextView tv_class_parent;
	@ViewInject(R.id.et_model)
	private ClearEditText et_model;
	@ViewInject(R.id.et_price)
	private ClearEditText et_price;
	@ViewInject(R.id.et_msg)
	private ClearEditText et_msg;
	
	private GoodsServerCategoryDialog dialog;
	/**
	 * The "datas" extra must be present, because setData calls size() on it straight away.
	 */
	private List<CategoryBean> datas;
	/**
	 * Filled by the dialog's parentName and clickItemName callbacks; both stay null until a
	 * category is picked.
	 */
	private String pcateid1;
	private String pcateid2;
	private String class_p;
	private String class_parent;
	private String brand;
	private String name;
	private String unit;
	private String model;
	private String price;
	private String msg;

	@OnClick({R.id.ll_class})
	private void onclick(View v) {
		switch (v.getId()) {
		case R.id.ll_class:
			// The list is empty when the intent held at most one category, since setData removes
			// the first; in that case only a toast is shown.
			if (datas.size()>0) {
				// Marks the dropdown as open; the dialog's dismiss callback unchecks it.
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
		// check() must run first, because it loads the member strings that addGoods() sends.
		if (check()) {
			addGoods();
		}
	}

	@Override
	protected void setView() {
		setContentView(R.layout.act_add_product_fast);
		setTitle("快速新增商品");
		showForwardView(true, "确定");
	}

	private boolean check() {
		class_parent = tv_class.getText().toString().trim();
		class_p = tv_class.getText().toString().trim();
		brand = et_brand.getText().toString().trim();
		name = et_name.getText().toString().trim();
		unit = et_unit.getText().toString().trim();
		model = et_model.getText().toString().trim();
		price = et_price.getText().toString().trim();
		msg = et_msg.getText().toString().trim();
		double price_d;
		try {
			// Text that is not a number, such as "abc", becomes 0 and so fails the zero-price rule
			// below.
			price_d = Double.parseDouble(price);
		} catch (NumberFormatException e) {
			price_d = 0;
		}
		// Rules are checked in order and only the first failure is shown; any failure returns
		// false.
		if (TextUtils.isEmpty(class_p)||TextUtils.isEmpty(class_parent)) {
			showToast("请输入商品类目");
		}
		else if (TextUtils.isEmpty(brand)) {
			showToast("请输入商品品牌");
		}else if (TextUtils.isEmpty(name)) {
			showToast("请输入商品名称");
		}else if (TextUtils.isEmpty(unit)) {
			showToast("请输入商品单位");
		}else if (TextUtils.isEmpty(model)) {
			showToast("请输入规格型号");
		}else if (TextUtils.isEmpty(price)) {
			showToast("请输入零售单价");
		}else if (price_d==0) {
			showToast("请输入零售单价");
		}else {
			return true;
		}
		return false;
	}

	@Override
	protected void setData() {
		super.setData();
		datas = (List<CategoryBean>) getIntent().getSerializableExtra("datas");
		if (datas.size()>0) {
			LogUtil.logLzg(datas.get(0).toString());
			// Removes the first entry from the list in place, before the dialog receives it.
			datas.remove(0);
		}
		dialog = new GoodsServerCategoryDialog(context,datas);
		dialog.setType(2);
		dialog.init();
		dialog.setOnListener(new GoodsServerCategoryDialog.Listener() {
			
			@Override
			public void dismiss() {
				cb_downup.setChecked(false);
			}
			
			@Override
			public void parentName(CategoryBean t) {
				tv_class_parent.setText(t.catename);
				pcateid1 = t.id;
			}
			
			@Override
			public void clickItemName(CategoryBean t) {
				
				pcateid2 = t.id;
				tv_class.setText(t.catename);
			}
		});
	}
	
	private void addGoods() {
		AddGoodsBean bean = new AddGoodsBean();
		bean.pcateid1= pcateid1;
		bean.pcateid2= pcateid2;
		bean.brandname= brand;
		bean.productname= name;
		bean.unit= unit;
		bean.skudescription= msg;
		// The item's saleprice is the typed yuan times 100, rounded rather than truncated so float
		// error is absorbed: "19.99" gives 1998.9999… and rounds to 1999 fen, and "12.345" gives
		// 1235.
		AddGoodsBean.Item item = new AddGoodsBean.Item();
		item.manualskuvalues = model;
		// 元转分
		item.saleprice = Math.round(Double.parseDouble(price)*100);
		item.skudescription = msg;
		ArrayList<AddGoodsBean.Item> items = new ArrayList<>();
		items.add(item);
		bean.items = items;
		String json = JSON.toJSONString(bean);
		LogUtil.logLzg("快速添加商品："+json);
		OkGo.post("http://api.store.example/admin/m/product/goods/save")
				.upJson(json)
				.execute(new DialogCallback(context, "正在添加...") {
					@Override
					public void onSucess(String s) {
						// Posted before finish() so subscribers learn a product was added; on
						// failure nothing is posted and the screen stays open.
						EventBus.getDefault().post(new Event(10012));
						showToast("添加成功");
						finish();
					}
				});
	}
}
