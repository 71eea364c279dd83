/*
 * Lets the user pick the worker for one bill entry, identified by the intent's type and index. The
 * employee list is fetched once, and the row whose guid matches the current worker id is shown
 * checked. Tapping a row, or the forward "cancel" button with empty values, goes through
 * chooseWorker. For type 10 chooseWorker sends the choice back as the activity result. For any
 * other type it writes the choice into BillManager. In both cases the screen then finishes.
 */
package com.cyrelor.store.bill;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.cyrelor.store.R;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.Worker;
import com.cyrelor.store.callback.DialogCallback;
import com.cyrelor.store.manager.BillManager;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.List;

public class ChooseWorkerActivity extends TitleActivity
{
	@ViewInject(R.id.lv_worker)
	private ListView lv_worker;
	/**
	 * Current worker name and id for this entry, read from BillManager. The id decides which row
	 * is checked.
	 */
	private String worker;
	private String id;
	private int type;
	private int index;

	@OnClick({ R.id.ll_back })
	private void onclick(View v)
	{
		switch (v.getId())
		{
			case R.id.ll_back:
				break;
		}
	}

	@Override
	protected void setView()
	{
		setContentView(R.layout.act_choose_worker);
		setTitle("选择施工员");
		showForwardView(true, "取消");
		getWorker();
	}

	@Override
	protected void onForward(View forwardView)
	{
		super.onForward(forwardView);
		// Choosing an empty name and id clears the entry's worker.
		chooseWorker("", "");
	}

	@Override
	protected void setData()
	{
		super.setData();
		// Both values default to -1 when the extras are missing.
		type = getIntent().getIntExtra("type", -1);
		index = getIntent().getIntExtra("index", -1);
		worker = BillManager.getInstance().getWorker(type, index);
		id = BillManager.getInstance().getWorkerId(type, index);
	}

	private void getWorker()
	{
		// A single request for page 1 with a page size of 1000, so further pages are never
		// requested.
		OkGo.get("http://www.shop.example/admin/member/employee/list").params("page", 1)
				.params("pageSize", 1000)
				.params("inService", 1)
				.params("excludeOwner", 1)
				.execute(new DialogCallback(context)
		{

			@Override
			public void onSucess(String data)
			{
				fillData(data);
			}
		});
	}

	protected void fillData(String data)
	{
		List<Worker> datas = JSON.parseArray(data, Worker.class);
		// An empty result still shows the toast and then sets an empty adapter.
		if (datas.size() <= 0)
		{
			showToast("暂无施工员");
		}
		lv_worker.setAdapter(new CommonAdapter<Worker>(context,
				R.layout.worker_item, datas)
		{

			@Override
			public void convert(ViewHolder holder, final Worker t)
			{
				CheckBox cb_worker = holder.getView(R.id.cb_worker);
				holder.setText(R.id.tv_name, t.realname);
				// TextUtils.equals also treats two nulls as equal.
				if (TextUtils.equals(id, t.guid))
				{
					cb_worker.setChecked(true);
				}
				else
				{
					cb_worker.setChecked(false);
				}
				holder.getView(R.id.ll_item).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						chooseWorker(t.realname, t.guid);
					}
				});
			}
		});

	}

	private void chooseWorker(String realname, String guid)
	{
		// For type 10 the result code is the type itself, and the extras carry index, name and id
		// for the caller.
		if (type == 10)
		{// 通过结果返回所选施工员
			Intent intent = new Intent();
			intent.putExtra("index", index);
			intent.putExtra("name", realname);
			intent.putExtra("id", guid);
			setResult(type, intent);
		}
		else
		{
			BillManager.getInstance().addWorker(type, index,
										realname, guid);
		}
		finish();
	}
}
