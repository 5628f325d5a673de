/*
 * The stand-in server (stubs/server): a small HTTP server on 127.0.0.1 that replaces the app's
 * backend here. The hosts file of the tests and of the start points every server name the app
 * uses at this machine; this server listens on the ports those URLs name (and on 443 for WeChat's
 * https API) and answers each path from the state it keeps in memory (see Backend).
 */
package com.zalrobex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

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
            server.startHttps();
            sRunning = server;
        }
        return sRunning;
    }

    /**
     * WeChat's web API is called over https: port 443 answers too, with a certificate for its host
     * made here by keytool, and this process's HTTPS clients trust that certificate.
     */
    private void startHttps() throws Exception {
        File dir = Files.createTempDirectory("stand-in-tls").toFile();
        File store = new File(dir, "server.p12");
        char[] password = "stand-in".toCharArray();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=api.weixin.qq.com", "-ext", "SAN=dns:api.weixin.qq.com",
                "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "stand-in", "-keypass", "stand-in").inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(store), password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        mServers.add(https);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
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
