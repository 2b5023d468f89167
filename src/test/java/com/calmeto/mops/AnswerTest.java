/*
 * Robolectric tests that drive the answering screens through their views and check what gets
 * graded and stored. Before each test an ExamServer is started through TestSupport.boot and a
 * licensed login is made; after each test the server is stopped. The tests open a chapter paper,
 * turn to pages, tap options, fill fields and press dialog buttons with the Papers and TestSupport
 * helpers. They then assert on each page's QuestionGroup and on the activities that start next.
 * The private helpers at the end pick journal accounts from the accounts dialog, wait before
 * reading the grading state, and find the review view on screen.
 */
package com.calmeto.mops;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calmeto.mops.common.AppConfig;
import com.calmeto.mops.common.MyApplication;
import com.calmeto.mops.common.QuestionTypeManager;
import com.calmeto.mops.common.UserInfoManager;
import com.calmeto.mops.manager.db.bean.QuestionGroup;
import com.calmeto.mops.manager.model.SubjectResult;
import com.calmeto.mops.manager.response.AnswerResult;
import com.calmeto.mops.ui.activitys.DipActivity;
import com.calmeto.mops.ui.activitys.ZhangActivity;
import com.calmeto.mops.ui.activitys.subject.PaPianActivity;
import com.calmeto.mops.ui.activitys.subject.SubjectActivity;
import com.calmeto.mops.ui.activitys.subject.SubjectBrowseActivity;
import com.calmeto.mops.ui.activitys.subject.SubjectResultActivity;
import com.calmeto.mops.ui.base.BaseSubView;
import com.calmeto.mops.utils.SharedPreferencesUtil;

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

import java.util.Arrays;
import java.util.List;

import examserver.ExamServer;

