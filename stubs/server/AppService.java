/*
 * Stand-in for the app's own backend (model/repository/remote/ServiceUrl.kt): the certificate
 * call, and the calls on the info, cloud and map services that the start and the map loading make.
 * Answers are computed from the request and app-data.json; what a call stores (registered devices,
 * accepted terms) is kept in memory and shows in later answers.
 */
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class AppService {
    /** Registered devices by device id. */
    private final Map<String, Map<String, Object>> devices = new ConcurrentHashMap<>();
    /** Accepted versions by "regid:<id>" or "device:<id>", then by term type. */
    private final Map<String, Map<Long, Long>> accepted = new ConcurrentHashMap<>();
    private final Map<String, Object> data;
    /** Extra content of places, by the SDK stand-in's place ids. */
    private final Map<String, Object> places;
    /** Reports, log batches and probe requests received, in order of arrival. */
    private final List<Map<String, Object>> feedbacks = new CopyOnWriteArrayList<>(), logBatches = new CopyOnWriteArrayList<>(),
            probes = new CopyOnWriteArrayList<>();
    private final List<Object> sdkPlaces;

    @SuppressWarnings("unchecked")
    private AppService(StubServer server) throws Exception {
        data = (Map<String, Object>) server.data("app-data.json");
        places = (Map<String, Object>) server.data("place-data.json");
        Map<String, Object> sdk = (Map<String, Object>) server.data("sdk-data.json");
        sdkPlaces = (List<Object>) sdk.get("places");
        for (Object a : (List<Object>) sdk.get("admin")) adminNames.put(text(((Map<?, ?>) a).get("Code")), (Map<String, Object>) a);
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
        // place sheet
        server.on("app", "/mapservice.svc/rest/fullextracontent", s::fullExtraContent);
        // feedback, places near a point, usage logs and the traffic probe
        for (String kind : FEEDBACK_REQUIRED.keySet()) server.on("app", "/feedbackservice.svc/rest/" + kind, r -> s.feedback(kind, r));
        server.on("app", "/mapservice.svc/rest/searchfeedback", s::searchFeedback);
        server.on("app", "/infoservice.svc/rest/logfunc", s::logFunc);
        server.on("app", "/MobileDeviceProbe.asmx/Update", s::probeUpdate);
        server.on("app", "/stub/received", s::received);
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

    /** The asked place's extra content in the asked language; 404 for a place that has none. */
    private Object fullExtraContent(StubServer.Request r) {
        Map<String, Object> body = r.json();
        String id = text(body.get("nostraid"));
        Object content = object(places.get("extracontent"), "extracontent").get(id);
        if (content == null) throw new StubServer.Refusal(404, "no extra content for place '" + id + "'");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("extracont", inLanguage(content, "th".equals(body.get("lang")) ? "th" : "en"));
        answer.put("reviews", List.of());
        answer.put("userreview", null);
        return answer;
    }

    /** Texts given as {"th": …, "en": …} in the language; opening hours "hh:mm-hh:mm" as open or closed now in Bangkok. */
    private static Object inLanguage(Object o, String lang) {
        if (o instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object v : (List<?>) o) out.add(inLanguage(v, lang));
            return out;
        }
        if (!(o instanceof Map)) return o;
        Map<?, ?> m = (Map<?, ?>) o;
        if (m.containsKey("th") && m.containsKey("en")) return m.get(lang);
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : m.entrySet()) {
            if (!"open".equals(e.getKey())) {
                out.put(e.getKey().toString(), inLanguage(e.getValue(), lang));
                continue;
            }
            String[] hours = text(e.getValue()).split("-");
            LocalTime now = LocalTime.now(ZoneId.of("Asia/Bangkok"));
            boolean open = !now.isBefore(LocalTime.parse(hours[0])) && now.isBefore(LocalTime.parse(hours[1]));
            out.put("open", (open ? ("th".equals(lang) ? "เปิด " : "open ") : ("th".equals(lang) ? "ปิด " : "closed ")) + e.getValue());
        }
        return out;
    }

    /** Text parts each kind of report needs (besides the reporter's and the device's), from the forms' checks. */
    private static final Map<String, List<String>> FEEDBACK_REQUIRED = Map.of(
            "feedbacksearch", List.of("keyword", "expectedresult", "searchlat", "searchlon"),
            "feedbackeditplace", List.of("reportplacename", "reportplacelat", "reportplacelon", "editplacelocationname"),
            "feedbacknewplace", List.of("reportplacelat", "reportplacelon", "placelocationname", "placeaddress1"),
            "feedbackroad", List.of("roadname", "roadlat", "roadlon"),
            "feedbackapplication", List.of("desc"));
    private final Map<String, Map<String, Object>> adminNames = new ConcurrentHashMap<>();

    /**
     * A multipart report: its text parts, and its files by name. Refused when a required part is empty,
     * or when a photo or video that it names has no file part of that name.
     */
    private Object feedback(String kind, StubServer.Request r) {
        Map<String, String> fields = new LinkedHashMap<>();
        Map<String, Object> files = new LinkedHashMap<>();
        multipart(r.body, fields, files);
        List<String> required = new ArrayList<>(FEEDBACK_REQUIRED.get(kind));
        required.addAll(List.of("deviceid", "username", "usertel", "email"));
        for (String name : required) {
            if (fields.getOrDefault(name, "").isEmpty()) throw new StubServer.Refusal(400, name + " is required");
        }
        for (String media : List.of("photoname", "photoname2", "photoname3", "videoname")) {
            String file = fields.getOrDefault(media, "");
            if (!file.isEmpty() && !files.containsKey(file)) throw new StubServer.Refusal(400, media + " " + file + " has no file");
        }
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("id", feedbacks.size() + 1);
        report.put("kind", kind);
        report.put("received", Instant.now().toString());
        report.put("fields", fields);
        report.put("files", files);
        feedbacks.add(report);
        Map<String, Object> answer = new LinkedHashMap<>(report);
        answer.remove("fields");
        return answer;
    }

    /** Splits multipart/form-data (the boundary is the body's first line): text parts into fields, file parts as {size} by file name. */
    private static void multipart(byte[] body, Map<String, String> fields, Map<String, Object> files) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        int eol = all.indexOf("\r\n");
        if (!all.startsWith("--") || eol < 0) throw new StubServer.Refusal(400, "multipart body expected");
        String boundary = all.substring(0, eol);
        for (String part : all.split(java.util.regex.Pattern.quote("\r\n" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head), content = part.substring(head + 4);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (file.find()) {
                files.put(file.group(1), Map.of("size", content.length()));
            } else if (name.find()) {
                fields.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** The places within 1 km of {lat, lon}, nearest first, as the search result items that the app reads. */
    private Object searchFeedback(StubServer.Request r) {
        Map<String, Object> body = r.json();
        if (!(body.get("lat") instanceof Number) || !(body.get("lon") instanceof Number)) throw new StubServer.Refusal(400, "lat and lon are required");
        List<Map<String, Object>> near = new ArrayList<>();
        for (Object o : sdkPlaces) {
            Map<String, Object> place = object(o, "place");
            double metres = SdkService.metres(body, place);
            if (metres > 1000) continue;
            Map<String, Object> item = new LinkedHashMap<>();
            for (String key : List.of("NostraId", "Name_L", "Name_E", "Branch_L", "Branch_E", "Catcode", "HouseNo", "PostCode", "Telephone")) {
                if (place.containsKey(key)) item.put(key, place.get(key));
            }
            List<?> admin = (List<?>) place.get("admin");
            for (int level = 1; level <= admin.size(); level++) {
                Map<String, Object> a = adminNames.get(text(admin.get(level - 1)));
                item.put("AdminLevel" + level + "_L", a.get("NameL"));
                item.put("AdminLevel" + level + "_E", a.get("NameE"));
            }
            item.put("LatLon", place.get("lat") + "," + place.get("lon"));
            item.put("Distance", Math.round(metres));
            near.add(item);
        }
        near.sort(Comparator.comparingLong(i -> (Long) i.get("Distance")));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", near);
        answer.put("adsinfo", null);
        return answer;
    }

    /** A batch of usage logs with the device's info; the answer counts the batches held from that device. */
    private Object logFunc(StubServer.Request r) {
        Map<String, Object> log = object(r.json().get("log"), "log");
        Map<String, Object> info = object(log.get("info"), "log.info");
        if (text(info.get("deviceid")).isEmpty()) throw new StubServer.Refusal(400, "log.info.deviceid is required");
        if (!(log.get("logs") instanceof List) || ((List<?>) log.get("logs")).isEmpty()) throw new StubServer.Refusal(400, "log.logs is required");
        logBatches.add(log);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("received", ((List<?>) log.get("logs")).size());
        answer.put("batches", logBatches.stream().filter(b -> info.get("deviceid").equals(((Map<?, ?>) b.get("info")).get("deviceid"))).count());
        return answer;
    }

    /** Probe fixes of a vehicle: each needs Lat, Lon and TrackDate. */
    private Object probeUpdate(StubServer.Request r) {
        Map<String, Object> body = r.json();
        if (text(body.get("VehId")).isEmpty()) throw new StubServer.Refusal(400, "VehId is required");
        if (!(body.get("ProbeDatas") instanceof List) || ((List<?>) body.get("ProbeDatas")).isEmpty()) throw new StubServer.Refusal(400, "ProbeDatas is required");
        for (Object o : (List<?>) body.get("ProbeDatas")) {
            Map<String, Object> fix = object(o, "ProbeDatas item");
            if (!(fix.get("Lat") instanceof Number) || !(fix.get("Lon") instanceof Number) || text(fix.get("TrackDate")).isEmpty()) {
                throw new StubServer.Refusal(400, "Lat, Lon and TrackDate are required");
            }
        }
        probes.add(body);
        return Map.of("UpdateResult", probes.stream().filter(p -> body.get("VehId").equals(p.get("VehId"))).count());
    }

    /** For tests: the reports, log batches and probe requests received from a device (the probe's VehId is its id's start). */
    private Object received(StubServer.Request r) {
        String device = r.query.getOrDefault("deviceid", "");
        if (device.isEmpty()) throw new StubServer.Refusal(400, "deviceid is required");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("feedback", feedbacks.stream().filter(f -> device.equals(((Map<?, ?>) f.get("fields")).get("deviceid"))).collect(Collectors.toList()));
        answer.put("logs", logBatches.stream().filter(b -> device.equals(((Map<?, ?>) b.get("info")).get("deviceid"))).collect(Collectors.toList()));
        answer.put("probes", probes.stream().filter(p -> device.startsWith(text(p.get("VehId")))).collect(Collectors.toList()));
        return answer;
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
