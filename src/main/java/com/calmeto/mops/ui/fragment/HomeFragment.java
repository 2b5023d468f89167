/*
 * Shows one chapter's sections as an expandable list, with the user's exam record on each row.
 * setData reads the sections from ChapterInfoDAO in the background and stores them on
 * MyApplication. initData then binds that list, and doGetSubData asks the server for the chapter's
 * exam records. When they arrive, onSucceed keeps them in chapterSubList and filterData attaches
 * each one to the section whose oid matches. Subsections load only when their group is first
 * clicked, through loadChildData, and a subsection click opens SubjectActivity. The list and the
 * records are shared fields that every callback reads, and initUI must have set exList before
 * initData runs.
 */
package com.calmeto.mops.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.calmeto.mops.ui.base.BaseFragment;
import com.calmeto.mops.utils.MyLog;
import com.calmeto.mops.utils.NetworkManager;
import com.calmeto.mops.utils.ToastUtil;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.widget.AnimatedExpandableListView;
import com.calmeto.mops.widget.dialog.SimpleProgressDialog;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * 子章节考试记录
     */
    private ArrayList<SubjectZhang> chapterSubList;

    @Override
    public void initUI() {
        // initData and loadChildData both use exList, so this must run before the first load
        // finishes.
        exList = (AnimatedExpandableListView) findViewById(R.id.listView);
    }

    /**
     * For each bean, scans chapterSubList for the first non-null record whose CharptOid equals the
     * bean's oid, ignoring case, and stores it in bean.zhang. For example, a bean with oid "ab"
     * takes the record with CharptOid "AB" and stops scanning. A bean with no match keeps whatever
     * zhang it had. Nothing happens at all until a record list has arrived.
     */
    private void filterData(ArrayList<ChapterInfoBean> list) {
        if (!Utils.isNull(chapterSubList)) {
            for (ChapterInfoBean bean : list) {
                for (SubjectZhang zhang : chapterSubList) {
                    if (!Utils.isNull(zhang) && zhang.CharptOid.equalsIgnoreCase(bean.oid)) {
                        bean.zhang = zhang;
                        break;
                    }
                }
            }
            // The adapter is null until initData first runs, and then there is no list to refresh.
            if (!Utils.isNull(adapter)) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Request code passed to doGet, which onSucceed switches on to pick the parser.
     */
    private final int GET_SUB_DATA = 1;

    /**
     * 章节考试记录 信息查询
     */
    private void doGetSubData(boolean isShow) {
        // With no user data, no request is sent and the rows show no records.
        if (!Utils.isNull(UserInfoManager.getInstance().getUserData())) {
            BaseRequest request = new SubjectService().getSubjectZhang(UserInfoManager
                            .getInstance().getUserData(),
                    ChapterManager.getInstance().getChapter().id);
            // isShow is passed straight to doGet, and both result callbacks dismiss
            // SimpleProgressDialog.
            getConnection().doGet(GET_SUB_DATA, request, isShow);
        }
    }

    /**
     * 异步加载数据
     */

    private void setData(final String id, final boolean isShow) {

        // The DAO read runs off the main thread. onPostExecute runs back on it, so the list is
        // only bound after the read ends.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                MyApplication.getInstance().setZhangList(new ChapterInfoDAO().getAllZhang(id));
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // initData must set list before the request starts, because onSucceed passes list
                // to filterData.
                initData();
                doGetSubData(isShow);
            }
        }.execute();

    }

    /**
     * Reads one group's subsections in the background, attaches records, stores them on the group,
     * then expands it. groupPosition is captured when the call is made, so the result is dropped
     * if list has been replaced before the task finishes.
     */
    public void loadChildData(final String id, final int groupPosition) {
        MyLog.debug(getClass(), "loadChildData...");
        final ArrayList<ChapterInfoBean> shown = list;
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                return new ChapterInfoDAO().getAllZhang(id);
            }

            @Override
            protected void onPostExecute(Object o) {
                // A null result stores nothing, so the group stays collapsed and a later click
                // tries again.
                if (!Utils.isNull(o) && shown == list) {
                    ArrayList<ChapterInfoBean> childList = (ArrayList<ChapterInfoBean>) o;
                    // Records fetched earlier are attached to the new subsections before they are
                    // shown.
                    filterData(childList);
                    list.get(groupPosition).items = childList;

                    // Expanding only after items is set lets getRealChildrenCount report the
                    // loaded children.
                    exList.expandGroup(groupPosition);

                }
            }
        }.execute();

    }

    private ExampleAdapter adapter;

    private ArrayList<ChapterInfoBean> list;

    private AnimatedExpandableListView exList;

    /**
     * The first call builds the adapter and the click listeners. Later calls keep them, collapse
     * every group and refresh, because list now holds a freshly read set of sections.
     */
    private void initData() {

        // The adapter reads this field on every call, so replacing it and notifying is enough to
        // show the new sections.
        list = MyApplication.getInstance().getZhangList();

        MyLog.debug(getClass(), "====list:" + list.size());
        if (adapter == null) {
            adapter = new ExampleAdapter(mContext);

            exList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                        long id) {
                    // An expanded group returns false below, so the default handling collapses it.
                    if (parent.isGroupExpanded(groupPosition)) {
                    } else {

                        if (!parent.isGroupExpanded(groupPosition)) {
                            // 子章节未加载时先异步加载，加载完成后再展开
                            if (Utils.isNull(list.get(groupPosition).items)) {
                                loadChildData(list.get(groupPosition).id, groupPosition);
                                // Returning true consumes the click, so the empty group is not
                                // expanded now. Once items are set, later clicks fall through to
                                // false and expand at once.
                                return true;
                            }
                        }

                    }

                    return false;
                }

            });
            exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                        int childPosition, long id) {
                    // With no connection a toast is shown and nothing is launched, but the click
                    // is still consumed.
                    if (!NetworkManager.getInstance(mContext).isConnected()) {
                        ToastUtil.show(mContext, getString(R.string.com_net_check_error_str));
                    } else {
                        ChapterInfoBean info = adapter.getChild(groupPosition, childPosition);
                        /**
                         * 设置么有特权
                         */
                        MyApplication.getInstance().isFan = false;
                        Intent intent = new Intent(mContext, SubjectActivity.class);
                        // SubjectActivity receives TYPE_1 and the oid of the clicked subsection.
                        intent.putExtra(AppConfig.TYPE, AppConfig.TYPE_1);
                        intent.putExtra(IntentConfig.OID, info.oid);
                        // ACTIVITY_RESULT identifies this launch in onActivityResult.
                        startActivityForResult(intent, AppConfig.ACTIVITY_RESULT);
                    }
                    return true;
                }
            });
            exList.setAdapter(adapter);
        } else {
            // getCount counts visible rows, children included, so it is never below the number of
            // groups and the loop reaches every group.
            int count = exList.getCount();
            for (int i = 0; i < count; i++) {
                exList.collapseGroup(i);
            }
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The first start, with no adapter yet, loads with isShow true. Each later start, such as
        // coming back from SubjectActivity, reloads with isShow false so the records are fresh.
        if (adapter != null) {
            setData(ChapterManager.getInstance().getId(), false);
        } else {
            setData(ChapterManager.getInstance().getId(), true);
        }

    }

    /**
     * Reads the fragment's list field on each call instead of holding its own copy. Group and
     * child ids are simply their positions.
     */
    private class ExampleAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

        private LayoutInflater inflater;

        public ExampleAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public ChapterInfoBean getChild(int groupPosition, int childPosition) {

            // Returns null for a group whose items have not been loaded yet.
            return !Utils.isNull(list.get(groupPosition).items) ? list.get(groupPosition).items
                    .get(childPosition) : null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            // A group whose items are not loaded yet has no children.
            return !Utils.isNull(list.get(groupPosition).items) ? list.get(groupPosition).items
                    .size() : 0;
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

        /**
         * Inflates group_item once per recycled view and keeps its views in a GroupHolder tag,
         * then rebinds every field for the current section.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            GroupHolder holder;
            ChapterInfoBean item = getGroup(groupPosition);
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

            // A section with no exam record shows no count, rate or progress, so a recycled view
            // keeps nothing of its last section.
            if (!Utils.isNull(item.zhang)) {
                // For example, qCount 12 and allCount 40 show "12/40题", and the progress bar takes
                // the value from QuestionTypeManager.accurac for the same two numbers.
                holder.tv_count.setText(item.zhang.qCount + "/" + item.zhang.allCount + "题");
                holder.tv_zql.setText("正确率：" + item.zhang.success + "%");
                holder.mProgressBar.setProgress(QuestionTypeManager.accurac(item.zhang.qCount,
                        item.zhang.allCount));
            } else {
                holder.tv_count.setText("");
                holder.tv_zql.setText("");
                holder.mProgressBar.setProgress(0);
            }
            holder.title.setText(item.sName);
            // The icon is set on every bind, to the open icon first and then the closed one when
            // collapsed, so a recycled view always matches its state.
            holder.iv_logo.setImageResource(R.mipmap.list_icon_zhangjie_zhangkai);
            if (!isExpanded) {
                holder.iv_logo.setImageResource(R.mipmap.list_icon_zhetie);
            }

            return convertView;
        }

        /**
         * Child rows reuse the group_item layout. On inflate they get a 14sp title and a hidden
         * icon, and the row is then bound like a group row.
         */
        @Override
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            GroupHolder holder;
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = inflater.inflate(R.layout.group_item, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.tv_name);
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
            // A null child or a child with no record clears the count, rate and progress.
            if (!Utils.isNull(item) && !Utils.isNull(item.zhang)) {
                holder.tv_count.setText(item.zhang.qCount + "/" + item.zhang.allCount + "题");
                holder.tv_zql.setText("正确率：" + item.zhang.success + "%");
                holder.mProgressBar.setProgress(QuestionTypeManager.accurac(item.zhang.qCount,
                        item.zhang.allCount));
            } else {
                holder.tv_count.setText("");
                holder.tv_zql.setText("");
                holder.mProgressBar.setProgress(0);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

    }

    /**
     * Caches one row's views in its tag so rebinding needs no findViewById, for group rows and
     * child rows alike.
     */
    private static class GroupHolder {
        TextView title;
        TextView tv_count;
        TextView tv_zql;
        ImageView iv_logo;
        ProgressBar mProgressBar;
    }

    /**
     * The last chapter id given to onLoadData. It starts null, so the first non-null id always
     * triggers a load.
     */
    private String oid;
    private ListView mListView;

    @Override
    public void onLoadData(Object obj) {
        // An id equal to the current one, ignoring case, is ignored. For example, "5" followed by
        // "5" loads only once.
        if (!Utils.isNull(obj) && !obj.toString().equalsIgnoreCase(oid)) {
            oid = obj.toString();
            setData(oid, true);
        }
    }

    @Override
    public void onSucceed(int what, BaseResp result) {
        // The dialog is dismissed for every request code, before any parsing.
        SimpleProgressDialog.dismiss();
        switch (what) {
            case GET_SUB_DATA:
                SubjectZhangResponse response = BaseService.parseJsonData(result,
                        SubjectZhangResponse.class);
                // A null response or a null record list keeps the previous records in place.
                if (!Utils.isNull(response) && !Utils.isNull(response.ChapterPaperList)) {
                    chapterSubList = response.ChapterPaperList;
                    // Only the loaded sections get records here. Subsections loaded later get
                    // theirs in loadChildData.
                    filterData(list);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onFailed(int what, String msg) {
        // A failure only closes the dialog, so the rows keep any records they already show.
        SimpleProgressDialog.dismiss();
    }

}
