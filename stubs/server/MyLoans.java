// Part of the stand-in server: the member's loans in each status, their repayment periods, cancel
// and repay.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class MyLoans {

    static void register(StubServer server) throws java.io.IOException {
        server.load("myloans.json");
        server.on("myloan/list", request -> {
            if (request.member() == null) {
                return StubServer.fail("请先登录");
            }
            JSONArray items = new JSONArray();
            double pending = 0;
            for (JSONObject loan : loans(server, request)) {
                if (loan.getString("status").equals(request.param("status"))) {
                    items.put(loanRow(server, loan));
                    pending += loan.getDouble("amount");
                }
            }
            JSONObject data = StubServer.page(items, request);
            if ("1".equals(request.param("status"))) {
                data.put("amount_total", pending);
            }
            return StubServer.ok(data);
        });
        server.on("myloan/cancel", request -> {
            JSONObject loan = loan(server, request, request.param("id"));
            if (loan == null || loan.getInt("status") != 1) {
                return StubServer.fail("该借款不能撤销");
            }
            loan.put("status", -1);
            return StubServer.ok("");
        });
        server.on("myloan/repayinfolist", request -> {
            JSONObject loan = loan(server, request, request.param("id"));
            if (loan == null) {
                return StubServer.fail("借款不存在");
            }
            JSONArray rows = new JSONArray();
            for (JSONObject period : list(server.where("periods", "loan_id", loan.get("id")))) {
                rows.put(periodRow(server, period));
            }
            JSONObject data = StubServer.page(rows, request);
            return StubServer.ok(data.put("repay_list", data.remove("items")));
        });
        server.on("myloan/repayplan", request -> periods(server, request, 0));
        server.on("myloan/payments", request -> periods(server, request, 1));
        server.on("myloan/repaydetails", request -> {
            JSONObject period = period(server, request);
            return period == null ? StubServer.fail("还款计划不存在") : StubServer.ok(periodRow(server, period));
        });
        server.on("myloan/repay", request -> {
            JSONObject period = period(server, request);
            if (period == null) {
                return StubServer.fail("还款计划不存在");
            }
            if (period.getInt("status") == 1) {
                return StubServer.fail("该期已还款");
            }
            period.put("status", 1).put("repay_time_yes", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            JSONObject loan = loan(server, request, period.getString("loan_id"));
            double unpaid = 0;
            for (JSONObject other : list(server.where("periods", "loan_id", loan.get("id")))) {
                unpaid += other.getInt("status") == 1 ? 0 : amount(other);
            }
            period.put("balance_amount", unpaid);
            if (unpaid == 0) {
                loan.put("status", 4);
            }
            return StubServer.ok("");
        });
    }

    /** The member's unpaid (0) periods by due date, or paid (1) ones latest first, paged. */
    private static JSONObject periods(StubServer server, StubServer.Request request, int status) throws JSONException {
        if (request.member() == null) {
            return StubServer.fail("请先登录");
        }
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject loan : loans(server, request)) {
            for (JSONObject period : list(server.where("periods", "loan_id", loan.get("id")))) {
                if (period.getInt("status") == status) {
                    found.add(periodRow(server, period));
                }
            }
        }
        found.sort((a, b) -> status == 0 ? a.optString("repay_dateymd").compareTo(b.optString("repay_dateymd"))
                : b.optString("repay_time_yes").compareTo(a.optString("repay_time_yes")));
        return StubServer.ok(StubServer.page(new JSONArray(found), request));
    }

    private static List<JSONObject> loans(StubServer server, StubServer.Request request) throws JSONException {
        return list(server.where("loans", "member_id", request.member().get("id")));
    }

    private static JSONObject loan(StubServer server, StubServer.Request request, String id) throws JSONException {
        if (request.member() != null) {
            for (JSONObject loan : loans(server, request)) {
                if (loan.getString("id").equals(id)) {
                    return loan;
                }
            }
        }
        return null;
    }

    /** The period the request's id names, if it belongs to one of the member's loans. */
    private static JSONObject period(StubServer server, StubServer.Request request) throws JSONException {
        JSONArray periods = server.where("periods", "id", request.param("id"));
        if (periods.length() == 0 || loan(server, request, periods.getJSONObject(0).getString("loan_id")) == null) {
            return null;
        }
        return periods.getJSONObject(0);
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static double amount(JSONObject period) throws JSONException {
        return period.getDouble("principal") + period.getDouble("interest");
    }

    private static JSONObject loanRow(StubServer server, JSONObject loan) throws JSONException {
        String[] names = {"待审核", "招标中", "还款中", "已结束", "流标"};
        double total = 0;
        double paid = 0;
        for (JSONObject period : list(server.where("periods", "loan_id", loan.get("id")))) {
            total += amount(period);
            paid += period.getInt("status") == 1 ? amount(period) : 0;
        }
        return new JSONObject(loan.toString()).put("status_name", names[loan.getInt("status") - 1])
                .put("amount_total", total > 0 ? total : loan.getDouble("amount")).put("amount_yes", paid);
    }

    private static JSONObject periodRow(StubServer server, JSONObject period) throws JSONException {
        JSONObject loan = server.where("loans", "id", period.get("loan_id")).getJSONObject(0);
        int count = server.where("periods", "loan_id", loan.get("id")).length();
        boolean paid = period.getInt("status") == 1;
        String statusName = paid ? "已还款" : period.getString("late_day").isEmpty() ? "待还款" : "逾期";
        return new JSONObject(period.toString()).put("loan_name", loan.getString("name"))
                .put("period_name", "第" + period.getInt("period_no") + "期/共" + count + "期")
                .put("repay_dateymd", period.getString("repay_date")).put("amount", amount(period))
                .put("status_name", statusName)
                .put("principal_yes", paid ? period.getDouble("principal") : 0)
                .put("interest_yes", paid ? period.getDouble("interest") : 0)
                .put("amount_yes", paid ? amount(period) : 0);
    }
}
