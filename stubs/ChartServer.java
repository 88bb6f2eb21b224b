// Stands in for the app's report server, which can't be had here. It answers the app's requests
// from the data files beside it: the hospitals (hospitals.json), the logins (users.txt: hospital id,
// user name and password on a line, checked against the form posted to login.do) and each hospital's
// menu (menu-<id>.json, whose reports get a url back at this server), and a small page for each
// report. Run it alone: java stubs/ChartServer.java
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ChartServer {

    static final Path DATA = Path.of("stubs");
    static final String REPORT = "http://app.example:8080/Smartchartswechart/report.do?name=";
    static final Pattern REPORT_ITEM = Pattern.compile("\\{\\s*\"name\"\\s*:\\s*\"([^\"]+)\"\\s*\\}");

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(8080), 0);
        server.createContext("/Smartchartswechart/getuser.do", exchange -> {
            try {
                // -Dchartserver.delay=MS: the hospitals come that much later, as over a slow network.
                Thread.sleep(Long.getLong("chartserver.delay", 0));
            } catch (InterruptedException e) {
            }
            answer(exchange, "application/json", Files.readString(DATA.resolve("hospitals.json")));
        });
        server.createContext("/Smartchartswechart/login.do",
                exchange -> answer(exchange, "application/json", login(fields(new String(exchange.getRequestBody().readAllBytes(), UTF_8)))));
        server.createContext("/Smartchartswechart/report.do", exchange -> {
            String name = fields(exchange.getRequestURI().getRawQuery()).get("name");
            answer(exchange, "text/html", "<html><head><title>" + name + "</title></head><body><h1>" + name
                    + "</h1></body></html>");
        });
        server.start();
        System.out.println("ChartServer on port 8080");
    }

    // A hospital's menu when the three match a line of users.txt, else "error".
    static String login(Map<String, String> query) throws IOException {
        String user = query.get("hospitalId") + " " + query.get("username") + " " + query.get("password");
        for (String line : Files.readAllLines(DATA.resolve("users.txt"))) {
            if (line.trim().equals(user)) {
                String menu = Files.readString(DATA.resolve("menu-" + query.get("hospitalId") + ".json"));
                return REPORT_ITEM.matcher(menu).replaceAll(item -> Matcher.quoteReplacement("{\"name\":\""
                        + item.group(1) + "\",\"url\":\"" + REPORT + URLEncoder.encode(item.group(1), UTF_8) + "\"}"));
            }
        }
        return "error";
    }

    // The fields of a url's query or of a form.
    static Map<String, String> fields(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return query;
    }

    static void answer(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
