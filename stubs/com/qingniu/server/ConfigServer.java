package com.qingniu.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.yl.pack.YLPacker;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the maker's configuration server that HttpClient talks to, on the JDK's
 * HttpServer at a free loopback port. It answers:
 * <ul>
 * <li>GET /config?appId=…: the configuration put for that appId with "code": "20000" added,
 * packed by YLPacker; {"code": "50000"}, packed, for an unknown appId</li>
 * <li>POST /device/register with the form fields appId, mac and modelId: {"code": "20000"} and
 * the mac is kept for a known appId, {"code": "50000"} otherwise</li>
 * </ul>
 */
public class ConfigServer {
    private final HttpServer server;
    private final Map<String, String> configs = new ConcurrentHashMap<>();
    private final List<String> registeredMacs = new CopyOnWriteArrayList<>();
    private final AtomicInteger requestCount = new AtomicInteger();

    private ConfigServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/config", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String config = configs.get(String.valueOf(form(exchange.getRequestURI().getRawQuery()).get("appId")));
                respond(exchange, YLPacker.pack(config == null ? code("50000") : config));
            }
        });
        server.createContext("/device/register", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> fields = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                boolean known = configs.containsKey(String.valueOf(fields.get("appId")));
                if (known) {
                    registeredMacs.add(fields.get("mac"));
                }
                respond(exchange, code(known ? "20000" : "50000"));
            }
        });
        server.start();
    }

    public static ConfigServer start() throws IOException {
        return new ConfigServer();
    }

    /**
     * The base address to put into HttpClient's setting.
     */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * @param configJson the init file's JSON (see FileDataParser) to serve for appId
     */
    public void putConfig(String appId, String configJson) throws JSONException {
        configs.put(appId, new JSONObject(configJson).put("code", "20000").toString());
    }

    public int getRequestCount() {
        return requestCount.get();
    }

    public List<String> getRegisteredMacs() {
        return registeredMacs;
    }

    public void stop() {
        server.stop(0);
    }

    private void respond(HttpExchange exchange, String body) throws IOException {
        requestCount.incrementAndGet();
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String code(String code) {
        return "{\"code\":\"" + code + "\"}";
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (text == null) {
            return fields;
        }
        for (String pair : text.split("&")) {
            int split = pair.indexOf('=');
            if (split > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, split), "UTF-8"),
                        URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
            }
        }
        return fields;
    }
}
