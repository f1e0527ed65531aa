// Stand-in for xUtils' HttpUtils: sends a form (multipart when it holds files) through loopj's client.
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * The method argument is ignored and every request is sent as a POST, unlike xUtils, which sends
 * with the given method.
 */
public class HttpUtils {
    private final AsyncHttpClient client = new AsyncHttpClient();

    public HttpUtils(int timeout) {
        client.setTimeout(timeout);
    }

    public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
                     final RequestCallBack<String> callBack) {
        client.post(url, params.getParams(), new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                callBack.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                callBack.onSuccess(new ResponseInfo<String>(responseString));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callBack.onFailure(new HttpException(throwable), responseString);
            }
        });
    }
}
