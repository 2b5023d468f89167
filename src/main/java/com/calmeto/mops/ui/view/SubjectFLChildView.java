/*
 * A bookkeeping-entry question page (分录题): the user builds rows, each with a debit/credit switch,
 * an account name and an amount, and submits them to be checked against the stored answer. Rows
 * live in one list shared by the inner adapter, the click listeners and checkDa, and initUI
 * creates that list, so onCreate must run before onResume. Rows come from the saved answer, or
 * from two default rows. Tapping a row's account button posts its index through mHander, which
 * opens SubjectSelectView, and notifyAdapter copies the chosen account into that row. Submitting
 * turns the rows into myAnswer, grades them and reveals the answer, the explanation and the
 * knowledge-point text.
 */
package com.calmeto.mops.ui.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.mops.R;
import com.calmeto.mops.common.MyApplication;
import com.calmeto.mops.manager.config.Da;
import com.calmeto.mops.manager.config.StringManager;
import com.calmeto.mops.manager.db.dao.kenDAO;
import com.calmeto.mops.manager.model.SubjectResult;
import com.calmeto.mops.ui.adapter.base.SimpleBaseAdapter;
import com.calmeto.mops.ui.base.BaseSubjectChildView;
import com.calmeto.mops.utils.HTMLUtils;
import com.calmeto.mops.utils.MyLog;
import com.calmeto.mops.utils.ToastUtil;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.widget.CustomListView;
import com.calmeto.mops.widget.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 分录题
 * 
 */
public class SubjectFLChildView extends BaseSubjectChildView implements View.OnClickListener {


	public SubjectFLChildView(Context context) {
		super(context, R.layout.viewpager_jf_view);
	}

	
	@Override
	public void onCreate() {
		initUI();
	}
	
	private CustomListView mListView;
	private TextView tv_da;
	private TextView tv_jx;
	private TextView tv_zsd;
	private ImageView iv_is;
	private View layout_ts;
	private View layout_jx;
	private View layout_da;
	private VasAdapter adapter;

	private void initUI(){
		mListView = (CustomListView) viewById(R.id.mListView);
		tv_da = (TextView) viewById(R.id.tv_da);
		tv_jx = (TextView) viewById(R.id.tv_jx);
		tv_zsd = (TextView) viewById(R.id.tv_zsd);
		iv_is = (ImageView) viewById(R.id.iv_is);
		layout_ts = viewById(R.id.layout_ts);
		layout_jx = viewById(R.id.layout_jx);
		layout_da = viewById(R.id.layout_da);
		
		
		// The answer, explanation and hint panels start hidden; showJiexiView reveals them after a
		// submit or in review mode.
		layout_jx.setVisibility(View.GONE);
		layout_ts.setVisibility(View.GONE);
		layout_da.setVisibility(View.GONE);

		viewById(R.id.btn_submit).setOnClickListener(this);
		list = new ArrayList<SubjectResult>();
	}
	
	
	private void showJiexiView() {
		layout_da.setVisibility(View.VISIBLE);
		tv_da.setText(HTMLUtils.foHtml(getGroup().sAnswer));
		layout_jx.setVisibility(View.VISIBLE);
		layout_ts.setVisibility(View.VISIBLE);
		tv_jx.setText(HTMLUtils.foHtml(getGroup().iComment));
	}
	
	
	/**
	 * Loads the knowledge-point text at most once: if tv_zsd already has text, it skips. Otherwise
	 * it queries kenDAO with uKen off the UI thread and sets the HTML result on the UI thread.
	 */
	private void loadDataSoucre() {
		if (Utils.isNull(tv_zsd.getText())) {
			new AsyncTask<Object, Object, Object>() {

				@Override
				protected Object doInBackground(Object... params) {
					return new kenDAO().getKenInfo(getGroup().uKen);
				}

				@Override
				protected void onPostExecute(Object result) {
					tv_zsd.setText(HTMLUtils.foHtml(result.toString()));
				}
			}.execute();
		}

	}
	
	
	@Override
	public void onResume() {
		showJieXi();
		initTitle();
	}
	

	private ArrayList<SubjectResult> list;
	
