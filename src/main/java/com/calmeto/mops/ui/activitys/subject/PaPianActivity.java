/*
 * Shows an answer card: one grid of numbered cells per question group, each cell styled by whether
 * it is the current question, visited, answered and correct. onCreate reads the intent extras,
 * then loadDataSoucre builds the group maps on a background thread and initData inflates one
 * section per map entry on the main thread. Tapping a cell sends its position through
 * MyApplication's task receiver and closes the card. The OK button asks for confirmation, posts
 * the end-answer request, and opens SubjectResultActivity whether that request succeeds or fails.
 */
package com.calmeto.mops.ui.activitys.subject;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmeto.mops.R;
import com.calmeto.mops.common.MessageType;
import com.calmeto.mops.common.MyApplication;
import com.calmeto.mops.common.QuestionTypeManager;
import com.calmeto.mops.common.ScreenManager;
import com.calmeto.mops.common.UserInfoManager;
import com.calmeto.mops.manager.config.IntentConfig;
import com.calmeto.mops.manager.db.bean.QuestionGroup;
import com.calmeto.mops.manager.model.base.BaseResp;
import com.calmeto.mops.manager.request.AnswerSendResult;
import com.calmeto.mops.manager.response.AnswerResult;
import com.calmeto.mops.manager.response.EndResult;
import com.calmeto.mops.manager.service.BaseService;
import com.calmeto.mops.manager.service.subject.SubjectService;
import com.calmeto.mops.ui.adapter.base.SimpleBaseAdapter;
import com.calmeto.mops.ui.base.BaseActivity;
import com.calmeto.mops.utils.MyLog;
import com.calmeto.mops.utils.ToastUtil;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.utils.ViewUtil;
import com.calmeto.mops.widget.CustomGridView;
import com.calmeto.mops.widget.dialog.CustomDialogUtil;
import com.calmeto.mops.widget.dialog.SimpleProgressDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class PaPianActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private LinearLayout layout_kapian;
	private AnswerResult answer;
	private AnswerSendResult answerSendResult;
	String oid;
	/**
	 * Selects the error-only map instead of the full group map, both when loading and when
	 * choosing the message type sent on a cell click.
	 */
	public boolean statusError = false;

	Drawable statusbg;
	Drawable statuszc;
	Drawable statusChk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ScreenManager.getScreenManager().pushActivity(PaPianActivity.this);
		super.onCreate(savedInstanceState);
		statusError = getIntent().getBooleanExtra("statusError", false);
		MyLog.debug(getClass(), "=======statusError:" + statusError);
		// answer stays null when the extra is missing, and sendEndAnswer then does nothing.
		if (!Utils.isNull(getIntent().getSerializableExtra("answer"))) {
			answer = (AnswerResult) getIntent().getSerializableExtra("answer");
			MyLog.debug(getClass(), "====paperUserId:" + answer.paperUserId);
		}
		oid = getIntent().getStringExtra(IntentConfig.OID);
		setContentView(R.layout.activity_kapian);
		getToolBar().setTitle("选题卡");
		initUI();
		loadDataSoucre();

	}

	private void initUI() {
		layout_kapian = (LinearLayout) findViewById(R.id.layout_kapian);
		String status = getIntent().getStringExtra("status");

		// The end button is wired only when no "status" extra was passed and the app is not in
		// isJieXi mode; otherwise it is hidden, so onClick never receives it.
		if (Utils.isNull(status) && !MyApplication.getInstance().isJieXi) {
			findViewById(R.id.btn_ok).setOnClickListener(this);
		} else {
			findViewById(R.id.btn_ok).setVisibility(View.GONE);
		}
		statusbg = getResources().getDrawable(R.mipmap.datika_icon_visited);
		statuszc = getResources().getDrawable(R.mipmap.datika_icon_seltceted_2);
		statusChk = getResources().getDrawable(R.mipmap.datika_icon_seltceted);
	}

	private void loadDataSoucre() {
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				// The maps must be built before initData iterates them, which is why initData runs
				// only from onPostExecute on the main thread.
				QuestionTypeManager.getInstance().initGroupMap(statusError);
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				initData();
			};

		}.execute();
	}

	private void initData() {
		SimpleProgressDialog.show(PaPianActivity.this);
		Iterator<Map.Entry<String, ArrayList<QuestionGroup>>> it = null;
		if (statusError) {
			MyLog.debug(getClass(), "initData load getErrortMap...");
			it = QuestionTypeManager.getInstance().getErrortMap().entrySet().iterator();
		} else {
			MyLog.debug(getClass(), "initData load getGroupMap...");
			it = QuestionTypeManager.getInstance().getGroupMap().entrySet().iterator();
		}
		if (!Utils.isNull(it)) {
			while (it.hasNext()) {
				Map.Entry<String, ArrayList<QuestionGroup>> entry = it.next();
				MyLog.debug(getClass(), "======entry.getKey():" + entry.getKey());
				// Each map entry becomes one inflated section titled with the sName of the entry
				// key's question type. Its grid gets an adapter over the entry's list, and every
				// grid shares this activity as its click listener.
				View v = ViewUtil.inflatetView(this, R.layout.kepain_layout);
				CustomGridView mCustomGridView = (CustomGridView) v.findViewById(R.id.mCustomGridView);
				((TextView) v.findViewById(R.id.iv_subname)).setText(QuestionTypeManager.getInstance()
						.getQuestionType(entry.getKey()).sName);
				mCustomGridView.setAdapter(new KaAdapter(this, entry.getValue()));
				mCustomGridView.setOnItemClickListener(this);
				layout_kapian.addView(v);

			}
		}
		SimpleProgressDialog.dismiss();

	}

	/**
	 * Backs one section's grid; the list is used as given, so the order of cells is the order of
	 * the group's list.
	 */
	public class KaAdapter extends SimpleBaseAdapter<QuestionGroup> {
		private ArrayList<QuestionGroup> list;

		public KaAdapter(Context context, ArrayList<QuestionGroup> list) {
			super(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public QuestionGroup getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemResource() {
			return R.layout.item_kapian;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {

			QuestionGroup db = getItem(position);
			ImageView iv = (ImageView) holder.getView(R.id.iv_status);
			// The item is stored on the status icon so that onItemClick can recover it through the
			// cell's view holder.
			iv.setTag(db);
			((TextView) holder.getView(R.id.tv_number)).setText(db.position + "");
			// Checks run in order: the current position always wins with statusChk; otherwise
			// status plus isZ gives statusbg; status without isZ, or no status, gives statuszc.
			// Example: a cell that is not current, with status true, isZ true, isOK false and
			// isFan false, gets statusbg with the wrong-answer icon.
			if (db.position == QuestionTypeManager.getInstance().getPosition()) {
				iv.setVisibility(View.GONE);
				convertView.setBackgroundDrawable(statusChk);
			} else if (db.status) {

				// A visited item that is not isZ (not answered) looks like an unvisited one.
				if (db.isZ) {
					// When isFan is set, the visited background is kept but the correct or wrong
					// mark is hidden.
					if (!MyApplication.getInstance().isFan) {
						convertView.setBackgroundDrawable(statusbg);
						iv.setVisibility(View.VISIBLE);
						if (db.isOK) {
							iv.setImageDrawable(getResources().getDrawable(R.mipmap.datika_ivisited_icon_zhengque));
						} else {
							iv.setImageDrawable(getResources().getDrawable(R.mipmap.datika_visited_icon_cuowu));
						}
					} else {
						convertView.setBackgroundDrawable(statusbg);
						iv.setVisibility(View.GONE);
					}
				} else {
					iv.setVisibility(View.GONE);
					convertView.setBackgroundDrawable(statuszc);
				}
			} else {
				iv.setVisibility(View.GONE);
				convertView.setBackgroundDrawable(statuszc);
			}
			return convertView;
		}
	}

	AlertDialog daa;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the holder stored as the clicked cell's tag, then the QuestionGroup tagged on its
		// icon in getItemView.
		SimpleBaseAdapter.ViewHolder holder = (SimpleBaseAdapter.ViewHolder) view.getTag();
		ImageView iv = (ImageView) holder.getView(R.id.iv_status);
		QuestionGroup db = (QuestionGroup) iv.getTag();
		Intent intent = new Intent();
		intent.putExtra("position", db.position);
		// 667 targets the error-only list and UPDATE_CHECK the full list. The receiver jumps to
		// "position", then this card closes.
		MyApplication.getInstance().sendTaskReceiver(statusError ? 667 : MessageType.UPDATE_CHECK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			showSleepDialog();
			break;

		default:
			break;
		}
	}

	public void showSleepDialog() {
		View v = View.inflate(PaPianActivity.this, R.layout.xiuxi_layout, null);
		v.findViewById(R.id.iv_logo).setVisibility(View.GONE);
		// Index 2 of the subject result is shown as the number of unanswered questions; zero or
		// less switches to the all-answered prompt.
		int count = QuestionTypeManager.getInstance().getSubjecteResult()[2];
		MyLog.debug(getClass(), "=====count:" + count);
		String str;
		if (count > 0) {
			str = "您还有" + count + "道题未作答，确定结束答题吗？";
		} else {
			str = "您已全部答完，确定结束答题吗？";
		}
		((TextView) v.findViewById(R.id.dlg_title)).setText(str);
		// daa is assigned before either button can be pressed, so both handlers dismiss this same
		// dialog; confirm also triggers sendEndAnswer.
		daa = new CustomDialogUtil().showDialog(PaPianActivity.this, v, "确定", "取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				daa.dismiss();
				sendEndAnswer();
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				daa.dismiss();
			}
		});
		daa.show();

	}

	/**
	 * Request code that routes the end-answer response in onSucceed and onFailed.
	 */
	private final int ACTION_END_SUBJECT = 0X7f;

	private void sendEndAnswer() {
		if (!Utils.isNull(answer)) {
			answerSendResult = QuestionTypeManager.getInstance().getSubjecteEndDataSoucre();
			// A non-empty QtList is posted with the user data, paperUserId, 0 and the stop time;
			// an empty or null list skips the request and goes straight to the results.
			if (!Utils.isNull(answerSendResult.QtList) && answerSendResult.QtList.size() > 0) {
				getConnection().doPost(ACTION_END_SUBJECT,
						new SubjectService().endAnswer(UserInfoManager.getInstance().getUserData(), answerSendResult, answer.paperUserId, 0, getStopTime()));
			} else {
				showActivity();
			}
		}
	}

	private void showActivity() {
		// Passes oid and answer on to the results screen, and finishes so that back does not
		// return to the card.
		Intent intent = new Intent(PaPianActivity.this, SubjectResultActivity.class);
		intent.putExtra(IntentConfig.OID, oid);
		intent.putExtra("answer", answer);
		startActivity(intent);
		finish();

	}

	public String getStopTime() {
		// Null when the opener passed no "stopTime" extra.
		return getIntent().getStringExtra("stopTime");

	}

	@Override
	public void onSucceed(int what, BaseResp result) {
		// Success and failure both end in showActivity, so the results screen opens whatever the
		// server returns; only success shows the response's errMsg as a toast.
		if (what == ACTION_END_SUBJECT) {
			SimpleProgressDialog.dismiss();
			EndResult endresult = BaseService.parseJsonData(result, EndResult.class);
			ToastUtil.show(PaPianActivity.this, result.errMsg);
			showActivity();
		}
	}

	@Override
	public void onFailed(int what, String errorMsg) {
		if (what == ACTION_END_SUBJECT) {
			SimpleProgressDialog.dismiss();
			showActivity();
		}
	}

}
