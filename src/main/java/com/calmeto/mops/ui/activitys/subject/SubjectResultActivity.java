/*
 * Shows a quiz score summary built from the question groups held by the QuestionTypeManager
 * singleton. initData adds one result row per group and adds up the totals on this instance's
 * fields. It also refills the manager's error list and map with wrong answers. The global isFan
 * and isJieXi flags on MyApplication choose between showing points and showing accuracy
 * percentages, and the two buttons set those flags before opening the browse or quiz screen.
 * onCreate reads the intent extras, then initUI binds the views and calls initData, so the results
 * are computed once per creation.
 */
package com.calmeto.mops.ui.activitys.subject;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmeto.mops.R;
import com.calmeto.mops.common.AppConfig;
import com.calmeto.mops.common.MyApplication;
import com.calmeto.mops.common.QuestionTypeManager;
import com.calmeto.mops.common.ScreenManager;
import com.calmeto.mops.manager.config.IntentConfig;
import com.calmeto.mops.manager.db.bean.QuestionGroup;
import com.calmeto.mops.manager.model.base.BaseResp;
import com.calmeto.mops.manager.response.AnswerResult;
import com.calmeto.mops.ui.base.BaseActivity;
import com.calmeto.mops.utils.MyLog;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.utils.ViewUtil;
import com.calmeto.mops.widget.dialog.SimpleProgressDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class SubjectResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Container that initData fills with one inflated result row per question group.
     */
    private LinearLayout layout_ti;

    private TextView lable_zql, title_zql;

    private TextView tv_count, tv_lv, tv_ok, tv_error, tv_wei;

    /**
     * 总试题
     **/
    public int subjectCount;
    /**
     * 做对
     **/
    public int subjectOk;
    /**
     * 做错
     **/
    public int subjectError;

    /** 未做 **/
    public int weiCount;
    /**
     * 成绩
     **/
    public double iScore;

    /**
     * Stays null when the "answer" extra is missing; it is only forwarded to SubjectActivity in
     * showQuestionActivity.
     */
    private AnswerResult answer;

    public String oid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_result);
        getToolBar().setTitle("成绩分析");

        this.oid = getIntent().getStringExtra(IntentConfig.OID);

        // The extra is read twice, and the null check keeps answer null rather than casting a
        // missing value.
        if (!Utils.isNull(getIntent().getSerializableExtra("answer"))) {
            this.answer = (AnswerResult) getIntent().getSerializableExtra("answer");
        }

        initUI();
    }

    private void initUI() {
        lable_zql = (TextView) this.findViewById(R.id.lable_zql);
        title_zql = (TextView) this.findViewById(R.id.title_zql);

        MyLog.debug(getClass(), "MyApplication.getInstance().isFan:" + MyApplication.getInstance().isFan);
        // In isFan mode the labels change to score wording; a non-empty "status" extra picks
        // "最近得分" as the title, and otherwise the layout's own text stays.
        if (MyApplication.getInstance().isFan) {
            if (!Utils.isNull(getIntent().getStringExtra("status"))) {
                title_zql.setText("最近得分");
            } else {
                title_zql.setText("得分");
            }
            lable_zql.setText("得分");
        }

        layout_ti = (LinearLayout) this.findViewById(R.id.layout_ti);

        tv_count = (TextView) this.findViewById(R.id.tv_count);
        tv_lv = (TextView) this.findViewById(R.id.tv_lv);
        tv_ok = (TextView) this.findViewById(R.id.tv_ok);
        tv_error = (TextView) this.findViewById(R.id.tv_error);
        tv_wei = (TextView) this.findViewById(R.id.tv_wei);

        this.findViewById(R.id.btn_ok).setOnClickListener(this);
        // The retry button exists only in isFan mode; otherwise it is hidden and gets no listener.
        if (MyApplication.getInstance().isFan) {
            this.findViewById(R.id.btn_kao).setOnClickListener(this);
        } else {
            this.findViewById(R.id.btn_kao).setVisibility(View.GONE);
        }

        // The toolbar back action behaves like the hardware back key in onKeyDown: it pops every
        // activity through ScreenManager and then finishes.
        getToolBar().setLeftActionBarOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenManager.getScreenManager().popAllActivityAll();
                finish();
            }
        });

        initData();
    }

    /**
     * Totals are added with += onto fields, so this must run once per instance; a second call
     * would double every count. The progress dialog is shown and dismissed within this same
     * synchronous call.
     */
    private void initData() {
        SimpleProgressDialog.show(this);
        if (!QuestionTypeManager.getInstance().getGroupMap().isEmpty()) {
            // Both error collections are cleared first, so wrong answers left from an earlier
            // result do not stay mixed in with this one.
            QuestionTypeManager.getInstance().getErrorData().clear();
            QuestionTypeManager.getInstance().getErrortMap().clear();

            Iterator it = QuestionTypeManager.getInstance().getGroupMap().entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<String, ArrayList<QuestionGroup>> entry = (Map.Entry<String, ArrayList<QuestionGroup>>) it
                        .next();

                View v = ViewUtil.inflatetView(this, R.layout.layout_result_item);

                ArrayList<QuestionGroup> list = entry.getValue();
                String key = entry.getKey();
                fillerErrorMap(list, key);
                // The total counts every item in the group, including the ones not answered.
                this.subjectCount += list.size();

                TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
                tv_name.setText(QuestionTypeManager.getInstance().getQuestionType(entry.getKey()).sName);

                TextView tv_shu = (TextView) v.findViewById(R.id.tv_shu);
                // 总数、正确数量、错误数量

                Object[] subResult = QuestionTypeManager.getInstance().getSubjectResult(list);
                // The row shows correct over total, using index 1 and index 0 of the returned
                // array.
                tv_shu.setText(subResult[1] + "/" + subResult[0]);

                TextView tv_lv = (TextView) v.findViewById(R.id.tv_lv);
                if (MyApplication.getInstance().isFan) {
                    tv_lv.setText(Utils.fomartAmtStr(subResult[3] + ""));
                } else {
                    // The percentage divides correct answers by answered ones (correct + error),
                    // not by the total. For example, 3 correct, 1 wrong and 2 unanswered calls
                    // getSuceed(3, 4). A group with a total of 0 shows "0%" directly.
                    tv_lv.setText(0 == (int) subResult[0] ? "0%" : QuestionTypeManager.getInstance().getSuceed(
                            (int) subResult[1], (int) subResult[1] + (int) subResult[2]));// 正确率
                }

                this.layout_ti.addView(v);

                // isZ marks an answered item. An answered isFL item adds its iScore whether it is
                // right or wrong; any other answered item adds iScore only when isOK is set. Each
                // item raises exactly one of subjectOk, subjectError or weiCount.
                for (QuestionGroup item : list) {
                    if (item.isZ) {
                        if (item.isFL) {
                            this.iScore += item.iScore;
                            if (item.isOK) {
                                this.subjectOk++;
                            } else {
                                this.subjectError++;
                            }
                        } else {
                            if (item.isOK) {
                                this.iScore += item.iScore;
                                this.subjectOk++;
                            } else {
                                this.subjectError++;
                            }

                        }

                    } else {
                        weiCount++;
                    }

                }

            }

            this.tv_count.setText(this.subjectCount + "");
            this.tv_ok.setText(this.subjectOk + "");
            this.tv_error.setText(this.subjectError + "");
            // Unanswered is derived from the total rather than read from weiCount; the two match
            // because every item lands in exactly one tally.
            this.tv_wei.setText((this.subjectCount - (this.subjectOk + this.subjectError)) + "");
            if (MyApplication.getInstance().isFan) {
                this.tv_lv.setText(Utils.fomartAmtStr(this.iScore + ""));
            } else {
                // With zero correct answers it shows "0%" without calling getSuceed, which also
                // covers the case where nothing was answered.
                if (subjectOk > 0) {
                    this.tv_lv.setText(QuestionTypeManager.getInstance().getSuceed(this.subjectOk,
                            (this.subjectOk + this.subjectError))
                            + "");
                } else {
                    this.tv_lv.setText("0%");
                }
            }

        }
        SimpleProgressDialog.dismiss();
    }

    /**
     * Collects items that were answered but wrong (isZ true, isOK false) and skips unanswered
     * ones. A group is put into the error map only when it has at least one wrong item. The flat
     * error list receives them group by group in map iteration order.
     */
    private void fillerErrorMap(ArrayList<QuestionGroup> list, String key) {
        ArrayList<QuestionGroup> datelist = new ArrayList<QuestionGroup>();
        for (QuestionGroup item : list) {
            if (!item.isZ) {
                continue;
            }
            if (!item.isOK) {
                datelist.add(item);
            }
        }

        if (!datelist.isEmpty()) {
            MyLog.debug(getClass(), "=======error key:" + key + " size：" + datelist.size());
            QuestionTypeManager.getInstance().getErrorData().addAll(datelist);
            QuestionTypeManager.getInstance().getErrortMap().put(key, datelist);
        }

    }

    /**
     * Left empty: nothing in this screen's shown code issues a request.
     */
    @Override
    public void onSucceed(int what, BaseResp result) {

    }

    @Override
    public void onFailed(int what, String errorMsg) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press (repeat count 0) clears the stack; repeats from a held key go to
        // the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            ScreenManager.getScreenManager().popAllActivityAll();
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Switches to review mode (isJieXi on, isFan off) and opens the browse screen for the same
        // oid, without finishing this screen.
        case R.id.btn_ok:
            MyApplication.getInstance().isJieXi = true;
            MyApplication.getInstance().isFan = false;
            Intent intent = new Intent(this, SubjectBrowseActivity.class);
            intent.putExtra(IntentConfig.OID, this.oid);
            startActivity(intent);
            break;
        case R.id.btn_kao:
            // 清空错题
            QuestionTypeManager.getInstance().cleerMap();
            MyApplication.getInstance().isFan = true;
            showQuestionActivity();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager's data is kept when isFan is false, as it is after btn_ok, and cleared
        // otherwise.
        if (MyApplication.getInstance().isFan) {
            QuestionTypeManager.getInstance().cleerMap();
        }
    }

    /**
     * With no "status" extra and isFan off, this opens a plain SubjectActivity. Otherwise it
     * starts SubjectActivity with TYPE_3, the saved answer and the oid, forcing isFan on and
     * isJieXi off. This screen finishes in both cases.
     */
    private void showQuestionActivity() {
        if (Utils.isNull(getIntent().getStringExtra("status")) && !MyApplication.getInstance().isFan) {
            startActivity(SubjectActivity.class);
        } else {
            Intent intent = new Intent(this, SubjectActivity.class);
            MyApplication.getInstance().isFan = true;
            MyApplication.getInstance().isJieXi = false;
            intent.putExtra(AppConfig.TYPE, AppConfig.TYPE_3);
            intent.putExtra("answer", answer);
            intent.putExtra(IntentConfig.OID, this.oid);
            startActivity(intent);
        }
        finish();
    }
}
