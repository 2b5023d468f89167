/*
 * Shows one chapter's error or favorite questions as expandable groups, each with child rows that
 * carry a question count and two buttons. Each onStart sends a CONNT_LOAD request for the current
 * chapter, and onSucceed stores the returned list in zErrList. The adapter, both click listeners,
 * checkReset and reset all read that field directly rather than keeping a copy. The adapter and
 * listeners are built on the first successful load; later loads collapse the groups and refresh.
 * The isError flag is fixed at creation through newInstance, is sent with each request, and
 * decides how the child buttons are labeled.
 */
package com.calmeto.mops.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.mops.R;
import com.calmeto.mops.common.AppConfig;
import com.calmeto.mops.common.ChapterManager;
import com.calmeto.mops.common.MyApplication;
import com.calmeto.mops.common.UserInfoManager;
import com.calmeto.mops.common.ZhangJIeBean;
import com.calmeto.mops.manager.config.IntentConfig;
import com.calmeto.mops.manager.db.bean.ChapterInfoBean;
import com.calmeto.mops.manager.model.base.BaseResp;
import com.calmeto.mops.manager.request.BaseRequest;
import com.calmeto.mops.manager.response.Bean;
import com.calmeto.mops.manager.response.SubjectErrorResult;
import com.calmeto.mops.manager.service.BaseService;
import com.calmeto.mops.manager.service.subject.SubjectService;
import com.calmeto.mops.ui.activitys.subject.SubjectActivity;
import com.calmeto.mops.ui.activitys.subject.SubjectBrowseActivity;
import com.calmeto.mops.ui.base.BaseFragment;
import com.calmeto.mops.utils.MyLog;
import com.calmeto.mops.utils.ToastUtil;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.widget.AnimatedExpandableListView;
import com.calmeto.mops.widget.dialog.SimpleProgressDialog;

import java.util.ArrayList;

/**
 * 错题&收藏
 * 
 * @ClassName: ErrorFavoritesFragment
 */
public class ErrorFavoritesFragment extends BaseFragment {

    private AnimatedExpandableListView exList;

    /**
     * Read from the arguments in onCreate, then sent with every request and passed to each child
     * button's listener.
     */
    private boolean isError;

    /**
     * Groups from the last successful load, each holding its children in jlist; it is null until a
     * load succeeds.
     */
    private ArrayList<Bean> zErrList;

    /**
     * Created once on the first load and kept; later loads only notify it.
     */
    private ExampleAdapter adapter;

    /**
     * Request code that onSucceed matches to pick out this fragment's list response.
     */
    private final int CONNT_LOAD = 1;

