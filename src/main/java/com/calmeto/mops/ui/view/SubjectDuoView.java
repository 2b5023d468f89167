/*
 * Shows one multiple-choice question as a checkbox list, and a submit button that grades all
 * selections at once. onResume calls loadDataSoucre(1), which parses the options in the background
 * and then calls initData on the UI thread. initData builds SubjectDuoAdapter and restores a
 * stored answer into its CBFlag map and each option's isCheck. It does this either in isFan mode,
 * without explanation, or in explanation mode, with the answer and icon. subject() grades through
 * adapter.isAswter and getGroup(), writing the result with setOK. The isFan flag decides whether
 * the explanation and the icon are shown.
 */
package com.calmeto.mops.ui.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.mops.R;
import com.calmeto.mops.common.MessageType;
import com.calmeto.mops.common.MyApplication;
import com.calmeto.mops.manager.config.DataBean;
import com.calmeto.mops.manager.config.StringManager;
import com.calmeto.mops.manager.db.dao.kenDAO;
import com.calmeto.mops.ui.adapter.SubjectDuoAdapter;
import com.calmeto.mops.ui.base.BaseSubjectChildView;
import com.calmeto.mops.utils.HTMLUtils;
import com.calmeto.mops.utils.MyLog;
import com.calmeto.mops.utils.ToastUtil;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.widget.CustomListView;

import java.util.ArrayList;
import java.util.TreeMap;

public class SubjectDuoView extends BaseSubjectChildView implements View.OnClickListener {
	private CustomListView mGridView;
	private SubjectDuoAdapter adapter;;
	private int selectPositon = -1;
	private TextView tv_da, tv_jx, tv_zsd;
	private ImageView iv_is;
	private View layout_jx, layout_ts, layout_da;
	private ArrayList<DataBean> list;

	public SubjectDuoView(Context context) {
		super(context, R.layout.view_subject_duo);
	}

	private int suceedindex = 3;

	@Override
	public void onCreate() {
		mGridView = (CustomListView) viewById(R.id.mGridView);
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
		// The submit button routes through onClick to subject().
		viewById(R.id.btn_sub).setOnClickListener(this);

	}

	@Override
	public void onResume() {
		loadData();
	}

	private void loadData() {
		loadDataSoucre(1);

		if (adapter == null) {
			initTitle();
		}
	}

	@SuppressWarnings("unchecked")
	private void loadDataSoucre(final int type) {
		// Skips the kenDAO query once tv_zsd already holds text.
		if (type == 2) {
			if (!Utils.isNull(tv_zsd.getText())) {
				return;
			}
		}
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				Object obj = null;
				switch (type) {
				case 1:
					// Parsed only once. Unlike single choice, no pdKey values are assigned.
					if(list==null){
					list = StringManager.getSubjectList(getGroup().sOptions);
					}
					break;
				case 2:
					kenDAO dao = new kenDAO();
					obj = dao.getKenInfo(getGroup().uKen);
					break;
				}
				return obj;
			}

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


	private void showJiexiView() {
		layout_da.setVisibility(View.VISIBLE);
		tv_da.setText(getGroup().sAnswer);
		layout_jx.setVisibility(View.VISIBLE);
		layout_ts.setVisibility(View.VISIBLE);
		tv_jx.setText(HTMLUtils.foHtml(getGroup().iComment));
	}

