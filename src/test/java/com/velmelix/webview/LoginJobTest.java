package com.velmelix.webview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;

public class LoginJobTest extends AppTestBase {
    @Test
    public void judgeOfRollCallExamOpensTheList() {
        LoginActivity login = startToLogin();
        Activity next = login(login, "judge1", "123456");
        assertEquals(MainActivity.class, next.getClass());
    }
}
