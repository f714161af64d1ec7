package stubs.server;

import static stubs.server.Store.enc;
import static stubs.server.Store.list;
import static stubs.server.Store.num;
import static stubs.server.Store.s;
import static stubs.server.Store.strings;
import static stubs.server.Store.time;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stubs.server.ExamServer.Req;

/**
 * Part of the stand-in for the exam server (see ExamServer): the HTTP endpoints, each answered from
 * the Store. Handlers run one at a time.
 */
final class Api {
    interface Handler {
        Object handle(Req r);
    }

    static final String[] LOGIN_FIELDS = {"ESR_ID", "ES_Name", "AllocateCount", "E_Name", "E_ID", "E_Type", "mark_sheet_count",
            "Room_ID", "Room_Name", "SocketIP", "EU_ID", "ES_ID", "Exam_Time_Num", "Score_Time_Num"};
    static final String[] LOGIN_FLAGS = {"IsVirtual", "IsMain", "IsGroup", "HasPreSkill", "IsFirstSkill", "IsAppStore", "IsGuide",
            "IsQuesSign", "IsReadyStudent", "IsScoreModi", "IsGuideAuto"};
    static final String[] USER_INFO_FIELDS = {"UName", "TrueName", "ExamState", "NextESName", "strStudentStartTime", "groupPersonCount",
            "strStationScoreTime", "strStationExamTime", "StuStartTime", "StuEndTime", "NextStuStartTime", "strSystemTime",
            "StuExamNumber", "StuState", "strNextstudentStartTime", "Pos", "NextRoomName", "NextUName", "NextTrueName",
            "NextStuEndTime", "NextStuExamNumber", "CurrentUID", "NextStuUID", "NextStuNextRoomName", "NextStuNextStationName",
            "NextStuSubject"};
    static final String CLOCK = "yyyy-MM-dd HH:mm:ss";

    final Store db;
    final Relay relay;

    Api(Store db, Relay relay) {
        this.db = db;
        this.relay = relay;
    }

    void register(Map<String, Handler> m) {
        m.put("UserLogin.aspx/IsUnitCodeValid", this::unitCodeValid);
        m.put("UserLogin.aspx/getAppVersion", this::appVersion);
        m.put("UserLogin.aspx/IsShowThirdParty", this::thirdParty);
        m.put("UserLogin.aspx/HandScoreUserLoginWithTime", this::login);
        m.put("UserLogin.aspx/HandScoreGetPassword", this::password);
        m.put("UserLogin.aspx/GetPwTodayExam", this::planExams);
        m.put("UserLogin.aspx/PushStudentRecycleScoreInfo", this::pushScore);
        m.put("ExamInfoShow.aspx/SearchCurrentSystemDatetime", r -> time(CLOCK, System.currentTimeMillis()));
        m.put("HandScore.aspx/SearchCurrentSystemDatetime", r -> time(CLOCK, System.currentTimeMillis()));
        m.put("HandScore.aspx/ResponseHeartbeat", this::heartbeat);
        m.put("HandScore.aspx/CheckExamStatus", this::examStatus);
        m.put("HandScore.aspx/SearchStudentInfo", this::roster);
        m.put("HandScore.aspx/SearchStudentInfoSimulate", this::roster);
        m.put("HandScore.aspx/Bindstudent", this::bind);
        m.put("HandScore.aspx/SearchStudentPhoto", r -> db.images.get("photo:" + r.s("U_ID")));
        m.put("HandScore.aspx/SearchStudentPhotoFromUserPhoto", r -> db.images.get("signin:" + r.s("U_ID")));
        m.put("HandScore.aspx/SearchMarkSheet", this::markSheets);
        m.put("SskApi.ashx/getSingleMS", this::singleSheet);
        m.put("SskApi.ashx/getMutiMS", r -> obj("result", "1", "markSheetList", sheets(split(r.s("msIds")))));
        for (String kind : new String[]{"Single", "Multi"}) {
            m.put("HandScore.aspx/" + kind + "ResponseStudentBegin", this::begin);
            m.put("HandScore.aspx/" + kind + "ResponseStudentBeginReplace", this::beginReplace);
            m.put("HandScore.aspx/" + kind + "ResponseStudentFinish", this::finish);
            m.put("HandScore.aspx/" + kind + "ResponseStudentMiss", r -> status(r, "2"));
        }
        m.put("HandScore.aspx/SingleResponseStudentJump", this::jump);
        m.put("HandScore.aspx/MultiResponseStudentBack", this::back);
        m.put("HandScore.aspx/MultiResponseStudentNotArrive", r -> status(r, "4"));
        m.put("HandScore.aspx/MultiResponseStudentArrive", r -> status(r, "0"));
        m.put("HandScore.aspx/MultiResponseStudentAllocate", this::allocate);
        m.put("HandScore.aspx/GetStudentIsStationScoreFinish", r -> obj("result", "1", "IsScoreAll", scoreAll(r), "msg", ""));
        m.put("HandScore.aspx/AddScoreInfo", this::addScore);
        m.put("HandScore.aspx/AddScoreInfoWithMiss", this::addAbsent);
        m.put("HandScore.aspx/UpdateScoreInfo", this::updateScore);
        m.put("HandScore.aspx/UpdateScoreRemark", this::updateRemark);
        m.put("HandScore.aspx/PwRepeatSign", this::repeatSign);
        m.put("HandScore.aspx/PwDoubleSign", this::doubleSign);
        m.put("HandScore.aspx/SearchScoreInfoImage", r -> db.images.get("sign1:" + r.s("SI_ID")));
        m.put("HandScore.aspx/SearchScoreInfoSecondImage", r -> db.images.get("sign2:" + r.s("SI_ID")));
        m.put("HandScore.aspx/SearchStudentScore", this::studentScore);
        m.put("HandScore.aspx/SearchStudentMultiScore", this::studentScores);
        m.put("HandScore.aspx/SearchEquipScore", this::equipScore);
        m.put("HandScore.aspx/SearchRemarkInfo", this::remarks);
        m.put("ATE_Common.aspx/SearchMarkSheetPagedList", this::sheetPage);
        m.put("ATE_Common.aspx/PushMarkSheetFavoriteAdd", this::favouriteToggle);
        m.put("ATE_Common.aspx/PushMarkSheetFavoriteDel", this::favouriteDelete);
        m.put("ATE_Common.aspx/SearchMarkSheetFavoriteList", this::favourites);
        m.put("ATE_Common.aspx/SearchOrganizationList", this::organisations);
        m.put("ATE_Common.aspx/SearchStudentListByOrganizId", this::organisationStudents);
        m.put("ATE_Common.aspx/GetStudentPhotoImage", this::avatar);
        m.put("ATE_ExamTask.aspx/SearchJudgeExamTaskList", this::taskList);
        m.put("ATE_ExamTask.aspx/GetTaskInfo", this::taskInfo);
        m.put("ATE_ExamTask.aspx/SearchJudgeScoreRecordList", this::taskRecords);
        m.put("ATE_HandScore.aspx/PushStudentScoreInfo", this::pushScore);
        m.put("ATE_HandScore.aspx/PushStudentScoreInfoDel", this::deleteScore);
        m.put("ATE_HandScore.aspx/PushStudentScoreComment", this::updateRemark);
        m.put("ATE_HandScore.aspx/PwRepeatSign", this::repeatSign);
        m.put("ATE_HandScore.aspx/UpdateStudentScoreInfo", this::updateScore);
        m.put("ATE_HandScore.aspx/SearchScoreInfoImage", r -> db.images.get("sign1:" + r.s("SI_ID")));
        m.put("ATE_HandScore.aspx/CheckStudentIdExists", r -> studentFound(studentBy(r.s("stu_Id"))));
        m.put("ATE_HandScore.aspx/CheckUserNameExists", this::userNameExists);
        m.put("EQuesExamApp.ashx/GetEQuesExamList", this::eqExams);
        m.put("EQuesExamApp.ashx/GetStudentList", this::eqStudents);
        m.put("EQuesExamApp.ashx/SearchMarkSheet", this::eqSheets);
        m.put("EQuesExamApp.ashx/GetEQuesList", this::eqQuestions);
        m.put("EQuesExamApp.ashx/GetStudentAnswer", this::eqAnswers);
        m.put("EQuesExamApp.ashx/GetStudentScore", this::eqScores);
        m.put("EQuesExamApp.ashx/UpdateScoreRemark", this::updateRemark);
        m.put("EQuesExamApp.ashx/AddScoreInfo", this::eqAddScore);
        m.put("EQuesExamApp.ashx/SearchScoreInfoImage", r -> db.images.get("sign1:" + r.s("ESM_ID")));
        m.put("ExamInfoShow.aspx/GetRoomInfoUTF8", this::rooms);
        m.put("ExamInfoShowApi.ashx/GetStationInfo", this::stationInfo);
        m.put("ExamInfoShow.aspx/GetStationInfoUTF8", this::stationInfo);
        m.put("ExamInfoShowApi.ashx/GetUserInfoForPlanOut", this::doorInfo);
        m.put("ExamInfoShow.aspx/GetUserInfoSingleResponse", this::doorInfo);
        m.put("ExamInfoShow.aspx/GetUserInfoMultiResponse", this::doorInfo);
        m.put("ExamInfoShow.aspx/CallWrite", this::callWrite);
        m.put("ExamInfoShow.aspx/CallRead", r -> obj("result", "1", "val", db.calls.getOrDefault(r.s("E_ID") + "|" + r.s("ES_ID"), ""), "msg", ""));
        m.put("ExamInfoShow.aspx/SaveCurrentUserPhoto", this::savePhoto);
        m.put("ExamInfoShow.aspx/GetExamingUserInfo", this::roomStudents);
        m.put("ExamInfoShow.aspx/ExamStudentRoomSign", this::roomSign);
        m.put("ExamInfoShow.aspx/CheckStudentExistsByUNameAndUnitCode",
                r -> unitKnown(r) ? studentFound(studentBy(r.s("UName"))) : obj("result", "0", "msg", "单位编码不存在"));
    }

