// Stand-in for xUtils' RequestParams: text and file body parameters, kept as loopj parameters.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * A missing file throws here, unlike xUtils, which accepts it.
 */
public class RequestParams {
    private final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();

    public void addBodyParameter(String name, String value) {
        params.put(name, value);
    }

    public void addBodyParameter(String name, File file) {
        try {
            params.put(name, file);
        } catch (FileNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public com.loopj.android.http.RequestParams getParams() {
        return params;
    }
}
