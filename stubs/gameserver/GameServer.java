// Stand-in for the game's PHP server (the /hacker/... scripts), for running the app without it.
// A plain JDK HTTP server that keeps everything (hackers, posts, comments, uploaded images) in memory
// only; it dispatches on the request path alone, so clients can reach it through an HTTP proxy setting.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GameServer {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern INT = Pattern.compile("[+-]?\\d+");
    private static final String COMMAND = "/hacker/command/", COMMUNITY = "/hacker/community/", UPLOADS = COMMUNITY + "uploads/";
    private static final int PAGE = 35;

    private static final class Hacker { int risk, hacked, beat; boolean online; final List<String> traces = new ArrayList<>(); }
    private static final class Post { int indexer, category, comments; String title, text, userName, wdate, imgsrc; }
    private static final class Comment { int indexer, postId; String userName, comment, wdate; }

    private final Map<String, Hacker> hackers = new LinkedHashMap<>();
    private final List<Post> posts = new ArrayList<>(); // posts.get(i).indexer == i + 1
    private final List<Comment> comments = new ArrayList<>(); // comments.get(i).indexer == i + 1
    private final Map<String, byte[]> files = new HashMap<>();
    private final Random random = new Random();
    private final HttpServer http;
    private final ExecutorService pool;

    private GameServer(HttpServer http, ExecutorService pool) { this.http = http; this.pool = pool; }

    public static GameServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; });
            GameServer s = new GameServer(http, pool);
            http.createContext("/", s::handle);
            http.setExecutor(pool);
            http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).port());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = Objects.toString(ex.getRequestURI().getPath(), "");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith(UPLOADS)) {
                String name = path.substring(UPLOADS.length());
                byte[] data;
                synchronized (this) { data = files.get(name); }
                if (data == null) { ex.sendResponseHeaders(404, -1); return; }
                send(ex, Objects.toString(URLConnection.guessContentTypeFromName(name), "image/jpeg"), data);
                return;
            }
            String reply = path.equals(COMMUNITY + "uploader.php") ? upload(form(ex.getRequestURI().getRawQuery()), body)
                    : reply(path, form(new String(body, StandardCharsets.ISO_8859_1)));
            if (reply == null) ex.sendResponseHeaders(404, -1);
            else send(ex, "text/plain; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
        if (!ex.getRequestMethod().equals("HEAD")) ex.getResponseBody().write(data);
    }

    private synchronized String reply(String path, Map<String, String> p) {
        String a = p.getOrDefault("param1", ""), b = p.getOrDefault("param2", ""), c = p.getOrDefault("param3", "");
        Hacker h;
        Post post;
        switch (path) {
            case "/hacker/php/nick_check.php":
                if (a.isEmpty() || hackers.containsKey(a)) return "0";
                hackers.put(a, new Hacker());
                return "1";
            case "/hacker/php/rank_check.php":
                return (h = hackers.get(a)) == null ? "[]" : "[{\"hacked\":" + h.hacked + ",\"beat\":" + h.beat + "}]";
            case "/hacker/php/login.php":
                if (a.isEmpty()) return "0";
                h = hackers.computeIfAbsent(a, k -> new Hacker());
                h.online = true;
                h.risk = Math.max(0, num(b));
                return "1";
            case COMMAND + "upgrade_security.php":
                if ((h = hackers.get(a)) == null) return "0";
                h.risk = Math.max(0, num(b));
                return "1";
            case COMMAND + "find_random_hackers.php":
            case COMMAND + "find_weak_hackers.php":
                List<String> found = new ArrayList<>();
                hackers.forEach((n, x) -> { if (x.online && !n.equals(a)) found.add(n); });
                if (found.isEmpty()) return "[]";
                String name = path.endsWith("random_hackers.php") ? found.get(random.nextInt(found.size()))
                        : Collections.min(found, Comparator.comparingInt(n -> hackers.get(n).risk));
                return "[{\"name\":" + q(name) + ",\"risk\":" + hackers.get(name).risk + "}]";
            case COMMAND + "ddos.php":
                if ((h = hackers.get(b)) == null) return "[]";
                boolean ok = random.nextDouble() * (h.risk + 1.0) < 1.0; // probability 1/(risk+1)
                if (ok) h.risk = Math.max(0, h.risk - 1);
                return result(ok, h.risk);
            case COMMAND + "randsome.php":
                if ((h = hackers.get(b)) == null) return "[]";
                if (h.risk > 1) return result(false, h.risk);
                Hacker attacker = hackers.get(a);
                if (attacker != null) attacker.hacked++;
                h.beat++;
                return result(true, h.risk);
            case COMMAND + "traceuser.php":
                if ((h = hackers.get(b)) == null) return "[]";
                h.traces.add(a);
                return "[{\"name\":" + q(b) + ",\"risk\":" + h.risk + ",\"hacked\":" + h.hacked + ",\"beat\":" + h.beat + "}]";
            case COMMUNITY + "community_list_view.php":
                long page = num(a), cat = num(b);
                List<Post> list = new ArrayList<>();
                for (int i = posts.size() - 1; i >= 0; i--) if (posts.get(i).category == cat) list.add(posts.get(i));
                StringJoiner rows = new StringJoiner(",", "[", "]");
                for (long i = (page - 1) * PAGE; page > 0 && i < Math.min(list.size(), page * PAGE); i++) {
                    post = list.get((int) i);
                    rows.add("{\"indexer\":" + post.indexer + ",\"title\":" + q(post.title) + ",\"wdate\":" + q(post.wdate)
                            + ",\"userName\":" + q(post.userName) + ",\"comments\":" + post.comments + ",\"imgsrc\":" + q(post.imgsrc) + "}");
                }
                return rows.toString();
            case COMMUNITY + "postup.php":
                addPost(a, b, num(c), "");
                return "1";
            case COMMUNITY + "community_post_view.php":
                if ((post = post(a)) == null) return "[]";
                return "[{\"indexer\":" + post.indexer + ",\"title\":" + q(post.title) + ",\"wdate\":" + q(post.wdate)
                        + ",\"userName\":" + q(post.userName) + ",\"comment\":" + q(post.text) + ",\"imgsrc\":" + q(post.imgsrc) + "}]";
            case COMMUNITY + "post_comment_read.php":
                int id = num(a);
                StringJoiner out = new StringJoiner(",", "[", "]");
                for (Comment m : comments)
                    if (m.postId == id) out.add("{\"indexer\":" + m.indexer + ",\"userName\":" + q(m.userName)
                            + ",\"comment\":" + q(m.comment) + ",\"wdate\":" + q(m.wdate) + "}");
                return out.toString();
            case COMMUNITY + "post_comment_up.php":
                if ((post = post(c)) == null) return "0";
                Comment m = new Comment();
                m.indexer = comments.size() + 1;
                m.postId = post.indexer;
                m.userName = a;
                m.comment = b;
                m.wdate = now();
                comments.add(m);
                post.comments++;
                return "1";
            default:
                return null;
        }
    }

    /** uploader.php: name, text, category and file come from the query string; the body is the image. */
    private synchronized String upload(Map<String, String> p, byte[] image) {
        String file = p.getOrDefault("file", "");
        if (file.isEmpty()) return "0";
        files.put(file, image);
        return "" + addPost(p.getOrDefault("name", ""), p.getOrDefault("text", ""), num(p.getOrDefault("category", "0")), file).indexer;
    }

    private Post addPost(String name, String text, int category, String imgsrc) {
        Post post = new Post();
        post.indexer = posts.size() + 1;
        post.userName = name;
        post.title = post.text = text;
        post.category = category;
        post.imgsrc = imgsrc;
        post.wdate = now();
        posts.add(post);
        return post;
    }

    private Post post(String id) {
        int i = num(id);
        return i >= 1 && i <= posts.size() ? posts.get(i - 1) : null;
    }

    private static String result(boolean ok, int risk) { return "[{\"result\":" + (ok ? 1 : 0) + ",\"risk\":" + risk + "}]"; }

    private static String now() { return LocalDateTime.now().format(DATE); }

    /** Leading integer as PHP's intval reads it (0 when there is none), clamped to the int range. */
    private static int num(String s) {
        Matcher m = INT.matcher(s.trim());
        if (!m.lookingAt()) return 0;
        try {
            return Integer.parseInt(m.group());
        } catch (NumberFormatException e) {
            return m.group().startsWith("-") ? Integer.MIN_VALUE : Integer.MAX_VALUE;
        }
    }

    /** Parses a&b=c as PHP does: split on & then at the first =, URL-decode each part, skip empty pieces. */
    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null) for (String piece : s.split("&")) {
            if (piece.isEmpty()) continue;
            int eq = piece.indexOf('=');
            m.put(decode(eq < 0 ? piece : piece.substring(0, eq)), eq < 0 ? "" : decode(piece.substring(eq + 1)));
        }
        return m;
    }

    /** s holds one char per byte; '+' is a space, %XX a byte, a malformed % stays as it is; bytes are UTF-8. */
    private static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int hi = i + 2 < s.length() ? Character.digit(s.charAt(i + 1), 16) : -1;
            int lo = i + 2 < s.length() ? Character.digit(s.charAt(i + 2), 16) : -1;
            if (c == '+') out.write(' ');
            else if (c == '%' && hi >= 0 && lo >= 0) { out.write(hi * 16 + lo); i += 2; }
            else out.write(c);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** A JSON string literal: escapes backslash, quote and control characters. */
    private static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }
}
