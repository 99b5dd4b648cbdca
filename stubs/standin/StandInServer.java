/*
 * Stand-in server (run and test support, not app code) for the app's web APIs, on 127.0.0.1 only.
 * It answers the calls of the app's service interfaces from its own data files (this package's
 * *.csv, loaded from the class path) and keeps the devices in memory:
 *   {baseUrl}v1/                  HoplaWebService: alerts, deviations, schedules/{stopCode},
 *                                 devices/{uuid} (POST), devices/{uuid}/time-slots (PUT),
 *                                 devices/{uuid}/lines/{line} (PUT adds, DELETE removes)
 *   {baseUrl}maps/api/            GeocoderService: geocode/json
 *   {baseUrl}timetables/search/   TimetableSearchService: recherche_fichehoraire.jsp (form codeSMS, locale)
 *   {baseUrl}timetables/pdf/      TimetablePdfService: {value}, the PDF of one sheet
 * On its own: java standin.StandInServer [port]; in tests: StandInServer.start(0), baseUrl(), stop().
 */
package standin;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInServer {

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    private static final String[] DAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};

    private final HttpServer http;
    private final Network network = new Network();
    private final Map<String, Map<String, Object>> devices = new HashMap<>();
    private final JsonAdapter<Object> json = new Moshi.Builder().build().adapter(Object.class);

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on the port (0 = a free one). */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.http.start();
        return server;
    }

    /** "http://127.0.0.1:{port}/", to which the prefixes above are appended. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server on " + server.baseUrl() + " (v1/, maps/api/, timetables/search/, timetables/pdf/)");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            List<String> path = Arrays.asList(exchange.getRequestURI().getPath().substring(1).split("/"));
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            String route = method + " " + String.join("/", path.subList(0, Math.min(path.size(), 3)));
            if (route.equals("GET v1/alerts")) {
                sendJson(exchange, 200, alerts());
            } else if (route.equals("GET v1/deviations")) {
                sendJson(exchange, 200, deviations());
            } else if (route.startsWith("GET v1/schedules/") && path.size() == 3) {
                Map<String, Object> schedules = schedules(path.get(2), query.get("date"), query.get("maxResults"));
                if (schedules == null) {
                    send(exchange, 404, "text/plain", ("Unknown stop " + path.get(2)).getBytes(StandardCharsets.UTF_8));
                } else {
                    sendJson(exchange, 200, schedules);
                }
            } else if (route.startsWith("POST v1/devices/") && path.size() == 3) {
                sendJson(exchange, 200, updateDevice(path.get(2), (Map<?, ?>) json.fromJson(body(exchange))));
            } else if (route.startsWith("PUT v1/devices/") && path.size() == 4 && path.get(3).equals("time-slots")) {
                Map<String, Object> device = device(path.get(2));
                device.put("timeSlots", timeSlots((List<?>) json.fromJson(body(exchange))));
                sendJson(exchange, 200, touch(device));
            } else if (route.matches("(PUT|DELETE) v1/devices/.*") && path.size() == 5 && path.get(3).equals("lines")) {
                Map<String, Object> device = device(path.get(2));
                @SuppressWarnings("unchecked") List<Object> lines = (List<Object>) device.get("lines");
                lines.remove(path.get(4));
                if (method.equals("PUT")) {
                    lines.add(path.get(4));
                }
                sendJson(exchange, 200, touch(device));
            } else if (route.equals("GET maps/api/geocode") && path.size() == 4 && path.get(3).equals("json")) {
                sendJson(exchange, 200, geocode(query.get("address"), query.get("bounds")));
            } else if (route.equals("POST timetables/search/recherche_fichehoraire.jsp")) {
                sendJson(exchange, 200, timetables(form(body(exchange)).get("codeSMS")));
            } else if (route.startsWith("GET timetables/pdf/") && network.sheets.containsKey(path.get(2))) {
                send(exchange, 200, "application/pdf", Pdf.of(sheetText(network.sheets.get(path.get(2)))));
            } else {
                send(exchange, 404, "text/plain", ("No such call: " + method + " " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // -- HoplaWebService -----------------------------------------------------------------------

    /** The alerts of alerts.csv, newest first. */
    private List<Object> alerts() {
        List<String[]> rows = Network.csv("alerts.csv");
        rows.sort(Comparator.comparing((String[] r) -> OffsetDateTime.parse(r[2])).reversed());
        List<Object> alerts = new ArrayList<>();
        for (String[] r : rows) {
            String postedAt = ISO.format(OffsetDateTime.parse(r[2]));
            alerts.add(map("id", r[0], "ref", r[1], "text", r[4], "postedAt", postedAt, "createdAt", postedAt,
                    "updatedAt", postedAt, "lines", words(r[3])));
        }
        return alerts;
    }

    /** The deviations of deviations.csv that have not ended yet, by position. */
    private List<Object> deviations() {
        List<String[]> rows = Network.csv("deviations.csv");
        rows.sort(Comparator.comparing((String[] r) -> Integer.parseInt(r[3])));
        List<Object> deviations = new ArrayList<>();
        for (String[] r : rows) {
            String start = ISO.format(OffsetDateTime.parse(r[4]));
            if (OffsetDateTime.parse(r[5]).isAfter(OffsetDateTime.now())) {
                deviations.add(map("id", r[0], "category", r[1], "exergue", Boolean.parseBoolean(r[2]),
                        "position", Integer.parseInt(r[3]), "startDate", start, "endDate", ISO.format(OffsetDateTime.parse(r[5])),
                        "lines", words(r[6]), "title", r[7], "description", r[8], "createdAt", start, "updatedAt", start));
            }
        }
        return deviations;
    }

    /** The next departures from a stop (platform code or station number) after date; null for an unknown stop. */
    private Map<String, Object> schedules(String stopCode, String date, String maxResults) {
        List<Network.Stop> platforms = network.platforms(stopCode);
        if (platforms.isEmpty()) {
            return null;
        }
        OffsetDateTime from = date == null ? OffsetDateTime.now() : OffsetDateTime.parse(date);
        List<Object> schedules = new ArrayList<>();
        for (Network.Departure d : network.departures(platforms, from, maxResults == null ? 10 : Integer.parseInt(maxResults))) {
            schedules.add(map("mode", d.trip.mode, "line", d.trip.line, "destinationName", d.trip.headsign,
                    "destinationVia", d.trip.via, "time", ISO.format(d.time), "realtime", false,
                    "direction", d.trip.direction, "stopCode", d.stop));
        }
        return map("stopCode", stopCode, "stopName", platforms.get(0).name, "requestedDate", ISO.format(from),
                "requestedTime", DateTimeFormatter.ofPattern("HH:mm").format(from), "schedules", schedules);
    }

    private Map<String, Object> device(String uuid) {
        return devices.computeIfAbsent(uuid, u -> map("uuid", u, "enabled", false, "timeSlotsEnabled", false,
                "lines", new ArrayList<>(), "timeSlots", new ArrayList<>(), "createdAt", ISO.format(OffsetDateTime.now())));
    }

    private Map<String, Object> touch(Map<String, Object> device) {
        device.put("updatedAt", ISO.format(OffsetDateTime.now()));
        return device;
    }

    /** Creates or updates the device with the fields the body carries. */
    private Map<String, Object> updateDevice(String uuid, Map<?, ?> body) {
        Map<String, Object> device = device(uuid);
        for (String field : new String[]{"token", "enabled", "timeSlotsEnabled"}) {
            if (body.get(field) != null) {
                device.put(field, body.get(field));
            }
        }
        if (body.get("lines") != null) {
            device.put("lines", new ArrayList<>((List<?>) body.get("lines")));
        }
        if (body.get("timeSlots") != null) {
            device.put("timeSlots", timeSlots((List<?>) body.get("timeSlots")));
        }
        return touch(device);
    }

    private List<Object> timeSlots(List<?> slots) {
        List<Object> result = new ArrayList<>();
        for (Object o : slots) {
            Map<?, ?> slot = (Map<?, ?>) o;
            Map<String, Object> copy = new LinkedHashMap<>();
            for (String day : DAYS) {
                copy.put(day, Boolean.TRUE.equals(slot.get(day)));
            }
            copy.put("startHour", ((Number) slot.get("startHour")).intValue());
            copy.put("endHour", ((Number) slot.get("endHour")).intValue());
            result.add(copy);
        }
        return result;
    }

    // -- GeocoderService -----------------------------------------------------------------------

    /** Places of places.csv and the stations whose text holds every word of the address, inside the bounds. */
    private Map<String, Object> geocode(String address, String bounds) {
        Map<String, double[]> places = new LinkedHashMap<>();
        for (String[] r : Network.csv("places.csv")) {
            places.put(r[0], new double[]{Double.parseDouble(r[1]), Double.parseDouble(r[2])});
        }
        for (Network.Stop stop : network.stops.values()) {
            places.put(stop.name + ", Strasbourg", new double[]{stop.lat, stop.lon});
        }
        // An empty or missing address gives no words, so the answer is ZERO_RESULTS, where the
        // Google Geocoding API answers INVALID_REQUEST. Any key parameter is ignored, so
        // REQUEST_DENIED never comes back here.
        List<String> words = words(plain(address == null ? "" : address).replaceAll("[^a-z0-9]+", " ").trim());
        // The bounds are split as "lat,lng|lat,lng" into four numbers and used as a hard filter,
        // so a place outside the box is dropped. The Google Geocoding API instead uses bounds only
        // to bias results toward the box.
        double[] box = bounds == null ? null : Arrays.stream(bounds.split("[|,]")).mapToDouble(Double::parseDouble).toArray();
        List<Object> results = new ArrayList<>();
        for (Map.Entry<String, double[]> place : places.entrySet()) {
            double lat = place.getValue()[0];
            double lng = place.getValue()[1];
            boolean inside = box == null || (lat >= Math.min(box[0], box[2]) && lat <= Math.max(box[0], box[2])
                    && lng >= Math.min(box[1], box[3]) && lng <= Math.max(box[1], box[3]));
            if (inside && !words.isEmpty() && words.stream().allMatch(plain(place.getKey())::contains)) {
                // Each result carries only formatted_address and geometry.location. The Google
                // Geocoding API also sends fields such as place_id, types and address_components.
                results.add(map("formatted_address", place.getKey(), "geometry", map("location", map("lat", lat, "lng", lng))));
            }
        }
        return map("results", results, "status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    private static String plain(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
    }

    // -- TimetableSearchService and TimetablePdfService ---------------------------------------

    /** The sheets whose stop code starts with codeSMS, by validity start date, then by url. */
    private Map<String, Object> timetables(String codeSMS) {
        Map<String, Object> fiches = new LinkedHashMap<>();
        for (Network.Sheet sheet : network.sheets.values()) {
            if (codeSMS != null && sheet.stop().startsWith(codeSMS)) {
                Map<String, Object> item = map("codeArret", value(sheet.stop()), "dateDebutValidite", value(sheet.period.from),
                        "dateFinValidite", value(sheet.period.to), "libelleDestination", value(sheet.trip.headsign),
                        "libellePeriode", value(sheet.period.label), "ligne", value(sheet.trip.label()),
                        "typePeriode", value(sheet.period.code), "url", value(sheet.url));
                @SuppressWarnings("unchecked") Map<String, Object> dated =
                        (Map<String, Object>) fiches.computeIfAbsent(sheet.period.from, k -> new LinkedHashMap<>());
                dated.put(sheet.url, item);
            }
        }
        return map("fichesHoraires", fiches);
    }

    private static Map<String, Object> value(String value) {
        return map("value", value);
    }

    /** The sheet's departures, one row per hour. */
    private List<String> sheetText(Network.Sheet sheet) {
        Network.Stop stop = network.stops.get(sheet.stop());
        List<String> lines = new ArrayList<>(Arrays.asList(
                sheet.trip.label() + " - direction " + sheet.trip.headsign,
                "Arrêt " + stop.name + " (" + stop.code + ")",
                sheet.period.label + ", du " + sheet.period.from + " au " + sheet.period.to,
                ""));
        Map<Integer, StringBuilder> hours = new LinkedHashMap<>();
        for (int minute : network.times(sheet.trip, sheet.index, sheet.period)) {
            hours.computeIfAbsent(minute / 60 % 24, h -> new StringBuilder(String.format("%02d h ", h)))
                    .append(String.format("  %02d", minute % 60));
        }
        for (StringBuilder row : hours.values()) {
            lines.add(row.toString());
        }
        return lines;
    }

    // -- HTTP ------------------------------------------------------------------------------

    /** A JSON object from its names and values; null values are left out when written. */
    private static Map<String, Object> map(Object... namesAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }

    private static List<String> words(String text) {
        return text.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split(" ")));
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    private static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void sendJson(HttpExchange exchange, int code, Object body) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", json.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
