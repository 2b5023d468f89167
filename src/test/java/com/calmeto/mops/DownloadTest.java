/*
 * Drives the exam-bank download flow through Robolectric against the ExamServer that
 * TestSupport.boot() returns. Each test logs a licensed user in, opens a screen, waits for the
 * bank list the screen fetched and enables every bank, then picks a bank with checkQuesion. The
 * helper answer clicks through the app's two-button prompts in the order they appear: the download
 * prompt, then the mobile-data warning when the network is not Wi-Fi. The tests then check the
 * FileDownloadDialog, the cached file and the database DBManager opens, with the network state set
 * through the ConnectivityManager shadow.
 */
package com.calmeto.mops;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calmeto.mops.common.MyApplication;
import com.calmeto.mops.manager.db.DBManager;
import com.calmeto.mops.manager.db.dao.ChapterInfoDAO;
import com.calmeto.mops.manager.response.HomeQuestionResult.TypeBean;
import com.calmeto.mops.ui.activitys.QuestionTypeActivity;
import com.calmeto.mops.utils.FileDownloadDialog;
import com.calmeto.mops.utils.SharedPreferencesUtil;
import com.calmeto.mops.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import examserver.ExamServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Text of the prompt shown when a bank has no local data; answer looks for it among the
     * dialog's texts.
     */
    private static final String PROMPT = "本地暂无试卷等数据，\n如有学习需要，请先下载。";
    /**
     * Text of the warning shown before a download over mobile data; tests that keep the default
     * network answer it, and the one that switches to Wi-Fi does not.
     */
    private static final String MOBILE = "您正在使用手机流量，确定要继续下载吗？";

    private ExamServer server;

    @Before
    public void setUp() {
        // A fresh server for each test; tearDown stops it, and aDownloadThatFailsClosesItsDialog
        // stops it early.
        server = TestSupport.boot();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs zhangsan in, gives him the licence the server refuses and opens the screen. */
    private <T extends Activity> T open(Class<T> screen) {
        TestSupport.loginLicensed();
        // setup() takes the activity through create, start and resume before it is returned; the
        // bank list may still be arriving, which banks waits for.
        return Robolectric.buildActivity(screen, new Intent(MyApplication.getInstance(), screen)).setup().get();
    }

    /** The exam types the screen got from the server, enabled (DBIsUse "1") as a licensed reply has them. */
    @SuppressWarnings("unchecked")
    private static List<TypeBean> banks(Activity screen) throws ReflectiveOperationException {
        // The list is private to the screen, so it is read by reflection; getDeclaredField looks
        // only at the screen's own class, not its superclasses.
        Field list = screen.getClass().getDeclaredField("exmTypelist");
        list.setAccessible(true);
        // The field stays null until the list is in; waitUntil polls until it is set, and an
        // access failure ends the test as an AssertionError.
        TestSupport.waitUntil(() -> {
            try {
                return list.get(screen) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        List<TypeBean> banks = (List<TypeBean>) list.get(screen);
        // The entries are the screen's own objects, so enabling them here changes what
        // checkQuesion sees for each bank.
        for (TypeBean bank : banks) {
            bank.DBIsUse = "1";
        }
        return banks;
    }

    /** Checks the prompt on top asks the question, and answers it with its first or second button. */
    private static void answer(String question, boolean first) {
        // Takes the most recent AlertDialog; if no new prompt opened, this is the one already
        // dismissed, and the isShowing check fails.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertTrue(TestSupport.texts(prompt.getWindow().getDecorView()).contains(question));
        prompt.findViewById(first ? R.id.customdialog_btn1 : R.id.customdialog_btn2).performClick();
        assertFalse(prompt.isShowing());
    }

    /** The bank's file in the cache folder: its exam type, "_", the file name of its URL. */
    private static File cached(TypeBean bank) {
        // Example: Oid "14" and a URL ending in "/a.db" give "14_a.db" under the cache path; a URL
        // with no '/' gives lastIndexOf -1, so the whole URL follows the underscore.
        return new File(MyApplication.getInstance().getFileCachePath(),
                bank.Oid + "_" + bank.DBDownloadURL.substring(bank.DBDownloadURL.lastIndexOf('/') + 1));
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type clears the active network, so the app sees none; otherwise a connected,
        // available network of that type with subtype 0 becomes the active one.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void aBankHeldLocallyOpensAtOnceFromTheDrawer() throws Exception {
        FrameworkActivity frame = open(FrameworkActivity.class);
        banks(frame);
        // Drawer position 1 chooses the bank at index 0 (selected 0); that bank opens with no
        // prompt, and its name is stored under "type".
        shadowOf((ListView) frame.findViewById(R.id.lv_drawer)).performItemClick(1);
        assertEquals(0, frame.selected);
        assertEquals("初级会计职称", SharedPreferencesUtil.getString(frame, "type"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void downloadFromTheBankListReachesFullSizeAndTheBankOpens() throws Exception {
        QuestionTypeActivity types = open(QuestionTypeActivity.class);
        List<TypeBean> banks = banks(types);
        TypeBean bank = banks.get(1);
        assertEquals("14", bank.Oid);
        // Declining the first bank's prompt with its second button must leave the screen ready for
        // the next choice.
        types.checkQuesion(banks.get(0), 0);
        answer(PROMPT, false);

        types.checkQuesion(bank, 1);
        answer(PROMPT, true);
        // The network is left at its default, which is not Wi-Fi, so the mobile-data warning
        // follows the prompt.
        answer(MOBILE, true);
        Dialog down = ShadowDialog.getLatestDialog();
        assertTrue(down instanceof FileDownloadDialog);
        long size = Long.parseLong(bank.DBSize);
        assertTrue(TestSupport.texts(down.getWindow().getDecorView()).contains("大小：" + Utils.getPrintSize(size)));
        // btn_sub closes the dialog while the download goes on; the success toast and the 100%
        // progress text still arrive.
        down.findViewById(R.id.btn_sub).performClick();
        assertFalse(down.isShowing());

        TestSupport.waitUntil(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("100%", ((TextView) down.findViewById(R.id.progress_text)).getText().toString());
        File file = cached(bank);
        assertTrue(file.length() >= size); // opening it adds Android's metadata table
        // The finished bank becomes the database DBManager uses, and it holds chapters for bank 14
        // but none for bank 13.
        assertEquals(file.getPath(), DBManager.getInstance().DB_PATH);
        assertEquals("会计基础", new ChapterInfoDAO().getAllChapterInfo("14").get(0).sName);
        assertTrue(new ChapterInfoDAO().getAllChapterInfo("13").isEmpty());
    }

    @Test
    public void withoutNetworkSettingsAreOfferedAndCancelDeletesTheDownload() throws Exception {
        FrameworkActivity frame = open(FrameworkActivity.class);
        TypeBean bank = banks(frame).get(1);
        // With no active network, the app asks to open the settings instead of downloading.
        network(-1);
        frame.checkQuesion(bank, 1);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络连接不可用，是否进行设置？", shadowOf(settings).getMessage().toString());
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(frame).getNextStartedActivity().getAction());

        network(ConnectivityManager.TYPE_WIFI);
        // Over Wi-Fi the download prompt is the only question; there is no mobile-data warning to
        // answer.
        frame.checkQuesion(bank, 1);
        answer(PROMPT, true);
        Dialog down = ShadowDialog.getLatestDialog();
        assertTrue(down instanceof FileDownloadDialog && down.isShowing());
        // The service is bound and writes the bank; none of its progress has reached the dialog.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        File file = cached(bank);
        // Runs main-looper tasks one at a time until the file exists, failing after 15 seconds;
        // when nothing is queued, the loop sleeps 1 ms instead of spinning.
        long end = System.currentTimeMillis() + 15000;
        while (!file.exists()) {
            assertTrue(System.currentTimeMillis() < end);
            if (main.isIdle()) {
                Thread.sleep(1);
            } else {
                main.runOneTask();
            }
        }
        // Cancel must delete the partial file at once and close the dialog.
        down.findViewById(R.id.btn_cancel).performClick();
        assertFalse(file.exists());
        assertFalse(down.isShowing());
        // Waits 200 ms and drains the main looper so that any write or posted step still in flight
        // runs; the file must not come back.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertFalse(file.exists());
    }

    @Test
    public void aDownloadThatFailsClosesItsDialog() throws Exception {
        FrameworkActivity frame = open(FrameworkActivity.class);
        TypeBean bank = banks(frame).get(1);
        // With the server stopped before the download starts, the dialog must close without
        // leaving a cached file.
        server.stop();
        frame.checkQuesion(bank, 1);
        answer(PROMPT, true);
        answer(MOBILE, true);
        Dialog down = ShadowDialog.getLatestDialog();
        TestSupport.waitUntil(() -> !down.isShowing());
        assertFalse(cached(bank).exists());
    }

    @Test
    public void choosingASecondBankAfterAFirstDownloadsTheSecond() throws Exception {
        FrameworkActivity frame = open(FrameworkActivity.class);
        List<TypeBean> banks = banks(frame);
        // Index 1 goes first, then index 0, so the second download starts only after the first has
        // closed its dialog; each file must match its listed size exactly.
        for (int i : new int[] {1, 0}) {
            TypeBean bank = banks.get(i);
            frame.checkQuesion(bank, i);
            answer(PROMPT, true);
            answer(MOBILE, true);
            Dialog down = ShadowDialog.getLatestDialog();
            TestSupport.waitUntil(() -> !down.isShowing());
            assertEquals(Long.parseLong(bank.DBSize), cached(bank).length());
        }
    }

    @Test
    public void aShortCachedBankIsDownloadedAgainAndAFullOneOpensWithoutADownload() throws Exception {
        FrameworkActivity frame = open(FrameworkActivity.class);
        TypeBean bank = banks(frame).get(1);
        File file = cached(bank);
        // Writes 1024 zero bytes where the bank is cached, shorter than its listed size, so
        // choosing the bank must download it again.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024]);
        }
        frame.checkQuesion(bank, 1);
        answer(PROMPT, true);
        answer(MOBILE, true);
        Dialog down = ShadowDialog.getLatestDialog();
        TestSupport.waitUntil(() -> !down.isShowing());
        // The short file was replaced by one of the exact size; with btn_sub not pressed, the bank
        // is not yet the database DBManager uses.
        assertEquals(Long.parseLong(bank.DBSize), file.length());
        assertNotEquals(file.getPath(), DBManager.getInstance().DB_PATH);

        // Choosing the same bank again with the full file in place opens it directly: no new
        // prompt, and the latest dialog is still the finished download. The selection, the stored
        // name and the database path all move to this bank.
        frame.checkQuesion(bank, 1);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(down, ShadowDialog.getLatestDialog());
        assertEquals(file.getPath(), DBManager.getInstance().DB_PATH);
        assertEquals(1, frame.selected);
        assertEquals(bank.Name, SharedPreferencesUtil.getString(frame, "type", ""));
        frame.findViewById(R.id.layout_center1).performClick();
        PopupWindow subjects = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The subject popup in the title fills from the opened bank's chapters.
        TestSupport.waitUntil(() -> TestSupport.texts(subjects.getContentView()).contains("会计基础"));
    }
}
