/*
 * Builds an OkHttp request for a JSON API and turns the response body into an object of a given
 * class. The constructor resolves the URL and `init` fills default parameters, plus a `sid` header
 * when the user is logged in. Callers then add parameters and headers and may choose POST or turn
 * signing off, all before `createRequest` runs. For GET, `createRequest` puts the string
 * parameters into a URL-encoded query string. Otherwise it puts every parameter into a JSON body,
 * and the signature goes into the body or into a header. `parse` reads the body once, logs it and
 * maps it with Gson onto `cls`.
 */
package com.aldelin.volunteer.hexi.api;

import com.google.gson.Gson;
import com.aldelin.mobilelibrary.api.OKRequest;
import com.aldelin.mobilelibrary.api.ResponseListener;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.api.entity.User;
import com.aldelin.volunteer.hexi.util.Logger;
import com.aldelin.volunteer.hexi.util.PackageUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonRequest<T> extends OKRequest<T> {

    /**
     * Media type of the JSON body that `getRequestBody` creates for POST requests.
     */
    public static final String JSON_REQUEST_CONTENT_TYPE = "application/json; charset=UTF-8";
    /**
     * Sent as the `appKey` parameter of every request, because `init` puts it into `urlParams`.
     */
    private static final String APP_KEY = "YOUR_APP_KEY";
    // 是否签名
    private boolean sign = true;

    /**
     * Kept sorted by key, so the query string, the JSON body and `toString` all list parameters
     * alphabetically, e.g. `appKey` before `apiVersion`? No: "apiVersion" < "appKey", so
     * `apiVersion` comes first.
     */
    protected TreeMap<String, String> urlParams;
    protected HashMap<String, String> mHeaders;
    /**
     * Holds JSONObject and JSONArray values; only `getPostJsonString` reads them, so a GET request
     * does not send them.
     */
    protected HashMap<String, Object> objParams;
    /**
     * Charset passed to URLEncoder in `encode`.
     */
    private static String ENCODING = "UTF-8";
    private ResponseListener<T> listener;
    // 请求的url
    private String url;
    // 请求方法
    private METHOD method = METHOD.GET;

    /**
     * Target type for Gson in `parse`.
     */
    private Class<T> cls;

    /**
     * `init` runs last, so the default parameters already exist when callers start calling `put`,
     * and a later `put` with the same key replaces a default.
     */
    public JsonRequest(String url, Class<T> cls, ResponseListener<T> listener) {
        this.cls = cls;
        // A path takes the server address set now, so a changed address holds from the next request.
        this.url = API.getRealUrl(url);
        this.listener = listener;
        this.init();
    }
    /**
     * The listener stays null until `setResponseListener` supplies one.
     */
    public JsonRequest(String url, Class<T> cls) {
    	this(url, cls, null);
    }

    /**
     * A null key or value is ignored without error; an existing key is overwritten, e.g.
     * `put("apiVersion", "4")` replaces the default "3".
     */
    public void put(String key, String value) {
        if (key == null || value == null) {
            return;
        }
        urlParams.put(key, value);
    }

    /**
     * Primitive values can't be null, so only the key is checked.
     */
    public void put(String key, int value) {
        if (key == null) {
            return;
        }
        urlParams.put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        if (key == null) {
            return;
        }
        urlParams.put(key, String.valueOf(value));
    }
    public void put(String key, Long value) {
        if (key == null || value == null) {
            return;
        }
        urlParams.put(key, value.toString());
    }
    
    public void put(String key, Double value) {
        if (key == null || value == null) {
            return;
        }

        urlParams.put(key, value.toString());
    }

    public void put(String key, Float value) {
        if (key == null || value == null) {
            return;
        }

        urlParams.put(key, value.toString());
    }
    /**
     * Stored through String.valueOf, so 2.0 is sent as "2.0", not "2".
     */
    public void put(String key, double value) {
        if (key == null) {
            return;
        }
        urlParams.put(key, String.valueOf(value));
    }
    
    public void putHeader(String key, String value) {
        if (key == null || value == null) {
            return;
        }
        mHeaders.put(key, value);
    }
    /**
     * JSON values go to `objParams`, not `urlParams`; they are excluded from the query string and
     * decide where the POST signature goes.
     */
    public void put(String key, JSONObject obj){
    	if (key == null || obj == null) {
    		return;
    	}
    	objParams.put(key, obj);
    }
    
    public void put(String key, JSONArray array){
    	if (key == null || array == null) {
    		return;
    	}
    	objParams.put(key, array);
    }
    /**
     * Can also drop a default parameter such as `requestId`.
     */
    public void remove(String key) {
        urlParams.remove(key);
    }

    public void removeHeader(String key) {
        mHeaders.remove(key);
    }
    
    /**
     * Must be set before `createRequest`, which reads the flag while it builds the query string or
     * body.
     */
    public void sign(boolean sign) {
        this.sign = sign;
    }

    public void post() {
        method = METHOD.POST;
    }

    public void get() {
        method = METHOD.GET;
    }

    /**
     * Joins `urlParams` without a leading "?", without URL encoding and without the signature,
     * e.g. {a=1, b=2} gives "a=1&b=2".
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(entry.getKey());
            result.append("=");
            result.append(entry.getValue());
        }
        return result.toString();
    }

    public RequestBody getRequestBody(){
    	String jsonString = getPostJsonString();
        return RequestBody.create(MediaType.parse(JSON_REQUEST_CONTENT_TYPE), jsonString);
    }
    
    /**
     * String parameters are written first and JSON parameters after them, so a JSON parameter wins
     * if both use the same key.
     */
    private String getPostJsonString(){
    	JSONObject obj = new JSONObject();
    	try {
    		for (Map.Entry<String, String> nvp : urlParams
        			.entrySet()) {
    			obj.put(nvp.getKey(), nvp.getValue());
        	}
        	if(objParams.size() > 0){
        		for (Map.Entry<String, Object> sto : objParams
        				.entrySet()) {
        			obj.put(sto.getKey(), sto.getValue());
        		}
        	}
        	
        	// With JSON parameters present, the whole body object is signed and the result goes
        	// into the `sign` header. Otherwise only `urlParams` is signed and the result becomes
        	// a `sign` field of the body.
        	if (sign) {
        		if(objParams.size() > 0)
					mHeaders.put("sign", HttpSign.sign(obj));
        		else
        			obj.put("sign", HttpSign.sign(urlParams));
            }
		} catch (Exception e) {
			// On any failure the JSON built so far is still returned, which may lack some fields
			// or the signature.
			e.printStackTrace();
		}
    	
		return obj.toString();
    }
    
    /**
     * `requestId` is taken once here from the clock in milliseconds, so every request built from
     * the same object carries the same id.
     */
    private void init() {
        urlParams = new TreeMap<String, String>();
        mHeaders = new HashMap<String, String>();
        objParams = new HashMap<String, Object>();
        // 默认参数
        urlParams.put("appKey", APP_KEY);
        urlParams.put("tqmobile", "true");
        urlParams.put("android_appversion", PackageUtils.getVersion(App.getApplication()));
        // 请求id
        urlParams.put("requestId", String.valueOf(System.currentTimeMillis()));
        // 移动类型
        urlParams.put("mobileType","android");
        // 默认参数
        urlParams.put("apiVersion", String.valueOf(3));
        // sid
        User user = App.getApplication().getUser_2();
        // The session id is sent as a header, not a parameter, and only for a logged-in user.
        if (user.isLogin()) {
            mHeaders.put("sid", user.getSid());
        }
    }

    /**
     * Keys and values are URL encoded; the signature covers the unencoded values. Example: {a=1, b=2} gives
     * "?a=1&b=2&sign=..." when signing is on.
     */
    protected String getParamString() {
        // Only reached when every default parameter has been removed; the URL then gets neither a
        // "?" nor a signature.
        if (urlParams.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("?");
        boolean first = true;
        for (Map.Entry<String, String> nvp : urlParams
                .entrySet()) {
            if (first) {
                first = false;
            } else {
                sb.append("&");

            }
            sb.append(encode(nvp.getKey())).append("=").append(encode(nvp.getValue()));
        }

        // 签名
        if (sign) {
            // If signing throws, the error is printed and the query is returned without `sign`.
            try {
                sb.append("&").append("sign").append("=")
                        .append(HttpSign.sign(urlParams));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * URLEncoder uses form encoding, so "a b" becomes "a+b" and "&" becomes "%26"; if the charset
     * is unsupported, the raw text is returned.
     */
    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, ENCODING);
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * Reads the body as one string, which can only be done once per response, logs it in full,
     * then lets Gson fill a new instance of `cls`.
     */
    @Override
    public T parse(Response response) throws IOException {
        Gson gson = new Gson();
        String result = response.body().string();
        Logger.e("API", "Response:" + result);
        return gson.fromJson(result, cls);
    }

    /**
     * Any method other than GET takes the POST branch.
     */
    @Override
    public Request createRequest() {
        Request.Builder builder = new Request.Builder();
        if (METHOD.GET.equals(method)) {
            String getUrl = url + getParamString();
            Logger.e("API", "GET:" + url + ", 参数:" + urlParams);
            Logger.e("API", "GET:" + getUrl);
            builder.url(getUrl);
        } else {

            // The body is built before the header loop below, so a `sign` header added by
            // `getPostJsonString` is sent as well.
            builder.url(url).post(getRequestBody());
        }
        // Adds each stored header, including `sid` from `init` and any `sign` header added while
        // the body was built.
        for (Map.Entry<String, String> header : mHeaders
                .entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        return builder.build();
    }

    /**
     * Null when the two-argument constructor was used and no listener was set afterwards.
     */
    @Override
    public ResponseListener<T> getListener() {
        return listener;
    }


    public void setResponseListener(ResponseListener<T> listener) {
        this.listener = listener;
    }

}
