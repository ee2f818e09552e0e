/*
 * Application start-up that sets up global services in order. It refuses to initialize when a
 * proxy is configured. Otherwise it sets up AppContext, networking, an uncaught-exception
 * pass-through, analytics, routing and Tangram image loading. Tangram loads images through the
 * shared image loader after NetworkConfig.buildUrl, so relative image paths get the server host.
 */
package cc.dradebex.shelltree;

import android.app.Application;
import android.net.Proxy;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import cc.dradebex.common.AppContext;
import cc.dradebex.imageloader.ImageLoaderProvider;
import cc.dradebex.network.NetworkConfig;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tmall.wireless.tangram.TangramBuilder;
import com.tmall.wireless.tangram.util.IInnerImageSetter;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class ShellTreeApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// With a proxy set, only a toast is shown and every later initialization step is skipped,
		// including NetworkConfig.init.
		if (isUsingProxy()) {
			Toast.makeText(this, "请去掉代理重试", Toast.LENGTH_SHORT).show();
			return;
		}
		AppContext.init(this);
		// Must come before any request or buildUrl call, because it sets baseUrl and appKey.
		NetworkConfig.init(this);
		// Hands every uncaught exception on to the handler that was there before, which reports it
		// and ends the app.
		final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				if (previousHandler != null) {
					previousHandler.uncaughtException(t, e);
				}
			}
		});
		// Exceptions from analytics setup are swallowed so they cannot stop start-up.
		try{
			UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null); // 友盟统计组件
            MobclickAgent.setCatchUncaughtExceptions(true); //将收集Um Error Log到Um平台
			UMConfigure.setLogEnabled(false);

		} catch (Exception e) {
		}

		ARouter.init(this);
		// 注册Tangram全局扩展
		TangramBuilder.init(this, new IInnerImageSetter() {
			@Override
			public <IMAGE extends ImageView> void doLoadImageUrl(
					@NonNull IMAGE imageView, @Nullable String url) {
				ImageLoaderProvider.getInstance().getLoader().load(imageView, NetworkConfig.buildUrl(url));
			}
		}, ImageView.class);

	}


	/**
	 * Reports a proxy only when both a non-empty host and a port other than -1 are found. On API
	 * 14+ they come from the http.proxyHost and http.proxyPort system properties, and on earlier
	 * versions from android.net.Proxy.
	 */
	private boolean isUsingProxy() {
		boolean proxyConfig = false;
		String proxyHost;
		int proxyPort;

		// API 14+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			proxyHost = System.getProperty("http.proxyHost");
			String port = System.getProperty("http.proxyPort");
			// A missing port property becomes -1, so a host without a port counts as no proxy.
			proxyPort = Integer.parseInt((port != null ? port : "-1"));
		} else {
			proxyHost = Proxy.getHost(this);
			proxyPort = Proxy.getPort(this);
		}

		if (!TextUtils.isEmpty(proxyHost) && (proxyPort != -1)) {
			proxyConfig = true;
		}
		return proxyConfig;
	}

}
