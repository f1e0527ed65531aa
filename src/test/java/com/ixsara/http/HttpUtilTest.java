/*
 * Robolectric tests of HttpUtil's get and post against UrlConstants addresses. Each response
 * handler appends what it receives to answers, and each test waits for that list to grow before
 * asserting on its printed form. The first test sends login parameters built by
 * StringUtils.getRequestParams and expects parseContent's result field. The second test checks a
 * binary handler on an image and a plain handler on a missing path.
 */
package com.ixsara.http;

import com.ixsara.AppHarness;
import com.ixsara.config.UrlConstants;
import com.ixsara.util.StringUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    /**
     * JUnit makes a new test instance per test method, so answers starts empty in each test.
     */
    private final List<Object> answers = new ArrayList<Object>();

    @Before
    public void setUp() throws Exception {
        AppHarness.server();
    }

    @Test
    public void signedParamsGoOutByGetAndTheAnswerIsParsed() throws Exception {
        // A TreeMap iterates its keys in sorted order, so password comes before phone whatever
        // order they are put in.
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("phone", "13800000001");
        map.put("password", "123456");
        HttpUtil.get(UrlConstants.LOGIN, StringUtils.getRequestParams(map), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    answers.add(StringUtils.parseContent(response).getString("result"));
                } catch (Exception e) {
                    // The exception is collected instead of thrown, so the wait still ends and the
                    // assertion prints the failure.
                    answers.add(e);
                }
            }
        });
        AppHarness.waitFor(() -> !answers.isEmpty());

        assertEquals("[success]", answers.toString());
    }

    @Test
    public void binaryAndPlainHandlersReceiveTheBytes() throws Exception {
        HttpUtil.post(UrlConstants.HOST + "images/a.png", new BinaryHttpResponseHandler(new String[]{"image/png"}) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                // Each byte is appended as a signed decimal with no separator, so the three bytes
                // form one run of digits, as in the expected 807871.
                answers.add("binary " + binaryData[1] + binaryData[2] + binaryData[3]);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                answers.add(error);
            }
        });
        // The second request starts only after the first answer arrives, which fixes the order
        // that the final assertion compares.
        AppHarness.waitFor(() -> answers.size() == 1);
        HttpUtil.get(UrlConstants.HOST + "no/such/path", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                answers.add(statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A 404 reaches onFailure with its status code, so the expected entry is "failure
                // 404" and not a bare code from onSuccess.
                answers.add("failure " + statusCode);
            }
        });
        AppHarness.waitFor(() -> answers.size() == 2);

        assertEquals("[binary 807871, failure 404]", answers.toString());
    }
}
