// Part of the stand-in server: the members' red envelopes.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RedBags {

    private static final String[] STATUS_NAMES = {"", "未使用", "已使用", "已过期"};

    static void register(StubServer server) throws java.io.IOException {
        server.load("redbags.json");
        server.on("redpac/listpage", request -> {
            if (request.member() == null) {
                return StubServer.fail("请先登录");
            }
            return StubServer.ok(StubServer.page(envelopes(server, request.member()), request));
        });
        server.on("redpac/coupons", request -> {
            if (request.member() == null) {
                return StubServer.fail("请先登录");
            }
            double amount;
            try {
                amount = Double.parseDouble(request.param("amount"));
            } catch (NumberFormatException e) {
                return StubServer.fail("投资金额有误");
            }
            JSONArray all = envelopes(server, request.member());
            JSONArray usable = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject envelope = all.getJSONObject(i);
                String loan = envelope.optString("loan_id");
                if (envelope.getInt("red_status") == 1 && envelope.getDouble("amount_min") <= amount
                        && (loan.isEmpty() || loan.equals(request.param("loan_id")))) {
                    usable.put(envelope.put("status_name", envelope.get("red_status_name")));
                }
            }
            return StubServer.ok(StubServer.page(usable, request));
        });
    }

    /** The member's envelopes as of now: an unused one past its end_time (seconds) has expired. */
    private static JSONArray envelopes(StubServer server, JSONObject member) throws JSONException {
        JSONArray mine = server.where("redbags", "member_id", member.getInt("id"));
        JSONArray answer = new JSONArray();
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < mine.length(); i++) {
            JSONObject envelope = new JSONObject(mine.getJSONObject(i).toString());
            int status = envelope.getInt("red_status");
            if (status == 1 && envelope.getLong("end_time") < now) {
                status = 3;
            }
            answer.put(envelope.put("red_status", status).put("red_status_name", STATUS_NAMES[status])
                    .put("member_name", member.getString("name")));
        }
        return answer;
    }
}