import static com.calmeto.mops.Papers.clickDialog;
import static com.calmeto.mops.Papers.page;
import static com.calmeto.mops.Papers.tap;
import static com.calmeto.mops.Papers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnswerTest {

    /**
     * setUp creates a new one for each test and tearDown stops it.
     */
    private ExamServer server;

    @Before
    public void setUp() {
        server = TestSupport.boot();
        TestSupport.loginLicensed();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void chapterPracticeSendsTheAnswersAndShowsTheResult() {
        // setup() takes the activity through create, start and resume; the controller is kept so
        // the test can pause and resume the home screen at the end.
        ActivityController<ZhangActivity> home = Robolectric.buildActivity(ZhangActivity.class,
                new Intent(MyApplication.getInstance(), ZhangActivity.class)).setup();
        ZhangActivity zhang = home.get();
        ExpandableListView chapters = (ExpandableListView) zhang.findViewById(R.id.listView);
        // The chapter list fills in later, so the test waits for the second chapter's count before
        // it reads the whole list.
        TestSupport.waitUntil(() -> TestSupport.texts(chapters).contains("0/7题"));
        assertEquals(Arrays.asList("第一章 资产", "0/15题", "正确率：0.0%", "第二章 负债", "0/7题", "正确率：0.0%"),
                TestSupport.texts(chapters));
        // Clicking group 0 expands the first chapter; waiting for four visible rows shows the
        // expansion has been drawn, and row 1 is then the first section.
        chapters.performItemClick(chapters.getChildAt(0), 0, 0);
        TestSupport.waitUntil(() -> chapters.getChildCount() == 4);
        assertEquals(Arrays.asList("第一节 货币资金", "0/11题", "正确率：0.0%"), TestSupport.texts(chapters.getChildAt(1)));

        // Clicking the section at flat position 1 opens its paper; the intent carries the
        // chapter-practice type and the section id jd0101.
        chapters.performItemClick(chapters.getChildAt(1), 1, 0);
        SubjectActivity paper = TestSupport.next(zhang, SubjectActivity.class);
        assertEquals(AppConfig.TYPE_1, paper.getIntent().getStringExtra(AppConfig.TYPE));
        assertEquals("jd0101", paper.getIntent().getStringExtra("OID"));
        // DipActivity opens over the paper first; closing it stores "dip" under the "dip" key in
        // shared preferences.
        DipActivity dip = TestSupport.next(paper, DipActivity.class);
        dip.findViewById(R.id.btn_close).performClick();
        assertEquals("dip", SharedPreferencesUtil.getString(dip, "dip"));
        // tv_zong shows 11 questions, the same as the section's 0/11.
        assertEquals("11", text(paper, R.id.tv_zong));

        ViewPager pager = (ViewPager) paper.findViewById(R.id.mViewPager);
        // Tapping option 0 on the single-choice page records A and turns the pager on by one, to
        // item 1.
        BaseSubView single = page(paper, 0);
        tap(single, 0);
        assertTrue(TestSupport.texts(single).containsAll(Arrays.asList("A", "库存现金的管理与清查")));
        assertEquals(1, pager.getCurrentItem());
        // The multiple-choice page does not move on when an option is ticked; only btn_sub sends
        // the answer and turns the pager to item 2.
        BaseSubView multiple = page(paper, 2);
        tap(multiple, 0);
        multiple.findViewById(R.id.btn_sub).performClick();
        assertEquals(2, pager.getCurrentItem());

        paper.findViewById(R.id.iv_kp).performClick();
        PaPianActivity card = TestSupport.next(paper, PaPianActivity.class);
        // The card is waited on until its question numbers are drawn, up to 11.
        TestSupport.waitUntil(() -> TestSupport.texts(card.findViewById(R.id.layout_kapian)).contains("11"));
        card.findViewById(R.id.btn_ok).performClick();
        // Handing in with 2 of 11 answered warns that 9 are left; 确定 goes on to the result.
        assertEquals("您还有9道题未作答，确定结束答题吗？", clickDialog("确定").get(0));
        SubjectResultActivity result = TestSupport.next(card, SubjectResultActivity.class);
        // Result: 11 total, 1 right (the single choice), 1 wrong (the multiple choice with only A
        // ticked), 9 unanswered, and 50% as 1 right out of 2 answered.
        assertEquals(Arrays.asList("11", "1", "1", "9", "50%"), Arrays.asList(text(result, R.id.tv_count),
                text(result, R.id.tv_ok), text(result, R.id.tv_error), text(result, R.id.tv_wei), text(result, R.id.tv_lv)));
        assertEquals(Arrays.asList("单项选择题", "1/1", "100%", "多项选择题", "0/1", "0%"),
                TestSupport.texts(result.findViewById(R.id.layout_ti)).subList(0, 6));
        assertNotNull(((AnswerResult) result.getIntent().getSerializableExtra("answer")).paperUserId);

        // Pausing and resuming the home screen has to refresh it: the first chapter then shows 2
        // of 15 answered at 50.0%.
        home.pause().resume();
        TestSupport.waitUntil(() -> TestSupport.texts(chapters).containsAll(Arrays.asList("2/15题", "正确率：50.0%")));
    }

    @Test
    public void eachQuestionTypeIsGradedAgainstTheBanksAnswer() {
        SubjectActivity paper = Papers.chapterPaper("jd0101");
        BaseSubView judgement = page(paper, 4);
        // Option 1 on the judgement page is graded right and stored as "0".
        tap(judgement, 1);
        assertGraded(judgement, true, "0");

        BaseSubView typed = page(paper, 5);
        // Submitting an empty amount brings up the 请输入正确的金额 toast; the amount is then typed and
        // submitted again.
        typed.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        ((EditText) typed.findViewById(R.id.edt_name)).setText("79000");
        typed.findViewById(R.id.btn_submit).performClick();
        assertGraded(typed, true, "79000");

        BaseSubView journal = page(paper, 6);
        ViewGroup rows = (ViewGroup) journal.findViewById(R.id.mListView);
        // Accounts are picked first, so the empty amounts trigger the 请输入金额 toast. Once filled,
        // each row is stored as side, account and amount, ending in ；, with the row order kept.
        pick(rows.getChildAt(0), "待处理财产损溢");
        pick(rows.getChildAt(1), "库存现金");
        journal.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_money)).setText("200");
        ((EditText) rows.getChildAt(1).findViewById(R.id.et_money)).setText("200");
        journal.findViewById(R.id.btn_submit).performClick();
        assertGraded(journal, true, "借,待处理财产损溢,200；贷,库存现金,200；");

        BaseSubView selfCheck = page(paper, 7);
        // Option 1 on the self-check page is graded wrong and stored as 不会做.
        tap(selfCheck, 1);
        assertGraded(selfCheck, false, "不会做");

        // Case analysis: each sub-question earns its share (6 points / 3) of the group.
        BaseSubView analysis = page(paper, 8);
        // The inner pager has been laid out with real height, so its sub-question pages can be
        // used.
        assertTrue(analysis.findViewById(R.id.viewPager).getHeight() > 0);
        tap(sub(analysis, 0), 1);
        BaseSubView multiple = sub(analysis, 1);
        tap(multiple, 0);
        multiple.findViewById(R.id.btn_sub).performClick();
        tap(sub(analysis, 2), 0);
        // Sub-answers are joined with ∠ in sub-question order. The group is wrong overall, yet
        // iScore 4.0 means two of the three shares were earned.
        assertGraded(analysis, false, "B∠A∠1");
        assertEquals(4.0, analysis.getGroup().iScore, 0);

        // A journal entry with debit and credit swapped, and a wrong amount, earn nothing.
        BaseSubView caseGroup = page(paper, 9);
        BaseSubView entry = sub(caseGroup, 0);
        rows = (ViewGroup) entry.findViewById(R.id.mListView);
        pick(rows.getChildAt(0), "其他货币资金");
        pick(rows.getChildAt(1), "银行存款");
        // Each click flips that row's side, so row 0 goes from 借 to 贷 and row 1 from 贷 to 借, as
        // the stored answer shows.
        for (int i = 0; i < 2; i++) {
            rows.getChildAt(i).findViewById(R.id.mSwitchButton).performClick();
            ((EditText) rows.getChildAt(i).findViewById(R.id.et_money)).setText("60000");
        }
        entry.findViewById(R.id.btn_submit).performClick();
        assertGraded(entry, false, "贷,其他货币资金,60000；借,银行存款,60000；");
        BaseSubView amount = sub(caseGroup, 1);
        ((EditText) amount.findViewById(R.id.edt_name)).setText("6000");
        amount.findViewById(R.id.btn_submit).performClick();
        // The group answer joins the entry's answer and the amount with ∠; with both sub-questions
        // wrong, iScore is 0.
        assertGraded(caseGroup, false, "贷,其他货币资金,60000；借,银行存款,60000；∠6000");
        assertEquals(0.0, caseGroup.getGroup().iScore, 0);

        BaseSubView items = page(paper, 10);
        for (int i = 0; i < 2; i++) {
            BaseSubView item = sub(items, i);
            // The first sub-question ticks options 0, 1 and 3 and the second ticks 0, giving A|B|D
            // and A; both are right, so the group scores 4.0.
            for (int pos : i == 0 ? new int[]{0, 1, 3} : new int[]{0}) {
                tap(item, pos);
            }
            item.findViewById(R.id.btn_sub).performClick();
        }
        assertGraded(items, true, "A|B|D∠A");
        assertEquals(4.0, items.getGroup().iScore, 0);

        // Right on the last page: the paper offers to hand in, and the result screen gets the attempt.
        assertEquals("您还有4道题未作答，确定结束答题吗？", clickDialog("确定").get(0));
        SubjectResultActivity result = TestSupport.next(paper, SubjectResultActivity.class);
        assertEquals(Arrays.asList("4", "3"), Arrays.asList(text(result, R.id.tv_ok), text(result, R.id.tv_error)));
        assertNotNull(((AnswerResult) result.getIntent().getSerializableExtra("answer")).paperUserId);
    }

    @Test
    public void aTickedOptionStaysTickedWhenTheOptionsAreRedrawn() {
        BaseSubView multiple = page(Papers.chapterPaper("jd0101"), 2);
        tap(multiple, 0);
        AdapterView<?> options = (AdapterView<?>) multiple.findViewById(R.id.mGridView);
        ((BaseAdapter) options.getAdapter()).notifyDataSetChanged();
        // The rows are given time to rebind before the checkbox is read; the answer sent
        // afterwards is still A.
        Papers.settle(100);
        assertTrue(((CheckBox) options.getChildAt(0).findViewById(R.id.cb_item)).isChecked());
        multiple.findViewById(R.id.btn_sub).performClick();
        assertGraded(multiple, false, "A");
    }

    @Test
    public void theAccountsPickerTakesNoAccountThatHasSubAccounts() {
        View row = ((ViewGroup) page(Papers.chapterPaper("jd0101"), 6).findViewById(R.id.mListView)).getChildAt(0);
        choose(row, "应付职工薪酬");
        // The absence of a name cannot be waited on with waitUntil, so a fixed settle gives the
        // dialog time to act before the row is checked.
        Papers.settle(300);
        assertFalse(TestSupport.texts(row).contains("应付职工薪酬"));
    }

    @Test
    public void aQuestionOfATypeWithoutItsOwnViewCanBeTurnedToAgain() {
        // A bare QuestionGroup of type TYPE_BB with no other data; two onResume calls in a row
        // must not fail, and they leave status true.
        QuestionGroup report = new QuestionGroup();
        report.uQuestionType = AppConfig.TYPE_BB;
        BaseSubView page = new BaseSubView(MyApplication.getInstance(), report);
        page.onResume();
        page.onResume();
        assertTrue(report.status);
    }

    @Test
    public void anUnfinishedPaperResumesWhereItStopped() {
        SubjectActivity paper = Papers.chapterPaper("jd0101");
        tap(page(paper, 0), 0);
        tap(page(paper, 1), 0);
        paper.findViewById(R.id.iv_collection).performClick();
        TestSupport.waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        paper.findViewById(R.id.iv_backs).performClick();
        // Leaving an unfinished paper asks first; 下次再做 saves the answers and closes the screen.
        assertEquals("您还没有交卷，确定要离开吗？", clickDialog("下次再做").get(0));
        TestSupport.waitUntil(paper::isFinishing);
        assertEquals("答题记录已保存，下次可继续作答", ShadowToast.getTextOfLatestToast());

        SubjectActivity again = Papers.chapterPaper("jd0101");
        // Reopening the same paper shows the resume notice and restores pager item 2, shown as
        // question 3 because tv_dq counts from 1.
        assertEquals("您这套试卷上次没做完，请继续作答", TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0));
        assertEquals(2, ((ViewPager) again.findViewById(R.id.mViewPager)).getCurrentItem());
        assertEquals("3", text(again, R.id.tv_dq));
        List<QuestionGroup> groups = QuestionTypeManager.getInstance().getGroups();
        // Restored from the saved record: group 0 answered right, group 1 answered wrong and
        // favourited, group 2 unanswered.
        assertTrue(groups.get(0).isZ && groups.get(0).isOK && !groups.get(0).isCollection);
        assertTrue(groups.get(1).isZ && !groups.get(1).isOK && groups.get(1).isCollection);
        assertFalse(groups.get(2).isZ);
    }

    @Test
    public void aPaperScreenOpenedAgainForAnotherPaperLoadsThatPaper() {
        Intent first = new Intent(MyApplication.getInstance(), SubjectActivity.class)
                .putExtra(AppConfig.TYPE, AppConfig.TYPE_1).putExtra("OID", "jd0101");
        ActivityController<SubjectActivity> paper = Robolectric.buildActivity(SubjectActivity.class, first).setup();
        Papers.open(paper.get());
        // The same activity instance receives a new intent for jd0102; after it opens, the 4
        // questions shown replace jd0101's 11.
        paper.newIntent(new Intent(first).putExtra("OID", "jd0102"));
        Papers.open(paper.get());
        assertEquals("4", text(paper.get(), R.id.tv_zong));
    }

    @Test
    public void reviewShowsEveryQuestionOrOnlyTheWrongOnes() {
        SubjectActivity paper = Papers.chapterPaper("jd0101");
        // Option 1 is picked on both of the first two pages; the review later shows that the
        // second of these is the one answered wrong.
        tap(page(paper, 0), 1);
        tap(page(paper, 1), 1);
        paper.findViewById(R.id.iv_kp).performClick();
        PaPianActivity card = TestSupport.next(paper, PaPianActivity.class);
        TestSupport.waitUntil(() -> card.findViewById(R.id.layout_kapian) != null
                && ((ViewGroup) card.findViewById(R.id.layout_kapian)).getChildCount() > 0);
        card.findViewById(R.id.btn_ok).performClick();
        clickDialog("确定");
        SubjectResultActivity result = TestSupport.next(card, SubjectResultActivity.class);
        result.findViewById(R.id.btn_ok).performClick();
        SubjectBrowseActivity browse = TestSupport.next(result, SubjectBrowseActivity.class);
        TestSupport.waitUntil(() -> shown(browse) != null && "11".equals(text(shown(browse), R.id.tv_zong)));

        // The top-bar button switches to wrong answers only; its label then offers 查看全部 to switch
        // back, and the count drops to 1.
        browse.getToolBar().getView().findViewById(R.id.top_bar_right).performClick();
        TextView right = (TextView) browse.getToolBar().getView().findViewById(R.id.top_bar_right_text);
        assertEquals("查看全部", right.getText().toString());
        TestSupport.waitUntil(() -> "1".equals(text(shown(browse), R.id.tv_zong)));
        View wrongOnly = shown(browse);
        BaseSubView only = (BaseSubView) ((ViewGroup) wrongOnly.findViewById(R.id.mViewPager)).getChildAt(0);
        // Only qg01 is left, and its texts include B.购买大宗原材料 and A.
        assertEquals("qg01", only.getGroup().oid);
        assertTrue(TestSupport.texts(only).containsAll(Arrays.asList("B.购买大宗原材料", "A")));

        wrongOnly.findViewById(R.id.iv_kp).performClick();
        // The card opened from the wrong-only review carries the paper id sj0101 and statusError
        // true.
        Intent cardIntent = Shadows.shadowOf(browse).getNextStartedActivity();
        assertEquals("sj0101", cardIntent.getStringExtra("OID"));
        assertTrue(cardIntent.getBooleanExtra("statusError", false));
    }

    @Test
    public void favouriteAskingAndTheRestDialogOnAQuestion() {
        SubjectActivity paper = Papers.chapterPaper("jd0101");
        BaseSubView first = page(paper, 0);
        paper.findViewById(R.id.iv_collection).performClick();
        // Each tap on the favourite icon flips isCollection; it is waited on because the change
        // does not happen at once.
        TestSupport.waitUntil(() -> first.getGroup().isCollection);
        paper.findViewById(R.id.iv_collection).performClick();
        TestSupport.waitUntil(() -> !first.getGroup().isCollection);
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());

        first.findViewById(R.id.btn_tiwen).performClick();
        EditText ask = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_pwd);
        // Asking with an empty field brings up the 请输入 toast. With text, one row marked 未回复 is
        // added under the question, and tapping that row opens a dialog showing the question and
        // 老师回复:.
        clickDialog("我要提问");
        assertEquals("请输入", ShadowToast.getTextOfLatestToast());
        ask.setText("为什么不能用现金偿还借款？");
        clickDialog("我要提问");
        ViewGroup asked = (ViewGroup) first.findViewById(R.id.layout_jiexi);
        TestSupport.waitUntil(() -> asked.getChildCount() == 1);
        assertEquals(Arrays.asList("为什么不能用现金偿还借款？", "未回复"), TestSupport.texts(asked));
        asked.getChildAt(0).performClick();
        assertTrue(TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .containsAll(Arrays.asList("为什么不能用现金偿还借款？", "老师回复:")));

        paper.findViewById(R.id.layout_time).performClick();
        // Tapping the timer shows the progress dialog; isPause is still true after 继续做题 is
        // pressed.
        assertEquals("共11道题，您已完成0道，\n 剩余11道未作答。", clickDialog("继续做题").get(0));
        assertTrue(paper.isPause);

        UserInfoManager.getInstance().getUserData().isKG = 0;
        // After isKG is set to 0, page 1's ask button is hidden.
        assertEquals(View.GONE, page(paper, 1).findViewById(R.id.btn_tiwen).getVisibility());
    }

    private static BaseSubView sub(BaseSubView group, int index) {
        return page((View) group, index);
    }

    /** Picks an account for a journal row in the accounts dialog and confirms it. */
    private static void pick(View row, String account) {
        choose(row, account);
        TestSupport.waitUntil(() -> TestSupport.texts(row).contains(account));
    }

    /** Taps an account of the accounts dialog of a journal row and presses confirm. */
    private static void choose(View row, String account) {
        row.findViewById(R.id.btn_text).performClick();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ExpandableListView tree = (ExpandableListView) dialog.findViewById(R.id.mAnimatedExpandableListView);
        // Checks every group and child for the account name. On a match it expands the group so
        // the row exists, turns the packed position into a flat one and subtracts the first
        // visible position to find the row view. Example: group 0, child 2 gives flat 3 (group row
        // 0, children 1 to 3), and with the first visible position 0 that is view 3.
        for (int g = 0; g < tree.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < tree.getExpandableListAdapter().getChildrenCount(g); c++) {
                if (((SubjectResult) tree.getExpandableListAdapter().getChild(g, c)).AccountsName.equals(account)) {
                    tree.expandGroup(g);
                    TestSupport.waitUntil(() -> tree.getChildCount() > 0);
                    int flat = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    tree.performItemClick(tree.getChildAt(flat - tree.getFirstVisiblePosition()), flat, 0);
                }
            }
        }
        // Confirm is pressed whether or not a match was found.
        dialog.findViewById(R.id.top_bar_right).performClick();
    }

    private static void assertGraded(BaseSubView page, boolean right, String answer) {
        // Waits a fixed 300 ms so the grading set off by the last action has time to land, then
        // checks isZ, isOK and the stored answer.
        long end = System.currentTimeMillis() + 300;
        TestSupport.waitUntil(() -> System.currentTimeMillis() > end);
        assertTrue(page.getGroup().isZ);
        assertEquals(right, page.getGroup().isOK);
        assertEquals(answer, page.getGroup().myAnswer);
    }

    /** The review fragment on screen, or null before one is. */
    private static View shown(SubjectBrowseActivity browse) {
        // Returns the first visible child of my_content. Hidden children are skipped, so the view
        // returned changes when the review switches between all questions and wrong ones only.
        ViewGroup content = (ViewGroup) browse.findViewById(R.id.my_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
                return content.getChildAt(i);
            }
        }
        return null;
    }
}
