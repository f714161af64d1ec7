package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Part of the stand-in for the exam server (see ExamServer): its data, what the seed file holds
 * (unit, users, organisations, rooms, exams, stations, judge assignments, station rosters, mark
 * sheets, tasks, planned exams, written exams) and what the app writes (sessions, scores, images,
 * finish marks, calls, favourites).
 * Records are kept as the JSON objects of the seed; ids are strings.
 */
final class Store {
    static final String STAMP = "yyyy/MM/dd HH:mm:ss";

    final String unitCode;
    final JsonObject thirdParty, appVersion, devices;
    final List<JsonObject> users, orgs, rooms, sheets, exams, stations, eus, roster, tasks, plans,
            eqExams, eqQuestions, eqStudents;
    final List<String> remarks = new ArrayList<>();
    final List<JsonObject> scores = new ArrayList<>();
    final Map<String, String> tokens = new HashMap<>();
    final Set<String> favourites = new HashSet<>();
    /** "photo:U_ID" registered photo, "signin:U_ID" sign-in photo, "sign1:id"/"sign2:id" signatures, or a static path. */
    final Map<String, byte[]> images = new HashMap<>();
    final Map<String, String> fileTypes = new HashMap<>();
    /** E_ID|ES_ID|student → judges who called *StudentFinish for the student. */
    final Map<String, Set<String>> finished = new HashMap<>();
    final Map<String, String> calls = new HashMap<>(), heartbeats = new HashMap<>();
    int seq;

    Store(Path seedFile) throws IOException {
        JsonObject seed = JsonParser.parseString(Files.readString(seedFile, StandardCharsets.UTF_8)).getAsJsonObject();
        unitCode = s(seed.getAsJsonObject("unit"), "code");
        thirdParty = objectOf(seed, "thirdParty");
        appVersion = objectOf(seed, "appVersion");
        devices = objectOf(seed, "devices");
        users = list(seed, "users");
        orgs = list(seed, "orgs");
        rooms = list(seed, "rooms");
        sheets = list(seed, "markSheets");
        exams = list(seed, "exams");
        stations = list(seed, "stations");
        eus = list(seed, "assignments");
        roster = list(seed, "roster");
        tasks = list(seed, "tasks");
        plans = list(seed, "planExams");
        JsonObject eq = objectOf(seed, "eques");
        eqExams = list(eq, "exams");
        eqQuestions = list(eq, "questions");
        eqStudents = list(eq, "students");
        if (seed.has("remarks")) seed.getAsJsonArray("remarks").forEach(e -> remarks.add(e.getAsString()));
        if (seed.has("favourites")) {
            for (JsonObject f : list(seed, "favourites")) favourites.add(s(f, "U_ID") + "|" + s(f, "MS_ID"));
        }
        for (JsonObject u : users) {
            if (!s(u, "photo").isEmpty()) images.put("photo:" + s(u, "U_ID"), Base64.getDecoder().decode(s(u, "photo")));
        }
        for (JsonObject f : list(seed, "files")) {
            String path = s(f, "path");
            images.put(path, f.has("base64") ? Base64.getDecoder().decode(s(f, "base64")) : s(f, "text").getBytes(StandardCharsets.UTF_8));
            fileTypes.put(path, s(f, "type"));
        }
        // Mark sheets travel with MS_Name and MSI_Item URL-encoded; they are kept that way.
        for (JsonObject ms : sheets) {
            ms.addProperty("MS_Name", enc(s(ms, "MS_Name")));
            for (JsonObject item : list(ms, "item_list")) {
                item.addProperty("MSI_Item", enc(s(item, "MSI_Item")));
                for (JsonObject child : list(item, "children_item_list")) child.addProperty("MSI_Item", enc(s(child, "MSI_Item")));
            }
        }
        // Scheduled times: each station's rows follow one another from the start of the server.
        long base = System.currentTimeMillis() / 60000 * 60000;
        Map<String, Integer> slot = new HashMap<>();
        for (JsonObject row : roster) {
            String key = s(row, "E_ID") + "|" + s(row, "ES_ID");
            int i = slot.merge(key, 1, Integer::sum) - 1;
            if (!row.has("order")) row.addProperty("order", i);
            long minutes = num(s(exam(s(row, "E_ID")), "Exam_Time_Num"), 10);
            row.addProperty("start", base + i * minutes * 60000);
        }
        for (JsonObject p : plans) {
            p.addProperty("E_StartTime", time(STAMP, base + num(s(p, "startInMinutes"), 0) * 60000));
        }
    }

    // ---- reading the seed ----

