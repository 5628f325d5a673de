/*
 * The stand-in server (stubs/server): a small HTTP server on 127.0.0.1 that replaces the app's
 * backend here. The hosts file of the tests and of the start points every server name the app
 * uses at this machine; this server listens on the ports those URLs name and answers each path
 * from the state it keeps in memory (see Backend).
 */
package com.zalrobex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInServer implements HttpHandler {

    /** The ports the app's URLs name: 80, 81, 8080 and the user handler's 9090. */
    public static final int[] PORTS = {80, 81, 8080, 9090};

    private static StandInServer sRunning;

    public final Backend backend = new Backend();
    /** Requests being answered now, and when the last one ended (for "wait until quiet"). */
    public final AtomicInteger inFlight = new AtomicInteger();
    public volatile long lastAnswered;
    private final List<HttpServer> mServers = new ArrayList<HttpServer>();

    /** Starts the server once for this process, or hands back the one already running. */
    public static synchronized StandInServer start() throws Exception {
        if (sRunning == null) {
            StandInServer server = new StandInServer();
            for (int port : PORTS) {
                HttpServer http = HttpServer.create(
                        new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
                http.createContext("/", server);
                http.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stand-in server");
                    t.setDaemon(true);
                    return t;
                }));
                http.start();
                server.mServers.add(http);
            }
            sRunning = server;
        }
        return sRunning;
    }

    @Override
    public void handle(HttpExchange exchange) {
        inFlight.incrementAndGet();
        try {
            Request request = new Request(exchange);
            Object reply;
            synchronized (backend) {
                reply = backend.answer(request);
            }
            byte[] body;
            String type;
            int status = 200;
            if (reply == null) {
                status = 404;
                body = new byte[0];
                type = "text/plain";
            } else if (reply instanceof byte[]) {
                body = (byte[]) reply;
                type = "application/octet-stream";
            } else {
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
                type = reply instanceof JSONObject || reply instanceof JSONArray
                        ? "application/json; charset=utf-8" : "text/plain; charset=utf-8";
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // the client has gone
            }
        } finally {
            exchange.close();
            lastAnswered = System.currentTimeMillis();
            inFlight.decrementAndGet();
        }
    }
}