    /**
     * Empties the shared list in place, so the adapter counts zero groups at its next refresh,
     * because it reads zErrList on every call; a list not yet loaded stays null.
     */
    public void clear() {
        if (!Utils.isNull(zErrList)) {
            zErrList.clear();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read without a null check, so the fragment has to be built through
        // newInstance, which always stores this key.
        isError = getArguments().getBoolean("bool");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_error_favorites;
    }

    /**
     * Stores the flag in the arguments under "bool" for onCreate to read back, since arguments
     * survive the system recreating the fragment.
     */
    public static ErrorFavoritesFragment newInstance(boolean isError) {
        final ErrorFavoritesFragment f = new ErrorFavoritesFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("bool", isError);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void initUI() {
        exList = (AnimatedExpandableListView) findViewById(R.id.listView);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list is fetched on every start, so it shows the counts left by a removal.
        doGetSubData();
    }

    @Override
    public void onLoadData(Object obj) {
    }

    @Override
    public void onSucceed(int what, BaseResp result) {
        // The dialog is closed first on every response, whatever the request code.
        SimpleProgressDialog.dismiss();
        if (what == CONNT_LOAD) { // 获取错题&收藏
            SubjectErrorResult ser = BaseService.parseJsonData(result,
                    SubjectErrorResult.class);
            // A response with no elist leaves the previous zErrList and adapter in place and shows
            // the empty view with the server's message.
            if (!Utils.isNull(ser.elist)) {
                zErrList = ser.elist;
                filterZerrData(zErrList);
            } else {
                showEmptyView(result.errMsg);
            }
        }
    }

    @Override
    public void onFailed(int what, String msg) {
        SimpleProgressDialog.dismiss();
    }

    private void doGetSubData() {
        // The request uses the chapter that is current at start time, so switching chapters and
        // coming back fetches the new one.
        String id = ChapterManager.getInstance().getChapter().id;
        BaseRequest request = new SubjectService().getSubjectError(
                UserInfoManager.getInstance().getUserData(), id, isError);
        // The answer returns through onSucceed or onFailed with CONNT_LOAD as the code.
        getConnection().doGet(CONNT_LOAD, request, false);
    }

    private void filterZerrData(ArrayList<Bean> list) {
        // The list argument is not read; initData works from zErrList, which onSucceed has just
        // assigned.
        initData();
    }

    private void initData() {
        // On the first load the listeners are attached before setAdapter; the adapter reads
        // zErrList on each call, so later loads need no new adapter.
        if (adapter == null) {
            adapter = new ExampleAdapter(mContext);
            exList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(final ExpandableListView parent,
                        final View v, int groupPosition, final long id) {

                    // Returning false hands the click back to the default handling, which
                    // collapses an expanded group.
                    if (parent.isGroupExpanded(groupPosition)) {
                        return false;
                    }
                    // A group whose jlist is null is never expanded: the click is consumed, since
                    // the default handling would expand it and count the missing children.
                    if (Utils.isNull(zErrList.get(groupPosition).jlist)) {
                        return true;
                    }
                    exList.expandGroup(groupPosition);
                    return true;
                }

            });
            exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                        long id) {
                    // Opens the question screen for this child's CharptOid with TYPE_1; isFan is
                    // cleared first, while the exam list sets it to true.
                    Bean item = adapter.getChild(groupPosition, childPosition);
                    Intent intent = new Intent(mContext, SubjectActivity.class);
                    MyApplication.getInstance().isFan = false;
                    intent.putExtra(AppConfig.TYPE, AppConfig.TYPE_1);
                    intent.putExtra(IntentConfig.OID, item.CharptOid);
                    startActivity(intent);
                    return true;
                }

            });

            exList.setAdapter(adapter);
        } else {
            // Groups are collapsed before the refresh so that no expanded state from the old list
            // is drawn over the new data.
            int count = exList.getCount();
            for (int i = 0; i < count; i++) {
                exList.collapseGroup(i);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Walks the group's children on a background thread against MyApplication's chapter list, then
     * expands the group on the UI thread; the group's jlist must be non-null.
     */
    public void loadChildData(final int groupPosition) {
        MyLog.debug(getClass(), "loadChildData...");
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                ArrayList<Bean> list = zErrList.get(groupPosition).jlist;
                for (Bean z : list) {
                    for (ChapterInfoBean bean : MyApplication.getInstance().getZhangList()) {
                        z.id = bean.id;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object obj) {
                exList.expandGroup(groupPosition);
            }
        }.execute();
    }

    /**
     * Holds one child row's ids and count as they were when the row was bound, so a recycled row
     * gets a fresh listener with its own data.
     */
    public class MyClickListener implements View.OnClickListener {

        public boolean isLeft;
        public String zhangID;
        public String jieID;
        public String oid;
        public boolean isError;
        /**
         * Count taken at bind time; after reset and a refresh it is 0, and a click only shows a
         * toast.
         */
        public int errorcount;

        public MyClickListener(boolean isError, boolean isLeft, String zhangID, String jieID, String oid, int errorcount) {
            this.isError = isError;
            this.isLeft = isLeft;
            this.zhangID = zhangID;
            this.jieID = jieID;
            this.oid = oid;
            this.errorcount = errorcount;
        }

        @Override
        public void onClick(View v) {

            // A zero count opens no screen and only shows a toast.
            if (errorcount == 0) {
                ToastUtil.show(mContext, "暂无题目");
            } else {
                // The ids and the pressed side travel together as one extra, so either screen gets
                // the same data.
                ZhangJIeBean b = new ZhangJIeBean();
                b.isError = isError;
                b.zhangID = zhangID;
                b.jieID = jieID;
                b.oid = oid;
                b.isZuo = isLeft;
                MyApplication.getInstance().isJieXi = false;
                // The left button opens the browse screen, and the right button opens the question
                // screen with TYPE_1, the same type the child row click uses.
                if (isLeft) {
                    Intent intent = new Intent(mContext, SubjectBrowseActivity.class);
                    intent.putExtra("ZhangJIeBean", b);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, SubjectActivity.class);
                    intent.putExtra(AppConfig.TYPE, AppConfig.TYPE_1);
                    intent.putExtra("ZhangJIeBean", b);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Keeps no data of its own and reads zErrList on every call, so changing or clearing that
     * field changes what it shows at the next refresh.
     */
    private class ExampleAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        private LayoutInflater inflater;

        public ExampleAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public Bean getChild(int groupPosition, int childPosition) {
            // This throws if the group's jlist is null, but children are only asked for in
            // expanded groups, and the click listener never expands a group with a null jlist.
            return zErrList.get(groupPosition).jlist.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            // Only expanded groups are counted, and the group click listener expands only
            // groups with a non-null jlist.
            return zErrList.get(groupPosition).jlist.size();
        }

        @Override
        public Bean getGroup(int groupPosition) {
            return zErrList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return zErrList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            GroupHolder holder;
            Bean item = getGroup(groupPosition);

            if (convertView == null) {
                holder = new GroupHolder();
                convertView = inflater.inflate(R.layout.group_item_errorfavorites, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_count = (TextView) convertView.findViewById(R.id.tv_ti);
                holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
                holder.iv_logo_s =  (ImageView) convertView.findViewById(R.id.iv_logo_s);
                // Keeps the layout's arrow drawable before any rotated bitmap replaces it, so
                // imageRotat always turns the original.
                holder.arrow = holder.iv_logo_s.getDrawable();
                holder.iv_logo_s.setDrawingCacheEnabled(true);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            holder.title.setText(item.name);
            // Shows the group's own count; for example, an errorcount of 12 is shown as "12题".
            holder.tv_count.setText(item.errorcount + "题");
            // The expanded icon is set first and replaced when the group is collapsed, so a
            // recycled view never keeps another group's icon.
            holder.iv_logo.setImageResource(R.mipmap.list_icon_zhangjie_zhangkai);
            if (!isExpanded) {
                holder.iv_logo.setImageResource(R.mipmap.list_icon_zhetie);
                // A collapsed group passes true, which imageRotat maps to 0 degrees, and an
                // expanded group passes false, which maps to 90 degrees.
                holder.imageRotat(true);
            } else {
                holder.imageRotat(false);
            }
            return convertView;
        }

        @Override
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            // Child rows reuse GroupHolder but fill only title, tv_count and the two buttons.
            GroupHolder holder;

            if (convertView == null) {
                holder = new GroupHolder();
                convertView = inflater.inflate(R.layout.group_item_errorfavorites_child, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_count = (TextView) convertView.findViewById(R.id.tv_ti);
                holder.rb_left = (Button) convertView.findViewById(R.id.rb_left);
                holder.rb_right = (Button) convertView.findViewById(R.id.rb_right);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            // The group's id becomes zhangID and the child's id becomes jieID; CharptOid is the
            // same value that the row click opens.
            String zhangID = getGroup(groupPosition).id;
            String jieID = getChild(groupPosition, childPosition).id;
            String oid = getChild(groupPosition, childPosition).CharptOid;

            // Labels are set only when isError is true; otherwise the buttons keep the text from
            // the layout.
            if (isError) {
                holder.rb_left.setText("浏览错题");
                holder.rb_right.setText("练习错题");
            }

            // Both listeners get the child's count as of this bind, so after reset() and
            // notifyDataSetChanged the rebound row passes 0.
            int errcount = getChild(groupPosition, childPosition).errorcount;
            holder.rb_left.setOnClickListener(new MyClickListener(isError, true, zhangID, jieID, oid, errcount));
            holder.rb_right.setOnClickListener(new MyClickListener(isError, false, zhangID, jieID, oid, errcount));
            holder.title.setText(getChild(groupPosition, childPosition).name);
            holder.tv_count.setText(errcount + "题");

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
     * One holder type serves both group and child rows; fields whose views are not in the inflated
     * layout stay null.
     */
    private class GroupHolder {
        TextView title;
        TextView tv_count;
        ImageView iv_logo, iv_logo_s;
        // The arrow as the layout draws it, which every turn starts from.
        Drawable arrow;
        Button rb_right;
        Button rb_left;

        /**
         * 通过角度旋转imageview
         * @param isRotat 是否旋转
         */
        public void imageRotat(boolean isRotat) {
          //创建一个Matrix 控制变化
          Matrix matrix = new Matrix();

          //设置旋转角度
          int ro = 0;//正常
          // Zero degrees when collapsed, 90 when expanded. The rotation is applied to the arrow as
          // the layout draws it, so it never builds on an earlier turn.
          if (!isRotat) {
              ro = 90;//旋转90度
          }
          iv_logo_s.setImageDrawable(arrow);
          // Measuring without constraints gives the bitmap the drawable's natural size rather than
          // the row's size.
          Bitmap bmp = convertViewToBitmap(iv_logo_s);

          if (!Utils.isNull(bmp)) {
              //另外旋转操作 也可以调用matrix.setRotate(ro, evX, evY)
              matrix.postRotate(ro);

              //得到原始图片的宽高
              int newWidth = iv_logo_s.getWidth();
              // With postRotate(90) the cropped w×h region comes out as h×w; for example, 24×16
              // becomes 16×24, while 0 degrees keeps 24×16.
              int newHeight = iv_logo_s.getHeight();
              //根据旋转角度旋转图片
              Bitmap bMapRotate = Bitmap.createBitmap(bmp, 0, 0, newWidth, newHeight, matrix, true);
              //设置旋转后图片
              iv_logo_s.setImageBitmap(bMapRotate);
              
              iv_logo_s.setDrawingCacheEnabled(false);
          }
        }
        
        /**
         * Measures the view unconstrained, lays it out at that size from the origin and returns
         * its drawing cache, which can be null; imageRotat checks for that.
         */
        public Bitmap convertViewToBitmap(View view) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.buildDrawingCache();
            return view.getDrawingCache();
        }
    }

    /**
     * Reports whether any group or child still has a nonzero count; the labeled break stops both
     * loops at the first hit. With no list loaded yet there is nothing to remove.
     */
    public boolean checkReset() {
        boolean isReset = false;
        if (Utils.isNull(zErrList)) {
            return isReset;
        }
        tu: for (Bean b : zErrList) {
            if (b.errorcount > 0) {
                isReset = true;
                break tu;
            }
            for (Bean bean : b.jlist) {
                if (bean.errorcount > 0) {
                    isReset = true;
                    break tu;
                }
            }
        }
        return isReset;
    }

    /**
     * Zeroes every group and child count locally without sending anything to the server, then
     * redraws. zErrList must be loaded, and the adapter exists whenever it is; checkReset returns
     * false while the list is null.
     */
    public void reset() {
        for (Bean b : zErrList) {
            b.errorcount = 0;
            for (Bean bean : b.jlist) {
                bean.errorcount = 0;
            }
        }
        adapter.notifyDataSetChanged();
    }

}
