/*
 * Stand-in for the map web services that the SDK (th.co.bridavio) calls: the hosts of the URL
 * constants of its *Service classes. Every call needs the request's "key" and "appID" (401 with an
 * errorMessage without them). Answers are computed from the request and sdk-data.json
 * (administrative areas, categories, places, extra content, fuel prices, weather by area, map
 * services per app id, roads, transit lines, dynamic content): searches filter and measure the
 * places, routes, closest facilities and service areas run on straight segments between the given
 * points with haversine distances (metres; minutes at the travel mode's speed), road snapping
 * projects onto the roads, short links are kept in memory and resolve at https://<host>/link?id=<id>.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class SdkService {
    private static final double EARTH = 6371008.8, MERCATOR = 6378137, WALK = 5;
    private static final String DATE = "yyyy-MM-dd HH:mm:ss";

    /** A call's answer from the request body; r for what else the request holds. */
    interface Call {
        Object answer(Map<String, Object> q, StubServer.Request r) throws Exception;
    }

    final Map<String, Object> data;
    private final Map<String, Map<String, Object>> links = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    SdkService(StubServer server) throws Exception {
        data = (Map<String, Object>) server.data("sdk-data.json");
    }

    public static void register(StubServer server) throws Exception {
        SdkService s = new SdkService(server);
        s.on(server, "/GeoLocation/QueryAdminCode", s::admin);
        s.on(server, "/GeoLocation/QueryCategory", (q, r) -> ok(s.list("categories").stream()
                .map(c -> m("CatCode", c.get("CatCode"), "NameT", c.get("NameL"), "NameE", c.get("NameE"))).collect(Collectors.toList())));
        s.on(server, "/GeoLocation/QueryLocalCategory", s::localCategories);
        s.on(server, "/GeoLocation/GetFuelPriceByAdmin", (q, r) -> s.fuel(s.area(text(q.get("adminLevel1")), 1)));
        s.on(server, "/GeoLocation/GetFuelPriceByPoint", (q, r) -> s.fuel(s.areaAt(q, 1)));
        s.on(server, "/GeoLocation/GetWeather", s::weather);
        s.on(server, "/Map/GetPermission", s::permission);
        s.on(server, "/MoreContent/StaticMap", s::staticMap);
        s.on(server, "/Network/Route", s::route);
        s.on(server, "/Network/ClosestFacility", s::closestFacility);
        s.on(server, "/Network/ServiceArea", s::serviceArea);
        s.on(server, "/Location/RoadSnapping", s::roadSnap);
        s.on(server, "/multimodalService/Route", s::multimodal);
        s.on(server, "/Location/AddressByAttribute", s::addressByAttribute);
        s.on(server, "/Location/AddressByKeyword", s::addressByKeyword);
        s.on(server, "/Location/Search", s::search);
        s.on(server, "/Location/Autocomplete", s::autocomplete);
        s.on(server, "/Location/SearchAlongRoute", s::searchAlongRoute);
        s.on(server, "/MoreContent/GetExtraContent", s::extraContent);
        s.on(server, "/MoreContent/FindDMC", (q, r) -> s.dynamicContent(q, s.layer(text(q.get("lyrID")))));
        s.on(server, "/MoreContent/GetDMCList", (q, r) -> ok(s.list("dmcLayers")));
        s.on(server, "/MoreContent/FindJS100", (q, r) -> s.dynamicContent(q, "JS100"));
        s.on(server, "/Location/Identify", s::identify);
        s.on(server, "/Location/IdentifyCountry", (q, r) -> ok(m("code", s.areaAt(q, 1).get("country"))));
        s.on(server, "/MoreContent/ShortLink", s::shortLink);
        s.on(server, "/Location/SumPOIByCat", (q, r) -> s.sumPoi(q, "catCode", "Catcode"));
        s.on(server, "/Location/SumPOIByLocalCat", (q, r) -> s.sumPoi(q, "localCatCode", "LocalCatCode"));
        // A short link is opened by anyone, with no key.
        server.on("sdk", "/link", r -> {
            Map<String, Object> link = s.links.get(text(r.query.get("id")));
            return link != null ? link : StubServer.Reply.json(404, m("errorMessage", "no such link"));
        });
    }

    /** Adds a keyed call; a refusal or a bad request is answered with an errorMessage. */
    private void on(StubServer server, String path, Call call) {
        server.on("sdk", path, r -> {
            try {
                Map<String, Object> q = r.json();
                if (text(q.get("key")).isEmpty()) throw new StubServer.Refusal(401, "key is required");
                if (text(q.get("appID")).isEmpty()) throw new StubServer.Refusal(401, "appID is required");
                return call.answer(q, r);
            } catch (StubServer.Refusal e) {
                return StubServer.Reply.json(e.status, m("errorMessage", e.getMessage()));
            } catch (RuntimeException e) {
                return StubServer.Reply.json(400, m("errorMessage", "bad request: " + e));
            }
        });
    }

    // ---- Info and map

    private Object admin(Map<String, Object> q, StubServer.Request r) {
        String parent = text(q.get("adminLevel2")).isEmpty() ? text(q.get("adminLevel1")) : text(q.get("adminLevel2"));
        int level = parent.isEmpty() ? 1 : (int) num(area(parent, 0).get("level")) + 1;
        String country = text(q.get("country")), sort = text(q.get("sort"));
        return ok(list("admin").stream()
                .filter(a -> num(a.get("level")) == level && (parent.isEmpty() ? country.equals(a.get("country")) : parent.equals(a.get("parent"))))
                .sorted(Comparator.comparing(a -> text(a.get(sort.isEmpty() ? "NameL" : sort))))
                .map(a -> {
                    Map<String, Object> out = pick(a, "Code", "NameL", "NameE", "Xmin", "Ymin", "Xmax", "Ymax", "TimeZone");
                    out.put("Center", round((num(a.get("Xmin")) + num(a.get("Xmax"))) / 2, 4) + "," + round((num(a.get("Ymin")) + num(a.get("Ymax"))) / 2, 4));
                    return out;
                }).collect(Collectors.toList()));
    }

    private Object localCategories(Map<String, Object> q, StubServer.Request r) {
        String sort = text(q.get("sort"));
        return ok(list("localCategories").stream().filter(c -> c.get("country").equals(q.get("country")))
                .sorted(Comparator.comparing(c -> text(c.get(sort.isEmpty() ? "NameL" : sort))))
                .map(c -> pick(c, "CatCode", "LocalCatCode", "NameE", "NameL")).collect(Collectors.toList()));
    }

    /** The day's prices plus the province's transport charge. */
    private Object fuel(Map<String, Object> province) {
        double extra = num(province.get("fuel"));
        return ok(list("fuel").stream().map(f -> {
            Map<String, Object> out = new LinkedHashMap<>(f);
            out.replaceAll((k, v) -> v instanceof Number ? (Object) round(num(v) + extra, 2) : v);
            return out;
        }).collect(Collectors.toList()));
    }

    @SuppressWarnings("unchecked")
    private Object weather(Map<String, Object> q, StubServer.Request r) throws ParseException {
        Map<String, Object> area = areaAt(q, 1);
        Map<String, Object> w = (Map<String, Object>) ((Map<String, Object>) data.get("weather")).get(area.get("Code"));
        if (w == null) throw new StubServer.Refusal(404, "no weather for " + area.get("NameE"));
        SimpleDateFormat format = dateFormat(DATE, area);
        Calendar time = Calendar.getInstance(format.getTimeZone());
        if (!text(q.get("time")).isEmpty()) time.setTime(format.parse(text(q.get("time"))));
        String frequency = text(q.get("frequency"));
        int step = Math.max(1, (int) num(q.get("interval"))), count = frequency.equals("daily") ? 5 : frequency.equals("3hours") ? 8 : 1;
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            double mean = num(w.get("temp")), half = num(w.get("range")) / 2;
            double hour = time.get(Calendar.HOUR_OF_DAY) + time.get(Calendar.MINUTE) / 60.0;
            items.add(m("timeStamp", format.format(time.getTime()), "description", w.get("description"), "icon", w.get("icon"),
                    "pressure", w.get("pressure"), "seaLevel", w.get("seaLevel"), "humidity", w.get("humidity"), "rain", w.get("rain"),
                    "temperature", m("temp", round(mean + half * Math.sin(2 * Math.PI * (hour - 9) / 24), 1), "temp_min", mean - half, "temp_max", mean + half),
                    "wind", m("speed", w.get("wind"), "deg", w.get("deg"))));
            time.add(frequency.equals("daily") ? Calendar.DAY_OF_MONTH : Calendar.HOUR_OF_DAY, frequency.equals("daily") ? step : 3 * step);
        }
        return ok(m("locationName", area.get("NameE"), "weather", items));
    }

    @SuppressWarnings("unchecked")
    private Object permission(Map<String, Object> q, StubServer.Request r) {
        List<Object> ids = (List<Object>) ((Map<String, Object>) data.get("apps")).get(text(q.get("appID")));
        if (ids == null) throw new StubServer.Refusal(403, "appID " + q.get("appID") + " is not registered");
        return ok(list("mapServices").stream().filter(s -> ids.contains(s.get("serviceID"))).map(s -> {
            Map<String, Object> out = new LinkedHashMap<>(s);
            out.put("serviceToken_L", UUID.randomUUID().toString().replace("-", ""));
            out.put("serviceToken_E", UUID.randomUUID().toString().replace("-", ""));
            return out;
        }).collect(Collectors.toList()));
    }

    /** A PNG of the asked size: the map type's ground, a grid as fine as the level, the marker at the centre. */
    private Object staticMap(Map<String, Object> q, StubServer.Request r) throws Exception {
        int width = (int) num(q.get("width")), height = (int) num(q.get("height")), level = (int) num(q.get("level"));
        if (!(width > 0 && height > 0 && width <= 2048 && height <= 2048)) throw new StubServer.Refusal(400, "width and height must be 1-2048");
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(text(q.get("map")).equals("IMAGERY") ? new Color(60, 90, 50) : new Color(240, 236, 226));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.LIGHT_GRAY);
        for (int grid = Math.max(4, 1 << Math.max(0, level - 12)), i = 0; i < Math.max(width, height); i += grid) {
            g.drawLine(i, 0, i, height);
            g.drawLine(0, i, width, i);
        }
        String marker = text(q.get("marker")).split("-")[0];
        g.setColor(Arrays.asList("RED", "BLUE", "GREEN", "YELLOW", "WHITE", "PINK").contains(marker)
                ? (Color) Color.class.getField(marker).get(null) : marker.equals("PURPLE") ? new Color(128, 0, 128) : Color.ORANGE);
        g.fillOval(width / 2 - 5, height / 2 - 5, 10, 10);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        if (Boolean.TRUE.equals(q.get("returnImage"))) return new StubServer.Reply(200, "image/png", png.toByteArray());
        return ok(Base64.getEncoder().encodeToString(png.toByteArray()));
    }

    // ---- Network

    private Object route(Map<String, Object> q, StubServer.Request r) {
        List<Map<String, Object>> stops = locations(q, "stops", true);
        if (stops.size() < 2) throw new StubServer.Refusal(400, "a route needs two stops");
        Trip trip = new Trip(stops, q);
        if (!ags(q)) {
            List<Object> sequence = new ArrayList<>();
            for (int i = 0; i < stops.size(); i++) sequence.add(m("sequence", i + 1, "name", stops.get(i).get("name")));
            Map<String, Object> out = trip.plain();
            out.put("stops", sequence);
            return ok(out);
        }
        List<Object> stopFeatures = new ArrayList<>();
        for (int i = 0; i < stops.size(); i++)
            stopFeatures.add(feature(m("ObjectID", i + 1, "Name", stops.get(i).get("name"), "Sequence", i + 1), xy(stops.get(i), trip.sr)));
        return ok(m("messages", new ArrayList<>(), "directions", List.of(trip.agsDirections(1)),
                "routes", layer(trip.sr, List.of(feature(trip.agsAttributes(1), m("paths", List.of(trip.path)))), true),
                "stops", layer(trip.sr, stopFeatures, false),
                "barriers", layer(trip.sr, new ArrayList<>(), false), "polylineBarriers", layer(trip.sr, new ArrayList<>(), true),
                "polygonBarriers", layer(trip.sr, new ArrayList<>(), true)));
    }

    /** The facilities nearest to the incident, within the cut-off, ranked by the impedance. */
    private Object closestFacility(Map<String, Object> q, StubServer.Request r) {
        List<Map<String, Object>> facilities = locations(q, "facilities", false), incidents = locations(q, "incident", false);
        if (facilities.isEmpty() || incidents.isEmpty()) throw new StubServer.Refusal(400, "facilities and incident are required");
        boolean toFacility = !"FROMFACILITY".equals(q.get("travelDirection"));
        double cutOff = q.containsKey("cutOff") ? num(q.get("cutOff")) : Double.MAX_VALUE;
        List<Trip> trips = new ArrayList<>();
        for (Map<String, Object> f : facilities) {
            Trip trip = new Trip(toFacility ? List.of(incidents.get(0), f) : List.of(f, incidents.get(0)), q);
            trip.facility = f;
            if (trip.impedance() <= cutOff) trips.add(trip);
        }
        trips.sort(Comparator.comparingDouble(Trip::impedance));
        trips = trips.subList(0, Math.min(trips.size(), Math.max(1, (int) num(q.get("targetFacilityCount")))));
        if (!ags(q)) {
            List<Object> results = new ArrayList<>();
            for (int i = 0; i < trips.size(); i++) {
                Map<String, Object> out = trips.get(i).plain();
                out.put("facilityName", trips.get(i).facility.get("name"));
                out.put("facilityRank", i + 1);
                results.add(out);
            }
            return ok(results);
        }
        int sr = (int) num(q.get("outSR"));
        List<Object> directions = new ArrayList<>(), routes = new ArrayList<>(), facilityFeatures = new ArrayList<>();
        for (int i = 0; i < trips.size(); i++) {
            Trip trip = trips.get(i);
            directions.add(trip.agsDirections(i + 1));
            Map<String, Object> attributes = trip.agsAttributes(i + 1);
            attributes.put("FacilityID", facilities.indexOf(trip.facility) + 1);
            attributes.put("FacilityRank", i + 1);
            attributes.put("IncidentID", 1);
            routes.add(feature(attributes, m("paths", List.of(trip.path))));
        }
        for (int i = 0; i < facilities.size(); i++)
            facilityFeatures.add(feature(m("ObjectID", i + 1, "Name", facilities.get(i).get("name")), xy(facilities.get(i), sr)));
        Map<String, Object> out = m("messages", new ArrayList<>(), "directions", directions, "routes", layer(sr, routes, true),
                "facilities", layer(sr, facilityFeatures, false),
                "incidents", layer(sr, List.of(feature(m("ObjectID", 1, "Name", incidents.get(0).get("name")), xy(incidents.get(0), sr))), false));
        if (trips.isEmpty()) out.put("error", m("code", 400, "message", "No solution found.", "details", List.of("No facility within the cut-off.")));
        return ok(out);
    }

    /** Around each facility, a ring per break: as far as the mode goes in the break's minutes (or metres). */
    private Object serviceArea(Map<String, Object> q, StubServer.Request r) {
        List<Map<String, Object>> facilities = locations(q, "facilities", false);
        List<?> breaks = (List<?>) StubServer.Json.parse(text(q.get("breaks")).isEmpty() ? "[]" : text(q.get("breaks")));
        if (facilities.isEmpty() || breaks.isEmpty()) throw new StubServer.Refusal(400, "facilities and breaks are required");
        int sr = (int) num(q.get("outSR"));
        double metresPerUnit = "DISTANCE".equals(q.get("impedance")) ? 1 : speed(q) * 1000 / 60;
        List<Object> areas = new ArrayList<>(), facilityFeatures = new ArrayList<>();
        for (int f = 0; f < facilities.size(); f++) {
            Map<String, Object> facility = facilities.get(f);
            facilityFeatures.add(feature(m("ObjectID", f + 1, "Name", facility.get("name")), xy(facility, sr)));
            double from = 0;
            for (Object b : breaks) {
                double to = num(b), outer = to * metresPerUnit, inner = from * metresPerUnit;
                List<Object> rings = new ArrayList<>(List.of(circle(facility, outer, sr, false)));
                if (inner > 0) rings.add(circle(facility, inner, sr, true));
                Map<String, Object> attributes = m("ObjectID", areas.size() + 1, "FacilityID", f + 1,
                        "Name", facility.get("name") + " : " + fmt(from) + " - " + fmt(to), "FromBreak", from, "ToBreak", to,
                        "Shape_Length", round(2 * Math.PI * (outer + inner), 1), "Shape_Area", round(Math.PI * (outer * outer - inner * inner), 1));
                areas.add(ags(q) ? feature(attributes, m("rings", rings)) : m("attributes", attributes, "rings", rings));
                from = to;
            }
        }
        if (!ags(q)) return ok(m("area", areas));
        return ok(m("messages", new ArrayList<>(), "saPolygons", layer(sr, areas, true), "facilities", layer(sr, facilityFeatures, false)));
    }

    /** Each sample moved to the nearest point of the nearest road. */
    @SuppressWarnings("unchecked")
    private Object roadSnap(Map<String, Object> q, StubServer.Request r) {
        if (!(q.get("path") instanceof List)) throw new StubServer.Refusal(400, "path is required");
        SimpleDateFormat format = dateFormat(DATE, null);
        format.setLenient(false);
        List<Object> results = new ArrayList<>();
        for (Map<String, Object> p : (List<Map<String, Object>>) q.get("path")) {
            if (p.containsKey("time")) {
                try {
                    format.parse(text(p.get("time")));
                } catch (ParseException e) {
                    throw new StubServer.Refusal(400, "time must be " + DATE + ": " + p.get("time"));
                }
            }
            double[] best = null;
            for (Map<String, Object> road : list("roads")) {
                List<List<Object>> line = (List<List<Object>>) road.get("line");
                for (int i = 1; i < line.size(); i++) {
                    double[] c = nearestOnSegment(num(p.get("lat")), num(p.get("lon")), num(line.get(i - 1).get(1)), num(line.get(i - 1).get(0)),
                            num(line.get(i).get(1)), num(line.get(i).get(0)));
                    if (best == null || c[2] < best[2]) best = c;
                }
            }
            results.add(m("source", m("latitude", p.get("lat"), "longitude", p.get("lon")),
                    "result", m("latitude", round(best[0], 6), "longitude", round(best[1], 6))));
        }
        return ok(results);
    }

    /** Walking, or walking to a line of an asked mode, riding it, walking on: the fastest, the shortest and the suggested way. */
    @SuppressWarnings("unchecked")
    private Object multimodal(Map<String, Object> q, StubServer.Request r) {
        List<Map<String, Object>> stops = locations(q, "stops", false);
        if (stops.size() < 2) throw new StubServer.Refusal(400, "two stops are required");
        Map<String, Object> from = stops.get(0), to = stops.get(stops.size() - 1);
        List<String> modes = Arrays.asList(text(q.get("mode")).split(","));
        List<Map<String, Object>> ways = new ArrayList<>();
        ways.add(way(List.of(leg(from, to, "walk", WALK, List.of(from, to)))));
        for (Map<String, Object> line : list("transit")) {
            if (!modes.contains(line.get("mode"))) continue;
            List<Map<String, Object>> stations = (List<Map<String, Object>>) line.get("stations");
            int board = nearest(stations, from), alight = nearest(stations, to);
            if (board == alight) continue;
            List<Map<String, Object>> ride = new ArrayList<>(stations.subList(Math.min(board, alight), Math.max(board, alight) + 1));
            if (board > alight) java.util.Collections.reverse(ride);
            ways.add(way(List.of(leg(from, ride.get(0), "walk", WALK, List.of(from, ride.get(0))),
                    leg(ride.get(0), ride.get(ride.size() - 1), text(line.get("mode")), num(line.get("speed")), ride),
                    leg(ride.get(ride.size() - 1), to, "walk", WALK, List.of(ride.get(ride.size() - 1), to)))));
        }
        Comparator<Map<String, Object>> byTime = Comparator.comparingDouble(w -> num(w.get("time")));
        Map<String, Object> suggest = ways.stream().skip(1).min(byTime).orElse(ways.get(0));
        Map<String, Object> result = m("minute", ways.stream().min(byTime).get(),
                "meter", ways.stream().min(Comparator.comparingDouble(w -> num(w.get("length")))).get(), "suggest", suggest);
        return m("ErrorMessage", null, "Result", StubServer.Json.write(result));
    }

    private Map<String, Object> leg(Map<String, Object> a, Map<String, Object> b, String type, double kmh, List<Map<String, Object>> points) {
        double length = 0;
        List<Object> path = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            path.add(pair(points.get(i), 4326));
            if (i > 0) length += metres(points.get(i - 1), points.get(i));
        }
        return m("startText", a.get("name"), "endText", b.get("name"), "type", type, "length", round(length, 1),
                "time", round(length / (kmh * 1000 / 60), 1), "point", pair(a, 4326), "path", path);
    }

    private static Map<String, Object> way(List<Map<String, Object>> legs) {
        List<Object> routes = new ArrayList<>();
        double length = 0, time = 0;
        for (Map<String, Object> leg : legs) {
            routes.addAll((List<?>) leg.get("path"));
            length += num(leg.get("length"));
            time += num(leg.get("time"));
        }
        return m("messages", new ArrayList<>(), "directions", legs, "routes", routes, "length", round(length, 1), "time", round(time, 1));
    }

    // ---- Search

    private Object addressByAttribute(Map<String, Object> q, StubServer.Request r) {
        return addresses(q, p -> is(q, "house_no", p, "HouseNo") && is(q, "moo", p, "Moo") && has(q, "soi", p, "Soi_L", "Soi_E")
                && has(q, "road", p, "Road_L", "Road_E") && is(q, "postCode", p, "PostCode")
                && adminIs(q, "adminLevel1", p, 0) && adminIs(q, "adminLevel2", p, 1) && adminIs(q, "adminLevel3", p, 2));
    }

    private Object addressByKeyword(Map<String, Object> q, StubServer.Request r) {
        String[] words = text(q.get("keyword")).toLowerCase().trim().split("\\s+");
        return addresses(q, p -> {
            StringBuilder all = new StringBuilder();
            for (String k : new String[] {"HouseNo", "Moo", "Soi_L", "Soi_E", "Road_L", "Road_E", "PostCode"}) all.append(text(p.get(k))).append(' ');
            for (int i = 0; i < 3; i++) all.append(admin(p, i).get("NameL")).append(' ').append(admin(p, i).get("NameE")).append(' ');
            return Arrays.stream(words).allMatch(w -> all.toString().toLowerCase().contains(w));
        });
    }

    private Object addresses(Map<String, Object> q, Predicate<Map<String, Object>> match) {
        return ok(list("places").stream().filter(match).limit(Math.max(1, (long) num(q.get("numreturn")))).map(p -> {
            Map<String, Object> out = pick(p, "HouseNo", "Moo", "NostraId", "PostCode", "Soi_E", "Soi_L", "Road_E", "Road_L");
            for (int i = 0; i < 3; i++) {
                out.put("AdminLevel" + (i + 1) + "_E", admin(p, i).get("NameE"));
                out.put("AdminLevel" + (i + 1) + "_L", admin(p, i).get("NameL"));
            }
            out.put("LatLon", p.get("lat") + "," + p.get("lon"));
            return out;
        }).collect(Collectors.toList()));
    }

    /** Places matching every given field, nearest first when a point is given, a page at a time; 404 when none matches. */
    private Object search(Map<String, Object> q, StubServer.Request r) {
        boolean near = q.containsKey("lat") && q.containsKey("lon");
        double radius = num(q.get("radius")) * 1000;
        List<Map<String, Object>> found = places(q).stream()
                .filter(p -> !near || radius <= 0 || metres(q, p) <= radius)
                .filter(p -> is(q, "postCode", p, "PostCode") && is(q, "houseNo", p, "HouseNo") && is(q, "telephone", p, "Telephone")
                        && adminIs(q, "adminLevel1", p, 0) && adminIs(q, "adminLevel2", p, 1) && adminIs(q, "adminLevel3", p, 2)
                        && has(q, "adminLevel4", p, "Road_L", "Road_E"))
                .sorted(near ? Comparator.comparingDouble(p -> metres(q, p)) : Comparator.comparing(p -> text(p.get("Name_E"))))
                .collect(Collectors.toList());
        if (found.isEmpty()) throw new StubServer.Refusal(404, "no place found");
        int rows = Math.max(1, (int) num(q.get("rowsPerPage"))), page = Math.max(1, (int) num(q.get("pageNumber")));
        List<Object> results = new ArrayList<>();
        for (int i = (page - 1) * rows; i < Math.min(found.size(), page * rows); i++)
            results.add(poi(found.get(i), i + 1, near ? metres(q, found.get(i)) : null, true));
        return ok(results);
    }

    private Object autocomplete(Map<String, Object> q, StubServer.Request r) {
        String keyword = text(q.get("keyword")).toLowerCase();
        return ok(places(m("keyword", "", "country", q.get("country"))).stream()
                .flatMap(p -> List.of(text(p.get("Name_L")), text(p.get("Name_E"))).stream())
                .filter(n -> n.toLowerCase().contains(keyword)).sorted(Comparator.comparing((String n) -> !n.toLowerCase().startsWith(keyword)).thenComparing(n -> n))
                .limit(Math.max(1, (long) num(q.get("numReturn")))).map(n -> m("name", n)).collect(Collectors.toList()));
    }

    /** Places within the buffer (km) of the route through the turn nodes: all of them, or the closest. */
    @SuppressWarnings("unchecked")
    private Object searchAlongRoute(Map<String, Object> q, StubServer.Request r) {
        List<Map<String, Object>> nodes = (List<Map<String, Object>>) StubServer.Json.parse(text(q.get("turnNode")).isEmpty() ? "[]" : text(q.get("turnNode")));
        if (nodes.size() < 2) throw new StubServer.Refusal(400, "turnNode needs two points");
        Map<Map<String, Object>, Double> away = new LinkedHashMap<>();
        for (Map<String, Object> p : places(m("keyword", q.get("keyword"), "catCode", q.get("catCode"), "localCatCode", q.get("localCatCode"), "country", "TH"))) {
            double d = Double.MAX_VALUE;
            for (int i = 1; i < nodes.size(); i++)
                d = Math.min(d, nearestOnSegment(num(p.get("lat")), num(p.get("lon")), num(nodes.get(i - 1).get("lat")), num(nodes.get(i - 1).get("lon")),
                        num(nodes.get(i).get("lat")), num(nodes.get(i).get("lon")))[2]);
            if (d <= Math.max(1, num(q.get("buffer"))) * 1000) away.put(p, d);
        }
        List<Map<String, Object>> found = away.keySet().stream().sorted(Comparator.comparingDouble(away::get))
                .limit("CLOSEST".equals(q.get("type")) ? 1 : Long.MAX_VALUE).collect(Collectors.toList());
        List<Object> results = new ArrayList<>();
        for (int i = 0; i < found.size(); i++) results.add(poi(found.get(i), i + 1, away.get(found.get(i)), true));
        return ok(results);
    }

    private Object identify(Map<String, Object> q, StubServer.Request r) {
        return ok(places(m("keyword", "", "country", q.get("country"))).stream().filter(p -> metres(q, p) <= 1000)
                .min(Comparator.comparingDouble(p -> metres(q, p))).map(p -> List.of(poi(p, 1, metres(q, p), false)))
                .orElseThrow(() -> new StubServer.Refusal(404, "no place near " + q.get("lat") + "," + q.get("lon"))));
    }

    private Object sumPoi(Map<String, Object> q, String param, String field) {
        List<Object> results = new ArrayList<>();
        for (String code : text(q.get(param)).split("\\|")) {
            if (code.isEmpty()) continue;
            List<Map<String, Object>> found = places(m("keyword", "", param, code, "country", q.get("country")));
            long sum = found.stream().filter(p -> num(q.get("radius")) <= 0 || metres(q, p) <= num(q.get("radius")) * 1000).count();
            results.add(m("Catcode", field.equals("Catcode") ? code : list("localCategories").stream().filter(c -> code.equals(c.get("LocalCatCode")))
                    .map(c -> c.get("CatCode")).findFirst().orElse(""), "LocalCatCode", field.equals("Catcode") ? "" : code, "No", results.size() + 1, "sum", sum));
        }
        return ok(results);
    }

    // ---- Content

    @SuppressWarnings("unchecked")
    private Object extraContent(Map<String, Object> q, StubServer.Request r) {
        String id = text(q.get("nostraID"));
        Map<String, Object> extra = (Map<String, Object>) ((Map<String, Object>) data.get("extra")).get(id);
        if (extra == null) throw new StubServer.Refusal(404, "no extra content for " + id);
        Map<String, Object> results = new LinkedHashMap<>();
        for (String kind : new String[] {"Food", "Travel", "Hotel"}) {
            List<Object> items = new ArrayList<>();
            if (extra.containsKey(kind)) {
                Map<String, Object> item = new LinkedHashMap<>((Map<String, Object>) extra.get(kind));
                item.put("NostraID", id);
                items.add(item);
            }
            results.put(kind, items);
        }
        return ok(results);
    }

    private String layer(String id) {
        if (list("dmcLayers").stream().noneMatch(l -> l.get("lyrID").equals(id))) throw new StubServer.Refusal(404, "no layer " + id);
        return id;
    }

    /** The layer's items within the radius (km), sorted as asked, a page at a time. */
    private Object dynamicContent(Map<String, Object> q, String layer) {
        String[] sort = (text(q.get("sort")).isEmpty() ? "name-desc" : text(q.get("sort"))).split("-");
        Comparator<Map<String, Object>> order = sort[0].equals("distance") ? Comparator.comparingDouble(d -> metres(q, spot(d)))
                : Comparator.comparing(d -> text(d.get(sort[0].equals("time") ? "StartDateTime" : "Name_E")));
        List<Map<String, Object>> found = list("dmc").stream()
                .filter(d -> layer.equals(d.get("lyrID")) && metres(q, spot(d)) <= num(q.get("radius")) * 1000)
                .sorted(sort.length > 1 && sort[1].equals("desc") ? order.reversed() : order).collect(Collectors.toList());
        int rows = Math.max(1, (int) num(q.get("numReturn"))), page = Math.max(1, (int) num(q.get("pageNumber")));
        return ok(found.subList(Math.min(found.size(), (page - 1) * rows), Math.min(found.size(), page * rows)));
    }

    private static Map<String, Object> spot(Map<String, Object> item) {
        return m("lat", item.get("Latitude"), "lon", item.get("Longitude"));
    }

    private Object shortLink(Map<String, Object> q, StubServer.Request r) {
        String type = text(q.get("shortLinkType"));
        List<Map<String, Object>> stops = locations(q, "stops", false);
        if (!type.equals("SEARCH_BY_KEYWORD") && stops.isEmpty()) throw new StubServer.Refusal(400, type + " needs stops");
        if (type.equals("SEARCH_BY_KEYWORD") && text(q.get("keyword")).isEmpty() && text(q.get("catCode")).isEmpty())
            throw new StubServer.Refusal(400, "a search link needs a keyword or catCode");
        Map<String, Object> link = pick(q, "shortLinkType", "keyword", "description", "level", "map", "mode", "catCode", "language");
        link.put("stops", stops);
        String id = Long.toString(links.size() + 1 + 36L * 36 * 36, 36);
        links.put(id, link);
        return ok("https://" + r.host + "/link?id=" + id);
    }

    // ---- Shared helpers

    /** A straight route through the points: its path, length (m), time (min) and directions. */
    private final class Trip {
        final List<Map<String, Object>> stops;
        final List<Object> path = new ArrayList<>();
        final List<Map<String, Object>> directions = new ArrayList<>();
        final int sr;
        final boolean byDistance, toll;
        double length, time;
        Map<String, Object> facility;

        Trip(List<Map<String, Object>> stops, Map<String, Object> q) {
            this.stops = stops;
            sr = (int) num(q.get("outSR"));
            byDistance = "DISTANCE".equals(q.get("impedance"));
            toll = Boolean.TRUE.equals(q.get("tollroad"));
            double metresPerMinute = speed(q) * 1000 / 60;
            directions.add(m("text", "Start at " + stops.get(0).get("name"), "maneuverType", "Depart", "time", 0, "length", 0, "point", List.of(point(stops.get(0)))));
            for (int i = 0; i < stops.size(); i++) {
                path.add(point(stops.get(i)));
                if (i == 0) continue;
                double leg = metres(stops.get(i - 1), stops.get(i));
                length += leg;
                time += leg / metresPerMinute;
                directions.add(m("text", "Go straight to " + stops.get(i).get("name"), "maneuverType", "Straight", "time", round(leg / metresPerMinute, 2),
                        "length", round(leg, 1), "point", List.of(point(stops.get(i - 1)))));
            }
            directions.add(m("text", "Finish at " + stops.get(stops.size() - 1).get("name"), "maneuverType", "Stop", "time", 0, "length", 0,
                    "point", List.of(point(stops.get(stops.size() - 1)))));
        }

        List<Object> point(Map<String, Object> stop) {
            return pair(stop, sr);
        }

        double impedance() { return byDistance ? length : time; }

        String name() { return stops.get(0).get("name") + " - " + stops.get(stops.size() - 1).get("name"); }

        Map<String, Object> plain() {
            return m("totalTime", round(time, 2), "totalLength", round(length, 1), "useTollRoad", toll, "route", List.of(path), "directions", directions);
        }

        Map<String, Object> agsAttributes(int id) {
            return m("ObjectID", id, "Name", name(), "Total_Length", round(length, 1), "Total_Time", round(time, 2));
        }

        Map<String, Object> agsDirections(int id) {
            double[] box = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
            for (Object o : path) {
                List<?> p = (List<?>) o;
                box = new double[] {Math.min(box[0], num(p.get(0))), Math.min(box[1], num(p.get(1))), Math.max(box[2], num(p.get(0))), Math.max(box[3], num(p.get(1)))};
            }
            List<Object> features = new ArrayList<>();
            for (Map<String, Object> d : directions) features.add(m("attributes", pick(d, "length", "time", "text", "maneuverType")));
            return m("routeId", id, "routeName", name(), "hasZ", false, "hasM", false,
                    "summary", m("totalLength", round(length, 1), "totalTime", round(time, 2), "totalDriveTime", round(time, 2),
                            "envelope", m("xmin", box[0], "ymin", box[1], "xmax", box[2], "ymax", box[3], "spatialReference", m("wkid", sr))),
                    "features", features);
        }
    }

    private static boolean ags(Map<String, Object> q) {
        return Boolean.TRUE.equals(q.get("returnedAGSResult"));
    }

    private static double speed(Map<String, Object> q) {
        switch (text(q.get("mode"))) {
            case "WALK": return WALK;
            case "BIKE": return 15;
            case "MOTORCYCLE": return 50;
            case "TRUCK": return 45;
            default: return 60;
        }
    }

    /** The locations sent as JSON text under the key; nulls are refused or skipped. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> locations(Map<String, Object> q, String key, boolean refuseNull) {
        String text = text(q.get(key));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : text.isEmpty() ? List.of() : (List<Object>) StubServer.Json.parse(text)) {
            if (o == null && refuseNull) throw new StubServer.Refusal(400, key + " holds an empty stop");
            if (o != null) out.add((Map<String, Object>) o);
        }
        return out;
    }

    private static Map<String, Object> feature(Map<String, Object> attributes, Map<String, Object> geometry) {
        return m("attributes", attributes, "geometry", geometry);
    }

    private static Map<String, Object> layer(int sr, List<Object> features, boolean hasM) {
        Map<String, Object> out = m("spatialReference", m("wkid", sr), "hasZ", false, "features", features);
        if (hasM) out.put("hasM", false);
        return out;
    }

    /** {x, y} of a {lat, lon} in WGS 84 or Web Mercator. */
    static Map<String, Object> xy(Map<String, Object> p, int sr) {
        double lat = num(p.get("lat")), lon = num(p.get("lon"));
        if (sr != 102100) return m("x", lon, "y", lat);
        return m("x", round(MERCATOR * Math.toRadians(lon), 2), "y", round(MERCATOR * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)), 2));
    }

    private static List<Object> pair(Map<String, Object> p, int sr) {
        Map<String, Object> xy = xy(p, sr);
        return List.of(xy.get("x"), xy.get("y"));
    }

    /** A closed ring at the given distance around the point, clockwise (counter-clockwise for a hole). */
    private static List<Object> circle(Map<String, Object> centre, double radius, int sr, boolean hole) {
        List<Object> ring = new ArrayList<>();
        double lat = Math.toRadians(num(centre.get("lat"))), lon = Math.toRadians(num(centre.get("lon"))), a = radius / EARTH;
        for (int i = 0; i <= 36; i++) {
            double bearing = Math.toRadians((hole ? -10 : 10) * (i % 36));
            double lat2 = Math.asin(Math.sin(lat) * Math.cos(a) + Math.cos(lat) * Math.sin(a) * Math.cos(bearing));
            double lon2 = lon + Math.atan2(Math.sin(bearing) * Math.sin(a) * Math.cos(lat), Math.cos(a) - Math.sin(lat) * Math.sin(lat2));
            ring.add(pair(m("lat", round(Math.toDegrees(lat2), 6), "lon", round(Math.toDegrees(lon2), 6)), sr));
        }
        return ring;
    }

    static double metres(Map<String, Object> a, Map<String, Object> b) {
        double lat1 = Math.toRadians(num(a.get("lat"))), lat2 = Math.toRadians(num(b.get("lat")));
        double dLat = lat2 - lat1, dLon = Math.toRadians(num(b.get("lon")) - num(a.get("lon")));
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH * Math.asin(Math.sqrt(h));
    }

    /** {lat, lon, metres} of the point of segment a-b nearest to p (local plane for the projection, haversine for the distance). */
    private static double[] nearestOnSegment(double lat, double lon, double aLat, double aLon, double bLat, double bLon) {
        double k = Math.cos(Math.toRadians(lat)), dx = (bLon - aLon) * k, dy = bLat - aLat;
        double t = dx == 0 && dy == 0 ? 0 : Math.max(0, Math.min(1, ((lon - aLon) * k * dx + (lat - aLat) * dy) / (dx * dx + dy * dy)));
        double nLat = aLat + t * (bLat - aLat), nLon = aLon + t * (bLon - aLon);
        return new double[] {nLat, nLon, metres(m("lat", lat, "lon", lon), m("lat", nLat, "lon", nLon))};
    }

    static int nearest(List<Map<String, Object>> points, Map<String, Object> to) {
        int best = 0;
        for (int i = 1; i < points.size(); i++) if (metres(points.get(i), to) < metres(points.get(best), to)) best = i;
        return best;
    }

    /**
     * Places of the country that match the keyword and the category codes ("A|B") of the request; a
     * keyword matches a place's names, or names its category or local category (a name or one of the
     * category's "Words").
     */
    private List<Map<String, Object>> places(Map<String, Object> q) {
        String keyword = text(q.get("keyword")).toLowerCase();
        List<String> cats = codes(q.get("catCode")), local = codes(q.get("localCatCode"));
        return list("places").stream().filter(p -> text(q.get("country")).isEmpty() || q.get("country").equals(admin(p, 0).get("country")))
                .filter(p -> (cats.isEmpty() || cats.contains(p.get("Catcode"))) && (local.isEmpty() || local.contains(p.get("LocalCatCode"))))
                .filter(p -> keyword.isEmpty() || (p.get("Name_L") + " " + p.get("Name_E") + " " + text(p.get("Branch_L")) + " " + text(p.get("Branch_E"))).toLowerCase().contains(keyword)
                        || namesCategory(keyword, "categories", "CatCode", p.get("Catcode")) || namesCategory(keyword, "localCategories", "LocalCatCode", p.get("LocalCatCode")))
                .collect(Collectors.toList());
    }

    private boolean namesCategory(String keyword, String key, String field, Object code) {
        return list(key).stream().filter(c -> c.get(field).equals(code)).anyMatch(c -> keyword.equalsIgnoreCase(text(c.get("NameE")))
                || keyword.equals(text(c.get("NameL"))) || c.get("Words") instanceof List && ((List<?>) c.get("Words")).contains(keyword));
    }

    /** A place as the search and identify calls answer it; dist in km. */
    @SuppressWarnings("unchecked")
    Map<String, Object> poi(Map<String, Object> p, int no, Double metres, boolean withPoints) {
        Map<String, Object> out = pick(p, "Branch_E", "Branch_L", "Catcode", "LocalCatCode", "HouseNo", "Name_E", "Name_L", "NostraId", "PostCode", "Telephone");
        for (int i = 0; i < 3; i++) {
            out.put("AdminLevel" + (i + 1) + "Code", admin(p, i).get("Code"));
            out.put("AdminLevel" + (i + 1) + "_E", admin(p, i).get("NameE"));
            out.put("AdminLevel" + (i + 1) + "_L", admin(p, i).get("NameL"));
        }
        out.put("AdminLevel4_E", p.get("Road_E"));
        out.put("AdminLevel4_L", p.get("Road_L"));
        out.put("No", no);
        if (metres != null) out.put("dist", round(metres / 1000, 3));
        if (withPoints) {
            out.put("LatLon", p.get("lat") + "," + p.get("lon"));
            List<Object> routes = (List<Object>) p.get("routes");
            for (int i = 0; i < routes.size(); i++) if (routes.get(i) != null) out.put("LatLon_Route" + (i + 1), routes.get(i));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> admin(Map<String, Object> place, int level) {
        return area(text(((List<Object>) place.get("admin")).get(level)), 0);
    }

    /** The area with the code (of the level, unless 0); 404 without one. */
    private Map<String, Object> area(String code, int level) {
        return list("admin").stream().filter(a -> a.get("Code").equals(code) && (level == 0 || num(a.get("level")) == level)).findFirst()
                .orElseThrow(() -> new StubServer.Refusal(code.isEmpty() ? 400 : 404, code.isEmpty() ? "adminLevel1 is required" : "no area " + code));
    }

    /** The area of the level that holds the request's lat, lon; 404 outside them all. */
    Map<String, Object> areaAt(Map<String, Object> q, int level) {
        double lat = num(q.get("lat")), lon = num(q.get("lon"));
        return list("admin").stream().filter(a -> num(a.get("level")) == level && lon >= num(a.get("Xmin")) && lon <= num(a.get("Xmax"))
                && lat >= num(a.get("Ymin")) && lat <= num(a.get("Ymax"))).findFirst()
                .orElseThrow(() -> new StubServer.Refusal(404, "no area at " + lat + "," + lon));
    }

    private boolean adminIs(Map<String, Object> q, String key, Map<String, Object> p, int level) {
        String want = text(q.get(key));
        Map<String, Object> a = admin(p, level);
        return want.isEmpty() || want.equals(a.get("Code")) || want.equalsIgnoreCase(text(a.get("NameL"))) || want.equalsIgnoreCase(text(a.get("NameE")));
    }

    private static boolean is(Map<String, Object> q, String key, Map<String, Object> p, String field) {
        return text(q.get(key)).isEmpty() || text(q.get(key)).equalsIgnoreCase(text(p.get(field)));
    }

    private static boolean has(Map<String, Object> q, String key, Map<String, Object> p, String... fields) {
        String want = text(q.get(key)).toLowerCase();
        return want.isEmpty() || Arrays.stream(fields).anyMatch(f -> text(p.get(f)).toLowerCase().contains(want));
    }

    private static List<String> codes(Object o) {
        return text(o).isEmpty() ? List.of() : Arrays.asList(text(o).split("\\|"));
    }

    private static SimpleDateFormat dateFormat(String pattern, Map<String, Object> area) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(String.format("GMT+%02d:00", area == null ? 7 : (int) num(area.get("TimeZone")))));
        return format;
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) data.get(key);
    }

    private static Map<String, Object> ok(Object results) {
        return m("errorMessage", null, "results", results);
    }

    private static Map<String, Object> pick(Map<String, Object> from, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : keys) if (from.containsKey(k)) out.put(k, from.get(k));
        return out;
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) out.put((String) kv[i], kv[i + 1]);
        return out;
    }

    static double num(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try {
            return Double.parseDouble(text(o));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static String text(Object o) {
        return o == null ? "" : o.toString();
    }

    static double round(double v, int places) {
        double f = Math.pow(10, places);
        return Math.round(v * f) / f;
    }

    private static String fmt(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }
}
