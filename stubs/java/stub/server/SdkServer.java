// Stand-in for the publisher's SDK server (game, sign-in and payment server): a small HTTP
// server on 127.0.0.1 with an ephemeral port, for the example run and the tests. Answers are
// computed from the requests; nothing is canned.
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zty.sdk.utils.Rsa;

public class SdkServer {
    private final HttpServer server;
    /** Every request body received, by path, in order. */
    private final Map<String, List<String>> received = new HashMap<String, List<String>>();
    private final Map<String, String> usersByDevice = new HashMap<String, String>();
    /** Accounts by user id: usn, and the password once bound or registered (a guest has none). */
    private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
    private final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();
    private int nextDevice = 1;
    private int nextUser = 1000;
    private int nextOrder = 1;

    public SdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<String> received(String path) {
        List<String> list = received.get(path);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        String answer;
        int status = 200;
        synchronized (this) {
            if (!received.containsKey(path)) {
                received.put(path, new ArrayList<String>());
            }
            received.get(path).add(body);
            if (path.equals("/crash")) {
                answer = body.contains("filename=") ? "ok" : null;
            } else if (path.endsWith(".html")) {
                answer = "<html><body>" + path.substring(1) + "</body></html>";
            } else {
                JSONObject request = body.startsWith("{") ? JSON.parseObject(body) : null;
                answer = request == null ? null : answer(path, request);
            }
        }
        if (answer == null) {
            status = 400;
            answer = "bad request";
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type",
                (path.endsWith(".html") ? "text/html" : "application/json") + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String answer(String path, JSONObject request) {
        JSONObject answer = new JSONObject();
        if (path.equals("/init")) {
            String deviceId = request.getString("device_id");
            answer.put("deviceId", deviceId == null || deviceId.isEmpty() ? "dev" + nextDevice++ : deviceId);
        } else if (path.equals("/login")) {
            String deviceId = request.getString("device_id");
            if (deviceId == null || deviceId.isEmpty()) {
                return refuse("Login failed: no device id");
            }
            if (!usersByDevice.containsKey(deviceId)) {
                usersByDevice.put(deviceId, newUser(null, null));
            }
            loggedIn(answer, usersByDevice.get(deviceId), deviceId);
        } else if (path.equals("/register")) {
            String name = request.getString("username");
            if (taken(name)) {
                return refuse("The account name " + name + " is taken");
            }
            String userId = newUser(name, request.getString("password"));
            usersByDevice.put(request.getString("device_id"), userId);
            loggedIn(answer, userId, request.getString("device_id"));
        } else if (path.equals("/bind") || path.equals("/password")) {
            JSONObject user = users.get(request.getString("user_id"));
            String name = request.getString("username");
            if (user == null) {
                return refuse("No such account");
            } else if (path.equals("/bind")) {
                if (user.getString("password") != null) {
                    return refuse("This account is already bound");
                } else if (taken(name)) {
                    return refuse("The account name " + name + " is taken");
                }
                user.put("usn", name);
                user.put("password", request.getString("password"));
                answer.put("usn", name);
            } else if (user.getString("password") == null) {
                return refuse("Bind this guest account before changing its password");
            } else if (!user.getString("password").equals(request.getString("old_password"))) {
                return refuse("Wrong old password");
            } else {
                user.put("password", request.getString("new_password"));
            }
            answer.put("result", "1");
        } else if (path.equals("/order")) {
            JSONObject order = new JSONObject();
            String product = request.getString("product_id");
            String price = request.getString("price");
            if (request.getString("user_id") == null || product == null || product.isEmpty()
                    || price == null || !price.matches("\\d+(\\.\\d+)?")) {
                order.put("result", "0");
            } else {
                String payNo = "P" + nextOrder++;
                order.put("result", "1");
                order.put("pay_no", payNo);
                order.put("product_id", product);
                order.put("sign", Rsa.getMD5(payNo + product + price));
                order.put("publicKey", "none");
                JSONObject kept = new JSONObject();
                kept.put("product_id", product);
                kept.put("price", price);
                orders.put(payNo, kept);
            }
            answer.put("orderInfo", order);
        } else if (path.equals("/verify")) {
            String receipt = request.getString("receipt");
            if (receipt == null || !receipt.startsWith("{")) {
                return null;
            }
            JSONObject purchase = JSON.parseObject(receipt);
            JSONObject order = orders.get(purchase.getString("obfuscatedProfileId"));
            if (order != null && order.getString("product_id").equals(purchase.getString("productId"))) {
                answer.put("msg", "购买成功");
                answer.put("revenue", order.getString("price"));
            } else {
                answer.put("msg", "Unknown order");
                answer.put("revenue", "0");
            }
            answer.put("currency", "USD");
        } else {
            answer.put("result", "1");
        }
        return answer.toJSONString();
    }

    private String newUser(String name, String password) {
        String userId = String.valueOf(nextUser++);
        JSONObject user = new JSONObject();
        user.put("usn", name != null ? name : "guest" + userId);
        user.put("password", password);
        users.put(userId, user);
        return userId;
    }

    private boolean taken(String name) {
        for (JSONObject user : users.values()) {
            if (user.getString("usn").equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** A login answer: the account as it now stands; needUpgrade while it has no password. */
    private void loggedIn(JSONObject answer, String userId, String deviceId) {
        JSONObject user = users.get(userId);
        answer.put("result", "1");
        answer.put("userId", userId);
        answer.put("sign", Rsa.getMD5(userId + deviceId));
        answer.put("usn", user.getString("usn"));
        answer.put("isauto", 1);
        answer.put("needUpgrade", String.valueOf(user.getString("password") == null));
    }

    private static String refuse(String msg) {
        JSONObject answer = new JSONObject();
        answer.put("result", "0");
        answer.put("msg", msg);
        return answer.toJSONString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        return out.toString("UTF-8");
    }
}
