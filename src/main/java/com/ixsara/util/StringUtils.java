/*
 * Checks user input against fixed patterns, builds request parameters through CreateCode, and
 * unwraps Base64-encoded JSON responses.
 */
package com.ixsara.util;

import android.util.Base64;
import android.widget.TextView;

import com.example.encryptionpackages.CreateCode;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Matches exactly eleven digits: a 1, then a digit from 3 to 9, then nine more digits.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Matches one or more characters from the CJK Unified Ideographs block or the middle dot used
     * inside transliterated names.
     */
    private static final Pattern CHINESE = Pattern.compile("^[\\u4e00-\\u9fa5·]+$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isEmpty(String str) {
        // Text made only of whitespace counts as empty.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 同 isEmpty，另把服务器返回的 "null" 文本当作空
     */
    public static boolean isEmpty2(String str) {
        return isEmpty(str) || "null".equals(str.trim());
    }

    public static String getString(TextView view) {
        return view.getText().toString().trim();
    }

    public static boolean checkPhoneNum(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean checkChinese(String str) {
        return str != null && CHINESE.matcher(str).matches();
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * 请求参数：ixsara 是内容，xmdy 是它的签名
     */
    public static RequestParams getRequestParams(TreeMap<String, String> map) {
        // xmdy is computed over the exact content string sent as ixsara, so both values must come
        // from the same call. The TreeMap hands GetJson its entries in sorted key order.
        String content = CreateCode.p2sIxsara(CreateCode.GetJson(map));
        RequestParams params = new RequestParams();
        params.put("ixsara", content);
        params.put("xmdy", CreateCode.p2sXmdy(content));
        return params;
    }

    /**
     * 取出服务器返回的内容 {"result", "description", "data"}
     */
    public static JSONObject parseContent(JSONObject response) throws JSONException {
        // The ixsara field holds Base64 text of UTF-8 JSON. A missing field or text that is not
        // JSON throws JSONException.
        byte[] content = Base64.decode(response.getString("ixsara"), Base64.DEFAULT);
        return new JSONObject(new String(content, StandardCharsets.UTF_8));
    }
}
