/*
 * Browses questions through two QuestionFragment instances swapped in one container: the first
 * built for the full list, the second for errors only. In isJieXi mode, the toolbar's right action
 * toggles between them when the error map is not empty. Otherwise the activity sets isJieXi
 * itself, reads a ZhangJIeBean, and offers removal of questions when isZuo is set. A "ff"
 * preference is cleared on create and set to "ff" on back after a confirmed removal. On destroy,
 * five MyApplication listeners are removed.
 */
package com.calmeto.mops.ui.activitys.subject;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.chinanetcenter.wcs.android.utils.PreferenceUtil;
import com.calmeto.mops.R;
import com.calmeto.mops.common.MessageType;
import com.calmeto.mops.common.MyApplication;
import com.calmeto.mops.common.QuestionTypeManager;
import com.calmeto.mops.common.ZhangJIeBean;
import com.calmeto.mops.manager.config.IntentConfig;
import com.calmeto.mops.manager.model.base.BaseResp;
import com.calmeto.mops.ui.base.BaseActivity;
import com.calmeto.mops.ui.base.BaseFragment;
import com.calmeto.mops.ui.fragment.QuestionFragment;
import com.calmeto.mops.utils.MyLog;
import com.calmeto.mops.utils.ToastUtil;
import com.calmeto.mops.widget.dialog.CustomDialogUtil;

import java.util.ArrayList;

public class SubjectBrowseActivity extends BaseActivity  {

	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	public int INDEX_TYPE1 = 0;
	public int INDEX_TYPE2 = 1;
	private int mCurPosition;
	private BaseFragment mCurFragment = null;
	private QuestionFragment fragment1;
	private QuestionFragment fragment2;
	private ZhangJIeBean jb;
	private boolean isCozuo;
	private String oid;
	private boolean statusError = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared on every open, so the flag reflects only removals confirmed during this visit.
		PreferenceUtil.newInstance(this).putString("ff", "");
		setContentView(R.layout.activity_subject_browse);
		// jb stays null in this branch, so both fragments are created with a null bean.
		if (MyApplication.getInstance().isJieXi) {
			oid = getIntent().getStringExtra(IntentConfig.OID);
			getToolBar().setTitle("查看解析");
			getToolBar().setTitleRight("只看错题");
			getToolBar().setLeftActionBarOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			getToolBar().setRightActionBarOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With no errors recorded, statusError is reset and only a toast is shown; the
					// visible fragment is left unchanged.
					if (!QuestionTypeManager.getInstance().getErrortMap().isEmpty()) {
						if (!statusError) {
							statusError = true;
							getToolBar().setTitleRight("查看全部");
							onSelected(INDEX_TYPE2);
						} else {
							statusError = false;
							getToolBar().setTitleRight("只看错题");
							onSelected(INDEX_TYPE1);
						}
					} else {
						statusError = false;
						ToastUtil.show(SubjectBrowseActivity.this, "没有错题");
					}
					MyLog.debug(getClass(), "statusError:" + statusError);
				}
			});
		} else {
			// This sets the application-wide flag, which stays true after this activity closes.
			MyApplication.getInstance().isJieXi = true;
			jb = (ZhangJIeBean) getIntent().getSerializableExtra("ZhangJIeBean");
			oid = jb.oid;
			getToolBar().setTitle(jb.isError ? "浏览错题" : "浏览收藏");
			if (jb.isZuo) {
				getToolBar().setTitleRight("移除");
				getToolBar().setRightActionBarOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showDialog();

					}
				});
			}
		}
		onSelected(INDEX_TYPE1);
	}

	public AlertDialog dialog;

	public void showDialog() {
		// The dialog is built once and reused; because it is not cancelable, it closes only
		// through its two buttons.
		if (dialog == null) {
			View v = View.inflate(this, R.layout.ext_layout, null);
			String str = "是否移除该题?";
			((TextView) v.findViewById(R.id.dlg_title)).setText(str);
			dialog = new CustomDialogUtil().showDialog(SubjectBrowseActivity.this, v, "是", "否", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Removal always goes through fragment1, the only fragment shown in this
					// branch because the toggle is registered only in isJieXi mode.
					fragment1.remove();
					isCozuo = true;

				}
			}, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setCancelable(false);
		}
		dialog.show();

	}

	public void onSelected(int position) {
		mCurPosition = position;
		if (this.mCurPosition == INDEX_TYPE1) {
			// Fragments are created lazily and kept, so toggling back and forth reuses the same
			// instances and their state.
			if (fragment1 == null) {
				fragment1 = QuestionFragment.newInstance(false, oid, jb);
				fragment1.setQuestionListener(new QuestionFragment.QuestionListener() {

					@Override
					public void onNotListener() {
						getToolBar().setTitleRight("");
						getToolBar().setRightActionBarOnClickListener(null);
						showEmptyView("暂无题目");
					}
				});
			}
			replaceFragment(fragment1);

		} else if (this.mCurPosition == INDEX_TYPE2) {

			if (fragment2 == null) {
				fragment2 = QuestionFragment.newInstance(true, oid, jb);

			}
			replaceFragment(fragment2);

		}
	}

	// 切换Fragment
	private void replaceFragment(BaseFragment fragment) {
		switchFragment(this.mCurFragment, fragment);
	}

	private void switchFragment(BaseFragment from, BaseFragment to) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Selecting the fragment already shown does nothing. The first fragment is added alone;
		// later, the current one is hidden and the target is added if new or shown if already
		// added. onPause and onStart are called directly around these switches.
		if (this.mCurFragment != to) {
			this.mCurFragment = to;
			if (from == null) {

				if (!to.isAdded())
					transaction.add(R.id.my_content, to).commitAllowingStateLoss();
			} else {

				if (!to.isAdded()) {
					from.onPause();

					transaction.hide(from).add(R.id.my_content, to).commitAllowingStateLoss();
				} else {
					transaction.hide(from).show(to).commitAllowingStateLoss();
					this.mCurFragment.onStart();
				}
			}
		}
	}

	@Override
	public void onSucceed(int what, BaseResp result) {

	}

	@Override
	public void onFailed(int what, String errorMsg) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A confirmed removal is reported by writing "ff" to the preference before closing.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

			if (isCozuo)
				PreferenceUtil.newInstance(SubjectBrowseActivity.this).putString("ff", "ff");
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		removeListener();
	}

	private void removeListener() {
		MyLog.debug(getClass(), "removeListener...");
		MyApplication application = MyApplication.getInstance();
		// Removes the listeners for these five message types, including UPDATE_CHECK, the type the
		// answer card sends when a cell is tapped in the full list.
		application.removeListener(MessageType.UPDATE_FRAMENT);
		application.removeListener(MessageType.UPDATE_CHECK);
		application.removeListener(MessageType.UPDATE_ADDTASK);
		application.removeListener(MessageType.UPDATE_CHILD);
		application.removeListener(MessageType.UPDATE_SEND_SUBJECT);
	}
}
