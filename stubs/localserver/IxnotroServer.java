/*
 * Local stand-in for the com.ixnotro promotion server (an ad service that cannot be had here), plain http on
 * 127.0.0.1. Point the SDK at it with Ixnotro.setServerUrl("http://127.0.0.1:PORT/api/").
 *   /api/lastUpdate?key=K          the data file's modification time (ms): edit the file and clients fetch it again
 *   /api/profileData?key=K         the apps and featured apps of ixnotro-profile.json, their icons on this server
 *   /api/incrementCounter?...      (a click on a promoted app) and /api/incrementRefCounter?... (an install
 *                                  referrer): 200, each request counted
 *   /icon/...                      a small placeholder icon (ixnotro-icon.png)
 * Start: java -cp target/classes localserver.IxnotroServer PORT
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IxnotroServer {

    private static final Map<String, Integer> counts = new ConcurrentHashMap<String, Integer>();

    /** How often a request ("incrementCounter?app_id=1&key=K", "lastUpdate?key=K", ...) came in since start. */
    public static int count(String request) {
        Integer n = counts.get(request);
        return n == null ? 0 : n;
    }

    public static HttpServer start(int port) throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        counts.clear();
        server.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String call = exchange.getRequestURI().getPath().substring("/api/".length());
                String request = call + "?" + exchange.getRequestURI().getQuery();
                Integer n = counts.get(request);
                counts.put(request, n == null ? 1 : n + 1);
                System.out.println("IxnotroServer: " + request + " #" + counts.get(request));

                URL data = IxnotroServer.class.getResource("ixnotro-profile.json");
                if (call.equals("lastUpdate")) {
                    Http.send(exchange, 200, String.valueOf(data.openConnection().getLastModified()).getBytes("UTF-8"));
                } else if (call.equals("profileData")) {
                    String base = "http://127.0.0.1:" + server.getAddress().getPort();
                    Http.send(exchange, 200, new String(Http.read(data.openStream()), "UTF-8").replace("{server}", base)
                            .getBytes("UTF-8"));
                } else if (call.equals("incrementCounter") || call.equals("incrementRefCounter")) {
                    Http.send(exchange, 200, new byte[0]);
                } else {
                    Http.send(exchange, 404, new byte[0]);
                }
            }
        });
        server.createContext("/icon/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                Http.send(exchange, 200, Http.read(IxnotroServer.class.getResourceAsStream("ixnotro-icon.png")));
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        start(port);
        System.out.println("IxnotroServer: http://127.0.0.1:" + port + "/api/");
    }
}
