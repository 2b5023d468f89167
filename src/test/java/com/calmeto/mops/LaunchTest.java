/*
 * Runs the launch screen under Robolectric against a local exam server, which TestSupport.boot
 * starts before each test and tearDown stops after it. The first launch is expected to show a
 * three-page guide whose last page reveals the login button, and its skip button to open login.
 * Later launches are expected to skip the guide and go to login, or to the frame once a user is
 * stored. The last test checks the chapter tree that MyApplication builds from parent record
 * numbers.
 */
package com.calmeto.mops;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.calmeto.mops.common.MyApplication;
import com.calmeto.mops.manager.model.SubjectResult;
import com.calmeto.mops.ui.activitys.LoadingActivity;
import com.calmeto.mops.ui.activitys.LoginActivity;
import com.calmeto.mops.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;

import examserver.ExamServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Set in setUp and stopped in tearDown, so each test gets its own server.
     */
    private ExamServer server;

    @Before
    public void setUp() {
        server = TestSupport.boot();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private LoadingActivity launch() {
        // setup() drives the activity through create, start and resume, so its views and the
        // launch logic have run before get() returns it.
        return Robolectric.buildActivity(LoadingActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    @Test
    public void firstLaunchShowsTheGuideThenSkipOpensLogin() {
        LoadingActivity loading = launch();
        ViewPager pager = (ViewPager) loading.findViewById(R.id.mViewPager);
        RadioGroup dots = (RadioGroup) loading.findViewById(R.id.mRadioGroup);
        // The guide has three pages and one dot per page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        // The first launch stores the "loading" flag. The second test relies on this: its first
        // launch() only sets the flag, so later launches skip the guide.
        assertEquals("loading", SharedPreferencesUtil.getString(loading, "loading"));
        assertEquals(View.GONE, loading.findViewById(R.id.btn_login).getVisibility());

        // Index 2 is the last of the three pages. The test expects the checked dot's id to equal
        // the page index, and the hidden login button to become visible.
        pager.setCurrentItem(2);
        assertEquals(2, dots.getCheckedRadioButtonId());
        assertEquals(View.VISIBLE, loading.findViewById(R.id.btn_login).getVisibility());

        loading.findViewById(R.id.btn_tz).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each intent is read
        // once.
        Intent next = Shadows.shadowOf(loading).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("home", next.getStringExtra("home"));
        assertTrue(loading.isFinishing());
    }

    @Test
    public void laterLaunchGoesToLoginOrToTheFrameOnceAUserIsStored() {
        // This launch shows the guide and sets the flag. The next launch, with no user stored, is
        // expected to go to login.
        launch();
        assertEquals(LoginActivity.class.getName(),
                Shadows.shadowOf(launch()).getNextStartedActivity().getComponent().getClassName());

        // Once a user record is stored, the same launch is expected to open FrameworkActivity
        // instead of login.
        TestSupport.storeUser("10001", "key", 0);
        LoadingActivity loading = launch();
        assertEquals(FrameworkActivity.class.getName(),
                Shadows.shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountsTreeHangsChildrenUnderTheirParents() {
        ArrayList<SubjectResult> roots = MyApplication.getInstance().getSubjectResults();
        assertEquals("资产类", roots.get(0).AccountsName);
        for (SubjectResult root : roots) {
            // Every root has parent "0", and every direct child carries its root's RecNo as its
            // ParentRecNo.
            assertEquals("0", root.ParentRecNo);
            for (SubjectResult child : root.items) {
                assertEquals(root.RecNo, child.ParentRecNo);
            }
        }
        SubjectResult cash = roots.get(0).items.get(0);
        assertEquals("库存现金", cash.AccountsName);
        // The first account under the first root is a leaf, with an empty items list rather than
        // null.
        assertTrue(cash.items.isEmpty());

        // A record whose parent "8" is in no list. Building the tree from root "0" gives an empty
        // result, so an orphan is dropped rather than promoted to a root.
        SubjectResult orphan = new SubjectResult();
        orphan.RecNo = "9";
        orphan.ParentRecNo = "8";
        ArrayList<SubjectResult> all = new ArrayList<>();
        all.add(orphan);
        assertTrue(MyApplication.tree(all, null, "0").isEmpty());
    }
}
