// Stand-in for the GBox 3D games API server, which cannot be reached here: a small local HTTP server
// that answers the endpoints the app calls (getContent, Login, checkuser, InAppPhoneNumberVerification,
// ForgetPassword, UpdatePassword, AddUserActivity, RateContent and the InAppWAP Uns/MAD pages) from a
// catalogue loaded from games.json plus accounts, codes, ratings, plays and favourites kept in memory.
package gamesapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamesApiServer {

    /** A game of the catalogue; one object even when several categories list it. */
    private static final class Game {
        final JSONObject data;                 // ID, Title, Description, Url, ThumbnailLarge, IsPremium, PlayCount, PackageID
        final List<Double> seedRatings = new ArrayList<>();
        final AtomicInteger plays = new AtomicInteger();
        final Map<String, String> ratings = new ConcurrentHashMap<>(); // phone number -> rate as sent

        Game(JSONObject data) { this.data = data; }

        String averageRate() {
            double sum = 0;
            int n = 0;
            for (double r : seedRatings) { sum += r; n++; }
            for (String r : ratings.values()) { sum += Double.parseDouble(r); n++; }
            return String.format(Locale.US, "%.1f", n == 0 ? 0.0 : sum / n);
        }
    }

    private record Category(String id, String name, String icon, List<Game> games) {}

    private static final class Account {
        final int userId;
        volatile String password;
        Account(int userId, String password) { this.userId = userId; this.password = password; }
    }

    private final List<Category> categories = new ArrayList<>();
    private final Map<String, Game> games = new LinkedHashMap<>();   // read-only once loaded
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> favourites = new ConcurrentHashMap<>();
    private final Map<String, String> pendingCodes = new ConcurrentHashMap<>();
    private final Map<String, String> lastCodes = new ConcurrentHashMap<>();
    private final AtomicInteger nextUserId = new AtomicInteger(1001);
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;

    public GamesApiServer(String dataFile) {
        try {
            JSONObject root = new JSONObject(Files.readString(Path.of(dataFile), StandardCharsets.UTF_8));
            JSONArray gameList = root.getJSONArray("Games");
            for (int i = 0; i < gameList.length(); i++) {
                JSONObject o = gameList.getJSONObject(i);
                Game g = new Game(o);
                JSONArray seeds = o.optJSONArray("Ratings");
                for (int j = 0; seeds != null && j < seeds.length(); j++) g.seedRatings.add(seeds.getDouble(j));
                games.put(o.getString("ID"), g);
            }
            JSONArray cats = root.getJSONArray("Categories");
            for (int i = 0; i < cats.length(); i++) {
                JSONObject c = cats.getJSONObject(i);
                List<Game> list = new ArrayList<>();
                JSONArray ids = c.getJSONArray("Games");
                for (int j = 0; j < ids.length(); j++) {
                    Game g = games.get(ids.getString(j));
                    if (g == null) throw new IllegalArgumentException("Unknown game id " + ids.getString(j) + " in " + dataFile);
                    list.add(g);
                }
                categories.add(new Category(c.getString("ID"), c.getString("Name"), c.optString("Icon"), list));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalArgumentException("Cannot load games data from " + dataFile, e);
        }
    }

    /** Starts listening on 127.0.0.1:port (0 = any free port) and returns the bound port. */
    public synchronized int start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The last SMS verification code made for this number (still readable once used), or null. */
    public String lastCode(String phonenumber) {
        return lastCodes.get(phonenumber);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int bound = new GamesApiServer("stubs/gamesapi/games.json").start(port);
        System.out.println("GBox 3D games API stand-in listening on http://127.0.0.1:" + bound + "/");
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            if (path.contains("/InAppWAP/Uns")) {
                send(ex, 200, "text/html", unsubscribePage(q));
            } else if (path.contains("/InAppWAP/MAD")) {
                send(ex, 200, "text/html", accountPage(q));
            } else {
                int at = path.lastIndexOf("/Apis/");
                JSONObject answer = at < 0 ? null : api(path.substring(at + 6).replaceAll("/+$", ""), q);
                if (answer == null) send(ex, 404, "application/json", json("error", 1, "result", "Not found").toString());
                else send(ex, 200, "application/json", answer.toString());
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", "Internal error: " + e);
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            q.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException badEscape) {
            return s;
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject json(Object... keysAndValues) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    private static JSONObject result(int error, String result) throws JSONException {
        return json("error", error, "result", result);
    }

    // ---- endpoints ----

    /** Answers one /Apis/ endpoint; null for an unknown one (404). */
    private JSONObject api(String endpoint, Map<String, String> q) throws JSONException {
        String number = q.getOrDefault("phonenumber", "");
        switch (endpoint) {
            case "getContent": return content(number);
            case "Login": return login(q.getOrDefault("type", ""), number, q.getOrDefault("password", ""));
            case "checkuser":
                return accounts.containsKey(q.getOrDefault("username", ""))
                        ? json("Error", 1, "Result", "This number already has an account")
                        : json("Error", 0, "Result", "Number available");
            case "InAppPhoneNumberVerification":
                return verification(q.getOrDefault("Action", ""), number, q.getOrDefault("pincode", ""));
            case "ForgetPassword": {
                Account a = accounts.get(number);
                if (a == null) return result(1, "No account for this number");
                System.out.println("SMS to " + number + ": Your GBox 3D password is " + a.password);
                return result(0, "Your password has been sent to " + number + " by SMS");
            }
            case "UpdatePassword":
                return updatePassword(number, q.getOrDefault("oldpassword", ""), q.getOrDefault("newpassword", ""));
            case "AddUserActivity":
                return userActivity(games.get(q.getOrDefault("itemid", "")), q.getOrDefault("type", ""), number);
            case "RateContent": return rate(games.get(q.getOrDefault("itemid", "")), number, q.getOrDefault("rate", ""));
            default: return null;
        }
    }

    private JSONObject content(String number) throws JSONException {
        Set<String> favs = favourites.getOrDefault(number, Set.of());
        JSONArray cats = new JSONArray();
        for (Category c : categories) {
            JSONArray list = new JSONArray();
            for (Game g : c.games()) {
                JSONObject d = g.data;
                String id = d.getString("ID");
                list.put(json("ID", id, "Title", d.optString("Title"), "Description", d.optString("Description"),
                        "Url", d.optString("Url"), "ThumbnailLarge", d.optString("ThumbnailLarge"),
                        "AvRate", g.averageRate(), "OwnRate", g.ratings.getOrDefault(number, "0"),
                        "IsFavorite", favs.contains(id) ? "True" : "False",
                        "IsPremium", d.optBoolean("IsPremium") ? "True" : "False",
                        "PlayCount", d.optInt("PlayCount") + g.plays.get(), "PackageID", d.optString("PackageID")));
            }
            cats.put(json("ID", c.id(), "Name", c.name(), "Icon", c.icon(), "Content", list));
        }
        return json("Content", new JSONArray().put(json("HTML5", cats)));
    }

    private JSONObject login(String type, String number, String password) throws JSONException {
        if (type.equals("signin")) {
            Account a = accounts.get(number);
            if (a == null || !a.password.equals(password)) return result(1, "Wrong phone number or password");
            return result(0, "Signed in").put("userId", a.userId);
        }
        if (type.equals("signup")) {
            if (number.isEmpty() || password.isEmpty()) return result(1, "Phone number and password are required");
            Account a = accounts.computeIfAbsent(number, n -> new Account(nextUserId.getAndIncrement(), password));
            if (!a.password.equals(password)) return result(1, "This number already has an account");
            return result(0, "Account created").put("userId", a.userId);
        }
        return result(1, "Unknown login type");
    }

    private JSONObject verification(String action, String number, String pincode) throws JSONException {
        if (action.equals("OTP")) {
            if (number.isEmpty()) return result(1, "Phone number is missing");
            String code = String.valueOf(1000 + random.nextInt(9000));
            pendingCodes.put(number, code);
            lastCodes.put(number, code);
            System.out.println("SMS to " + number + ": Your GBox 3D code is " + code);
            return result(0, "Code sent");
        }
        if (action.equals("VCODE")) {
            // remove(key, value) checks and uses up the code in one atomic step
            return !pincode.isEmpty() && pendingCodes.remove(number, pincode)
                    ? result(0, "Number verified") : result(1, "Wrong verification code");
        }
        return result(1, "Unknown action");
    }

    private JSONObject updatePassword(String number, String oldPassword, String newPassword) throws JSONException {
        Account a = accounts.get(number);
        if (a == null) return result(1, "Wrong phone number or password");
        synchronized (a) {
            if (!a.password.equals(oldPassword)) return result(1, "Wrong phone number or password");
            if (newPassword.isEmpty()) return result(1, "The new password must not be empty");
            a.password = newPassword;
        }
        return result(0, "Password changed");
    }

    private JSONObject userActivity(Game g, String type, String number) throws JSONException {
        if (g == null) return json("Error", 1, "Result", "Unknown game");
        switch (type) {
            case "2":
                g.plays.incrementAndGet();
                break;
            case "3":
            case "4":
                if (number.isEmpty()) return json("Error", 1, "Result", "Phone number is missing");
                Set<String> favs = favourites.computeIfAbsent(number, n -> ConcurrentHashMap.newKeySet());
                String id = g.data.getString("ID");
                if (type.equals("3")) favs.add(id); else favs.remove(id);
                break;
            default:
                return json("Error", 1, "Result", "Unknown activity type");
        }
        return json("Error", 0, "Result", "Done");
    }

    // The app counts any answer containing "ok" (any case) as success, so failure texts must avoid it.
    private JSONObject rate(Game g, String number, String rate) throws JSONException {
        String problem = g == null ? "Unknown game"
                : number.isEmpty() ? "Phone number is missing"
                : !rate.matches("\\d+(\\.\\d+)?") || Double.parseDouble(rate) < 1 || Double.parseDouble(rate) > 5
                        ? "Rate must be a number from 1 to 5" : null;
        if (problem != null) return json("Status", "FAILED", "Message", problem);
        g.ratings.put(number, rate);
        return json("Status", "OK", "AvRate", g.averageRate());
    }

    // ---- InAppWAP pages ----

    private static String unsubscribePage(Map<String, String> q) {
        String number = html(q, "MSISDN"), channel = html(q, "bcid"), pkg = html(q, "packageName");
        return page("How to unsubscribe",
                "<p>Number: <b>" + number + "</b></p>\n<p>Billing channel: <b>" + channel + "</b></p>\n"
                + "<p>Package: <b>" + pkg + "</b></p>\n"
                + "<p>To end the subscription of " + number + " to " + pkg + ", reply STOP to any GBox 3D SMS "
                + "or contact your operator quoting billing channel " + channel + ".</p>");
    }

    private static String accountPage(Map<String, String> q) {
        return page("My account details", "<table>\n"
                + "<tr><th>Number</th><td>" + html(q, "MSISDN") + "</td></tr>\n"
                + "<tr><th>Billing channel</th><td>" + html(q, "bcid") + "</td></tr>\n"
                + "<tr><th>Language</th><td>" + html(q, "langCode") + "</td></tr>\n"
                + "<tr><th>Flow</th><td>" + html(q, "flowName") + "</td></tr>\n</table>");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body>\n<h1>"
                + title + "</h1>\n" + body + "\n</body></html>\n";
    }

    /** The HTML-escaped query parameter, or "not set" when missing or empty. */
    private static String html(Map<String, String> q, String key) {
        String v = q.getOrDefault(key, "");
        if (v.isEmpty()) return "not set";
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
