/*
 * Tests the login screen end to end against the exam server: form validation, wrong and right
 * credentials, the prompt when the account is already online, QR-code entry of the organisation
 * code, and the profile screen opened for an incomplete account. The login helper fills the form,
 * clicks, and waits for whichever outcome the reply brings. Robolectric keeps one started-activity
 * queue for the whole app, so started() consumes one entry per call and the tests read the queue
 * in order.
 */
package com.calmeto.mops;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.calmeto.mops.common.AppConfig;
import com.calmeto.mops.common.MyApplication;
import com.calmeto.mops.common.UserInfoManager;
import com.calmeto.mops.manager.model.user.UserData;
import com.calmeto.mops.manager.service.user.UserService;
import com.calmeto.mops.ui.activitys.LoginActivity;
import com.calmeto.mops.ui.activitys.UserInfoActivity;
import com.calmeto.mops.utils.SharedPreferencesUtil;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import examserver.ExamServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private ExamServer server;

    @Before
    public void setUp() {
        server = TestSupport.boot();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The login screen as LoadingActivity opens it. */
    private LoginActivity open() {
        Intent intent = new Intent(MyApplication.getInstance(), LoginActivity.class).putExtra("home", "home");
        // setup() runs the full lifecycle, so any prefill from stored preferences is already in
        // the fields.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * The id must name an EditText, or the cast throws.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Fills the form (null keeps a prefilled field), taps 登录 and waits for the reply's toast, screen or dialog. */
    private LoginActivity login(String name, String pwd, String code) {
        LoginActivity login = open();
        if (name != null) {
            type(login, R.id.edt_name, name);
        }
        // The password is always typed, even on repeat logins where the name and code are left
        // prefilled.
        type(login, R.id.edt_pwd, pwd);
        if (code != null) {
            type(login, R.id.edt_card, code);
        }
        // The button is expected to be enabled once the fields are filled. The first test shows
        // that it is disabled while the name is empty.
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        // Cleared so that a toast from an earlier login cannot end the wait below.
        ShadowToast.reset();
        login.findViewById(R.id.btn_login).performClick();
        // The wait ends on the first of three outcomes: a toast for a failure, a started screen
        // for success, or a showing AlertDialog when the account is online elsewhere.
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null
                || Shadows.shadowOf(login).peekNextStartedActivity() != null
                || ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return login;
    }

    /** Takes the next started screen (Robolectric keeps one list for the whole app). */
    private static String started(Activity a) {
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        // Returns null when nothing was started, so assertNull(started(x)) means the screen opened
        // nothing.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void loginOpensTheFrameAndStoresTheUserWrongPasswordOrEmptyNameStay() {
        LoginActivity empty = open();
        type(empty, R.id.edt_pwd, "123456");
        type(empty, R.id.edt_card, "A123");
        // With an empty name the button is disabled. performClick still runs its listener, and the
        // test expects that listener to show the missing-name toast.
        assertFalse(empty.findViewById(R.id.btn_login).isEnabled());
        empty.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入登录名", ShadowToast.getTextOfLatestToast());
        // Runs the main looper for half a second of wall time, so a delayed dialog or second toast
        // would have time to appear. The test expects neither.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
        }
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, ShadowToast.shownToastCount());

        LoginActivity wrong = login("zhangsan", "654321", "A123");
        assertEquals("用户名、密码或机构号错误", ShadowToast.getTextOfLatestToast());
        assertNull(started(wrong));
        assertFalse(wrong.isFinishing());

        // A correct login opens the frame, finishes the login screen, stores the user in
        // UserInfoManager, and saves the name and organisation code to preferences.
        LoginActivity login = login("zhangsan", "123456", "A123");
        assertEquals(FrameworkActivity.class.getName(), started(login));
        assertTrue(login.isFinishing());
        UserData user = UserInfoManager.getInstance().getUserData();
        assertEquals("10001", user.userID);
        assertEquals("zhangsan", SharedPreferencesUtil.getString(login, AppConfig.USER_NAME));
        assertEquals("A123", SharedPreferencesUtil.getString(login, AppConfig.ORG_CODE));
    }

    @Test
    public void onlineElsewhereYesForcesTheLoginAndOldSessionIsOfflineNoStays() {
        LoginActivity first = login("zhangsan", "123456", "A123");
        assertEquals(FrameworkActivity.class.getName(), started(first));
        // This user data still holds the first session's key, which the second, forced login
        // supersedes.
        UserData old = UserInfoManager.getInstance().getUserData();

        // Name and organisation code are prefilled from the first login.
        LoginActivity second = login(null, "123456", null);
        assertEquals("zhangsan", ((EditText) second.findViewById(R.id.edt_name)).getText().toString());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertNull(started(second));
        // btn1 confirms the forced login, after which the frame is expected to open.
        ask.findViewById(R.id.customdialog_btn1).performClick();
        TestSupport.waitUntil(() -> Shadows.shadowOf(second).peekNextStartedActivity() != null);
        assertEquals(FrameworkActivity.class.getName(), started(second));

        // A request sent with the superseded session through the first screen's connection is
        // expected to bring that screen back to login, with the "exit" extra and the
        // forced-offline toast.
        first.getConnection().doGet(9, new UserService().loginOut(old));
        TestSupport.waitUntil(() -> Shadows.shadowOf(first).peekNextStartedActivity() != null);
        Intent relogin = Shadows.shadowOf(first).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), relogin.getComponent().getClassName());
        assertEquals("exit", relogin.getStringExtra("exit"));
        assertEquals("您已被强制下线，请重新登录", ShadowToast.getTextOfLatestToast());

        LoginActivity third = login(null, "123456", null);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // Cleared before the click so that the wait sees only the cancel toast. btn2 declines, so
        // nothing opens and the screen stays.
        ShadowToast.reset();
        again.findViewById(R.id.customdialog_btn2).performClick();
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已取消登录", ShadowToast.getTextOfLatestToast());
        assertNull(started(third));
        assertFalse(third.isFinishing());
    }

    @Test
    public void scanResultFillsTheCodeAfterTheFirstEquals() {
        LoginActivity login = open();
        // The camera icon is expected to start the zxing CaptureActivity.
        login.findViewById(R.id.im_camera).performClick();
        Intent scan = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        // A scan result of "code=A123" fills the field with the part after the '=', here "A123". A
        // cancelled result with no data leaves the field as it was.
        Shadows.shadowOf(login).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "code=A123"));
        assertEquals("A123", ((EditText) login.findViewById(R.id.edt_card)).getText().toString());
        Shadows.shadowOf(login).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals("A123", ((EditText) login.findViewById(R.id.edt_card)).getText().toString());
    }

    @Test
    public void incompleteProfileOpensUserInfoWhichChecksAndSavesThenHome() {
        // lisi's profile is incomplete, so login is expected to open UserInfoActivity for a result
        // instead of the frame.
        LoginActivity login = login("lisi", "123456", "A123");
        UserInfoActivity info = TestSupport.next(login, UserInfoActivity.class);
        // The intent is kept so that the profile screen's result can be fed back to the login
        // screen below.
        Intent sent = Shadows.shadowOf(login).getNextStartedActivityForResult().intent;
        type(info, R.id.edt_name, "李四");
        // On this screen edt_pwd holds the e-mail. "lisi@example" is rejected for its format, then
        // a ten-digit phone number is rejected, and the screen stays open.
        type(info, R.id.edt_pwd, "lisi@example");
        type(info, R.id.edt_moble, "13800000002");
        info.findViewById(R.id.btn_login).performClick();
        assertEquals("邮箱格式不正确！", ShadowToast.getTextOfLatestToast());
        type(info, R.id.edt_pwd, "lisi@example.com");
        type(info, R.id.edt_moble, "1380000000");
        info.findViewById(R.id.btn_login).performClick();
        assertEquals("手机号码不正确！", ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());

        type(info, R.id.edt_moble, "13800000002");
        info.findViewById(R.id.btn_login).performClick();
        // The save goes to the server, so the test waits until the profile screen finishes. It is
        // expected to set RESULT_OK.
        TestSupport.waitUntil(info::isFinishing);
        assertEquals("资料已保存", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(info).getResultCode());

        // Passing RESULT_OK back to the login screen is expected to start the frame.
        Shadows.shadowOf(login).receiveResult(sent, Activity.RESULT_OK, null);
        assertEquals(FrameworkActivity.class.getName(), started(login));
    }
}
