// Stand-in for the app's backend server: answers every endpoint of UrlConstants from state held in
// memory, seeded from the JSON files beside it, in the signed protocol of CreateCode.
package server;

import com.example.encryptionpackages.CreateCode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StubServer {

    public interface Endpoint {
        JSONObject handle(Request request) throws Exception;
    }

    /** A request's parameters (signed content, form fields, query) and uploaded files. */
    public class Request {
        public final Map<String, String> params = new HashMap<String, String>();
        public final Map<String, byte[]> files = new HashMap<String, byte[]>();
        public final Map<String, String> fileNames = new HashMap<String, String>();

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** The member the login_token belongs to, or null. */
        public JSONObject member() {
            return tokens.get(param("login_token"));
        }
    }

    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
    private final Map<String, JSONObject> tokens = new HashMap<String, JSONObject>();
    private final List<String> seeds = new ArrayList<String>();
    /** The whole state: each seed file's keys, changed by the requests. */
    public JSONObject db = new JSONObject();

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        Members.register(this);
        Applications.register(this);
        Mall.register(this);
        RedBags.register(this);
        Borrow.register(this);
        MyLoans.register(this);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(Integer.parseInt(System.getProperty("port", "8080")));
        server.start();
        System.out.println("stand-in server at " + server.baseUrl());
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put("/" + path, endpoint);
    }

    /** Adds the keys of a seed file beside this class to the state. */
    public void load(String seed) throws IOException {
        seeds.add(seed);
        merge(seed);
    }

    /** Puts the state back to the seed files and forgets every login. */
    public synchronized void reset() throws IOException {
        db = new JSONObject();
        tokens.clear();
        for (String seed : seeds) {
            merge(seed);
        }
    }

    private void merge(String seed) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream(seed)) {
            JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                db.put(key, json.get(key));
            }
        } catch (org.json.JSONException e) {
            throw new IOException(seed, e);
        }
    }

    public String login(JSONObject member) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, member);
        return token;
    }

    public static JSONObject ok(Object data) throws org.json.JSONException {
        return new JSONObject().put("result", "success").put("description", "").put("data", data);
    }

    public static JSONObject fail(String description) throws org.json.JSONException {
        return new JSONObject().put("result", "error").put("description", description).put("data", new JSONObject());
    }

    /** One page of a list, as every paged endpoint answers it: page from 1, epage items a page. */
    public static JSONObject page(JSONArray items, Request request) throws org.json.JSONException {
        int page = Math.max(1, request.intParam("page", 1));
        int epage = Math.max(1, request.intParam("epage", 10));
        JSONArray slice = new JSONArray();
        for (int i = (page - 1) * epage; i < Math.min(items.length(), page * epage); i++) {
            slice.put(items.get(i));
        }
        int totalPages = (items.length() + epage - 1) / epage;
        return new JSONObject().put("total_pages", totalPages).put("total", items.length()).put("items", slice);
    }

    /** The items of a seeded list whose field equals the value. */
    public JSONArray where(String list, String field, Object value) throws org.json.JSONException {
        JSONArray all = db.getJSONArray(list);
        JSONArray found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (String.valueOf(value).equals(all.getJSONObject(i).optString(field))) {
                found.put(all.get(i));
            }
        }
        return found;
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        byte[] reply;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            String path = exchange.getRequestURI().getPath();
            Endpoint endpoint = endpoints.get(path);
            Request request = parse(exchange);
            if (path.startsWith("/images/")) {
                type = "image/png";
                reply = upload(path);
                if (reply == null) {
                    try (InputStream in = StubServer.class.getResourceAsStream("placeholder.png")) {
                        reply = in.readAllBytes();
                    }
                }
            } else if (endpoint == null) {
                status = 404;
                reply = "{}".getBytes(StandardCharsets.UTF_8);
            } else if (!request.params.containsKey("ixsara") || !signed(request)) {
                reply = sign(fail("签名错误"));
            } else {
                reply = sign(endpoint.handle(request));
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = ("{\"error\": " + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** The bytes of the uploaded file that the path names, or null. */
    private byte[] upload(String path) throws org.json.JSONException {
        JSONArray uploads = db.optJSONArray("uploads");
        for (int i = 0; uploads != null && i < uploads.length(); i++) {
            if (uploads.getJSONObject(i).getString("url").endsWith(path)) {
                return Base64.getDecoder().decode(uploads.getJSONObject(i).getString("content"));
            }
        }
        return null;
    }

    private boolean signed(Request request) throws org.json.JSONException {
        String content = request.params.get("ixsara");
        if (!CreateCode.p2sXmdy(content).equals(request.params.get("xmdy"))) {
            return false;
        }
        JSONObject json = new JSONObject(new String(Base64.getDecoder().decode(content), StandardCharsets.UTF_8));
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            request.params.put(key, json.optString(key));
        }
        return true;
    }

    private static byte[] sign(JSONObject content) throws org.json.JSONException {
        String ixsara = CreateCode.p2sIxsara(content.toString());
        return new JSONObject().put("ixsara", ixsara).put("xmdy", CreateCode.p2sXmdy(ixsara))
                .toString().getBytes(StandardCharsets.UTF_8);
    }

    private Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            form(query, request);
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (contentType.startsWith("multipart/form-data")) {
            multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), request);
        } else {
            form(new String(body, StandardCharsets.UTF_8), request);
        }
        return request;
    }

    private static void form(String text, Request request) {
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                request.params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void multipart(byte[] body, String boundary, Request request) {
        byte[] delimiter = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(body, headersEnd + 4, next - 2 - (headersEnd + 4));
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                request.files.put(name, content.toByteArray());
                request.fileNames.put(name, fileName);
            } else if (name != null) {
                request.params.put(name, new String(content.toByteArray(), StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int from = at + name.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
