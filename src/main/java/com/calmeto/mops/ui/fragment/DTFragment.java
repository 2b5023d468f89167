/*
 * Fragment that shows a user's practice statistics and a line chart of exam scores for the current
 * chapter. onStart calls getData, which requests capability data with request code 1 only while
 * cap is still unset. onSucceed parses the reply into cap and, if it is present, initData fills
 * the statistics grid from cap.paractise and sets up the chart. setData turns the comma-separated
 * cap.date and cap.score strings into x labels and y entries, and the inner DTAdapter renders the
 * list built in initData.
 */
package com.calmeto.mops.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;
import com.calmeto.mops.R;
import com.calmeto.mops.common.ChapterManager;
import com.calmeto.mops.common.UserInfoManager;
import com.calmeto.mops.manager.model.DTBean;
import com.calmeto.mops.manager.model.base.BaseResp;
import com.calmeto.mops.manager.response.CapabilityResult;
import com.calmeto.mops.manager.service.BaseService;
import com.calmeto.mops.manager.service.user.UserService;
import com.calmeto.mops.ui.adapter.base.SimpleBaseAdapter;
import com.calmeto.mops.ui.base.BaseFragment;
import com.calmeto.mops.utils.MyLog;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.widget.CustomGridView;
import com.calmeto.mops.widget.LineGraphicView;
import com.calmeto.mops.widget.MyMarkerView;

import java.util.ArrayList;

public class DTFragment extends BaseFragment {

    /**
     * Filled by initData with four label-and-value pairs and read directly by DTAdapter.
     */
    private ArrayList<DTBean> list = new ArrayList<DTBean>();

    private LineChart mChart;

    private LineGraphicView tu;

    private CustomGridView mGridView;

    private ArrayList<Double> yList;

    /**
     * Parsed capability reply; once it is set, getData sends no more requests, so later starts
     * reuse it.
     */
    public CapabilityResult cap;

    private LinearLayout layout_shitu;

    @Override
    public int getLayoutId() {
        return R.layout.activity_dt;
    }

    private void getData() {
        // Skips the request when cap is already loaded, so returning to the fragment does not
        // reload data.
        if (Utils.isNull(cap)) {
            UserService userService = new UserService();
            getConnection().doGet(
                    1,
                    userService.getCapability(
                            UserInfoManager.getInstance().getUserData(),
                            ChapterManager.getInstance().getChapter().id));
        }
    }

    @Override
    public void initUI() {
        mChart = (LineChart) findViewById(R.id.chart1);
        mGridView = (CustomGridView) findViewById(R.id.mGridView);
        // Hidden until initData confirms that score and date data exist.
        mChart.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        getData();
    }

    @Override
    public void onLoadData(Object obj) {

    }

    @Override
    public void onSucceed(int what, BaseResp result) {
        // Code 1 matches the request sent in getData.
        if (what == 1) {
            cap = BaseService.parseJsonData(result, CapabilityResult.class);
            if (!Utils.isNull(cap)) {
                initData();
            }
        }
    }

