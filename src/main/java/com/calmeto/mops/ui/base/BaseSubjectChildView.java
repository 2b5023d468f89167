/*
 * Inflates a question layout and keeps the QuestionGroup that a host passes in through setGroup
 * after construction. It builds the numbered title, gates answering and analysis on the app-wide
 * fan and analysis flags, and offers video and asking buttons. Construction finds the views, runs
 * the subclass's onCreate and then wires the buttons; no group exists yet at that point, so
 * setGroup sets up the video button again. setOK writes the answer into the group and may notify
 * the app through a task receiver and an ObServerManager broadcast. Asked questions go out as
 * UPDATE_ADDTASK, and replies come back as rows through initAskingView.
 */
package com.calmeto.mops.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmeto.mops.R;
import com.calmeto.mops.common.MessageType;
import com.calmeto.mops.common.MyApplication;
import com.calmeto.mops.common.ObServerManager;
import com.calmeto.mops.common.UserInfoManager;
import com.calmeto.mops.common.WebViewConfig;
import com.calmeto.mops.manager.db.bean.QuestionGroup;
import com.calmeto.mops.manager.response.asking.MyAskingBean;
import com.calmeto.mops.ui.activitys.IjkVideoActicity;
import com.calmeto.mops.utils.MyLog;
import com.calmeto.mops.utils.NetworkManager;
import com.calmeto.mops.utils.ToastUtil;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.utils.ViewUtil;
import com.calmeto.mops.widget.EditTextWithDelete;
import com.calmeto.mops.widget.PsdVisibleChangeListener;
import com.calmeto.mops.widget.dialog.CustomDialogUtil;

import java.util.ArrayList;

public abstract class BaseSubjectChildView {
	/**
	 * Becomes true once initAskingView has filled the reply list.
	 */
	public boolean isInstallView = false;
	public boolean isTiao = true;
	public Context mContext;
	private QuestionGroup group;
	private View rootView;
	/**
	 * Found only by the WebView constructor; null otherwise.
	 */
	public WebView mWebView;
	private View btn_sp;
	private boolean isWebView;
    /**
     * Found only by the first constructor; the WebView constructor leaves it null, so initTitle's
     * text branch needs the first constructor.
     */
    private TextView tv_sub_name;

	/**
	 * The layout must contain btn_sp and tv_sub_name. onCreate runs before initListener, while the
	 * group is still null.
	 */
	public BaseSubjectChildView(Context context, int resId) {
		mContext = context;
		rootView = ViewUtil.inflatetView(mContext, resId);
		btn_sp = viewById(R.id.btn_sp);
		tv_sub_name = (TextView) viewById(R.id.tv_sub_name);
		tv_sub_name.setGravity(Gravity.LEFT);
		onCreate();
		initListener();
	}

	/**
	 * The layout must contain btn_sp and mWebView; isWebView routes initTitle to the WebView.
	 */
	public BaseSubjectChildView(Context context, int resId,boolean isWebView) {
		mContext = context;
		rootView = ViewUtil.inflatetView(mContext, resId);
		btn_sp = viewById(R.id.btn_sp);
		this.isWebView = isWebView;
		mWebView = (WebView) viewById(R.id.mWebView);
		WebViewConfig.setWebView(mWebView);
		onCreate();
		initListener();
	}

