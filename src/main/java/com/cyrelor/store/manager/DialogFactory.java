/*
 * Builds and shows the store app's dialogs as static helpers, each inflating a layout, sizing its
 * window from the screen size in AppConfig and wiring its buttons. The loading dialog is the one
 * piece of shared state: two static fields hold its view and Dialog, so showLoadingDialog and
 * closeLoadingDialog act on the same instance, while createLoadingDialog returns a separate one
 * that the caller owns. The order dialogs confirm through CommonDialog, post a JSON update with
 * OkGo and announce success on EventBus. The edit dialog writes into BillManager's lists and
 * signals the caller's Handler, and the list dialogs read those same lists and uncheck a checkbox
 * when dismissed.
 */
package com.cyrelor.store.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.adapter.BillSimpleAdapter;
import com.cyrelor.store.app.AppConfig;
import com.cyrelor.store.bean.BillItemBean;
import com.cyrelor.store.bean.ErrorCodeBean;
import com.cyrelor.store.bean.Event;
import com.cyrelor.store.bean.StorePackageItem;
import com.cyrelor.store.bill.ChooseActivity;
import com.cyrelor.store.callback.CommonCallback;
import com.cyrelor.store.dialog.CommonDialog;
import com.cyrelor.store.log.LogUtil;
import com.cyrelor.store.qrcode.QRCodeUtil;
import com.cyrelor.store.utils.ToastUtil;
import com.google.zxing.WriterException;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Holds no instances; every method is static. The suppression covers deprecated platform uses such
 * as TYPE_SYSTEM_ALERT.
 */
@SuppressWarnings("deprecation")
public class DialogFactory {
	
	/**
	 * Root view of the shared loading dialog; its context is compared with the caller's to decide
	 * whether the dialog must be rebuilt.
	 */
	private static RelativeLayout view_dialog_loading;
	/**
	 * Null until the first showLoadingDialog call with a live activity, whether that call shows or
	 * hides.
	 */
	private static Dialog loadingDialog;

