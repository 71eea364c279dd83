/*
 * Edits one field of an existing member, chosen by the integer "type" extra, on a user object that
 * arrives serialized in the intent. setData reads both extras, and switchView then sets up the
 * shared text box, the gender buttons or the grade list for that type; type 3 loads the grades
 * from the server and a tap picks one. The forward (save) action validates the input for the type
 * and writes the new value into the user object. It posts the whole object as JSON and opens
 * MemberInfoActivity on the reply. value, gender and storegradeid carry the user's choice from the
 * views to updateMemberInfo.
 */
package com.cyrelor.store.member;

import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyrelor.store.R;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.GradeBean;
import com.cyrelor.store.bean.UserBean;
import com.cyrelor.store.callback.DialogCallback;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.List;

import org.json.JSONException;

public class MemberInfoUpdateActivity extends TitleActivity {
    private int type;// 1表示修改名字，2表示修改性别，3表示修改会员等级，4表示修改公司，5表示添加备注
    private String gender = "1";// 1表示男，0表示女
    private String value;
    private UserBean userbean;
    @ViewInject(R.id.ll_name)
    private LinearLayout ll_name;
    @ViewInject(R.id.ll_gender)
    private LinearLayout ll_gender;
    @ViewInject(R.id.et_name)
    private EditText et_name;
    @ViewInject(R.id.rb_man)
    private RadioButton rb_man;
    @ViewInject(R.id.rb_woman)
    private RadioButton rb_woman;
    @ViewInject(R.id.lv_class)
    private ListView lv_class;
    private List<GradeBean> grades;
    /**
     * Holds the guid of the last grade tapped in the list. It stays null until a tap, so saving
     * type 3 without one only shows a toast, and the adapter highlights the row whose guid equals
     * it.
     */
    private String storegradeid;