	public void initTitle() {
		String ts;
		StringBuffer sbf = new StringBuffer();
		// The number prefix is "(n)" for small questions and "第n题" otherwise, with n from
		// titleIndex; it is then coloured and followed by a non-breaking space.
		if(getGroup().isXiao){
			ts = "(" + getGroup().titleIndex + ")";
		}else{
			ts = "第" + getGroup().titleIndex + "题";
		}
		sbf.append(getTitle());
        ts = "<font color='#1C90D9'>" +ts + "</font>&nbsp;";
        int indexOf = sbf.indexOf("<span");
		// Placement: a title with several paragraphs, or with a span and a table, gets the prefix
		// at the front. A paragraph with a span gets it just after the first <p>, 3 characters in.
		// A paragraph with no span is first wrapped in the grey font. With no <p> the prefix goes
		// before the first <span, or at the front.
		if (sbf.indexOf("<p>") != -1&&sbf.indexOf("</p><p>") != -1){
			sbf.insert(0, ts);
		}else if (sbf.indexOf("<p>") != -1&&indexOf != -1&&sbf.indexOf("</table>") == -1) {
			sbf.insert(sbf.indexOf("<p>") + 3, ts);
			MyLog.error(getClass(),"1");
		} else if(sbf.indexOf("<p>") != -1&&indexOf != -1&&sbf.indexOf("</table>") != -1){
			sbf.insert(0, ts);
		}else if(sbf.indexOf("<p>") != -1){
			// Example: title "<p>abc</p>", titleIndex 2, not small, becomes "<font
			// color='#405e71'><p><font color='#1C90D9'>第2题</font>&nbsp;abc</p></font>".
			String str = "<font color='#405e71'>" +sbf.toString() + "</font>";
			sbf = new StringBuffer("");
			sbf.append(str);
			sbf.insert(sbf.indexOf("<p>") + 3, ts);
			MyLog.error(getClass(),"2");
		}else if(indexOf != -1){
			sbf.insert(indexOf, ts);
			MyLog.error(getClass(),"3");
		}else{
			sbf.insert(0, ts);
			MyLog.error(getClass(),"4");
		}

		// The TextView shows the HTML at size 13 through Html.fromHtml; the WebView loads the same
		// built markup as UTF-8.
		if(!isWebView){
            tv_sub_name.setTextSize(13);
			tv_sub_name.setText(Html.fromHtml(sbf.toString()));
		}else{
			String s = "<font style=\"font-size:16px;color:#1C90D9\">" +ts
					+ "</font>&nbsp;&nbsp;<font style=\"font-size:16px;color:#405e71\">"
					+ getTitle() + "</font>";
			mWebView.loadData(sbf.toString(), "text/html; charset=UTF-8", null);
		}

	}

	/**
	 * Needs a group: regular questions use sTitle, small ones qtitle.
	 */
	public String getTitle() {
		String title;
		if(!getGroup().isXiao){
			title =   group.sTitle;
		}else{
			title = group.qtitle;
		}
		MyLog.debug(getClass(), ">>>>>>>>title:"+title);

		return title;
	}

	/**
	 * Evaluates as (not fan mode and analysis mode) or answered; e.g. an answered question, with
	 * isZ true, always shows the analysis.
	 */
	public boolean isShowJiexi() {
		if (!MyApplication.getInstance().isFan && MyApplication.getInstance().isJieXi || getGroup().isZ){
			return true;
		}

		return false;
	}

	/**
	 * Evaluates as fan mode, or (still answerable and not analysis mode and not answered); in fan
	 * mode every question can be answered again.
	 */
	public boolean checkZuo(){
		if(MyApplication.getInstance().isFan ||getGroup().isKeZuo && !MyApplication.getInstance().isJieXi&&!getGroup().isZ){
			return true;
		}
		return false;
	}

	/**
	 * Runs from the constructor after onCreate, so a subclass that sets isLoadAsking there skips
	 * all of this wiring. layout_jiexi is assigned only when asking is enabled.
	 */
	private void initListener() {

		if(!isLoadAsking){
			/**是否显示提问false是不显示*/
			if(UserInfoManager.getInstance().isOpenTiWen()){
				layout_jiexi = (LinearLayout) viewById(R.id.layout_jiexi);
				layout_jiexi.setVisibility(View.VISIBLE);
				viewById(R.id.btn_tiwen).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showAskDialog();
					}
				});
			}else{
				viewById(R.id.btn_tiwen).setVisibility(View.GONE);
			}

