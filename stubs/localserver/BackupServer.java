/*
 * Stand-in for the app's own cloud backup server, which cannot be had here (plain http on 127.0.0.1).
 * POST /backup (form: email, data, backup_length, version) stores "<backup_length><data>" under the e-mail and
 * answers "0" (first backup of that e-mail) or "1" (an earlier one replaced); a form without email or data gets a
 * message. POST /restore (form: email) answers the stored backup, or "0" when there is none.
 * The app reaches it through R.string.backup_url_deflater / restore_url_deflater.
 * Start: java -cp target/classes localserver.BackupServer 18931
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BackupServer {

    private static final Map<String, String> BACKUPS = new ConcurrentHashMap<>();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/backup", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = readForm(exchange);
                String email = form.get("email");
                String data = form.get("data");
                if (email == null || email.isEmpty() || data == null || !data.startsWith("[")) {
                    reply(exchange, "The backup needs an e-mail and data.");
                    return;
                }
                String length = form.containsKey("backup_length") ? form.get("backup_length") : "0";
                reply(exchange, BACKUPS.put(email, length + data) == null ? "0" : "1");
            }
        });
        server.createContext("/restore", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String email = readForm(exchange).get("email");
                String backup = email == null ? null : BACKUPS.get(email);
                reply(exchange, backup == null ? "0" : backup);
            }
        });
        server.start();
        return server;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(Http.read(exchange.getRequestBody()), "UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        Http.send(exchange, 200, bytes);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18931;
        start(port);
        System.out.println("BackupServer on http://127.0.0.1:" + port + "/backup and /restore");
    }
}
