/*
 * Stand-in for the app's own backend (model/repository/remote/ServiceUrl.kt): the certificate
 * call, the calls on the info, cloud, map and feedback services and the traffic probe, and the map
 * image and indoor feature services. Answers are computed from the request and the data files beside
 * this one (app-, place-, account-, layers- and sdk-data.json); what a call stores (registered
 * devices, accepted terms, accounts, read announcements, favourites, reports, logs) is kept in
 * memory and shows in later answers. It also serves the pictures that place-data.json and
 * account-data.json name, on their own hosts (group "img"), as placeholder images.
 */
import static java.nio.charset.StandardCharsets.UTF_8;

import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.DoubleSummaryStatistics;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class AppService {
    /** Registered devices by device id. */
    private final Map<String, Map<String, Object>> devices = new ConcurrentHashMap<>();
    /** Accepted versions by "regid:<id>" or "device:<id>", then by term type. */
    private final Map<String, Map<Long, Long>> accepted = new ConcurrentHashMap<>();
    private final Map<String, Object> data;
    /** The SDK stand-in's places, areas, weather and transit lines, for the routing calls. */
    private final SdkService sdkService;
    /** Accounts by regid (the MD5 of the e-mail, as the app makes it), seeded from account-data.json. */
    private final Map<String, Map<String, Object>> users = new ConcurrentHashMap<>();
    /** Announcement ids accepted, by the userid that accepted them. */
    private final Map<String, Set<Long>> readNews = new ConcurrentHashMap<>();
    private final Map<String, Object> account;
    /** The SDK stand-in's data: its places are what the search suggests. */
    private final Map<String, Object> sdk;
    /** Extra content of places, by the SDK stand-in's place ids. */
    private final Map<String, Object> places;
    /** Layer feeds, map image services and indoor buildings (layers-data.json). */
    private final Map<String, Object> layers;
    /** The token and expiry issued to each layer or map, by mapkey, kept until the expiry passes. */
    private final Map<String, Map<String, Object>> tokens = new ConcurrentHashMap<>();
    /** Reports, log batches and probe requests received, in order of arrival. */
    private final List<Map<String, Object>> feedbacks = new CopyOnWriteArrayList<>(), logBatches = new CopyOnWriteArrayList<>(),
            probes = new CopyOnWriteArrayList<>();
    private final List<Object> sdkPlaces;

    @SuppressWarnings("unchecked")
    private AppService(StubServer server) throws Exception {
        data = (Map<String, Object>) server.data("app-data.json");
        account = (Map<String, Object>) server.data("account-data.json");
        for (Object o : (List<Object>) account.get("users")) {
            Map<String, Object> user = new LinkedHashMap<>((Map<String, Object>) o);
            user.put("regid", md5(text(user.get("email"))));
            user.put("password", md5(text(user.get("password"))));
            users.put(text(user.get("regid")), user);
        }
        sdk = (Map<String, Object>) server.data("sdk-data.json");
        places = (Map<String, Object>) server.data("place-data.json");
        layers = (Map<String, Object>) server.data("layers-data.json");
        sdkService = new SdkService(server);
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
        // favourites sync and short links
        server.on("app", "/cloudservice.svc/rest/syncdata", s::syncData);
        server.on("app", "/cloudservice.svc/rest/deletedata", s::deleteData);
        server.on("app", "/cloudservice.svc/rest/syncinfo", s::syncInfo);
        server.on("app", "/cloudservice.svc/rest/fetchdata", s::fetchData);
        server.on("app", "/cloudservice.svc/rest/downloaddata", s::downloadData);
        server.on("app", "/cloudservice.svc/rest/updatecurrentsync", s::updateCurrentSync);
        server.on("app", "/cloudservice.svc/rest/flushdeleteddata", s::flushDeletedData);
        server.on("app", "/infoservice.svc/rest/idenshortlink", s::placeShortLink);
        server.on("app", "/infoservice.svc/rest/layershortlink", s::layerShortLink);
        // account and news
        server.on("app", "/cloudservice.svc/rest/login", s::login);
        server.on("app", "/cloudservice.svc/rest/fetchprofile", r -> s.profile(s.user(text(r.json().get("regid")))));
        server.on("app", "/cloudservice.svc/rest/reguser", s::regUser);
        server.on("app", "/cloudservice.svc/rest/forgetpswd", s::forgetPassword);
        server.on("app", "/cloudservice.svc/rest/updateprofile", s::updateProfile);
        server.on("app", "/cloudservice.svc/rest/deleteuser", s::deleteUser);
        server.on("app", "/infoservice.svc/rest/announcements", s::announcements);
        server.on("app", "/infoservice.svc/rest/acceptannounce", s::acceptAnnounce);
        // search
        server.on("app", "/mapservice.svc/rest/autosearch", s::autoSearch);
        // place sheet
        server.on("app", "/mapservice.svc/rest/fullextracontent", s::fullExtraContent);
        // layers: feeds, layer points and details; the map image and indoor feature services, and their icons
        server.on("app", "/mapservice.svc/rest/feedpois", s::feedPois);
        server.on("app", "/mapservice.svc/rest/poibyextent", s::poiByExtent);
        server.on("app", "/mapservice.svc/rest/poidetail", s::poiDetail);
        server.on("app", "/MapServer", s::mapService);
        server.on("app", "/FeatureServer/0/query", s::buildings);
        server.on("app", ".png", s::icon);
        // the pictures that place-data.json and account-data.json name (place photos, facility icons, news), each a placeholder
        server.on("img", ".jpg", s::icon);
        server.on("img", ".png", s::icon);
        // routing: routes by mode, transit, stops by point or by id
        server.on("app", "/mapservice.svc/rest/routingandweather", s::route);
        server.on("app", "/mapservice.svc/rest/multimodalandweather", s::transit);
        server.on("app", "/mapservice.svc/rest/iden", s::iden);
        server.on("app", "/mapservice.svc/rest/searchplaceid", s::placeById);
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
     * none. A user must accept both (a sign-in asks again, see login); a device without a user only
     * the terms of use (type 1), which is all that the app sends for it. A caller naming neither
     * (About, the register form) has accepted nothing and gets them all.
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
        return accept(regId, deviceId, body.get("acceptdatas"));
    }

    private String accept(String regId, String deviceId, Object items) {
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

    /** A user's own consent; the device's only for a caller without a user. */
    private Map<Long, Long> acceptedBy(String regId, String deviceId) {
        return regId.isEmpty() ? accepted.getOrDefault("device:" + deviceId, Map.of()) : accepted.getOrDefault("regid:" + regId, Map.of());
    }

    /**
     * An e-mail user signs in with the password given at registration; a social user (type facebook
     * or google) with the provider's id, the account made at the first sign-in. Each sign-in asks
     * the user's consent again: what the user had accepted is dropped, so getterms answers the
     * terms until the consent screen accepts them.
     */
    private Object login(StubServer.Request r) {
        Map<String, Object> body = r.json();
        Map<String, Object> login = object(body.get("userlogin"), "userlogin");
        String regId = text(login.get("regid"));
        Map<String, Object> user = users.get(regId);
        if ("email".equals(login.get("type"))) {
            if (user == null || !user.get("password").equals(md5(text(login.get("password")))))
                throw new StubServer.Refusal(401, "wrong e-mail or password");
        } else {
            if (text(login.get("facebook")).isEmpty()) throw new StubServer.Refusal(400, "facebook (the provider's id) is required");
            if (user == null) {
                user = new LinkedHashMap<>(profileFields(object(body.get("userprofile"), "userprofile")));
                user.put("email", text(login.get("email")));
                users.put(regId, user);
            } else if (!login.get("facebook").equals(user.get("facebook"))) {
                throw new StubServer.Refusal(401, "another account of the provider");
            }
            user.put("regid", regId);
            user.put("type", login.get("type"));
            user.put("facebook", login.get("facebook"));
        }
        accepted.remove("regid:" + regId);
        return profile(user);
    }

    /** A new e-mail account with the terms it accepts, if any; an e-mail already registered is refused. */
    private Object regUser(StubServer.Request r) {
        Map<String, Object> body = r.json();
        Map<String, Object> info = object(body.get("userinfo"), "userinfo");
        String email = text(info.get("email")).trim(), password = text(info.get("password"));
        if (email.isEmpty() || password.isEmpty()) throw new StubServer.Refusal(400, "email and password are required");
        String regId = md5(email);
        if (!regId.equals(info.get("regid"))) throw new StubServer.Refusal(400, "regid is not the e-mail's");
        if (users.containsKey(regId)) throw new StubServer.Refusal(409, "e-mail already registered");
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("regid", regId);
        user.put("email", email);
        user.put("password", md5(password));
        user.put("type", "email");
        user.put("first_name", text(info.get("name")));
        user.put("birthday", text(info.get("birthday")));
        if (users.putIfAbsent(regId, user) != null) throw new StubServer.Refusal(409, "e-mail already registered");
        Object terms = body.get("acceptdatas");
        if (!(terms instanceof List) || ((List<?>) terms).isEmpty()) return regId;
        try {
            return accept(regId, "", terms);
        } catch (StubServer.Refusal e) {
            users.remove(regId);
            throw e;
        }
    }

    /** A reset mail for a registered e-mail: counted on the account and answered with the count. */
    private Object forgetPassword(StubServer.Request r) {
        Map<String, Object> body = r.json();
        String email = text(body.get("email")).trim();
        Map<String, Object> user = users.get(md5(email));
        if (user == null) throw new StubServer.Refusal(404, "no account for " + email);
        synchronized (user) {
            long sent = (Long) user.getOrDefault("resetmails", 0L) + 1;
            user.put("resetmails", sent);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("email", email);
            answer.put("lang", text(body.get("lang")));
            answer.put("resetmails", sent);
            return answer;
        }
    }

    /** Stores the profile fields given; a new e-mail (top-level "email", else empty) must be free. */
    private Object updateProfile(StubServer.Request r) {
        Map<String, Object> body = r.json();
        Map<String, Object> given = object(body.get("userprofile"), "userprofile");
        Map<String, Object> user = user(text(given.get("regid")));
        String email = text(body.get("email")).trim();
        if (!email.isEmpty() && !email.equals(user.get("email"))) {
            if (users.containsKey(md5(email))) throw new StubServer.Refusal(409, "e-mail already registered");
            user.put("email", email);
        }
        user.putAll(profileFields(given));
        return profile(user);
    }

    private Object deleteUser(StubServer.Request r) {
        String regId = text(r.json().get("regid"));
        if (users.remove(regId) == null) throw new StubServer.Refusal(404, "no account " + regId);
        accepted.remove("regid:" + regId);
        return regId;
    }

    /** The announcements of the platform asked, newest first, each marked accepted when the userid accepted it. */
    @SuppressWarnings("unchecked")
    private Object announcements(StubServer.Request r) {
        Map<String, Object> body = r.json();
        String platform = text(body.get("platform"));
        Set<Long> read = readNews.getOrDefault(text(body.get("userid")), Set.of());
        List<Object> answer = new ArrayList<>();
        for (Object o : (List<Object>) account.get("announcements")) {
            Map<String, Object> news = new LinkedHashMap<>((Map<String, Object>) o);
            if (!platform.equals(news.remove("platform"))) continue;
            news.put("isaccepted", read.contains((Long) news.get("id")));
            answer.add(news);
        }
        answer.sort(Comparator.comparingLong(o -> -(Long) ((Map<?, ?>) o).get("id")));
        return answer;
    }

    @SuppressWarnings("unchecked")
    private Object acceptAnnounce(StubServer.Request r) {
        Map<String, Object> body = r.json();
        String userId = text(body.get("userid")), aid = text(body.get("aid"));
        if (userId.isEmpty()) throw new StubServer.Refusal(400, "userid is required");
        boolean known = ((List<Object>) account.get("announcements")).stream().anyMatch(o -> aid.equals(text(((Map<?, ?>) o).get("id"))));
        if (!known) throw new StubServer.Refusal(404, "no announcement " + aid);
        readNews.computeIfAbsent(userId, k -> ConcurrentHashMap.newKeySet()).add(Long.valueOf(aid));
        return aid;
    }

    private Map<String, Object> user(String regId) {
        Map<String, Object> user = users.get(regId);
        if (user == null) throw new StubServer.Refusal(404, "no account " + regId);
        return user;
    }

    /** The account as model/Profile reads it. */
    private static Map<String, Object> profile(Map<String, Object> user) {
        Map<String, Object> p = new LinkedHashMap<>();
        for (String k : List.of("regid", "first_name", "last_name", "birthday", "gender", "address", "prov_code", "amp_code",
                "post_code", "telephone_number", "picture_url", "email")) p.put(k, text(user.get(k)));
        p.put("isvalid", true);
        return p;
    }

    /** The profile fields of a userprofile object of the app (its "postcode" is the profile's "post_code"). */
    private static Map<String, Object> profileFields(Map<String, Object> given) {
        Map<String, Object> p = new LinkedHashMap<>();
        for (String k : List.of("first_name", "last_name", "birthday", "gender", "address", "prov_code", "amp_code", "telephone_number"))
            if (given.containsKey(k)) p.put(k, text(given.get(k)));
        if (given.containsKey("postcode")) p.put("post_code", text(given.get("postcode")));
        return p;
    }

    private static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A user's synced favourites: entries by data id ({format, syncid, status "a" or "d" for
     * deleted, dataid, dataref}), their stored bytes by dataref, and each device's current sync id.
     * Every change takes the next sync id of the user.
     */
    private static final class Favourites {
        long lastSyncId;
        final Map<String, Map<String, Object>> entries = new LinkedHashMap<>();
        final Map<String, Object> bytes = new LinkedHashMap<>();
        final Map<String, Long> devices = new LinkedHashMap<>();
    }

    private final Map<String, Favourites> favourites = new ConcurrentHashMap<>();

    private Favourites favouritesOf(Map<String, Object> body) {
        String regId = text(body.get("regid"));
        if (regId.isEmpty()) throw new StubServer.Refusal(400, "regid is required");
        Favourites f = favourites.computeIfAbsent(regId, k -> new Favourites());
        String deviceId = text(body.get("deviceid"));
        if (!deviceId.isEmpty()) synchronized (f) { f.devices.putIfAbsent(deviceId, 0L); }
        return f;
    }

    /** Stores a place or route pushed as base64(gzip(JSON)) under its data id. */
    private Object syncData(StubServer.Request r) throws Exception {
        Map<String, Object> item;
        try (java.io.InputStream in = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(
                java.util.Base64.getMimeDecoder().decode(text(r.json().get("data")))))) {
            item = object(StubServer.Json.parse(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)), "data");
        }
        String dataId = text(item.get("dataid")), format = text(item.get("format")).toUpperCase();
        if (dataId.isEmpty() || format.isEmpty() || !(item.get("bytedata") instanceof List)) {
            throw new StubServer.Refusal(400, "dataid, format and bytedata are required");
        }
        Favourites f = favouritesOf(item);
        synchronized (f) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("format", format);
            entry.put("syncid", ++f.lastSyncId);
            entry.put("status", "a");
            entry.put("dataid", dataId);
            entry.put("dataref", dataId + "-" + f.lastSyncId);
            Map<String, Object> old = f.entries.remove(dataId);
            if (old != null) f.bytes.remove(old.get("dataref"));
            f.entries.put(dataId, entry);
            f.bytes.put((String) entry.get("dataref"), item.get("bytedata"));
            return Map.of("syncid", f.lastSyncId);
        }
    }

    private Object deleteData(StubServer.Request r) {
        Map<String, Object> body = r.json();
        Favourites f = favouritesOf(body);
        synchronized (f) {
            Map<String, Object> entry = f.entries.get(text(body.get("dataid")));
            if (entry == null || "d".equals(entry.get("status"))) throw new StubServer.Refusal(404, "no such data: " + body.get("dataid"));
            f.bytes.remove(entry.get("dataref"));
            entry.put("status", "d");
            entry.put("syncid", ++f.lastSyncId);
            return Map.of("syncid", f.lastSyncId);
        }
    }

    private Object syncInfo(StubServer.Request r) {
        Map<String, Object> body = r.json();
        Favourites f = favouritesOf(body);
        synchronized (f) {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("mostsyncid", f.lastSyncId);
            answer.put("currentsyncid", f.devices.getOrDefault(text(body.get("deviceid")), 0L));
            answer.put("numofpoi", live(f, "POI"));
            answer.put("numofjou", live(f, "JOU"));
            answer.put("hashome", live(f, "HOME") > 0);
            answer.put("haswork", live(f, "WORK") > 0);
            return answer;
        }
    }

    private static long live(Favourites f, String format) {
        return f.entries.values().stream().filter(e -> format.equals(e.get("format")) && "a".equals(e.get("status"))).count();
    }

    /** The changes after the device's sync id, oldest first, as base64(gzip(JSON array)). */
    private Object fetchData(StubServer.Request r) throws Exception {
        Map<String, Object> body = r.json();
        Favourites f = favouritesOf(body);
        long after = body.get("devicesyncid") instanceof Number ? ((Number) body.get("devicesyncid")).longValue() : 0L;
        List<Object> changes = new ArrayList<>();
        synchronized (f) {
            f.entries.values().stream().filter(e -> (Long) e.get("syncid") > after)
                    .sorted(Comparator.comparingLong(e -> (Long) e.get("syncid"))).forEach(changes::add);
        }
        java.io.ByteArrayOutputStream zipped = new java.io.ByteArrayOutputStream();
        try (java.util.zip.GZIPOutputStream out = new java.util.zip.GZIPOutputStream(zipped)) {
            out.write(StubServer.Json.write(changes).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        return Map.of("data", java.util.Base64.getEncoder().encodeToString(zipped.toByteArray()));
    }

    /** The bytes stored under a dataref, as the JSON array of numbers that they were pushed as. */
    private Object downloadData(StubServer.Request r) {
        Map<String, Object> body = r.json();
        Favourites f = favouritesOf(body);
        synchronized (f) {
            Object bytes = f.bytes.get(text(body.get("dataref")));
            if (bytes == null) throw new StubServer.Refusal(404, "no such dataref: " + body.get("dataref"));
            return bytes;
        }
    }

    private Object updateCurrentSync(StubServer.Request r) {
        Map<String, Object> body = r.json();
        Favourites f = favouritesOf(body);
        if (text(body.get("deviceid")).isEmpty() || !(body.get("syncid") instanceof Number)) {
            throw new StubServer.Refusal(400, "deviceid and syncid are required");
        }
        synchronized (f) {
            f.devices.put(text(body.get("deviceid")), ((Number) body.get("syncid")).longValue());
            return Map.of("syncid", f.devices.get(text(body.get("deviceid"))));
        }
    }

    /** Forgets the deletions that every device of the user has synced past. */
    private Object flushDeletedData(StubServer.Request r) {
        Favourites f = favouritesOf(r.json());
        synchronized (f) {
            long synced = f.devices.values().stream().mapToLong(Long::longValue).min().orElse(0L);
            int before = f.entries.size();
            f.entries.values().removeIf(e -> "d".equals(e.get("status")) && (Long) e.get("syncid") <= synced);
            return Map.of("flushed", before - f.entries.size());
        }
    }

    /** A link that the app's link handler opens: the place by its id, else by its coordinates and name. */
    private Object placeShortLink(StubServer.Request r) {
        Map<String, Object> body = r.json();
        String id = text(body.get("nostraid"));
        if (id.isEmpty() && !(body.get("lat") instanceof Number && body.get("lon") instanceof Number)) {
            throw new StubServer.Refusal(400, "nostraid or lat and lon are required");
        }
        String place = !id.isEmpty() ? id : body.get("lat") + "," + body.get("lon") + ",17," + text(body.get("name"));
        return Map.of("shorturl", shareLink(body, "place/" + place));
    }

    private Object layerShortLink(StubServer.Request r) {
        Map<String, Object> body = r.json();
        if (text(body.get("mapkey")).isEmpty() || !(body.get("id") instanceof Number)) {
            throw new StubServer.Refusal(400, "mapkey and id are required");
        }
        return Map.of("shorturl", shareLink(body, "layer/" + body.get("mapkey") + "/" + body.get("id")));
    }

    /** The link, with the asked language last as the app's link handler reads it. */
    private static String shareLink(Map<String, Object> body, String query) {
        String lang = "th".equals(body.get("lang")) ? "th" : "en";
        return "https://map.sharedmap.example/sharedmap/?" + java.net.URLEncoder.encode(query, java.nio.charset.StandardCharsets.UTF_8)
                .replace("+", "%20").replace("%2F", "/").replace("%2C", ",") + "/" + lang;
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

    /** A layer's feed near {lat, lon}: filtered by keyword, sorted by distance, name or date, one page. */
    private Object feedPois(StubServer.Request r) {
        Map<String, Object> body = r.json(), feed = feed(body.get("tblname"));
        Map<String, Object> from = Map.of("lat", SdkService.num(body.get("lat")), "lon", SdkService.num(body.get("lon")));
        String keyword = text(body.get("keyword")).toLowerCase(), sort = text(body.get("sort"));
        String name = "th".equals(text(body.get("lang"))) ? "name_th" : "name_en";
        List<Map<String, Object>> found = new ArrayList<>();
        for (Object o : (List<?>) feed.get("pois")) {
            Map<String, Object> poi = new LinkedHashMap<>(object(o, "poi"));
            String words = (poi.get("name_en") + " " + poi.get("name_th") + " " + poi.get("address_en") + " " + poi.get("address_th")).toLowerCase();
            if (!words.contains(keyword)) continue;
            poi.put("distance", String.valueOf(Math.round(SdkService.metres(from, Map.of("lat", poi.get("latitude"), "lon", poi.get("longitude"))))));
            found.add(poi);
        }
        Comparator<Map<String, Object>> by = "name".equals(sort) ? Comparator.comparing(p -> text(p.get(name)))
                : "date".equals(sort) ? Comparator.comparing(p -> text(p.get("startdatetime")))
                : Comparator.comparingLong(p -> Long.parseLong((String) p.get("distance")));
        found.sort("desc".equals(text(body.get("order"))) ? by.reversed() : by);
        int size = ((Long) feed.get("pagesize")).intValue(), page = Math.max(1, (int) SdkService.num(body.get("page")));
        List<Map<String, Object>> pois = found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("pois", pois);
        answer.put("numfound", found.size());
        answer.put("totalpages", (found.size() + size - 1) / size);
        answer.put("count", pois.size());
        answer.put("page", page);
        return answer;
    }

    /**
     * A layer's points in {xmin, ymin, xmax, ymax} (WGS 84); below the layer's "clusterbelow" level
     * the points of one grid cell (64 / 2^lev degrees) come as one point with their count.
     */
    private Object poiByExtent(StubServer.Request r) {
        Map<String, Object> body = r.json(), feed = feed(body.get("tblname"));
        double xmin = SdkService.num(body.get("xmin")), ymin = SdkService.num(body.get("ymin"));
        double xmax = SdkService.num(body.get("xmax")), ymax = SdkService.num(body.get("ymax")), lev = SdkService.num(body.get("lev"));
        double cell = lev < (Long) feed.get("clusterbelow") ? 64 / Math.pow(2, lev) : 0;
        Map<String, Map<String, Object>> points = new LinkedHashMap<>();
        for (Object o : (List<?>) feed.get("pois")) {
            Map<String, Object> poi = object(o, "poi");
            double lat = SdkService.num(poi.get("latitude")), lon = SdkService.num(poi.get("longitude"));
            if (lon < xmin || lon > xmax || lat < ymin || lat > ymax) continue;
            String key = cell == 0 ? text(poi.get("id")) : Math.floor(lon / cell) + ":" + Math.floor(lat / cell);
            Map<String, Object> point = points.get(key);
            if (point == null) {
                point = new LinkedHashMap<>();
                point.put("id", poi.get("id"));
                point.put("mapicon", "https://mapservice.example/icon/" + text(body.get("tblname")).toLowerCase() + ".png");
                for (String k : new String[] {"iconwidth", "iconheight"}) point.put(k, 32);
                for (String k : new String[] {"iconoffsetx", "iconoffsety", "count", "effrad", "lat", "lon"}) point.put(k, 0);
                point.put("effradcolor", "");
                points.put(key, point);
            }
            int count = (Integer) point.get("count");
            point.put("lat", (SdkService.num(point.get("lat")) * count + lat) / (count + 1));
            point.put("lon", (SdkService.num(point.get("lon")) * count + lon) / (count + 1));
            point.put("count", count + 1);
        }
        return new ArrayList<>(points.values());
    }

    /** One point of a layer's feed by {id, tblname}. */
    private Object poiDetail(StubServer.Request r) {
        Map<String, Object> body = r.json();
        for (Object o : (List<?>) feed(body.get("tblname")).get("pois")) {
            if (text(((Map<?, ?>) o).get("id")).equals(text(body.get("id")))) return o;
        }
        throw new StubServer.Refusal(404, "no point " + body.get("id") + " in " + body.get("tblname"));
    }

    /**
     * A map image service's description: its layers in order, each with an id, a name and its
     * parent's id (-1 at the top); the layers named in "partsof" hold one layer of each of "parts".
     */
    private Object mapService(StubServer.Request r) {
        String name = r.path.replaceAll("(?i)^.*/([^/]+)/MapServer$", "$1");
        Object service = ((Map<?, ?>) layers.get("mapservices")).get(name);
        if (service == null) throw new StubServer.Refusal(404, "no map service " + name);
        Map<String, Object> s = object(service, "service");
        List<Object> out = new ArrayList<>();
        for (Object top : list(s, "layers")) {
            int id = out.size();
            out.add(Map.of("id", id, "name", top, "parentLayerId", -1));
            if (s.containsKey("partsof") && list(s, "partsof").contains(top)) {
                for (Object part : list(s, "parts")) out.add(Map.of("id", out.size(), "name", part, "parentLayerId", id));
            }
        }
        return Map.of("layers", out);
    }

    /** The indoor buildings whose box meets the query's geometry=xmin,ymin,xmax,ymax (WGS 84), as features at their centres. */
    private Object buildings(StubServer.Request r) {
        String[] box = text(r.query.get("geometry")).split(",");
        if (box.length != 4) throw new StubServer.Refusal(400, "geometry=xmin,ymin,xmax,ymax is required");
        List<Object> features = new ArrayList<>();
        for (Object o : list(layers, "buildings")) {
            Map<String, Object> b = object(o, "building");
            double xmin = SdkService.num(b.get("xmin")), ymin = SdkService.num(b.get("ymin"));
            double xmax = SdkService.num(b.get("xmax")), ymax = SdkService.num(b.get("ymax"));
            if (xmax < Double.parseDouble(box[0]) || xmin > Double.parseDouble(box[2])
                    || ymax < Double.parseDouble(box[1]) || ymin > Double.parseDouble(box[3])) continue;
            Map<String, Object> attributes = new LinkedHashMap<>();
            attributes.put("LDMTAG_M", b.get("LDMTAG_M"));
            attributes.put("DefaultFL", b.get("DefaultFL"));
            attributes.put("FLOOR", StubServer.Json.write(b.get("FLOOR")));
            attributes.put("LEVEL", StubServer.Json.write(b.get("LEVEL")));
            features.add(Map.of("attributes", attributes, "geometry", Map.of("x", (xmin + xmax) / 2, "y", (ymin + ymax) / 2)));
        }
        return Map.of("features", features);
    }

    /** A placeholder icon or picture: a solid square whose colour follows the path, so that pictures differ. */
    private Object icon(StubServer.Request r) throws java.io.IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(32, 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(java.awt.Color.getHSBColor(new java.util.Random(r.path.hashCode()).nextFloat(), 0.8f, 0.9f));
        g.fillRect(0, 0, 32, 32);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return new StubServer.Reply(200, "image/png", png.toByteArray());
    }

    private Map<String, Object> feed(Object tblname) {
        Object feed = ((Map<?, ?>) layers.get("feeds")).get(text(tblname));
        if (feed == null) throw new StubServer.Refusal(404, "no layer " + tblname);
        return object(feed, "feed");
    }

    /** Km/h of each private travel mode. */
    private static final Map<String, Double> SPEED = Map.of("car", 60.0, "truck", 45.0, "motorcycle", 50.0, "bike", 15.0, "walk", 5.0);

    /**
     * One route on straight segments through the stops, in Web Mercator: lengths in whole metres, times in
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
        Map<String, Object> summary = SdkService.m("totallength", SdkService.round(length, 0), "totaltime", time, "totaldrivetime", time,
                "envelope", envelope(path));
        Map<String, Object> line = SdkService.m("attribute", SdkService.m("objectid", 1, "name", name, "stopcount", stops.size(), "firststopid", 1,
                "laststopid", stops.size(), "shapelength", SdkService.round(length, 0), "totaltraveltime", time), "paths", path);
        Map<String, Object> item = SdkService.m("route", SdkService.m("features", List.of(line)),
                "directions", List.of(SdkService.m("summary", summary, "features", directions, "routeid", 1, "routename", name)),
                "stop", SdkService.m("features", stopFeatures), "hastollroad", toll ? "TRUE" : "FALSE");
        return SdkService.m("routes", List.of(item), "weathers", weathers);
    }

    /**
     * From the first stop to the last: walk to the nearest station of each transit line of an asked
     * type, ride, walk on; the two fastest ways, or walking alone when no line serves. WGS 84, whole metres,
     * minutes; the weather icon at the destination.
     */
    @SuppressWarnings("unchecked")
    private Object transit(StubServer.Request r) {
        Map<String, Object> body = r.json();
        List<Map<String, Object>> stops = stops(body);
        Map<String, Object> from = stops.get(0), to = stops.get(stops.size() - 1);
        List<String> types = List.of(text(body.get("navtype")).split(","));
        List<Map<String, Object>> ways = new ArrayList<>();
        for (Map<String, Object> line : sdkService.list("transit")) {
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
                "length", SdkService.round(length, 0), "time", SdkService.round(length / (kmh * 1000 / 60), 1), "point", path.get(0), "paths", path);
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
        return SdkService.m("directions", directions, "paths", path, "totallength", SdkService.round(length, 0), "totalltime", SdkService.round(time, 1));
    }

    /** The nearest place within a kilometre of the point, or no iden_result. */
    private Object iden(StubServer.Request r) {
        Map<String, Object> at = r.json();
        return sdkService.list("places").stream().filter(p -> SdkService.metres(at, p) <= 1000).min(Comparator.comparingDouble(p -> SdkService.metres(at, p)))
                .map(p -> SdkService.m("iden_result", SdkService.m("nostraid", p.get("NostraId"), "name_l", p.get("Name_L"), "name_e", p.get("Name_E"),
                        "lat", p.get("lat"), "lon", p.get("lon"))))
                .orElse(new LinkedHashMap<>());
    }

    /** The place with the id, as the SDK's search answers it; 404 for an unknown id. */
    private Object placeById(StubServer.Request r) {
        String id = text(r.json().get("nostraid"));
        return sdkService.list("places").stream().filter(p -> id.equals(p.get("NostraId"))).findFirst().map(p -> sdkService.poi(p, 1, null, true))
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
        return SdkService.m("attribute", SdkService.m("text", text, "length", SdkService.round(length, 0), "time", SdkService.round(time, 2),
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
            Object weather = ((Map<?, ?>) sdkService.data.get("weather")).get(sdkService.areaAt(point, 1).get("Code"));
            return weather == null ? null : ((Map<?, ?>) weather).get("icon");
        } catch (StubServer.Refusal outside) {
            return null;
        }
    }

    /** Each answer carries the token issued for its item, valid for a day and the same until then. */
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
            Map<String, Object> token = tokens.compute(text(m.get("mapkey")), (k, t) ->
                    t != null && Instant.parse((String) t.get("expiredate")).isAfter(Instant.now()) ? t : Map.of(
                            "token", UUID.randomUUID().toString().replace("-", ""),
                            "expiredate", Instant.now().plus(1, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString()));
            m.putAll(token);
            out.add(m);
        }
        return out;
    }

    private List<Object> sorted(String key, String order) {
        List<Object> l = new ArrayList<>(list(key));
        l.sort(Comparator.comparingLong(o -> (Long) ((Map<?, ?>) o).get(order)));
        return l;
    }

    private List<Object> list(String key) {
        return list(data, key);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> from, String key) {
        return (List<Object>) from.get(key);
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
