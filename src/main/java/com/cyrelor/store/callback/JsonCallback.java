/*
 * Converts OkGo responses into the type argument that the concrete subclass supplies, which is
 * read back by reflection. Only two shapes are accepted. A type whose first argument is Void is
 * parsed as a bare Result without any status check. A Result<X> must carry status 0, or an
 * IllegalStateException with a message is thrown. Anything else throws. onError clears the cookie
 * and opens login on 403, and shows a toast otherwise. onSuccess does nothing, so callers override
 * it.
 */
package com.cyrelor.store.callback;

import android.app.Activity;

import com.cyrelor.store.R;
import com.cyrelor.store.app.AppConfig;
import com.cyrelor.store.bean.Result;
import com.cyrelor.store.log.LogUtil;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.utils.GsonUtil;
import com.cyrelor.store.utils.ToastUtil;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.BaseRequest;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

public abstract class JsonCallback<T> extends AbsCallback<T> {

	private Activity context;
	
    @Override
    public void onBefore(BaseRequest request) {
    	super.onBefore(request);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T convertSuccess(Response response) throws Exception {

        // The generic argument can only be recovered when the callback is created as a subclass
        // with a concrete type, such as new JsonCallback<Result<Void>>() {}. Otherwise this cast
        // fails.
        Type genType = getClass().getGenericSuperclass();
        Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
        Type type = params[0];
        // T itself must be parameterized. A bare type such as String is rejected here before the
        // body is read.
        if (!(type instanceof ParameterizedType))
            throw new IllegalStateException("没有填写泛型参数");
        Type rawType = ((ParameterizedType) type).getRawType();
        Type typeArgument = ((ParameterizedType) type).getActualTypeArguments()[0];

        String json = response.body().string();
        // Example: T = Result<Void> has argument Void, so the body is returned as Result
        // unchecked. T = Result<Foo> skips this branch and goes through the status switch.
        if (typeArgument == Void.class) {
            Result simpleResponse = GsonUtil.jsonToBean(json, Result.class);
            response.close();
            return (T) simpleResponse;
        } else if (rawType == Result.class) {
            Result simpleResponse = GsonUtil.jsonToBean(json, Result.class);
            response.close();
            // status must be a numeric string, or parseInt throws. Code 0 falls through to the
            // return; every other code ends in an IllegalStateException.
            int code = Integer.parseInt(simpleResponse.status);
            switch (code) {
                case 0:
                    break;
                case 104:
                    throw new IllegalStateException("用户授权信息无效");
                case 105:
                    throw new IllegalStateException("用户收取信息已过期");
                case 106:
                    throw new IllegalStateException("用户账户被禁用");
                case 300:
                    throw new IllegalStateException("其他乱七八糟的等");
                default:
                    throw new IllegalStateException("错误代码：" + code + "，错误信息：" + simpleResponse.rtnInfo);
            }
            return (T) simpleResponse;
        } else {
            response.close();
            throw new IllegalStateException("基类错误无法解析!");
        }
    }

	@Override
	public void onSuccess(T t, Call call, Response response) {
	}

    @Override
    public void onError(Call call, Response response, Exception e) {
        super.onError(call, response, e);

		// 没有响应（如网络不可用）时按网络错误处理
		int code = response != null ? response.code() : -1;
		if (code == 403) {
			AppConfig.clearCookie();
			IntentFactory.goLogin();
		} else if (code == 401) {
			ToastUtil.showShort(AppConfig.getContext(), R.string.no_perm);
		} else {
			ToastUtil.showShort(AppConfig.getContext(), R.string.net_error);
		}
		LogUtil.logLzg("异常：" + e.toString());
		if (context == null) {
			LogUtil.logLzg("异常：" + e.toString());
		} else {
			LogUtil.logLzg(context.getClass(),
					context.getClass().getSimpleName() + "——异常：" + e.toString());
		}
    }

}
