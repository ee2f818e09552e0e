/*
 * Turns an OkGo response holding a BeanWrapper into calls on a ResultCallback. BeanConverter first
 * parses the body, and then onSuccess checks errcode and converts data into the requested class or
 * type. Because data was parsed without its real type, it is written back to JSON text and parsed
 * again with targetClass or targetType. Each constructor sets exactly one of these two. Transport
 * failures, a missing body and non-zero errcodes all end in callback.onError.
 */
package cc.dradebex.network;

import java.lang.reflect.Type;

public class BeanCallback<T> extends BeanConverter<BeanWrapper<T>> {

	private ResultCallback<T> callback;
	private Class<T> targetClass;
	private Type targetType;
	
	public BeanCallback(ResultCallback<T> callback, Class<T> targetClass) {
		this.callback = callback;
		this.targetClass = targetClass;
	}
	
	public BeanCallback(ResultCallback<T> callback, Type targetType) {
		this.callback = callback;
		this.targetType = targetType;
	}
	
	@Override
	public void onSuccess(com.lzy.okgo.model.Response<BeanWrapper<T>> response) {
		BeanWrapper<T> wrapper = response.body();
		if (wrapper != null && wrapper.errcode == 0) {
			String data = "";
			// A String data, such as the "{}" that SignInterceptor inserts when data is missing,
			// is already JSON text, so it is parsed as it is rather than serialized into a quoted
			// string.
			if (wrapper.data instanceof String) {
				data = wrapper.data.toString();
			} else {
				data = GsonHolder.getGson().toJson(wrapper.data);
			}
			if (targetClass != null) {
				callback.onSuccess(GsonHolder.getGson().fromJson(data, targetClass));
			} else if (targetType != null) {
				callback.onSuccess(GsonHolder.getGson().fromJson(data, targetType));
			}
		} else if (wrapper == null) {
			callback.onError(response.code(), response.message());
		} else {
			callback.onError(wrapper.errcode, wrapper.errmsg);
		}
	}

	@Override
	public void onError(com.lzy.okgo.model.Response<BeanWrapper<T>> response) {
		super.onError(response);
		callback.onError(600, "当前网络信号不稳定，请下拉刷新~");
	}
}
