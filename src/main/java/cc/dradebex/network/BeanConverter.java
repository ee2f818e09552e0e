/*
 * Parses an HTTP body with the shared Gson into the type given by the subclass's generic argument,
 * so OkGo hands onSuccess a ready object. The type is read from the runtime class's generic
 * superclass. This only works for a class that directly extends BeanConverter with a parameterized
 * argument, as BeanCallback does with BeanWrapper<T>.
 */
package cc.dradebex.network;

import com.google.gson.stream.JsonReader;
import com.lzy.okgo.callback.AbsCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class BeanConverter<T> extends AbsCallback<T> {

	@SuppressWarnings("unchecked")
	@Override
	public T convertResponse(Response response) {
		ParameterizedType superClass = (ParameterizedType) this.getClass().getGenericSuperclass();
		// For BeanCallback this is BeanWrapper<T> with T still a type variable, so Gson fills data
		// with generic maps, lists or strings.
		Type type = superClass.getActualTypeArguments()[0];
		if (!(type instanceof ParameterizedType)) {
			throw new IllegalStateException("generic parameter not specified");
		}
		ParameterizedType parameterizedType = (ParameterizedType) type;
		Type rawType = parameterizedType.getRawType();
		ResponseBody body = response.body();
		// A missing body yields null, which BeanCallback reports as an error using the HTTP code
		// and message.
		if (body == null) { return null; }
		JsonReader jsonReader = new JsonReader(body.charStream());
		if (rawType == BeanWrapper.class) {
			BeanWrapper<T> wrapper = GsonHolder.getGson().fromJson(jsonReader, type);
			response.close();
			return (T) wrapper;
		} else {
			T bean = GsonHolder.getGson().fromJson(jsonReader, type);
			response.close();
			return bean;
		}
	}
}
