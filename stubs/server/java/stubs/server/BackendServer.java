// Stand-in for the app's REST server: serves the endpoints the app calls, on loopback, with in-memory state.
package stubs.server;

import com.google.gson.*;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.Collator;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubs.server.Data.*;

/**
 * Serves {@code http://127.0.0.1:<port>/default/...}: the app's API url is {@code http://127.0.0.1:<port>/}
 * and its context "default". JSON dates use "yyyy-MM-dd HH:mm:ss". System properties: backend.port
 * (main without argument; default 8080), backend.secret (anonymous-login secret; "garden-secret"),
 * backend.tokenTtl (access token lifetime in seconds; 3600), backend.invitationLink (base of the
 * logged invitation links; "gardenassistant://invitation").
 */
public class BackendServer {

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String CONTEXT = "default";
    static final int PAGE_SIZE = 20;
    private static final int DONE = 5, CANCELED = 4;
    private static final Map<String, Integer> SPAN_MINUTES = Map.of("M15", 15, "M30", 30, "M60", 60, "D1", 1440, "D2", 2880, "D7", 10080);
    private static final Locale PL = new Locale("pl", "PL");
    private static final String JSON = "application/json; charset=utf-8";

    private final String secret = System.getProperty("backend.secret", "garden-secret");
    private final long tokenTtl = Long.getLong("backend.tokenTtl", 3600L);
    private final String linkBase = System.getProperty("backend.invitationLink", "gardenassistant://invitation");
    private final Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();
    private final Jwt jwt = new Jwt();
    private final SecureRandom random = new SecureRandom();

    // read from the data files
    private final Map<Integer, Plant> plants = Data.readPlants();
    private final List<Relation> relations = Data.readRelations(gson);
    private final List<Advice> advices = Data.readAdvices(gson);
    private final Map<String, List<Warning>> weather = Data.readWeather(gson);

