/* Local stand-in for the belbelix reward-popup service (stories, claims, error events), which cannot be had here. */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the SDK on 127.0.0.1 over plain http (point it here with Settings.setServerUrl("http://127.0.0.1:PORT")):
 * POST /api/v1/stories/ gets 201 with the popup page belbelix-story.html, its heading the story's headline, or 201
 * with an empty body (no popup) once the user it names (user_hash) has claimed a reward: one reward a user;
 * POST /api/v1/claims/ gets 201 with {"id":n} and is kept, or 400 when it names no e-mail address;
 * POST /events/sdk_error is kept and gets 201. Bodies are kept as the JSON text the SDK sent.
 */
public class BelbelixServer {

    public static final List<String> stories = Collections.synchronizedList(new ArrayList<String>());
    public static final List<String> claims = Collections.synchronizedList(new ArrayList<String>());
    public static final List<String> errors = Collections.synchronizedList(new ArrayList<String>());

    public static HttpServer start(int port) throws IOException {
        final String page = new String(Http.read(BelbelixServer.class.getResourceAsStream("belbelix-story.html")), "UTF-8");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v1/stories/", exchange -> {
            String story = body(exchange);
            stories.add(story);
            Http.send(exchange, 201, claimed(story) ? new byte[0] : withHeadline(page, story).getBytes("UTF-8"));
        });
        server.createContext("/api/v1/claims/", exchange -> {
            String claim = body(exchange);
            if (!claim.matches(".*\"email\":\"[^\"@]+@[^\"@]+\".*")) {
                Http.send(exchange, 400, "{\"error\":\"an e-mail address is needed\"}".getBytes("UTF-8"));
                return;
            }
            claims.add(claim);
            Http.send(exchange, 201, ("{\"id\":" + claims.size() + "}").getBytes("UTF-8"));
        });
        server.createContext("/events/sdk_error", exchange -> {
            errors.add(body(exchange));
            Http.send(exchange, 201, new byte[0]);
        });
        server.start();
        return server;
    }

    /** Whether the user that a request names has a claim kept already. */
    private static boolean claimed(String request) {
        Matcher user = Pattern.compile("\"user_hash\":\"[^\"]*\"").matcher(request);
        if (!user.find()) {
            return false;
        }
        synchronized (claims) {
            for (String claim : claims) {
                if (claim.contains(user.group())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The page with the headline that a story request names (its JSON escapes undone, HTML-escaped) as its heading. */
    private static String withHeadline(String page, String request) {
        Matcher headline = Pattern.compile("\"headline\":\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(request);
        if (!headline.find()) {
            return page;
        }
        // JSON escapes undone as JSON means them: n, t, r, b and f stand for control characters, u for the
        // character of the four hex digits after it, and any other escaped character (a quote, backslash, slash) for itself
        Matcher escape = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)").matcher(headline.group(1));
        StringBuffer json = new StringBuffer();
        while (escape.find()) {
            String code = escape.group(1);
            int control = "ntrbf".indexOf(code.charAt(0));
            char c = code.length() > 1 ? (char) Integer.parseInt(code.substring(1), 16)
                    : control >= 0 ? "\n\t\r\b\f".charAt(control) : code.charAt(0);
            escape.appendReplacement(json, Matcher.quoteReplacement(String.valueOf(c)));
        }
        escape.appendTail(json);
        String text = json.toString()
                .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        return page.replaceFirst("<h2>.*?</h2>", Matcher.quoteReplacement("<h2>" + text + "</h2>"));
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(Http.read(exchange.getRequestBody()), "UTF-8");
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        start(port);
        System.out.println("belbelix stand-in on http://127.0.0.1:" + port);
    }
}
