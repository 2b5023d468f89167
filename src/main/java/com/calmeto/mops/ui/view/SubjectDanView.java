/*
 * Shows one single-choice or true/false question as a grid of options, grades a tapped option and
 * reveals the answer, explanation and ken text. onResume starts loadDataSoucre(1), which parses
 * the options off the UI thread and then calls initData. initData builds the adapter and tap
 * listener, and may replay a stored answer through showAnswer. Taps and replays both go through
 * checkItem and then setResult. The list, the adapter and getGroup() fields such as myAnswer, isOK
 * and isZ are shared across these steps. The MyApplication isFan flag suppresses every explanation
 * and icon update.
 */
package com.calmeto.mops.ui.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calmeto.mops.R;
import com.calmeto.mops.common.AppConfig;
import com.calmeto.mops.common.MyApplication;
import com.calmeto.mops.manager.config.DataBean;
import com.calmeto.mops.manager.config.StringManager;
import com.calmeto.mops.manager.db.dao.kenDAO;
import com.calmeto.mops.ui.adapter.SubjectAdapter;
import com.calmeto.mops.ui.base.BaseSubjectChildView;
import com.calmeto.mops.utils.HTMLUtils;
import com.calmeto.mops.utils.MyLog;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.widget.CustomGridView;

import java.util.ArrayList;

public class SubjectDanView extends BaseSubjectChildView implements View.OnClickListener {
	private CustomGridView mGridView;
	private SubjectAdapter adapter;;
	private int selectPositon = -1;
	private TextView tv_da, tv_jx, tv_zsd;
	private ImageView iv_is;
	private View layout_jx, layout_ts, layout_da;
	/**
	 * Parsed options; indices match adapter positions, so checkItem can read list.get(position)
	 * directly.
	 */
	private ArrayList<DataBean> list;

	public SubjectDanView(Context context) {
		super(context, R.layout.view_subject_dan);
	}

	private int suceedindex = 3;

	@Override
	public void onCreate() {
		mGridView = (CustomGridView) viewById(R.id.mGridView);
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

	}

	@SuppressWarnings("unchecked")
	private void loadDataSoucre(final int type) {
		// Once tv_zsd holds text, later type-2 calls return early, so repeated initData or
		// setResult calls do not query kenDAO again.
		if (type == 2) {
			if (!Utils.isNull(tv_zsd.getText())) {
				return;
			}
		}
		MyLog.debug(getClass(), "loadDataSoucre:" + type);
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				Object obj = null;
				switch (type) {
				case 1:
					MyLog.error(getClass(),"===Options:"+getGroup().sOptions);
					// The null check keeps a later resume from replacing the list already bound to
					// the adapter. A true/false question must parse to at least two options,
					// because the first gets pdKey "1" and the second "0".
					if(list==null&&!Utils.isNull(getGroup().sOptions)){
						list = StringManager.getSubjectList(getGroup().sOptions);

						if(getGroup().uQuestionType.equalsIgnoreCase(AppConfig.TYPE_PD)){// 判断
							list.get(0).pdKey="1";
							list.get(1).pdKey="0";
						}
					}
					break;
				case 2:
					kenDAO dao = new kenDAO();
					obj = dao.getKenInfo(getGroup().uKen);
					break;
				}
				return obj;
			}

