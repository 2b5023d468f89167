/*
 * A calculation question page (计算题) with a single text field for the answer. Submitting rejects
 * empty input, stores the text as myAnswer and compares it with sAnswer, ignoring case. checkItem
 * then records the result and, outside isFan mode, reveals the answer, the explanation and the
 * knowledge-point text. On resume in review mode, showJieXi restores the saved answer and its
 * correctness icon.
 */
package com.calmeto.mops.ui.view;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.mops.R;
import com.calmeto.mops.common.MyApplication;
import com.calmeto.mops.manager.db.dao.kenDAO;
import com.calmeto.mops.ui.base.BaseSubjectChildView;
import com.calmeto.mops.utils.HTMLUtils;
import com.calmeto.mops.utils.MyLog;
import com.calmeto.mops.utils.ToastUtil;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.widget.EditTextWithDelete;

/**
 * 计算题
 */

public class SubjectJSChildView extends BaseSubjectChildView implements View.OnClickListener {


	public SubjectJSChildView(Context context) {
		super(context, R.layout.layout_js);
	}

	@Override
	public void onCreate() {
		initUI();
	}

	private EditTextWithDelete edt_name;
	private TextView tv_da;
	private TextView tv_jx;
	private TextView tv_zsd;
	private ImageView iv_is;
	private View layout_ts;
	private View layout_jx;
	private View layout_da;

	private void initUI() {
		edt_name = (EditTextWithDelete) viewById(R.id.edt_name);
		tv_da = (TextView) viewById(R.id.tv_da);
		tv_jx = (TextView) viewById(R.id.tv_jx);
		tv_zsd = (TextView) viewById(R.id.tv_zsd);
		iv_is = (ImageView) viewById(R.id.iv_is);
		layout_ts = viewById(R.id.layout_ts);
		layout_jx = viewById(R.id.layout_jx);
		layout_da = viewById(R.id.layout_da);

		layout_jx.setVisibility(View.GONE);
		layout_ts.setVisibility(View.GONE);
		layout_da.setVisibility(View.GONE);
		viewById(R.id.btn_submit).setOnClickListener(this);
	}
	
	private void showJiexiView() {
		viewById(R.id.btn_submit).setVisibility(View.GONE);
		tv_da.setText(getGroup().sAnswer);
		layout_da.setVisibility(View.VISIBLE);
		layout_jx.setVisibility(View.VISIBLE);
		layout_ts.setVisibility(View.VISIBLE);
		tv_jx.setText(HTMLUtils.foHtml(getGroup().iComment));
	}

	/**
	 * In isFan mode it only records the result with setOK. Otherwise it also reveals the answer
	 * panels, loads the knowledge text and sets the icon.
	 */
	public void checkItem(boolean isOk) {
		if (MyApplication.getInstance().isFan) {
			setOK(isOk);
		} else {
			showJiexiView();
			loadDataSoucre(2);
			setOK(isOk);
			if (isOk) {
				iv_is.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.feifangzhen_icon_zhengque));
			} else {
				iv_is.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.radio_icon_cuowu));
			}
		}
	}

	@Override
	public void onResume() {
		showJieXi();
		initTitle();
	}


	private void loadDataSoucre(final int type) {
		// Type 2 is the only handled case. It loads the knowledge-point text, and is skipped once
		// tv_zsd already has text, so repeated reviews query only once. Any other type still runs
		// the task, but its result is null and nothing is set.
		if (type != 2 || Utils.isNull(tv_zsd.getText())) {
			MyLog.debug(getClass(), "loadDataSoucre:" + type);
			new AsyncTask<Object, Object, Object>() {

				@Override
				protected Object doInBackground(Object... params) {
					Object obj = null;
					switch (type) {
					case 2:
						obj = new kenDAO().getKenInfo(getGroup().uKen);
						break;
					}

					return obj;
				}

				@Override
				protected void onPostExecute(Object result) {
					switch (type) {
					case 2:
						tv_zsd.setText(HTMLUtils.foHtml(result.toString()));
						break;
					}
				}
			}.execute();
		}

	}

	private void showJieXi() {
		MyLog.debug(getClass(),
				"getGroup().isOK:" + getGroup().isOK + " " + MyApplication.getInstance().isJieXi + " getGroup().myAnswer:" + getGroup().myAnswer);
		// Does nothing in isFan mode or outside review mode. isZ then decides between restoring
		// the answer with its icon and showing tv_wei.
		if (!MyApplication.getInstance().isFan && isShowJiexi()) {
			showJiexiView();
			loadDataSoucre(2);
			if (getGroup().isZ) {
				edt_name.setText(getGroup().myAnswer);
				// Correct if the stored isOK flag is set or the saved text equals sAnswer ignoring
				// case. "12.5" and "12.50" count as different.
				if (getGroup().isOK || getGroup().myAnswer.equalsIgnoreCase(getGroup().sAnswer)) {
					iv_is.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.feifangzhen_icon_zhengque));
				} else {
					iv_is.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.radio_icon_cuowu));
				}
			} else {
				viewById(R.id.tv_wei).setVisibility(View.VISIBLE);
				iv_is.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			onSubmit();
			break;
		}
	}

	/**
	 * myAnswer is stored before grading, so a wrong answer is kept too. The check is a plain
	 * string match ignoring case, with no number parsing, so "100" against "100.0" is graded
	 * wrong.
	 */
	private void onSubmit() {
		if (!Utils.hasText(edt_name)) {
			ToastUtil.show(mContext, "请输入正确的金额");
		} else {
			getGroup().myAnswer = edt_name.getText().toString();
			if (!edt_name.getText().toString().equalsIgnoreCase(getGroup().sAnswer)) {
				checkItem(false);
			} else {
				checkItem(true);
			}
		}
	}
}
