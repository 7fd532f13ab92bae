/*
 * Stand-in for the app's own backend (model/repository/remote/ServiceUrl.kt): the certificate
 * call, and the calls on the info, cloud and map services that the start and the map loading make.
 * Answers are computed from the request and app-data.json; what a call stores (registered devices,
 * accepted terms) is kept in memory and shows in later answers.
 */
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.DoubleSummaryStatistics;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AppService {
    /** Registered devices by device id. */
    private final Map<String, Map<String, Object>> devices = new ConcurrentHashMap<>();
    /** Accepted versions by "regid:<id>" or "device:<id>", then by term type. */
    private final Map<String, Map<Long, Long>> accepted = new ConcurrentHashMap<>();
    private final Map<String, Object> data;
    /** The SDK stand-in's places, areas, weather and transit lines, for the routing calls. */
    private final SdkService sdk;

    @SuppressWarnings("unchecked")
    private AppService(StubServer server) throws Exception {
        data = (Map<String, Object>) server.data("app-data.json");
        sdk = new SdkService(server);
    }

    public static void register(StubServer server) throws Exception {
        AppService s = new AppService(server);
        server.on("app", "/SecureService.svc/rest/request",
                r -> new StubServer.Reply(200, "application/x-x509-ca-cert", server.certificate.getEncoded()));
        server.on("app", "/infoservice.svc/rest/conf", r -> s.data.get("config"));
        server.on("app", "/cloudservice.svc/rest/regdevice", s::regDevice);
        server.on("app", "/cloudservice.svc/rest/getterms", s::getTerms);
        server.on("app", "/cloudservice.svc/rest/acceptterms", s::acceptTerms);
        server.on("app", "/mapservice.svc/rest/groupinfo", r -> s.sorted("groups", "menuorder"));
        server.on("app", "/mapservice.svc/rest/layerinfoext", r -> s.withTokens(s.sorted("layers", "mapdisporder")));
        server.on("app", "/mapservice.svc/rest/mapinfoext", r -> s.withTokens(s.sorted("maps", "mapdisporder")));
        // routing: routes by mode, transit, stops by point or by id
        server.on("app", "/mapservice.svc/rest/routingandweather", s::route);
        server.on("app", "/mapservice.svc/rest/multimodalandweather", s::transit);
        server.on("app", "/mapservice.svc/rest/iden", s::iden);
        server.on("app", "/mapservice.svc/rest/searchplaceid", s::placeById);
    }

    private Object regDevice(StubServer.Request r) {
        Map<String, Object> device = object(r.json().get("userdevice"), "userdevice");
        String id = text(device.get("deviceid"));
        if (id.isEmpty()) throw new StubServer.Refusal(400, "deviceid is required");
        Map<String, Object> known = devices.computeIfAbsent(id, k -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("registered", Instant.now().toString());
            m.put("count", 0L);
            return m;
        });
        synchronized (known) {
            known.putAll(device);
            known.put("count", (Long) known.get("count") + 1);
            Map<String, Object> answer = new LinkedHashMap<>(known);
            answer.put("result", (Long) known.get("count") == 1 ? "registered" : "updated");
            return answer;
        }
    }

    /**
     * The current terms in the asked language, all together (the app shows the terms of use and the
     * privacy policy side by side), while any that the caller must accept is not accepted yet, else
     * none. A user must accept both; a device without a user only the terms of use (type 1), which
     * is all that the app sends for it.
     */
    private Object getTerms(StubServer.Request r) {
        Map<String, Object> body = r.json();
        String regId = text(body.get("regid"));
        Map<Long, Long> done = acceptedBy(regId, text(body.get("deviceid")));
        String language = text(body.get("language"));
        List<Object> terms = list("terms");
        boolean known = terms.stream().anyMatch(t -> language.equals(((Map<?, ?>) t).get("lang")));
        List<Object> answer = new ArrayList<>();
        boolean pending = false;
        for (Object t : terms) {
            Map<?, ?> term = (Map<?, ?>) t;
            if (!(known ? language : "en").equals(term.get("lang"))) continue;
            answer.add(term);
            boolean required = !regId.isEmpty() || Long.valueOf(1).equals(term.get("termtype"));
            if (required && !term.get("version").equals(done.get((Long) term.get("termtype")))) pending = true;
        }
        return pending ? answer : List.of();
    }

    private Object acceptTerms(StubServer.Request r) {
        Map<String, Object> body = r.json();
        String regId = text(body.get("regid")), deviceId = text(body.get("deviceid"));
        if (regId.isEmpty() && deviceId.isEmpty()) throw new StubServer.Refusal(400, "regid or deviceid is required");
        Object items = body.get("acceptdatas");
        if (!(items instanceof List) || ((List<?>) items).isEmpty()) throw new StubServer.Refusal(400, "acceptdatas is required");
        Map<Long, Long> taken = new LinkedHashMap<>();
        for (Object o : (List<?>) items) {
            Map<String, Object> item = object(o, "acceptdatas item");
            Object type = item.get("termtype"), version = item.get("version");
            Long current = list("terms").stream().map(t -> (Map<?, ?>) t).filter(t -> t.get("termtype").equals(type))
                    .map(t -> (Long) t.get("version")).findFirst().orElse(null);
            if (current == null) throw new StubServer.Refusal(400, "unknown termtype " + type);
            if (!current.equals(version)) throw new StubServer.Refusal(409, "termtype " + type + " is at version " + current);
            Object choice = item.get("selectchoice");
            if (choice instanceof List && ((List<?>) choice).contains(1L)) taken.put((Long) type, current);
        }
        if (!regId.isEmpty()) accepted.computeIfAbsent("regid:" + regId, k -> new ConcurrentHashMap<>()).putAll(taken);
        if (!deviceId.isEmpty()) accepted.computeIfAbsent("device:" + deviceId, k -> new ConcurrentHashMap<>()).putAll(taken);
        return regId.isEmpty() ? deviceId : regId;
    }

    private Map<Long, Long> acceptedBy(String regId, String deviceId) {
        Map<Long, Long> m = new LinkedHashMap<>();
        if (!deviceId.isEmpty()) m.putAll(accepted.getOrDefault("device:" + deviceId, Map.of()));
        if (!regId.isEmpty()) m.putAll(accepted.getOrDefault("regid:" + regId, Map.of()));
        return m;
    }

    /** Km/h of each private travel mode. */
    private static final Map<String, Double> SPEED = Map.of("car", 60.0, "truck", 45.0, "motorcycle", 50.0, "bike", 15.0, "walk", 5.0);

    /**
     * One route on straight segments through the stops, in Web Mercator: lengths in metres, times in
     * minutes, a depart, straight and stop direction per leg, the weather icon at each stop. A toll
     * way is taken only when asked, by car or truck, and is 20 km/h faster.
     */
    private Object route(StubServer.Request r) {
        Map<String, Object> body = r.json();
        List<Map<String, Object>> stops = stops(body);
        String mode = text(body.get("navtype"));
        if (!SPEED.containsKey(mode)) throw new StubServer.Refusal(400, "unknown navtype " + mode);
        boolean toll = "TRUE".equals(body.get("tolway")) && (mode.equals("car") || mode.equals("truck"));
        double perMinute = (SPEED.get(mode) + (toll ? 20 : 0)) * 1000 / 60, length = 0;
        List<Object> path = new ArrayList<>(), directions = new ArrayList<>(), stopFeatures = new ArrayList<>(), weathers = new ArrayList<>();
        for (int i = 0; i < stops.size(); i++) {
            Map<String, Object> stop = stops.get(i), xy = SdkService.xy(stop, 102100);
            path.add(xy);
            stopFeatures.add(SdkService.m("geometry", xy, "attribute", SdkService.m("sequence", i + 1, "name", stop.get("name"))));
            Object icon = weatherAt(stop);
            if (icon != null) weathers.add(SdkService.m("icon", icon));
            if (i > 0) {
                double leg = SdkService.metres(stops.get(i - 1), stop);
                length += leg;
                directions.add(direction("Go straight to " + stop.get("name"), leg, leg / perMinute, "esriDMTStraight", path.get(i - 1)));
                directions.add(direction((i == stops.size() - 1 ? "Arrive at " : "Stop at ") + stop.get("name"), 0, 0, "esriDMTStop", xy));
            }
            if (i < stops.size() - 1) directions.add(direction("Start at " + stop.get("name"), 0, 0, "esriDMTDepart", xy));
        }
        double time = SdkService.round(length / perMinute, 2);
        String name = stops.get(0).get("name") + " - " + stops.get(stops.size() - 1).get("name");
        Map<String, Object> summary = SdkService.m("totallength", SdkService.round(length, 1), "totaltime", time, "totaldrivetime", time,
                "envelope", envelope(path));
        Map<String, Object> line = SdkService.m("attribute", SdkService.m("objectid", 1, "name", name, "stopcount", stops.size(), "firststopid", 1,
                "laststopid", stops.size(), "shapelength", SdkService.round(length, 1), "totaltraveltime", time), "paths", path);
        Map<String, Object> item = SdkService.m("route", SdkService.m("features", List.of(line)),
                "directions", List.of(SdkService.m("summary", summary, "features", directions, "routeid", 1, "routename", name)),
                "stop", SdkService.m("features", stopFeatures), "hastollroad", toll ? "TRUE" : "FALSE");
        return SdkService.m("routes", List.of(item), "weathers", weathers);
    }

    /**
     * From the first stop to the last: walk to the nearest station of each transit line of an asked
     * type, ride, walk on; the two fastest ways, or walking alone when no line serves. WGS 84, metres,
     * minutes; the weather icon at the destination.
     */
    @SuppressWarnings("unchecked")
    private Object transit(StubServer.Request r) {
        Map<String, Object> body = r.json();
        List<Map<String, Object>> stops = stops(body);
        Map<String, Object> from = stops.get(0), to = stops.get(stops.size() - 1);
        List<String> types = List.of(text(body.get("navtype")).split(","));
        List<Map<String, Object>> ways = new ArrayList<>();
        for (Map<String, Object> line : sdk.list("transit")) {
            if (!types.contains(line.get("mode"))) continue;
            List<Map<String, Object>> stations = (List<Map<String, Object>>) line.get("stations");
            int board = SdkService.nearest(stations, from), alight = SdkService.nearest(stations, to);
            if (board == alight) continue;
            List<Map<String, Object>> ride = new ArrayList<>(stations.subList(Math.min(board, alight), Math.max(board, alight) + 1));
            if (board > alight) java.util.Collections.reverse(ride);
            Map<String, Object> on = ride.get(0), off = ride.get(ride.size() - 1);
            ways.add(way(to, leg("walk", null, 5, List.of(from, on)), leg(text(line.get("mode")), line.get("line"), ((Number) line.get("speed")).doubleValue(), ride),
                    leg("walk", null, 5, List.of(off, to))));
        }
        ways.sort(Comparator.comparingDouble(w -> (Double) w.get("totalltime")));
        if (ways.isEmpty()) ways.add(way(to, leg("walk", null, 5, List.of(from, to))));
        return SdkService.m("weather", weatherAt(to), "publicroute", ways.subList(0, Math.min(2, ways.size())));
    }

    /** A leg through the points at the speed (km/h), named by where it starts. */
    private static Map<String, Object> leg(String type, Object color, double kmh, List<Map<String, Object>> points) {
        List<Object> path = new ArrayList<>();
        double length = 0;
        for (int i = 0; i < points.size(); i++) {
            path.add(SdkService.xy(points.get(i), 4326));
            if (i > 0) length += SdkService.metres(points.get(i - 1), points.get(i));
        }
        return SdkService.m("type", type, "color", color, "starttext", points.get(0).get("name"), "endtext", points.get(points.size() - 1).get("name"),
                "length", SdkService.round(length, 1), "time", SdkService.round(length / (kmh * 1000 / 60), 1), "point", path.get(0), "paths", path);
    }

    /** The legs, then a stop at the destination, with the whole path and the totals. */
    @SafeVarargs
    private static Map<String, Object> way(Map<String, Object> to, Map<String, Object>... legs) {
        List<Object> directions = new ArrayList<>(List.of(legs)), path = new ArrayList<>();
        double length = 0, time = 0;
        for (Map<String, Object> leg : legs) {
            path.addAll((List<?>) leg.get("paths"));
            length += (Double) leg.get("length");
            time += (Double) leg.get("time");
        }
        directions.add(SdkService.m("type", "stop", "starttext", to.get("name"), "endtext", to.get("name"), "length", 0.0, "time", 0.0,
                "point", SdkService.xy(to, 4326)));
        return SdkService.m("directions", directions, "paths", path, "totallength", SdkService.round(length, 1), "totalltime", SdkService.round(time, 1));
    }

    /** The nearest place within a kilometre of the point, or no iden_result. */
    private Object iden(StubServer.Request r) {
        Map<String, Object> at = r.json();
        return sdk.list("places").stream().filter(p -> SdkService.metres(at, p) <= 1000).min(Comparator.comparingDouble(p -> SdkService.metres(at, p)))
                .map(p -> SdkService.m("iden_result", SdkService.m("nostraid", p.get("NostraId"), "name_l", p.get("Name_L"), "name_e", p.get("Name_E"),
                        "lat", p.get("lat"), "lon", p.get("lon"))))
                .orElse(new LinkedHashMap<>());
    }

    /** The place with the id, as the SDK's search answers it; 404 for an unknown id. */
    private Object placeById(StubServer.Request r) {
        String id = text(r.json().get("nostraid"));
        return sdk.list("places").stream().filter(p -> id.equals(p.get("NostraId"))).findFirst().map(p -> sdk.poi(p, 1, null, true))
                .orElseThrow(() -> new StubServer.Refusal(404, "no place " + id));
    }

    /** The stops that the route calls send as JSON text under "stop"; two at least. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> stops(Map<String, Object> body) {
        String text = text(body.get("stop"));
        List<Map<String, Object>> stops = text.isEmpty() ? List.of() : (List<Map<String, Object>>) StubServer.Json.parse(text);
        if (stops.size() < 2) throw new StubServer.Refusal(400, "a route needs two stops");
        return stops;
    }

    private static Map<String, Object> direction(String text, double length, double time, String maneuver, Object point) {
        return SdkService.m("attribute", SdkService.m("text", text, "length", SdkService.round(length, 1), "time", SdkService.round(time, 2),
                "maneuvertype", maneuver), "point", point);
    }

    private static Map<String, Object> envelope(List<Object> path) {
        DoubleSummaryStatistics x = new DoubleSummaryStatistics(), y = new DoubleSummaryStatistics();
        for (Object o : path) {
            x.accept((Double) ((Map<?, ?>) o).get("x"));
            y.accept((Double) ((Map<?, ?>) o).get("y"));
        }
        return SdkService.m("xmin", x.getMin(), "ymin", y.getMin(), "xmax", x.getMax(), "ymax", y.getMax(),
                "spatialreference", SdkService.m("wkid", 102100, "latestwkid", 3857));
    }

    /** The weather icon of the province that holds the point, or null outside them all. */
    private Object weatherAt(Map<String, Object> point) {
        try {
            Object weather = ((Map<?, ?>) sdk.data.get("weather")).get(sdk.areaAt(point, 1).get("Code"));
            return weather == null ? null : ((Map<?, ?>) weather).get("icon");
        } catch (StubServer.Refusal outside) {
            return null;
        }
    }

    /** Each answer carries a token issued for it, valid for a day. */
    private List<Object> withTokens(List<Object> items) {
        List<Object> out = new ArrayList<>();
        for (Object o : items) {
            Map<String, Object> m = new LinkedHashMap<>(object(o, "item"));
            m.put("token", UUID.randomUUID().toString().replace("-", ""));
            m.put("expiredate", Instant.now().plus(1, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString());
            out.add(m);
        }
        return out;
    }

    private List<Object> sorted(String key, String order) {
        List<Object> l = new ArrayList<>(list(key));
        l.sort(Comparator.comparingLong(o -> (Long) ((Map<?, ?>) o).get(order)));
        return l;
    }

    @SuppressWarnings("unchecked")
    private List<Object> list(String key) {
        return (List<Object>) data.get(key);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> object(Object o, String what) {
        if (!(o instanceof Map)) throw new StubServer.Refusal(400, what + " is required");
        return (Map<String, Object>) o;
    }

    private static String text(Object o) {
        return o == null ? "" : o.toString();
    }
}
