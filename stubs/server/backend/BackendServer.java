/* Stand-in for the SDK maker's servers (game portal, server map, UDB sign-in service), which can't be
 * reached from here: one small HTTP server on 127.0.0.1 answering from stubs/backend.json. It is made the
 * JVM's HTTP proxy (http.proxyHost/http.proxyPort), so the SDK's own URLs stay; only paths count.
 * Passwords that the sign-in service "sends by SMS" are printed and kept (see sms()). */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BackendServer {
    private static BackendServer sServer;

    private final JSONObject games;
    private final JSONObject accounts;
    private final Map<String, String> sessionKeys = new HashMap<>();
    private final Map<String, String> sms = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextUid = 90000;

    /** Starts the server once for this JVM (data from stubs/backend.json) and makes it the HTTP proxy. */
    public static synchronized BackendServer start() throws Exception {
        if (sServer == null) {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend.json")),
                    StandardCharsets.UTF_8));
            sServer = new BackendServer(data);
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", sServer::handle);
            http.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
        }
        return sServer;
    }

    private BackendServer(JSONObject data) throws Exception {
        games = data.getJSONObject("games");
        accounts = data.getJSONObject("accounts");
    }

    /** The last password sent by SMS to this account, or null. */
    public synchronized String sms(String account) {
        return sms.get(account);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        int code = 200;
        String answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            switch (uri.getPath()) {
                case "/client/gameDetail.do":
                    JSONObject game = games.optJSONObject(query.getOrDefault("game", ""));
                    code = game == null ? 404 : 200;
                    answer = game == null ? "{}" : game.toString();
                    break;
                case "/out/getServerByPartnerServerId.do":
                    answer = serverMap(query.get("gameId"), query.get("partnerServerId")).toString();
                    break;
                case "/udb/login.do":
                    answer = login(request).toString();
                    break;
                case "/udb/regist.do":
                case "/udb/retrieve.do":
                    answer = sendPassword(request.optString("user"), uri.getPath().equals("/udb/regist.do")).toString();
                    break;
                default:
                    code = 404;
                    answer = "{}";
            }
        } catch (Exception e) {
            code = 500;
            answer = "{}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject serverMap(String gameId, String partnerServerId) throws Exception {
        JSONObject game = games.optJSONObject(gameId == null ? "" : gameId);
        String zone = game == null ? null : game.getJSONObject("servers").optString(partnerServerId, null);
        if (zone == null) {
            return new JSONObject().put("status", 404).put("data", new JSONObject());
        }
        return new JSONObject().put("status", 200).put("data", new JSONObject().put("serverId", zone));
    }

    private JSONObject login(JSONObject request) throws Exception {
        String user = request.optString("user");
        JSONObject account = accounts.optJSONObject(user);
        if (account == null) {
            return refuse(404, "账号不存在");
        }
        boolean ok;
        if (request.has("password")) {
            ok = account.getString("password").equals(request.getString("password"));
        } else if (request.has("sessionKey")) {
            ok = request.getString("sessionKey").equals(sessionKeys.get(user));
        } else {
            byte[] ticket = Base64.getDecoder().decode(request.optString("ticket"));
            ok = account.getString("ticket").equals(new String(ticket, StandardCharsets.UTF_8));
        }
        if (!ok) {
            return refuse(401, "密码错误");
        }
        String sessionKey = UUID.randomUUID().toString();
        sessionKeys.put(user, sessionKey);
        JSONObject data = new JSONObject()
                .put("sid", UUID.randomUUID().toString())
                .put("time", String.valueOf(System.currentTimeMillis() / 1000))
                .put("yyuid", account.getLong("yyuid"))
                .put("udbuid", account.getLong("udbuid"))
                .put("account", user)
                .put("uname", user)
                .put("sessionKey", sessionKey)
                .put("payToken", UUID.randomUUID().toString());
        return new JSONObject().put("status", 200).put("data", data);
    }

    /** Registers the number (regist) or resets the account's password, and "sends" the password by SMS. */
    private JSONObject sendPassword(String user, boolean regist) throws Exception {
        if (user.isEmpty()) {
            return refuse(400, "请输入手机号或账号");
        }
        if (regist && accounts.has(user)) {
            return refuse(409, "该号码已注册");
        }
        if (!regist && !accounts.has(user)) {
            return refuse(404, "账号不存在");
        }
        if (regist) {
            long uid = nextUid++;
            accounts.put(user, new JSONObject().put("yyuid", uid).put("udbuid", uid).put("ticket", ""));
        }
        String password = String.format("%06d", random.nextInt(1000000));
        accounts.getJSONObject(user).put("password", password);
        sessionKeys.remove(user);
        sms.put(user, password);
        System.out.println("SMS to " + user + ": your password is " + password);
        return new JSONObject().put("status", 200).put("data", new JSONObject().put("account", user));
    }

    private static JSONObject refuse(int status, String message) throws Exception {
        return new JSONObject().put("status", status).put("message", message);
    }
}
