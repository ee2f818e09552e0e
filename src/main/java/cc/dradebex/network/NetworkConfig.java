/*
 * Configures the global OkGo client and supplies the URL and signing helpers that requests use.
 * init must run first, because it loads baseUrl and appKey from resources, and buildUrl and
 * computeSign read them through the static fields. Signing flattens a parameter map into a
 * key=value query string, appends the app key and hashes the result with MD5 into hex.
 * SignInterceptor calls signParams for JSON POST bodies.
 */
package cc.dradebex.network;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpHeaders;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class NetworkConfig {
    public static String baseUrl;
    public static String appKey;
    private static final char[] HEX_CHARS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static void init(Application app) {

        // Both static fields stay null until this runs, so buildUrl and signing depend on init
        // being called first from Application.onCreate.
        baseUrl = app.getString(R.string.http_host);
        appKey = app.getString(R.string.extra);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Every request made through OkGo passes SignInterceptor, which signs JSON POST bodies and
        // rewrites responses.
        builder.addInterceptor(new SignInterceptor());

        Log.e("jdoe", "BuildConfig.DEBUG--->false");
        //设置超时
        builder.readTimeout(10000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(10000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(10000, TimeUnit.MILLISECONDS);

        // 其他统一的配置
        HttpHeaders headers = new HttpHeaders();
        headers.put("X-proxy-Version", "Passport Android SDK(1.0)");
        // This must come after the builder is configured, since builder.build() fixes the timeouts
        // and the interceptor into the client that OkGo uses.
        OkGo.getInstance()
                .init(app)
                .setOkHttpClient(builder.build())
                .setCacheMode(CacheMode.NO_CACHE)               //全局统一缓存模式，不使用缓存
                .setCacheTime(-1L)                            //全局统一缓存时间
                .setRetryCount(3)                               //全局统一超时重连次数
                .addCommonHeaders(headers);                     //全局公共头
    }

    public static final String buildUrl(String path) {
        try {
            if (!TextUtils.isEmpty(path)) {
                Uri uri = Uri.parse(path);
                if (!TextUtils.isEmpty(uri.getScheme())) {
                    //合法的url
                    return path;
                }
            }
        } catch (Exception e) {
        }

        return baseUrl + path;
    }

    public static final String signParams(Map<String, String> params) {
        TreeMap<String, String> treeMap = new TreeMap<>(params);
        treeMap.put("timestamp", String.valueOf(System.currentTimeMillis()));
        return computeSign(params);
    }

    /**
     * Joins entries as key=value pairs separated by &, in the map's iteration order, skipping null
     * or empty values and trimming the trailing &. A TreeMap {a=1, b=2, c=} yields "a=1&b=2". A
     * map with no non-empty values yields an empty string.
     */
    private static String toQueryString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            sb.append(key);
            sb.append("=");
            sb.append(value);
            sb.append("&");
        }
        if (sb.length() >= 1) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * The app key is always appended last under the name key. With no usable parameters the input
     * is just key=<appKey>, without a leading &.
     */
    private static String computeSign(Map<String, String> params) {
        String text = toQueryString(params);
        String input;
        if (TextUtils.isEmpty(text)) {
            input = "key=" + appKey;
        } else {
            input = text + "&key=" + appKey;
        }
        return md5Hex(input);
    }

    /**
     * Hex-encodes the MD5 digest of src's bytes into 32 characters, or returns null if hashing
     * throws.
     */
    private static String md5Hex(String src) {
        try {
            byte[] b = src.getBytes();
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digestNoPadding = null;
            md.update(b);
            digestNoPadding = md.digest();

            int j = digestNoPadding.length;
            char[] str = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = digestNoPadding[i];
                // The unsigned shift and the mask take the high nibble without sign extension:
                // byte 0xAB (-85) gives 0xA and then 0xB, producing "AB".
                str[k++] = HEX_CHARS[byte0 >>> 4 & 0xf];
                str[k++] = HEX_CHARS[byte0 & 0xf];
            }
            return new String(str).toUpperCase();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