			// Runs on the UI thread. Type 1 always calls initData, which skips building the
			// adapter when the list is still empty.
			protected void onPostExecute(Object result) {
				switch (type) {
				case 1:
					initData();
					break;
				case 2:
				    tv_zsd.setText(HTMLUtils.foHtml(result.toString()));
					break;
				}
			};
		}.execute();
	}


	/***
	 * 重新计算ListView的高度，解决ScrollView和ListView两个View都有滚动的效果，在嵌套使用时起冲突的问题
	 * 
	 * @param gridView
	 */
	private void setListViewHeightBasedOnItems(GridView gridView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = gridView.getAdapter();
		// Sums every item's measured height as if each were its own row, then adds count - 1. For
		// example, three 50px items give 150 + 2 = 152. measure(0, 0) measures each item
		// unconstrained. The grid must already have layout params.
		if (listAdapter != null) {
			int totalHeight = 0;
			int count = listAdapter.getCount();
			for (int i = 0; i < count; i++) {
				// listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, gridView);
				// 计算子项View 的宽高
				listItem.measure(0, 0);
				// 统计所有子项的总高度
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			// params.height最后得到整个ListView完整显示需要的高度
			params.height = totalHeight + (count - 1);
			gridView.setLayoutParams(params);
		}
	}

	public void initData() {
		// The adapter and listener are created once. Later calls only refresh the explanation
		// state.
		if (adapter == null) {
			if (!Utils.isNull(list)) {
				adapter = new SubjectAdapter(mContext, list);
				mGridView.setAdapter(adapter);
				mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						MyLog.debug(getClass(), "getGroup().isKeZuo:" + getGroup().isKeZuo + " getGroup().myAnswer:"
								+ getGroup().myAnswer + " getGroup().isZ:" + getGroup().isZ);
						// 是否可做
						if (checkZuo()) {
							// The tapped position is highlighted first; checkItem then re-marks
							// the item by key.
							adapter.setOnItemCheck(position);
							// 判断对错
							setResult(checkItem(position));
						}
					}
				});
				setListViewHeightBasedOnItems(mGridView);
			}
		}
		if (!MyApplication.getInstance().isFan) {
			MyLog.debug(getClass(), "getGroup().isZ:" + getGroup().isZ + " " + MyApplication.getInstance().isJieXi
					+ " getGroup().myAnswer:" + getGroup().myAnswer);
			// In explanation mode, an answered question shows its stored isOK icon and replays
			// myAnswer. An unanswered one shows tv_wei and hides the icon.
			if (isShowJiexi()) {
				loadDataSoucre(2);
				showJiexiView();
				if (getGroup().isZ) {
					if (getGroup().isOK) {
						iv_is.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.feifangzhen_icon_zhengque));
					} else {
						iv_is.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.radio_icon_cuowu));
					}
					showAnswer();
				} else {
					viewById(R.id.tv_wei).setVisibility(View.VISIBLE);
					iv_is.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Finds the first option matching the stored myAnswer (pdKey for true/false, key otherwise)
	 * and regrades it. If nothing matches, the view is left unchanged.
	 */
	private void showAnswer() {
		if (list == null) {
			list = StringManager.getSubjectList(getGroup().sOptions);
		}
		if (getGroup().uQuestionType.equalsIgnoreCase(AppConfig.TYPE_PD)) {
			for (int i = 0; i < list.size(); i++) {
				DataBean d = list.get(i);
				MyLog.debug(getClass(), "myAnswer：" + getGroup().myAnswer + " d.pdKey:" + d.pdKey);
				if (getGroup().myAnswer.equalsIgnoreCase(d.pdKey)) {
					setResult(checkItem(i));
					return;
				}
			}
		} else {
			for (int i = 0; i < list.size(); i++) {
				DataBean d = list.get(i);
				if (getGroup().myAnswer.equalsIgnoreCase(d.key)) {
					setResult(checkItem(i));
					break;
				}
			}
		}
	}

	public boolean checkItem(int position) {
		DataBean d = list.get(position);
		boolean isRight = false;

		if (getGroup().uQuestionType.equalsIgnoreCase(AppConfig.TYPE_PD)) {// 如果是判断题
			MyLog.debug(getClass(), "sAnswer:" + getGroup().sAnswer + "d.value:" + d.value + " myAnswer:"
					+ getGroup().myAnswer);
			MyLog.debug(getClass(), "d.key:" + d.key + " pdKey:" + d.pdKey);
			// Example: when sAnswer is "正确", the expected key is "A". Tapping the option keyed "B"
			// leaves isRight false, stores that option's pdKey, and the highlight follows pdKey:
			// "1" marks "A", anything else marks "B".
			String key = getGroup().sAnswer.equals("正确")?"A":"B";
			if (d.key.equalsIgnoreCase(key)) {
				adapter.setOnItemCheck(d.key);
				isRight = true;
			}
			// True/false always records the tap, whereas other types record it only while isKeZuo
			// is set.
			getGroup().myAnswer = d.pdKey;// 记录点击
			if (getGroup().myAnswer.equalsIgnoreCase("1")) {// 如果正确
				adapter.setOnItemCheck("A");
			} else {
				adapter.setOnItemCheck("B");
			}
		} else {
			// Case-insensitive match of the tapped key against sAnswer. If isKeZuo is false,
			// myAnswer is not updated, so the highlight shows the earlier stored answer rather
			// than the tap.
			if (getGroup().sAnswer.equalsIgnoreCase(d.key)) {
				isRight = true;
			}
			if (getGroup().isKeZuo) {
				getGroup().myAnswer = d.key;// 记录点击
			}
			MyLog.debug(getClass(), "setOnItemCheck:" + getGroup().sAnswer);
			adapter.setOnItemCheck(getGroup().myAnswer.toString());
		}
		return isRight;
	}

	@Override
	public void onResume() {
		loadData();
	}

	private void loadData() {
		loadDataSoucre(1);

		// On the first resume the adapter is still being built asynchronously, so initTitle runs
		// then. It stops running once the adapter exists.
		if (Utils.isNull(adapter)) {
			initTitle();
		}
	}

	@Override
	public void onClick(View v) {
	}

	private void showJiexiView() {
		layout_da.setVisibility(View.VISIBLE);
		tv_da.setText(getGroup().sAnswer);
		layout_jx.setVisibility(View.VISIBLE);
		layout_ts.setVisibility(View.VISIBLE);
		tv_jx.setText(HTMLUtils.foHtml(getGroup().iComment));

	}

	public void setResult(boolean isRight) {
		// The result is always stored. The explanation, ken text and icon appear only when isFan
		// is off.
		setOK(isRight);
		if (!MyApplication.getInstance().isFan) {
			showJiexiView();
			loadDataSoucre(2);
			if (isRight) {
				iv_is.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.feifangzhen_icon_zhengque));
			} else {
				iv_is.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.radio_icon_cuowu));
			}
		}
	}

	private final int HANLDER_INIT = 1;

	/**
	 * Routes HANLDER_INIT messages to initData on the looper this handler was created with.
	 */
	private Handler mHander = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case HANLDER_INIT:// 初始化数据
				initData();
				break;
			}
		};
	};

}
