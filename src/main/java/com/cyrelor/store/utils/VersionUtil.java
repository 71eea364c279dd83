/*
 * Fetches the latest version record and offers an update when it is newer than the installed app.
 * checkVersion requests the version JSON with OkGo. parseVersion then decodes it with fastjson and
 * compares it with the code from the package manager. It shows either a confirm dialog that opens
 * a download page in the browser or, for checks the user started, a toast.
 */
package com.cyrelor.store.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.cyrelor.store.bean.VersionBean;
import com.cyrelor.store.callback.CommonCallback;
import com.cyrelor.store.callback.DialogCallback;
import com.cyrelor.store.dialog.CommonDialog;
import com.lzy.okgo.OkGo;

/**
 * 版本更新
 */
public class VersionUtil {
	public static void checkVersion(final Activity context,final boolean show){
		
		// show marks a check the user started. It uses DialogCallback with a progress message,
		// while a background check uses CommonCallback and stays silent when the app is up to
		// date.
		if(show){
			OkGo.get("http://www.shop.example/appversion/getlatest")
			.execute(new DialogCallback(context, "正在检测...") {
				@Override
				public void onSucess(String data) {
					VersionUtil.parseVersion(context,data,show);
				}
			});
		}else{
			OkGo.get("http://www.shop.example/appversion/getlatest")
			.execute(new CommonCallback(context) {
				@Override
				public void onSucess(String data) {
					VersionUtil.parseVersion(context,data,show);
				}
			});
		}
		
	}
	/**
	 * 解析版本信息，有新版本时提示更新
	 */
	private static void parseVersion(final Context context, String data, boolean show) {
		VersionBean version = JSON.parseObject(data, VersionBean.class);
		if(version!=null){
			int versionCode = version.versionCode;
			int currentVersionCode = getCurrentVersionCode(context);
			// Only a strictly larger server code prompts, so equal codes count as current. When a
			// failed lookup gives a local code of 0, any positive server code prompts.
			if(versionCode>currentVersionCode){//需要更新
				String msg = "新版本V"+version.versionName;
				// A non-empty remark replaces the default "新版本V" plus version name as the dialog
				// message.
				if(!TextUtils.isEmpty(version.remark)){
					msg = version.remark;
				}
				CommonDialog dialog = new CommonDialog(context, msg, "是否更新版本？", "确定", "取消");
				dialog.setMsgGraty(Gravity.LEFT);
				dialog.setOnDiaLogListener(new CommonDialog.OnDialogListener() {
					
					@Override
					public void dialogPositiveListener(View customView, DialogInterface dialogInterface,
							int which) {
						IntentUtil.openBrowser(context, "http://a.app.qq.com/o/simple.jsp?pkgname=com.cyrelor.store");
					}
					
					@Override
					public void dialogNegativeListener(View customView, DialogInterface dialogInterface,
							int which) {
						
					}
				});
				dialog.showDialog();
			}else{
				if(show){
					ToastUtil.showShort(context, "已是最新版本");
				}
			}
		}
	}
	public static int getCurrentVersionCode(Context context){
		// Stays 0 when the package lookup fails. getCurrentVersionName likewise returns "" in that
		// case.
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	public static String getCurrentVersionName(Context context){
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
