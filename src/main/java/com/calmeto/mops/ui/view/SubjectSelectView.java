/*
 * Shows a full-screen dialog for picking one account subject from the tree that MyApplication
 * holds. Top-level subjects are the groups of an ExpandableListView. A child that has sub-items
 * becomes a collapsible block, built recursively by initChildViews, and a child without sub-items
 * becomes a leaf row. Tapping a leaf stages it in item and its code in accountsCode through
 * selectItem, which refreshes the adapter so that the matching row shows its mark. The confirm
 * action passes the staged subject to OnSelectListener and closes the dialog, the back action only
 * closes it, and the isShou flag is shared by every collapsible block to decide whether new blocks
 * start open.
 */
package com.calmeto.mops.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmeto.mops.R;
import com.calmeto.mops.common.MyApplication;
import com.calmeto.mops.manager.model.SubjectResult;
import com.calmeto.mops.ui.base.TopBarManager;
import com.calmeto.mops.utils.MyLog;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.utils.ViewUtil;

import java.util.ArrayList;

public class SubjectSelectView {

	private TopBarManager topBarManager;
	private LinearLayout layout_bar;

	private Context mContext;
	private OnSelectListener listener;
	private Dialog dialog;
	private ExpandableListView exList;
	private ArrayList<SubjectResult> list;
	private ExampleAdapter adapter;
	/**
	 * The subject staged by the last leaf tap; it is null until one is tapped, and it stays set
	 * across later calls to show because the same dialog is reused.
	 */
	SubjectResult item;
	private View v;
	/**
	 * Only accountsCode is read back, to decide which leaf rows show the check image; accountsID
	 * is stored alongside it.
	 */
	private String accountsID, accountsCode;

	/**
	 * The view tree and the adapter are built here, so the subject list is read from MyApplication
	 * once, at construction.
	 */
	public SubjectSelectView(Context mContext, OnSelectListener listener) {
		this.mContext = mContext;
		this.listener = listener;
		initUI();
	}

	public interface OnSelectListener {
		void onResult(SubjectResult result);
	}

	/**
	 * The dialog is created on the first call and reused afterwards, so the inflated view is set
	 * as content only once.
	 */
	public void show() {
		if (dialog == null) {
			dialog = new Dialog(mContext, R.style.Dialog_Fullscreen);
			dialog.setContentView(v);
		}
		dialog.show();
	}

	private void dismiss() {
		if (!Utils.isNull(dialog)) {
			dialog.cancel();
		}
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		v = ViewUtil.inflatetView(mContext, R.layout.dialog_subject_select);
		layout_bar = (LinearLayout) v.findViewById(R.id.layout_bar);
		topBarManager = new TopBarManager(mContext);
		layout_bar.addView(topBarManager.getView());

		exList = (ExpandableListView) v.findViewById(R.id.mAnimatedExpandableListView);

		// The adapter keeps this same list reference rather than a copy of it.
		list = MyApplication.getInstance().getSubjectResults();
		adapter = new ExampleAdapter(mContext, list);

		exList.setAdapter(adapter);

		initListener();
	}

