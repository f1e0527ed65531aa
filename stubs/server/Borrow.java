// Part of the stand-in server: SMS codes, loan applications and their photos, borrow types, areas,
// and the member's approval and payment-account checks.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Random;

class Borrow {

    static void register(final StubServer server) throws java.io.IOException {
        server.load("borrow.json");
        server.on("sms/send", request -> {
            if (!request.param("phone").matches("1[3-9]\\d{9}")) {
                return StubServer.fail("手机号码格式错误");
            }
            String code = String.format("%06d", new Random().nextInt(1000000));
            list(server, "sms_codes").put(new JSONObject().put("phone", request.param("phone"))
                    .put("type", request.param("type")).put("code", code));
            // No text message is sent; the code only goes to standard output and into sms_codes,
            // where apply reads the last one for the phone.
            System.out.println("sms code for " + request.param("phone") + ": " + code);
            return StubServer.ok("");
        });
        server.on("member/approve", request -> {
            JSONObject member = request.member();
            if (member == null) {
                return StubServer.fail("请先登录");
            }
            return member.optBoolean("approved") ? StubServer.ok("") : StubServer.fail("请先完成实名认证");
        });
        server.on("member/yibao", request -> {
            JSONObject member = request.member();
            if (member == null) {
                return StubServer.fail("请先登录");
            }
            return member.optBoolean("yibao_registered") ? StubServer.ok("") : StubServer.fail("请先开通第三方支付账户");
        });
        server.on("borrow/types", request -> StubServer.ok(server.db.getJSONArray("borrow_types")));
        server.on("area/provinces", request -> StubServer.ok(server.db.getJSONArray("provinces")));
        server.on("area/cities", request -> StubServer.ok(server.where("cities", "pid", request.param("pid"))));
        server.on("borrow/uploadfile", request -> {
            byte[] file = request.files.get("upload_file");
            if (file == null || file.length == 0) {
                return StubServer.fail("请选择上传的图片");
            }
            JSONArray uploads = list(server, "uploads");
            String url = server.baseUrl() + "images/uploads/" + (uploads.length() + 1) + "_" + request.fileNames.get("upload_file");
            uploads.put(new JSONObject().put("url", url).put("size", file.length)
                    .put("content", Base64.getEncoder().encodeToString(file)));
            return StubServer.ok(url);
        });
        server.on("borrow/apply", request -> apply(server, request));
    }

    private static JSONArray list(StubServer server, String key) throws org.json.JSONException {
        if (!server.db.has(key)) {
            server.db.put(key, new JSONArray());
        }
        return server.db.getJSONArray(key);
    }

    private static String name(StubServer server, String list, String id) throws org.json.JSONException {
        JSONArray found = server.where(list, "id", id);
        return found.length() == 0 ? "" : found.getJSONObject(0).getString("name");
    }

    /**
     * A member by token, or a guest with a name and phone, applies; a code sent with it must be the
     * last one sent to that phone. The new application is pending.
     */
    private static JSONObject apply(StubServer server, StubServer.Request request) throws org.json.JSONException {
        JSONObject member = request.member();
        String memberName = request.param("member_name");
        String phone = request.param("phone");
        if (member == null && (memberName.isEmpty() || phone.isEmpty())) {
            return StubServer.fail("请先登录或填写借款人姓名和手机号码");
        }
        list(server, "sms_codes");
        JSONArray sent = server.where("sms_codes", "phone", phone);
        String code = sent.length() == 0 ? null : sent.getJSONObject(sent.length() - 1).getString("code");
        if (request.params.containsKey("code") && !request.param("code").equals(code)) {
            return StubServer.fail("验证码错误");
        }
        JSONArray applications = list(server, "applications");
        int id = 1;
        for (int i = 0; i < applications.length(); i++) {
            id = Math.max(id, applications.getJSONObject(i).optInt("id") + 1);
        }
        String category = name(server, "borrow_types", request.param("category_id"));
        String areas = (name(server, "provinces", request.param("province")) + " "
                + name(server, "cities", request.param("city"))).trim();
        applications.put(new JSONObject()
                .put("id", id)
                .put("member_id", member == null ? 0 : member.getInt("id"))
                .put("name", request.param("name"))
                .put("type", request.param("type").isEmpty() ? "个人借款" : request.param("type"))
                .put("member_name", memberName.isEmpty() ? member.getString("name") : memberName)
                .put("phone", phone.isEmpty() ? member.getString("phone") : phone)
                .put("email", request.param("email"))
                .put("company", request.param("company"))
                .put("amount", request.param("amount"))
                .put("period", request.param("period"))
                .put("period_name", request.param("period") + (category.contains("天") ? "天" : "个月"))
                .put("apr", request.param("apr"))
                .put("areas", areas)
                .put("contents", request.param("contents"))
                .put("status", 1)
                .put("status_name", "待审核")
                .put("add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .put("remark", "")
                .put("attachment_ids_url", request.param("attachment_ids_url"))
                .put("category_id", request.param("category_id"))
                .put("province", request.param("province"))
                .put("city", request.param("city")));
        return StubServer.ok(new JSONObject().put("id", id));
    }
}
