package com.calmeto.mops;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calmeto.mops.common.AppConfig;
import com.calmeto.mops.common.MyApplication;
import com.calmeto.mops.ui.activitys.subject.SubjectActivity;
import com.calmeto.mops.ui.base.BaseSubView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** What a user does on a paper and its dialogs, shared by the tests of the answering screens. */
final class Papers {

    private Papers() {
    }

    /** Opens the chapter paper of a section as the chapter list does. */
    static SubjectActivity chapterPaper(String section) {
        Intent intent = new Intent(MyApplication.getInstance(), SubjectActivity.class)
                .putExtra(AppConfig.TYPE, AppConfig.TYPE_1).putExtra("OID", section);
        return open(Robolectric.buildActivity(SubjectActivity.class, intent).setup().get());
    }

    /** Waits for a paper screen's pages and drains the starts before (the first-use overlay). */
    static <T extends Activity> T open(T paper) {
        // waitUntil idles the main looper meanwhile; the pager gets its adapter once the paper's
        // pages are built.
        TestSupport.waitUntil(() -> ((ViewPager) paper.findViewById(R.id.mViewPager)).getAdapter() != null);
        // getNextStartedActivity takes each start off the queue, so later lookups see only starts
        // made after this point.
        while (Shadows.shadowOf(paper).getNextStartedActivity() != null) {
            // the first-use overlay
        }
        return paper;
    }

    /** Turns the paper (or a case question) to a page and gives its views time to load. */
    static BaseSubView page(View pagerHost, int index) {
        // A case question hosts its own pager under viewPager; a screen's decor view holds the
        // paper's mViewPager.
        ViewPager pager = (ViewPager) pagerHost.findViewById(pagerHost instanceof BaseSubView ? R.id.viewPager : R.id.mViewPager);
        pager.setCurrentItem(index);
        settle(400);
        for (int i = 0; i < pager.getChildCount(); i++) {
            BaseSubView view = (BaseSubView) pager.getChildAt(i);
            // The pager keeps neighbouring pages as children too, so the page is found by
            // titleIndex, which counts from 1 (page 0 has titleIndex 1), and must have loaded.
            if (view.getGroup().titleIndex == index + 1 && view.isLoad) {
                return view;
            }
        }
        throw new AssertionError("no page " + index);
    }

    static BaseSubView page(Activity paper, int index) {
        return page(paper.getWindow().getDecorView(), index);
    }

    /** Taps an option of a choice question, then lets the grading settle. */
    static void tap(BaseSubView page, int position) {
        AdapterView<?> options = (AdapterView<?>) page.findViewById(R.id.mGridView);
        // getChildAt counts the rows on screen, so the position must be a shown option; it is
        // passed as the id too.
        options.performItemClick(options.getChildAt(position), position, position);
        settle(300);
    }

    /** Lets the work the views hand to other threads and back come in. */
    static void settle(long millis) {
        // Unlike Thread.sleep, this keeps the main looper running; waits over the 15-second cap of
        // waitUntil fail.
        long end = System.currentTimeMillis() + millis;
        TestSupport.waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Clicks the labelled button of the dialog on top and returns the dialog's texts. */
    static List<String> clickDialog(String label) {
        // The texts are read before the click, because a dismissed dialog's views are no longer
        // shown and would not be collected.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = TestSupport.texts(dialog.getWindow().getDecorView());
        for (int id : new int[]{R.id.customdialog_btn1, R.id.customdialog_btn2}) {
            TextView button = (TextView) dialog.findViewById(id);
            if (button.getText().toString().equals(label)) {
                button.performClick();
                return texts;
            }
        }
        throw new AssertionError("no button " + label + " in " + texts);
    }

    /** Clicks the shown view under root whose text is the label. */
    static void click(View root, String label) {
        // Hidden views are passed over; the walk goes on after a match, so every shown view with
        // the label is clicked.
        if (root.isShown() && root instanceof TextView && ((TextView) root).getText().toString().equals(label)) {
            root.performClick();
            return;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), label);
            }
        }
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        TextView view = (TextView) root.findViewById(id);
        // Null when no view under root has the id.
        return view == null ? null : view.getText().toString();
    }
}
