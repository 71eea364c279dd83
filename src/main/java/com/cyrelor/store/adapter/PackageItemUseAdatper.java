/*
 * Binds the UserPackageItem entries of a package to rows with a type badge, the available count
 * and a minus/plus stepper for how many to use now. The chosen count is kept in each item's
 * num_bill, so convert restores it when a row is rebound. The click handlers read the current
 * value back from tv_num_edit, change it, and write it to both the text and num_bill. The minus
 * button stops at zero and the plus button stops at getNum().
 */
package com.cyrelor.store.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.bean.UserPackageItem;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.List;

public class PackageItemUseAdatper extends CommonAdapter<UserPackageItem> {

    private List<UserPackageItem> datas;
    private Context context;

    public PackageItemUseAdatper(Context context, int layoutId, List<UserPackageItem> datas) {
        super(context, layoutId, datas);

        this.context = context;
        this.datas = datas;
    }

    @Override
    public void convert(ViewHolder holder, final UserPackageItem t) {
        final Button bt_minus = holder.getView(R.id.bt_minus);
        Button bt_add = holder.getView(R.id.bt_add);
        TextView tv_type = holder.getView(R.id.tv_type);
        final TextView tv_num_edit = holder.getView(R.id.tv_num_edit);
        // Reset to "0" first so a recycled row shows no stale count and the click handlers can
        // always parse the text, even while it is hidden.
        tv_num_edit.setText("0");

        // Type "0" gets the blue service badge; any other value, including null, gets the purple
        // goods badge.
        if (TextUtils.equals("0", t.getType())) {
            tv_type.setText("服务");
            tv_type.setBackgroundResource(R.drawable.shape_rec_blue_server_stroke);
            tv_type.setTextColor(context.getResources().getColor(R.color.blue_server));
        } else {
            tv_type.setText("商品");
            tv_type.setBackgroundResource(R.drawable.shape_rec_purple_stroke);
            tv_type.setTextColor(context.getResources().getColor(R.color.purple));
        }

        // Minus and count stay hidden until at least one unit is chosen; INVISIBLE keeps their
        // space, so the row layout does not shift.
        if (t.num_bill > 0) {
            bt_minus.setVisibility(View.VISIBLE);
            tv_num_edit.setVisibility(View.VISIBLE);
            tv_num_edit.setText("" + t.num_bill);
        } else {
            bt_minus.setVisibility(View.INVISIBLE);
            tv_num_edit.setVisibility(View.INVISIBLE);
        }

        holder.setText(R.id.tv_name, t.getName());
        holder.setText(R.id.tv_num, "可用数量 " + t.getNum());


        bt_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The displayed text is the source of the current count. Going from 1 to 0 hides
                // the minus button and count again, and a press at 0 stays at 0.
                int num = Integer.parseInt(tv_num_edit.getText().toString());
                num--;
                if (num > 0) {
                    bt_minus.setVisibility(View.VISIBLE);
                    tv_num_edit.setVisibility(View.VISIBLE);
                } else {
                    num = 0;
                    bt_minus.setVisibility(View.INVISIBLE);
                    tv_num_edit.setVisibility(View.INVISIBLE);
                }
                tv_num_edit.setText("" + num);
                // Stored on the item so the choice survives row recycling and can be read later
                // from the data list.
                t.num_bill = num;
            }
        });

        bt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = Integer.parseInt(tv_num_edit.getText().toString());
                num++;
                // Caps the count at the available number: with getNum() at 3 and 3 shown, a press
                // makes 4, which is stepped back to 3.
                if (num > t.getNum()) {
                    num--;
                }
                bt_minus.setVisibility(View.VISIBLE);
                tv_num_edit.setVisibility(View.VISIBLE);
                tv_num_edit.setText("" + num);
                t.num_bill = num;
            }
        });
    }
}
