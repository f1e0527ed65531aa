// Stand-in for the maker's request-signing library: the content travels as Base64 of its JSON text
// ("ixsara") with a hex HMAC-SHA256 of that text under a key both sides hold ("xmdy").
package com.example.encryptionpackages;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CreateCode {
    private static final byte[] KEY = "ixsara-stand-in-key".getBytes(StandardCharsets.UTF_8);

    public static String GetJson(Map<String, String> map) {
        return new JSONObject(map).toString();
    }

    public static String p2sIxsara(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String p2sXmdy(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean AuthentInfo(JSONObject response) {
        String content = response.optString("ixsara", null);
        return content != null && p2sXmdy(content).equals(response.optString("xmdy"));
    }
}
