/*
 * Request payload that Gson serializes with underscore-prefixed keys for the data type and the
 * parameter map.
 */
package cc.dradebex.network;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class RequestParams {
	
	@SerializedName("_datatype")
	public String dataType = "json";
	
	/**
	 * Starts as an empty map, so callers can put entries directly.
	 */
	@SerializedName("_param")
	public Map<String, String> params = new HashMap<>();
}
