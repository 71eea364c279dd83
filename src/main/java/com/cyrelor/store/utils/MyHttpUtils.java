/*
 * Starts an xUtils download from url into the target path with a timeout of 60000 ms, one minute,
 * and reports the result through the caller's callback.
 */
package com.cyrelor.store.utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class MyHttpUtils {
	/**
	 * 下载文件
	 * @param url
	 * @param target
	 * @param callback
	 */
	public static void downLoad(String url,String target,RequestCallBack<File> callback){
		HttpUtils httpUtils = new HttpUtils(1000*60);
        httpUtils.download(url, target,callback);
	}
}
