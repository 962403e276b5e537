// Stand-in for the app's REST server (the real one cannot be had), used by the tests and the start
// command. A small working replacement: every reply is computed from its in-memory state (seeded
// from /salons.json on the class path) and the request.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Answers the app's calls from memory. startOnce binds one HttpServer per JVM on loopback. handle
 * answers /images/<name>.png with a cached one-colour 64×64 PNG, and sends each
 * /api/MobileUser/<op> body, parsed as JSON, through dispatch under the instance lock, so maps and
 * id counters change one request at a time. Replies carry isValid and errorMessage; an unknown
 * path or op gives 404, a non-JSON body 400, any exception 500. Each login gets a fresh
 * 32-hex-digit token, and turns are slots from openMinute in steps of the service duration (60
 * when missing or not positive), refused when they overlap a turn of that resource on that day.
 */
public final class TuSalonStubServer {

    private static final String API = "/api/MobileUser/";
    private static final double RADIUS_KM = 20.0;
    private static HttpServer server;

    private final int port;
    private final List<JSONObject> salons = new ArrayList<>();
    private final Map<Integer, JSONObject> salonOfService = new HashMap<>();
    private final Map<Integer, JSONObject> services = new HashMap<>();
    private final Map<Integer, String> resourceNames = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, User> facebookUsers = new HashMap<>();
    private final List<Turn> turns = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 1;
    private int nextTurnId = 1;

    private static final class User {
        int id;
        String email, password, fullName;
    }

    private static final class Turn {
        int id, userId, serviceId, resourceId, minuteFrom, minuteTo;
        String date, phone;
    }

    private TuSalonStubServer(int port) throws Exception {
        this.port = port;
        JSONArray seed = new JSONObject(readSeed()).getJSONArray("salons");
        for (int i = 0; i < seed.length(); i++) {
            JSONObject salon = seed.getJSONObject(i);
            salons.add(salon);
            JSONArray res = salon.getJSONArray("resources");
            for (int j = 0; j < res.length(); j++) {
                resourceNames.put(res.getJSONObject(j).getInt("id"), res.getJSONObject(j).getString("name"));
            }
            JSONArray svc = salon.getJSONArray("services");
            for (int j = 0; j < svc.length(); j++) {
                services.put(svc.getJSONObject(j).getInt("id"), svc.getJSONObject(j));
                salonOfService.put(svc.getJSONObject(j).getInt("id"), salon);
            }
        }
    }

