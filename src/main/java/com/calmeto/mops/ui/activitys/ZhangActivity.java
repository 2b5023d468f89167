/*
 * Shows an expandable list of chapters and their sections with practice figures for each chapter,
 * and opens the practice screen when a section is tapped. Each resume runs setData: it loads the
 * top-level rows on a background thread for ChapterManager's id and stores them in MyApplication.
 * Back on the main thread, initData binds or refreshes the adapter, and doGetSubData then requests
 * the figures. The reply reaches onSucceed, is kept in chapterSubList and is merged into the rows
 * by filterData. A group's sections are loaded by loadChildData on its first expand click. The
 * adapter reads the activity's list field for every row it draws.
 */
package com.calmeto.mops.ui.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calmeto.mops.R;
import com.calmeto.mops.common.AppConfig;
import com.calmeto.mops.common.ChapterManager;
import com.calmeto.mops.common.MyApplication;
import com.calmeto.mops.common.QuestionTypeManager;
import com.calmeto.mops.common.UserInfoManager;
import com.calmeto.mops.manager.config.IntentConfig;
import com.calmeto.mops.manager.db.bean.ChapterInfoBean;
import com.calmeto.mops.manager.db.dao.ChapterInfoDAO;
import com.calmeto.mops.manager.model.base.BaseResp;
import com.calmeto.mops.manager.request.BaseRequest;
import com.calmeto.mops.manager.response.SubjectZhang;
import com.calmeto.mops.manager.response.SubjectZhangResponse;
import com.calmeto.mops.manager.service.BaseService;
import com.calmeto.mops.manager.service.subject.SubjectService;
import com.calmeto.mops.ui.activitys.subject.SubjectActivity;
import com.calmeto.mops.ui.base.BaseActivity;
import com.calmeto.mops.utils.MyLog;
import com.calmeto.mops.utils.NetworkManager;
import com.calmeto.mops.utils.ToastUtil;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.widget.AnimatedExpandableListView;
import com.calmeto.mops.widget.dialog.SimpleProgressDialog;

import java.util.ArrayList;

/**
 * Desc:章节练习
 */
public class ZhangActivity extends BaseActivity {

    /**
     * Request code passed to doGet and matched in onSucceed to recognise the statistics reply.
     */
    private final int GET_SUB_DATA = 1;

    private ListView mListView;

    private String oid;

    private ExampleAdapter adapter;

    /**
     * Top-level rows, replaced by initData on each load; a row's items holds its children once
     * loaded and is null before that.
     */
    private ArrayList<ChapterInfoBean> list;

    /**
     * Looked up in initUI, so onCreate must run initUI before any initData call touches it.
     */
    private AnimatedExpandableListView exList;