	/**
	 * 显示加载中的dialog
	 *
	 * @param context
	 * @param isShow
	 * @param msg
	 */
	public static void showLoadingDialog(Context context, boolean isShow, String msg) {
		// A null context or a finishing activity returns before the dialog is built or toggled.
		// Callers must pass an Activity, since the context is cast to one here.
		if (context == null) {
			LogUtil.logLzg(DialogFactory.class, "context == null");
			return;
		} else {
			Activity activity = (Activity) context;
			if (activity.isFinishing()) {
				LogUtil.logLzg(DialogFactory.class, "activity已经finish:" + activity.getPackageName());
				return;
			}
		}
		// The shared loading dialog is built on the first call and again whenever another activity
		// shows it, so it is shown on the calling activity's window.
		if (loadingDialog == null || isShow && view_dialog_loading.getContext() != context) {
			// Because && binds tighter than ||, a hide call rebuilds only when no dialog exists
			// yet; a hide after another activity has shown the dialog dismisses the existing
			// instance.
			view_dialog_loading = (RelativeLayout) ((LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.dialog_loading, null);
			loadingDialog = new Dialog(context, R.style.dialog);
			loadingDialog.setContentView(view_dialog_loading);
			loadingDialog.setCanceledOnTouchOutside(false);
			WindowManager.LayoutParams p = loadingDialog.getWindow().getAttributes();
			// Both sides are half the window width, so the box is square; a width of 1081 gives
			// 540.5, truncated to 540 by 540.
			p.height = (int) (AppConfig.WIDTH_WIN * 0.5);
			p.width = (int) (AppConfig.WIDTH_WIN * 0.5);
			Window window = loadingDialog.getWindow();
			window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			window.setAttributes(p);
			window.setGravity(Gravity.CENTER);
		}
		if (isShow) {
			// The text is set again on every show, so an empty or null msg falls back to the
			// default loading string instead of keeping the previous caller's message.
			if (!TextUtils.isEmpty(msg)) {
				TextView tv_loading = view_dialog_loading.findViewById(R.id.tv_loading);
				tv_loading.setText(msg);
			} else {
				TextView tv_loading = view_dialog_loading.findViewById(R.id.tv_loading);
				tv_loading.setText(context.getString(R.string.loading));
			}
			loadingDialog.show();
		} else {
			// Hiding only dismisses; the dialog and its view are kept for the next show from the
			// same activity.
			loadingDialog.dismiss();
		}
	}

	/**
	 * 关闭加载中的dialog
	 */
	public static void closeLoadingDialog() {
		// Does nothing when no loading dialog has been built or it is already hidden.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Builds a fresh loading dialog with the same layout, square half-width size and message
	 * fallback as showLoadingDialog, but stores it nowhere. The caller shows and dismisses it, and
	 * closeLoadingDialog has no effect on it.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {

		// These locals shadow the static fields of the same names, so the shared loading dialog is
		// left untouched.
		RelativeLayout view_dialog_loading = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.dialog_loading, null);
		TextView tv_loading = view_dialog_loading.findViewById(R.id.tv_loading);
		Dialog loadingDialog = new Dialog(context, R.style.dialog);
		loadingDialog.setContentView(view_dialog_loading);
		loadingDialog.setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams p = loadingDialog.getWindow()
				.getAttributes();
		p.height = (int) (AppConfig.WIDTH_WIN * 0.5);
		p.width = (int) (AppConfig.WIDTH_WIN * 0.5);
		Window window = loadingDialog.getWindow();
		window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		window.setAttributes(p);
		window.setGravity(Gravity.CENTER);
		if (!TextUtils.isEmpty(msg)) {
			tv_loading.setText(msg);
		} else {
			tv_loading.setText(context.getString(R.string.loading));
		}
		return loadingDialog;
	}
	
	/**
	 * 结单操作
	 * @param context
	 */
	public static void finishWork(Activity context,String guid,int flag) {
		// Nothing is sent until the user confirms; the negative listener is empty.
		CommonDialog dialog = new CommonDialog(context, "是否确认该操作？", null, "确定", "取消");
		dialog.setOnDiaLogListener(new CommonDialog.OnDialogListener() {
	
			@Override
			public void dialogPositiveListener(View customView, DialogInterface dialogInterface, int which) {
				// The body is a JSON object of two string fields, guid and status "2"; for guid
				// "abc" it holds "guid":"abc" and "status":"2", with key order left to the
				// HashMap.
				Map<String, String> params = new HashMap<String, String>();
				params.put("guid", guid);
				params.put("status", "2");
				String reqBody = new JSONObject(params).toString();
				PostRequest<String> request = OkGo.<String>post("https://www.store-admin.example/admin/trade/order/update").upJson(reqBody);
	
				// Only the success hook is overridden, so any failure gets whatever handling
				// CommonCallback itself provides.
				request.execute(new CommonCallback(context) {
					@Override
					public void onSucess(String t) {
						ToastUtil.showShort(context,"成功");
						// flag travels as the event's string payload, so flag 3 becomes "3" under
						// event code 10002.
						EventBus.getDefault().post(new Event(10002,""+flag));
					}
				});
			}
	
			@Override
			public void dialogNegativeListener(View customView, DialogInterface dialogInterface, int which) {
	
			}
		});
		dialog.showDialog();
	}
	
	/**
	 * 取消订单
	 * @param context
	 */
	public static void cancleOrder(Activity context,String guid,int flag) {
		// Same confirm-then-post flow as finishWork, differing only in the prompt, status "4", the
		// success toast and event code 10001.
		CommonDialog dialog = new CommonDialog(context, "是否确认关闭订单？", null, "确定", "取消");
		dialog.setOnDiaLogListener(new CommonDialog.OnDialogListener() {

			@Override
			public void dialogPositiveListener(View customView, DialogInterface dialogInterface, int which) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("guid", guid);
				params.put("status", "4");
				String reqBody = new JSONObject(params).toString();
				PostRequest<String> request = OkGo.<String>post("https://www.store-admin.example/admin/trade/order/update").upJson(reqBody);

				request.execute(new CommonCallback(context) {
					@Override
					public void onSucess(String t) {
						ToastUtil.showShort(context,"订单取消成功");
						EventBus.getDefault().post(new Event(10001,""+flag));
					}
				});

			}

			@Override
			public void dialogNegativeListener(View customView, DialogInterface dialogInterface, int which) {

			}
		});
		dialog.showDialog();
	}
	/**
	 * 编辑单价挂数量挂件状态
	 * @param context
	 * @param type 1.工时 2.零售商品 3.套餐商品
	 * @param index
	 * @param positon
	 * @param price
	 * @param num
	 * @param handler
	 */
	public static void showEditDialog(Activity context,int type,int index,int positon,String price,String num,Handler handler){
		// The targeted bean depends on type. Type 1 uses only index into the server bill items,
		// and type 2 uses only positon into the goods products. Type 3 uses both, picking a
		// product inside a server item's products.
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_edit, null);
		final TextView tv_price_e = view.findViewById(R.id.tv_price);
		final TextView tv_num_e = view.findViewById(R.id.tv_num);
		final EditText et_price = view.findViewById(R.id.et_price);
		final EditText et_num = view.findViewById(R.id.et_num);
		Button bt_cancle = view.findViewById(R.id.bt_cancle);
		Button bt_sure = view.findViewById(R.id.bt_sure);
		// Only type 1 gets the labor-hour labels; types 2, 3 and any other value share the retail
		// labels.
		if(type==1){
			tv_price_e.setText("工时单价：");
			tv_num_e.setText("调整工时：");
		}else{
			tv_price_e.setText("零售单价：");
			tv_num_e.setText("调整数量：");
		}
		et_price.setText(price);
		et_num.setText(num);
		// price must be non-null here; only the price field gets its cursor moved to the end.
		et_price.setSelection(price.length());//将光标移至文字末尾
		final Dialog dialog = new Dialog(context,R.style.dialog);
		dialog.setContentView(view);
		// Tapping outside closes the dialog without writing anything back.
		dialog.setCanceledOnTouchOutside(true);//设置点击Dialog外部任意区域关闭Dialog
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		// Only the width is set, to 80% of the window width, so 1080 gives 864; the height follows
		// the layout.
		p.width = (int)(AppConfig.WIDTH_WIN * 0.8);
		Window window = dialog.getWindow();
		window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		window.setAttributes(p);
		window.setGravity(Gravity.CENTER);
		dialog.show();
		bt_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		bt_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The quantity is stored as typed after trimming, with no numeric check; only the
				// price is converted.
				String price = et_price.getText().toString().trim();
				String num = et_num.getText().toString().trim();
				// Converts the yuan text to fen, rounded to the nearest whole fen, after dropping
				// thousands commas, so "1,200.5" becomes 120050 and "19.99" becomes 1999. An
				// empty or non-numeric price changes no bean and leaves the dialog open.
				int price_i;
				try {
					price_i = (int) Math.round(Double.parseDouble(price.replace(",", ""))*100);
				} catch (NumberFormatException e) {
					return;
				}
				// A type outside 1 to 3 writes nothing but still signals the handler and closes
				// the dialog.
				if(type == 1){
					BillItemBean billitembean = BillManager.getInstance().getServerbillitem().get(index);
					// Prices are kept as fen strings, for example "1999"; edit marks the bean as
					// changed by hand.
					billitembean.price = price_i+"";
					billitembean.num = num;
					billitembean.edit = true;
				}else if(type == 2){
					BillItemBean.Product product = BillManager.getInstance().getGoodsbillitem().get(positon);
					product.price = price_i+"";
					product.num = num;
					product.edit = true;
				}else if(type == 3){
					// Both index and positon must be in range here, or List.get throws
					// IndexOutOfBoundsException and the dialog stays open.
					BillItemBean.Product product = BillManager.getInstance().getServerbillitem().get(index).products.get(positon);
					product.price = price_i+"";
					product.num = num;
					product.edit = true;
				}
				// The message goes out only after the bean has been changed, so the receiver reads
				// the updated values.
				handler.sendEmptyMessage(20001);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Shows a bottom sheet of the current bill. Type 1 lists the server items, each with its own
	 * nested product list, and any other type lists the goods products. Dismissal, whether by the
	 * bottom bar or an outside tap, unchecks ChooseActivity's order checkbox, so context must be a
	 * ChooseActivity.
	 */
	public static void showBillDialog(Activity context, int type) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_bill, null);
		ListView lv_bill = view.findViewById(R.id.lv_bill);
		LinearLayout ll_bottom = view.findViewById(R.id.ll_bottom);
		if (1 == type) {
			List<BillItemBean> billItem = BillManager.getInstance().getServerbillitem();
			lv_bill.setAdapter(new CommonAdapter<BillItemBean>(context,
					R.layout.bill_item, billItem) {
				@Override
				public void convert(ViewHolder holder, BillItemBean t) {
					ListView lv_goods = holder.getView(R.id.lv_goods);
					holder.setText(R.id.tv_name1, t.itemname);
					holder.setText(R.id.tv_name2, t.manualskuvalues);
					holder.setText(R.id.tv_price,"￥"+ MyUtils.fenToYuan(t.price));
					holder.setText(R.id.tv_num,"x"+ t.num);
					// The line total in fen is price times quantity as doubles, so "1999" and "2"
					// give 3998.0, and its string "3998.0" is passed to fenToYuan. A non-numeric
					// price or num throws NumberFormatException while the row is bound.
					double totalPrice = Double.parseDouble(t.price) * Double.parseDouble(t.num);
					holder.setText(R.id.tv_price_total,"￥"+MyUtils.fenToYuan(totalPrice+""));
					// Rows are recycled, so both branches set the nested list's visibility; items
					// with no products hide it.
					if(t.products.size()>0){
						lv_goods.setVisibility(View.VISIBLE);
						lv_goods.setAdapter(new BillSimpleAdapter(context,R.layout.bill_item,t.products));
					}else{
						lv_goods.setVisibility(View.GONE);
					}
				}
			});
		} else {
			List<BillItemBean.Product> billItem = BillManager.getInstance().getGoodsbillitem();
			lv_bill.setAdapter(new BillSimpleAdapter(context,R.layout.bill_item,billItem));
		}
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);//设置点击Dialog外部任意区域关闭Dialog
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		// The sheet takes 70% of the window height and 95% of its width and sits at the bottom
		// edge.
		p.height = (int) (AppConfig.HEIGHT_WIN * 0.7);
		p.width = (int) (AppConfig.WIDTH_WIN * 0.95);
		Window window = dialog.getWindow();
		window.setAttributes(p);
		window.setGravity(Gravity.BOTTOM);
		dialog.show();

		ll_bottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		// Runs on every dismissal path, including the bottom bar and outside taps.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				((ChooseActivity) context).cb_order_simple
						.setChecked(false);
			}
		});
	}

	/**
	 * Lists package items with the package price, count and original price, and on dismissal
	 * unchecks cb_detail if one was passed; null is allowed.
	 */
	public static void showSelectPackageDetailDialog(Activity context, List<StorePackageItem> datas, CheckBox cb_detail) {

		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_select_package_detail, null);
		ListView lv_package_item = view.findViewById(R.id.lv_package_item);
		LinearLayout ll_bottom = view.findViewById(R.id.ll_bottom);
		lv_package_item.setAdapter(new CommonAdapter<StorePackageItem>(context,
				R.layout.select_package_item, datas) {
			@Override
			public void convert(ViewHolder holder, StorePackageItem t) {
				holder.setText(R.id.tv_name, t.getName());
				holder.setText(R.id.tv_price,"套餐价￥"+ MyUtils.fenToYuan(t.getPrice()));
				holder.setText(R.id.tv_num,""+ t.getNum());

				TextView tv_oldprice = holder.getView(R.id.tv_oldprice);
				tv_oldprice.setText("原价￥"+MyUtils.fenToYuan(t.getOriginprice()));
				// The strike-through flag is set on each bind because row views are reused between
				// items.
				tv_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

			}
		});
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);//设置点击Dialog外部任意区域关闭Dialog
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.height = (int) (AppConfig.HEIGHT_WIN * 0.7);
		p.width = (int) (AppConfig.WIDTH_WIN * 0.95);
		Window window = dialog.getWindow();
		window.setAttributes(p);
		window.setGravity(Gravity.BOTTOM);
		dialog.show();

		ll_bottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				if (cb_detail != null) {
					cb_detail.setChecked(false);
				}
			}
		});
	}

	/**
	 * 显示二维码的对话框
	 * @param context
	 * @param content
	 */
	public static void showQrCodeDialog(Activity context,String content){
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_qrcode, null);
		ImageView iv_qr = view.findViewById(R.id.iv_qr);
		final Dialog dialog = new Dialog(context,R.style.dialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);//设置点击Dialog外部任意区域关闭Dialog
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = (int)(AppConfig.WIDTH_WIN * 0.8);
		Window window = dialog.getWindow();

		window.setAttributes(p);
		window.setGravity(Gravity.CENTER);

		BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_round);
		// The dialog is shown only if QR encoding succeeds; on WriterException the user sees a
		// toast and the built dialog is never shown.
		try {
			Bitmap qrBitmap = QRCodeUtil.createCode(content);
			iv_qr.setImageBitmap(qrBitmap);
			dialog.show();
		} catch (WriterException e) {
			ToastUtil.showShort(context,"生成二维码失败");
			e.printStackTrace();
		}
	}
	
	/**
	 * 弹出指定错误码的解释
	 */
	public static void showErrorCodeDialog(Activity context,ErrorCodeBean bean){
		// bean must be non-null; its code becomes the title, its type follows a label and its
		// meaning fills the body.
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_errorcode, null);
		TextView tv_title = view.findViewById(R.id.tv_title);
		TextView tv_type = view.findViewById(R.id.tv_type);
		TextView tv_msg = view.findViewById(R.id.tv_msg);
		Button bt_cancle = view.findViewById(R.id.bt_cancle);
		tv_title.setText(bean.code);
		tv_type.setText("分类："+bean.type);
		tv_msg.setText(bean.mean);
		final Dialog dialog = new Dialog(context,R.style.dialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);//设置点击Dialog外部任意区域关闭Dialog
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = (int)(AppConfig.WIDTH_WIN * 0.8);
		Window window = dialog.getWindow();

		window.setAttributes(p);
		window.setGravity(Gravity.CENTER);
		
		// The close button and outside taps are the only ways to dismiss; the dialog offers no
		// other action.
		bt_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

}