    // state
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> refreshTokens = new HashMap<>();
    private final Map<Integer, Garden> gardens = new LinkedHashMap<>();
    private final Map<Integer, Planting> plantings = new LinkedHashMap<>();
    private final Map<Integer, Photo> photos = new LinkedHashMap<>();
    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private final Map<Integer, Invitation> invitations = new LinkedHashMap<>();
    private final Map<Integer, Project> projects = new HashMap<>();
    private final Map<Integer, Purchase> purchases = new LinkedHashMap<>();
    private final Map<Integer, Question> questions = new LinkedHashMap<>();
    private final Map<String, Integer> sequences = new HashMap<>();
    private final List<String> invitationLinks = new ArrayList<>();

    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private ExecutorService pool;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 8080);
        System.out.println("Backend stand-in running; API url " + start(port).getApiUrl() + " (context " + CONTEXT + "/)");
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port (see getPort). */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.pool = Executors.newCachedThreadPool();
        server.http.setExecutor(server.pool);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The API url to give the app. */
    public String getApiUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The invitation links logged so far, oldest first. */
    public synchronized List<String> getInvitationLinks() {
        return new ArrayList<>(invitationLinks);
    }

    /** Adds a question of the user with that e-mail or username (the app itself creates none). */
    public synchronized void addQuestion(String login, int gardenId, String category, String body) {
        User u = users.values().stream().filter(x -> x.email.equalsIgnoreCase(login) || login.equals(x.username)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No user " + login));
        Question q = new Question();
        q.id = next("question");
        q.user_id = u.id;
        q.garden_id = gardenId;
        q.category = category;
        q.body = body;
        questions.put(q.id, q);
    }

    private BackendServer() {
        registerAuth();
        registerGardens();
        registerInvitations();
        registerPlants();
        registerTasks();
        registerDesignerStoreQuestions();
    }

    // ------------------------------------------------------------------------------ plumbing

    private interface Handler {
        Object handle(Req r) throws Exception;
    }

    private record Route(String method, String[] parts, boolean open, Handler handler) {
        Map<String, String> match(String method, List<String> segments) {
            if (!this.method.equals(method) || segments.size() != parts.length) return null;
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) params.put(parts[i].substring(1, parts[i].length() - 1), segments.get(i));
                else if (!parts[i].equals(segments.get(i))) return null;
            }
            return params;
        }
    }

    /** A reply sent as bytes rather than JSON. */
    private record Raw(byte[] bytes, String type) { }

    /** Ends a request with {"error": message} and the status. */
    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request: path parameters, body and the signed-in user. */
    private final class Req {
        final HttpExchange ex;
        final Map<String, String> params;
        final byte[] body;
        User user;

        Req(HttpExchange ex, Map<String, String> params, byte[] body) {
            this.ex = ex;
            this.params = params;
            this.body = body;
        }

        int i(String name) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (NumberFormatException e) {
                throw new Fail(400, "Nieprawidłowy parametr: " + name);
            }
        }

        /** The body as a JSON object; an empty body counts as {}. */
        JsonObject json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.isEmpty() || text.equals("null")) return new JsonObject();
            JsonElement e = JsonParser.parseString(text);
            if (!e.isJsonObject()) throw new Fail(400, "Oczekiwano obiektu JSON");
            return e.getAsJsonObject();
        }

        <T> T as(Class<T> type) {
            return gson.fromJson(json(), type);
        }
    }

    private void get(String path, Handler h) {
        route("GET", path, false, h);
    }

    private void post(String path, Handler h) {
        route("POST", path, false, h);
    }

    /** Open routes need no bearer token. */
    private void route(String method, String path, boolean open, Handler h) {
        routes.add(new Route(method, path.split("/", -1), open, h));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            List<String> segments = new ArrayList<>();
            for (String s : ex.getRequestURI().getRawPath().substring(1).split("/", -1))
                segments.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
            String unknown = "Nieznany adres: " + ex.getRequestURI().getPath();
            if (!segments.get(0).equals(CONTEXT)) throw new Fail(404, unknown);
            segments = segments.subList(1, segments.size());
            Raw reply;
            synchronized (this) {
                Route route = null;
                Map<String, String> params = null;
                for (Iterator<Route> it = routes.iterator(); params == null && it.hasNext(); )
                    params = (route = it.next()).match(ex.getRequestMethod(), segments);
                if (params == null) throw new Fail(404, unknown);
                Req req = new Req(ex, params, body);
                if (!route.open() && (req.user = bearer(ex, false)) == null) throw new Fail(401, "Brak ważnego tokenu");
                Object result = route.handler().handle(req);
                reply = result instanceof Raw raw ? raw : new Raw(gson.toJson(result).getBytes(StandardCharsets.UTF_8), JSON);
            }
            send(ex, 200, reply);
        } catch (Fail f) {
            sendError(ex, f.status, f.getMessage());
        } catch (JsonParseException | IllegalStateException | ClassCastException | NumberFormatException e) {
            sendError(ex, 400, "Nieprawidłowe dane: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            sendError(ex, 500, "Błąd serwera: " + e);
        } finally {
            ex.close();
        }
    }

    private static void sendError(HttpExchange ex, int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        send(ex, status, new Raw(error.toString().getBytes(StandardCharsets.UTF_8), JSON));
    }

    private static void send(HttpExchange ex, int status, Raw reply) throws IOException {
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(status, reply.bytes().length == 0 ? -1 : reply.bytes().length);
        ex.getResponseBody().write(reply.bytes());
    }

    private int next(String kind) {
        return sequences.merge(kind, 1, Integer::sum);
    }

    private String randomToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Jwt.b64(bytes);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    /** The value, or a 404 naming what was not found. */
    private static <T> T found(T value, String what) {
        if (value == null) throw new Fail(404, "Nie znaleziono: " + what);
        return value;
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    private static Map<String, Object> ok() {
        return Map.of("status", "ok");
    }

    /** A JSON object reply, from key-value pairs. */
    private static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    // ------------------------------------------------------------------------------ auth

    private User bearer(HttpExchange ex, boolean allowExpired) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ")) return null;
        JsonObject claims = jwt.verify(header.substring(7).trim(), allowExpired);
        return claims == null ? null : users.get(claims.get("sub").getAsInt());
    }

    /** A new access token (JWT with exp) and refresh token for the user. */
    private Map<String, Object> tokens(User u) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", String.valueOf(u.id));
        claims.addProperty("email", u.email);
        claims.add("roles", gson.toJsonTree(u.roles));
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + tokenTtl);
        String refresh = randomToken();
        refreshTokens.put(refresh, u.id);
        return obj("token", jwt.sign(claims), "refresh_token", refresh, "context", CONTEXT);
    }

    private User newUser(String email, String role) {
        User u = new User();
        u.id = next("user");
        u.email = email;
        u.roles.add(role);
        users.put(u.id, u);
        return u;
    }

    private static String checkPassword(String password) {
        if (blank(password) || password.length() < 6) throw new Fail(400, "Hasło musi mieć co najmniej 6 znaków");
        return password;
    }

    private void checkEmailFree(String email, User self) {
        if (blank(email) || !email.contains("@") || email.endsWith("@null.null")) throw new Fail(400, "Nieprawidłowy adres e-mail");
        for (User u : users.values())
            if (u != self && email.equalsIgnoreCase(u.email)) throw new Fail(400, "Ten adres e-mail jest już zajęty");
    }

    private void registerAuth() {
        // One guest account per app instance id.
        route("POST", "auth/anonymous_login/{id}", true, r -> {
            String instance = r.params.get("id");
            if (!secret.equals(str(r.json(), "password"))) throw new Fail(401, "Nieprawidłowy klucz aplikacji");
            if (blank(instance)) throw new Fail(400, "Brak identyfikatora instancji");
            User guest = users.values().stream().filter(u -> instance.equals(u.instanceId)).findFirst().orElse(null);
            if (guest == null) {
                guest = newUser(instance + "@null.null", "guest");
                guest.username = instance;
                guest.display_name = "Gość";
                guest.instanceId = instance;
            }
            return tokens(guest);
        });
        // Signing up with a guest's bearer token turns that guest (and its gardens) into the user.
        route("POST", "auth/signup", true, r -> {
            JsonObject b = r.json();
            User current = bearer(r.ex, false);
            User u = current != null && current.isGuest() ? current : null;
            String email = str(b, "email"), username = str(b, "username"), name = str(b, "display_name");
            checkEmailFree(email, u);
            String password = checkPassword(str(b, "password"));
            if (!blank(username) && users.values().stream().anyMatch(x -> x != current && username.equals(x.username)))
                throw new Fail(400, "Ta nazwa użytkownika jest już zajęta");
            if (u == null) u = newUser(email, "user");
            u.roles = new ArrayList<>(List.of("user"));
            u.email = email;
            u.instanceId = null;
            u.password = password;
            u.username = blank(username) ? email : username;
            u.display_name = blank(name) ? email.substring(0, email.indexOf('@')) : name;
            return u;
        });
        // By e-mail or username.
        route("POST", "auth/mobile-login", true, r -> {
            JsonObject b = r.json();
            String login = blank(str(b, "email")) ? str(b, "username") : str(b, "email"), password = str(b, "password");
            return users.values().stream().filter(u -> !u.isGuest() && login != null && u.password.equals(password)
                            && (login.equalsIgnoreCase(u.email) || login.equals(u.username)))
                    .findFirst().map(this::tokens).orElseThrow(() -> new Fail(400, "Nieprawidłowy login lub hasło"));
        });
        // The refresh token from the body, else the bearer token (well signed, expired or not).
        route("POST", "auth/refresh", true, r -> {
            JsonObject b = r.json();
            String refresh = str(b, "refresh_token") != null ? str(b, "refresh_token") : str(b, "refreshToken");
            User u = refreshTokens.containsKey(refresh) ? users.get(refreshTokens.get(refresh)) : bearer(r.ex, true);
            if (u == null) throw new Fail(401, "Nie można odświeżyć tokenu");
            return tokens(u);
        });
        route("POST", "auth/password_reset", true, r -> {
            JsonObject b = r.json();
            String email = String.valueOf(str(b, "email")).trim();
            User u = users.values().stream().filter(x -> !x.isGuest() && x.email.equalsIgnoreCase(email)).findFirst()
                    .orElseThrow(() -> new Fail(404, "Nie znaleziono konta o tym adresie e-mail"));
            u.password = checkPassword(str(b, "password"));
            return ok();
        });
        post("auth/me", r -> r.user);
        post("auth/me/update", r -> {
            JsonObject b = r.json();
            User u = r.user;
            if (!blank(str(b, "display_name"))) u.display_name = str(b, "display_name");
            if (u.isGuest()) return u;
            String email = str(b, "email");
            if (!blank(email) && !email.equalsIgnoreCase(u.email)) {
                checkEmailFree(email, u);
                u.email = email;
            }
            if (!blank(str(b, "password"))) u.password = checkPassword(str(b, "password"));
            if (!blank(str(b, "username"))) u.username = str(b, "username");
            return u;
        });
        get("auth/firebase/add_token/{token}", r -> {
            r.user.firebaseToken = r.params.get("token");
            return "ok";
        });
    }

    // ------------------------------------------------------------------------------ gardens

    private boolean canSee(User u, Garden g) {
        return g.user_id == u.id || g.members.contains(u.id);
    }

    private Garden garden(User u, int id) {
        Garden g = found(gardens.get(id), "ogród");
        return found(canSee(u, g) ? g : null, "ogród");
    }

    /** is_shared is per reader: true when the garden belongs to someone else. */
    private Garden view(User u, Garden g) {
        g.is_shared = g.user_id != u.id;
        return g;
    }

    private List<Garden> gardensOf(User u) {
        return gardens.values().stream().filter(g -> canSee(u, g)).map(g -> view(u, g)).toList();
    }

    /** Fills in the plant, its name and the planting's photos. */
    private Planting view(Req r, Planting p) {
        p.plant = plants.get(p.plant_id);
        p.plant_name = p.plant == null ? null : p.plant.name;
        p.images = photos.values().stream().filter(ph -> ph.garden_plant_id == p.id).map(ph -> image(r, ph)).toList();
        p.images_count = p.images.size();
        return p;
    }

    private List<Planting> plantingsOf(Req r, int gardenId) {
        return plantings.values().stream().filter(p -> p.garden_id == gardenId).map(p -> view(r, p)).toList();
    }

    private List<Planting> frostPlantings(Req r, int gardenId) {
        return plantingsOf(r, gardenId).stream().filter(p -> p.plant != null && p.plant.frost_sensitive).toList();
    }

    private List<Warning> warningsFor(String state) {
        String key = state == null ? "" : state.toLowerCase(PL).replace("województwo", "").trim();
        return weather.getOrDefault(key, List.of());
    }

    private void registerGardens() {
        get("garden/list", r -> gardensOf(r.user));
        get("garden/get/{id}", r -> view(r.user, garden(r.user, r.i("id"))));
        // Id 0 creates a garden owned by the caller; the stored garden is the one sent, with id, owner and members kept.
        post("garden/store/{id}", r -> {
            int id = r.i("id");
            Garden g = r.as(Garden.class), old = id == 0 ? null : garden(r.user, id);
            g.id = old == null ? next("garden") : id;
            g.user_id = old == null ? r.user.id : old.user_id;
            g.members = old == null ? new LinkedHashSet<>() : old.members;
            g.name = blank(g.name) ? "Mój ogród" : g.name.trim();
            g.rain_sensor &= g.irrigation_system;
            gardens.put(g.id, g);
            return obj("status", "ok", "garden", view(r.user, g));
        });
        // A garden the caller can't see (id 0 included) falls back to the caller's first garden.
        get("dashboard/info/{id}", r -> {
            Garden g = gardens.get(r.i("id"));
            if (g == null || !canSee(r.user, g))
                g = gardensOf(r.user).stream().findFirst().orElseThrow(() -> new Fail(404, "Nie znaleziono ogrodu"));
            int gid = g.id;
            boolean shared = g.user_id != r.user.id || !g.members.isEmpty() || invitations.values().stream().anyMatch(i -> i.garden_id == gid);
            return obj("garden", view(r.user, g), "plants", plantingsOf(r, gid), "tasks", tasksOf(r, gid, 1, 0),
                    "frost_plants", frostPlantings(r, gid), "weather_warnings", warningsFor(g.state), "is_shared", shared);
        });
    }

    // ------------------------------------------------------------------------------ invitations

    private void registerInvitations() {
        get("garden/{id}/invitations", r -> {
            int gid = garden(r.user, r.i("id")).id;
            return obj("invitations", invitations.values().stream().filter(i -> i.garden_id == gid).toList());
        });
        // Id 0 creates an invitation to the body's garden_id and logs the link its e-mail would carry.
        post("garden/invitations/store/{id}", r -> {
            int id = r.i("id");
            Invitation in = r.as(Invitation.class);
            if (r.user.isGuest()) throw new Fail(400, "Aby zaprosić kogoś do ogrodu, załóż konto i zaloguj się");
            if (blank(in.email) || !in.email.contains("@")) throw new Fail(400, "Nieprawidłowy adres e-mail");
            Invitation inv = id == 0 ? new Invitation() : found(invitations.get(id), "zaproszenie");
            Garden g = garden(r.user, id == 0 ? in.garden_id : inv.garden_id);
            inv.email = in.email.trim();
            inv.name = blank(in.name) ? inv.email : in.name;
            if (id == 0) {
                inv.id = next("invitation");
                inv.garden_id = g.id;
                inv.token = randomToken();
                invitations.put(inv.id, inv);
                String who = blank(r.user.display_name) ? r.user.email : r.user.display_name;
                String link = linkBase + "?token=" + enc(inv.token) + "&who=" + enc(who) + "&email=" + enc(inv.email);
                invitationLinks.add(link);
                System.out.println("[backend] invitation e-mail to " + inv.email + " (garden " + g.id + "): " + link);
            }
            return ok();
        });
        get("garden/invitations/delete/{id}", r -> {
            Invitation inv = found(invitations.get(r.i("id")), "zaproszenie");
            garden(r.user, inv.garden_id);
            invitations.remove(inv.id);
            return ok();
        });
        // The caller joins the invitation's garden.
        get("garden/invitations/handle/{token}", r -> {
            Invitation inv = invitations.values().stream().filter(i -> i.token.equals(r.params.get("token"))).findFirst()
                    .orElse(null);
            Garden g = gardens.get(found(inv, "zaproszenie").garden_id);
            if (g.user_id != r.user.id) g.members.add(r.user.id);
            inv.activated = true;
            return ok();
        });
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    // ------------------------------------------------------------------------------ plants and photos

    private Plant plant(int id) {
        return found(plants.get(id), "roślina");
    }

    private Planting planting(User u, int id) {
        Planting p = found(plantings.get(id), "nasadzenie");
        garden(u, p.garden_id);
        return p;
    }

    private static Image image(String url, int mediaId) {
        Image img = new Image();
        img.media_id = mediaId;
        img.url = img.thumb_url = url;
        return img;
    }

    /** An uploaded photo, served back by URL on the host the app used. */
    private Image image(Req r, Photo ph) {
        String host = r.ex.getRequestHeaders().getFirst("Host");
        return image("http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/" + CONTEXT + "/media/" + ph.id, ph.id);
    }

    private void registerPlants() {
        // Name or latin name contains the query, ignoring case; pages of PAGE_SIZE, from 1.
        Handler search = r -> {
            int page = r.i("page");
            if (page < 1) throw new Fail(400, "Strony liczone są od 1");
            String query = r.params.getOrDefault("query", "").trim().toLowerCase(PL);
            List<Plant> found = plants.values().stream()
                    .filter(p -> p.name.toLowerCase(PL).contains(query) || p.latin_name.toLowerCase(PL).contains(query))
                    .sorted(Comparator.comparing((Plant p) -> p.name, Collator.getInstance(PL))).toList();
            int from = Math.min((page - 1) * PAGE_SIZE, found.size()), to = Math.min(from + PAGE_SIZE, found.size());
            r.ex.getResponseHeaders().set("is_next_page", to < found.size() ? "1" : "0");
            return obj("plants", found.subList(from, to));
        };
        get("plant/search/{page}/{query}", search);
        get("plant/search/{page}", search);
        get("plant/{id}", r -> plant(r.i("id")));
        // Optional filters plant_group and plant_id.
        post("garden/{id}/plants", r -> {
            int gid = garden(r.user, r.i("id")).id;
            JsonObject b = r.json();
            String group = str(b, "plant_group");
            int plantId = num(b, "plant_id");
            return obj("plants", plantingsOf(r, gid).stream()
                    .filter(p -> blank(group) || (p.plant != null && group.equals(p.plant.plant_group)))
                    .filter(p -> plantId <= 0 || p.plant_id == plantId).toList());
        });
        get("garden/{id}/plants/frost", r -> obj("plants", frostPlantings(r, garden(r.user, r.i("id")).id)));
        // {id} is the garden; the body's id 0 creates a planting.
        post("garden/plants/store/{id}", r -> {
            Garden g = garden(r.user, r.i("id"));
            Planting p = r.as(Planting.class);
            Plant plant = plant(p.plant_id);
            p.garden_id = p.id == 0 ? g.id : planting(r.user, p.id).garden_id;
            if (p.id == 0) p.id = next("planting");
            p.name = blank(p.name) ? plant.name : p.name;
            p.count = Math.max(p.count, 1);
            p.age = Math.max(p.age, 0);
            p.planting_date = p.planting_date != null ? p.planting_date : new Date();
            plantings.put(p.id, p);
            return ok();
        });
        get("garden/plants/delete/{id}", r -> {
            Planting p = planting(r.user, r.i("id"));
            plantings.remove(p.id);
            photos.values().removeIf(ph -> ph.garden_plant_id == p.id);
            return ok();
        });
        // Advices concerning the garden's plants, each with those of its plants the garden holds.
        get("garden/{id}/advices", r -> {
            List<Planting> own = plantingsOf(r, garden(r.user, r.i("id")).id);
            List<Map<String, Object>> reply = new ArrayList<>();
            for (Advice a : advices) {
                List<Plant> concerned = a.plant_ids.stream().filter(id -> own.stream().anyMatch(p -> p.plant_id == id)).map(plants::get).toList();
                if (!concerned.isEmpty()) reply.add(obj("id", a.id, "name", a.name, "description", a.description, "plants", concerned));
            }
            return obj("advices", reply);
        });
        get("garden/{id}/relations", r -> {
            List<Planting> own = plantingsOf(r, garden(r.user, r.i("id")).id);
            return obj("relations", relations.stream().filter(rel -> own.stream().anyMatch(
                    p -> rel.plants_ids.contains(p.plant_id) || rel.related_plants_ids.contains(p.plant_id))).toList());
        });
        // user: photos uploaded to the garden's plantings of the plant; google: those added by plant/photos/add.
        get("plant/{garden_id}/{id}/images", r -> {
            int gid = garden(r.user, r.i("garden_id")).id, plantId = plant(r.i("id")).id;
            return obj("user", photos.values().stream().filter(ph -> ph.garden_id == gid && plantings.containsKey(ph.garden_plant_id)
                            && plantings.get(ph.garden_plant_id).plant_id == plantId).map(ph -> image(r, ph)).toList(),
                    "google", plants.get(plantId).photos.stream().map(pp -> image(pp.url, pp.id)).toList());
        });
        // Multipart: garden_id, garden_plant_id and the image file.
        post("garden/photo/add", r -> {
            Map<String, Part> parts = Part.parse(r.ex.getRequestHeaders().getFirst("Content-Type"), r.body);
            Part image = parts.get("image"), plantingId = parts.get("garden_plant_id");
            if (image == null || image.bytes().length == 0 || plantingId == null) throw new Fail(400, "Brak zdjęcia");
            Planting p = planting(r.user, Integer.parseInt(plantingId.text().replace("\"", "").trim()));
            Photo ph = new Photo();
            ph.id = next("photo");
            ph.garden_id = p.garden_id;
            ph.garden_plant_id = p.id;
            ph.bytes = image.bytes();
            ph.type = image.type() == null || image.type().contains("*") ? Part.sniff(image.bytes()) : image.type();
            photos.put(ph.id, ph);
            return ok();
        });
        route("GET", "media/{id}", true, r -> {
            Photo ph = found(photos.get(r.i("id")), "zdjęcie");
            return new Raw(ph.bytes, ph.type);
        });
        post("plant/photos/add", r -> {
            List<PlantPhoto> sent = gson.fromJson(r.json().get("photos"), new TypeToken<List<PlantPhoto>>() { }.getType());
            for (PlantPhoto in : sent == null ? List.<PlantPhoto>of() : sent) {
                Plant plant = plant(in.plant_id);
                if (blank(in.url) || plant.photos.stream().anyMatch(pp -> pp.url.equals(in.url))) continue;
                in.id = next("plant_photo");
                plant.photos.add(in);
            }
            return ok();
        });
    }

    // ------------------------------------------------------------------------------ tasks

    private Task view(Req r, Task t) {
        t.gardenPlant = plantings.containsKey(t.garden_plant_id) ? view(r, plantings.get(t.garden_plant_id)) : null;
        return t;
    }

    private boolean concerns(Task t, int plantId) {
        return t.plant_id == plantId || t.plants.stream().anyMatch(p -> p.id == plantId)
                || (plantings.containsKey(t.garden_plant_id) && plantings.get(t.garden_plant_id).plant_id == plantId);
    }

    /** Mode 1: current (not done, due or postponed by the end of today); 3: next (later); 5: done; -9: all. */
    private List<Task> tasksOf(Req r, int gardenId, int mode, int plantId) {
        Date end = Date.from(LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant());
        if (mode != 1 && mode != 3 && mode != 5 && mode != -9) throw new Fail(400, "Nieznany tryb listy zadań: " + mode);
        List<Task> list = new ArrayList<>(tasks.values().stream().filter(t -> t.garden_id == gardenId).filter(t -> switch (mode) {
            case 1 -> t.status != DONE && t.status != CANCELED && t.when().before(end);
            case 3 -> t.status != DONE && t.status != CANCELED && !t.when().before(end);
            case 5 -> t.status == DONE;
            default -> true;
        }).filter(t -> plantId <= 0 || concerns(t, plantId)).map(t -> view(r, t)).toList());
        list.sort(mode == 5 ? Comparator.comparing((Task t) -> t.done_date).reversed() : Comparator.comparing(Task::when));
        return list;
    }

    private Task task(User u, int id) {
        Task t = found(tasks.get(id), "zadanie");
        garden(u, t.garden_id);
        return t;
    }

    /** Done tasks get a done_date; a postpone span sets postponed that far from now; status 1 clears it. */
    private static void setStatus(Task t, int status, String span, Date postponed) {
        if (span != null && !SPAN_MINUTES.containsKey(span)) throw new Fail(400, "Nieznany okres odłożenia: " + span);
        t.postponed = span != null ? new Date(System.currentTimeMillis() + SPAN_MINUTES.get(span) * 60_000L) : postponed;
        t.status = status;
        t.postpone_span = span;
        t.done_date = status == DONE ? (t.done_date != null ? t.done_date : new Date()) : null;
        t.updated_at = new Date();
    }

    private void registerTasks() {
        get("garden/{id}/tasks/{mode}", r -> tasksOf(r, garden(r.user, r.i("id")).id, r.i("mode"), 0));
        get("garden/{id}/tasks/{mode}/{plant_id}", r -> tasksOf(r, garden(r.user, r.i("id")).id, r.i("mode"), r.i("plant_id")));
        get("task/{id}", r -> view(r, task(r.user, r.i("id"))));
        // Id 0 creates a task in the body's garden_id. Related plants are taken from the catalogue.
        post("task/store/{id}", r -> {
            int id = r.i("id");
            Task t = r.as(Task.class), old = id == 0 ? null : task(r.user, id);
            if (blank(t.name)) throw new Fail(400, "Podaj nazwę zadania");
            t.id = old == null ? next("task") : id;
            t.garden_id = old == null ? garden(r.user, t.garden_id).id : old.garden_id;
            t.done_date = old == null ? null : old.done_date;
            t.due = t.due != null ? t.due : new Date();
            t.recurrence_rule = t.recurrence ? t.recurrence_rule : null;
            t.plants = new ArrayList<>(t.plants == null ? List.of() : t.plants.stream().map(p -> plants.get(p.id)).filter(Objects::nonNull).distinct().toList());
            setStatus(t, t.status == 0 ? 1 : t.status, null, t.postponed);
            tasks.put(t.id, t);
            return ok();
        });
        post("task/status/{id}", r -> {
            Task t = task(r.user, r.i("id"));
            JsonObject b = r.json();
            if (!b.has("status")) throw new Fail(400, "Brak statusu");
            int status = num(b, "status");
            setStatus(t, status, str(b, "postpone_span"), status == 1 ? null : t.postponed);
            return ok();
        });
        get("garden/tasks/delete/{id}", r -> {
            tasks.remove(task(r.user, r.i("id")).id);
            return ok();
        });
    }

    // ------------------------------------------------------------------------------ designer, store, questions

    private Map<String, Object> purchasesOf(User u) {
        return obj("purchased_products", purchases.values().stream().filter(p -> p.user_id == u.id).toList());
    }

    private void registerDesignerStoreQuestions() {
        // is_created stays false until project/store; plants are the garden's plantings.
        get("project/get/{garden_id}", r -> {
            Garden g = garden(r.user, r.i("garden_id"));
            Project p = projects.getOrDefault(g.id, new Project());
            p.garden_id = g.id;
            p.plants = plantingsOf(r, g.id);
            return p;
        });
        // force_new drops the stored grid.
        post("project/store", r -> {
            JsonObject b = r.json();
            Garden g = garden(r.user, num(b, "garden_id"));
            Project p = projects.computeIfAbsent(g.id, k -> new Project());
            if (b.has("force_new") && b.get("force_new").getAsBoolean()) p.grid = null;
            p.garden_id = g.id;
            p.shape = str(b, "shape");
            p.compass_position = num(b, "compass_position");
            p.is_created = p.shape != null;
            return ok();
        });
        // The grid: gzip bytes, kept and served back as sent. {id} is the garden.
        get("project/grid/get/{id}", r -> {
            Project p = projects.get(garden(r.user, r.i("id")).id);
            return new Raw(found(p == null ? null : p.grid, "siatka projektu"), "application/octet-stream");
        });
        post("project/grid/store/{id}", r -> {
            Garden g = garden(r.user, r.i("id"));
            projects.computeIfAbsent(g.id, k -> new Project()).grid = r.body;
            projects.get(g.id).garden_id = g.id;
            return ok();
        });
        get("purchase/list", r -> purchasesOf(r.user));
        // Keeps each sent purchase (one per product and user) and replies with the caller's list.
        post("purchase/store", r -> {
            List<Purchase> sent = gson.fromJson(r.json().get("purchased_products"), new TypeToken<List<Purchase>>() { }.getType());
            for (Purchase in : sent == null ? List.<Purchase>of() : sent) {
                if (blank(in.product_id)) throw new Fail(400, "Brak identyfikatora produktu");
                in.user_id = r.user.id;
                in.id = purchases.values().stream().filter(x -> x.user_id == in.user_id && x.product_id.equals(in.product_id))
                        .map(x -> x.id).findFirst().orElseGet(() -> next("purchase"));
                purchases.put(in.id, in);
            }
            return purchasesOf(r.user);
        });
        get("question/search", r -> obj("questions", questions.values().stream().filter(q -> q.user_id == r.user.id).toList()));
    }

    /** One part of a multipart/form-data body. */
    private record Part(String type, byte[] bytes) {
        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }

        static Map<String, Part> parse(String contentType, byte[] body) {
            int at = contentType == null ? -1 : contentType.indexOf("boundary=");
            if (at < 0) throw new Fail(400, "Oczekiwano multipart/form-data");
            byte[] delimiter = ("--" + contentType.substring(at + 9).split(";")[0].replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
            Map<String, Part> parts = new HashMap<>();
            for (int start = indexOf(body, delimiter, 0), end; start >= 0; start = end) {
                int headersStart = start + delimiter.length + 2;
                end = indexOf(body, delimiter, headersStart);
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                if (end < 0 || headersEnd < 0 || headersEnd > end) break;
                String name = null, type = null;
                for (String line : new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8).split("\r\n")) {
                    String lower = line.toLowerCase(Locale.ROOT);
                    int n = lower.indexOf(" name=\"");
                    if (lower.startsWith("content-type:")) type = line.substring(13).trim();
                    if (lower.startsWith("content-disposition:") && n >= 0) name = line.substring(n + 7, line.indexOf('"', n + 7));
                }
                if (name != null) parts.put(name, new Part(type, Arrays.copyOfRange(body, headersEnd + 4, end - 2)));
            }
            return parts;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
                return i;
            }
            return -1;
        }

        /** The image type from the first bytes, for uploads sent as image/*. */
        static String sniff(byte[] b) {
            if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
            if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P') return "image/png";
            return "application/octet-stream";
        }
    }
}
