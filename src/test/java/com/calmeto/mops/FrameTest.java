/*
 * Covers the main frame and the screens reached from it, run by Robolectric against the ExamServer
 * each test boots and stops. login takes the app's first start from LoadingActivity through
 * LoginActivity to the frame. frame then starts the app again, so that LoadingActivity goes
 * straight to a FrameworkActivity whose drawer has filled. Tests click views, follow each started
 * activity with TestSupport.next and wait on server replies with TestSupport.waitUntil. They then
 * check fragments, texts and toasts, and what UserInfoManager, ChapterManager and MyApplication
 * hold; dialog buttons are pressed by their label through click.
 */
package com.calmeto.mops;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calmeto.mops.common.ChapterManager;
import com.calmeto.mops.common.MyApplication;
import com.calmeto.mops.common.UserInfoManager;
import com.calmeto.mops.manager.model.user.UserData;
import com.calmeto.mops.ui.MyFrameworkActivity;
import com.calmeto.mops.ui.activitys.AboutActivity;
import com.calmeto.mops.ui.activitys.LoadingActivity;
import com.calmeto.mops.ui.activitys.LoginActivity;
import com.calmeto.mops.ui.activitys.QuestionTypeActivity;
import com.calmeto.mops.ui.activitys.SettingActivity;
import com.calmeto.mops.ui.activitys.ZhangActivity;
import com.calmeto.mops.ui.activitys.account.PatternActivity;
import com.calmeto.mops.ui.activitys.account.RuleActivity;
import com.calmeto.mops.ui.fragment.AccountFragment;
import com.calmeto.mops.ui.fragment.NewHomeFragment;
import com.calmeto.mops.ui.fragment.NotFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.Arrays;
import java.util.List;

