package com.calmeto.mops;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calmeto.mops.common.ChapterManager;
import com.calmeto.mops.common.UserInfoManager;
import com.calmeto.mops.manager.db.DBManager;
import com.calmeto.mops.manager.db.bean.ChapterInfoBean;
import com.calmeto.mops.manager.db.dao.ChapterInfoDAO;
import com.calmeto.mops.manager.model.user.UserData;
import com.calmeto.mops.ui.activitys.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import examserver.ExamServer;

/**
 * The host's part for tests and the start: installs the app's data folder, resets the app's
 * process-wide singletons between tests (a device starts a new process), runs the stand-in exam
 * server, and waits for work that other threads hand to the main looper.
 */
public final class TestSupport {

    private static boolean installed;

    private TestSupport() {
    }

    /**
     * Creates the data folder that installing the app makes on a device (DBManager copies the
     * bundled bank there), once per JVM and from scratch, and starts a fresh exam server.
     */
    public static ExamServer boot() {
        if (!installed) {
            // Only the first boot in a JVM starts from an empty folder; later boots keep whatever
            // earlier tests stored there.
            deleteTree(new File(DBManager.DB_PATH_S));
            new File(DBManager.DB_PATH_S).mkdirs();
            installed = true;
        }
        // Cleared before the server starts, so each test builds its managers anew against the new
        // server.
        resetSingletons();
        return ExamServer.start();
    }

    private static void resetSingletons() {
        // Closed while the instance is still reachable; once the field is cleared, the next
        // getInstance opens a new connection.
        DBManager.getInstance().closeDatabase();
        clear(DBManager.class, "instance");
        clear(UserInfoManager.class, "userInfoManageru");
        clear(ChapterManager.class, "mInstance");
        clear(com.calmeto.mops.common.QuestionTypeManager.class, "instance");
        clear(com.calmeto.mops.common.ObServerManager.class, null);
        clear(com.calmeto.mops.common.ScreenManager.class, null);
        clear(com.calmeto.mops.common.UpdateManager.class, "mInstance");
    }

    /** Sets the named static field (or every static field of the class's own type) to null. */
    private static void clear(Class<?> cls, String name) {
        try {
            for (Field f : cls.getDeclaredFields()) {
                // Final fields are skipped, as they cannot be set.
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers())
                        && !java.lang.reflect.Modifier.isFinal(f.getModifiers())
                        && (name == null ? !f.getType().isPrimitive() : f.getName().equals(name))) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static void deleteTree(File f) {
        // listFiles gives null for a file or a missing path, which ends the recursion; a failed
        // delete goes unreported.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    /** Runs the main looper until the condition holds (other threads post to it), or fails. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idles first so a condition that the queued posts make true returns without a sleep;
            // the condition is checked once more before the deadline is tested.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // Gives the other threads time to post.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the activity has started another one, then builds and returns that one. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Peeks so the intent is still queued for the get below.
        waitUntil(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        // Only the first queued start is checked; a different screen there fails rather than being
        // skipped.
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        // Runs what the new screen posted while starting.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Logs zhangsan in through LoginActivity and the server (a live session), then stores the
     * licensed state the server refuses and chooses the bank's subject, as the tests of screens
     * behind the licence checks begin.
     */
    public static void loginLicensed() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_name)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.edt_pwd)).setText("123456");
        ((EditText) login.findViewById(R.id.edt_card)).setText("A123");
        login.findViewById(R.id.btn_login).performClick();
        // Set once the server's answer to the login is stored.
        waitUntil(() -> UserInfoManager.getInstance().getUserData() != null);
        while (Shadows.shadowOf(login).getNextStartedActivity() != null) {
            // the profile screen that login opens; not followed here
        }
        UserData user = UserInfoManager.getInstance().getUserData();
        user.isUse = 1;
        // Stored again so later reads see isUse 1.
        UserInfoManager.getInstance().addUserData(user);
        chooseSubject();
    }

    /** A user as the login stores it; isUse 1 is the licensed state a test sets for itself. */
    public static UserData storeUser(String userID, String appKey, int isUse) {
        UserData user = new UserData();
        user.userID = userID;
        user.appKey = appKey;
        user.userName = userID;
        user.isUse = isUse;
        user.isKG = 1;
        UserInfoManager.getInstance().addUserData(user);
        return user;
    }

    /** Makes the bank's first subject the current one, as the frame's title drop-down does. */
    public static ChapterInfoBean chooseSubject() {
        // Fails with IndexOutOfBoundsException if the bank holds no subject under this key.
        ChapterInfoBean subject = new ChapterInfoDAO().getAllChapterInfo("13").get(0);
        ChapterManager.getInstance().setChapter(subject);
        return subject;
    }

    /** The texts of the TextViews (buttons included) that are shown under the view. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // isShown also checks the ancestors, so a hidden group drops its whole subtree.
        if (!v.isShown()) {
            return;
        }
        // Empty texts are left out, and the order is depth-first, which the tests' expected lists
        // rely on.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
