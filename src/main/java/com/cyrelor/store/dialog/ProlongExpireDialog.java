/*
 * Shows a centred dialog where the user types a number of days to extend an expiry date. While the
 * user types, the label previews the resulting date through MemberPackageAdapter's static helpers,
 * and confirm passes the trimmed text to a ProlongDaysListener. The constructor builds no views.
 * setTimeout has to be called before init, because init reads the flag for the first label. init
 * has to run before show, or show, dismiss and isShowing do nothing or report false.
 */
package com.cyrelor.store.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.adapter.MemberPackageAdapter;
import com.cyrelor.store.app.AppConfig;

public class ProlongExpireDialog {

	private EditText et_expire;
	private TextView tv_expire;
	private Button bt_cancle;
	private Button bt_sure;

	private String expire;
	private Context context;
	private Dialog dialog;

	private ProlongDaysListener listener;
	/**
	 * When true, the current expiry is hidden, and previews come from getProlongDateOuttime with
	 * the days alone instead of from the stored expire.
	 */
	private boolean timeout = false;

	public void setTimeout(boolean timeout) {
		this.timeout = timeout;
	}

	public ProlongExpireDialog(Context context, String expire) {
		this.context = context;
		this.expire = expire;
	}

	public void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_prolong_expire, null);
		et_expire = (EditText) view.findViewById(R.id.et_expire);
		tv_expire = (TextView) view.findViewById(R.id.tv_expire);

		bt_cancle = (Button) view.findViewById(R.id.bt_cancle);
		bt_sure = (Button) view.findViewById(R.id.bt_sure);
		if(!timeout){
			tv_expire.setText("到期时间：" + expire);
		}else{
			tv_expire.setText("到期时间：");
		}
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		// Width is 80% of the window width (e.g. 1080 → 864); the height is left to the layout and
		// style.
		layoutParams.width = (int) (AppConfig.WIDTH_WIN * 0.8);
		Window window = dialog.getWindow();
		window.setAttributes(layoutParams);
		window.setGravity(Gravity.CENTER);

		bt_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		bt_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes first in every case. Text that is empty after trimming calls
				// nothing, so setOnListener must have been called before any confirm with
				// non-empty text.
				dialog.dismiss();
				String days = et_expire.getText().toString().trim();
				if (!TextUtils.isEmpty(days)) {
					listener.prolongDays(days);
				}
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});

		et_expire.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// The preview uses the raw text, while confirm trims it. Clearing the field
				// restores the same label that init showed.
				String days = s.toString();
				if (TextUtils.isEmpty(days)) {
					if(timeout){
						tv_expire.setText("到期时间：");
					}else{
						tv_expire.setText("到期时间：" + expire);
					}
				} else {
					if(timeout){
						String prolongDate = MemberPackageAdapter.getProlongDateOuttime(days);
						tv_expire.setText("到期时间：" + prolongDate);
					}else{
						String prolongDate = MemberPackageAdapter.getProlongDate(days, expire);
						tv_expire.setText("到期时间：" + prolongDate);
					}
				}
				
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	public void setOnListener(ProlongDaysListener listener) {
		this.listener = listener;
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

	public interface ProlongDaysListener {
		void prolongDays(String days);
	}

}
