/*
 * Drives ConnectionController directly against the exam server, using a listener that files each
 * reply under the request's "what" number. send() issues one request, waits for its reply and
 * removes it, so a number can be reused later. The tests cover concurrent replies, a forced login
 * superseding an old session key, answers changing the chapter statistics, and the failure message
 * when the server is down.
 */
package com.calmeto.mops;

import android.content.Intent;

import com.calmeto.mops.common.MyApplication;
import com.calmeto.mops.manager.model.base.BaseResp;
import com.calmeto.mops.manager.model.user.UserData;
import com.calmeto.mops.manager.request.AnswerBean;
import com.calmeto.mops.manager.request.AnswerSendResult;
import com.calmeto.mops.manager.request.BaseRequest;
import com.calmeto.mops.manager.response.AnswerResult;
import com.calmeto.mops.manager.response.SubjectZhang;
import com.calmeto.mops.manager.response.SubjectZhangResponse;
import com.calmeto.mops.manager.service.BaseService;
import com.calmeto.mops.manager.service.subject.SubjectService;
import com.calmeto.mops.manager.service.user.UserService;
import com.calmeto.mops.ui.activitys.AboutActivity;
import com.calmeto.mops.ui.activitys.LoginActivity;
import com.calmeto.mops.utils.netutil.ConnectionController;
import com.calmeto.mops.utils.netutil.Exceptions;
import com.calmeto.mops.utils.netutil.HttpListener;
import com.calmeto.mops.widget.dialog.CustomProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import examserver.ExamServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    private ExamServer server;
    private final UserService users = new UserService();
    private final SubjectService subjects = new SubjectService();
    /** Replies by what: the BaseResp of onSucceed or the message of onFailed. */
    private final Map<Integer, Object> replies = new HashMap<>();
    /**
     * Both callbacks write into the same map, so a success stores a BaseResp and a failure stores
     * a String under the same key.
     */
    private final HttpListener recorder = new HttpListener() {
        @Override
        public void onSucceed(int what, BaseResp response) {
            replies.put(what, response);
        }

        @Override
        public void onFailed(int what, String errorMsg) {
            replies.put(what, errorMsg);
        }
    };
    /** Built as UpdateManager builds its own: the app context and no ViewListener. */
    private ConnectionController controller;

    @Before
    public void setUp() {
        server = TestSupport.boot();
        // A new controller is built per test, after the server has booted.
        controller = new ConnectionController(MyApplication.getInstance(), recorder, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Sends one request (GET, or POST as the answer screens submit) and returns its reply. */
    private Object send(int what, BaseRequest request, boolean post) {
        if (post) {
            controller.doPost(what, request, false);
        } else {
            controller.doGet(what, request, false);
        }
        TestSupport.waitUntil(() -> replies.containsKey(what));
        // Removing the reply lets a later send with the same number wait for a fresh one.
        return replies.remove(what);
    }

    private UserData login() {
        Object reply = send(1, users.doLogin("zhangsan", "123456", "A123"), false);
        // The cast assumes success. A failed login, whose reply is a String, would throw
        // ClassCastException here.
        return BaseService.parseJsonData((BaseResp) reply, UserData.class);
    }

    private SubjectZhang chapterEntry(UserData user, String oid) {
        // The chapter list is fetched anew on each call, so the figures reflect the latest
        // answers. An id that is missing ends in an AssertionError.
        BaseResp reply = (BaseResp) send(2, subjects.getSubjectZhang(user, "1300"), false);
        for (SubjectZhang z : BaseService.parseJsonData(reply, SubjectZhangResponse.class).ChapterPaperList) {
            if (z.CharptOid.equals(oid)) {
                return z;
            }
        }
        throw new AssertionError("no entry " + oid);
    }

    @Test
    public void eachReplyComesBackWithItsWhatAndAStatusOneAsFailure() {
        controller.doGet(7, users.doLogin("zhangsan", "123456", "A123"));
        controller.doGet(8, users.doLogin("zhangsan", "654321", "A123"));
        // Both requests are in flight together, and each reply must come back under its own
        // number.
        TestSupport.waitUntil(() -> replies.size() == 2);

        UserData user = BaseService.parseJsonData((BaseResp) replies.get(7), UserData.class);
        assertEquals("10001", user.userID);
        assertEquals("张三", user.trueName);
        assertEquals("1", user.loginResult);
        assertFalse(user.appKey.isEmpty());
        assertEquals(0, user.isUse);
        assertEquals("用户名、密码或机构号错误", replies.get(8));
    }

    @Test
    public void forcedLoginSupersedesTheOldKeyWhoseNextRequestOpensLogin() {
        UserData first = login();
        UserData second = login();
        // A second login while the first session is live returns "0" with isOnline "1". The forced
        // login then supersedes the first key.
        assertEquals("0", second.loginResult);
        assertEquals("1", second.isOnline);
        send(3, users.doLoginForce(second.appKey, second.userID, true), false);

        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // A request through an activity's connection with the stale key is expected to start login
        // with "exit", finish the screen, and dismiss its progress dialog.
        screen.getConnection().doGet(4, users.getKens(first, "1300"));
        TestSupport.waitUntil(() -> Shadows.shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("exit", next.getStringExtra("exit"));
        assertTrue(screen.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // UpdateManager's controller holds the application, which starts login in a new task.
        controller.doGet(6, users.getKens(first, "1300"));
        // This controller holds the application context, so the started intent is on the
        // application's queue. Android requires FLAG_ACTIVITY_NEW_TASK when starting from a
        // non-activity context.
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        TestSupport.waitUntil(() -> app.peekNextStartedActivity() != null);
        next = app.getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The superseding key still gets a normal reply.
        assertTrue(send(5, users.getKens(second, "1300"), false) instanceof BaseResp);
    }

    @Test
    public void answersHandedInByEndAnswerChangeTheChapterStatistics() {
        UserData user = login();
        SubjectZhang before = chapterEntry(user, "jd0101");
        // The section starts with 11 questions and none answered.
        assertEquals("sj0101", before.PaperInfoID);
        assertEquals(11, before.allCount);
        assertEquals(0, before.qCount);

        // The start call supplies the paperUserId that endAnswer needs to attach the answers.
        BaseResp started = (BaseResp) send(11, subjects.getStartAnswer(user, "1300", "sj0101"), false);
        AnswerResult answer = BaseService.parseJsonData(started, AnswerResult.class);
        AnswerSendResult sent = new AnswerSendResult();
        sent.PaperInfoID = "sj0101";
        sent.QtList = new ArrayList<>();
        sent.QtList.add(answer(1, "qg01", "A", 0));
        sent.QtList.add(answer(2, "qg02", "A", 1));
        // The answers go by POST, as the answer screens send them.
        assertTrue(send(12, subjects.endAnswer(user, sent, answer.paperUserId, 0, "00:01:00"), true)
                instanceof BaseResp);

        SubjectZhang section = chapterEntry(user, "jd0101");
        // Two answers with one error give qCount 2 and 50% success for the section. The chapter
        // zj01 shows the same two answered out of its 15.
        assertEquals(2, section.qCount);
        assertEquals(50f, section.success, 0.01f);
        SubjectZhang chapter = chapterEntry(user, "zj01");
        assertEquals(2, chapter.qCount);
        assertEquals(15, chapter.allCount);
    }

    private static AnswerBean answer(int qid, String qguid, String given, int iserror) {
        AnswerBean a = new AnswerBean();
        a.qid = qid;
        a.qguid = qguid;
        a.answer = given;
        a.iserror = iserror;
        // A right answer scores "2" and a wrong one "0".
        a.score = iserror == 0 ? "2" : "0";
        return a;
    }

    @Test
    public void withTheServerStoppedTheFailureCarriesTheNetworkMessage() {
        server.stop();
        // With the server stopped, the failure callback is expected to carry
        // Exceptions.ERROR_TIMEOUT_MSG.
        assertEquals(Exceptions.ERROR_TIMEOUT_MSG, send(6, users.doLogin("zhangsan", "123456", "A123"), false));
    }
}