    @OnClick({R.id.bt_sure})
    private void onclick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onForward(View view) {
        super.onForward(view);
        // Name, company and remark all share et_name, so all three go through checkInfo, which
        // rejects empty or blank input. A type of 0, from a missing extra, matches no branch, and
        // saving does nothing.
        if (type == 1 || type == 4||type==5) {
            if (checkInfo()) {
                try {
                    updateMemberInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (type == 2) {
            // Gender needs no check because switchView has already set it to "1" or "0".
            try {
                updateMemberInfo();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type == 3) {
            try {
                if(!TextUtils.isEmpty(storegradeid)){
                    updateMemberInfo();
                }else {
                    showToast("请选择会员等级");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean checkInfo() {
        value = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            showToast("修改不能为空");
            return false;
        }
        return true;
    }

    @Override
    protected void setView() {
        setContentView(R.layout.act_member_info_update);
        showForwardView(true, "保存");

    }

    @Override
    protected void setData() {
        super.setData();
        type = getIntent().getIntExtra("type", 0);
        // switchView reads fields of userbean for every type except 3, so the launcher must supply
        // the "user" extra for those types.
        userbean = (UserBean) getIntent().getSerializableExtra("user");
        switchView();
    }

    private void switchView() {
        switch (type) {
            case 1://修改姓名
                setTitle("输入会员姓名");
                et_name.setHint("请输入会员姓名");
                // Only the name is capped, at 12 characters; company and remark get no length
                // filter here.
                et_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
                et_name.setText(userbean.realname);
                // Puts the cursor at the end of the prefilled text; this is skipped when the field
                // is empty or null.
                if (!TextUtils.isEmpty(userbean.realname)) {
                    et_name.setSelection(userbean.realname.length());
                }
                break;
            case 2://修改性别
                setTitle("修改性别");
                ll_name.setVisibility(View.GONE);
                ll_gender.setVisibility(View.VISIBLE);
                // Any value other than "0", including null, checks the male button, and gender
                // then holds the male code "1", so saving sends what the buttons show.
                gender = userbean.gender;
                if (TextUtils.equals(gender, "0")) {//女生
                    rb_man.setChecked(false);
                    rb_woman.setChecked(true);
                } else {//男生
                    gender = "1";
                    rb_man.setChecked(true);
                    rb_woman.setChecked(false);

                }
                // The listener is attached after the initial setChecked calls, so setting up the
                // buttons does not trigger it. After that, checking the male button sets "1" and
                // unchecking it sets "0".
                rb_man.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            gender = "1";
                        } else {
                            gender = "0";
                        }
                    }
                });
                break;
            case 3://修改会员等级
                setTitle("更改会员等级");
                ll_name.setVisibility(View.GONE);
                lv_class.setVisibility(View.VISIBLE);
                // The list stays empty until the grade request returns and parseGrade fills it.
                getGrades();
                break;
            case 4://修改公司
                setTitle("输入公司名称");
                et_name.setHint("请输入公司名称");
                et_name.setText(userbean.companyname);
                if (!TextUtils.isEmpty(userbean.companyname)) {
                    et_name.setSelection(userbean.companyname.length());
                }
                break;
            case 5://添加备注
                setTitle("输入备注");
                et_name.setHint("请输入备注");
                et_name.setText(userbean.remark);
                if (!TextUtils.isEmpty(userbean.remark)) {
                    et_name.setSelection(userbean.remark.length());
                }
                break;

        }
    }

    private void getGrades() {
        OkGo.<String>get("https://www.carstore.example/admin/users/grades").execute(new DialogCallback(context) {
            @Override
            public void onSucess(String data) {
                parseGrade(data);
            }
        });
    }

    protected void parseGrade(String data) {
        // fastjson maps the reply's array to GradeBean objects, and the adapter shows this list.
        grades = JSON.parseArray(data, GradeBean.class);
        lv_class.setAdapter(new GradeAdapter(context, R.layout.grade_item, grades));
    }

    /**
     * Only the field for the current type is replaced; the rest of userbean is sent as it was
     * received, because the whole object is serialized.
     */
    private void updateMemberInfo() throws JSONException {
        switch (type) {
            case 1://修改名字
                userbean.realname = value;
                break;
            case 2://修改性别
                userbean.gender = gender;
                break;
            case 3://修改会员等级
                userbean.storegrade = storegradeid;
                break;
            case 4://修改公司
                userbean.companyname = value;
                break;
            case 5://添加备注
                userbean.remark = value;
                break;
        }

        // Example: with type 4 and the input "abc", companyname becomes "abc" and every other
        // field goes out unchanged.
        String json = JSON.toJSONString(userbean);
        OkGo.<String>post("https://www.carstore.example/admin/users/add").upJson(json).execute(new DialogCallback(context, "正在修改...") {
            @Override
            public void onSucess(String data) {
                showToast("修改成功");
                // MemberInfoActivity is started with a plain intent, and this screen is not
                // finished here.
                Intent intent = new Intent(context, MemberInfoActivity.class);
                startActivity(intent);
            }

        });


    }

    private class GradeAdapter extends CommonAdapter<GradeBean> {

        public GradeAdapter(Context context, int layoutId, List<GradeBean> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, GradeBean grade) {
            TextView tv_name = holder.getView(R.id.tv_name);
            final LinearLayout ll_item = holder.getView(R.id.ll_item);
            tv_name.setText(grade.gradename);
            // List rows are recycled, so both branches are needed. Each bind resets the
            // background, otherwise a reused row could keep the grey highlight.
            if (TextUtils.equals(grade.guid, storegradeid)) {
                ll_item.setBackgroundColor(getResources().getColor(R.color.gray_f0));
            } else {
                ll_item.setBackgroundColor(getResources().getColor(R.color.tran));
            }
            ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap stores the guid and rebinds the rows, so the highlight moves to the
                    // tapped grade.
                    storegradeid = grade.guid;
                    notifyDataSetChanged();
                }
            });

        }
    }
}
