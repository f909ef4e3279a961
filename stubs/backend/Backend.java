// Stand-in for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1
// answering the paths of com.fx5531.http.JarvisService from backend.properties beside it (the
// three channel lists, users by uid, and login). Run it with the JDK alone:
//   java stubs/backend/Backend.java PORT [DATA_FILE]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Backend {
    private static final String[] USER_FIELDS = {"uid", "userName", "cupw", "ran", "pic", "sex", "time"};
    private static final String REFUSAL = "{\"sucess\":\"error\"}";
    private static final Properties data = new Properties();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String file = args.length > 1 ? args[1] : "stubs/backend/backend.properties";
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(file)), StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/Api/classTNews", exchange -> reply(exchange, channels("news")));
        server.createContext("/Api/classTShip", exchange -> reply(exchange, channels("ship")));
        server.createContext("/Api/classTCompany", exchange -> reply(exchange, channels("company")));
        server.createContext("/Api/user", exchange -> {
            String uid = form(exchange.getRequestURI().getRawQuery()).get("uid");
            reply(exchange, uid != null && data.containsKey("user." + uid + ".userName") ? user(uid) : REFUSAL);
        });
        server.createContext("/Api/login", exchange -> {
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String uid = uidOf(form.get("userName"));
            boolean known = uid != null && data.getProperty("user." + uid + ".password").equals(form.get("password"));
            reply(exchange, known ? user(uid) : REFUSAL);
        });
        server.start();
        System.out.println("backend stand-in on http://127.0.0.1:" + port + "/");
    }

    /** {"tilte":[…],"url":[…]}: a list's titles and page URLs, paired by index. */
    private static String channels(String list) {
        return "{\"tilte\":" + array(data.getProperty(list + ".titles")) + ",\"url\":" + array(data.getProperty(list + ".urls")) + "}";
    }

    private static String user(String uid) {
        StringBuilder json = new StringBuilder("{\"sucess\":\"sucess\"");
        for (String field : USER_FIELDS) {
            String value = field.equals("uid") ? uid : data.getProperty("user." + uid + "." + field, "");
            json.append(",\"").append(field).append("\":").append(quote(value));
        }
        return json.append("}").toString();
    }

    private static String uidOf(String userName) {
        for (String uid : data.getProperty("users").split(",")) {
            if (data.getProperty("user." + uid + ".userName").equals(userName)) {
                return uid;
            }
        }
        return null;
    }

    private static String array(String values) {
        StringBuilder json = new StringBuilder("[");
        for (String value : values.split("\\|")) {
            json.append(json.length() > 1 ? "," : "").append(quote(value));
        }
        return json.append("]").toString();
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                String[] parts = pair.split("=", 2);
                values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
