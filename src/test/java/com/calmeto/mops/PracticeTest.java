/*
 * Robolectric tests of the practice screens: the special practice list with its paper and video
 * downloads, the mock paper list with its timed paper, score and retake, and a question's video
 * player. Each test gets a freshly booted exam server and a logged-in, licensed user with a chosen
 * subject from setUp, then drives screens by clicks and waits on the main looper for work other
 * threads post back. The helpers open starts a screen as its shortcut does, follow builds the
 * screen an activity started and keeps its controller so a test can end it, and ring reads a
 * progress ring's private share.
 */
package com.calmeto.mops;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.calmeto.mops.common.AppConfig;
import com.calmeto.mops.common.MyApplication;
import com.calmeto.mops.common.QuestionTypeManager;
import com.calmeto.mops.manager.db.dao.PaperInfoDAO;
import com.calmeto.mops.manager.response.AnswerResult;
import com.calmeto.mops.ui.MyFrameworkActivity;
import com.calmeto.mops.ui.activitys.IjkVideoActicity;
import com.calmeto.mops.ui.activitys.KaoActivity;
import com.calmeto.mops.ui.activitys.ZhuangActivity;
import com.calmeto.mops.ui.activitys.subject.SubjectActivity;
import com.calmeto.mops.ui.activitys.subject.SubjectResultActivity;
import com.calmeto.mops.ui.fragment.NewHomeFragment;
import com.calmeto.mops.widget.dialog.RoundProgressBar;
import com.easefun.polyvsdk.PolyvSDKClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import examserver.ExamServer;

