/*
 * Stand-in for the game's payment server: an HTTP server on a loopback port that holds the stores
 * and transactions it is given. GET /pay/stores gives the stores; GET /pay/purchases the
 * unconsumed transactions, or all of them with ?history=true; POST /pay/purchases {"txid": ...}
 * marks that transaction consumed with a cts and returns it. An unknown txid gets 404 and a
 * request without a Bearer token 401, each with a JSON body holding code, msg and refId.
 */
package com.zenberix.fungi.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentServer {

    private final JSONArray mStores;
    private final JSONArray mTransactions;
    private HttpServer mServer;

    public PaymentServer(JSONArray stores, JSONArray transactions) {
        mStores = stores;
        mTransactions = transactions;
    }

    /**
     * Starts on a free loopback port and returns the server's base URL.
     */
    public String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/pay/", exchange -> {
            try {
                handle(exchange);
            } catch (JSONException e) {
                exchange.sendResponseHeaders(400, -1);
            } finally {
                exchange.close();
            }
        });
        mServer.start();
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException, JSONException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            send(exchange, 401, error(1401, "Not authorized."));
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (path.equals("/pay/stores") && method.equals("GET")) {
            send(exchange, 200, mStores.toString());
        } else if (path.equals("/pay/purchases") && method.equals("GET")) {
            boolean history = "history=true".equals(exchange.getRequestURI().getQuery());
            JSONArray result = new JSONArray();
            for (int i = 0; i < mTransactions.length(); i++) {
                JSONObject txn = mTransactions.getJSONObject(i);
                if (history || !txn.getBoolean("consumed")) {
                    result.put(txn);
                }
            }
            send(exchange, 200, result.toString());
        } else if (path.equals("/pay/purchases") && method.equals("POST")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String txid = new JSONObject(body).getString("txid");
            for (int i = 0; i < mTransactions.length(); i++) {
                JSONObject txn = mTransactions.getJSONObject(i);
                if (txn.getString("txid").equals(txid)) {
                    txn.put("consumed", true);
                    txn.put("cts", new Timestamp(System.currentTimeMillis()).toString());
                    send(exchange, 200, txn.toString());
                    return;
                }
            }
            send(exchange, 404, error(1404, "Transaction not found: " + txid));
        } else {
            send(exchange, 404, error(1000, "No such endpoint."));
        }
    }

    private static String error(long code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg)
                .put("refId", UUID.randomUUID().toString()).toString();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
