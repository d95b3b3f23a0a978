package com.rennero.sam;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SAM server, on loopback: GET /contacts?phone_number=N answers that contact's JSON from the
 * contacts file (404 for a number it doesn't hold); POST /call_history takes a JSON array of call entries and
 * prints and keeps each. A request without an authToken header is refused (401). Usage: SamServer PORT CONTACTS_JSON
 */
public class SamServer {
    public static final List<JSONObject> callHistory = new CopyOnWriteArrayList<>();

    public static HttpServer start(int port, String contactsFile) throws IOException, JSONException {
        JSONObject contacts = new JSONObject(new String(Files.readAllBytes(Paths.get(contactsFile)), StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/contacts", exchange -> {
            if (refused(exchange)) return;
            String number = URLDecoder.decode(exchange.getRequestURI().getRawQuery().replaceFirst("^phone_number=", ""), "UTF-8");
            JSONObject contact = contacts.optJSONObject(number);
            System.out.println("SAM: lookup " + number + (contact == null ? " (unknown)" : ""));
            answer(exchange, contact == null ? 404 : 200, contact == null ? "{}" : contact.toString());
        });
        server.createContext("/call_history", exchange -> {
            if (refused(exchange)) return;
            try {
                JSONArray entries = new JSONArray(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                for (int i = 0; i < entries.length(); i++) {
                    System.out.println("SAM: call history " + entries.getJSONObject(i));
                    callHistory.add(entries.getJSONObject(i));
                }
                answer(exchange, 200, "{}");
            } catch (JSONException e) {
                answer(exchange, 400, "{}");
            }
        });
        server.start();
        return server;
    }

    private static boolean refused(HttpExchange exchange) throws IOException {
        String authToken = exchange.getRequestHeaders().getFirst("authToken");
        if (authToken == null || authToken.isEmpty()) {
            answer(exchange, 401, "{}");
            return true;
        }
        return false;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream outputStream = exchange.getResponseBody()) {
            outputStream.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), args[1]);
        System.out.println("SAM stand-in listening on http://127.0.0.1:" + args[0]);
    }
}