    // ---- helpers ----

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else o.addProperty((String) kv[i], v == null ? "" : String.valueOf(v));
        }
        return o;
    }

    static JsonArray arr(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    static JsonArray arr(List<? extends JsonElement> items) {
        return arr(items.toArray(new JsonElement[0]));
    }

    static List<String> split(String v) {
        return Arrays.stream(v.split(",")).map(String::trim).filter(x -> !x.isEmpty()).collect(Collectors.toList());
    }

    static String or(String v, String dflt) {
        return v.isEmpty() ? dflt : v;
    }

    static String dec(String v) {
        try {
            return URLDecoder.decode(v, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return v;
        }
    }

    static String now() {
        return time(CLOCK, System.currentTimeMillis());
    }

    /** SI_Items / ESM_Items: a whole MarkData (its item_list is kept) or the item_list itself. */
    static JsonArray items(String json) {
        try {
            JsonElement e = JsonParser.parseString(json);
            if (e.isJsonArray()) return e.getAsJsonArray();
            if (e.isJsonObject() && e.getAsJsonObject().has("item_list")) return e.getAsJsonObject().getAsJsonArray("item_list");
        } catch (RuntimeException ignored) {
        }
        return new JsonArray();
    }

    static <T> List<T> page(List<T> l, String index, String size) {
        int n = (int) Math.max(1, num(size, 1000)), from = (int) Math.max(0, (num(index, 1) - 1) * n);
        return from >= l.size() ? new ArrayList<>() : l.subList(from, Math.min(l.size(), from + n));
    }

    String who(Req r) {
        return db.tokens.getOrDefault(r.s("token"), r.s("U_ID"));
    }

    JsonArray sheets(List<String> ids) {
        JsonArray a = new JsonArray();
        for (String id : ids) if (db.sheet(id) != null) a.add(db.sheet(id).deepCopy());
        return a;
    }

    String orgName(JsonObject user) {
        return s(Store.find(db.orgs, "O_ID", s(user, "O_ID")), "O_Name");
    }

    JsonObject studentBy(String idOrNumber) {
        for (JsonObject u : db.users) {
            if (s(u, "role").equals("student") && (s(u, "U_ID").equals(idOrNumber) || s(u, "U_Name").equals(idOrNumber))) return u;
        }
        return null;
    }

    static JsonObject studentFound(JsonObject u) {
        return u == null ? obj("result", "0", "msg", "当前系统无此考生")
                : obj("result", "1", "stu_Id", s(u, "U_ID"), "stu_Name", s(u, "U_TrueName"), "stu_No", s(u, "U_Name"));
    }

    // ---- login and version (UserLogin.aspx) ----

    Object unitCodeValid(Req r) {
        return unitKnown(r) ? obj("result", "1") : obj("result", "0", "message", "单位编码不存在");
    }

    boolean unitKnown(Req r) {
        return r.s("UnitCode").equalsIgnoreCase(db.unitCode);
    }

    Object appVersion(Req r) {
        String v = s(db.appVersion, "Android_Version");
        return v.isEmpty() ? obj("result", "0") : obj("result", "1", "Android_Version", v, "Android_Url", s(db.appVersion, "Android_Url"));
    }

    Object thirdParty(Req r) {
        String code = s(db.thirdParty, "code");
        return code.isEmpty() ? obj("result", "0") : obj("result", "1", "ThirdPartyCode", code, "ThirdPartyName", enc(s(db.thirdParty, "name")));
    }

    Object login(Req r) {
        if (!r.s("UnitCode").isEmpty() && !r.s("UnitCode").equalsIgnoreCase(db.unitCode)) return obj("result", "0", "message", "单位编码错误");
        if (!r.s("usertype").isEmpty() && !r.s("usertype").equals(s(db.thirdParty, "code"))) return obj("result", "0", "message", "第三方用户类型错误");
        JsonObject u = null;
        // Without U_Name (LoginActivity started with the extra U_ID) the examiner is found by U_ID.
        String name = r.s("U_Name"), key = name.isEmpty() ? "U_ID" : "U_Name";
        for (JsonObject x : db.users) {
            if (Set.of("judge", "ate", "grader").contains(s(x, "role")) && s(x, key).equalsIgnoreCase(name.isEmpty() ? r.s("U_ID") : name)) u = x;
        }
        if (u == null || !s(u, "password").equals(r.s("U_PWD")) || !r.s("U_ID").isEmpty() && !r.s("U_ID").equals(s(u, "U_ID"))) {
            return obj("result", "0", "message", "用户名或密码错误");
        }
        String role = s(u, "role");
        JsonObject eu = null;
        for (JsonObject x : db.eus) if (eu == null && s(x, "U_ID").equals(s(u, "U_ID")) && db.active(s(x, "E_ID"))) eu = x;
        if (role.equals("judge") && eu == null) return obj("result", "-4", "message", "当前没有您参与的考试");
        String token = UUID.randomUUID().toString().replace("-", "");
        db.tokens.put(token, s(u, "U_ID"));
        JsonObject a = obj("result", role.equals("ate") ? "2" : role.equals("grader") ? "3" : "1", "message", "",
                "U_ID", s(u, "U_ID"), "U_TrueName", enc(s(u, "U_TrueName")), "token", token, "U_Role", s(u, "U_Role"));
        a.add("SystemAppParam", new JsonArray());
        if (role.equals("judge")) {
            JsonObject exam = db.exam(s(eu, "E_ID")), st = db.station(s(eu, "ES_ID")), room = db.room(s(st, "Room_ID"));
            a = merge(a, obj("E_ID", s(exam, "E_ID"), "E_Name", enc(s(exam, "E_Name")), "E_Type", s(exam, "E_Type"),
                    "ES_ID", s(st, "ES_ID"), "ES_Name", enc(s(st, "ES_Name")), "AllocateCount", s(st, "AllocateCount"),
                    "Room_ID", s(room, "Room_ID"), "Room_Name", enc(s(room, "Room_Name")), "EU_ID", s(eu, "EU_ID"),
                    "Exam_Time_Num", s(exam, "Exam_Time_Num"), "Score_Time_Num", s(exam, "Score_Time_Num"),
                    "mark_sheet_count", db.sheetIds(eu).size(), "SocketIP", "127.0.0.1:" + relay.port()));
            for (String f : LOGIN_FLAGS) a.addProperty(f, or(s(eu, f), or(s(exam, f), "0")));
            if (exam.has("SystemAppParam")) a.add("SystemAppParam", exam.get("SystemAppParam"));
        }
        // An anytime examiner has no exam: the app tells that login by E_ID being absent (null).
        if (role.equals("ate")) return a;
        for (String f : LOGIN_FIELDS) if (!a.has(f)) a.addProperty(f, "");
        for (String f : LOGIN_FLAGS) if (!a.has(f)) a.addProperty(f, "0");
        return a;
    }

    static JsonObject merge(JsonObject a, JsonObject b) {
        b.entrySet().forEach(e -> a.add(e.getKey(), e.getValue()));
        return a;
    }

    /** The password as LoginActivity decodes it: hex of DES/CBC/PKCS5 with key "CHANGEME" and IV "IvHolder". */
    Object password(Req r) {
        JsonObject u = db.user(r.s("U_ID"));
        if (u == null || s(u, "password").isEmpty()) return obj("result", "0");
        try {
            Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("CHANGEME".getBytes(StandardCharsets.UTF_8), "DES"),
                    new IvParameterSpec("IvHolder".getBytes(StandardCharsets.UTF_8)));
            StringBuilder hex = new StringBuilder();
            for (byte b : c.doFinal(s(u, "password").getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02X", b));
            return obj("result", "1", "Password", hex.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    Object planExams(Req r) {
        String today = time("yyyy/MM/dd", System.currentTimeMillis());
        JsonArray l = new JsonArray();
        for (JsonObject p : db.plans) {
            if (s(p, "U_ID").equals(r.s("U_ID")) && s(p, "E_StartTime").startsWith(today)) {
                l.add(obj("E_Name", enc(s(p, "E_Name")), "E_StartTime", s(p, "E_StartTime"), "E_PrepareMinutes", s(p, "E_PrepareMinutes")));
            }
        }
        return obj("result", "1", "ExamList", l);
    }

    // ---- station roster and workflow (HandScore.aspx) ----

    Object heartbeat(Req r) {
        db.heartbeats.put(r.s("ES_ID") + "|" + who(r), now());
        return obj("result", "1", "msg", "");
    }

    Object examStatus(Req r) {
        return db.active(r.s("E_ID")) ? obj("result", "1", "msg", "") : obj("result", "-2", "msg", "当前考试已失效");
    }

    Object roster(Req r) {
        String e = r.s("E_ID"), es = r.s("ES_ID"), judge = or(r.s("U_ID"), who(r));
        JsonObject st = db.station(es), eu = db.eu(judge, e, es);
        if (st == null || !s(st, "E_ID").equals(e)) return obj("result", "0", "message", "没有考站信息", "student_list", new JsonArray());
        JsonArray students = new JsonArray();
        for (JsonObject row : db.rows(e, es)) if (!s(row, "allocated").equals("0")) students.add(student(row, judge, eu));
        JsonArray questions = new JsonArray();
        for (JsonObject q : list(st, "questions")) {
            questions.add(obj("Qu_ID", s(q, "Qu_ID"), "Qu_Code", s(q, "Qu_Code"), "MS_ID", s(q, "MS_ID"), "MS_Name", s(db.sheet(s(q, "MS_ID")), "MS_Name"),
                    "PaId", s(q, "PaId"), "Is_Must", or(s(q, "Is_Must"), "0"), "IsDel", or(s(q, "IsDel"), "0")));
        }
        return obj("result", "1", "MS_ID", String.join(",", strings(eu, "msIds")), "UseQuesType", s(st, "UseQuesType"),
                "SelQuCount", s(st, "SelQuCount"), "ques_list", questions,
                "ESPackageList", st.has("packages") ? st.get("packages") : new JsonArray(), "student_list", students);
    }

    JsonObject student(JsonObject row, String judge, JsonObject eu) {
        String e = s(row, "E_ID"), es = s(row, "ES_ID"), id = s(row, "U_ID"), se = or(s(row, "SE_Status"), "0");
        JsonObject u = db.user(id);
        List<JsonObject> scored = inSheetOrder(db.stationScores(e, es, id, judge, false), strings(eu, "msIds"));
        boolean absent = !db.stationScores(e, es, id, judge, true).isEmpty() || se.equals("2");
        long start = num(s(row, "start"), 0), minutes = num(s(db.exam(e), "Exam_Time_Num"), 10);
        return obj("U_ID", id, "U_TrueName", enc(s(u, "U_TrueName")), "U_Name", enc(s(u, "U_Name")),
                "EStu_ExamNumber", enc(s(u, "EStu_ExamNumber")), "O_Name", enc(orgName(u)),
                "Exam_StartTime", time("MM-dd HH:mm:ss", start), "Exam_EndTime", time("MM-dd HH:mm:ss", start + minutes * 60000),
                "student_state", !scored.isEmpty() || se.equals("3") ? "2" : absent ? "1" : "3",
                "student_score", scored.stream().map(x -> s(x, "SI_Score")).collect(Collectors.joining(",")),
                "IsVirtual", or(s(row, "IsVirtual"), "0"), "MS_ID", or(s(row, "MS_ID"), String.join(",", strings(eu, "msIds"))),
                "SE_Status", se, "SI_ID", scored.stream().map(x -> s(x, "SI_ID")).collect(Collectors.joining(",")),
                "GroupNumber", s(row, "GroupNumber"), "Qu_ID", s(row, "Qu_ID"), "Qu_Code", s(row, "Qu_Code"), "BatchNo", s(row, "BatchNo"));
    }

    static List<JsonObject> inSheetOrder(List<JsonObject> scores, List<String> msIds) {
        scores.sort((a, b) -> Integer.compare(msIds.indexOf(s(a, "MS_ID")), msIds.indexOf(s(b, "MS_ID"))));
        return scores;
    }

    Object bind(Req r) {
        String e = r.s("tempExamTableId"), room = r.s("Room_ID"), virtual = r.s("VirtualUserId");
        JsonObject u = studentBy(r.s("UserID"));
        if (u == null) return obj("result", "0", "msg", "无效的考生二维码");
        JsonObject st = null;
        for (JsonObject x : db.stations) if (st == null && s(x, "E_ID").equals(e) && (room.isEmpty() || s(x, "Room_ID").equals(room))) st = x;
        if (st == null) return obj("result", "2", "msg", "当前考生无考试");
        if (db.row(e, s(st, "ES_ID"), s(u, "U_ID")) != null) return obj("result", "3", "msg", "此考生已在当前房间的队列中");
        for (JsonObject row : db.rows(e, s(st, "ES_ID"))) {
            if (s(row, "IsVirtual").equals("1") && or(s(row, "SE_Status"), "0").equals("0") && (virtual.isEmpty() || s(row, "U_ID").equals(virtual))) {
                row.addProperty("U_ID", s(u, "U_ID"));
                row.addProperty("IsVirtual", "0");
                return obj("result", "1", "msg", "");
            }
        }
        return obj("result", "2", "msg", "当前队列中所有考生都是实体考生");
    }

    Object markSheets(Req r) {
        JsonObject eu = Store.find(db.eus, "EU_ID", r.s("EU_ID"));
        JsonArray l = eu == null ? new JsonArray() : sheets(db.sheetIds(eu));
        return obj("result", l.size() > 0 ? "1" : "0", "mark_sheet_list", l);
    }

    Object singleSheet(Req r) {
        JsonObject ms = db.sheet(r.s("msId"));
        if (ms == null) return obj("result", "0", "msg", "评分表不存在");
        return merge(obj("result", "1"), ms.deepCopy());
    }

    /** The station's rows named in Student_ID (a comma list). */
    List<JsonObject> targets(Req r, String key) {
        List<JsonObject> l = new ArrayList<>();
        for (String id : split(r.s(key))) {
            JsonObject row = db.row(r.s("E_ID"), r.s("ES_ID"), id);
            if (row != null) l.add(row);
        }
        return l;
    }

    static JsonObject done(List<JsonObject> rows) {
        return rows.isEmpty() ? obj("result", "0", "msg", "考生不在本考站") : obj("result", "1", "msg", "");
    }

    void start(JsonObject row, Req r) {
        String qu = r.s("Qu_ID");
        List<String> codes = new ArrayList<>();
        for (JsonObject q : list(db.station(s(row, "ES_ID")), "questions")) if (split(qu).contains(s(q, "Qu_ID"))) codes.add(s(q, "Qu_Code"));
        row.addProperty("SE_Status", "1");
        row.addProperty("Qu_ID", qu);
        row.addProperty("Qu_Code", String.join(",", codes));
        row.addProperty("MS_ID", r.s("MS_ID"));
        row.addProperty("begin", System.currentTimeMillis());
    }

    static void reset(JsonObject row) {
        row.addProperty("SE_Status", "0");
        for (String f : new String[]{"Qu_ID", "Qu_Code", "MS_ID", "begin"}) row.remove(f);
    }

    Object begin(Req r) {
        List<JsonObject> rows = targets(r, "Student_ID");
        rows.forEach(row -> start(row, r));
        return done(rows);
    }

    Object beginReplace(Req r) {
        List<JsonObject> rows = targets(r, "NewStudent_ID");
        targets(r, "OldStudent_ID").forEach(Api::reset);
        rows.forEach(row -> start(row, r));
        return done(rows);
    }

    Object finish(Req r) {
        String e = r.s("E_ID"), es = r.s("ES_ID");
        List<JsonObject> rows = targets(r, "Student_ID");
        for (JsonObject row : rows) db.finished.computeIfAbsent(e + "|" + es + "|" + s(row, "U_ID"), k -> new HashSet<>()).add(who(r));
        rows.forEach(this::settle);
        String all = scoreAll(r);
        return rows.isEmpty() ? obj("result", "0", "IsScoreAll", "0", "msg", "考生不在本考站")
                : obj("result", "1", "IsScoreAll", all, "msg", all.equals("1") ? "" : "还有其他评委没有评分完成");
    }

    /** A begun student someone finished becomes finished ("3") once every judge has scored or finished. */
    void settle(JsonObject row) {
        String key = s(row, "E_ID") + "|" + s(row, "ES_ID") + "|" + s(row, "U_ID");
        if (s(row, "SE_Status").equals("1") && db.finished.containsKey(key)
                && db.isScoreAll(s(row, "E_ID"), s(row, "ES_ID"), s(row, "U_ID")).equals("1")) row.addProperty("SE_Status", "3");
    }

    String scoreAll(Req r) {
        for (String id : split(r.s("Student_ID"))) if (db.isScoreAll(r.s("E_ID"), r.s("ES_ID"), id).equals("0")) return "0";
        return "1";
    }

    Object status(Req r, String to) {
        List<JsonObject> rows = targets(r, "Student_ID");
        rows.forEach(row -> row.addProperty("SE_Status", to));
        return done(rows);
    }

    Object jump(Req r) {
        List<JsonObject> rows = targets(r, "Student_ID");
        for (JsonObject row : rows) {
            long last = db.rows(r.s("E_ID"), r.s("ES_ID")).stream().mapToLong(x -> num(s(x, "order"), 0)).max().orElse(0);
            reset(row);
            row.addProperty("order", last + 1);
        }
        return done(rows);
    }

    Object back(Req r) {
        if (!db.active(r.s("E_ID"))) return obj("result", "-2", "msg", "当前考试已失效");
        List<JsonObject> rows = targets(r, "Student_ID");
        rows.forEach(Api::reset);
        return done(rows);
    }

    /** Tops the station up to AllocateCount allocated students still waiting, begun or not arrived. */
    Object allocate(Req r) {
        long n = num(s(db.station(r.s("ES_ID")), "AllocateCount"), 1), k = 0;
        for (JsonObject row : db.rows(r.s("E_ID"), r.s("ES_ID"))) {
            if (!s(row, "allocated").equals("0") && Set.of("0", "1", "4").contains(or(s(row, "SE_Status"), "0"))) n--;
        }
        for (JsonObject row : db.rows(r.s("E_ID"), r.s("ES_ID"))) {
            if (k < n && s(row, "allocated").equals("0")) {
                row.addProperty("allocated", "1");
                k++;
            }
        }
        return k > 0 ? obj("result", "1", "msg", "") : obj("result", "0", "msg", "没有待分配的考生");
    }

    // ---- scores (HandScore.aspx, ATE_HandScore.aspx) ----

    JsonObject newScore(String id, String kind, Req r) {
        JsonObject sc = obj("SI_ID", id, "kind", kind, "absent", "0", "SI_IsHasSign2", "0", "created", now(), "UnitCode", r.s("UnitCode"));
        sc.add("log", new JsonArray());
        if (r.file("image") != null) db.images.put("sign1:" + id, r.file("image"));
        db.scores.add(sc);
        return sc;
    }

    Object addScore(Req r) {
        String e = r.s("E_ID"), es = r.s("ES_ID"), student = r.s("Student_ID"), judge = r.s("Rater_ID"), ms = r.s("MS_ID");
        if (e.isEmpty() || student.isEmpty() || ms.isEmpty()) return obj("result", "0", "msg", "成绩数据不完整");
        if (!db.active(e)) return obj("result", "-2", "msg", "当前考试已失效");
        for (JsonObject sc : db.stationScores(e, es, student, judge, false)) {
            if (s(sc, "MS_ID").equals(ms)) return obj("result", "-1", "msg", "该成绩已提交");
        }
        JsonObject sc = newScore(db.nextId("SI"), "exam", r);
        merge(sc, obj("E_ID", e, "ES_ID", es, "Room_ID", r.s("Room_ID"), "EU_ID", r.s("EU_ID"), "Student_ID", student, "Rater_ID", judge,
                "MS_ID", ms, "QU_ID", r.s("QU_ID"), "SI_Score", r.s("SI_Score"), "SI_Item", r.s("SI_Item"), "Remark", r.s("Remark"),
                "items", items(r.s("SI_Items"))));
        JsonObject row = db.row(e, es, student);
        if (row != null) settle(row);
        return obj("result", "1", "msg", "", "SI_ID", s(sc, "SI_ID"));
    }

    Object addAbsent(Req r) {
        String e = r.s("E_ID"), es = r.s("ES_ID"), student = r.s("Student_U_ID"), judge = or(r.s("U_ID"), who(r));
        if (student.isEmpty()) return obj("result", "0", "msg", "缺少考生");
        if (db.stationScores(e, es, student, judge, true).isEmpty()) {
            merge(newScore(db.nextId("SI"), "exam", r), obj("E_ID", e, "ES_ID", es, "Room_ID", r.s("Room_ID"), "EU_ID", r.s("EU_ID"),
                    "Student_ID", student, "Rater_ID", judge, "absent", "1", "SI_Score", "0", "items", new JsonArray()));
        }
        return obj("result", "1", "msg", "");
    }

    Object updateScore(Req r) {
        JsonObject sc = db.score(r.s("SI_ID"));
        if (sc == null) return obj("result", "0", "msg", "成绩不存在");
        sc.getAsJsonArray("log").add(obj("time", now(), "Reason", r.s("Reason"), "LogType", r.s("LogType"),
                "Rater_ID", or(r.s("rater_ID"), who(r)), "SI_Score", s(sc, "SI_Score")));
        if (r.p.containsKey("SI_Score")) sc.addProperty("SI_Score", r.s("SI_Score"));
        if (r.p.containsKey("SI_Items")) sc.add("items", items(r.s("SI_Items")));
        if (r.p.containsKey("Remark")) sc.addProperty("Remark", r.s("Remark"));
        if (r.p.containsKey("Qu_ID")) sc.addProperty("QU_ID", r.s("Qu_ID"));
        if (r.file("image") != null) db.images.put("sign1:" + s(sc, "SI_ID"), r.file("image"));
        return obj("result", "1", "msg", "");
    }

    /** HandScore UpdateScoreRemark (SI_ID), ATE PushStudentScoreComment (si_Id, remark), EQues UpdateScoreRemark (ESM_ID). */
    Object updateRemark(Req r) {
        JsonObject sc = db.score(or(r.s("SI_ID"), or(r.s("ESM_ID"), r.s("si_Id"))));
        if (sc == null) return obj("result", "0", "msg", "成绩不存在");
        sc.addProperty("Remark", r.p.containsKey("remark") ? r.s("remark") : r.s("Remark"));
        return obj("result", "1", "msg", "");
    }

    Object repeatSign(Req r) {
        JsonObject sc = db.score(r.s("SI_ID"));
        if (sc == null || r.file("image") == null) return obj("result", "0", "msg", sc == null ? "成绩不存在" : "签名为空");
        db.images.put("sign1:" + s(sc, "SI_ID"), r.file("image"));
        return obj("result", "1", "msg", "");
    }

    Object doubleSign(Req r) {
        int n = 0;
        for (String id : split(r.s("SI_ID"))) {
            JsonObject sc = db.score(id);
            if (sc != null && r.file("image") != null) {
                db.images.put("sign2:" + id, r.file("image"));
                sc.addProperty("SI_IsHasSign2", "1");
                n++;
            }
        }
        return n > 0 ? obj("result", "1", "msg", "") : obj("result", "0", "msg", "没有可签名的成绩");
    }

    JsonObject scoreView(JsonObject sc) {
        JsonObject u = db.user(s(sc, "Student_ID")), ms = db.sheet(s(sc, "MS_ID"));
        String code = "";
        for (JsonObject q : list(db.station(s(sc, "ES_ID")), "questions")) if (s(q, "Qu_ID").equals(s(sc, "QU_ID"))) code = s(q, "Qu_Code");
        return obj("SI_ID", s(sc, "SI_ID"), "MS_ID", s(sc, "MS_ID"), "MS_Name", or(s(ms, "MS_Name"), s(sc, "SI_Item")),
                "MS_Sum", or(s(ms, "MS_Sum"), "0"), "SI_Score", s(sc, "SI_Score"), "Remark", s(sc, "Remark"), "Qu_ID", s(sc, "QU_ID"),
                "Qu_Code", code, "U_Name", enc(s(u, "U_Name")), "U_TrueName", enc(s(u, "U_TrueName")),
                "EStu_ExamNumber", enc(s(u, "EStu_ExamNumber")), "O_Name", enc(orgName(u)), "SI_IsHasSign2", s(sc, "SI_IsHasSign2"),
                "item_score_list", sc.get("items"));
    }

    List<JsonObject> judgeScores(Req r) {
        JsonObject eu = db.eu(r.s("U_ID"), r.s("E_ID"), r.s("ES_ID"));
        return inSheetOrder(db.stationScores(r.s("E_ID"), r.s("ES_ID"), r.s("Student_U_ID"), r.s("U_ID"), false), strings(eu, "msIds"));
    }

    Object studentScore(Req r) {
        List<JsonObject> l = judgeScores(r);
        if (l.isEmpty()) {
            boolean absent = !db.stationScores(r.s("E_ID"), r.s("ES_ID"), r.s("Student_U_ID"), r.s("U_ID"), true).isEmpty();
            return obj("result", "0", "msg", absent ? "当前考生为缺考考生" : "暂无成绩");
        }
        return merge(obj("result", "1"), scoreView(l.get(0)));
    }

    Object studentScores(Req r) {
        List<JsonObject> l = judgeScores(r);
        return obj("result", l.isEmpty() ? "0" : "1", "StudentScoreList", arr(l.stream().map(this::scoreView).collect(Collectors.toList())));
    }

    Object equipScore(Req r) {
        JsonElement l = db.devices.get(r.s("ip"));
        return l == null ? obj("result", "0", "score_list", new JsonArray()) : obj("result", "1", "score_list", l);
    }

    Object remarks(Req r) {
        JsonArray l = new JsonArray();
        for (String text : db.remarks) l.add(obj("Content", enc(text)));
        return arr(obj("result", "1", "remarkList", l));
    }

    /** ATE PushStudentScoreInfo and UserLogin PushStudentRecycleScoreInfo: the client's si_Id is the score id. */
    Object pushScore(Req r) {
        String id = r.s("si_Id");
        if (id.isEmpty() || r.s("stu_Id").isEmpty() || db.sheet(r.s("ms_Id")) == null) return obj("result", "0", "msg", "数据异常");
        if (db.score(id) != null) return obj("result", "2", "msg", "成绩已存在");
        JsonObject u = db.user(r.s("stu_Id"));
        String name = or(r.s("stu_Name"), s(u, "U_TrueName"));
        merge(newScore(id, "ate", r), obj("Student_ID", r.s("stu_Id"), "Rater_ID", r.s("user_Id"), "MS_ID", r.s("ms_Id"),
                "SI_Score", r.s("si_Score"), "Remark", r.s("Remark"), "created", or(r.s("SI_CreateTime"), now()),
                "TaskId", r.s("TaskId"), "taskSrc", r.s("taskSrc"), "dots", r.s("dots"), "stu_No", or(r.s("stu_No"), s(u, "U_Name")),
                "stu_Name", name, "MS_ModifyDate", r.s("MS_ModifyDate"), "Reason", r.s("reason"), "items", items(r.s("SI_Items"))));
        return obj("result", "1", "msg", "", "trueName", enc(name));
    }

    Object deleteScore(Req r) {
        JsonObject sc = db.score(r.s("si_Id"));
        if (sc == null) return obj("result", "0", "msg", "成绩不存在");
        db.scores.remove(sc);
        return obj("result", "1", "msg", "删除成功");
    }

    Object userNameExists(Req r) {
        JsonObject u = studentBy(r.s("UserName"));
        return obj("result", "1", "IsExist", u == null ? "false" : "true", "stu_Id", s(u, "U_ID"), "stu_Name", s(u, "U_TrueName"), "stu_No", s(u, "U_Name"));
    }

    // ---- anytime assessment (ATE_Common.aspx, ATE_ExamTask.aspx) ----

    JsonObject withFavour(JsonObject ms, String user) {
        JsonObject copy = ms.deepCopy();
        copy.addProperty("FavorStatus", db.favourites.contains(user + "|" + s(ms, "MS_ID")) ? "1" : "0");
        copy.addProperty("IsTop", or(s(ms, "IsTop"), "1"));
        return copy;
    }

    Object sheetPage(Req r) {
        String user = or(r.s("user_Id"), who(r)), name = r.s("msName");
        List<JsonObject> l = Store.where(db.sheets, ms -> dec(s(ms, "MS_Name")).contains(name));
        return obj("result", "1", "mark_sheet_list", arr(page(l, r.s("pageIndex"), r.s("pageSize")).stream()
                .map(ms -> withFavour(ms, user)).collect(Collectors.toList())));
    }

    Object favouriteToggle(Req r) {
        if (db.sheet(r.s("ms_Id")) == null) return obj("result", "0", "msg", "评分表不存在");
        String key = or(r.s("user_Id"), who(r)) + "|" + r.s("ms_Id");
        if (db.favourites.remove(key)) return obj("result", "2", "msg", "已取消收藏");
        db.favourites.add(key);
        return obj("result", "1", "msg", "收藏成功");
    }

    Object favouriteDelete(Req r) {
        return db.favourites.remove(or(r.s("user_Id"), who(r)) + "|" + r.s("ms_Id"))
                ? obj("result", "1", "msg", "删除成功") : obj("result", "0", "msg", "该评分表未收藏");
    }

    Object favourites(Req r) {
        String user = or(r.s("user_Id"), who(r));
        List<JsonObject> l = Store.where(db.sheets, ms -> db.favourites.contains(user + "|" + s(ms, "MS_ID")));
        return obj("result", "1", "mark_sheet_list", arr(page(l, r.s("pageIndex"), r.s("pageSize")).stream()
                .map(ms -> withFavour(ms, user)).collect(Collectors.toList())));
    }

    /** An organisation and all organisations below it. */
    Set<String> orgTree(String id) {
        Set<String> ids = new HashSet<>(Set.of(id));
        for (boolean grew = true; grew; ) {
            grew = false;
            for (JsonObject o : db.orgs) grew |= ids.contains(s(o, "parent")) && ids.add(s(o, "O_ID"));
        }
        return ids;
    }

    List<JsonObject> studentsIn(Set<String> orgIds) {
        return Store.where(db.users, u -> s(u, "role").equals("student") && orgIds.contains(s(u, "O_ID")));
    }

    Object organisations(Req r) {
        String parent = or(r.s("parentOrganizId"), "0"), name = r.s("organizName");
        List<JsonObject> l = Store.where(db.orgs, o -> or(s(o, "parent"), "0").equals(parent) && s(o, "O_Name").contains(name));
        JsonArray records = new JsonArray();
        for (JsonObject o : page(l, r.s("pageIndex"), r.s("pageSize"))) {
            records.add(obj("O_ID", s(o, "O_ID"), "O_Name", s(o, "O_Name"),
                    "RowNo", Store.where(db.orgs, c -> s(c, "parent").equals(s(o, "O_ID"))).size(), "StuCount", studentsIn(orgTree(s(o, "O_ID"))).size()));
        }
        return obj("result", "1", "totalCount", l.size(), "record_list", records);
    }

    Object organisationStudents(Req r) {
        String id = r.s("organizId");
        List<JsonObject> l = studentsIn(r.s("isChildLevel").equals("1") ? Set.of(id) : orgTree(id));
        return obj("result", "1", "record_list", arr(l.stream().map(u -> obj("U_ID", s(u, "U_ID"), "U_Name", s(u, "U_Name"),
                "U_TrueName", s(u, "U_TrueName"))).collect(Collectors.toList())));
    }

    Object avatar(Req r) {
        byte[] photo = db.images.get("photo:" + or(r.s("user_Id"), who(r)));
        return photo == null ? obj("result", "-1", "msg", "暂无头像")
                : obj("result", "1", "msg", "", "imagebase64",
                        "data:" + ExamServer.imageType(photo) + ";base64," + Base64.getEncoder().encodeToString(photo));
    }

    List<JsonObject> taskScores(String task, String judge) {
        return Store.where(db.scores, sc -> s(sc, "kind").equals("ate") && s(sc, "TaskId").equals(task) && s(sc, "Rater_ID").equals(judge));
    }

    Object taskList(Req r) {
        String judge = or(r.s("JudgeID"), who(r));
        List<JsonObject> l = Store.where(db.tasks, t -> strings(t, "judges").contains(judge));
        JsonArray records = new JsonArray();
        int row = (int) ((Math.max(1, num(r.s("pageIndex"), 1)) - 1) * num(r.s("pageSize"), 10));
        for (JsonObject t : page(l, r.s("pageIndex"), r.s("pageSize"))) {
            Set<String> scored = taskScores(s(t, "Task_ID"), judge).stream().map(sc -> s(sc, "Student_ID")).collect(Collectors.toSet());
            JsonArray users = new JsonArray();
            for (String id : strings(t, "students")) {
                JsonObject u = db.user(id);
                users.add(obj("U_ID", id, "U_Name", s(u, "U_Name"), "U_TrueName", s(u, "U_TrueName"), "OrgName", orgName(u),
                        "IsSubmitScore", scored.contains(id) ? "1" : "0"));
            }
            records.add(obj("Task_ID", s(t, "Task_ID"), "Task_Name", enc(s(t, "Task_Name")), "SelMsCount", s(t, "SelMsCount"),
                    "Ms_Count", strings(t, "msIds").size(), "Student_Count", users.size(), "Scored_Count", scored.size(),
                    "IsSign", or(s(t, "IsSign"), "0"), "RowNum", ++row, "Exam_Mode", or(s(t, "Exam_Mode"), "0"),
                    "IsScoreModi", or(s(t, "IsScoreModi"), "0"), "User_List", users, "Ms_List", sheets(strings(t, "msIds"))));
        }
        return obj("result", "1", "pageIndex", r.s("pageIndex"), "pageSize", r.s("pageSize"), "total", l.size(), "recordlist", records);
    }

    Object taskInfo(Req r) {
        JsonObject t = Store.find(db.tasks, "Task_ID", r.s("taskID"));
        return t == null ? obj("result", "0", "msg", "任务不存在") : obj("result", "1", "IsScoreModi", or(s(t, "IsScoreModi"), "0"));
    }

    Object taskRecords(Req r) {
        JsonArray records = new JsonArray();
        for (JsonObject sc : page(taskScores(r.s("TaskID"), or(r.s("JudgeID"), who(r))), r.s("pageIndex"), r.s("pageSize"))) {
            JsonObject ms = db.sheet(s(sc, "MS_ID"));
            records.add(obj("SI_ID", s(sc, "SI_ID"), "Student_ID", s(sc, "Student_ID"), "Student_Name", s(sc, "stu_No"),
                    "Student_TrueName", s(sc, "stu_Name"), "Rater_ID", s(sc, "Rater_ID"), "TaskId", s(sc, "TaskId"),
                    "Score", s(sc, "SI_Score"), "Remark", s(sc, "Remark"), "Submit_time", s(sc, "created"), "MS_ID", s(sc, "MS_ID"),
                    "MS_Name", s(ms, "MS_Name"), "MS_Sum", s(ms, "MS_Sum"), "MS_CreateDate", s(ms, "MS_CreateDate"),
                    "MarkSheetNumber1", or(s(ms, "MarkSheetNumber1"), "0"), "MarkSheetNumber2", or(s(ms, "MarkSheetNumber2"), "0"),
                    "item_list", sc.get("items")));
        }
        return obj("result", "1", "recordlist", records);
    }

    // ---- written exams (EQuesExamApp.ashx) ----

    List<JsonObject> eqQuestionsOf(String exam) {
        return Store.where(db.eqQuestions, q -> s(q, "ExamID").equals(exam));
    }

    List<JsonObject> eqScoresOf(String answerSheet, String judge) {
        return Store.where(db.scores, sc -> s(sc, "kind").equals("eques") && s(sc, "Score_ID").equals(answerSheet)
                && (judge == null || s(sc, "Rater_ID").equals(judge)));
    }

    Object eqExams(Req r) {
        String grader = or(r.s("U_ID"), who(r));
        JsonArray l = new JsonArray();
        for (JsonObject x : db.eqExams) {
            if (!strings(x, "graders").contains(grader)) continue;
            List<JsonObject> students = Store.where(db.eqStudents, st -> s(st, "ExamID").equals(s(x, "ExamID")));
            int questions = eqQuestionsOf(s(x, "ExamID")).size();
            long done = students.stream().filter(st -> questions > 0 && eqScoresOf(s(st, "AnswerScore_ID"), grader).size() >= questions).count();
            l.add(obj("ExamID", s(x, "ExamID"), "ExamName", s(x, "ExamName"), "ShowStuName", or(s(x, "ShowStuName"), "1"),
                    "studentCount", students.size(), "hasScoreCount", done, "StartTime", s(x, "StartTime")));
        }
        return obj("result", "1", "msg", "", "examList", l);
    }

    Object eqStudents(Req r) {
        String grader = who(r);
        int i = 0;
        JsonArray l = new JsonArray();
        for (JsonObject st : Store.where(db.eqStudents, x -> s(x, "ExamID").equals(r.s("E_ID")))) {
            JsonObject u = db.user(s(st, "StudentId"));
            String sheet = or(s(st, "AnswerScore_ID"), "0");
            List<JsonObject> mine = sheet.equals("0") ? List.of() : eqScoresOf(sheet, grader);
            double total = mine.stream().mapToDouble(sc -> Double.parseDouble(or(s(sc, "SI_Score"), "0"))).sum();
            i++;
            l.add(obj("ExamStuID", s(st, "ExamStuID"), "StudentId", s(st, "StudentId"), "StudentName", s(u, "U_TrueName"),
                    "U_Name", s(u, "U_Name"), "OrderNum", i, "Score", mine.isEmpty() ? "" : String.format("%.2f", total),
                    "ScoreCount", String.valueOf(mine.size()),
                    "AnswerScore_ID", sheet, "RowNum", i));
        }
        return obj("result", "1", "msg", "", "pageIndex", r.s("pageIndex"), "pageSize", r.s("pageSize"), "total", l.size(), "StudentList", l);
    }

    Object eqSheets(Req r) {
        List<String> ids = new ArrayList<>();
        for (JsonObject q : eqQuestionsOf(r.s("E_ID"))) if (!s(q, "EQu_MsID").equals("0") && !ids.contains(s(q, "EQu_MsID"))) ids.add(s(q, "EQu_MsID"));
        JsonArray l = sheets(ids);
        return obj("result", l.size() > 0 ? "1" : "0", "mark_sheet_list", l);
    }

    Object eqQuestions(Req r) {
        JsonArray l = new JsonArray();
        for (JsonObject q : eqQuestionsOf(r.s("E_ID"))) {
            l.add(obj("EQu_ID", s(q, "EQu_ID"), "EQu_MsID", or(s(q, "EQu_MsID"), "0"), "EQu_MsName", s(db.sheet(s(q, "EQu_MsID")), "MS_Name"),
                    "EQu_Score", s(q, "EQu_Score"), "EQu_Title", s(q, "EQu_Title"), "Standard", s(q, "Standard"),
                    "AttachList", q.has("AttachList") ? q.get("AttachList") : new JsonArray()));
        }
        return obj("result", "1", "msg", "", "QuesList", l);
    }

    Object eqAnswers(Req r) {
        JsonObject st = Store.find(db.eqStudents, "AnswerScore_ID", r.s("Score_ID"));
        if (st == null) return obj("result", "0", "msg", "没有答卷", "AnswerList", new JsonArray());
        JsonArray l = new JsonArray();
        for (JsonObject a : list(st, "answers")) {
            JsonObject scored = Store.find(eqScoresOf(r.s("Score_ID"), null), "EQu_ID", s(a, "EQu_ID"));
            l.add(obj("EQu_ID", s(a, "EQu_ID"), "EQu_Type", s(a, "EQu_Type"), "ESI_ID", s(a, "ESI_ID"), "Answer", s(a, "Answer"),
                    "EQu_Item_IDs", s(a, "EQu_Item_IDs"), "Score", s(scored, "SI_Score"), "Score_ID", r.s("Score_ID")));
        }
        return obj("result", "1", "msg", "", "AnswerList", l);
    }

    Object eqScores(Req r) {
        JsonArray l = new JsonArray();
        // In the exam's question order: the app reads ScoreList by page index.
        List<String> order = new ArrayList<>();
        for (JsonObject q : eqQuestionsOf(s(Store.find(db.eqStudents, "AnswerScore_ID", r.s("Score_ID")), "ExamID"))) order.add(s(q, "EQu_ID"));
        List<JsonObject> scores = eqScoresOf(r.s("Score_ID"), r.s("Judge_ID"));
        scores.sort(Comparator.comparingInt(sc -> order.indexOf(s(sc, "EQu_ID"))));
        for (JsonObject sc : scores) {
            l.add(obj("ESM_ID", s(sc, "SI_ID"), "EQu_ID", s(sc, "EQu_ID"), "Score", s(sc, "SI_Score"), "Remark", s(sc, "Remark"),
                    "ESM_Items", sc.get("items").toString()));
        }
        return obj("result", "1", "msg", "", "ScoreList", l);
    }

    Object eqAddScore(Req r) {
        String sheet = r.s("Score_ID"), question = r.s("EQu_ID"), judge = r.s("Judge_ID");
        if (Store.find(db.eqStudents, "AnswerScore_ID", sheet) == null || question.isEmpty()) return obj("result", "0", "msg", "数据异常");
        for (JsonObject sc : eqScoresOf(sheet, judge)) if (s(sc, "EQu_ID").equals(question)) return obj("result", "-1", "msg", "该题已评分");
        JsonObject sc = merge(newScore(db.nextId("ESM"), "eques", r), obj("Score_ID", sheet, "EQu_ID", question, "Rater_ID", judge,
                "Student_ID", r.s("StudentId"), "SI_Score", r.s("Score"), "MS_ID", r.s("MS_ID"), "Remark", r.s("Remark"),
                "items", items(r.s("ESM_Items"))));
        return obj("result", "1", "msg", "", "ESM_ID", s(sc, "SI_ID"));
    }

    // ---- room display and sign-in (ExamInfoShow.aspx, ExamInfoShowApi.ashx) ----

    Object rooms(Req r) {
        JsonArray l = new JsonArray();
        for (JsonObject room : unitKnown(r) ? db.rooms : List.<JsonObject>of()) {
            l.add(obj("RoomID", s(room, "Room_ID"), "RoomName", enc(s(room, "Room_Name")),
                    "State", db.stationInRoom(s(room, "Room_ID"), null) != null ? "1" : "0", "SecondType", or(s(room, "SecondType"), "0")));
        }
        return l;
    }

    Object stationInfo(Req r) {
        JsonObject st = db.stationInRoom(null, r.s("RoomName"));
        if (st == null) {
            return obj("result", "0", "msg", "无考试", "ExamId", "", "StationId", "", "ExamType", "", "EsName", "", "RoomName", "",
                    "Curriculum", "", "AllocateCnt", "", "IsRandomQues", "0", "IsFinish", "0", "SocketIP", "");
        }
        JsonObject exam = db.exam(s(st, "E_ID"));
        List<JsonObject> rows = db.rows(s(st, "E_ID"), s(st, "ES_ID"));
        boolean over = !rows.isEmpty() && rows.stream().allMatch(x -> Set.of("2", "3").contains(s(x, "SE_Status")));
        return obj("result", "1", "ExamId", s(st, "E_ID"), "StationId", s(st, "ES_ID"), "ExamType", s(exam, "E_Type").equals("4") ? "3" : s(exam, "E_Type"),
                "EsName", enc(s(st, "ES_Name")), "RoomName", enc(s(db.room(s(st, "Room_ID")), "Room_Name")), "Curriculum", enc(s(st, "Curriculum")),
                "AllocateCnt", s(st, "AllocateCount"), "IsRandomQues", s(st, "UseQuesType").equals("3") ? "1" : "0",
                "IsFinish", over ? "1" : "0", "SocketIP", enc("127.0.0.1:" + relay.port()));
    }

    /** Current and next candidate at the door: by schedule for planned exams (type 1), by SE_Status for response exams. */
    Object doorInfo(Req r) {
        JsonObject o = obj("result", "0");
        for (String f : USER_INFO_FIELDS) o.addProperty(f, "");
        JsonObject st = db.stationInRoom(null, r.s("RoomName"));
        if (st == null) return o;
        JsonObject exam = db.exam(s(st, "E_ID"));
        boolean planned = s(exam, "E_Type").equals("1");
        long now = System.currentTimeMillis(), span = num(s(exam, "Exam_Time_Num"), 10) * 60000;
        JsonObject cur = null, next = null;
        List<JsonObject> rows = Store.where(db.rows(s(st, "E_ID"), s(st, "ES_ID")), x -> !s(x, "allocated").equals("0"));
        for (JsonObject row : rows) {
            long start = num(s(row, "start"), 0);
            String se = or(s(row, "SE_Status"), "0");
            if (cur == null && (planned ? start <= now && now < start + span && !se.equals("2") : se.equals("1"))) cur = row;
            else if (next == null && (planned ? start > now : se.equals("0"))) next = row;
        }
        long curStart = cur == null ? 0 : planned ? num(s(cur, "start"), 0) : num(s(cur, "begin"), now);
        long nextStart = next == null ? 0 : planned ? num(s(next, "start"), 0) : cur != null ? curStart + span : now;
        JsonObject u = cur == null ? null : db.user(s(cur, "U_ID")), n = next == null ? null : db.user(s(next, "U_ID"));
        String room = s(db.room(s(st, "Room_ID")), "Room_Name");
        return merge(o, obj("result", cur != null || next != null ? "1" : "0", "ExamState", cur != null ? "1" : "0", "StuState", "0",
                "Pos", or(s(st, "Pos"), "1"), "UName", enc(s(u, "U_Name")), "TrueName", enc(s(u, "U_TrueName")),
                "StuExamNumber", enc(s(u, "EStu_ExamNumber")), "CurrentUID", s(u, "U_ID"),
                "StuStartTime", cur == null ? "" : time(Store.STAMP, curStart), "StuEndTime", cur == null ? "" : time(Store.STAMP, curStart + span),
                "NextUName", enc(s(n, "U_Name")), "NextTrueName", enc(s(n, "U_TrueName")), "NextStuUID", s(n, "U_ID"),
                "NextStuExamNumber", enc(s(n, "EStu_ExamNumber")),
                "NextStuStartTime", next == null ? "" : time(Store.STAMP, nextStart), "NextStuEndTime", next == null ? "" : time(Store.STAMP, nextStart + span),
                "NextESName", s(st, "ES_Name"), "NextRoomName", room, "NextStuNextRoomName", room,
                "NextStuNextStationName", enc(s(st, "ES_Name")), "NextStuSubject", s(st, "Curriculum"),
                "strSystemTime", time(Store.STAMP, now), "strStudentStartTime", cur == null ? "" : time(Store.STAMP, curStart),
                "strNextstudentStartTime", next == null ? "" : time(Store.STAMP, nextStart),
                "strStationScoreTime", s(exam, "Score_Time_Num"), "strStationExamTime", s(exam, "Exam_Time_Num"),
                "groupPersonCount", rows.stream().filter(x -> s(x, "SE_Status").equals("1")).count()));
    }

    Object callWrite(Req r) {
        if (!db.active(r.s("E_ID")) || db.station(r.s("ES_ID")) == null) return obj("result", "0", "msg", "当前考站无考试");
        db.calls.put(r.s("E_ID") + "|" + r.s("ES_ID"), db.nextId("CALL"));
        return obj("result", "1", "msg", "");
    }

    Object savePhoto(Req r) {
        if (r.s("UID").isEmpty() || r.file("image") == null) return obj("IsSave", "0");
        db.images.put("signin:" + r.s("UID"), r.file("image"));
        return obj("IsSave", "1");
    }

    Object roomStudents(Req r) {
        JsonObject st = db.stationInRoom(r.s("RoomID"), null);
        if (st == null) return obj("result", "0", "msg", "当前考场无考试", "studentList", new JsonArray());
        JsonArray l = new JsonArray();
        for (JsonObject row : db.rows(s(st, "E_ID"), s(st, "ES_ID"))) {
            if (l.size() >= num(r.s("RowCount"), 20) || Set.of("2", "3").contains(s(row, "SE_Status")) || s(row, "IsVirtual").equals("1")) continue;
            JsonObject u = db.user(s(row, "U_ID"));
            l.add(obj("U_Name", s(u, "U_Name"), "U_TrueName", s(u, "U_TrueName"), "hasSign", s(row, "signTime").isEmpty() ? "0" : "1"));
        }
        return obj("result", "1", "studentList", l);
    }

    Object roomSign(Req r) {
        if (!unitKnown(r)) return obj("result", "-1", "msg", "单位编码不存在");
        JsonObject u = studentBy(r.s("UName")), row = null;
        for (JsonObject st : db.stations) {
            if (u != null && row == null && s(st, "E_ID").equals(r.s("EID")) && s(st, "Room_ID").equals(r.s("RoomID"))) {
                row = db.row(s(st, "E_ID"), s(st, "ES_ID"), s(u, "U_ID"));
            }
        }
        if (row == null) return obj("result", "-1", "msg", "该考生不在本考场考试");
        if (s(row, "signTime").isEmpty()) row.addProperty("signTime", now());
        return obj("result", "1", "U_TrueName", s(u, "U_TrueName"), "U_Name", s(u, "U_Name"), "Sign_Time", s(row, "signTime"));
    }
}
