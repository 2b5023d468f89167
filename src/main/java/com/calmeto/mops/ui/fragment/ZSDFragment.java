/*
 * Loads a three-level tree of ZSDResult statistics for the current user and chapter and shows it
 * in an animated expandable list. Top-level items come from zlist, their children from jlist, and
 * each child's optional slist is drawn as a hidden panel inside the child row that the row
 * toggles. onStart calls getData, which sends one request while list is unset. onSucceed stores
 * the parsed list, and initData either builds the adapter and listeners once or collapses every
 * group and refreshes. ExampleAdapter reads the fragment's list field directly, and one holder
 * class serves both group and child rows.
 */
package com.calmeto.mops.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calmeto.mops.R;
import com.calmeto.mops.common.ChapterManager;
import com.calmeto.mops.common.UserInfoManager;
import com.calmeto.mops.manager.model.base.BaseResp;
import com.calmeto.mops.manager.response.zsd.ZSDBean;
import com.calmeto.mops.manager.response.zsd.ZSDResult;
import com.calmeto.mops.manager.service.BaseService;
import com.calmeto.mops.manager.service.user.UserService;
import com.calmeto.mops.ui.base.BaseFragment;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.utils.ViewUtil;
import com.calmeto.mops.widget.AnimatedExpandableListView;

import java.util.ArrayList;

public class ZSDFragment extends BaseFragment {

