/*
 * Stand-in for the app's own backend (model/repository/remote/ServiceUrl.kt): the certificate
 * call, and the calls on the info, cloud and map services that the start and the map loading make.
 * Answers are computed from the request and app-data.json; what a call stores (registered devices,
 * accepted terms) is kept in memory and shows in later answers.
 */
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
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class AppService {
    /** Registered devices by device id. */
    private final Map<String, Map<String, Object>> devices = new ConcurrentHashMap<>();
    /** Accepted versions by "regid:<id>" or "device:<id>", then by term type. */
    private final Map<String, Map<Long, Long>> accepted = new ConcurrentHashMap<>();
    private final Map<String, Object> data;
    /** The SDK stand-in's data: its places are what the search suggests. */
    private final Map<String, Object> sdk;
    /** Extra content of places, by the SDK stand-in's place ids. */
    private final Map<String, Object> places;

    @SuppressWarnings("unchecked")
    private AppService(StubServer server) throws Exception {
        data = (Map<String, Object>) server.data("app-data.json");
        sdk = (Map<String, Object>) server.data("sdk-data.json");
        places = (Map<String, Object>) server.data("place-data.json");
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
        // search
        server.on("app", "/mapservice.svc/rest/autosearch", s::autoSearch);
        // place sheet
        server.on("app", "/mapservice.svc/rest/fullextracontent", s::fullExtraContent);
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

    /** Names of the places that hold the typed text, those that begin with it first; nothing for blank text. */
    @SuppressWarnings("unchecked")
    private Object autoSearch(StubServer.Request r) {
        String keyword = text(r.json().get("keyword")).trim().toLowerCase();
        if (keyword.isEmpty()) return List.of();
        return ((List<Object>) sdk.get("places")).stream().map(p -> (Map<?, ?>) p)
                .flatMap(p -> Stream.of(text(p.get("Name_L")), text(p.get("Name_E"))))
                .filter(n -> n.toLowerCase().contains(keyword)).distinct()
                .sorted(Comparator.comparing((String n) -> !n.toLowerCase().startsWith(keyword)).thenComparing(n -> n))
                .limit(10).collect(Collectors.toList());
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