	private void initListener() {
		topBarManager.setTitle("会计科目");
		topBarManager.setTitleRight("确定");
		topBarManager.setRightActionBarOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming with nothing staged just closes the dialog and does not call the
				// listener.
				if (!Utils.isNull(item)) {
					MyLog.debug(getClass(), "select:" + item.AccountsName);
					listener.onResult(item);
				}
				dismiss();
			}
		});
		topBarManager.setLeftActionBarOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				SubjectResult child = adapter.getChild(groupPosition, childPosition);
				// Only a leaf is staged: a child with sub-items heads the rows of its own leaves.
				if (child.items.size() == 0) {
					selectItem(child);
				}
				// Returning true marks the click as handled, so the list applies no default
				// handling to it.
				return true;
			}

		});
	}

	/**
	 * 点击一后更新
	 * 
	 * @param sr
	 */
	private void selectItem(SubjectResult sr) {
		// notifyDataSetChanged makes the list rebuild its child rows, and getChildView inflates
		// fresh views each time, so every nested block and leaf is rebuilt from the new
		// accountsCode and the current isShou.
		item = sr;
		accountsID = item.AccountsID;
		accountsCode = item.AccountsCode;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds rows for the nested levels below a child. A subject with children becomes a
	 * collapsible block that recurses through initChildViews; a subject without children becomes a
	 * leaf row that can be tapped.
	 */
	public void initChildViews(final LinearLayout v, ArrayList<SubjectResult> items) {
		for (final SubjectResult s : items) {
			View convertView;
			if (!Utils.isNull(s.items) && s.items.size() > 0) {
				convertView = ViewUtil.inflatetView(mContext, R.layout.linnerla);
				final LinearLayout layout_child = (LinearLayout) convertView
						.findViewById(R.id.layout_child);
				TextView title = (TextView) convertView.findViewById(R.id.tv_name);

				title.setText(s.AccountsName);

				final ImageView iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);

				// The recursion depth follows the data: each level that has items adds another
				// block inside layout_child.
				initChildViews(layout_child, s.items);

				// The start state comes from the shared isShou and not from this block's earlier
				// state, so after a rebuild all blocks open or close together.
				if (!isShou) {
					layout_child.setVisibility(View.GONE);
					iv_logo.setImageResource(R.mipmap.list_icon_zhetie);
				} else {
					layout_child.setVisibility(View.VISIBLE);
					iv_logo.setImageResource(R.mipmap.list_icon_zhangjie_zhangkai);
				}

				iv_logo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Toggling also writes isShou, so the state chosen on this block becomes
						// the start state of every block built next.
						if (layout_child.getVisibility() == View.GONE) {
							layout_child.setVisibility(View.VISIBLE);
							isShou = true;
							iv_logo.setImageResource(R.mipmap.list_icon_zhangjie_zhangkai);
						} else {
							isShou = false;
							layout_child.setVisibility(View.GONE);
							iv_logo.setImageResource(R.mipmap.list_icon_zhetie);
						}
					}
				});

			} else {
				convertView = ViewUtil.inflatetView(mContext, R.layout.seletc_child_item);

				TextView title = (TextView) convertView.findViewById(R.id.tv_text);
				final ImageView iv_logo = (ImageView) convertView.findViewById(R.id.iv_image);
				title.setText(s.AccountsName);

				MyLog.error(getClass(), "accountsCode：" + accountsCode + " s.accountsCode:"
						+ s.AccountsCode);
				// The match is case-insensitive here, and a null accountsCode (nothing staged yet)
				// hides every mark.
				if (!Utils.isNull(accountsCode)
						&& accountsCode.equalsIgnoreCase(s.AccountsCode)) {
					iv_logo.setVisibility(View.VISIBLE);
				} else {
					iv_logo.setVisibility(View.GONE);
				}

				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// isShou is set before selectItem, so the rebuild that selectItem triggers
						// opens every block and the tapped leaf stays visible with its mark.
						isShou = true;
						selectItem(s);
					}
				});
			}
			v.addView(convertView);
		}
	}

	/**
	 * Adds flat leaf rows only and does not recurse into sub-items; each row marks and selects the
	 * same way as the leaf rows in initChildViews.
	 */
	public void addChildViews(final LinearLayout v, ArrayList<SubjectResult> items) {
		for (final SubjectResult s : items) {
			View convertView = ViewUtil.inflatetView(mContext, R.layout.seletc_child_item);

			TextView title = (TextView) convertView.findViewById(R.id.tv_text);
			final ImageView iv_logo = (ImageView) convertView.findViewById(R.id.iv_image);
			title.setText(s.AccountsName);
			if (!Utils.isNull(accountsCode) && accountsCode.equalsIgnoreCase(s.AccountsCode)) {
				iv_logo.setVisibility(View.VISIBLE);
			} else {
				iv_logo.setVisibility(View.GONE);
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isShou = true;
					selectItem(s);
				}
			});
			v.addView(convertView);
		}
	}

	/**
	 * Shared by the collapsible blocks at every depth; when true, newly built blocks start open.
	 */
	public boolean isShou;

	/**
	 * Groups are the top-level subjects, and children are their direct items; ids are plain
	 * positions that are reported as stable.
	 */
	private class ExampleAdapter extends BaseExpandableListAdapter {
		private LayoutInflater inflater;
		private ArrayList<SubjectResult> list;
		/**
		 * When true, group rows get a fixed left padding and fixed vertical padding, in pixels.
		 */
		public boolean isPadding;

		public void setPadding(boolean adding) {
			isPadding = adding;
		}

		public ExampleAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public ExampleAdapter(Context context, ArrayList<SubjectResult> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public SubjectResult getChild(int groupPosition, int childPosition) {
			return list.get(groupPosition).items.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public SubjectResult getGroup(int groupPosition) {
			return list.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return list.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Reads the group's items directly, so a group with no items reports 0 children and
			// has no rows to expand.
			return !(list.get(groupPosition).items.isEmpty()) ? list.get(groupPosition).items
					.size() : 0;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			SubjectResult item = getGroup(groupPosition);

			GroupHolder holder;
			if (convertView == null) {
				holder = new GroupHolder();
				convertView = inflater.inflate(R.layout.select_group_item, parent, false);
				holder.title = (TextView) convertView.findViewById(R.id.tv_name);
				holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}
			holder.title.setText(item.AccountsName);
			// The open icon is set first and replaced by the closed one when the group is
			// collapsed, so a recycled row never keeps a stale icon.
			holder.iv_logo.setImageResource(R.mipmap.list_icon_zhangjie_zhangkai);

			if (!isExpanded)
				holder.iv_logo.setImageResource(R.mipmap.list_icon_zhetie);
			if (isPadding) {
				convertView.setPadding(120, 30, 0, 30);
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// convertView is ignored and every child row is inflated anew, which lets the refresh
			// from selectItem pick up the new state.
			final SubjectResult item = getChild(groupPosition, childPosition);

			int csize = item.items.size();
			View rootv;
			if (csize > 0) {
				rootv = ViewUtil.inflatetView(mContext, R.layout.linnerla);
				LinearLayout layout = (LinearLayout) rootv.findViewById(R.id.layout_click);
				final LinearLayout layout_child = (LinearLayout) rootv
						.findViewById(R.id.layout_child);
				TextView title = (TextView) rootv.findViewById(R.id.tv_name);

				title.setText(item.AccountsName);

				initChildViews(layout_child, item.items);

				final ImageView iv_logo = (ImageView) rootv.findViewById(R.id.iv_logo);
				if (!isShou) {
					layout_child.setVisibility(View.GONE);
					iv_logo.setImageResource(R.mipmap.list_icon_zhetie);
				} else {
					layout_child.setVisibility(View.VISIBLE);
					iv_logo.setImageResource(R.mipmap.list_icon_zhangjie_zhangkai);
				}

				iv_logo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (layout_child.getVisibility() == View.GONE) {
							layout_child.setVisibility(View.VISIBLE);
							isShou = true;
							iv_logo.setImageResource(R.mipmap.list_icon_zhangjie_zhangkai);
						} else {
							isShou = false;
							layout_child.setVisibility(View.GONE);
							iv_logo.setImageResource(R.mipmap.list_icon_zhetie);
						}
					}
				});

			} else {
				// A leaf row gets no click handler of its own; its taps reach the
				// OnChildClickListener set in initListener, and this holder is not stored as a
				// tag.
				GroupHolder holder = new GroupHolder();
				rootv = inflater.inflate(R.layout.seletc_child_item, parent, false);

				holder.title = (TextView) rootv.findViewById(R.id.tv_text);
				holder.iv_logo = (ImageView) rootv.findViewById(R.id.iv_image);
				holder.iv_logo.setVisibility(View.INVISIBLE);
				if (!Utils.isNull(item)) {
					holder.title.setText(item.AccountsName);
				}

				// Here the match against accountsCode is case-sensitive, and the mark becomes
				// INVISIBLE rather than GONE, so the row keeps its space.
				if (!Utils.isNull(accountsCode) && accountsCode.equals(item.AccountsCode)) {
					holder.iv_logo.setVisibility(View.VISIBLE);
				} else {
					holder.iv_logo.setVisibility(View.INVISIBLE);
				}
			}

			return rootv;
		}

		public ExpandableListView getExpandableListView() {
			// Inflates a new list view from its layout on every call and does not attach it
			// anywhere.
			return (ExpandableListView) ViewUtil.inflatetView(mContext, R.layout.expandablelistview);
		}

	}

	/**
	 * Kept as the tag of a group row so that a recycled group view skips findViewById; the leaf
	 * branch of getChildView uses it only as a plain container.
	 */
	private static class GroupHolder {
		TextView title;

		ImageView iv_logo;

		View view;
	}

}
