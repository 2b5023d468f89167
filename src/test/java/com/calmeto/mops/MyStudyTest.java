/*
 * Exercises the study screens reached from the home tiles against the exam server, each test
 * starting as a logged-in licensed user. Most tests first answer, favourite or ask on a chapter
 * paper through the Papers helpers. They then check that the errors, favourites, tasks, questions
 * and ability screens show what the server now holds. Screens load asynchronously, so each check
 * waits with TestSupport.waitUntil for the expected text or count before asserting.
 */
package com.calmeto.mops;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.calmeto.mops.common.AppConfig;
import com.calmeto.mops.common.MyApplication;
import com.calmeto.mops.common.UserInfoManager;
import com.calmeto.mops.common.ZhangJIeBean;
import com.calmeto.mops.ui.activitys.KaoActivity;
import com.calmeto.mops.ui.activitys.LoadingActivity;
import com.calmeto.mops.ui.activitys.QuestionErrorActivity;
import com.calmeto.mops.ui.activitys.account.ErrorFavoritesActivity;
import com.calmeto.mops.ui.activitys.account.MyTaskActivity;
import com.calmeto.mops.ui.activitys.account.NLActivity;
import com.calmeto.mops.ui.activitys.account.QuestionsActivity;
import com.calmeto.mops.ui.activitys.subject.PaPianActivity;
import com.calmeto.mops.ui.activitys.subject.SubjectActivity;
import com.calmeto.mops.ui.activitys.subject.SubjectBrowseActivity;
import com.calmeto.mops.ui.activitys.subject.SubjectResultActivity;
import com.calmeto.mops.ui.base.BaseSubView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import examserver.ExamServer;