	public void initData() {
		if (adapter == null) {
			// checkZuo() is read once here and passed to the adapter, so the adapter keeps the
			// value from creation time.
			adapter = new SubjectDuoAdapter(mContext, list, checkZuo());
			mGridView.setAdapter(adapter);
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 是否可做
					if (checkZuo()) {
						// Each tap flips the row's cb_item, but only while answering is allowed.
						CheckBox checkBox = ((CheckBox) view.findViewById(R.id.cb_item));
						if (checkBox.isChecked()) {
							checkBox.setChecked(false);
						} else {
							checkBox.setChecked(true);
						}
					}
				}
			});
		
		}
		MyLog.debug(getClass(), "===getGroup().isZ:" + getGroup().isZ + " getGroup().myAnswer:" + getGroup().myAnswer);
		// Review mode for an answered question: the options are parsed again, so earlier isCheck
		// flags start cleared. The CBFlag map is emptied, then each key from Utils.getAnswer is
		// mapped to the first option with that key. Example: keys A and C over options keyed A–D
		// give {0=A, 2=C}. isOK is written directly, and the early return skips the explanation.
		if(MyApplication.getInstance().isFan&&getGroup().isZ){
			if(!Utils.isNull(getGroup().myAnswer)){
				TreeMap<Integer, String> map = adapter.getCBFlag();
				map.clear();
				list = StringManager.getSubjectList(getGroup().sOptions);
				adapter.setList(list);
				String[] temp = Utils.getAnswer(getGroup().myAnswer.toString());
				int  size= list.size();
				for (String key : temp) {
					for (int j = 0; j < size; j++) {
						DataBean b = list.get(j);
						if (b.key.equalsIgnoreCase(key)) {
							map.put(j, key);
							b.isCheck = true;
							break;
						}
					}
				}
				adapter.notifyDataSetChanged();
				getGroup().isOK = adapter.isAswter(getGroup());
			}
		
			return;
		}
		// The submit button is hidden whenever the explanation is shown.
		if (isShowJiexi()) {
			viewById(R.id.btn_sub).setVisibility(View.GONE);
			loadDataSoucre(2);
			showJiexiView();
			if (getGroup().isZ) {
				if (getGroup().isOK) {
					iv_is.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.feifangzhen_icon_zhengque));
				} else {
					iv_is.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.radio_icon_cuowu));
				}
				// Restores the selections into the existing list without reparsing it. It then
				// regrades through setOK, replacing the icon just set from the stored isOK.
				if(!Utils.isNull(getGroup().myAnswer)){
					TreeMap<Integer, String> map = adapter.getCBFlag();
					map.clear();
					String[] temp = Utils.getAnswer(getGroup().myAnswer.toString());
					int  size= list.size();
					for (String key : temp) {
						for (int j = 0; j < size; j++) {
							DataBean b = list.get(j);
							if (b.key.equalsIgnoreCase(key)) {
								map.put(j, key);
								b.isCheck = true;
								break;
							}
						}
					}
					adapter.notifyDataSetChanged();
					boolean isRight = adapter.isAswter(getGroup());
					setOK(isRight);
					if (isRight) {
						iv_is.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.feifangzhen_icon_zhengque));
					} else {
						iv_is.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.radio_icon_cuowu));
					}
				}
			} else {
				viewById(R.id.btn_sub).setVisibility(View.GONE);
				viewById(R.id.tv_wei).setVisibility(View.VISIBLE);
				iv_is.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sub:
			subject();
			break;

		default:
			break;
		}
	}

	/**
	 * 提交本题
	 */
	public void subject() {
		// Needs checkZuo() and a non-null group. While isKeZuo is set, an empty selection only
		// shows the "请选择" toast and nothing is graded.
		if (checkZuo()) {
			if (!Utils.isNull(getGroup())) {
				// 是否可做
				if (getGroup().isKeZuo && !adapter.isSelect()) {
					ToastUtil.show(mContext, "请选择");
				} else {
					if (!MyApplication.getInstance().isFan) {
						viewById(R.id.btn_sub).setVisibility(View.GONE);
					}
					// 判断对错
					boolean isRight = adapter.isAswter(getGroup());
					setOK(isRight);
					// When isXiao and isKeZuo are both set, _CHECK is sent through
					// sendTaskReceiver after grading.
					if (getGroup().isXiao&&getGroup().isKeZuo) {
						MyApplication.getInstance().sendTaskReceiver(MessageType._CHECK, null);
					}
					if (!MyApplication.getInstance().isFan) {

						showJiexiView();
						if (isRight) {
							iv_is.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.feifangzhen_icon_zhengque));
						} else {
							// Ken info is fetched only after a wrong answer.
							loadDataSoucre(2);
							iv_is.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.radio_icon_cuowu));
						}
					}
				}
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
