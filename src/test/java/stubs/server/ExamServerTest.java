package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tormeza.model.LoginInfoType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

/** The replacement exam server answers the login the way LoginActivity.loginWithTime() asks for it. */
public class ExamServerTest {
    private ExamServer server;

    @Before
    public void startServer() throws Exception {
        server = ExamServer.start(0, Path.of("stubs/server/seed.json"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** POST with form fields, as Ion's setBodyParameter sends them. */
    private JsonObject post(String path, String... kv) throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) form.put(kv[i], kv[i + 1]);
        String body = form.entrySet().stream()
                .map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.port() + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build();
        HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode());
        return JsonParser.parseString(response.body()).getAsJsonObject();
    }

    private JsonObject login(String name, String password) throws Exception {
        return post("/AppDataInterface/UserLogin.aspx/HandScoreUserLoginWithTime",
                "U_Name", name, "U_PWD", password, "usertype", "", "U_ID", "", "UnitCode", "unit01");
    }

    @Test
    public void loginAnswersTheExamOfTheJudge() throws Exception {
        LoginInfoType info = new Gson().fromJson(login("judge1", "123456").toString(), LoginInfoType.class);

        assertEquals("1", info.result);
        assertFalse(info.token.isEmpty());
        assertEquals("J1", info.U_ID);
        assertEquals("张评委", URLDecoder.decode(info.U_TrueName, "UTF-8"));
        assertEquals("E1", info.E_ID);
        assertEquals("ES1", info.ES_ID);
        assertEquals("R1", info.Room_ID);
        assertEquals("1", info.E_Type);
        assertEquals("0", info.IsGroup);
        assertEquals("10", info.Exam_Time_Num);
        assertEquals("127.0.0.1:" + server.socketPort(), info.SocketIP);
        assertEquals("examStuInfo", info.SystemAppParam.get(0).KeyName);

        // LoginActivity.loadStudentInfo() goes on with the token; an unknown token answers -99.
        JsonObject roster = post("/AppDataInterface/HandScore.aspx/SearchStudentInfo", "E_ID", info.E_ID, "ES_ID", info.ES_ID,
                "Room_ID", info.Room_ID, "U_ID", info.U_ID, "search_type", "1", "search_keyword", "", "page_index", "1",
                "page_size", "1000", "token", info.token);
        assertEquals("1", roster.get("result").getAsString());
        assertEquals(3, roster.getAsJsonArray("student_list").size());
        assertEquals("-99", post("/AppDataInterface/HandScore.aspx/SearchStudentInfo", "E_ID", info.E_ID, "token", "unknown")
                .get("result").getAsString());
    }

    @Test
    public void wrongPasswordAnswersTheMessage() throws Exception {
        LoginInfoType info = new Gson().fromJson(login("judge1", "wrong").toString(), LoginInfoType.class);

        assertEquals(0, Integer.parseInt(info.result));
        assertEquals("用户名或密码错误", info.message);
    }
}
