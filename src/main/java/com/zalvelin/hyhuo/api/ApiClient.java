/*
 * Builds signed requests to a remote video service and hands the response text to subclass
 * callbacks. The five posting methods each pack their fields into a map and add a crypt value,
 * which md5 computes over a UUID joined with a string resource. They then serialize the map to
 * JSON with Gson, Base64-encode it, and post it as one form field named params through the shared
 * asynchronous client held by HuoyingApplication. The shared response handlers hide any loading
 * view from showLoading, then call onResult with a non-empty body or onEmpty otherwise. A caller
 * chains showLoading(activity) before a request method so the overlay is in place when the
 * response arrives.
 */
package com.zalvelin.hyhuo.api;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalvelin.hyhuo.R;
import com.zalvelin.hyhuo.util.LogUtil;
import com.zalvelin.hyhuo.util.PrefUtil;
import com.zalvelin.hyhuo.util.ResourceUtils;
import com.zalvelin.hyhuo.global.HuoyingApplication;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * 描述：接口调用抽象类
 */
public abstract class ApiClient {
    /**
     * Read once when the object is built. If the hyhuo.server system property is set, it replaces
     * the default, and requestAccount reads the same property, so setting it sends every posted
     * request to one host.
     */
    private String baseUrl = System.getProperty("hyhuo.server", "https://ct.service.example/");
    /**
     * Issues a GET with an empty string as the full URL rather than a path under baseUrl; the
     * response goes through the same callbacks as any other request.
     */
    public void requestDefault(){
        getRequest("");
    }
    //site/init_start  初始化配置
    public void requestInit(String uuid,String version_code,String channel){
        String url = baseUrl + "site/init_start";
        RequestParams params = new RequestParams();
        Gson gson = new Gson();
        HashMap<String,String> map = new HashMap<String,String>();
        map.put("uuid",uuid);
        map.put("version_code",version_code);
        map.put("channel",channel);
        // crypt is the lowercase hex MD5 of the uuid followed by the crypt string resource; every
        // posted request builds it the same way from its uuid.
        String crypt = md5(uuid + ResourceUtils.getString(R.string.crypt));
        LogUtil.log("md5 " + crypt);
        map.put("crypt",crypt);
        // The whole JSON object travels as a single Base64 value, so the server receives one form
        // field named params rather than separate fields.
        params.add("params", base64Encode(gson.toJson(map)));
        postRequest(url,params);
    }
    //site/videolist  视频列表
    public void requestVideoList(String uuid,String page,String category_id){
        String url = baseUrl + "site/videolist";
        RequestParams params = new RequestParams();
        Gson gson = new Gson();
        HashMap<String,String> map = new HashMap<String,String>();
        map.put("uuid",uuid);
        map.put("page",page);
        map.put("category_id",category_id);
        map.put("crypt",md5(uuid + ResourceUtils.getString(R.string.crypt)));
        params.add("params", base64Encode(gson.toJson(map)));
        postRequest(url,params);
    }
    //account.html 设备账号信息
    public void requestAccount(){
        // Here the base URL comes from the property lookup directly, and the uuid and install time
        // are read from preferences instead of parameters; crypt is built from that stored UUID.
        String url = System.getProperty("hyhuo.server", "https://ca.service.example/") + "account.html";
        RequestParams params = new RequestParams();
        Gson gson = new Gson();
        HashMap<String,String> map = new HashMap<String,String>();
        map.put("dn", HuoyingApplication.phoneName);
        map.put("ver",HuoyingApplication.appVersionCode+"");
        map.put("it",PrefUtil.getString(ResourceUtils.getString(R.string.create_time)));
        map.put("n", HuoyingApplication.appChannelName);
        map.put("uid", PrefUtil.getString(ResourceUtils.getString(R.string.UUID)));
        map.put("os","1");
        map.put("crypt",md5(PrefUtil.getString(ResourceUtils.getString(R.string.UUID)) + ResourceUtils.getString(R.string.crypt)));
        params.add("params",base64Encode(gson.toJson(map)));
        postRequest(url,params);
    }
    //site/videodown   获取下载路径
    public void requestVideoDown(String vid,String uuid) {
        String url = baseUrl + "site/videodown";
        RequestParams params = new RequestParams();
        Gson gson = new Gson();
        HashMap<String,String> map = new HashMap<String,String>();
        map.put("uuid",uuid);
        map.put("vid",vid);
        map.put("is_android","1");
        map.put("crypt",md5(uuid + ResourceUtils.getString(R.string.crypt)));
        params.add("params",base64Encode(gson.toJson(map)));
        postRequest(url,params);
    }
    //user/useradd   添加设备用户
    public void requestUserAdd(String uuid,String version_code,String device_name,String channel){
        String url = baseUrl + "user/useradd";
        Gson gson = new Gson();
        HashMap<String,String> map = new HashMap<String,String>();
        map.put("uuid",uuid);
        map.put("device_code","1");
        map.put("version_code",version_code);
        map.put("device_name",device_name);
        map.put("channel",channel);
        map.put("is_android","1");
        map.put("crypt",md5(uuid + ResourceUtils.getString(R.string.crypt)));
        RequestParams params = new RequestParams();
        // The JSON is kept in a local so it can be logged before being encoded.
        String gsonStr = gson.toJson(map);
        params.add("params", base64Encode(gsonStr));
        LogUtil.log("gson =" + gsonStr);
        postRequest(url,params);
    }


