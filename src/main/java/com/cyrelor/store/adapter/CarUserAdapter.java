/*
 * Lists customer cars by plate and name. On tap it checks the plate, records it in BillManager,
 * and then opens either an order form for a walk-in customer or the car detail screen for a
 * member.
 */
package com.cyrelor.store.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.cyrelor.store.R;
import com.cyrelor.store.bean.CarUser;
import com.cyrelor.store.manager.BillManager;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.utils.ToastUtil;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.List;

public class CarUserAdapter extends CommonAdapter<CarUser> {
	
	private Context context;

	public CarUserAdapter(final Context context, int layoutId, List<CarUser> datas) {
		super(context, layoutId, datas);
		this.context=context;
	}

	@Override
	public void convert(ViewHolder holder, final CarUser t) {
		holder.setText(R.id.tv_carno, t.carno);
		holder.setText(R.id.tv_name, t.name);
		
		holder.getView(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				clickItem(t);
			}
		});
	}
	
	protected void clickItem(CarUser t) {
		// Spaces are stripped only for the length check, e.g. "AB 12345" becomes "AB12345" with 7
		// characters; BillManager still stores the plate with its spaces.
		String carno = t.carno.replace(" ", "");
		if(carno.length()==7){
			BillManager.getInstance().carno=t.carno;
			//散户
			if(TextUtils.isEmpty(t.userid)){
				BillManager.getInstance().customerid=t.customerid;
				IntentFactory.goOrderInfo("", 3);
			}
			//会员
			else{
				BillManager.getInstance().customerid="";
				IntentFactory.goCarDetail(t.carno,t.motorid, t.userid);
			}
		}else{
			// Any other length only shows a toast asking for a correct plate and leaves
			// BillManager unchanged.
			ToastUtil.showShort(context, "请输入正确车牌");
		}
	}
}
