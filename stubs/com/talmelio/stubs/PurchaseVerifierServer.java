// Local replacement of the purchase-validation web service (string purchase_verifier points here,
// http://localhost:8933/validatePurchaseV2). It always refuses: a well-formed form POST with pkg,
// product and token gets body "6" (purchase not valid); anything else gets HTTP 400.
package com.talmelio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Map;

public class PurchaseVerifierServer {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/validatePurchaseV2", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = parseForm(exchange.getRequestBody());
                boolean wellFormed = "POST".equals(exchange.getRequestMethod())
                        && !isEmpty(form.get("pkg")) && !isEmpty(form.get("product")) && !isEmpty(form.get("token"));
                byte[] body = (wellFormed ? "6" : "bad request").getBytes("UTF-8");
                Exchanges.reply(exchange, wellFormed ? 200 : 400, body);
            }
        });
        server.start();
        return server;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        return Exchanges.parameters(bytes.toString("UTF-8"));
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8933);
    }
}
