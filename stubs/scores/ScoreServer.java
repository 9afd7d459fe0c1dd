package scores;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's score server, which cannot be had here: it serves new_score.php and
 * get_score_raw.php on a free port of this machine. The game's URLs stay as they are; the JVM's
 * http.proxyHost and http.proxyPort point them here.
 */
public class ScoreServer {

    private final HttpServer server;
    private final Map<Integer, List<String[]>> boards = new HashMap<>();

    public ScoreServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/leaderboards/new_score.php", this::newScore);
        server.createContext("/leaderboards/get_score_raw.php", this::getScores);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Stores the score when its key is the SHA-256 hex of name, score, category and the salt. */
    private void newScore(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        String name = q.get("name"), score = q.get("score"), category = q.get("category");
        if (name == null || score == null || category == null
                || !sha256(name + score + category + "LEADERBOARD_SALT").equals(q.get("key"))) {
            answer(exchange, 403, "refused\n");
            return;
        }
        synchronized (boards) {
            boards.computeIfAbsent(Integer.parseInt(category), c -> new ArrayList<>()).add(new String[] {name, score});
        }
        answer(exchange, 200, "stored " + name + " " + score + " in " + category + "\n");
    }

    /** The category's scores, best first, "name score" a line. */
    private void getScores(HttpExchange exchange) throws IOException {
        StringBuilder text = new StringBuilder();
        synchronized (boards) {
            List<String[]> board = new ArrayList<>(boards.getOrDefault(Integer.parseInt(query(exchange).get("category")), List.of()));
            board.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
            for (String[] entry : board) {
                text.append(entry[0]).append(' ').append(entry[1]).append('\n');
            }
        }
        answer(exchange, 200, text.toString());
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> q = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
