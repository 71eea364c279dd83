/*
 * Shows a list of error-code beans passed in through the intent extra "data" and opens a detail
 * dialog for the tapped row. setData reads the list and hands it to fillInfo only when it holds at
 * least one entry. fillInfo builds the adapter on first use and binds it to the list view; later
 * calls reuse that adapter through update.
 */
package com.cyrelor.store.car;

import android.view.View;
import android.widget.ListView;

import com.cyrelor.store.R;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.ErrorCodeBean;
import com.cyrelor.store.manager.DialogFactory;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.List;

public class ErrorCodeActivity extends TitleActivity {

	private CommonAdapter<ErrorCodeBean> adapter;

	@ViewInject(R.id.lv_car_series)
	private ListView lv_car_series;

	@OnClick({ R.id.bt_right })
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.bt_right:

			break;
		}
	}

	@Override
	protected void setView() {
		setContentView(R.layout.act_car_series);

		setTitle("故障码");

	}

	@Override
	protected void setData() {
		super.setData();

		List<ErrorCodeBean> datas = (List<ErrorCodeBean>) getIntent().getSerializableExtra("data");
		if (datas.size() > 0) {
			fillInfo(datas);
		}

	}

	private void fillInfo(final List<ErrorCodeBean> datas) {
		if (adapter == null) {
			adapter = new CommonAdapter<ErrorCodeBean>(this, R.layout.car_series_item, datas) {

				@Override
				public void convert(ViewHolder holder, final ErrorCodeBean t) {

					holder.setText(R.id.tv_series, t.code);

					holder.getView(R.id.ll_item).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							DialogFactory.showErrorCodeDialog(context, t);
						}
					});

				}
			};
			lv_car_series.setAdapter(adapter);
		} else {
			adapter.update(datas);
		}
	}

}
