/*
 * Stand-in for the app's JSON API server, for the start example and the tests: a JDK HttpServer
 * on api_root's port. It checks each request's sign, serves the app settings and versions of
 * stubs/server/data.json, and keeps users, tokens and operation logs in memory.
 */
package com.valnolin.mela.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valnolin.mela.config.MiUri;
import com.valnolin.mela.work.app.http.HttpSign;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer implements HttpHandler {
    public final JSONObject data;
    private final HttpServer server;
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, JSONObject> tokens = new HashMap<>();

    /** Listens on the port of the app's api_root. */
    public ApiServer() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(MiUri.API_ROOT).getPort()), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getQuery();
        int status = 200;
        JSONObject answer = null;
        try {
            if (query == null || !query.contains("sign=" + HttpSign.sign(body))) {
                status = 403;
            } else {
                answer = answer(exchange.getRequestURI().getPath(), body.isEmpty() ? new JSONObject() : new JSONObject(body));
                status = answer == null ? 404 : 200;
            }
        } catch (JSONException e) {
            status = 400;
        }
        byte[] out = (answer == null ? "" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject answer(String path, JSONObject request) throws JSONException {
        switch (path) {
            case "/app/info": {
                JSONObject app = data.getJSONObject("apps").optJSONObject(request.optString("AppID"));
                return app == null ? failure(404, "no such app") : new JSONObject().put("code", 0).put("app", app);
            }
            case "/app/upgrade": {
                JSONArray versions = data.getJSONArray("versions");
                JSONObject newest = versions.getJSONObject(0);
                for (int i = 1; i < versions.length(); i++) {
                    if (versions.getJSONObject(i).getInt("version_code") > newest.getInt("version_code")) {
                        newest = versions.getJSONObject(i);
                    }
                }
                return new JSONObject(newest.toString()).put("code", 0);
            }
            case "/user/signup": {
                String name = request.getString("username");
                if (users.containsKey(name)) {
                    return new JSONObject().put("status", "Username Repeat!");
                }
                users.put(name, new JSONObject().put("id", String.valueOf(users.size() + 1)).put("username", name)
                        .put("email", request.getString("email")).put("password", request.getString("password")));
                return new JSONObject().put("status", "success!");
            }
            case "/user/login": {
                JSONObject user = users.get(request.optString("username"));
                if (user == null || !user.getString("password").equals(request.optString("password"))) {
                    return failure(1, "用户名或密码错误");
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, user);
                return userAnswer(user).put("token", token);
            }
            case "/qry/exec": {
                JSONObject user = tokens.get(request.optString("token"));
                if (user == null) {
                    return failure(401, "请先登录");
                }
                if (!user.has("logs")) {
                    user.put("logs", new JSONArray());
                }
                user.getJSONArray("logs").put(request);
                return userAnswer(user);
            }
            default:
                return null;
        }
    }

    private static JSONObject userAnswer(JSONObject user) throws JSONException {
        return new JSONObject().put("code", 0).put("id", user.get("id")).put("username", user.get("username"))
                .put("email", user.get("email"));
    }

    private static JSONObject failure(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }
}