import static com.calmeto.mops.Papers.click;
import static com.calmeto.mops.Papers.page;
import static com.calmeto.mops.Papers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyStudyTest {

    private ExamServer server;

    @Before
    public void setUp() {
        server = TestSupport.boot();
        // Every test runs as a licensed user whose login is made after the server is up.
        TestSupport.loginLicensed();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theHomeTilesOpenTheseScreens() {
        // The launch screen's skip button leads into the frame, whose tiles are clicked below.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        loading.findViewById(R.id.btn_tz).performClick();
        FrameworkActivity frame = TestSupport.next(loading, FrameworkActivity.class);
        StringBuilder opened = new StringBuilder();
        for (int tile : new int[]{R.id.layout_error, R.id.layout_wdsc, R.id.layout_wdrw, R.id.layout_wdtw, R.id.layout_nlpg}) {
            // The empty loop drains intents queued by earlier screens, so the intent read after
            // the click is the tile's own.
            while (Shadows.shadowOf(frame).getNextStartedActivity() != null) {
                // screens the frame opened before
            }
            frame.findViewById(tile).performClick();
            Intent intent = Shadows.shadowOf(frame).getNextStartedActivity();
            // The regex keeps only the text after the last dot. The "bool" extra is appended when
            // present, giving entries such as "QuestionErrorActivity true;".
            opened.append(intent.getComponent().getShortClassName().replaceAll(".*\\.", ""))
                    .append(intent.hasExtra("bool") ? " " + intent.getBooleanExtra("bool", true) : "").append(';');
        }
        // The first two tiles open the same screen: "bool" true for errors and false for
        // favourites, which is the meaning errors(bool) relies on.
        assertEquals("QuestionErrorActivity true;QuestionErrorActivity false;MyTaskActivity;QuestionsActivity;NLActivity;",
                opened.toString());
    }

    @Test
    public void myErrorsCountTheWrongAnswersAndLetThemBeRemovedAndPractised() {
        SubjectActivity paper = Papers.chapterPaper("jd0101");
        // Options 1 and 0 on the first two pages are both expected to be wrong, so the section
        // ends with two errors once leave() hands them in.
        tap(paper, 0, 1);
        tap(paper, 1, 0);
        leave(paper);

        ActivityController<QuestionErrorActivity> home = Robolectric.buildActivity(QuestionErrorActivity.class, errors(true)).setup();
        ExpandableListView rows = rows(home.get(), "2题");
        // The top-level rows alternate chapter name and count. Chapter two has no errors.
        assertEquals(Arrays.asList("第一章 资产", "2题", "第二章 负债", "0题"), TestSupport.texts(rows));
        expand(rows);
        // After expand, row 1 is the section row, with its count and two buttons: rb_left browses
        // and rb_right practises.
        assertEquals(Arrays.asList("第一节 货币资金", "2题", "浏览错题", "练习错题"), TestSupport.texts(rows.getChildAt(1)));

        rows.getChildAt(1).findViewById(R.id.rb_left).performClick();
        SubjectBrowseActivity browse = TestSupport.next(home.get(), SubjectBrowseActivity.class);
        // tv_zong shows the number of questions in the browser. It is expected to go from 2 to 1
        // after one removal.
        TestSupport.waitUntil(() -> "2".equals(text(browse, R.id.tv_zong)));
        assertTrue(TestSupport.texts(browse.getToolBar().getView()).containsAll(Arrays.asList("浏览错题", "移除")));
        // The screen's own 移除 dialog (its toolbar button's until QuestionFragment puts its own
        // dialog there once the questions are in): it removes the question shown and stores "ff".
        browse.showDialog();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是");
        TestSupport.waitUntil(() -> "1".equals(text(browse, R.id.tv_zong)));
        // The back key is expected to finish the browser.
        browse.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(browse.isFinishing());
        // Driving the screen through pause, stop, restart, start and resume makes it reload, and
        // its rows are expected to show the new count.
        home.pause().stop().restart().start().resume();
        TestSupport.waitUntil(() -> TestSupport.texts(rows).contains("1题"));

        // Later visits load the list again, with the count the removal left; so does the account
        // page's error and favourites screen.
        QuestionErrorActivity again = Robolectric.buildActivity(QuestionErrorActivity.class, errors(true)).setup().get();
        ExpandableListView later = rows(again, "1题");
        // The account page's error list is expected to show the same count.
        ErrorFavoritesActivity account = Robolectric.buildActivity(ErrorFavoritesActivity.class).setup().get();
        rows(account, "1题");
        expand(later);
        // A click on the section row is expected to start practice with TYPE_1 and the section's
        // id "jd0101".
        later.performItemClick(later.getChildAt(1), 1, 0);
        Intent practice = Shadows.shadowOf(again).getNextStartedActivity();
        assertEquals(Arrays.asList(AppConfig.TYPE_1, "jd0101"), Arrays.asList(practice.getStringExtra(AppConfig.TYPE), practice.getStringExtra("OID")));

        later.getChildAt(1).findViewById(R.id.rb_right).performClick();
        SubjectActivity errorPaper = Papers.open(TestSupport.next(again, SubjectActivity.class));
        // The practice paper is flagged as an error paper that has not been done, and holds the
        // one remaining question.
        ZhangJIeBean section = (ZhangJIeBean) errorPaper.getIntent().getSerializableExtra("ZhangJIeBean");
        assertTrue(section.isError && !section.isZuo);
        assertEquals("1", text(errorPaper, R.id.tv_zong));
        tap(errorPaper, 0, 3);
        leave(errorPaper);
        // Leaving the error paper hands in the answer and is expected to toast success.
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // The toolbar's right button removes all errors after the 是 confirmation. A fresh screen
        // then shows zero in both chapters.
        again.getToolBar().getView().findViewById(R.id.top_bar_right).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是");
        TestSupport.waitUntil(() -> !TestSupport.texts(later).contains("1题"));
        assertEquals(Arrays.asList("第一章 资产", "0题", "第二章 负债", "0题"), TestSupport.texts(rows(
                Robolectric.buildActivity(QuestionErrorActivity.class, errors(true)).setup().get(), "0题")));
    }

    @Test
    public void removeAllBeforeMyErrorsHaveLoadedAsksNothing() {
        QuestionErrorActivity errors = Robolectric.buildActivity(QuestionErrorActivity.class, errors(true)).setup().get();
        // Nothing has loaded yet, so clicking remove-all is expected to show no new dialog: the
        // latest dialog stays the same object.
        Dialog before = ShadowDialog.getLatestDialog();
        errors.getToolBar().getView().findViewById(R.id.top_bar_right).performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());
        server.stop(); // the account page's list then never loads
        ErrorFavoritesActivity account = Robolectric.buildActivity(ErrorFavoritesActivity.class).setup().get();
        // Gives the account page's failed load time to settle before its own remove-all is tried.
        Papers.settle(500);
        before = ShadowDialog.getLatestDialog();
        account.findViewById(R.id.t_right).performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFavouriteAddedWhileAnsweringIsListedUnderMyFavourites() {
        SubjectActivity paper = Papers.chapterPaper("jd0101");
        page(paper, 0);
        // Favouriting the first page's question is expected to toast 收藏成功 once the server
        // confirms.
        paper.findViewById(R.id.iv_collection).performClick();
        TestSupport.waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        // errors(false) opens the favourites view of the same screen, titled 我的收藏.
        QuestionErrorActivity favourites = Robolectric.buildActivity(QuestionErrorActivity.class, errors(false)).setup().get();
        ExpandableListView rows = rows(favourites, "1题");
        assertTrue(TestSupport.texts(favourites.getToolBar().getView()).contains("我的收藏"));
        expand(rows);
        assertEquals(Arrays.asList("第一节 货币资金", "1题", "浏览收藏", "练习收藏"), TestSupport.texts(rows.getChildAt(1)));

        // Remove-all on favourites confirms with 是, toasts the un-favourite message, and leaves
        // both chapters at zero.
        favourites.getToolBar().getView().findViewById(R.id.top_bar_right).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是");
        TestSupport.waitUntil(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("第一章 资产", "0题", "第二章 负债", "0题"), TestSupport.texts(rows(
                Robolectric.buildActivity(QuestionErrorActivity.class, errors(false)).setup().get(), "0题")));
    }

    @Test
    public void myErrorsAndFavouritesShowOneListAfterTheScreenIsRecreated() {
        ActivityController<ErrorFavoritesActivity> screen = Robolectric.buildActivity(ErrorFavoritesActivity.class).setup();
        // Switches to the favourites tab before recreating. After recreation my_content is
        // expected to hold exactly one child, so the lists do not stack.
        click(screen.get().findViewById(R.id.tl_1), "我的收藏");
        screen.recreate();
        ViewGroup content = (ViewGroup) screen.get().findViewById(R.id.my_content);
        Papers.settle(300);
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void myTasksShowsTheValidAndTheExpiredTasksInTheirTabs() {
        MyTaskActivity tasks = Robolectric.buildActivity(MyTaskActivity.class).setup().get();
        View shown = tasks.findViewById(R.id.my_content);
        // Six texts are two valid tasks of three lines each: title, due date and publisher.
        TestSupport.waitUntil(() -> TestSupport.texts(shown).size() == 6);
        assertEquals(Arrays.asList("完成第一章 资产 的全部章节练习", "完成时间：2099-12-31", "发布人：王老师",
                "完成 初级会计实务 模拟试卷（一）", "完成时间：2099-06-30", "发布人：王老师"), TestSupport.texts(shown));

        click(tasks.findViewById(R.id.tl_1), "过期");
        TestSupport.waitUntil(() -> TestSupport.texts(shown).contains("完成时间：2016-03-15"));
        assertEquals(Arrays.asList("复习第二章 负债 的错题", "完成时间：2016-03-15", "发布人：李老师",
                "完成第一节 货币资金 章节练习", "完成时间：2016-01-20", "发布人：李老师"), TestSupport.texts(shown));
        // The expired tab's list is the second child of my_content. Clicking its first row is
        // expected to open a detail dialog.
        AdapterView<?> expired = (AdapterView<?>) ((ViewGroup) shown).getChildAt(1).findViewById(R.id.mListView);
        expired.performItemClick(expired.getChildAt(0), 0, 0);
        assertEquals(Arrays.asList("查看任务", "任务内容:", "复习第二章 负债 的错题", "完成时间:", "2016-03-15", "知道了"),
                TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    @Test
    public void myQuestionsListsAnAskedQuestionAndItsSearchFiltersIt() {
        SubjectActivity paper = Papers.chapterPaper("jd0101");
        BaseSubView first = page(paper, 0);
        for (String ask : new String[]{"为什么不能用现金偿还借款？", "银行存款如何核对？"}) {
            // Each question is asked through the page's dialog, and the test waits until it
            // appears in the page's layout_jiexi before asking the next.
            first.findViewById(R.id.btn_tiwen).performClick();
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_pwd)).setText(ask);
            click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我要提问");
            TestSupport.waitUntil(() -> TestSupport.texts(first.findViewById(R.id.layout_jiexi)).contains(ask));
        }

        QuestionsActivity questions = Robolectric.buildActivity(QuestionsActivity.class).setup().get();
        AdapterView<?> list = (AdapterView<?>) questions.findViewById(R.id.mLoadingMoreListView);
        // Each row gives three texts (question, time, status), so indices 0 and 2 belong to the
        // first row and 3 and 5 to the second. The later question is expected first.
        TestSupport.waitUntil(() -> list.getChildCount() == 2);
        List<String> rows = TestSupport.texts(list);
        assertEquals(Arrays.asList("银行存款如何核对？", "未回复", "为什么不能用现金偿还借款？", "未回复"),
                Arrays.asList(rows.get(0), rows.get(2), rows.get(3), rows.get(5)));
        // The submit time starts with today's date in yyyy-MM-dd form.
        assertTrue(rows.get(1).startsWith("提交时间：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date())));

        View search = questions.getToolBar().getView().findViewById(R.id.top_bar_right);
        // The first click opens a search field as the last child of the toolbar's centre layout.
        // The second click runs the query, leaving the one question that contains "现金".
        search.performClick();
        ViewGroup bar = questions.getToolBar().getCenterLayout();
        ((EditText) bar.getChildAt(bar.getChildCount() - 1)).setText("现金");
        search.performClick();
        TestSupport.waitUntil(() -> list.getChildCount() == 1);
        assertEquals("为什么不能用现金偿还借款？", TestSupport.texts(list).get(0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(Arrays.asList("查看提问", "提问内容:", "为什么不能用现金偿还借款？", "老师回复:", "知道了"),
                TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));

        // Turning off isKG on the shared user data is expected to make a new questions screen show
        // the 未开启提问 text.
        UserInfoManager.getInstance().getUserData().isKG = 0;
        QuestionsActivity closed = Robolectric.buildActivity(QuestionsActivity.class).setup().get();
        assertTrue(TestSupport.texts(closed.getWindow().getDecorView()).contains("未开启提问"));
    }

    @Test
    public void abilityAssessmentShowsTheFiguresOfTheAnswersAndAPointPerMockExam() {
        SubjectActivity paper = Papers.chapterPaper("jd0101");
        // Option 0 on each page gives one right and one wrong answer.
        tap(paper, 0, 0);
        tap(paper, 1, 0);
        leave(paper);
        KaoActivity kao = Robolectric.buildActivity(KaoActivity.class).setup().get();
        AdapterView<?> mocks = (AdapterView<?>) kao.findViewById(R.id.mListView);
        TestSupport.waitUntil(() -> mocks.getChildCount() > 0);
        mocks.performItemClick(mocks.getChildAt(0), 0, 0);
        // A mock paper from KaoActivity is answered and handed in through its answer card, so the
        // line chart gets one point.
        SubjectActivity mock = Papers.open(TestSupport.next(kao, SubjectActivity.class));
        tap(mock, 0, 0);
        mock.findViewById(R.id.iv_kp).performClick();
        PaPianActivity card = TestSupport.next(mock, PaPianActivity.class);
        TestSupport.waitUntil(() -> ((ViewGroup) card.findViewById(R.id.layout_kapian)).getChildCount() > 0);
        card.findViewById(R.id.btn_ok).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        SubjectResultActivity result = TestSupport.next(card, SubjectResultActivity.class);

        // Two questions answered (one right) of the 24 in the subject's chapters, special and mock papers.
        NLActivity nl = Robolectric.buildActivity(NLActivity.class).setup().get();
        View grid = nl.findViewById(R.id.mGridView);
        TestSupport.waitUntil(() -> TestSupport.texts(grid).size() == 8);
        // Four value and label pairs: 2 of 24 answered gives 8.3% done, and 1 of 2 right gives
        // 50.0% correct.
        assertEquals(Arrays.asList("00:00:00", "答题总时长", "2", "答题总量", "8.3%", "完成率", "50.0%", "正确率"),
                TestSupport.texts(grid));
        assertEquals(View.VISIBLE, nl.findViewById(R.id.chart1).getVisibility());
        LineData chart = chartData(nl.findViewById(R.id.chart1));
        // One point dated today, whose value equals the rate shown on the mock's result screen.
        assertEquals(Arrays.asList(new SimpleDateFormat("MM-dd").format(new Date())), chart.getXVals());
        assertEquals(1, chart.getDataSet().getYVals().size());
        assertEquals(Float.parseFloat(text(result, R.id.tv_lv)), chart.getDataSet().getYVals().get(0).getVal(), 0);

        click(nl.findViewById(R.id.tl_1), "知识点");
        TestSupport.waitUntil(() -> nl.findViewById(R.id.listView) != null
                && ((ViewGroup) nl.findViewById(R.id.listView)).getChildCount() > 0);
        ExpandableListView tree = (ExpandableListView) nl.findViewById(R.id.listView);
        // Each row's last percentage equals answered over total in the numbers shown: 2/15 = 13.3%
        // for chapter one, and 0/7 = 0.0% for chapter two.
        assertEquals(Arrays.asList("第一章 资产", "总题数：15", "答题数：2", "答对题数：1", "正确率", "50.0%", "置信度", "13.3%",
                "第二章 负债", "总题数：7", "答题数：0", "答对题数：0", "正确率", "0.0%", "置信度", "0.0%"), TestSupport.texts(tree));
        tree.performItemClick(tree.getChildAt(0), 0, 0);
        TestSupport.waitUntil(() -> tree.getChildCount() > 1);
        View section = tree.getChildAt(1);
        // Likewise 2/11 = 18.2% for the section.
        assertEquals(Arrays.asList("第一节 货币资金", "总题数：11", "答题数：2", "答对题数：1", "正确率", "50.0%", "置信度", "18.2%"),
                TestSupport.texts(section));
        // Clicking the section expands its points. Texts 8 to 15 are the first point (2/5 =
        // 40.0%), and 32 texts make four rows of eight.
        section.performClick();
        assertEquals(Arrays.asList("库存现金的管理与清查", "总题数：5", "答题数：2", "答对题数：1", "正确率", "50.0%", "置信度", "40.0%"),
                TestSupport.texts(section).subList(8, 16));
        assertEquals(32, TestSupport.texts(section).size());
    }

    private static Intent errors(boolean bool) {
        // true opens the errors view and false the favourites view.
        return new Intent(MyApplication.getInstance(), QuestionErrorActivity.class).putExtra("bool", bool);
    }

    /** Taps an option of the page's choice question and lets the grading settle. */
    private static void tap(Activity paper, int index, int option) {
        // page(paper, index) gives the page's view. Papers.tap then answers on that view.
        Papers.tap(page(paper, index), option);
    }

    /** Leaves a paper through its back button and 下次再做, which sends the answers given. */
    private static void leave(SubjectActivity paper) {
        paper.findViewById(R.id.iv_backs).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "下次再做");
        // The wait holds until the paper finishes, so its answers have been sent before callers
        // open the list screens.
        TestSupport.waitUntil(paper::isFinishing);
    }

    /** The chapter list of the errors/favourites screen once it shows the text. */
    private static ExpandableListView rows(Activity screen, String shown) {
        ExpandableListView rows = (ExpandableListView) screen.findViewById(R.id.listView);
        // Waits until the text appears, so callers get the list after the load that matters.
        TestSupport.waitUntil(() -> TestSupport.texts(rows).contains(shown));
        return rows;
    }

    private static void expand(ExpandableListView rows) {
        // Clicking group 0 expands the first chapter. The wait for four rows means the section row
        // sits at index 1.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        TestSupport.waitUntil(() -> rows.getChildCount() == 4);
    }

    /** The data the chart stand-in draws (it has no getter: DTFragment only sets it). */
    private static LineData chartData(View chart) {
        try {
            // Reads the chart's private mData field. A missing field becomes an AssertionError, so
            // the test fails instead of erroring.
            Field data = LineChart.class.getDeclaredField("mData");
            data.setAccessible(true);
            return (LineData) data.get(chart);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

}
