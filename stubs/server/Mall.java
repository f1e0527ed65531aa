// Part of the stand-in server: the points mall's goods, their details and the exchange.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

class Mall {

    static void register(StubServer server) throws java.io.IOException {
        server.load("mall.json");
        server.on("mall/goods/list", request -> {
            String menuid = request.param("menuid");
            JSONArray goods = menuid.isEmpty() ? server.db.getJSONArray("goods") : server.where("goods", "menuid", menuid);
            JSONArray items = new JSONArray();
            for (int i = 0; i < goods.length(); i++) {
                JSONObject item = goods.getJSONObject(i);
                items.put(new JSONObject().put("id", item.get("id")).put("name", item.get("name"))
                        .put("price", item.get("price")).put("stock", item.get("stock"))
                        .put("description", item.get("description"))
                        .put("preview", image(server, item.getJSONArray("images").getString(0))));
            }
            return StubServer.ok(StubServer.page(items, request));
        });
        server.on("mall/goods/getone", request -> {
            JSONArray found = server.where("goods", "id", request.param("id"));
            if (found.length() == 0) {
                return StubServer.fail("商品不存在");
            }
            JSONObject goods = found.getJSONObject(0);
            JSONObject data = new JSONObject(goods.toString());
            JSONArray images = new JSONArray();
            for (int i = 0; i < goods.getJSONArray("images").length(); i++) {
                images.put(new JSONObject().put("imgurl", image(server, goods.getJSONArray("images").getString(i))));
            }
            JSONObject member = request.member();
            return StubServer.ok(data.put("images", images).put("preview", images.getJSONObject(0).get("imgurl"))
                    .put("credit", price(goods)).put("starttime", starttime(goods))
                    .put("user_credit", member == null ? 0 : member.getInt("points")));
        });
        server.on("mall/goods/convert", request -> {
            JSONObject member = request.member();
            if (member == null) {
                return StubServer.fail("请先登录");
            }
            JSONArray found = server.where("goods", "id", request.param("id"));
            if (found.length() == 0) {
                return StubServer.fail("商品不存在");
            }
            JSONObject goods = found.getJSONObject(0);
            int number = request.intParam("number", 0);
            if (number <= 0) {
                return StubServer.fail("请输入兑换数量");
            }
            if (number > goods.getInt("stock")) {
                return StubServer.fail("库存不足");
            }
            for (int i = 1; i <= 2; i++) {
                String title = goods.optString("attr_tit" + i);
                if (!title.isEmpty() && !goods.getJSONArray("attr_value" + i).toString()
                        .contains(JSONObject.quote(request.param("attr_value" + i)))) {
                    return StubServer.fail("请选择" + title);
                }
            }
            int cost = number * price(goods);
            if (cost > member.getInt("points")) {
                return StubServer.fail("积分不足");
            }
            member.put("points", member.getInt("points") - cost);
            goods.put("stock", goods.getInt("stock") - number);
            return StubServer.ok(new JSONObject().put("points", member.getInt("points")).put("stock", goods.getInt("stock")));
        });
    }

    private static String image(StubServer server, String name) {
        return server.baseUrl() + "images/" + name + ".png";
    }

    private static int price(JSONObject goods) throws org.json.JSONException {
        return goods.has("activity_point") ? goods.getInt("activity_point") : goods.getInt("price");
    }

    /** Seconds until the exchange opens: opens_in seconds after the goods' details were first asked for. */
    private static long starttime(JSONObject goods) throws org.json.JSONException {
        if (!goods.has("opens_at")) {
            goods.put("opens_at", System.currentTimeMillis() + goods.optLong("opens_in") * 1000);
        }
        return Math.max(0, (goods.getLong("opens_at") - System.currentTimeMillis() + 999) / 1000);
    }
}