import examserver.ExamServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class FrameTest {

    private ExamServer server;

    @Before
    public void setUp() {
        server = TestSupport.boot();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs zhangsan (unlicensed, complete profile: straight home) in from the app's first start. */
    private UserData login() {
        // ACTION_MAIN starts the loading screen as a launch would; on this first start it offers
        // btn_tz, which leads to the login screen.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        loading.findViewById(R.id.btn_tz).performClick();
        LoginActivity login = TestSupport.next(loading, LoginActivity.class);
        ((EditText) login.findViewById(R.id.edt_name)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.edt_pwd)).setText("123456");
        ((EditText) login.findViewById(R.id.edt_card)).setText("A123");
        // The login request goes to the server, so the test waits for the screen to finish, then
        // checks that the next activity it started is the frame.
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.waitUntil(() -> login.isFinishing());
        assertEquals(FrameworkActivity.class.getName(),
                Shadows.shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Returns the stored user, so a test can reuse its userID and appKey.
        return UserInfoManager.getInstance().getUserData();
    }

    /** A later start of the app with the stored user: LoadingActivity opens the frame, whose drawer fills. */
    private FrameworkActivity frame() {
        // The same launch as in login, but with the user now stored, so the loading screen hands
        // over to FrameworkActivity.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        FrameworkActivity frame = TestSupport.next(loading, FrameworkActivity.class);
        ListView drawer = (ListView) frame.findViewById(R.id.lv_drawer);
        // Waits until the drawer lists more than one row, which needs the server's bank list.
        TestSupport.waitUntil(() -> drawer.getCount() > 1);
        return frame;
    }

    private static void click(AlertDialog dialog, String label) {
        // The label may be on either of the two buttons: the first is tried, and if its text
        // differs, the second is taken, which must then carry the label or the assertion fails.
        View button = dialog.findViewById(R.id.customdialog_btn1);
        if (!label.equals(((TextView) button).getText().toString())) {
            button = dialog.findViewById(R.id.customdialog_btn2);
        }
        assertEquals(label, ((TextView) button).getText().toString());
        button.performClick();
        // Runs what the click posted to the main looper, such as a dismissal or a started
        // activity.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void unlicensedUserSeesNotFragmentAndTheDrawerListsTheExamTypes() {
        login();
        FrameworkActivity frame = frame();
        View root = frame.getWindow().getDecorView();
        // Without a licence, the content area holds NotFragment with its notice.
        assertTrue(frame.getSupportFragmentManager().findFragmentById(R.id.id_content) instanceof NotFragment);
        assertTrue(TestSupport.texts(root).contains("您的题库未启用\n如需开启题库，请联系机构老师！"));

        // iv_left opens the drawer, and idling the looper lets it show before its texts are read:
        // the user name, both exam types with their states, and the settings entry.
        frame.findViewById(R.id.iv_left).performClick();
        ShadowLooper.idleMainLooper();
        List<String> texts = TestSupport.texts(frame.findViewById(R.id.my_drawer));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("zhangsan", "初级会计职称", "题库未启用", "会计从业资格", "题库已过期", "设置")));

        // The server refuses the bank: a tap on it leaves the drawer open and chooses nothing.
        ListView drawer = (ListView) frame.findViewById(R.id.lv_drawer);
        // Position 1 is the first bank, which the server refuses: selected stays -1, the drawer
        // stays open and ChapterManager still has no chapter; a second tap on iv_left then closes
        // the drawer.
        Shadows.shadowOf(drawer).performItemClick(1);
        ShadowLooper.idleMainLooper();
        assertEquals(-1, frame.selected);
        assertEquals(View.VISIBLE, frame.findViewById(R.id.my_drawer).getVisibility());
        assertNull(ChapterManager.getInstance().getChapter());
        frame.findViewById(R.id.iv_left).performClick();
        assertEquals(View.GONE, frame.findViewById(R.id.my_drawer).getVisibility());
    }

    @Test
    public void licensedUserPicksASubjectInTheTitleAndATileOpensIt() {
        UserData user = login();
        // Stores the same user again with 1 as the last argument before the app restarts; the
        // frame then shows NewHomeFragment instead of NotFragment.
        TestSupport.storeUser(user.userID, user.appKey, 1);
        FrameworkActivity frame = frame();
        assertTrue(frame.getSupportFragmentManager().findFragmentById(R.id.id_content) instanceof NewHomeFragment);

        // layout_center1 opens a popup list of subjects that fills from the server, so the test
        // waits for its single row. Choosing that row closes the popup, puts the subject's name in
        // the title and sets ChapterManager's id to 1300.
        frame.findViewById(R.id.layout_center1).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView subjects = (ListView) popup.getContentView();
        TestSupport.waitUntil(() -> subjects.getCount() == 1);
        Shadows.shadowOf(subjects).performItemClick(0);
        ShadowLooper.idleMainLooper();
        assertFalse(popup.isShowing());
        assertEquals("初级会计实务", ((TextView) frame.findViewById(R.id.tv_center)).getText().toString());
        assertEquals("1300", ChapterManager.getInstance().getId());

        // layout_zhang opens the chapter list for that subject; both chapters must appear once the
        // reply is in.
        frame.findViewById(R.id.layout_zhang).performClick();
        ZhangActivity zhang = TestSupport.next(frame, ZhangActivity.class);
        TestSupport.waitUntil(() -> TestSupport.texts(zhang.getWindow().getDecorView()).contains("第二章 负债"));
        assertTrue(TestSupport.texts(zhang.getWindow().getDecorView()).contains("第一章 资产"));
    }

    @Test
    public void settingsRuleIsSentAndShownThenLogoutClearsTheUser() {
        login();
        FrameworkActivity frame = frame();
        frame.findViewById(R.id.account_layout).performClick();
        // The activity is built from the intent the frame started, and its controller is kept so
        // that the test can later take it through its lifecycle.
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class,
                Shadows.shadowOf(frame).getNextStartedActivity()).setup();
        SettingActivity settings = screen.get();
        // The defaults for an unlicensed user: the default bank label and a rule of two correct
        // answers in a row.
        assertEquals("默认题库", ((TextView) settings.findViewById(R.id.tv_quesiton_type)).getText().toString());
        assertEquals("连续答对2次", ((TextView) settings.findViewById(R.id.tv_gz)).getText().toString());

        settings.findViewById(R.id.ll_dqbk).performClick();
        QuestionTypeActivity banks = TestSupport.next(settings, QuestionTypeActivity.class);
        ListView bankList = (ListView) banks.findViewById(R.id.mListView);
        // The bank list comes from the server with two rows; the first row is refused, so selected
        // stays -1.
        TestSupport.waitUntil(() -> bankList.getCount() == 2);
        assertTrue(TestSupport.texts(bankList).containsAll(Arrays.asList("初级会计职称", "题库未启用", "题库已过期")));
        Shadows.shadowOf(bankList).performItemClick(0);
        assertEquals(-1, banks.selected);

        settings.findViewById(R.id.ll_pattern).performClick();
        PatternActivity pattern = TestSupport.next(settings, PatternActivity.class);
        assertTrue(TestSupport.texts(pattern.getWindow().getDecorView()).contains("回答正确下一题，错误查看答案"));
        settings.findViewById(R.id.ll_feedback).performClick();
        AboutActivity about = TestSupport.next(settings, AboutActivity.class);
        assertEquals("当前版本号：1.0", ((TextView) about.findViewById(R.id.tv_code)).getText().toString());

        settings.findViewById(R.id.ll_safecenter).performClick();
        // RuleActivity offers three rules; picking the third confirms it with a toast, which is
        // read after the looper is idled.
        RuleActivity rule = TestSupport.next(settings, RuleActivity.class);
        ListView rules = (ListView) rule.findViewById(R.id.mListView);
        assertEquals(3, rules.getCount());
        Shadows.shadowOf(rules).performItemClick(2);
        ShadowLooper.idleMainLooper();
        assertEquals("连续答对3次", ShadowToast.getTextOfLatestToast());
        // Settings shows the rule when it comes back to the front.
        screen.pause().stop().restart().start().resume();
        assertEquals("连续答对3次", ((TextView) settings.findViewById(R.id.tv_gz)).getText().toString());

        // 检查更新 from Settings: the frame asks the server, which has no newer app.
        settings.findViewById(R.id.ll_update).performClick();
        // The update check is answered by the server; waitUntil polls until the up-to-date toast
        // appears.
        TestSupport.waitUntil(() -> "已是最新版".equals(ShadowToast.getTextOfLatestToast()));

        settings.findViewById(R.id.ll_out).performClick();
        // Confirming logout clears the user, starts LoginActivity and finishes both the settings
        // screen and the frame.
        click(ShadowAlertDialog.getLatestAlertDialog(), "是");
        LoginActivity login = TestSupport.next(settings, LoginActivity.class);
        assertFalse(UserInfoManager.getInstance().isUser());
        assertTrue(settings.isFinishing());
        assertTrue(frame.isFinishing());

        // Logged in again, the server's reply carries the rule chosen before.
        ((EditText) login.findViewById(R.id.edt_pwd)).setText("123456");
        // Only the password is entered again, and the rest of the form stays as the login screen
        // shows it after logout; removeCount 3 is the three-in-a-row rule chosen above.
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.waitUntil(() -> login.isFinishing());
        assertEquals(3, UserInfoManager.getInstance().getUserData().removeCount);
    }

    @Test
    public void aNewerAppOnTheServerOpensTheDialogWhoseUpdateOpensTheAppUrl() {
        login();
        PackageInfo info = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // Sets the installed versionCode to 0 before the frame starts, so the server's version
        // counts as newer and the frame opens the update dialog on its own.
        info.versionCode = 0;
        FrameworkActivity frame = frame();
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(TestSupport.texts(dialog.getWindow().getDecorView()).contains("已发现新版本，是否更新?"));
        // Pressing the update button starts an ACTION_VIEW for the app file's address on the
        // server.
        click(dialog, "更新");
        Intent view = Shadows.shadowOf(frame).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://exam-server.example:9999/files/mops-app.apk", view.getDataString());
    }

    @Test
    public void theUnusedFourTabFrameLoadsTheBanksSubjectsAndOpensItsTabs() {
        login();
        // Built directly, with no intent, after login and TestSupport.chooseSubject; the home
        // fragment appears only once the server has replied, hence the wait.
        TestSupport.chooseSubject();
        MyFrameworkActivity frame = Robolectric.buildActivity(MyFrameworkActivity.class).setup().get();
        TestSupport.waitUntil(() -> frame.getSupportFragmentManager().findFragmentById(R.id.id_content) instanceof NewHomeFragment);
        assertEquals(2, ((ListView) frame.findViewById(R.id.lv_drawer)).getCount());
        View tabs = frame.findViewById(R.id.tabLayout);
        assertEquals(Arrays.asList("章节练习", "专项练习", "模拟考试", "个人中心"), TestSupport.texts(tabs));
        ((ViewGroup) ((ViewGroup) tabs).getChildAt(0)).getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(frame.getSupportFragmentManager().findFragmentById(R.id.id_content) instanceof AccountFragment);
    }

    @Test
    public void backWithTheDrawerOpenClosesTheDrawer() {
        login();
        FrameworkActivity frame = frame();
        frame.findViewById(R.id.iv_left).performClick();
        // A full back press, down then up, with the drawer open only closes the drawer: no exit
        // toast is shown and the frame keeps running.
        frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, frame.findViewById(R.id.my_drawer).getVisibility());
        assertFalse(frame.getString(R.string.lable_exit).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(frame.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        login();
        FrameworkActivity frame = frame();
        assertNotNull(MyApplication.getInstance().chapterList);
        // Only ACTION_DOWN events are sent; the first one shows the exit toast and leaves the
        // frame running.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        frame.dispatchKeyEvent(back);
        assertEquals(frame.getString(R.string.lable_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(frame.isFinishing());

        SecurityManager before = System.getSecurityManager();
        // Turns System.exit into an exception the test can catch: checkExit throws with the status
        // in its message, and checkPermission allows every other check, so installing the manager
        // and the rest of the test are unaffected.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The second back must call System.exit(0), which surfaces here as the
            // SecurityException.
            frame.dispatchKeyEvent(back);
            fail("the second back did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The previous manager is restored even when an assertion fails, so that later code
            // can exit as usual.
            System.setSecurityManager(before);
        }
        // By the time it exits, the frame is finishing and MyApplication's chapterList has been
        // cleared.
        assertTrue(frame.isFinishing());
        assertNull(MyApplication.getInstance().chapterList);
    }
}