	/**
	 * Runs only while no adapter exists, so repeated onResume calls don't add the rows again.
	 * myAnswer written by getAnswer, such as "借,A,100；贷,B,100；", splits into two parts, because
	 * split drops the trailing empty one. That gives two rows if formatData returns a Da for each
	 * part.
	 */
	private void initAnswer() {
		if(adapter==null){
		try {
			
			//获取答案
			
			String[] ans = getGroup().myAnswer.split(SP);
			for (String answer : ans) {
				ArrayList<Da> dalist = StringManager.formatData(answer);
				// only the first entry of each answer part is used
				Iterator<Da> iterator = dalist.iterator();
				if (iterator.hasNext()) {
					Da da = iterator.next();
					MyLog.debug(getClass(), "============" + da.title + da.money + da.status);
					SubjectResult result = new SubjectResult();
					result.status = da.status;
					result.AccountsName = da.title;
					result.money = da.money;
					list.add(result);
				}

			}

			if (!list.isEmpty()) {
				if (adapter == null) {
					adapter = new VasAdapter(mContext);
					mListView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// isZ marks the question as answered, and showJieXi uses it to choose between the
				// correctness icon and tv_wei.
				getGroup().isZ = true;
			}
		} catch (Exception e) {
			// Any failure while parsing the saved answer falls back to the default rows.
			initData();
			e.printStackTrace();
		}
	}
	}

	
	/**
	 * Adds two default rows, the first set to debit (status true) and the second left as the
	 * default, then creates the adapter. The adapter null check keeps this to once per view.
	 */
	private void initData(){
		if(adapter==null){
		SubjectResult sr = MyApplication.getInstance().getDefaultSubjectResult();
		sr.status = true;
		list.add(sr);
		list.add(MyApplication.getInstance().getDefaultSubjectResult());
		adapter = new VasAdapter(mContext);
		mListView.setAdapter(adapter);
		}
	}
	
	
	private void showJieXi() {
		MyLog.debug(getClass(), "============自己答案:" + getGroup().myAnswer);
		MyLog.debug(getClass(), "============考试答案:" + getGroup().sAnswer);
		// In isFan mode only the default rows are shown; nothing is restored and no review is
		// done.
		if (MyApplication.getInstance().isFan) {
			initData();
		}else{
		if(!Utils.isNull(getGroup().myAnswer)){
			//已经做答
			initAnswer();
		}else{
			initData();
		}
		

		if (isShowJiexi()) {
			showJiexiView();
			viewById(R.id.btn_submit).setVisibility(View.GONE);
			loadDataSoucre();
			if (getGroup().isZ) {
				// Shows the correct icon if the stored isOK flag is set or checkAnswer finds the
				// parts of sAnswer and myAnswer equal.
				if (getGroup().isOK || checkAnswer()) {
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
	}


	/**
	 * Called after grading: unless in isFan mode, it hides submit, shows the answer panels and
	 * picks the icon from isOk.
	 */
	public void checkItem(boolean isOk) {
		if (!MyApplication.getInstance().isFan) {
			showJiexiView();
			viewById(R.id.btn_submit).setVisibility(View.GONE);
			loadDataSoucre();
			if (isOk) {
				iv_is.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.feifangzhen_icon_zhengque));
			} else {
				iv_is.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.radio_icon_cuowu));
			}
		}
	}
	
	/**
	 * Reads the outer list directly, so every change to list needs notifyDataSetChanged to show.
	 */
	public class VasAdapter extends SimpleBaseAdapter<SubjectResult> {

		public VasAdapter(Context context) {
			super(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemResource() {
			return R.layout.viewpager_jf_item;
		}

		@Override
		public SubjectResult getItem(int position) {
			return list.get(position);
		}

		@Override
		public View getItemView(final int position, View convertView, SimpleBaseAdapter<SubjectResult>.ViewHolder holder) {

			final SubjectResult result = getItem(position);
			ImageView iv_jia = (ImageView) holder.getView(R.id.iv_jia);

			SwitchButton mSwitchButton = (SwitchButton) holder.getView(R.id.mSwitchButton);
			Button btn_text = (Button) holder.getView(R.id.btn_text);
			final EditText et_money = (EditText) holder.getView(R.id.et_money);
			final TextView textView = (TextView) holder.getView(R.id.tv_type);
			btn_text.setText(result.AccountsName);
			btn_text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Posts this row's index through mHander so the account dialog knows which row
					// to fill.
					senMessage(position);
				}
			});

			mSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checked means debit (借) and unchecked means credit (贷). The row's status is
					// what getAnswer and check read.
					getItem(position).status = isChecked;
					if (isChecked) {
						textView.setText("借");
					} else {
						textView.setText("贷");
					}
				}
			});

			// The tag holds the current row index, which the watcher reads back when text changes.
			// A field gets its watcher once, when it is new (untagged); a recycled one keeps it.
			boolean fresh = et_money.getTag() == null;
			// The tag is set before setText because setText on a recycled field fires its existing
			// watcher. Setting the tag first makes that watcher write the amount into this row,
			// not the row the field showed before.
			et_money.setTag(position);
			et_money.setText(result.money);
			if (fresh) et_money.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(final Editable s) {
					int position = (Integer) et_money.getTag();
					list.get(position).money = s.toString();
				}
			});

			// Row 0 shows no icon and row 1 shows the add icon. Rows from index 2 show a remove
			// icon that drops that exact item, so the first two rows can't be removed.
			if (position == 0) {
				iv_jia.setVisibility(View.INVISIBLE);
			} else {
				iv_jia.setVisibility(View.VISIBLE);
				if (position == 1) {
					iv_jia.setImageDrawable(getResources().getDrawable(R.mipmap.datiye_nav_zhankai));
					iv_jia.setOnClickListener(new MyOnClickListener(ACTION_ADD));
				} else {
					iv_jia.setImageDrawable(getResources().getDrawable(R.mipmap.jian));
					iv_jia.setOnClickListener(new MyOnClickListener(ACTION_REMOVE, result));
				}

			}

			mSwitchButton.setChecked(result.status);
			return convertView;
		}

	}
	
	/**
	 * Full-width semicolon that separates entries in both myAnswer and sAnswer.
	 */
	private final String SP = "；";
	private ArrayList<Boolean> booleanArrayList = new ArrayList<Boolean>();

	/**
	 * Formats one row as "direction,account,amount；". For example, status true, AccountsName
	 * "Cash" and money "100" give "借,Cash,100；".
	 */
	public String getAnswer(SubjectResult sr ) {
		StringBuffer sbf = new StringBuffer();
		sbf.append(sr.status ? "借," : "贷,");
		sbf.append(sr.AccountsName+",");
		sbf.append(sr.money + SP);
		return sbf.toString();
	}
	
	
	/**
	 * Splits the expected and saved answers on SP and lets StringManager.compare decide. Any
	 * exception, for example from a null answer, leaves the result false.
	 */
	public boolean checkAnswer() {
		boolean compare = false;
			try {
				String[] str = getGroup().sAnswer.split(SP);
				String[] str2 = getGroup().myAnswer.split(SP);
				MyLog.debug(getClass(), str.toString());
				MyLog.debug(getClass(), str2.toString());
				compare = StringManager.compare(str, str2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		return compare;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			checkDa();
			break;
		}
	}

	/**
	 * Runs only when checkZuo allows it and the parsed sAnswer isn't empty. While building the
	 * answer string, it stops at the first row with no amount and shows a toast, leaving myAnswer
	 * and the grade unchanged. Otherwise each expected entry must match some row exactly on
	 * status, account name and amount string, and the row count must equal the expected count.
	 * Amounts are compared as strings, so "100" and "100.00" don't match.
	 */
	public void checkDa() {
		if (checkZuo()) {

			ArrayList<Da> dalist = StringManager.formatData(getGroup().sAnswer);
			if (!Utils.isNull(dalist)) {
				boolean isOk = true;
				int daSize = dalist.size();

				MyLog.debug(getClass(), "dalist.size():" + daSize + "list.size():" + list.size());

				booleanArrayList.clear();

				StringBuffer stringBuffer = new StringBuffer();
				boolean isMoney = true;
				for (SubjectResult s : list) {
					stringBuffer.append(getAnswer(s));
					if (Utils.isNull(s.money)) {
						isMoney = false;
						break;
					}

				}
				
				if(!isMoney){
					ToastUtil.show(mContext, "请输入金额");
					return;
				}

				for (Da d : dalist) {
					MyLog.debug(getClass(), "d: " + d.status + " " + d.title + " " + d.money);
					booleanArrayList.add(check(d));
				}

				for (Boolean b : booleanArrayList) {
					if (!b) {
						isOk = false;
						break;
					}
				}

				getGroup().myAnswer = stringBuffer.toString();

				MyLog.debug(getClass(), "child:myAnswer:" + getGroup().myAnswer);
				// check only asks whether each expected entry appears somewhere. With two expected
				// entries, three rows that include both still pass every check, so this count test
				// marks the answer wrong.
				if (daSize != list.size()) {
					isOk = false;
				}

				if (isOk) {
					setOK(true);
					MyLog.debug(getClass(), "OK");
				} else {
					MyLog.debug(getClass(), "error");
					setOK(false);
				}

				checkItem(isOk);
			}

		}

	}

	
	public boolean check(Da d) {
		boolean found = false;
		for (SubjectResult s : list) {
			if (d.status == s.status && d.title.equals(s.AccountsName) && d.money.equals(s.money)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Add appends a default row. Remove takes out the row object it was built with, not an index,
	 * so it still hits the right row after earlier removals shift positions.
	 */
	public class MyOnClickListener implements View.OnClickListener {

		public int position;
		public int type;
		private SubjectResult result;

		public MyOnClickListener(int type) {
			this.type = type;
		}

		public MyOnClickListener(int type, SubjectResult result) {
			this.type = type;
			this.result = result;
		}

		@Override
		public void onClick(View v) {
			if (type == ACTION_ADD) {
				list.add(MyApplication.getInstance().getDefaultSubjectResult());
			} else if (type == ACTION_REMOVE) {
				list.remove(result);
			}

			adapter.notifyDataSetChanged();

		}

	}

	private final int ACTION_ADD = 1;

	private final int ACTION_REMOVE = 2;

	int position;

	public SubjectSelectView dialog;

	/**
	 * ACTION_ADD is reused here as the message code for opening the account selector; obj carries
	 * the row index.
	 */
	private void senMessage(int position) {
		Message msg = mHander.obtainMessage();
		msg.what = ACTION_ADD;
		msg.obj = position;
		mHander.sendMessage(msg);
	}

	private Handler mHander = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {

			if (msg.what == ACTION_ADD) {
				// The index is kept in the position field because the dialog callback calls
				// notifyAdapter later, and notifyAdapter reads it from there.
				position = (Integer) msg.obj;
				showDialog();
			}
		};
	};

	private void showDialog() {
		dialog = new SubjectSelectView(mContext, new SubjectSelectView.OnSelectListener() {

			@Override
			public void onResult(SubjectResult sr) {
				// A null selection, such as a dismissed dialog, leaves the row unchanged.
				if (!Utils.isNull(sr)) {
					notifyAdapter(sr);

				}
			}
		});
		dialog.show();
	}

	/**
	 * Copies only the account's identity fields onto the row; its debit/credit status and amount
	 * stay as the user set them.
	 */
	private void notifyAdapter(SubjectResult sr) {
		SubjectResult s = adapter.getItem(position);
		s.AccountsName = sr.AccountsName;
		s.AccountsLevel = sr.AccountsLevel;
		s.AccountsCode = sr.AccountsCode;
		s.RecNo = sr.RecNo;
		s.ParentRecNo = sr.ParentRecNo;
		adapter.notifyDataSetChanged();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Unlike mHander, this forwards to super.dispatchMessage first, then on ACTION_ADD
			// appends a default row and refreshes the list.
			super.dispatchMessage(msg);
			if (ACTION_ADD == msg.what) {
				list.add(MyApplication.getInstance().getDefaultSubjectResult());
				adapter.notifyDataSetChanged();
			}
		}

	};


}