	private ListView mListView;
	private ExampleAdapter adapter;
	/**
	 * Top-level items, each expected to carry a jlist of children. This stays null until a load
	 * succeeds, and a non-null value blocks repeated requests in getData.
	 */
	private ArrayList<ZSDResult> list;
	private ZSDBean zsdBean;
	private AnimatedExpandableListView exList;
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_home;
	}

	@Override
	public void initUI() {
		exList = (AnimatedExpandableListView) findViewById(R.id.listView);
	}

	@Override
	public void onLoadData(Object obj) {
		
	}

	@Override
	public void onStart() {
		super.onStart();
		getData();
	}
	
	private void getData(){
		if (Utils.isNull(list)) {
			// Request code 1 is matched by the case in onSucceed.
			getConnection().doGet(
					1,
					new UserService().getKens(UserInfoManager
							.getInstance().getUserData(), ChapterManager.getInstance().getChapter().id));
		}
	}
	
	@Override
	public void onSucceed(int what, BaseResp result) {
		switch (what) {
		case 1:
			zsdBean = BaseService.parseJsonData(result, ZSDBean.class);
			// Only a missing bean or a missing zlist shows the empty view, using the server's
			// errMsg. An empty zlist is accepted and gives a list with no groups.
			if (Utils.isNull(zsdBean) || Utils.isNull(zsdBean.zlist)) {
				showEmptyView(result.errMsg);
				return;
			}
			this.list = zsdBean.zlist;
			initData();
			break;
		}
	}

	private void initData() {
		// The first successful load wires the listeners and attaches the adapter. Later loads
		// reuse the same adapter.
		if (adapter == null) {
			adapter = new ExampleAdapter(mContext);
			exList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					// A collapsed group is expanded here only when it has a child list, and the
					// event is consumed either way; returning false for an expanded group leaves
					// the default toggle, which collapses it, to the list view.
					if (!parent.isGroupExpanded(groupPosition)) {
						// Guards getChild and getRealChildrenCount, which call jlist.get and
						// jlist.size without a null check, so a group without a jlist is never
						// expanded.
						if (!Utils.isNull(list.get(groupPosition).jlist)) {
							exList.expandGroup(groupPosition);
						}
						return true;
					}
					return false;
				}
			});
			exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					// Child clicks are consumed so the list does nothing on its own. Showing or
					// hiding the slist panel is handled by the row's own click listener set in
					// getRealChildView.
					return true;
				}
			});
			exList.setAdapter(adapter);
		} else {
			// getCount counts the flattened rows, which is at least the number of groups, so every
			// group index gets collapsed. This keeps old expanded positions from carrying over to
			// the new data.
			int count = exList.getCount();
			for (int i = 0; i < count; i++) {
				exList.collapseGroup(i);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFailed(int what, String msg) {
		showEmptyView(msg);
	}
	
	private class ExampleAdapter extends
			AnimatedExpandableListView.AnimatedExpandableListAdapter {
		private LayoutInflater inflater;

		public ExampleAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);

		}

		@Override
		public ZSDResult getChild(int groupPosition, int childPosition) {
			return list.get(groupPosition).jlist.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getRealChildrenCount(int groupPosition) {
			return list.get(groupPosition).jlist.size();
		}

		@Override
		public ZSDResult getGroup(int groupPosition) {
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
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ZSDResult item = getGroup(groupPosition);
			GroupHolder holder = null;
			// The first inflation looks up every view and stores them in a holder tag. Recycled
			// views take the holder from the tag instead.
			if (convertView == null) {
				holder = new GroupHolder();
				convertView = inflater.inflate(R.layout.group_zs_item, parent,
						false);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.iv_logo = (ImageView) convertView
						.findViewById(R.id.iv_logo);
				holder.tv_zts = (TextView) convertView.findViewById(R.id.tv_zts);
				holder.tv_dts = (TextView) convertView.findViewById(R.id.tv_dts);
				holder.tv_ddts = (TextView) convertView.findViewById(R.id.tv_ddts);
				holder.progress_zql = (ProgressBar) convertView
						.findViewById(R.id.progress_zql);
				holder.progress_ggl = (ProgressBar) convertView
						.findViewById(R.id.progress_ggl);
				holder.tv_zql_b = (TextView) convertView
						.findViewById(R.id.tv_zql_b);
				holder.tv_ggl_b = (TextView) convertView
						.findViewById(R.id.tv_ggl_b);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}
			// Starts with the expanded icon and overwrites it when the group is collapsed, so each
			// state gets its own image.
			holder.iv_logo.setImageResource(R.mipmap.list_icon_zhangjie_zhangkai);
			if (!isExpanded) {
				holder.iv_logo.setImageResource(R.mipmap.list_icon_zhetie);
			}
			holder.tv_name.setText(item.sName);
			holder.tv_zts.setText("总题数："+item.allCount);
			holder.tv_dts.setText("答题数："+item.ansCount);
			holder.tv_ddts.setText("答对题数："+item.rightCount);
			// The bar takes an int, so a fractional value is cut: if success held 66.7, the bar
			// would show 66 while the label reads 66.7%.
			holder.progress_zql.setProgress((int) item.success);
			holder.progress_ggl.setProgress((int) item.confirm);
			holder.tv_zql_b.setText(item.success+"%");
			holder.tv_ggl_b.setText(item.confirm+"%");
			return convertView;
		}

		@Override
		public View getRealChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ZSDResult item = getChild(groupPosition, childPosition);
			// Reuses GroupHolder, and additionally fills layout_child, the panel that holds the
			// slist rows.
			final GroupHolder holder;
			if (convertView == null) {
				holder = new GroupHolder();
				convertView = inflater.inflate(R.layout.group_child_item, parent,
						false);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.iv_logo = (ImageView) convertView
						.findViewById(R.id.iv_logo);
				holder.tv_zts = (TextView) convertView.findViewById(R.id.tv_zts);
				holder.tv_dts = (TextView) convertView.findViewById(R.id.tv_dts);
				holder.tv_ddts = (TextView) convertView.findViewById(R.id.tv_ddts);
				holder.progress_zql = (ProgressBar) convertView
						.findViewById(R.id.progress_zql);
				holder.progress_ggl = (ProgressBar) convertView
						.findViewById(R.id.progress_ggl);
				holder.tv_zql_b = (TextView) convertView
						.findViewById(R.id.tv_zql_b);
				holder.tv_ggl_b = (TextView) convertView
						.findViewById(R.id.tv_ggl_b);
				holder.layout_child = (LinearLayout) convertView
						.findViewById(R.id.layout_child);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}
			// With an slist, the panel is rebuilt, hidden, and toggled by tapping the whole row,
			// which also swaps the icon. Without one, the icon is made INVISIBLE so it keeps its
			// space, and the panel stays hidden.
			if (!Utils.isNull(item.slist)) {
				holder.iv_logo.setVisibility(View.VISIBLE);
				holder.iv_logo.setImageResource(R.mipmap.jiejia_xiao);
				initHolderView(item.slist, holder.layout_child);
				// Hidden on every bind, so a panel opened and then scrolled off screen comes back
				// closed.
				holder.layout_child.setVisibility(View.GONE);
				final LinearLayout layout_child = holder.layout_child;
				final ImageView iv_logo = holder.iv_logo;
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (layout_child.getVisibility() == View.GONE) {
							layout_child.setVisibility(View.VISIBLE);
							iv_logo.setImageResource(R.mipmap.jiejian_xiao);
						} else {
							layout_child.setVisibility(View.GONE);
							iv_logo.setImageResource(R.mipmap.jiejia_xiao);
						}
					}
				});
			} else {
				holder.iv_logo.setVisibility(View.INVISIBLE);
				holder.layout_child.setVisibility(View.GONE);
				// Clears any toggle listener left on a recycled view by an earlier child that had
				// an slist.
				convertView.setOnClickListener(null);
			}
			holder.tv_name.setText(item.sName);
			holder.tv_zts.setText("总题数："+item.allCount);
			holder.tv_dts.setText("答题数："+item.ansCount);
			holder.tv_ddts.setText("答对题数："+item.rightCount);
			holder.progress_zql.setProgress((int) item.success);
			holder.progress_ggl.setProgress((int) item.confirm);
			holder.tv_zql_b.setText(item.success+"%");
			holder.tv_ggl_b.setText(item.confirm+"%");
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		private void initHolderView(ArrayList<ZSDResult> list, LinearLayout layout_child) {
			// Empties the panel before refilling it, so rebinding a recycled row does not stack
			// old entries under the new ones.
			layout_child.removeAllViewsInLayout();
			layout_child.removeAllViews();
			// Inflates one row per slist item on every bind and fills it with the same fields and
			// percent labels as the group and child rows.
			for (ZSDResult item : list) {
				View rootv = ViewUtil.inflatetView(mContext,
						R.layout.group_zs_item_dip);
				TextView tv_name = (TextView) rootv
						.findViewById(R.id.tv_name);
				TextView tv_zts = (TextView) rootv.findViewById(R.id.tv_zts);
				TextView tv_dts = (TextView) rootv.findViewById(R.id.tv_dts);
				TextView tv_ddts = (TextView) rootv.findViewById(R.id.tv_ddts);
				ProgressBar progress_zql = (ProgressBar) rootv
						.findViewById(R.id.progress_zql);
				ProgressBar progress_ggl = (ProgressBar) rootv
						.findViewById(R.id.progress_ggl);
				TextView tv_zql_b = (TextView) rootv
						.findViewById(R.id.tv_zql_b);
				TextView tv_ggl_b = (TextView) rootv
						.findViewById(R.id.tv_ggl_b);
				tv_name.setText(item.sName);
				tv_zts.setText("总题数："+item.allCount);
				tv_dts.setText("答题数："+item.ansCount);
				tv_ddts.setText("答对题数："+item.rightCount);
				progress_zql.setProgress((int) item.success);
				progress_ggl.setProgress((int) item.confirm);
				tv_zql_b.setText(item.success+"%");
				tv_ggl_b.setText(item.confirm+"%");
				layout_child.addView(rootv);
			}
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

	}
	
	/**
	 * Shared by group and child rows. layout_child is only looked up for child rows and stays null
	 * in group holders.
	 */
	private class GroupHolder {
		ImageView iv_logo;
		TextView tv_name, tv_zts, tv_dts, tv_ddts, tv_zql_b, tv_ggl_b;
		ProgressBar progress_zql, progress_ggl;
		LinearLayout layout_child;
	}
	
}
