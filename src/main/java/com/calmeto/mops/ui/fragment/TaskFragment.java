/*
 * Fetches the task list for the current user and chapter when the fragment starts, shows it in a
 * list, and opens a detail dialog when a row is tapped. newInstance puts the valid flag into the
 * arguments, onCreate reads it back, and getData sends it with the request. onSucceed parses the
 * reply and either shows an empty view or stores the tasks in list and attaches a new VasAdapter.
 * VasAdapter holds no data of its own and reads the fragment's list field directly. onDestroy
 * empties that field.
 */
package com.calmeto.mops.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.mops.R;
import com.calmeto.mops.common.ChapterManager;
import com.calmeto.mops.common.UserInfoManager;
import com.calmeto.mops.manager.model.base.BaseResp;
import com.calmeto.mops.manager.response.SubjectTaskResult;
import com.calmeto.mops.manager.service.BaseService;
import com.calmeto.mops.manager.service.subject.SubjectService;
import com.calmeto.mops.ui.adapter.base.SimpleBaseAdapter;
import com.calmeto.mops.ui.base.BaseFragment;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.widget.dialog.CustomDialogUtil;
import com.calmeto.mops.widget.dialog.SimpleProgressDialog;

import java.util.ArrayList;

public class TaskFragment extends BaseFragment {

	private ListView mListView;
	private boolean valid;
	/**
	 * Request code passed to doGet and matched in onSucceed so the reply is routed to the
	 * task-list parser.
	 */
	private final int CONNT_LOAD = 1;
	
	/**
	 * Shared with VasAdapter and the row click listener. It stays null until a load succeeds, and
	 * a non-null value stops getData from asking again on later onStart calls.
	 */
	ArrayList<SubjectTaskResult.Model> list;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on the arguments bundle set by newInstance; creating the fragment any other way
		// leaves getArguments null.
		valid = getArguments().getBoolean("bool");
	}
	
	public static TaskFragment newInstance(boolean valid) {
		TaskFragment frag = new TaskFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("bool", valid);
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_merchant;
	}

	@Override
	public void initUI() {
		mListView = (ListView) findViewById(R.id.mListView);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Indexes the fragment's list directly, which lines up with the rows because
				// VasAdapter.getItem reads the same list.
				showSleepDialog(list.get(position));
			}
		});
	}
	
	AlertDialog dialog;
	public void showSleepDialog(SubjectTaskResult.Model p){
		View view = View.inflate(mContext, R.layout.tiwen_dialog, null);
		((TextView) view.findViewById(R.id.title)).setText("查看任务");
		((TextView) view.findViewById(R.id.nei)).setText("任务内容:");
		((TextView) view.findViewById(R.id.hui)).setText("完成时间:");
		((TextView) view.findViewById(R.id.tv_info)).setText(p.content);
		((TextView) view.findViewById(R.id.tv_huifu)).setText(p.CompleteTtime);
		// Kept in a field so the confirm button's listener can reach and dismiss it. The second
		// button gets an empty label and no listener.
		dialog = new CustomDialogUtil().showDialog(mContext, view, "知道了", "",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				},
				null);
		dialog.show();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs each time the fragment starts, but getData only sends the request while no task
		// list has been loaded.
		getData();
	}
	
	@Override
	public void onLoadData(Object obj) {

	}

	private void getData() {
		// The request is skipped once list holds data. After an empty or failed reply list stays
		// unset, so the next onStart retries.
		if (Utils.isNull(list))
			getConnection().doGet(
					CONNT_LOAD,
					new SubjectService().getTastList(UserInfoManager
							.getInstance().getUserData(), valid, ChapterManager
							.getInstance().getChapter().id));
	}

	@Override
	public void onSucceed(int what, BaseResp result) {
		switch (what) {
		case CONNT_LOAD:
			SubjectTaskResult resp = BaseService.parseJsonData(result,
					SubjectTaskResult.class);
			// A missing parse result, a missing taskList or an empty taskList all lead to the
			// empty view and leave list unset.
			if (Utils.isNull(resp) || Utils.isNull(resp.taskList)
					|| resp.taskList.isEmpty()) {
				showEmpView();
				return;
			}
			initData(resp.taskList);
			break;
		}
	}

	private void showEmpView() {
		// The empty-view text is chosen by the same valid flag that was sent with the request.
		showEmptyView(valid ? "尚无有效任务！" : "尚无过期任务！");
	}
	
	private void initData(ArrayList<SubjectTaskResult.Model> list) {
		// Replaces the shared field before the adapter is built, because VasAdapter reads the
		// field rather than a copy.
		this.list = list;
		mListView.setAdapter(new VasAdapter(mContext));
	}

	@Override
	public void onFailed(int what, String msg) {
		SimpleProgressDialog.dismiss();
		showEmpView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Empties and drops the list so a later getData would request it again.
		if (!Utils.isNull(list)) {
			list.clear();
			list = null;
		}
	}

	public class VasAdapter extends
			SimpleBaseAdapter<SubjectTaskResult.Model> {
		public VasAdapter(Context context) {
			super(context);
		}

		public int getCount() {
			// Reports zero rows while list is unset, so the adapter can be attached before data
			// arrives.
			return !Utils.isNull(list) ? list.size() : 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemResource() {
			return R.layout.item_task;
		}

		@Override
		public SubjectTaskResult.Model getItem(int position) {
			return list.get(position);
		}

		@Override
		public View getItemView(int position, View convertView,
				ViewHolder holder) {
			TextView tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			TextView tv_wcsj = (TextView) convertView
					.findViewById(R.id.tv_wcsj);
			TextView tv_fbr = (TextView) convertView.findViewById(R.id.tv_fbr);
			SubjectTaskResult.Model p = getItem(position);
			// The three labels are filled only for a non-null item. The completion time and
			// publisher get fixed prefixes.
			if (!Utils.isNull(p)) {
				tv_name.setText(p.content);
				tv_wcsj.setText("完成时间："+p.CompleteTtime);
				tv_fbr.setText("发布人："+p.Publisher);
			}
			return convertView;
		}
	}
	
}