    private void initData() {
        // 将逗号分割的字符串放在list
        try {
            // paractise must hold at least four comma-separated fields; for 10,20,30,40 the grid
            // shows 10 as total time, 20 as total count, 30 as completion rate and 40 as correct
            // rate. With fewer fields the index exception is caught after the earlier entries have
            // been added, and the adapter is not set.
            String[] s = cap.paractise.split(",");
            DTBean d = new DTBean();
            d.value = "答题总时长";
            // key holds the number and value holds the label text, as DTAdapter reads them.
            d.key = s[0];
            list.add(d);
            DTBean d1 = new DTBean();
            d1.key = s[1];
            d1.value = "答题总量";
            list.add(d1);
            DTBean d2 = new DTBean();
            d2.key = s[2];
            d2.value = "完成率";
            list.add(d2);
            DTBean d3 = new DTBean();
            d3.key = s[3];
            d3.value = "正确率";
            list.add(d3);
            mGridView.setAdapter(new DTAdapter(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The chart is shown only when Utils.isNull reports neither score nor date as null.
        if (Utils.isNull(cap.score) || Utils.isNull(cap.date)) {
            mChart.setVisibility(View.GONE);
        } else {
            mChart.setVisibility(View.VISIBLE);

            mChart.setStartAtZero(true);
            mChart.setDrawYValues(true);
            mChart.setDrawBorder(true);
            mChart.setBorderPositions(new BarLineChartBase.BorderPosition[] { BarLineChartBase.BorderPosition.BOTTOM });

            mChart.setDescription("");

            mChart.setAlpha(0.8f);
            mChart.setBorderColor(Color.rgb(213, 216, 214));

            mChart.setInvertYAxisEnabled(false);
            mChart.setHighlightEnabled(true);
            mChart.setTouchEnabled(true);
            mChart.setDragEnabled(true);
            mChart.setScaleEnabled(true);
            mChart.setPinchZoom(true);
            mChart.setBackgroundColor(Color.WHITE);

            MyMarkerView mv = new MyMarkerView(mContext, R.layout.custom_marker_view);

            // Shifts the marker left by half its measured width and up by its measured height, so
            // it sits centered above the highlighted point.
            mv.setOffsets(-mv.getMeasuredWidth() / 2, -mv.getMeasuredHeight());
            mChart.setMarkerView(mv);

            mChart.setHighlightIndicatorEnabled(false);

            // 创建XY轴样式
            XLabels xl = mChart.getXLabels();
            xl.setAvoidFirstLastClipping(false);
            xl.setAdjustXLabels(false);
            xl.setPosition(XLabels.XLabelPosition.BOTTOM);
            xl.setTextSize(10);
            xl.setSpaceBetweenLabels(1);

            YLabels yl = mChart.getYLabels();
            yl.setTextSize(14);
            yl.setLabelCount(5);

            // setData runs before animateX and animateY, which then animate the entries just set.
            setData();
            mChart.animateX(1000);
            mChart.animateY(1000);
            mChart.centerViewPort(10, 50);

            Legend l = mChart.getLegend();
            l.setForm(Legend.LegendForm.SQUARE);
            l.setTextSize(14);
            l.setTextColor(Color.rgb(53, 166, 237));
            l.setFormSize(20);
            mChart.invalidate();
        }
    }

    private void setData() {
        String[] xLabels = getBottomNumList();
        // The i-th score becomes the entry at x index i, paired with the i-th date label; for
        // scores 80,90 the entries are (80, 0) and (90, 1). A non-numeric score throws
        // NumberFormatException, which this code does not catch.
        String[] scores = cap.score.split(",");
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < xLabels.length; i++) {
            xVals.add(xLabels[i]);
        }

        ArrayList<Entry> yVals = new ArrayList<Entry>();
        for (int i = 0; i < scores.length; i++) {
            yVals.add(new Entry(Float.parseFloat(scores[i]), i));
        }

        LineDataSet set1 = new LineDataSet(yVals, "模考成绩趋势");
        set1.setDrawCubic(true);
        set1.setCubicIntensity(0.2f);
        set1.setDrawFilled(false);
        set1.setDrawCircles(true);
        set1.setLineWidth(3f);
        set1.setCircleSize(5f);
        set1.setHighLightColor(Color.rgb(244, 117, 117));
        set1.setColor(Color.rgb(53, 166, 237));
        // create a data object with the datasets
        LineData data = new LineData(xVals, set1);
        mChart.setData(data);
    }

    private ArrayList<Double> getValueList() {
        ArrayList<Double> list = new ArrayList<Double>();
        String[] s = cap.score.split(",");
        for (String str : s) {
            list.add(Double.valueOf(str));
        }
        MyLog.debug(getClass(), list.size() + "");
        return list;
    }

    /**
     * Drops the first five characters of each comma-separated date to form the x labels; an entry
     * shorter than five characters throws.
     */
    private String[] getBottomNumList() {
        String[] s = cap.date.split(",");
        String[] v = new String[s.length];
        for (int i = 0; i < s.length; i++) {
            v[i] = s[i].substring(5, s[i].length());
        }
        return v;
    }

    @Override
    public void onFailed(int what, String errorMsg) {
        // Any failed request is passed to showEmptyView with its message.
        showEmptyView(errorMsg);
    }

    /**
     * Adapter over the outer fragment's list, so its count and items follow that list directly.
     */
    public class DTAdapter extends SimpleBaseAdapter<DTBean> {

        public DTAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public DTBean getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemResource() {
            return R.layout.item_dt;
        }

        @Override
        public View getItemView(int position, View convertView,
                                ViewHolder holder) {
            DTBean db = getItem(position);
            ((TextView) holder.getView(R.id.tv_name)).setText(db.key);
            ((TextView) holder.getView(R.id.tv_title)).setText(db.value);
            return convertView;
        }
    }
}
