/*
 * Sends GET and POST requests through one shared AsyncHttpClient, passing each URL, optional
 * parameters and response handler straight to it. The client is created lazily with a 15-second
 * timeout. The TreeMap overload turns the map into RequestParams through StringUtils and then uses
 * the RequestParams post.
 */
package com.ixsara.http;

import com.ixsara.util.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.TreeMap;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 封装网络请求方法
 */
public class HttpUtil {

    /**
     * Shared by every caller and stays null until the first getinstance call.
     */
    private static AsyncHttpClient client = null;

    /**
     * Synchronized so that concurrent first calls still create only one client.
     */
    private static synchronized AsyncHttpClient getinstance() {
        if (client == null) {
            client = new AsyncHttpClient();
            client.setTimeout(15 * 1000);
        }
        // These two settings are reapplied on every access, not only when the client is created.
        // They set the default SSLSocketFactory's hostname verifier and allow circular redirects.
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
        return client;
    }

    public static void get(String urlString, AsyncHttpResponseHandler res) {
        getinstance().get(urlString, res);
    }

    public static void post(String urlString, AsyncHttpResponseHandler res) {
        getinstance().post(urlString, res);
    }

    public static void get(String urlString, RequestParams params,
                           AsyncHttpResponseHandler res) {
        getinstance().get(urlString, params, res);
    }

    public static void post(String urlString, RequestParams params,
                            AsyncHttpResponseHandler res) {
        getinstance().post(urlString, params, res);
    }


    public static void get(String urlString, JsonHttpResponseHandler res) {
        getinstance().get(urlString, res);
    }

    public static void post(String urlString, JsonHttpResponseHandler res) {
        getinstance().post(urlString, res);
    }

    public static void get(String urlString, RequestParams params,
                           JsonHttpResponseHandler res) {
        getinstance().get(urlString, params, res);
    }

    public static void post(String urlString, RequestParams params,
                            JsonHttpResponseHandler res) {
        getinstance().post(urlString, params, res);
    }

    public static void post(String urlString, TreeMap<String, String> map,
                            JsonHttpResponseHandler res) {
        // The map is converted before sending, so its entries become the request's form
        // parameters.
        HttpUtil.post(urlString, StringUtils.getRequestParams(map), res);
    }


    public static void get(String uString, BinaryHttpResponseHandler bHandler) {
        getinstance().get(uString, bHandler);
    }


    public static void post(String uString, BinaryHttpResponseHandler bHandler) {
        getinstance().post(uString, bHandler);
    }

    /**
     * Returns the same shared client, so any setting changed on it affects all later requests.
     */
    public static AsyncHttpClient getClient()
    {
        return getinstance();
    }


}
