/*
 * Stand-in for the node that answers cyretra_getAccount, which can't be had here: a JSON-RPC 2.0
 * server over HTTP on loopback, on a free port, answering with the account states its caller sets.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers JSON-RPC requests on the loopback port that url reports, using the account states put in
 * by set.
 */
public final class NodeStub {
    private final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    private final HttpServer server;

    public NodeStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void set(String address, boolean enabled, long delaySecs, String... pendingSends) throws Exception {
        accounts.put(address, new JSONObject().put("type_k_enabled", enabled)
                .put("type_k_delay_secs", delaySecs).put("type_k_pending_sends", new JSONArray(pendingSends)));
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        JSONObject reply = new JSONObject();
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply.put("jsonrpc", "2.0").put("id", request.opt("id"));
            JSONObject state = accounts.get(request.getJSONArray("params").optString(0));
            if (!"cyretra_getAccount".equals(request.optString("method"))) {
                reply.put("error", new JSONObject().put("code", -32601).put("message", "Method not found"));
            } else if (state == null) {
                reply.put("error", new JSONObject().put("code", -32602).put("message", "Unknown account"));
            } else {
                reply.put("result", state);
            }
        } catch (Exception e) {
            // Unparsable JSON or a missing params array fails the exchange here, where JSON-RPC
            // 2.0 answers with an error object.
            throw new IOException(e);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
