// Part of the stand-in server: the members and their login.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

class Members {

    static void register(StubServer server) throws java.io.IOException {
        server.load("members.json");
        server.on("member/login", request -> {
            JSONArray members = server.where("members", "phone", request.param("phone"));
            if (members.length() == 0) {
                return StubServer.fail("该手机号未注册");
            }
            JSONObject member = members.getJSONObject(0);
            if (!member.getString("password").equals(request.param("password"))) {
                return StubServer.fail("密码错误");
            }
            return StubServer.ok(new JSONObject().put("login_token", server.login(member)));
        });
    }
}
