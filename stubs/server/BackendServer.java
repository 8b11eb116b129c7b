// Stand-in for the app's backend, which can't be had: the HTTP endpoints (/mobile_app/*.php, /u.php,
// /chat_u.php, /help/h.php, /ios/shop.php) and the JSON-lines socket, on the ports of the app's
// server.properties. It keeps accounts, uploaded files, photos, show_me flags, likes, shared
// vibration patterns, friends and offline messages in memory, and relays socket lines between users.
// Start: java -cp target/classes:<gson jar> server.BackendServer; tests call start() and stop().
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renterel.ble.foloveyou.constant.ServerConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    static class Account {
        String password, email, token = UUID.randomUUID().toString(), photo, socialPhoto, showMe = "0", toyStat = "0";
        Set<String> friends = new LinkedHashSet<>();
        Set<String> likedBy = new LinkedHashSet<>();
        List<Map<String, Object>> offline = new ArrayList<>();
    }

    static class Share {
        String uid, share_desc, url, share_time, shark_time, like_num;
        transient long seq;
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Set<String> KEPT_OFFLINE = Set.of("add_friend", "ack_add_friend", "chat");

    private static Map<String, Account> accounts;
    private static Map<String, PrintWriter> online;
    private static List<Share> shares;
    private static Map<String, byte[]> files;
    private static HttpServer http;
    private static ExecutorService pool;
    private static ServerSocket socketServer;
    private static List<Socket> clients;
    private static List<String> requests;

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Backend stand-in: HTTP " + ServerConfig.BASE + ", socket " + ServerConfig.HOST + ":" + ServerConfig.PORT);
    }

    /** Starts both servers with an empty store. */
    public static synchronized void start() throws IOException {
        accounts = new HashMap<>();
        online = new HashMap<>();
        shares = new ArrayList<>();
        files = new HashMap<>();
        clients = new ArrayList<>();
        requests = new ArrayList<>();
        URI base = URI.create(ServerConfig.BASE);
        http = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        http.createContext("/", BackendServer::handle);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.start();
        socketServer = new ServerSocket();
        socketServer.setReuseAddress(true);
        socketServer.bind(new InetSocketAddress(ServerConfig.HOST, ServerConfig.PORT));
        ServerSocket listening = socketServer;
        new Thread(() -> {
            try {
                while (true) {
                    Socket s = listening.accept();
                    synchronized (BackendServer.class) {
                        clients.add(s);
                    }
                    new Thread(() -> serve(s)).start();
                }
            } catch (IOException closed) {
            }
        }).start();
    }

    public static synchronized void stop() {
        http.stop(0);
        pool.shutdownNow();
        try {
            socketServer.close();
            for (Socket s : clients) s.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The method and URI of each HTTP request so far, as a server's access log keeps them. */
    public static synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = params(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            p.putAll(params(new String(body, StandardCharsets.UTF_8)));
        }
        byte[] out;
        String contentType = "application/json; charset=utf-8";
        synchronized (BackendServer.class) {
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            if (path.startsWith("/upload/") && files.containsKey(path.substring(8))) {
                out = files.get(path.substring(8));
                contentType = URLConnection.guessContentTypeFromName(path);
                if (contentType == null) contentType = "application/octet-stream";
            } else if (path.equals("/help/h.php")) {
                out = "Turn the device on, connect it on the home page, then pick a mode.".getBytes(StandardCharsets.UTF_8);
                contentType = "text/plain; charset=utf-8";
            } else if (path.equals("/ios/shop.html")) {
                out = "<html><body><h1>Store</h1><p>Devices and accessories.</p></body></html>".getBytes(StandardCharsets.UTF_8);
                contentType = "text/html; charset=utf-8";
            } else {
                Object answer = answer(path, p, type, body);
                if (answer == null) {
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
                }
                out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, Object> answer(String path, Map<String, String> p, String type, byte[] body) {
        String uid = p.get("uid");
        Account me = accounts.get(uid);
        Account signedIn = me != null && me.password.equals(p.get("password")) ? me : null;
        switch (path) {
            case "/mobile_app/reg.php":
                if (uid == null || me != null) return fail("account exists");
                Account a = new Account();
                a.password = p.get("password");
                a.email = p.get("email");
                accounts.put(uid, a);
                return ok();
            case "/mobile_app/get_nim_token.php":
                if (signedIn == null) return fail("wrong account or password");
                return ok("accid", uid, "token", me.token);
            case "/mobile_app/modify.php":
                if (me == null || !me.password.equals(p.get("o_password"))) return fail("wrong old password");
                me.password = p.get("n_password");
                return ok();
            case "/mobile_app/del_self.php":
                if (signedIn == null) return fail("wrong account or password");
                accounts.remove(uid);
                shares.removeIf(s -> s.uid.equals(uid));
                for (String f : me.friends) {
                    accounts.get(f).friends.remove(uid);
                    notice(f, uid);
                }
                for (Account other : accounts.values()) other.likedBy.remove(uid);
                return ok();
            case "/mobile_app/get_photo.php":
                return me == null || me.photo == null ? fail("no photo") : ok("photo", me.photo);
            case "/mobile_app/photo.php":
                if (signedIn == null) return fail("wrong account or password");
                me.photo = p.get("photo");
                return ok();
            case "/u.php":
            case "/chat_u.php":
                return upload(type, body);
            case "/mobile_app/get_show_me.php":
                return me == null ? fail("no account") : ok("show_me", me.showMe);
            case "/mobile_app/show_me.php":
                if (signedIn == null) return fail("wrong account or password");
                me.showMe = p.get("show_me");
                return ok();
            case "/mobile_app/tantan/photo.php":
                if (signedIn == null) return fail("wrong account or password");
                me.socialPhoto = p.get("photo");
                return ok();
            case "/mobile_app/tantan/get_photo.php":
                return me == null || me.socialPhoto == null ? fail("no photo") : ok("photo", me.socialPhoto);
            case "/mobile_app/tantan/get_photo_list_android.php":
                List<Map<String, Object>> list = new ArrayList<>();
                accounts.forEach((u, acc) -> {
                    if ("1".equals(acc.showMe) && acc.socialPhoto != null) list.add(map("uid", u, "photo", acc.socialPhoto));
                });
                return ok("photo_list", list);
            case "/mobile_app/tantan/like.php":
                Account target = accounts.get(p.get("target_uid"));
                if (signedIn == null || target == null) return fail("wrong account or target");
                if ("1".equals(p.get("like"))) target.likedBy.add(uid);
                else target.likedBy.remove(uid);
                return ok();
            case "/mobile_app/share.php":
                if (signedIn == null) return fail("wrong account or password");
                Share s = new Share();
                s.uid = uid;
                s.url = p.get("url");
                s.share_desc = p.get("share_desc");
                s.shark_time = p.get("shark_time");
                s.share_time = String.valueOf(System.currentTimeMillis() / 1000);
                s.seq = shares.size();
                shares.add(s);
                return ok();
            case "/mobile_app/get_share_list.php":
                return shareList(p);
            case "/mobile_app/del_friend.php":
                Account friend = accounts.get(p.get("to_uid"));
                if (signedIn == null || friend == null) return fail("wrong account or friend");
                me.friends.remove(p.get("to_uid"));
                friend.friends.remove(uid);
                notice(p.get("to_uid"), uid);
                return ok();
            case "/mobile_app/get_offline.php":
                if (signedIn == null) return fail("wrong account or password");
                Map<String, Object> r = ok("num", me.offline.size(), "offline_message", new ArrayList<>(me.offline));
                me.offline.clear();
                return r;
            case "/ios/shop.php":
                return ok("url", ServerConfig.BASE + "/ios/shop.html");
            default:
                return null;
        }
    }

    /** like_num is the number of likes that the sharer has been given; "hot" puts the most liked first. */
    private static Map<String, Object> shareList(Map<String, String> p) {
        List<Share> sorted = new ArrayList<>();
        for (Share s : shares) {
            s.like_num = String.valueOf(accounts.get(s.uid).likedBy.size());
            sorted.add(s);
        }
        Comparator<Share> newest = Comparator.comparingLong(s -> -s.seq);
        sorted.sort("hot".equals(p.get("sort"))
                ? Comparator.<Share>comparingInt(s -> -Integer.parseInt(s.like_num)).thenComparing(newest) : newest);
        int b = Math.min(Integer.parseInt(p.getOrDefault("b", "0")), sorted.size());
        int end = Math.min(b + Integer.parseInt(p.getOrDefault("len", "12")), sorted.size());
        List<Share> page = sorted.subList(b, end);
        return ok("num", page.size(), "share", page);
    }

    /** Keeps the multipart field "upfile" and answers the url that serves it back. */
    private static Map<String, Object> upload(String type, byte[] body) {
        if (type == null || !type.contains("boundary=")) return fail("no file");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("name=\"upfile\"")) continue;
            Matcher m = Pattern.compile("filename=\"[^\"]*?(\\.\\w+)?\"").matcher(part.substring(0, head));
            String ext = m.find() && m.group(1) != null ? m.group(1) : "";
            String name = (files.size() + 1) + ext;
            files.put(name, part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            return ok("url", ServerConfig.BASE + "/upload/" + name);
        }
        return fail("no file");
    }

    private static Map<String, String> params(String query) {
        Map<String, String> p = new HashMap<>();
        if (query == null || query.isEmpty()) return p;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("ret", "1");
        m.putAll(map(kv));
        return m;
    }

    private static Map<String, Object> fail(String desc) {
        return map("ret", "0", "desc", desc);
    }

    // ---------------------------------------------------------------- socket

    private static void serve(Socket s) {
        String uid = null;
        PrintWriter out = null;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) continue;
                JsonObject o = JsonParser.parseString(line).getAsJsonObject();
                synchronized (BackendServer.class) {
                    uid = command(o, uid, out);
                }
            }
        } catch (Exception closed) {
        } finally {
            synchronized (BackendServer.class) {
                if (uid != null && online.get(uid) == out) setOffline(uid);
                clients.remove(s);
            }
        }
    }

    /** Handles one line from a connection; returns the uid that the connection is logged in as. */
    private static String command(JsonObject o, String uid, PrintWriter out) {
        String cmd = str(o, "cmd");
        Account me = uid == null ? null : accounts.get(uid);
        switch (cmd) {
            case "login":
                Account a = accounts.get(str(o, "uid"));
                if (a == null || !a.password.equals(str(o, "ps"))) {
                    send(out, map("cmd", cmd, "res", "0"));
                    return uid;
                }
                uid = str(o, "uid");
                online.put(uid, out);
                send(out, map("cmd", cmd, "res", "1"));
                for (String f : a.friends) notice(f, uid);
                return uid;
            case "get_friend_list":
                if (me == null) {
                    send(out, map("cmd", cmd, "res", "0"));
                    return uid;
                }
                Map<String, Object> f = new LinkedHashMap<>();
                for (String friend : me.friends) {
                    f.put(friend, map("stat", "1", "online", online.containsKey(friend) ? "1" : "0",
                            "toy_stat", accounts.get(friend).toyStat));
                }
                send(out, map("cmd", cmd, "res", "1", "num", f.size(), "f", f));
                return uid;
            case "toy_stat":
                if (me == null) return uid;
                me.toyStat = str(o, "stat");
                for (String friend : me.friends) notice(friend, uid);
                return uid;
            case "logout":
                if (uid != null) setOffline(uid);
                send(out, map("cmd", cmd, "res", uid != null ? "1" : "0"));
                return null;
            case "ack_add_friend":
                Account asker = accounts.get(str(o, "to_uid"));
                if (me != null && asker != null && "1".equals(str(o, "message"))) {
                    me.friends.add(str(o, "to_uid"));
                    asker.friends.add(uid);
                }
                relay(o, uid);
                return uid;
            case "add_friend":
            case "chat":
            case "control":
            case "ask_control":
            case "ack_ask_control":
            case "stop_control":
                relay(o, uid);
                return uid;
            default: // keep
                return uid;
        }
    }

    /** Hands the line on to to_uid with from_uid set; kept for get_offline.php when the peer is away. */
    private static void relay(JsonObject o, String from) {
        Account to = accounts.get(str(o, "to_uid"));
        if (from == null || to == null) return;
        Map<String, Object> m = map("cmd", str(o, "cmd"), "from_uid", from);
        if (o.has("message")) m.put("message", str(o, "message"));
        if (o.has("message_type")) m.put("message_type", str(o, "message_type"));
        PrintWriter peer = online.get(str(o, "to_uid"));
        if (peer != null) send(peer, m);
        else if (KEPT_OFFLINE.contains(str(o, "cmd"))) to.offline.add(m);
    }

    private static void setOffline(String uid) {
        online.remove(uid);
        Account a = accounts.get(uid);
        if (a != null) for (String f : a.friends) notice(f, uid);
    }

    /** Tells an online user that their friend list changed. */
    private static void notice(String to, String about) {
        PrintWriter peer = online.get(to);
        if (peer != null) send(peer, map("cmd", "notice", "from_uid", about));
    }

    private static void send(PrintWriter out, Map<String, Object> m) {
        out.print(GSON.toJson(m) + "\r\n");
        out.flush();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
