/*
 * Shows the current chapter's wrong-answer questions, or its favorites when the intent extra
 * "bool" is false, as an expandable list of chapter groups whose children are sections. onStart
 * sends the load request, and onSucceed stores the returned list in zErrList. The adapter reads
 * that field directly, so replacing it and calling initData is how new data appears. The toolbar's
 * right action asks for confirmation and then sends a remove-all request; on success, reset zeroes
 * the counts locally. Each section row has two buttons that open browsing or practice through
 * MyClickListener.
 */
package com.calmeto.mops.ui.activitys;

import android.app.AlertDialog;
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
import com.calmeto.mops.ui.base.BaseActivity;
import com.calmeto.mops.utils.MyLog;
import com.calmeto.mops.utils.ToastUtil;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.widget.AnimatedExpandableListView;
import com.calmeto.mops.widget.dialog.CustomDialogUtil;
import com.calmeto.mops.widget.dialog.SimpleProgressDialog;

import java.util.ArrayList;

/**
 * 我的错题/我的收藏列表
 * 
 */
public class QuestionErrorActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 科目ID用
	 */
	private String subID;
	/**
	 * True for the wrong-answer list and false for favorites; it picks the toolbar title, the load
	 * request, the remove request and the child button labels.
	 */
	private boolean isError;
	private AnimatedExpandableListView exList;
	private ExampleAdapter adapter;
	/**
	 * Request codes passed to doGet come back as `what` in onSucceed and onFailed, so the two
	 * values must stay different.
	 */
	private final int ACTION_REMOVE_CONNECTION = 14;
	private final int CONNT_LOAD = 1;
	/**
	 * Chapter groups, each with a jlist of sections; it is null until the first load returns a
	 * non-empty list, and the adapter, checkReset and reset all read it.
	 */
	private ArrayList<Bean> zErrList;
	/**
	 * Built once by showDialog and reused; its button listeners refer to this field.
	 */
	AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The chapter id is read here and again on every load in doGetSubData, so the remove
		// requests clear the chapter of the list shown.
		subID = ChapterManager.getInstance().getChapter().id;
		// A missing extra defaults to the wrong-answer mode.
		isError = getIntent().getBooleanExtra("bool", true);

		setContentView(R.layout.fragment_error_favorites);
		initUI();
	}

	private void initUI() {
		getToolBar().setTitleRight("全部移除");
		getToolBar().setTitle(isError ? "我的错题" : "我的收藏");
		exList = (AnimatedExpandableListView) findViewById(R.id.listView);
		getToolBar().setRightActionBarOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// No dialog appears while there is nothing with a count above zero.
				if (checkReset()) {
					showDialog();
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// The list loads on every start, so a return from browsing or practice shows the counts
		// left by a removal.
		doGetSubData();

	}

	private void removeCollection() {
		// Both remove methods use the same request code, so onSucceed handles a removal of
		// favorites and of errors in the same way.
		BaseRequest request = new SubjectService().rmovewCollection(UserInfoManager.getInstance().getUserData(), true, subID, null);
		getConnection().doGet(ACTION_REMOVE_CONNECTION, request);
	}

	private void removeError() {
		BaseRequest request = new SubjectService().removeError(UserInfoManager.getInstance().getUserData(), true, subID, null);
		getConnection().doGet(ACTION_REMOVE_CONNECTION, request);
	}

	@Override
	public void onSucceed(int what, BaseResp result) {

		// The progress dialog is dismissed before branching, whichever request finished.
		SimpleProgressDialog.dismiss();
		switch (what) {
		case CONNT_LOAD:
			SubjectErrorResult ser = BaseService.parseJsonData(result, SubjectErrorResult.class);
			// With an empty list only the server message is shown, and zErrList keeps whatever it
			// held before.
			if (Utils.isNull(ser.elist)) {
				showEmptyView(result.errMsg);
			} else {
				zErrList = ser.elist;
				filterZerrData(zErrList);
			}
			break;

		case ACTION_REMOVE_CONNECTION:
			ToastUtil.show(this, result.errMsg);
			// Counts are zeroed locally instead of reloading; the next onStart fetches fresh data.
			reset();
			break;

		default:
			break;
		}
	}

	@Override
	public void onFailed(int what, String errorMsg) {

		SimpleProgressDialog.dismiss();
		switch (what) {
		case CONNT_LOAD: // 获取错误题数量
			// Hiding the right action after a failed load means "全部移除" cannot be pressed without
			// data.
			getToolBar().hideLayoutRight();
			showEmptyView("暂无数据");
			break;
		case ACTION_REMOVE_CONNECTION: // 移除先关
			ToastUtil.show(this, errorMsg);
			break;
		}
	}

	@Override
	public void onClick(View v) {
	}

	public void showDialog() {
		// The dialog is created on first use only, so repeated presses reuse the same instance.
		if (dialog == null) {
			View v = View.inflate(QuestionErrorActivity.this, R.layout.ext_layout, null);
			String str = "您确定移除所有吗?";
			((TextView) v.findViewById(R.id.dlg_title)).setText(str);
			CustomDialogUtil sb = new CustomDialogUtil();
			dialog = sb.showDialog(QuestionErrorActivity.this, v, "是", "否", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					remove();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// Not cancelable, so it only closes through "是" or "否".
			dialog.setCancelable(false);
		}
		dialog.show();
	}

	/**
	 * 获取错题数据的请求
	 */
	private void doGetSubData() {
		subID = ChapterManager.getInstance().getChapter().id;
		BaseRequest request = new SubjectService().getSubjectError(UserInfoManager.getInstance().getUserData(), subID, isError);
		getConnection().doGet(CONNT_LOAD, request);
	}

	/**
	 * 处理错题 看是否需要采用预加载
	 */
	private void filterZerrData(ArrayList<Bean> zErrList) {
		// 设置添加数据
		initData();
	}

	/**
	 * setAdapter
	 */
	private void initData() {
		// On the first load, the adapter and both click listeners are attached once. On later
		// loads, the groups are collapsed and the adapter is told the data changed. Because group
		// ids are positions, no group stays open onto a different chapter after a reload.
		if (adapter == null) {
			adapter = new ExampleAdapter(mContext);
			exList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				public boolean onGroupClick(final ExpandableListView parent, final View v, int groupPosition, final long id) {
					boolean b = parent.isGroupExpanded(groupPosition);
					// A collapsed group that has sections is expanded through the animated list
					// and the click is consumed. Otherwise false lets the list handle the click
					// itself.
					if (!b && !Utils.isNull(zErrList.get(groupPosition).jlist)) {
						exList.expandGroup(groupPosition);
						return true;
					}
					return false;
				}
			});
			exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					// A tap on the row itself, rather than on its buttons, opens practice for the
					// section's CharptOid.
					Bean item = adapter.getChild(groupPosition, childPosition);
					Intent i = new Intent(mContext, SubjectActivity.class);
					MyApplication.getInstance().isFan = false;
					i.putExtra(AppConfig.TYPE, AppConfig.TYPE_1);
					i.putExtra(IntentConfig.OID, item.CharptOid);
					startActivity(i);
					return true;
				}
			});
			exList.setAdapter(adapter);
		} else {
			int count = exList.getCount();
			for (int i = 0; i < count; i++) {
				exList.collapseGroup(i);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 预加载
	 */
	public void loadChildData(final int groupPosition) {
		MyLog.debug(this.getClass(), "loadChildData...");
		// The list walk runs off the main thread, and the group expands in onPostExecute back on
		// the main thread.
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] params) {
				// 获取groupPosition组织数组数据
				// 获取jLisit集合
				ArrayList<Bean> sections = zErrList.get(groupPosition).jlist;
				for (Bean z : sections) {
					// 本地查询 是否已有Oid
					for (ChapterInfoBean bean : MyApplication.getInstance().getZhangList()) {
						z.id = bean.id;
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				exList.expandGroup(groupPosition);
			}
		}.execute();
	}

	/**
	 * True if any chapter or any of its sections has errorcount above 0; all zeros, or no list
	 * loaded yet, means nothing to remove, so no dialog is shown.
	 */
	public boolean checkReset() {
		// 以错题数量为标准
		// 错题集合 选择一题就不算了
		boolean isReset = false;
		if (Utils.isNull(zErrList)) {
			return isReset;
		}
		for (Bean ba : zErrList) {
			if (ba.errorcount > 0) {
				isReset = true;
				break;
			} else {
				// Sections are checked only when their chapter shows zero. For example, chapters
				// with counts 0 and 0, where the second chapter has a section with 3, return true.
				for (Bean q : ba.jlist) {
					if (q.errorcount > 0) {
						isReset = true;
						break;
					}
				}
				if (isReset) {
					break;
				}
			}
		}
		return isReset;
	}

	/**
	 * 重置错题集合的数量
	 */
	public void reset() {
		// The precondition is a loaded list and adapter. This holds because a remove is only sent
		// after checkReset found a loaded list, and that load also created the adapter.
		for (Bean z : zErrList) {
			z.errorcount = 0;
			for (Bean j : z.jlist) {
				j.errorcount = 0;
			}
		}
		// Redrawing rebinds the child rows, so their MyClickListeners are rebuilt with count 0.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 操作所有错题
	 */
	private void remove() {
		// Chooses the remove request matching the list being shown.
		if (isError) {
			removeError();
		} else {
			removeCollection();
		}
	}

	/**
	 * Has no data of its own: every getter indexes zErrList, and ids are positions, which
	 * hasStableIds declares stable.
	 */
	private class ExampleAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

		private LayoutInflater inflater;

		public ExampleAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public Bean getChild(int groupPosition, int childPosition) {
			return zErrList.get(groupPosition).jlist.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getRealChildrenCount(int groupPosition) {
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
			// Rows are recycled, so the holder is created only with a new view and is fetched from
			// the tag otherwise.
			if (convertView == null) {
				holder = new GroupHolder();
				convertView = inflater.inflate(R.layout.group_item_errorfavorites, parent, false);
				holder.title = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_count = (TextView) convertView.findViewById(R.id.tv_ti);
				holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
				holder.iv_logo_s = (ImageView) convertView.findViewById(R.id.iv_logo_s);
				// The arrow is captured once at inflation, before imageRotat ever replaces the
				// image with a rotated bitmap.
				holder.arrow = holder.iv_logo_s.getDrawable();
				holder.iv_logo_s.setDrawingCacheEnabled(true);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}
			holder.title.setText(item.name);
			holder.tv_count.setText(item.errorcount + "题");
			// The expanded icon is the default, and a collapsed group swaps it right after.
			holder.iv_logo.setImageResource(R.mipmap.list_icon_zhangjie_zhangkai);
			// 放缩
			if (!isExpanded) {
				holder.iv_logo.setImageResource(R.mipmap.list_icon_zhetie);
				holder.imageRotat(true);

			} else {
				holder.imageRotat(false);
			}

			return convertView;
		}

		@Override
		public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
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
			// Ids and the count are copied into new listeners on every bind, because a recycled
			// view would otherwise keep another section's values.
			String zhangID = getGroup(groupPosition).id;
			String jieID = getChild(groupPosition, childPosition).id;
			String oid = getChild(groupPosition, childPosition).CharptOid;
			// Labels are only set in wrong-answer mode; favorites keep the layout's text.
			if (isError) {
				holder.rb_left.setText("浏览错题");
				holder.rb_right.setText("练习错题");
			}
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

	private class GroupHolder {
		TextView title;
		TextView tv_count;
		ImageView iv_logo;
		ImageView iv_logo_s;
		// The arrow as the layout draws it, which every turn starts from.
		Drawable arrow;
		Button rb_left, rb_right;

		public void imageRotat(boolean isRotat) {
			// 创建操作图片用的 Matrix 对象
			Matrix matrix = new Matrix();
			// 0 degrees when collapsed and 90 degrees when expanded, applied to a snapshot of the
			// arrow as the layout draws it, so a turn never builds on an earlier one.
			int deg = isRotat ? 0 : 90;
			// 执行图片的旋转动作
			iv_logo_s.setImageDrawable(arrow);
			// The view's drawing cache gives the arrow as a bitmap; if there is none, the image
			// stays unrotated.
			Bitmap bmp = convertViewToBitmap(iv_logo_s);
			if (!Utils.isNull(bmp)) {
				matrix.postRotate(deg);
				// 获取宽高
				int width = iv_logo_s.getWidth();
				int height = iv_logo_s.getHeight();
				// 生成新图片
				Bitmap bMapRotate = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
				iv_logo_s.setImageBitmap(bMapRotate);
				// Turning the cache off after use means the next snapshot is rebuilt from the
				// restored arrow.
				iv_logo_s.setDrawingCacheEnabled(false);
			}
		}

		public Bitmap convertViewToBitmap(View view) {
			// Measuring unconstrained and laying out at the measured size lets the cache be built
			// even when the row has not been laid out yet.
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			view.buildDrawingCache();
			return view.getDrawingCache();
		}
	}

	/**
	 * 去浏览或做题
	 */
	public class MyClickListener implements View.OnClickListener {
		/**
		 * Values captured when the row is bound; they do not follow later changes to zErrList
		 * until the row is rebound.
		 */
		public String zhangID, jieID, oid;
		public int errorcount;
		public boolean isLeft, isError;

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
			// A section with no questions, including every section after a reset, only shows a
			// toast.
			if (errorcount == 0) {
				ToastUtil.show(mContext, "暂无题目");
			} else {
				ZhangJIeBean b = new ZhangJIeBean();
				b.isError = isError;
				b.zhangID = zhangID;
				b.jieID = jieID;
				b.oid = oid;
				// isZuo records which of the two buttons was pressed.
				b.isZuo = isLeft;
				MyApplication.getInstance().isJieXi = false;
				Intent i = null;
				// The left button browses in SubjectBrowseActivity, and the right one practises in
				// SubjectActivity with TYPE_1.
				if (isLeft) {
					MyApplication.getInstance().isFan = false;
					i = new Intent(mContext, SubjectBrowseActivity.class);
					i.putExtra("ZhangJIeBean", b);
					startActivity(i);
				} else {
					i = new Intent(mContext, SubjectActivity.class);
					i.putExtra(AppConfig.TYPE, AppConfig.TYPE_1);
					i.putExtra("ZhangJIeBean", b);
					startActivity(i);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clear();
	}

	/**
	 * 清楚
	 */
	private void clear() {

		// Empties the list in place when the activity is destroyed; a list that was never loaded
		// is skipped.
		if (!Utils.isNull(zErrList)) {
			zErrList.clear();
		}

	}
}
