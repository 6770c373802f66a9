/*
 * Sends HTTP requests through Volley's shared request queue and maps JSON response bodies onto a
 * caller-given class with Gson. post sends form-encoded fields built from a map, get appends a
 * ready-made query string to the URL, and sysncGet blocks a background thread on a RequestFuture.
 * All three call onResponceStart first when a callback is given, then build the URL by joining the
 * base URL and the endpoint. They tag the request with the endpoint so it can be cancelled by tag,
 * and report the result through onSuccess or onFailure.
 */
package com.dalvevel.tony.smarthouse.manager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dalvevel.tony.smarthouse.SmartApplication;
import com.dalvevel.tony.smarthouse.util.Apiparams;
import com.dalvevel.tony.smarthouse.util.HttpResponceCallback;
import com.dalvevel.tony.smarthouse.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 *
 *         网络请求（volley）
 */
public class RequestManager {
    private static final String TAG = "RequestManager";
    /**
     * With DEFAULT_MAX_RETRIES and DEFAULT_TIMEOUT_MS this gives a single attempt: 0 retries and a
     * 0 backoff multiplier, so a request fails once 10000 ms pass without a response.
     */
    public static final float DEFAULT_BACKOFF_MULT = 0f;
    public static final int DEFAULT_MAX_RETRIES = 0;
    public static final int DEFAULT_TIMEOUT_MS = 10000;
    /**
     * 初始化请求队列
     */
    public static RequestQueue requestQueue = SmartApplication.getRequestQueue();

    /**
     * Adds the specified request to the global queue, setting the tag if one
     * is given.
     *
     * @param req
     * @param tag
     */
    private static void addRequest(Request<?> req, Object tag) {
        // A null tag leaves the request untagged, so cancelling by tag cannot reach it; all three
        // callers below pass tag_url.
        if (tag != null) {
            req.setTag(tag);
        }
        requestQueue.add(req);
    }

    /**
     * 请求的状态callback
     *
     * @param tag_url 请求的接口
     * @param clazz
     * @param callback
     * @param <T>
     */
    public static <T> void post(final String app_url, final String tag_url, final HashMap<String, String> parameter, final Class<T> clazz,
                                final HttpResponceCallback callback) {
        post(app_url, tag_url, parameter, clazz, callback, Request.Priority.NORMAL);
    }

