/*
 * Lists store members with avatar, gender, grade, total spend and car plates, and opens the
 * member's detail on tap. setSearch switches to search mode, where name, mobile and plates are
 * shown with the keyword highlighted through TextColorUtils. Every field is set on each bind,
 * because rows are recycled.
 */
package com.cyrelor.store.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.bean.CarBean;
import com.cyrelor.store.bean.UserBean;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.manager.MyUtils;
import com.cyrelor.store.utils.ImageLoaderUtil;
import com.cyrelor.store.utils.TextColorUtils;
import com.view.RoundImageView;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.List;

public class MemberListAdapter extends CommonAdapter<UserBean> {
	private boolean isSearch = false;
	private String keyword = "";
	public MemberListAdapter(Context context, int layoutId,	List<UserBean> datas) {
		super(context, layoutId, datas);
	}
	
	public void setSearch(boolean isSearch, String keyword){
		this.isSearch=isSearch;
		this.keyword = keyword;
	}

	@Override
	public void convert(ViewHolder holder, final UserBean t) {
		RoundImageView iv_icon = holder.getView(R.id.iv_icon);
		ImageView iv_gender = holder.getView(R.id.iv_gender);
		TextView tv_name = holder.getView(R.id.tv_name);
		TextView tv_usermobile = holder.getView(R.id.tv_usermobile);
		TextView tv_licence = holder.getView(R.id.tv_licence);
		
		if(isSearch){
			// In search mode the mobile number goes to the highlighter raw instead of through
			// formatPhoneNum.
			tv_name.setText(TextColorUtils.HighBrightness(t.realname, keyword));
			tv_usermobile.setText(TextColorUtils.HighBrightness(t.mobile, keyword));
		}else{
			tv_name.setText(t.realname);
			tv_usermobile.setText(MyUtils.formatPhoneNum(t.mobile));
		}
		
		// An empty grade falls back to the regular-member label.
		if(TextUtils.isEmpty(t.storegrade)){
			holder.setText(R.id.tv_userclass,"普通会员");
		}else{
			holder.setText(R.id.tv_userclass,t.storegrade);
		}
		// Only "0" selects the girl icon; any other value, null included, selects the boy icon.
		if(TextUtils.equals(t.gender,"0")){
			iv_gender.setBackgroundResource(R.drawable.girl);
		}else{
			iv_gender.setBackgroundResource(R.drawable.boy);
		}
		
		// The total is passed through MyUtils.fenToYuan before the yuan sign is prefixed.
		holder.setText(R.id.tv_price, "￥"+MyUtils.fenToYuan(t.tradeamountall));

		ImageLoaderUtil.show(iv_icon, t.avatar);

		if(t.motor!=null){
			List<CarBean> motor = t.motor;
			if(motor.size()>0){
				String licence="";
				for(int i=0;i<motor.size();i++){
					// Each plate is followed by " | ", so plates A and B build "A | B | ".
					licence+=motor.get(i).licence+" | ";
				}
				// Dropping the last two characters removes the final "| ", which leaves "A | B "
				// with a trailing space.
				licence=licence.substring(0,licence.length()-2);
				if(isSearch){
					tv_licence.setText(TextColorUtils.HighBrightness(licence, keyword));
				}else{
					tv_licence.setText(licence);
				}
			}else{
				// The text is cleared when there are no cars, so a recycled row does not keep
				// another member's plates.
				tv_licence.setText("");
			}
		}else{
			tv_licence.setText("");
		}

		holder.getView(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				IntentFactory.goMemberDetail(t);
			}
		});

	}
	
	
}
