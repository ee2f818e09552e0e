/*
 * OkHttp interceptor that signs outgoing JSON POST requests and normalizes responses before OkGo
 * parses them. For a JSON body it reads the RequestParams-shaped object and signs its "_param" map
 * with NetworkConfig.signParams. It then adds the result as a top-level "sign" field and replaces
 * the body. On the way back it makes sure the JSON has a "data" key so BeanCallback always finds
 * one, unless the request carries tag 1000 or the response has a "type" header.
 */
package cc.dradebex.network;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInterceptor implements Interceptor {
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String method = request.method();
        /*----------------------------Map 类型请求增加签名----------------------*/
        try {
            if (method.equals("GET")) {

            } else if (method.equals("POST")) {
                RequestBody body = request.body();
                Map<String,String> map = new HashMap<>();
                if (body instanceof FormBody){
                    for (int i = 0; i < ((FormBody) body).size(); i++) {
                        map.put(((FormBody) body).encodedName(i),((FormBody) body).encodedValue(i));
                    }
                }else {
                    Buffer buf = new Buffer();
                    body.writeTo(buf);
                    String old = buf.readUtf8();
                    JsonObject jsonObject = (JsonObject) new JsonParser().parse(old);
                    Map<String,String> paramsMap = GsonHolder.getGson().fromJson(jsonObject,HashMap.class);
                    // Parsed into a TreeMap so the keys are sorted, which fixes the order of the
                    // pairs in the signed query string.
                    Map<String,String> _param = GsonHolder.getGson().fromJson(jsonObject.get("_param"), TreeMap.class);
                    /*--------------加签名---------------*/
                    String sig = NetworkConfig.signParams(_param);
                    /*--------------增加sign字段----------*/
                    paramsMap.put("sign",sig);
                    String newjson = GsonHolder.getGson().toJson(paramsMap);

                     // The rebuilt body replaces the original in the request that goes on down the
                     // chain, so the server receives the sign field.
                     request = request.newBuilder().post(RequestBody.create(jsonMediaType, newjson)).build();
                }
            } else {

            }
        } catch (JsonSyntaxException e) {
            // Malformed JSON leaves the request unsigned, and it is still sent.
            e.printStackTrace();
        }
        /*--------------标记为1000的请求不处理响应----------*/
        Object tag = request.tag();
        // Requests tagged with the Integer 1000 skip response rewriting and get the raw response.
        if (tag != null && tag instanceof Integer
                && (Integer) tag == 1000) {
            return chain.proceed(request);
        }
        Response response = chain.proceed(request);
        // Only responses without a type header are treated as JSON envelopes and rewritten.
        if (TextUtils.isEmpty(response.header("type"))) {
            ResponseBody data = response.body();
            // string() consumes the body, so every path below must attach a fresh body built from
            // content.
            String content = data.string();
            try {
                JSONObject object = new JSONObject(content);
                if (!object.has("data")) {
                    // The placeholder is the string "{}", which BeanCallback parses as JSON text
                    // into an empty target object.
                    object.put("data", "{}");
                    data = ResponseBody.create(data.contentType(), object.toString());
                    return response.newBuilder().body(data).build();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Bodies that are not JSON, or that already have data, are rewrapped unchanged with
            // the original content type.
            data = ResponseBody.create(data.contentType(), content);
            response = response.newBuilder().body(data).build();
        }
        return response;
    }
}
