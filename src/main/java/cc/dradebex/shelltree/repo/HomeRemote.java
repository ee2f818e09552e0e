/*
 * Sends the home and area-list POST requests with a RequestParams JSON body. SignInterceptor signs
 * them, and BeanCallback unwraps and converts the BeanWrapper reply.
 */
package cc.dradebex.shelltree.repo;

import cc.dradebex.network.BeanCallback;
import cc.dradebex.network.BeanWrapper;
import cc.dradebex.network.GsonHolder;
import cc.dradebex.network.NetworkConfig;
import cc.dradebex.network.RequestParams;
import cc.dradebex.network.ResultCallback;
import cc.dradebex.shelltree.area.AreaBean;
import cc.dradebex.shelltree.home.beans.HomeBean;
import cc.dradebex.user.ApiEndpoints;

import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;

import java.util.List;

class HomeRemote {

	public void fetchHome(AreaBean area, ResultCallback<HomeBean> callback) {
		RequestParams request = new RequestParams();
		// Without an area, _param stays empty. With one, location is "latitude,longitude", e.g.
		// "30.5,114.3".
		if (area != null) {
			request.params.put("areaId", area.id);
			request.params.put("areaName", area.name);
			request.params.put("location", area.latitude + "," + area.longitude);
		}
		PostRequest<BeanWrapper<HomeBean>> req = OkGo.<BeanWrapper<HomeBean>>post(NetworkConfig.buildUrl("/FrameWeb/FrameService/Api.ashx?option=func&funcid=IndexGet"))
				.upJson(GsonHolder.getGson().toJson(request));
		req.execute(new BeanCallback<>(callback, HomeBean.class));
	}

	public void fetchAreas(ResultCallback<List<AreaBean>> callback) {
		RequestParams request = new RequestParams();
		PostRequest<BeanWrapper<List<AreaBean>>> req = OkGo.<BeanWrapper<List<AreaBean>>>post(NetworkConfig.buildUrl(ApiEndpoints.areaPath))
				.upJson(GsonHolder.getGson().toJson(request));
		// A TypeToken is needed because a class literal cannot carry the List<AreaBean> element
		// type, which Gson needs to build AreaBean items.
		req.execute(new BeanCallback<>(callback, new TypeToken<List<AreaBean>>(){}.getType()));
	}

}