    /** Starts the server on 127.0.0.1:port once per JVM; a port already bound counts as running. */
    public static synchronized void startOnce(int port) {
        if (server != null) return;
        try {
            final TuSalonStubServer state = new TuSalonStubServer(port);
            final HttpServer http = HttpServer.create();
            http.bind(new InetSocketAddress("127.0.0.1", port), 16);
            ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "tusalon-stub-server");
                t.setDaemon(true);
                return t;
            });
            http.setExecutor(pool);
            http.createContext("/", state::handle);
            // HttpServer's dispatcher thread inherits the daemon flag of the thread that starts it.
            Thread starter = new Thread(http::start, "tusalon-stub-server-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = http;
        } catch (BindException e) {
            // Another class loader (e.g. another Robolectric sandbox) already serves this port.
        } catch (Exception e) {
            throw new IllegalStateException("stub server could not start on port " + port, e);
        }
    }

    private static String readSeed() throws IOException {
        try (InputStream in = TuSalonStubServer.class.getResourceAsStream("/salons.json")) {
            if (in == null) throw new IOException("salons.json not on the class path");
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/") && path.endsWith(".png")) {
                byte[] png = image(path.substring(8, path.length() - 4));
                send(ex, 200, "image/png", png);
                return;
            }
            if (!path.startsWith(API)) {
                sendText(ex, 404, "not found");
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject req;
            try {
                req = new JSONObject(body);
            } catch (Exception notJson) {
                sendText(ex, 400, "body is not JSON");
                return;
            }
            JSONObject reply;
            synchronized (this) {
                reply = dispatch(path.substring(API.length()).toLowerCase(Locale.ROOT), req);
            }
            if (reply == null) {
                sendText(ex, 404, "not found");
            } else {
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            sendText(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static void sendText(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized byte[] image(String name) throws IOException {
        byte[] png = images.get(name);
        if (png == null) {
            System.setProperty("java.awt.headless", "true");
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = new Color(name.hashCode() & 0xFFFFFF).getRGB();
            for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            png = out.toByteArray();
            images.put(name, png);
        }
        return png;
    }

    private String imageUrl(String name) {
        return "http://localhost:" + port + "/images/" + name + ".png";
    }

    private static JSONObject reply(boolean valid, String error) throws Exception {
        JSONObject o = new JSONObject();
        o.put("isValid", valid);
        o.put("errorMessage", error);
        return o;
    }

    // ---------------------------------------------------------------- endpoints

    private JSONObject dispatch(String op, JSONObject q) throws Exception {
        switch (op) {
            case "create": return create(q);
            case "login": return login(q);
            case "loginoauth": return loginOauth(q);
            case "update": return update(q);
            case "logout": return logout(q);
            case "findlocationsbyname": return findByText("name", q.optString("name", ""));
            case "findlocationsbyaddress": return findByText("address", q.optString("address", ""));
            case "findlocationsbycoordinates": return findNear(q.getDouble("latitude"), q.getDouble("longitude"));
            case "getlocationdetails": return details(q.optInt("locationId", -1));
            case "getservicesbycategory": return servicesByCategory(q.optInt("locationId", -1), q.optString("category", ""));
            case "getserviceresources": return serviceResources(q.optInt("serviceId", -1));
            case "getpictures": return pictures(q.optInt("locationId", -1));
            case "findpossibleturns": return possibleTurns(q.optInt("serviceId", -1), q.optString("date", ""), q.optInt("resourceId", -1));
            case "createturn": return createTurn(q);
            case "getactiveturns": return activeTurns(q.optString("token", ""));
            case "deleteturn": return deleteTurn(q.optString("token", ""), q.optInt("turnId", -1));
            default: return null;
        }
    }

    // ---- users

    private User userByEmail(String email) {
        for (User u : users) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    private JSONObject session(User u) throws Exception {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) token.append(String.format("%02x", x));
        tokens.put(token.toString(), u);
        JSONObject o = reply(true, "");
        o.put("id", u.id);
        o.put("token", token.toString());
        o.put("email", u.email);
        o.put("fullName", u.fullName);
        return o;
    }

    private User newUser(String email, String password, String fullName) {
        User u = new User();
        u.id = nextUserId++;
        u.email = email;
        u.password = password;
        u.fullName = fullName;
        users.add(u);
        return u;
    }

    private JSONObject invalidUser(String error) throws Exception {
        JSONObject o = reply(false, error);
        o.put("id", 0);
        return o;
    }

    private JSONObject create(JSONObject q) throws Exception {
        String email = q.optString("email", "").trim();
        String password = q.optString("password", "");
        if (email.isEmpty() || password.isEmpty()) return invalidUser("Correo y contraseña son obligatorios");
        if (userByEmail(email) != null) return invalidUser("El correo ya está registrado");
        return session(newUser(email, password, q.optString("fullName", "")));
    }

    private JSONObject login(JSONObject q) throws Exception {
        User u = userByEmail(q.optString("email", "").trim());
        if (u == null || !u.password.equals(q.optString("password", ""))) {
            return invalidUser("Correo o contraseña incorrectos");
        }
        return session(u);
    }

    private JSONObject loginOauth(JSONObject q) throws Exception {
        String fbToken = q.optString("facebookToken", "");
        if (fbToken.isEmpty()) return invalidUser("Token de Facebook vacío");
        User u = facebookUsers.get(fbToken);
        if (u == null) {
            u = newUser("", "", "Usuario Facebook");
            u.email = "facebook-" + u.id + "@tusalon.example";
            u.password = "fb:" + fbToken;
            facebookUsers.put(fbToken, u);
        }
        return session(u);
    }

    private JSONObject update(JSONObject q) throws Exception {
        User u = tokens.get(q.optString("token", ""));
        if (u == null) return reply(false, "Sesión no válida");
        String email = q.optString("email", "").trim();
        User other = email.isEmpty() ? null : userByEmail(email);
        if (other != null && other != u) return reply(false, "El correo ya está registrado");
        if (!email.isEmpty()) u.email = email;
        if (!q.optString("password", "").isEmpty()) u.password = q.optString("password", "");
        if (!q.optString("fullName", "").isEmpty()) u.fullName = q.optString("fullName", "");
        JSONObject o = reply(true, "");
        o.put("id", u.id);
        o.put("email", u.email);
        o.put("fullName", u.fullName);
        return o;
    }

    private JSONObject logout(JSONObject q) throws Exception {
        if (tokens.remove(q.optString("token", "")) == null) return reply(false, "Sesión no válida");
        return reply(true, "");
    }

    // ---- salons

    private JSONObject salonJson(JSONObject s, JSONObject into) throws Exception {
        JSONArray pics = s.getJSONArray("pictures");
        into.put("id", s.getInt("id"));
        into.put("name", s.getString("name"));
        into.put("iconUrl", imageUrl(s.getString("icon")));
        into.put("mainPictureUrl", pics.length() > 0 ? imageUrl(pics.getString(0)) : "");
        into.put("address", s.getString("address"));
        into.put("tels", s.getString("tels"));
        into.put("email", s.getString("email"));
        into.put("horary", s.getString("horary"));
        into.put("bold", s.getBoolean("bold"));
        into.put("description", s.getString("description"));
        into.put("hasServiceList", s.getJSONArray("services").length() > 0);
        into.put("hasPictureList", pics.length() > 0);
        return into;
    }

    private JSONObject salon(int id) throws Exception {
        for (JSONObject s : salons) if (s.getInt("id") == id) return s;
        return null;
    }

    private JSONObject findByText(String field, String text) throws Exception {
        String needle = text.trim().toLowerCase(Locale.ROOT);
        JSONArray list = new JSONArray();
        for (JSONObject s : salons) {
            if (s.getString(field).toLowerCase(Locale.ROOT).contains(needle)) list.put(salonJson(s, new JSONObject()));
        }
        JSONObject o = reply(true, "");
        o.put("locations", list);
        return o;
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JSONObject findNear(double lat, double lon) throws Exception {
        List<double[]> near = new ArrayList<>(); // {distance, index}
        for (int i = 0; i < salons.size(); i++) {
            double d = distanceKm(lat, lon, salons.get(i).getDouble("latitude"), salons.get(i).getDouble("longitude"));
            if (d <= RADIUS_KM) near.add(new double[] {d, i});
        }
        near.sort((a, b) -> Double.compare(a[0], b[0]));
        JSONArray list = new JSONArray();
        for (double[] n : near) list.put(salonJson(salons.get((int) n[1]), new JSONObject()));
        JSONObject o = reply(true, "");
        o.put("locations", list);
        return o;
    }

    private JSONObject details(int locationId) throws Exception {
        JSONObject s = salon(locationId);
        if (s == null) return reply(false, "Salón no encontrado");
        return salonJson(s, reply(true, ""));
    }

    private JSONObject servicesByCategory(int locationId, String category) throws Exception {
        JSONObject s = salon(locationId);
        JSONArray list = new JSONArray();
        if (s != null) {
            JSONArray svc = s.getJSONArray("services");
            for (int i = 0; i < svc.length(); i++) {
                JSONObject v = svc.getJSONObject(i);
                if (!v.getString("category").equalsIgnoreCase(category.trim())) continue;
                JSONObject o = new JSONObject();
                o.put("id", v.getInt("id"));
                o.put("name", v.getString("name"));
                o.put("priceFrom", v.getInt("priceFrom"));
                o.put("priceTo", v.getInt("priceTo"));
                list.put(o);
            }
        }
        JSONObject o = reply(s != null, s == null ? "Salón no encontrado" : "");
        o.put("services", list);
        return o;
    }

    private JSONObject serviceResources(int serviceId) throws Exception {
        JSONObject v = services.get(serviceId);
        JSONArray list = new JSONArray();
        if (v != null) {
            JSONArray ids = v.getJSONArray("resources");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject r = new JSONObject();
                r.put("id", ids.getInt(i));
                r.put("name", resourceNames.get(ids.getInt(i)));
                list.put(r);
            }
        }
        JSONObject o = reply(v != null, v == null ? "Servicio no encontrado" : "");
        o.put("resources", list);
        return o;
    }

    private JSONObject pictures(int locationId) throws Exception {
        JSONObject s = salon(locationId);
        JSONArray list = new JSONArray();
        if (s != null) {
            JSONArray pics = s.getJSONArray("pictures");
            for (int i = 0; i < pics.length(); i++) list.put(imageUrl(pics.getString(i)));
        }
        JSONObject o = reply(s != null, s == null ? "Salón no encontrado" : "");
        o.put("pictures", list);
        return o;
    }

    // ---- turns

    private static String day(String date) {
        try {
            return LocalDate.parse(date.length() > 10 ? date.substring(0, 10) : date).toString();
        } catch (Exception e) {
            return null;
        }
    }

    private boolean givesService(JSONObject service, int resourceId) throws Exception {
        JSONArray ids = service.getJSONArray("resources");
        for (int i = 0; i < ids.length(); i++) if (ids.getInt(i) == resourceId) return true;
        return false;
    }

    private static int duration(JSONObject service) {
        int d = service.optInt("duration", 60);
        return d > 0 ? d : 60;
    }

    private boolean slotFree(int resourceId, String date, int from, int to) {
        for (Turn t : turns) {
            if (t.resourceId == resourceId && t.date.equals(date) && t.minuteFrom < to && from < t.minuteTo) return false;
        }
        return true;
    }

    private JSONObject possibleTurns(int serviceId, String date, int resourceId) throws Exception {
        JSONObject v = services.get(serviceId);
        String d = day(date);
        JSONArray list = new JSONArray();
        String error = v == null ? "Servicio no encontrado"
                : d == null ? "Fecha no válida"
                : !givesService(v, resourceId) ? "La persona no presta este servicio" : "";
        if (error.isEmpty()) {
            JSONObject s = salonOfService.get(serviceId);
            int step = duration(v), close = s.getInt("closeMinute");
            for (int m = s.getInt("openMinute"); m + step <= close; m += step) {
                JSONObject slot = new JSONObject();
                slot.put("minuteFrom", m);
                slot.put("minuteTo", m + step);
                slot.put("available", slotFree(resourceId, d, m, m + step));
                list.put(slot);
            }
        }
        JSONObject o = reply(error.isEmpty(), error);
        o.put("turns", list);
        return o;
    }

    private JSONObject createTurn(JSONObject q) throws Exception {
        User u = tokens.get(q.optString("token", ""));
        int serviceId = q.optInt("serviceId", -1), resourceId = q.optInt("resourceId", -1);
        int from = q.optInt("minuteFrom", -1);
        JSONObject v = services.get(serviceId);
        String d = day(q.optString("date", ""));
        String error = "";
        if (u == null) error = "Sesión no válida";
        else if (v == null) error = "Servicio no encontrado";
        else if (!givesService(v, resourceId)) error = "La persona no presta este servicio";
        else if (d == null) error = "Fecha no válida";
        else {
            JSONObject s = salonOfService.get(serviceId);
            if (from < s.getInt("openMinute") || from + duration(v) > s.getInt("closeMinute")) error = "Horario fuera de atención";
        }
        JSONObject o;
        if (!error.isEmpty()) {
            o = reply(false, error);
            o.put("created", false);
        } else if (!slotFree(resourceId, d, from, from + duration(v))) {
            o = reply(true, "El turno ya está ocupado");
            o.put("created", false);
        } else {
            Turn t = new Turn();
            t.id = nextTurnId++;
            t.userId = u.id;
            t.serviceId = serviceId;
            t.resourceId = resourceId;
            t.date = d;
            t.minuteFrom = from;
            t.minuteTo = from + duration(v);
            t.phone = q.optString("phone", "");
            turns.add(t);
            o = reply(true, "");
            o.put("created", true);
            o.put("id", t.id);
        }
        return o;
    }

    private JSONObject activeTurns(String token) throws Exception {
        User u = tokens.get(token);
        List<Turn> mine = new ArrayList<>();
        if (u != null) for (Turn t : turns) if (t.userId == u.id) mine.add(t);
        mine.sort((a, b) -> a.date.equals(b.date) ? Integer.compare(a.minuteFrom, b.minuteFrom) : a.date.compareTo(b.date));
        JSONArray list = new JSONArray();
        for (Turn t : mine) {
            JSONObject o = new JSONObject();
            o.put("id", t.id);
            o.put("locationName", salonOfService.get(t.serviceId).getString("name"));
            o.put("date", String.format(Locale.ROOT, "%sT%02d:%02d:00", t.date, t.minuteFrom / 60, t.minuteFrom % 60));
            o.put("minuteFrom", t.minuteFrom);
            o.put("minuteTo", t.minuteTo);
            o.put("serviceName", services.get(t.serviceId).getString("name"));
            o.put("resourceName", resourceNames.get(t.resourceId));
            list.put(o);
        }
        JSONObject o = reply(u != null, u == null ? "Sesión no válida" : "");
        o.put("turns", list);
        return o;
    }

    private JSONObject deleteTurn(String token, int turnId) throws Exception {
        User u = tokens.get(token);
        if (u == null) return reply(false, "Sesión no válida");
        for (Turn t : turns) {
            if (t.id == turnId && t.userId == u.id) {
                turns.remove(t);
                return reply(true, "");
            }
        }
        return reply(false, "Turno no encontrado");
    }
}
