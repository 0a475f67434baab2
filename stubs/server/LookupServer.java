// Stand-in for the caller-ID lookup service, which cannot be had here. It answers the app's
// GET /lookup?code=CC&number=NNN from a plain file of known numbers, one a line:
//   country code|number|name|email|image URL
// with {"status_code":"1","info":{"name":…,"email":…,"image":…}} for a known number and
// {"status_code":"0"} for any other. Start: java stubs/server/LookupServer.java PORT FILE
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class LookupServer {

    public static HttpServer start(int port, String file) throws IOException {
        final Map<String, String[]> known = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\\|", -1);
            if (!line.startsWith("#") && fields.length == 5) {
                known.put(key(fields[0], fields[1]), fields);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/lookup", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = new HashMap<>();
                String raw = exchange.getRequestURI().getRawQuery();
                for (String pair : raw == null ? new String[0] : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
                String[] entry = known.get(key(query.get("code"), query.get("number")));
                String body = entry == null ? "{\"status_code\":\"0\"}"
                        : "{\"status_code\":\"1\",\"info\":{\"name\":" + json(entry[2]) + ",\"email\":"
                        + json(entry[3]) + ",\"image\":" + json(entry[4]) + "}}";
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        return server;
    }

    // Numbers match on their digits alone: "+44" and "44", "20 7946 0000" and "2079460000".
    private static String key(String code, String number) {
        return (code == null ? "" : code.replaceAll("[^0-9]", "")) + "|"
                + (number == null ? "" : number.replaceAll("[^0-9]", ""));
    }

    private static String json(String text) {
        return "\"" + text.trim().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Lookup server: http://localhost:" + args[0] + "/lookup answering from " + args[1]);
    }
}
