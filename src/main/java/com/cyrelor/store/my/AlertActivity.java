/*
 * Lists the push alert settings from the server, one row per entry whose type is not -1, and opens
 * MsgSwitchActivity for a row when it is tapped. The list is fetched on every onStart, so it
 * reloads after the user returns from the switch screen. parseData rebuilds msgs_filter from
 * scratch, and classify blanks repeated type names so each type's name shows only on its first
 * row.
 */
package com.cyrelor.store.my;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyrelor.store.R;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.AlertMessage;
import com.cyrelor.store.callback.LoadingCallback;
import com.cyrelor.store.log.LogUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 精准推送
 */
public class AlertActivity extends TitleActivity {

    @ViewInject(R.id.lv)
    private ListView lv;

    /**
     * Rows backing the adapter. classify compares each new entry against the rows already added in
     * the same load.
     */
    List<AlertMessage> msgs_filter = new ArrayList<>();

    @OnClick({R.id.ll_back})
    private void onclick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void setView() {
        setContentView(R.layout.common_listview);
        setTitle("精准推送");
    }

    @Override
    protected void setData() {
        super.setData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the screen rather than once in setData, so the list shows the
        // server's current data after MsgSwitchActivity closes.
        getData();
    }

    private void getData() {
        OkGo.<String>get("http://www.carstore.example/admin/users/am/list").execute(new LoadingCallback(context) {
            @Override
            public void onSucess(String data) {
                LogUtil.logLzg("精准提醒数据：" + data);
                parseData(data);
            }
        });
    }

    /**
     * 精准提醒数据
     */
    private void parseData(String data) {
        // Cleared first, so a reload neither duplicates rows nor lets classify match names left
        // over from the previous load.
        msgs_filter.clear();
        List<AlertMessage> msgs = JSON.parseArray(data, AlertMessage.class);
        for (int i = 0; i < msgs.size(); i++) {
            // Entries of type -1 are dropped entirely and never shown.
            if (msgs.get(i).getMsgtype() != -1) {
                msgs_filter.add(classify(msgs.get(i)));
            }
        }
        lv.setAdapter(new CommonAdapter<AlertMessage>(context, R.layout.alert_msg_item, msgs_filter) {
            @Override
            public void convert(ViewHolder holder, AlertMessage t) {
                TextView tv_type_name = holder.getView(R.id.tv_type_name);
                TextView tv_term = holder.getView(R.id.tv_term);
                // An empty name hides the type header; classify sets repeated names to empty.
                if (TextUtils.isEmpty(t.getMsgtypename())) {
                    tv_type_name.setVisibility(View.GONE);
                } else {
                    tv_type_name.setVisibility(View.VISIBLE);
                    tv_type_name.setText(t.getMsgtypename());
                }
                holder.setText(R.id.tv_name, t.getDetailname());
                holder.setText(R.id.tv_condition, t.getCondition());
                // A mobile value of 0 shows the '开' label and any other value '关'.
                // MsgSwitchActivity reads the same field the same way.
                if (t.getMobile() == 0) {
                    holder.setText(R.id.tv_mobile, "短信 开");
                } else {
                    holder.setText(R.id.tv_mobile, "短信 关");
                }

                // Only type 4 shows the second switch, read from cheji with the same rule that 0
                // shows '开'.
                if (t.getMsgtype() == 4) {
                    tv_term.setVisibility(View.VISIBLE);
                    if (t.getCheji() == 0) {
                        holder.setText(R.id.tv_term, "车机 开");
                    } else {
                        holder.setText(R.id.tv_term, "车机 关");
                    }
                } else {
                    tv_term.setVisibility(View.GONE);
                }
                holder.getView(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, MsgSwitchActivity.class);
                        // The tapped AlertMessage is sent as the Serializable "data" extra that
                        // MsgSwitchActivity's setData requires.
                        intent.putExtra("data", t);
                        startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * 同一类型只在第一条显示类型名
     */
    private AlertMessage classify(AlertMessage msg) {
        // Example: names A, B, A arrive in that order. The third matches the first, so the rows
        // read A, B and a blank. Any earlier row counts, not only the previous one, so a type's
        // later rows are blanked even when other types come between them.
        for (int i = 0; i < msgs_filter.size(); i++) {
            if (TextUtils.equals(msg.getMsgtypename(), msgs_filter.get(i).getMsgtypename())) {
                // Changes the parsed object itself, which is also the object a tap sends on.
                msg.setMsgtypename("");
            }
        }
        return msg;
    }

}