    static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> l = new ArrayList<>();
        if (o != null && o.has(key) && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        }
        return l;
    }

    static JsonObject objectOf(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    static String s(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" :
                o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : o.get(key).toString();
    }

    static List<String> strings(JsonObject o, String key) {
        List<String> l = new ArrayList<>();
        if (o != null && o.has(key) && o.get(key).isJsonArray()) o.getAsJsonArray(key).forEach(e -> l.add(e.getAsString()));
        return l;
    }

    static long num(String v, long dflt) {
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static String enc(String v) {
        return URLEncoder.encode(v, StandardCharsets.UTF_8).replace("+", "%20");
    }

    static String time(String pattern, long millis) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    static JsonObject find(List<JsonObject> l, String key, String value) {
        for (JsonObject o : l) if (s(o, key).equals(value)) return o;
        return null;
    }

    static List<JsonObject> where(List<JsonObject> l, Predicate<JsonObject> p) {
        return l.stream().filter(p).collect(Collectors.toList());
    }

    // ---- look-ups ----

    JsonObject user(String id) { return find(users, "U_ID", id); }
    JsonObject sheet(String id) { return find(sheets, "MS_ID", id); }
    JsonObject exam(String id) { return find(exams, "E_ID", id); }
    JsonObject station(String id) { return find(stations, "ES_ID", id); }
    JsonObject room(String id) { return find(rooms, "Room_ID", id); }
    JsonObject score(String id) { return find(scores, "SI_ID", id); }

    JsonObject eu(String judge, String e, String es) {
        for (JsonObject eu : eus) {
            if (s(eu, "U_ID").equals(judge) && s(eu, "E_ID").equals(e) && s(eu, "ES_ID").equals(es)) return eu;
        }
        return null;
    }

    List<String> judges(String e, String es) {
        return where(eus, eu -> s(eu, "E_ID").equals(e) && s(eu, "ES_ID").equals(es)).stream()
                .map(eu -> s(eu, "U_ID")).collect(Collectors.toList());
    }

    /** The station's roster rows in queue order. */
    List<JsonObject> rows(String e, String es) {
        List<JsonObject> l = where(roster, r -> s(r, "E_ID").equals(e) && s(r, "ES_ID").equals(es));
        l.sort((a, b) -> Long.compare(num(s(a, "order"), 0), num(s(b, "order"), 0)));
        return l;
    }

    JsonObject row(String e, String es, String student) {
        for (JsonObject r : rows(e, es)) if (s(r, "U_ID").equals(student)) return r;
        return null;
    }

    /** The station of an active exam in the room with this id or name. */
    JsonObject stationInRoom(String roomId, String roomName) {
        for (JsonObject st : stations) {
            JsonObject room = room(s(st, "Room_ID"));
            boolean here = roomId != null ? s(st, "Room_ID").equals(roomId) : room != null && s(room, "Room_Name").equals(roomName.trim());
            if (here && active(s(st, "E_ID"))) return st;
        }
        return null;
    }

    boolean active(String e) {
        JsonObject exam = exam(e);
        return exam != null && !s(exam, "active").equals("0");
    }

    /** The mark sheets of a judge's assignment plus those of the station's questions. */
    List<String> sheetIds(JsonObject eu) {
        List<String> ids = strings(eu, "msIds");
        for (JsonObject q : list(station(s(eu, "ES_ID")), "questions")) {
            if (!ids.contains(s(q, "MS_ID"))) ids.add(s(q, "MS_ID"));
        }
        return ids;
    }

    /** Station scores of one judge (null = any judge) for one student; absent records when absent is true. */
    List<JsonObject> stationScores(String e, String es, String student, String judge, boolean absent) {
        return where(scores, sc -> s(sc, "kind").equals("exam") && s(sc, "E_ID").equals(e) && s(sc, "ES_ID").equals(es)
                && s(sc, "Student_ID").equals(student) && (judge == null || s(sc, "Rater_ID").equals(judge))
                && s(sc, "absent").equals("1") == absent);
    }

    /** "1" when every judge of the station has scored (or marked absent) or finished the student. */
    String isScoreAll(String e, String es, String student) {
        Set<String> done = finished.getOrDefault(e + "|" + es + "|" + student, Set.of());
        for (String judge : judges(e, es)) {
            if (!done.contains(judge) && stationScores(e, es, student, judge, false).isEmpty()
                    && stationScores(e, es, student, judge, true).isEmpty()) return "0";
        }
        return "1";
    }

    String nextId(String prefix) {
        return prefix + (++seq);
    }
}