    /**
     * Builds a POST to app_url followed by tag_url, whose body is the form encoding of parameter;
     * for app_url "A/" and tag_url "b" the request goes to "A/b". onSuccess receives null where
     * get passes its base string.
     */
    private static <T> void post(final String app_url, final String tag_url, final HashMap<String, String> parameter, final Class<T> clazz,
                                 final HttpResponceCallback callback, Request.Priority priority) {
        if (callback != null) {
            callback.onResponceStart(tag_url);
        }
        final StringBuilder builder = new StringBuilder(app_url);
        builder.append(tag_url);
        LogUtil.e(TAG, "doRequest url=" + builder.toString());
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                builder.toString(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                LogUtil.e(TAG, "ResponceData==============" + response);
                // A null response or a null callback ends here silently. A body that is not JSON
                // for clazz is reported as code 0 "analyse failed...", as get does.
                if (response != null && callback != null) {
                    LogUtil.e(TAG, "ResponceData==============" + response);
                    Gson gson = new Gson();
                    LogUtil.e("111111111111111");
                    T result;
                    try {
                        result = gson.fromJson(response, clazz);
                    } catch (JsonParseException e) {
                        callback.onFailure(tag_url, e, 0, "analyse failed...");
                        return;
                    }
                    callback.onSuccess(tag_url, null, result);
                    LogUtil.e("222222222222222");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are told apart only by whether the VolleyError has a message. No message
                // gives code -1 "server error", any message gives code 200 "network not connect",
                // and the exception argument is null in both cases.
                if (callback == null) {
                    return;
                }
                if (error.getMessage() == null) {
                    callback.onFailure(tag_url, null, -1, "server error");
                } else {
                    callback.onFailure(tag_url, null, 200, "network not connect");
                }
            }
        }) {


            @Override
            public byte[] getBody() throws AuthFailureError {
                // Volley calls this when it writes the request. With no parameters it returns
                // null, so the POST goes out without a body.
                Map<String, String> params = getParams();
                if (params != null && params.size() > 0) {
                    return encodeParameters(params, getParamsEncoding());
                }
                return null;
            }


            // Joins entries as key=value pairs separated by '&', with each side URL-encoded in
            // paramsEncoding, in the map's iteration order. For {a: "1 2", b: "x"} the builder
            // holds "a=1+2&b=x&", and the trailing '&' is cut to give "a=1+2&b=x". It is reached
            // only with a non-empty map; an empty one would make the substring end -1 and throw.
            private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
                StringBuilder encodedParams = new StringBuilder();
                try {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                        encodedParams.append('=');
                        encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                        encodedParams.append('&');
                    }
                    String oldStr = encodedParams.toString();
                    String newStr = oldStr.substring(0, oldStr.length() - 1);
                    return newStr.getBytes(paramsEncoding);
                } catch (UnsupportedEncodingException uee) {
                    // An encoding the platform lacks is rethrown unchecked, because getBody cannot
                    // declare UnsupportedEncodingException.
                    throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
                }
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Each call copies the caller's map into a new Apiparams. parameter must not be
                // null, or the copy throws a NullPointerException.
                return getPostApiParams(parameter);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Declares the body as form-encoded, matching the format encodeParameters
                // produces.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // /设置超时
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
        // 设置request的tag,用于取消请求
        // Add the request to the RequestQueue.
        // 添加到队列
        addRequest(stringRequest, tag_url);
    }

    /**
     * Passes every entry to Apiparams.with, and the result is returned where a Map<String, String>
     * is expected.
     */
    private static Apiparams getPostApiParams(HashMap<String, String> parameter) {
        Apiparams apiparams = new Apiparams();
        for (Map.Entry<String, String> entry : parameter.entrySet()) {
            apiparams.with(entry.getKey(), entry.getValue());
        }
        return apiparams;
    }

    /**
     * 请求的状态callback
     *
     * @param tag_url 请求的接口
     * @param base    参数的public字符串
     * @param clazz
     * @param callback
     * @param <T>
     */
    public static <T> void get(final String app_url, final String tag_url, final String base, final String content,
                               final Class<T> clazz, final HttpResponceCallback callback) {
        if (callback != null) {
            callback.onResponceStart(tag_url);
        }
        // ?后是get参数
        final StringBuilder builder = new StringBuilder(app_url);
        builder.append(tag_url);
        // content is appended unchanged, so it must already hold the query string in encoded form;
        // app_url "A/", tag_url "b" and content "?id=7" give "A/b?id=7".
        builder.append(content);
        LogUtil.e(TAG, "doGet url=" + builder.toString());
        // Request a string response from the provided URL.
                StringRequest stringRequest = new StringRequest(Request.Method.GET,
                builder.toString(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    if (response != null && callback != null) {
                        Gson gson = new Gson();
                        // base goes back unchanged as the second argument of onSuccess. onSuccess
                        // runs inside the try, so an exception thrown by the callback itself is
                        // also reported as code 0 "analyse failed...".
                        callback.onSuccess(tag_url, base, gson.fromJson(response, clazz));
                        LogUtil.e(TAG, "onSuccess responce = " + response);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(tag_url, e, 0, "analyse failed..." );
                        LogUtil.e(TAG, "onFailure responce = " + response + "error" + e);
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Logs the error before the callback check, so failures are logged even when there
                // is no callback.
                LogUtil.e(TAG, "tag_url: " + tag_url + ", onError responce = " + error.getMessage() + ";"
                        + error.getCause() + ";" + error.getStackTrace() + ":" + error.getLocalizedMessage()
                        + ":" + error.getSuppressed() + ";" + error.getClass());
                if (callback == null) {
                    return;
                }
                // Uses the same mapping as post: no message gives -1 "server error", and a message
                // gives 200 "network not connect".
                if (error.getMessage() == null) {
                    callback.onFailure(tag_url, null, -1, "server error");
                } else {
                    callback.onFailure(tag_url, null, 200, "network not connect");
                }
            }
        }) {

            @Override
            protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    // Decodes the body as UTF-8 whatever charset the headers name, and uses the
                    // platform default only if UTF-8 is unsupported. Cache headers are still
                    // parsed, so the queue's cache rules apply.
                    parsed = new String(response.data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    parsed = new String(response.data);
                }
                return com.android.volley.Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        // /设置超时
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
        // 设置request的tag,用于取消请求
        LogUtil.e(TAG, "addRequest====");
        // Add the request to the RequestQueue.
        addRequest(stringRequest, tag_url);
    }

    /*
            同步式的网络请求
     */
    public static <T> void sysncGet(final String app_url, final String tag_url, final String content,
                                final Class<T> clazz, final HttpResponceCallback callback) {
        if (callback != null) {
            callback.onResponceStart(tag_url);
        }
        // ?后是get参数
        final StringBuilder builder = new StringBuilder(app_url);
        builder.append(tag_url);
        builder.append(content);

        // The blocking wait runs on a new thread, so the calling thread returns at once. As a
        // result, onSuccess and onFailure run on this worker thread, not on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestFuture<String> future = RequestFuture.newFuture();
                // The URL-only StringRequest constructor issues a GET. The future serves as both
                // listener and error listener, so get either returns the body or throws. No retry
                // policy is set here, so the queue's default applies, and the body is decoded by
                // StringRequest's own parsing rather than the forced UTF-8 that get uses.
                StringRequest request = new StringRequest(builder.toString(), future, future);
                addRequest(request, tag_url);
                try {
                    // Blocks until Volley delivers. A Volley error arrives as an
                    // ExecutionException and, like a Gson failure, is reported as code 0 "analyse
                    // failed...".
                    String result = future.get();
                    future.get(3000, TimeUnit.SECONDS);
                    if (result != null && callback != null) {
                        Gson gson = new Gson();
                        callback.onSuccess(tag_url, null, gson.fromJson(result, clazz));
                        LogUtil.e(TAG, "onSuccess responce = " + result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(tag_url, e, 0, "analyse failed..." );
                        return;
                    }
                }
                // After a success, or when there is no callback, the thread sleeps 3000 ms before
                // ending. A reported failure returns above and skips this.
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