    /**
     * Figures from the last successful statistics reply; null until the first one arrives, and
     * filterData does nothing while it is null.
     */
    private ArrayList<SubjectZhang> chapterSubList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_home);

        getToolBar().setTitle("章节练习");
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume refreshes groups and figures after SubjectActivity returns, as
        // well as on first show.
        setData(ChapterManager.getInstance().getId());
    }

    public void initUI() {
        exList = (AnimatedExpandableListView) findViewById(R.id.listView);

    }

    /**
     * 对数据进行整理
     *
     * @param list 要整理的数据集合
     */
    private void filterData(ArrayList<ChapterInfoBean> list) {
        // Without figures there is nothing to merge, so rows keep whatever zhang they already
        // hold.
        if (Utils.isNull(chapterSubList)) return;

        // Each row takes the first entry whose CharptOid equals its oid, ignoring case; rows with
        // no match keep their previous zhang. Cost is rows × entries.
        for (ChapterInfoBean b : list) {
            for (SubjectZhang zhang : chapterSubList) {
                if (!Utils.isNull(zhang) && zhang.CharptOid.equalsIgnoreCase(b.oid)) {
                    b.zhang = zhang;
                    break;
                }
            }
        }

        // The rows change in place, so a notify is enough to redraw counts and progress bars.
        if (!Utils.isNull(adapter)) {
            adapter.notifyDataSetChanged();
        }
    }

    /***
     * 获取章习题统计信息接口
     */
    private void doGetSubData() {
        // With no user data, no request is sent and the rows keep their current figures.
        if (Utils.isNull(UserInfoManager.getInstance().getUserData())) return;

        // The reply comes back through onSucceed with what equal to GET_SUB_DATA.
        BaseRequest request = new SubjectService().getSubjectZhang(UserInfoManager.getInstance().getUserData(), ChapterManager.getInstance().getChapter().id);
        getConnection().doGet(GET_SUB_DATA, request);
    }

    /**
     * 根据id查询对应的数据集合
     *
     * @param id
     */
    private void setData(final String id) {
        // The DAO query runs off the main thread; onPostExecute then runs on the main thread,
        // after the list has been stored in MyApplication.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                ArrayList<ChapterInfoBean> data = new ChapterInfoDAO().getAllZhang(id);
                MyApplication.getInstance().setZhangList(data);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // initData must bind the new list first, because the statistics reply calls
                // filterData on that list field.
                initData();

                doGetSubData();
            }
        }.execute();
    }

    /*
    * 加载子数据
    * */
    public void loadChildData(final String id, final int groupPosition) {
        MyLog.debug(getClass(), "loadChildData...");
        // Children use the same getAllZhang query, keyed by the tapped group's id.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                ChapterInfoDAO dao = new ChapterInfoDAO();
                return dao.getAllZhang(id);
            }

            @Override
            protected void onPostExecute(Object o) {
                // A null result leaves the group collapsed with items still null, so the next
                // click tries the load again.
                if (!Utils.isNull(o)) {
                    ArrayList<ChapterInfoBean> list = (ArrayList<ChapterInfoBean>) o;

                    // Figures are merged before the rows are attached, so the first draw shows
                    // them. onSucceed merges only into top-level rows, so children loaded before
                    // the reply get no figures from it.
                    filterData(list);

                    // Setting items gives the group a non-zero child count and stops the group
                    // click listener from loading it again.
                    ZhangActivity.this.list.get(groupPosition).items = list;
                    exList.expandGroup(groupPosition);
                }
            }
        }.execute();
    }

    /**
     * One holder for both group and child rows, since both inflate group_item; it is kept in the
     * row's tag so recycled views skip findViewById.
     */
    private static class GroupHolder {
        TextView title;
        ImageView iv_logo;
        TextView tv_count, tv_zql;
        ProgressBar mProgressBar;
    }

    /**
     * 初始化回显数据
     */
    private void initData() {
        // The field is rebound to the shared list on each load; the adapter reads this field, so
        // one adapter keeps working across reloads.
        list = MyApplication.getInstance().getZhangList();
        MyLog.debug(getClass(), "====list:" + list.size());
        // Listeners and the adapter are set up once; later loads only collapse the groups and
        // notify.
        if (adapter == null) {
            adapter = new ExampleAdapter(mContext);

            exList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Returning true consumes the click, so an unloaded group is not expanded
                    // empty; loadChildData expands it once loaded. Loaded or already expanded
                    // groups fall through to the default toggle.
                    boolean isExpand = parent.isGroupExpanded(groupPosition);
                    if (!isExpand && Utils.isNull(list.get(groupPosition).items)) {
                        loadChildData(list.get(groupPosition).id, groupPosition);
                        return true;
                    }

                    return false;
                }
            });

            exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                            long id) {
                    // When offline the tap only shows a toast; returning true marks it handled.
                    if (!NetworkManager.getInstance(mContext).isConnected()) {
                        ToastUtil.show(mContext, getString(R.string.com_net_check_error_str));
                        return true;
                    }

                    ChapterInfoBean item = adapter.getChild(groupPosition, childPosition);
                    // isFan is cleared before every launch from this screen.
                    MyApplication.getInstance().isFan = false;

                    Intent mIntent = new Intent(mContext, SubjectActivity.class);
                    mIntent.putExtra(AppConfig.TYPE, AppConfig.TYPE_1);    //章练习
                    mIntent.putExtra(IntentConfig.OID, item.oid);
                    // Request code ACTIVITY_RESULT; onResume reloads the list whether or not a
                    // result comes back.
                    startActivityForResult(mIntent, AppConfig.ACTIVITY_RESULT);
                    return true;
                }
            });
            exList.setAdapter(adapter);
        } else {
            // Collapsing before the notify keeps no expanded state on the reloaded rows.
            int groupCount = exList.getCount();
            for (int i = 0; i < groupCount; i++) {
                exList.collapseGroup(i);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSucceed(int what, BaseResp result) {
        // The progress dialog is dismissed for any reply code.
        SimpleProgressDialog.dismiss();
        if (what == GET_SUB_DATA) {
            SubjectZhangResponse response = BaseService.parseJsonData(result, SubjectZhangResponse.class);
            // A null response or a null ChapterPaperList keeps the previous figures.
            if (!Utils.isNull(response) && !Utils.isNull(response.ChapterPaperList)) {
                this.chapterSubList = response.ChapterPaperList;
                filterData(list);
            }
        }
    }

    @Override
    public void onFailed(int what, String errorMsg) {
        // On failure the rows keep whatever figures they already had.
        SimpleProgressDialog.dismiss();
    }

    /**
     * Groups are the rows of the activity's list, and children are each row's items; both levels
     * are drawn from group_item.
     */
    private class ExampleAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        private LayoutInflater inflater;

        public ExampleAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public ChapterInfoBean getChild(int groupPosition, int childPosition) {
            // An unloaded group yields null rather than an index error.
            if (Utils.isNull(list.get(groupPosition).items)) return null;

            return list.get(groupPosition).items.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are the child's position within its group.
            return childPosition;
        }

        @Override
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            GroupHolder holder;
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = inflater.inflate(R.layout.group_item, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.tv_name);
                // Child rows get a smaller title and an INVISIBLE logo, which keeps the logo's
                // space so child text lines up with group text.
                holder.title.setTextSize(14);
                holder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.mProgressBar);
                holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
                holder.tv_zql = (TextView) convertView.findViewById(R.id.tv_zql);
                holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
                holder.iv_logo.setVisibility(View.INVISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            ChapterInfoBean item = getChild(groupPosition, childPosition);
            if (!Utils.isNull(item)) {
                holder.title.setText(item.sName);
            }

            if (!Utils.isNull(item.zhang)) {
                holder.tv_count.setText(item.zhang.qCount + "/" + item.zhang.allCount + "题");
                holder.tv_zql.setText("正确率：" + item.zhang.success + "%");
                // The text shows qCount/allCount, for example 3/10题, plus the success percent; the
                // bar value comes from QuestionTypeManager.accurac over the same two counts.
                holder.mProgressBar.setProgress(QuestionTypeManager.accurac(item.zhang.qCount, item.zhang.allCount));
            } else {
                // A recycled row must not keep the figures of the chapter it showed before.
                holder.tv_count.setText("");
                holder.tv_zql.setText("");
                holder.mProgressBar.setProgress(0);
            }

            return convertView;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            // A group whose children are not loaded yet has none.
            return (!Utils.isNull(list.get(groupPosition).items)) ? list.get(groupPosition).items.size() : 0;
        }

        @Override
        public ChapterInfoBean getGroup(int groupPosition) {
            return list.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return list.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ChapterInfoBean item = getGroup(groupPosition);
            GroupHolder holder;
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = inflater.inflate(R.layout.group_item, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.tv_name);
                holder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.mProgressBar);
                holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
                holder.tv_zql = (TextView) convertView.findViewById(R.id.tv_zql);
                holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            // A group is drawn the same way as a child: figures if zhang is set, otherwise blanks.
            if (!Utils.isNull(item.zhang)) {
                holder.tv_count.setText(item.zhang.qCount + "/" + item.zhang.allCount + "题");
                holder.tv_zql.setText("正确率：" + item.zhang.success + "%");
                holder.mProgressBar.setProgress(QuestionTypeManager.accurac(item.zhang.qCount, item.zhang.allCount));
            } else {
                // A recycled row must not keep the figures of the chapter it showed before.
                holder.tv_count.setText("");
                holder.tv_zql.setText("");
                holder.mProgressBar.setProgress(0);
            }

            holder.title.setText(item.sName);
            // Both icons are set on every bind because views are recycled: expanded by default,
            // swapped for the collapsed image when not expanded.
            holder.iv_logo.setImageResource(R.mipmap.list_icon_zhangjie_zhangkai);

            if (!isExpanded) {
                holder.iv_logo.setImageResource(R.mipmap.list_icon_zhetie);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }
}