//视频
			if (!Utils.isNull(getGroup()) && !Utils.isNull(getGroup().vedioUrl)) {
				btn_sp.setVisibility(View.VISIBLE);

				btn_sp.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MyLog.debug(getClass(), "getGroup().vedioUrl:"+getGroup().vedioUrl);

						openVoid();
					}
				});
			} else {
				// This branch is taken whenever this runs from a constructor, since the group is
				// still null; setGroup later shows the button when the group has a video URL.
				btn_sp.setVisibility(View.INVISIBLE);
			}
		}



	}

	/**
	 * With no connection a toast is shown; on mobile data the user is asked first through
	 * showSleepDialog; on Wi-Fi the group's video plays at once.
	 */
	private void openVoid(){
		if(!NetworkManager.getInstance(mContext).isConnected()){
			ToastUtil.show(mContext,mContext.getString(R.string.com_net_check_error_str));
		}else{
			if(!Utils.isWifi(mContext)){
				showSleepDialog();
			}else{
				IjkVideoActicity.openVideo(mContext, getGroup().vedioUrl);
			}
		}
	}

	AlertDialog dis;
	/**
	 * Builds a new confirm dialog on each call and keeps it in dis so its button listeners can
	 * dismiss it; confirming plays the video.
	 */
	public void showSleepDialog() {
		View v = View.inflate(mContext, R.layout.xiuxi_layout, null);
		v.findViewById(R.id.iv_logo).setVisibility(View.GONE);
		String str = "现在使用的手机流量，是否继续播放视频？";
		((TextView) v.findViewById(R.id.dlg_title)).setText(str);

		dis = new CustomDialogUtil().showDialog(mContext, v, "确定", "取消",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						IjkVideoActicity.openVideo(mContext, getGroup().vedioUrl);
						dis.dismiss();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dis.dismiss();
					}
				});
		dis.show();

	}
	public abstract void onCreate();
	public abstract void onResume();

	/**
	 * Reply list container; assigned only when asking is enabled, so initAskingView checks it for
	 * null.
	 */
	public LinearLayout layout_jiexi;
	/**
	 * Called only after layout_jiexi is known to be non-null.
	 */
	private void addChildView(View v){
		layout_jiexi.addView(v);


	}
	private AlertDialog dialog;
	/**
	 * The dialog and its text field are built once and reused, so typed text stays between
	 * openings; mContext must be an Activity.
	 */
	public void showAskDialog() {
		if(dialog == null){
			View v = View.inflate(mContext, R.layout.edit_text, null);
			final ImageButton visibleBtn = (ImageButton) v.findViewById(R.id.pwd_visible);
			final EditTextWithDelete editText = (EditTextWithDelete) v.findViewById(R.id.edt_pwd);

			visibleBtn.setOnClickListener(new PsdVisibleChangeListener(visibleBtn, editText));
			editText.requestFocus();
			dialog = new CustomDialogUtil().showDialog((Activity) mContext, v,
					"我要提问",
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// An empty question only shows the prompt.
							if(!Utils.hasText( editText)){

								ToastUtil.show(mContext, "请输入");
							}else{
								// The question text goes to the app as UPDATE_ADDTASK in the
								// "askinfo" extra.
								dialog.cancel();
								sendReceiveAddAsk(editText.getText().toString());
							}
						}

					});
		}
		dialog.show();
	}

	private void sendReceiveAddAsk(String s){
		Intent intent = new Intent();
		intent.putExtra("askinfo",s);
		MyApplication.getInstance().sendTaskReceiver(MessageType.UPDATE_ADDTASK,intent);

	}
	public boolean isZuo;
	/**
	 * Read once, in initListener; when true the ask and video buttons are not wired.
	 */
	public boolean isLoadAsking;
	/**
	 * Replaces all rows in layout_jiexi with one row per reply, showing the question, status and
	 * answer; tapping a row opens its detail. Without layout_jiexi nothing changes and
	 * isInstallView stays false; an empty list just clears the rows.
	 */
	public void initAskingView(final ArrayList<MyAskingBean> anslist) {
		if(!Utils.isNull(layout_jiexi)){
			layout_jiexi.removeAllViews();
			for (final MyAskingBean asking : anslist) {
				View view1 = ViewUtil.inflatetView(mContext, R.layout.jiexi_item);
				TextView iv_info = (TextView) view1.findViewById(R.id.iv_info);
				TextView tv_status = (TextView) view1.findViewById(R.id.tv_status);
				TextView iv_info_hf = (TextView) view1.findViewById(R.id.iv_info_hf);

				iv_info.setText(asking.QuesContent);
				tv_status.setText(asking.Status);
				iv_info_hf.setText(asking.AnsContent);
				view1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showSleepDialog(asking);
					}
				});
				addChildView(view1);
			}
			isInstallView = true;
		}

	}


	AlertDialog daa;
	/**
	 * Detail dialog for one asked question; only the first button has a listener, which dismisses
	 * the dialog.
	 */
	public void showSleepDialog(MyAskingBean m) {
		View v = View.inflate(mContext, R.layout.tiwen_dialog, null);
		((TextView)v.findViewById(R.id.tv_info)).setText(m.QuesContent);
		((TextView)v.findViewById(R.id.tv_huifu)).setText(m.AnsContent);
		daa = new CustomDialogUtil().showDialog((Activity) mContext, v,
				"知道了",
				"", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						daa.dismiss();
					}

				}, null);
		daa.show();
	}
	/**
	 * Besides storing the group, this repeats the video button setup that the constructor could
	 * not finish without a group; unlike initListener it does not check isLoadAsking.
	 */
	public void setGroup(QuestionGroup group){
		this.group = group;
		if(!Utils.isNull(btn_sp)){
			if (!Utils.isNull(getGroup()) && !Utils.isNull(getGroup().vedioUrl)) {
				btn_sp.setVisibility(View.VISIBLE);

				btn_sp.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openVoid();
					}
				});
			} else {
				btn_sp.setVisibility(View.INVISIBLE);
			}
		}

	}
	/**
	 * Marks the question answered. In non-fan mode it locks further answers. Small questions also
	 * send _CHECK; a broadcast, UPDATE_FRAMENT_XIAO for small questions and UPDATE_FRAMENT
	 * otherwise, goes out in fan mode or when the answer is correct outside analysis mode.
	 */
	public void setOK(boolean isOK) {
		if(!Utils.isNull(group)){
			this.group.isOK = isOK;
			this.group.isZ = true;
			// Everything below runs only if the question was still answerable on entry. Outside
			// fan mode it is then locked, so a repeat call only rewrites isOK and isZ.
			if (getGroup().isKeZuo) {
				if (!MyApplication.getInstance().isFan) {
					this.group.isKeZuo = false;
				}
				if(group.isXiao){
					sendReceiver();
					if (MyApplication.getInstance().isFan || !MyApplication.getInstance().isJieXi && group.isOK) {
						ObServerManager.getInstance(mContext).sendMessageBroadcast(MessageType.UPDATE_FRAMENT_XIAO, null);
					}
				}else{

					MyLog.debug(getClass(), "setOK: jiexi:"+MyApplication.getInstance().isJieXi +" fan:"+MyApplication.getInstance().isFan );

					if (MyApplication.getInstance().isFan || !MyApplication.getInstance().isJieXi && group.isOK) {
						ObServerManager.getInstance(mContext).sendMessageBroadcast(MessageType.UPDATE_FRAMENT, null);
					}
				}

			}
		}
	}

	/**
	 * Same group update as setOK, but sends no _CHECK and no broadcast.
	 */
	public void setOKDa(boolean isOK) {
		if(!Utils.isNull(group)){
			this.group.isOK = isOK;
			this.group.isZ = true;
			if (getGroup().isKeZuo) {
				if (!MyApplication.getInstance().isFan) {
					this.group.isKeZuo = false;
				}

			}
		}
	}

	private void sendReceiver(){
		MyApplication.getInstance().sendTaskReceiver(MessageType._CHECK,null);
	}

	/**
	 * Both getters need a group to have been set.
	 */
	public boolean getOK() {
		return group.isOK;
	}

	public boolean getZ() {
		return group.isZ;
	}

	public QuestionGroup getGroup() {
    	return group;
    }

	public View getView() {
		return rootView;
	}

	/**
	 * Searches the inflated layout, not the Activity.
	 */
	public View viewById(int viewId) {
		return rootView.findViewById(viewId);
	}

	/**
	 * 获取资源
	 * */
	public Resources getResources() {
		return mContext.getResources();
	}

	/**
	 * 启动单个activity
	 * */
	protected void startActivity(Class<?> cls) {
		startActivity(cls, null);
	}

	public void startActivity(String pAction, Bundle pBundle) {
		Intent intent = new Intent(pAction);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		mContext.startActivity(intent);
	}

	/**
	 * All launches here call mContext.startActivity directly.
	 */
	protected void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(mContext, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		mContext.startActivity(intent);
	}

	/**
	 * Does nothing here; dialogDismiss and onAnsResult below are empty too.
	 */
	public void dialogShow() {

	}

	public void dialogDismiss() {
	}

	public void onAnsResult(ArrayList<MyAskingBean> anslist) {

	}
}
