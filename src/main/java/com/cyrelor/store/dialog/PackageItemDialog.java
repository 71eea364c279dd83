/*
 * Shows a bottom dialog that lists a user's package items and lets the user pick which ones to
 * bill. The constructor builds the views once and binds the list, and setData rebinds a new list
 * and title to the same dialog. On confirm, items whose num_bill is non-zero go to the bill
 * preview through IntentFactory. If none are picked, the dialog closes and shows a toast.
 */
package com.cyrelor.store.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.adapter.PackageItemUseAdatper;
import com.cyrelor.store.app.AppConfig;
import com.cyrelor.store.bean.UserPackageItem;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PackageItemDialog {

	private Context context;

	private TextView tv_title;
	private ListView lv;
	private Button bt_cancle;
	private Button bt_sure;

	private Dialog dialog;
	private List<UserPackageItem> datas;
	private PackageItemUseAdatper adapter;

	private String title;
	
	public PackageItemDialog(Context context, List<UserPackageItem> datas, String title) {
		this.context = context;
		this.datas = datas;
		this.title = title;
		// init must run first, because initData writes to tv_title and lv, which init assigns.
		init();
		initData();
	}

	public void setData(List<UserPackageItem> datas, String title) {
		this.datas = datas;
		this.title = title;
		initData();
	}

	private void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_packageitem_choose, null);
		lv = view.findViewById(R.id.lv);
		bt_cancle = view.findViewById(R.id.bt_cancle);
		bt_sure = view.findViewById(R.id.bt_sure);
		tv_title = view.findViewById(R.id.tv_title);


		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

		// Height is 70% of the window height, truncated to int (e.g. 1920 → 1344), and the width
		// fills the window; with BOTTOM gravity this gives a sheet from the bottom edge.
		layoutParams.height = (int) (AppConfig.HEIGHT_WIN * 0.7);
		layoutParams.width = AppConfig.WIDTH_WIN;
		Window window = dialog.getWindow();
		window.setAttributes(layoutParams);
		window.setGravity(Gravity.BOTTOM);
		bt_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sure();
			}
		});
		bt_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	private void sure() {
		// Any non-zero num_bill counts as picked. When at least one item is picked, the dialog is
		// not dismissed here and stays open behind the preview.
		List<UserPackageItem> datas_use = new ArrayList<UserPackageItem>();
		for (int i = 0; i < datas.size(); i++) {
			int num = datas.get(i).num_bill;
			if (num != 0) {
				UserPackageItem userPackageItem = datas.get(i);
				datas_use.add(userPackageItem);
			}
		}

		if (datas_use.size() > 0) {
			IntentFactory.goPackageBillPriview(datas_use);
		}else{
			dismiss();
			ToastUtil.showShort(context, "没有选择");
		}

		
	}

	private void initData() {
		tv_title.setText(title);
		// The adapter is created on the first call only; later calls hand the new list to update,
		// so the ListView keeps the same adapter.
		if (adapter == null) {
			adapter = new PackageItemUseAdatper(context,
					R.layout.package_item_use, datas);
			lv.setAdapter(adapter);
		} else {
			adapter.update(datas);
		}

	}

	
	public void show() {
		if(dialog != null){
			dialog.show();
		}
		
	}
	
	public void dismiss(){
		if(dialog != null){
			dialog.dismiss();
		}
	}
	
	public boolean isShowing(){
		return dialog != null ? dialog.isShowing() : false;
	}
	
}
