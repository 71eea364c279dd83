/*
 * Shows a category picker in a popup below an anchor view. It has a first-level list and, when
 * type is not 1, a second list filled from the tapped category's items. init must run before
 * showAsDropDown: it builds the popup once, and on later calls it reuses the same content view and
 * gives the current datas to the existing adapter. Picking a leaf goes through clickItem, which
 * closes the popup, stores the chosen id and reports the choice. A second-level pick reports its
 * parent first. Any dismissal calls the listener's dismiss, so setOnListener must come before the
 * popup closes.
 */
package com.cyrelor.store.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.bean.CategoryBean;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.List;

public class GoodsServerCategoryDialog {

    /**
     * 1 makes a single-level picker where any first-level tap selects; any other value enables the
     * second list.
     */
    private int type = 1;

    public interface Listener {
        void clickItemName(CategoryBean t);

        void parentName(CategoryBean t);

        void dismiss();
    }

    private PopupWindow ppw;
    private Context context;
    private CateAdapter adapter_first;
    private Listener listener;
    private ListView lv_category_second;
    /**
     * Id of the last chosen category; the second-level adapter colors the entry with this id blue.
     */
    private String cateid;
    List<CategoryBean> datas;

    public GoodsServerCategoryDialog(Context context, List<CategoryBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void init() {

        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // After the first init, the popup's existing content view is reused, so its lists and
        // adapter stay attached.
        LinearLayout view = null == ppw ? (LinearLayout) mLayoutInflater.inflate(R.layout.dialog_category_choose, null) : (LinearLayout) ppw.getContentView();
        ListView lv_category_first = view.findViewById(R.id.lv_category_first);
        lv_category_second = view.findViewById(R.id.lv_category_second);

        // Visibility is re-applied on every init, so a setType change shows up on the next init.
        if (1 == type) {
            lv_category_second.setVisibility(View.GONE);
        } else {
            lv_category_second.setVisibility(View.VISIBLE);

        }

        if (null == adapter_first) {
            adapter_first = new CateAdapter(context, R.layout.category_item, datas);
            lv_category_first.setAdapter(adapter_first);
        } else {
            // On later calls the existing adapter receives the current datas instead of being
            // rebuilt.
            adapter_first.update(datas);
        }


        if (null == ppw) {
            ppw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ppw.setFocusable(true);
            ppw.setOutsideTouchable(true);
            ppw.setTouchable(true);
            // A background drawable is set so that touches outside the popup can close it.
            ppw.setBackgroundDrawable(new BitmapDrawable());
            ppw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    listener.dismiss();
                }
            });

        }

    }


    public void showAsDropDown(View view) {
        ppw.showAsDropDown(view);
    }

    private void clickItem(CategoryBean t) {
        ppw.dismiss();
        // The id is stored before the listener is notified, so the second list highlights it the
        // next time its rows bind.
        cateid = t.id;
        listener.clickItemName(t);
    }


    public class CateAdapter extends CommonAdapter<CategoryBean> {

        private List<CategoryBean> datas;
        /**
         * Position in datas of the last tapped first-level row; -1 means none, so no row starts
         * highlighted.
         */
        private int index = -1;


        public CateAdapter(Context context, int layoutId, List<CategoryBean> datas) {
            super(context, layoutId, datas);
            this.datas = datas;
        }

        @Override
        public void convert(ViewHolder holder, final CategoryBean t) {
            TextView tv_catename = holder.getView(R.id.tv_catename);
            // indexOf returns the first entry equal to t, so of two equal entries only the first
            // can match index.
            if (datas.indexOf(t) == index) {
                tv_catename.setTextColor(context.getResources().getColor(R.color.blue_main));
            } else {
                tv_catename.setTextColor(context.getResources().getColor(R.color.black_333));
            }
            tv_catename.setText(t.catename);

            //点击自己增加选中的状态
            holder.getView(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
                // This field belongs to the click listener, which is created anew each time the
                // row binds. A second-level adapter is therefore reused only by taps on the same
                // bound row.
                private SecondCateAdapter adapter_second;

                @Override
                public void onClick(View view) {
                    // Example: tapping the third row sets index to 2, and the refresh colors that
                    // row blue and the others black.
                    index = datas.indexOf(t);
                    notifyDataSetChanged();

                    if (1 == type) {
                        clickItem(t);

                    } else {

                        // A category without items is picked at once, while one with items only
                        // fills the second list and keeps the popup open.
                        if (t.items.size() > 0) {
                            if (null == adapter_second) {
                                adapter_second = new SecondCateAdapter(context, R.layout.category_item, t.items);
                                // The parent is set before the list is shown, so a second-level
                                // tap reports the first-level category it came from.
                                adapter_second.setParent(t);
                                lv_category_second.setAdapter(adapter_second);
                            } else {
                                adapter_second.setParent(t);
                                adapter_second.update(t.items);
                            }
                        } else {
                            clickItem(t);
                        }
                    }

                }
            });
        }
    }

    public class SecondCateAdapter extends CommonAdapter<CategoryBean> {

        private List<CategoryBean> datas;
        private CategoryBean parent;

        public SecondCateAdapter(Context context, int layoutId, List<CategoryBean> datas) {
            super(context, layoutId, datas);
            this.datas = datas;
        }

        public void setParent(CategoryBean parent) {
            this.parent = parent;
        }

        @Override
        public void convert(ViewHolder holder, final CategoryBean t) {
            TextView tv_catename = holder.getView(R.id.tv_catename);
            // Highlighting is by id match with cateid, so nothing is blue before a pick.
            // TextUtils.equals treats two nulls as equal, though, so an entry with a null id is
            // highlighted while cateid is still null.
            if (TextUtils.equals(t.id, cateid)) {
                tv_catename.setTextColor(context.getResources().getColor(R.color.blue_main));
            } else {
                tv_catename.setTextColor(context.getResources().getColor(R.color.black_333));
            }
            tv_catename.setText(t.catename);

            //点击自己增加选中的状态
            holder.getView(R.id.ll_item).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The parent is reported before clickItem, so the caller already has it when
                    // clickItemName arrives.
                    listener.parentName(parent);
                    clickItem(t);
                }
            });
        }
    }

    public void setOnListener(Listener listener) {
        this.listener = listener;
    }

}