    /**
     * Receives the response body only when the request succeeded and the body was non-empty.
     */
    public abstract void onResult(String str);
    /**
     * Called both for an empty successful body and for any failure, so a subclass cannot tell the
     * two apart from these callbacks alone.
     */
    public abstract void onEmpty();

    /**
     * Returns null for null or empty input; otherwise encodes the UTF-8 bytes with NO_WRAP so the
     * result has no line breaks, e.g. "ab" becomes "YWI=".
     */
    public static String base64Encode(String str) {
        String encodeStr = null;
        if (str == null || str.length()==0) {
            return encodeStr;
        }
        try {
            byte[] strByte = str.getBytes("UTF-8");
            encodeStr = new String(Base64.encode(strByte, 0, strByte.length,Base64.NO_WRAP), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodeStr;
    }


    //获取数据的时候显示提示
    private View loadingView;
    /**
     * Inflates the loading layout and adds it over the activity content at full size, then returns
     * this so a request method can be chained; only the most recently added view is kept for
     * hideLoading to hide.
     */
    public ApiClient showLoading(Activity activity) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        loadingView = View.inflate(activity, R.layout.loading, null);
        loadingView.setVisibility(View.VISIBLE);
        activity.addContentView(loadingView, lp);
        return this;
    }
    private void hideLoading(){
        if(loadingView!=null)
            loadingView.setVisibility(View.INVISIBLE);//仍然保留在布局中，不可见
    }


    private void getRequest(final String url){
        HuoyingApplication.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers,
                                  byte[] responseBody) {
                hideLoading();
                // The bytes are turned into text with the platform default charset.
                String result = new String(responseBody);
                LogUtil.log("get--url--->" + url);
                LogUtil.log("get--成功--->" + result);
                // An empty body is routed to onEmpty instead of onResult.
                if(TextUtils.isEmpty(result)){
                    onEmpty();
                }else{
                    onResult(result);
                }

            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers,
                                  byte[] responseBody, Throwable error) {
                hideLoading();//隐藏Loading
                LogUtil.log("get--url--->" + url);
                LogUtil.log("get--异常--->" + statusCode);
                LogUtil.log("get--异常--->" + error);
                // A failure ends in onEmpty, the same callback as an empty body, after the overlay
                // is hidden.
                onEmpty();
            };


        });
    }

    /**
     * Same callback flow as getRequest, but posts the form parameters and logs them as well.
     */
    private void postRequest(final String url,final RequestParams params){
        HuoyingApplication.asyncHttpClient.post(url, params,new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers,
                                  byte[] responseBody) {
                hideLoading();
                LogUtil.log("post--url--->" + url);
                LogUtil.log("post--param--->" + params);
                String result = new String(responseBody);
                LogUtil.log("post--成功--->" + result);
                if(TextUtils.isEmpty(result)){
                    onEmpty();
                }else{
                    onResult(result);
                }

            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers,
                                  byte[] responseBody, Throwable error) {
                hideLoading();
                LogUtil.log("post--url--->" + url);
                LogUtil.log("post--param--->" + params);
                LogUtil.log("post--异常--->" + statusCode);
                LogUtil.log("post--异常--->" + error);
                onEmpty();
            };


        });
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
     * characters. Null or empty input, or a missing MD5 algorithm, returns the literal
     * no_image.gif instead of a hash.
     */
    public static String md5(String string) {
        if(string == null || string.length()<1){
            return "no_image.gif";
        }
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
        } catch (NoSuchAlgorithmException e) {
            LogUtil.log("MD5加密失败");
            return "no_image.gif";
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Values below 0x10 get a leading zero so every byte takes two characters, e.g. 0x0a
            // becomes 0a rather than a.
            if ((b & 0xFF) >> 4 == 0){
                hex.append("0").append(Integer.toHexString(b & 0xFF));
            }else{
                hex.append(Integer.toHexString(b & 0xFF));
            }
        }
        if(hex.length()<24){
            return hex.toString();
        }else{
            return hex.toString();
        }
    }
}