import static com.calmeto.mops.Papers.clickDialog;
import static com.calmeto.mops.Papers.page;
import static com.calmeto.mops.Papers.tap;
import static com.calmeto.mops.Papers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PracticeTest {

    /**
     * Titles expected as the first text of the first row of each list.
     */
    private static final String SPECIAL = "专项练习：货币资金（视频讲解）";
    private static final String MOCK = "初级会计实务 模拟试卷（一）";

    /**
     * Started anew by setUp for each test and stopped in tearDown; some tests stop it early to
     * make the connection drop.
     */
    private ExamServer server;

    @Before
    public void setUp() {
        // Must come before the login, which goes through the server; boot also resets the app's
        // singletons, since tests share one process.
        server = TestSupport.boot();
        // Sets the licensed state and the current subject, without which the screens behind the
        // licence checks would not show the papers.
        TestSupport.loginLicensed();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void specialPracticeShowsTheServersFiguresAndTheAnswersOfAPaper() {
        ZhuangActivity zhuang = open(ZhuangActivity.class).get();
        ListView list = (ListView) zhuang.findViewById(R.id.mListView);
        // The rows fill from the server on other threads, so the test waits for the count text
        // before comparing.
        TestSupport.waitUntil(() -> TestSupport.texts(list).contains("0/2题"));
        assertEquals(Arrays.asList(SPECIAL, "0/2题", "正确率：0.0%"), TestSupport.texts(list));

        list.performItemClick(list.getChildAt(0), 0, 0);
        ActivityController<SubjectActivity> paper = follow(zhuang, SubjectActivity.class);
        // Type 2 with OID zx01 is what the special list sends for its first paper.
        assertEquals(AppConfig.TYPE_2, paper.getIntent().getStringExtra(AppConfig.TYPE));
        assertEquals("zx01", paper.getIntent().getStringExtra("OID"));
        // One answer with option 3 on the first page; the reload later shows it graded correct
        // (1/2, 100.0%).
        tap(page(paper.get(), 0), 3);
        paper.get().findViewById(R.id.iv_backs).performClick();
        clickDialog("下次再做");
        TestSupport.waitUntil(paper.get()::isFinishing);
        // Ends the paper as the system would, so its end-of-paper handling runs before the list is
        // checked.
        paper.pause().stop().destroy();

        // The paper's end (message 1024) reloads the list; the screen itself is not resumed.
        TestSupport.waitUntil(() -> TestSupport.texts(list).contains("1/2题"));
        assertEquals(Arrays.asList(SPECIAL, "1/2题", "正确率：100.0%"), TestSupport.texts(list));
        // One of two questions done gives 1 * 100 / 2 = 50.
        assertEquals(50, ((ProgressBar) list.getChildAt(0).findViewById(R.id.mProgressBar)).getProgress());
    }

    @Test
    public void theVideosOfASpecialPaperDownloadAfterAskingAndPause() throws Exception {
        ZhuangActivity zhuang = open(ZhuangActivity.class).get();
        ListView list = (ListView) zhuang.findViewById(R.id.mListView);
        // The download folder is read below, so the test also waits until it is set.
        TestSupport.waitUntil(() -> TestSupport.texts(list).contains("0/2题")
                && PolyvSDKClient.getInstance().getDownloadDir() != null);
        RoundProgressBar ring = (RoundProgressBar) list.getChildAt(0).findViewById(R.id.roundProgressBar);
        ImageView icon = (ImageView) list.getChildAt(0).findViewById(R.id.iv_logo_status);
        File dir = PolyvSDKClient.getInstance().getDownloadDir();
        // The downloads are expected under the video ids of the paper's two questions.
        File[] files = {new File(dir, "v0001.mp4"), new File(dir, "v0002.mp4")};

        // Off Wi-Fi (the host's network is mobile) nothing starts before the user agrees.
        ring.performClick();
        // Still 0: the first tap only asks about mobile data.
        assertEquals(0, ring(ring));
        assertEquals("现在使用的手机流量，是否继续下载视频？", clickDialog("确定").get(0));
        // The files are written on other threads; this polls every 10 ms for up to 15 seconds
        // without running the looper.
        long end = System.currentTimeMillis() + 15000;
        while (!(files[0].exists() && files[1].exists())) {
            assertTrue("no files in " + dir, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }

        // A second tap pauses before the finished files are counted: the ring keeps still.
        Dialog asked = ShadowDialog.getLatestDialog();
        ring.performClick();
        // Runs the looper and then waits 500 ms so that any update the download posts has arrived
        // before the checks.
        ShadowLooper.idleMainLooper();
        long settle = System.currentTimeMillis() + 500;
        TestSupport.waitUntil(() -> System.currentTimeMillis() > settle);
        // The same dialog on top means pausing asked nothing.
        assertEquals(asked, ShadowDialog.getLatestDialog());
        assertEquals(1, ring(ring));
        assertEquals(R.mipmap.list_xiazai_bofan, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // A third tap asks again before the download resumes.
        ring.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        clickDialog("确定");
        // The ring reaches 100 only after the remaining downloads finish.
        TestSupport.waitUntil(() -> ring(ring) == 100);
        assertEquals(R.mipmap.list_xiazai_wangchen, shadowOf(icon.getDrawable()).getCreatedFromResId());
        for (File f : files) {
            // Each downloaded file must have the exact length of the served one.
            assertEquals(new File("stubs/examserver/files/videos", f.getName()).length(), f.length());
        }

        // The recorded downloads show the paper as done when the screen opens again.
        ListView again = (ListView) open(ZhuangActivity.class).get().findViewById(R.id.mListView);
        TestSupport.waitUntil(() -> TestSupport.texts(again).contains("0/2题"));
        // A new screen shows the paper at 100 from what was recorded, and its ring takes no
        // clicks, so the paper cannot be downloaded twice.
        assertEquals(100, ring((RoundProgressBar) again.getChildAt(0).findViewById(R.id.roundProgressBar)));
        assertFalse(again.getChildAt(0).findViewById(R.id.roundProgressBar).hasOnClickListeners());
    }

    @Test
    public void theSpecialPracticeTabReloadedWhileADownloadIsUnderWayLetsAPaperBeDownloadedAgain() {
        MyFrameworkActivity frame = Robolectric.buildActivity(MyFrameworkActivity.class).setup().get();
        // The tab layout exists only once the home fragment is in place; child 1 of its first
        // child is the special practice tab.
        TestSupport.waitUntil(() -> frame.getSupportFragmentManager().findFragmentById(R.id.id_content) instanceof NewHomeFragment);
        ((ViewGroup) ((ViewGroup) frame.findViewById(R.id.tabLayout)).getChildAt(0)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) frame.findViewById(R.id.mListView);
        TestSupport.waitUntil(() -> TestSupport.texts(list).contains("0/2题"));

        // The connection drops as the download is asked for, then the list reloads (message 1024).
        server.stop();
        // With the server stopped, the confirmed download cannot get going.
        list.getChildAt(0).findViewById(R.id.roundProgressBar).performClick();
        clickDialog("确定");
        Papers.settle(500);
        // Sends the reload message by hand, as a paper's end does, while the failed download is
        // still under way.
        MyApplication.getInstance().sendTaskReceiver(1024);
        Papers.settle(500);

        Dialog asked = ShadowDialog.getLatestDialog();
        list.getChildAt(0).findViewById(R.id.roundProgressBar).performClick();
        // A new, showing dialog proves the ring accepts a fresh request after the reload;
        // cancelling leaves nothing running.
        assertTrue(ShadowDialog.getLatestDialog() != asked && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("现在使用的手机流量，是否继续下载视频？", clickDialog("取消").get(0));
    }

    @Test
    public void aMockPaperIsTimedSubmittedWhenTimeIsUpAndThenShowsItsScore() {
        // The controller is kept so the list screen can be brought back after the paper.
        ActivityController<KaoActivity> home = open(KaoActivity.class);
        KaoActivity kao = home.get();
        ListView list = (ListView) kao.findViewById(R.id.mListView);
        TestSupport.waitUntil(() -> TestSupport.texts(list).contains("模考次数:0"));
        // Before any attempt: latest score 0, 0 attempts, 14 questions, 31 points in all.
        assertEquals(Arrays.asList(MOCK, "最新得分:0", "模考次数:0", "总题数:14", "总分:31"), TestSupport.texts(list));

        list.performItemClick(list.getChildAt(0), 0, 0);
        ActivityController<SubjectActivity> paper = follow(kao, SubjectActivity.class);
        assertEquals(AppConfig.TYPE_3, paper.getIntent().getStringExtra(AppConfig.TYPE));
        // The mock paper is opened with an answer record from the server that already has its
        // paper user id.
        assertNotNull(((AnswerResult) paper.getIntent().getSerializableExtra("answer")).paperUserId);
        Chronometer clock = (Chronometer) paper.get().findViewById(R.id.chronometer);
        // One hour to answer, counting down.
        assertEquals("01:00:00", clock.getText().toString());
        tap(page(paper.get(), 0), 0);

        // The countdown runs on the chronometer's ticks, one a second: 60 minutes and the end.
        for (int second = 0; second <= 3600; second++) {
            // Calls the tick listener directly instead of waiting real seconds; 3601 calls run
            // from 01:00:00 down to zero and one past it.
            clock.getOnChronometerTickListener().onChronometerTick(clock);
        }
        assertEquals("00:00:00", clock.getText().toString());
        // The time-up dialog cannot be cancelled, so submitting is the only way out.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        assertEquals(Arrays.asList("作答时间已到，将自动交卷", "确定"), clickDialog("确定"));
        TestSupport.waitUntil(paper.get()::isFinishing);
        paper.pause().stop().destroy();

        // Cycles the list screen back to the front so that it reloads the attempt.
        home.pause().stop().restart().resume();
        TestSupport.waitUntil(() -> TestSupport.texts(list).contains("模考次数:1"));
        // The one answered question scored 2 points, and the attempt count is now 1.
        assertEquals(Arrays.asList(MOCK, "最新得分:2", "模考次数:1", "总题数:14", "总分:31"), TestSupport.texts(list));

        list.performItemClick(list.getChildAt(0), 0, 0);
        SubjectResultActivity result = follow(kao, SubjectResultActivity.class).get();
        // The result screen's label, score, count and the three tallies 1 + 0 + 13 = 14, the
        // paper's question count.
        assertEquals(Arrays.asList("最近得分", "2.00", "14", "1", "0", "13"), Arrays.asList(text(result, R.id.title_zql),
                text(result, R.id.tv_lv), text(result, R.id.tv_count), text(result, R.id.tv_ok),
                text(result, R.id.tv_error), text(result, R.id.tv_wei)));
        // The retake button starts paper mk01 again as a mock (type 3) and closes the result
        // screen.
        result.findViewById(R.id.btn_kao).performClick();
        Intent retake = shadowOf(result).getNextStartedActivity();
        assertEquals(AppConfig.TYPE_3, retake.getStringExtra(AppConfig.TYPE));
        assertEquals("mk01", retake.getStringExtra("OID"));
        assertTrue(result.isFinishing());
    }

    @Test
    public void aPaperTheLocalBankHoldsNoQuestionsOfHasNoGroups() {
        // An unknown paper yields an empty map collection rather than null or an error.
        assertTrue(new PaperInfoDAO().getMaps("no-such-paper").isEmpty());
    }

    @Test
    public void aShareIsTheSameUnderACommaLocale() {
        Locale locale = Locale.getDefault();
        // Under a locale whose decimal separator is a comma, 2 of 3 must still give 66, the share
        // of 66.6…% without rounding up.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(66, QuestionTypeManager.accurac(2, 3));
        } finally {
            // Restores the default so the other tests in the JVM run under their usual locale.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void leavingAMockPaperAsksAndRecordsNothing() {
        ActivityController<KaoActivity> home = open(KaoActivity.class);
        ListView list = (ListView) home.get().findViewById(R.id.mListView);
        TestSupport.waitUntil(() -> TestSupport.texts(list).contains("模考次数:0"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        ActivityController<SubjectActivity> paper = follow(home.get(), SubjectActivity.class);
        tap(page(paper.get(), 0), 0);

        paper.get().findViewById(R.id.iv_backs).performClick();
        // The dialog's texts are its message and then its two buttons; continuing keeps the paper
        // open.
        assertEquals(Arrays.asList("是否弃考，弃考将不记录作答数据？", "继续考试", "放弃考试"), clickDialog("继续考试"));
        assertFalse(paper.get().isFinishing());
        paper.get().findViewById(R.id.iv_backs).performClick();
        clickDialog("放弃考试");
        // Giving up finishes the paper at once, without a submit step.
        assertTrue(paper.get().isFinishing());
        paper.pause().stop().destroy();

        home.pause().stop().restart().resume();
        // The attempt count stays at 0: nothing was recorded.
        TestSupport.waitUntil(() -> TestSupport.texts(list).contains("模考次数:0"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(SubjectActivity.class, follow(home.get(), SubjectActivity.class).get().getClass());
    }

    @Test
    public void aMockPaperWhoseAnswersFailToLoadOpensNothingAfterAnEarlierPaperOpened() {
        KaoActivity kao = open(KaoActivity.class).get();
        ListView list = (ListView) kao.findViewById(R.id.mListView);
        TestSupport.waitUntil(() -> TestSupport.texts(list).contains("模考次数:0"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Taking the started intent consumes it, so the check below sees only starts made after
        // the server stops.
        TestSupport.waitUntil(() -> shadowOf(kao).getNextStartedActivity() != null);

        server.stop();
        list.performItemClick(list.getChildAt(0), 0, 0);
        Papers.settle(2000);
        // Two seconds let the failed load come back; no screen may start from it.
        assertNull(shadowOf(kao).getNextStartedActivity());
    }

    @Test
    public void aQuestionsVideoOpensThePlayerAfterAsking() {
        Intent intent = new Intent(MyApplication.getInstance(), SubjectActivity.class)
                .putExtra(AppConfig.TYPE, AppConfig.TYPE_2).putExtra("OID", "zx01");
        SubjectActivity paper = Robolectric.buildActivity(SubjectActivity.class, intent).setup().get();
        TestSupport.waitUntil(() -> ((ViewPager) paper.findViewById(R.id.mViewPager)).getAdapter() != null);
        while (shadowOf(paper).getNextStartedActivity() != null) {
            // the first-use overlay
        }
        // The second page's question carries the video button.
        View video = page(paper, 1).findViewById(R.id.btn_sp);
        assertEquals(View.VISIBLE, video.getVisibility());
        video.performClick();
        assertEquals("现在使用的手机流量，是否继续播放视频？", clickDialog("确定").get(0));
        IjkVideoActicity player = TestSupport.next(paper, IjkVideoActicity.class);
        // The player gets the question's video id, and its view plays the service's base URL
        // joined with that id and .mp4.
        assertEquals("v0002", player.getIntent().getStringExtra("vid"));
        assertEquals(PolyvSDKClient.VIDEO_BASE_URL + "v0002.mp4",
                shadowOf((VideoView) player.findViewById(R.id.ijk_video_view)).getVideoURIString());
    }

    /** Opens a screen of the home page as its shortcut does. */
    private static <T extends Activity> ActivityController<T> open(Class<T> cls) {
        // setup runs the activity through creation to resume, as a launch does.
        return Robolectric.buildActivity(cls, new Intent(MyApplication.getInstance(), cls)).setup();
    }

    /**
     * Follows the screen that the activity starts (after the earlier starts, drained) and keeps
     * its controller, so that a test can end it as the system does; drains the paper's overlay.
     */
    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
        // Peeking leaves the intent in place, so the condition can be checked again on each pass
        // until the started screen is of the asked class.
        TestSupport.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null
                && cls.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
        // Taking the intent removes it from the activity's started list.
        ActivityController<T> c = Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup();
        // Only the paper screen has pages to wait for and the first-use overlay to drain.
        if (c.get() instanceof SubjectActivity) {
            Papers.open(c.get());
        }
        return c;
    }

    /** The share the ring shows. */
    private static int ring(RoundProgressBar ring) {
        try {
            // The ring's share is kept in its private int field named progress.
            java.lang.reflect.Field progress = RoundProgressBar.class.getDeclaredField("progress");
            progress.setAccessible(true);
            return progress.getInt(ring);
        } catch (ReflectiveOperationException e) {
            // Turns a missing or inaccessible field into a test failure.
            throw new AssertionError(e);
        }
    }
}
