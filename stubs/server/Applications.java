// Part of the stand-in server: the members' loan applications, listed and shown.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

class Applications {

    static void register(StubServer server) throws java.io.IOException {
        server.load("applications.json");
        server.on("myloan/application/list", request -> {
            JSONObject member = request.member();
            if (member == null) {
                return StubServer.fail("请先登录");
            }
            JSONArray own = server.where("applications", "member_id", member.get("id"));
            JSONArray newestFirst = new JSONArray();
            for (int i = own.length() - 1; i >= 0; i--) {
                newestFirst.put(own.get(i));
            }
            return StubServer.ok(StubServer.page(newestFirst, request));
        });
        server.on("myloan/application/details", request -> {
            JSONObject member = request.member();
            JSONArray found = server.where("applications", "id", request.param("id"));
            if (member == null || found.length() == 0
                    || found.getJSONObject(0).getInt("member_id") != member.getInt("id")) {
                return StubServer.fail("借款申请不存在");
            }
            return StubServer.ok(found.getJSONObject(0));
        });
    }
}
