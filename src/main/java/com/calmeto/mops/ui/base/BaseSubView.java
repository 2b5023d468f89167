/*
 * Hosts one question group inside a frame layout and builds its content lazily. The first onResume
 * with a group picks a BaseSubjectChildView subclass by the group's type string, gives it the
 * group and adds its view; later resumes go to that child. For small questions the constructor
 * first swaps the type code for the type's description. An optional empty page, inflated from a
 * ViewStub, can cover the content, and mEmptyType selects whether the empty page, the data view or
 * neither is visible. Activity launches need an Activity context, and answer results pass to a
 * SubjectListerner.
 */
package com.calmeto.mops.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.mops.R;
import com.calmeto.mops.common.AppConfig;
import com.calmeto.mops.common.QuestionTypeManager;
import com.calmeto.mops.manager.db.bean.QuestionGroup;
import com.calmeto.mops.ui.view.SubjectDanView;
import com.calmeto.mops.ui.view.SubjectDuoView;
import com.calmeto.mops.ui.view.SubjectFLChildView;
import com.calmeto.mops.ui.view.SubjectJSChildView;
import com.calmeto.mops.ui.view.SubjectJSFXView;
import com.calmeto.mops.ui.view.SubjectSWCZView;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.widget.SubjectListerner;

public class BaseSubView extends DisFrameLayout {

	private ViewStub mEmptyView;
	private View mDataView;

	/**
	 * Display states read by changeEmptyType; any other value leaves visibility unchanged.
	 */
	public static final int TYPE_EMPTY = 1;
	public static final int TYPE_LOADING = 2;
	public static final int TYPE_DATA = 3;
	/**
	 * 空页面的类型
	 */
	private int mEmptyType = TYPE_DATA;
	/**
	 * 空页面按钮和图片
	 */
	private Button emptyViewButton;
	private ImageView emptyImageView;
	private TextView emptyTextView;

	/**
	 * 是否显示空页面按钮
	 */
	private boolean mShowEmptyButton = true;
	/**
	 * 空页面显示的文字提示
	 */
	private String mEmptyMessage;
	/**
	 * Set to this in every constructor, so viewById searches this layout's own subtree, including
	 * the inflated empty page.
	 */
	private View rootView;
	private TopBarManager actionBar;


	public BaseSubjectChildView getChildView() {
		return childView;
	}

	/**
	 * Built on the first resume that has a group; stays null when no group was given or the type
	 * string matched no view.
	 */
	private BaseSubjectChildView childView;

	public QuestionGroup getGroup() {
		return group;
	}

	private QuestionGroup group;
	public boolean xiaoLoadAsking = false;
	public Context mContext;
	public int index;
	/**
	 * Without a group, onResume never builds a child view and has nothing to forward to.
	 */
	public BaseSubView(Context context) {
		super(context);
		mContext = context;
		rootView = this;
		onCreate();

	}

	public BaseSubView(Context context, QuestionGroup glist) {
		super(context);
		mContext = context;
		init(glist);
	}

	public BaseSubView(Context context, QuestionGroup glist, boolean isXiao) {
		super(context);
		mContext = context;
		// The flag is written into the caller's group object itself, before init reads it.
		glist.isXiao = isXiao;
		init(glist);
	}

	private void init(QuestionGroup glist){
		rootView = this;
		if(!Utils.isNull(glist)){
			group = glist;
			if(group.isXiao){
				// For small questions the stored type code is overwritten with the type's
				// description, and getSubView later compares that text with the AppConfig type
				// constants.
				group.uQuestionType = QuestionTypeManager.getInstance().getQuestionType(glist.uQuestionType).sDescription;
			}
		}

		onCreate();
	}

	/**
	 * Set on the first resume that has a group, so the child view is built at most once per
	 * instance.
	 */
	public boolean isLoad;
	@Override
	public void onResume() {
		// The first resume with a group builds the child view once; every later resume goes to the
		// existing child, if there is one: with no group, or a type with no view, there is none.
		if(!isLoad && !Utils.isNull(group)) {
			isLoad = true;
			group.status = true;
			initView(getSubView() );
		}else if(childView != null){
			childView.onResume();
		}



	}
	/**
	 * Matches the group's type string case-insensitively: DAN and PD share SubjectDanView; JSFX,
	 * ALFX and BDXXZ share SubjectJSFXView. An unmatched type, or a child with no root view,
	 * returns null. The child gets the group and then its own onResume before its view is
	 * returned, so it is filled before it is added here.
	 */
	private View getSubView() {
		View childView1 =null;

		if(!Utils.isNull( group.uQuestionType)){

			if(group.uQuestionType.equalsIgnoreCase(AppConfig.TYPE_DAN) || group.uQuestionType.equalsIgnoreCase(AppConfig.TYPE_PD)){
				childView =new SubjectDanView(mContext);
			}else if(group.uQuestionType.equalsIgnoreCase(AppConfig.TYPE_DUO)){
				childView =new SubjectDuoView(mContext);
			}else if(group.uQuestionType.equalsIgnoreCase(AppConfig.TYPE_JSFX)||group.uQuestionType.equalsIgnoreCase(AppConfig.TYPE_ALFX)
					||group.uQuestionType.equalsIgnoreCase(AppConfig.TYPE_BDXXZ)){
				childView =new SubjectJSFXView(mContext);
			}else if(group.uQuestionType.equalsIgnoreCase(AppConfig.TYPE_FL)){
				childView =new SubjectFLChildView(mContext);
			}else if(group.uQuestionType.equalsIgnoreCase(AppConfig.TYPE_JS)){
				childView =new SubjectJSChildView(mContext);
			}else if(group.uQuestionType.equalsIgnoreCase(AppConfig.TYPE_SWCZ)){
				childView =new SubjectSWCZView(mContext);
			}

			if(childView != null && !Utils.isNull(childView.getView())){
				childView1 = childView.getView();
				childView.setGroup(group);
				childView.onResume();
			}
		}

		return childView1;
	}

	/**
	 * Empty hook. Each constructor calls it, and initView calls it again after the data view is
	 * added, so an override runs twice when a child view is attached.
	 */
	public void onCreate() {

	}
	/**
	 * Only the first non-null view is attached; a null view from an unmatched type leaves the
	 * layout empty.
	 */
	private void initView(View view) {
		if(view!=null){
			if(mDataView == null){
				mDataView = view;
				addView(mDataView);
				onCreate();

			}
		}
	}

	@Override
	public void onPause() {

	}
	/**
	 * Returns an empty string when no group is set.
	 */
	public String getSubjectTitle(){
		return !Utils.isNull(group) ? group.sName:"";
	}


	/**
	 * 启动单个activity
	 * */
	protected void startActivity(Class<?> cls) {
		startActivity(cls, null);
	}

	/**
	 * Every startActivity overload ends here, which needs mContext to be an Activity.
	 */
	protected void startActivity(Intent intent) {
		((Activity)mContext).startActivity(intent);
	}
	public void startActivity(String pAction, Bundle pBundle) {
		Intent intent = new Intent(pAction);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}

	protected void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(mContext, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
	public SubjectListerner listerner;
	public void setSubjectListener(SubjectListerner listerner){
		this.listerner = listerner;

	}
	/**
	 * The arguments go on as one array, after a fixed first argument of 0; with no listener the
	 * result is dropped.
	 */
	public void onSubjectResult(Object... index) {
		if(listerner != null){
			listerner.onCheckItem(0,index);

		}
	}

	/**
	 * 按类型切换空页面和数据页面的显示
	 */
	private void changeEmptyType() {

		// Loading hides both the empty page and the data view; this class adds no loading view of
		// its own. In the empty state a null message keeps the text already shown.
		switch (mEmptyType) {
			case TYPE_EMPTY:
				if (mEmptyView != null)
					mEmptyView.setVisibility(View.VISIBLE);
				if (mDataView != null)
					mDataView.setVisibility(View.GONE);
				if (emptyTextView != null && mEmptyMessage != null)
					emptyTextView.setText(mEmptyMessage);
				break;
			case TYPE_LOADING:
				if (mEmptyView != null)
					mEmptyView.setVisibility(View.GONE);
				if (mDataView != null)
					mDataView.setVisibility(View.GONE);
				break;
			case TYPE_DATA:
				if (mDataView != null)
					mDataView.setVisibility(View.VISIBLE);
				if (mEmptyView != null)
					mEmptyView.setVisibility(View.GONE);
				break;
		}
	}

	public View viewById(int resId) {
		return rootView.findViewById(resId);
	}


	private void initEmptyView() {

		// The stub is created and inflated only once. Inflating replaces it with the view_empty
		// layout, and later setVisibility calls on the stub reach that inflated view. The button,
		// text and image are looked up only at this point.
		if (mEmptyView == null){
			mEmptyView = new ViewStub(mContext);
			mEmptyView.setLayoutParams(new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			mEmptyView.setLayoutResource(R.layout.view_empty);
			addView(mEmptyView);
			mEmptyView.inflate();

			emptyViewButton = (Button) viewById(R.id.empty_refresh_btn);
			emptyTextView = (TextView) viewById(R.id.empty_tv);
			emptyImageView = (ImageView) viewById(R.id.empty_iv);
		}

		// Button visibility is applied again from mShowEmptyButton on every call.
		if (mShowEmptyButton && emptyViewButton != null) {
			emptyViewButton.setVisibility(View.VISIBLE);
		} else if (emptyViewButton != null) {
			emptyViewButton.setVisibility(View.GONE);
		}

	}

	/**
	 * 生成旋转动画
	 */
	private static Animation getRotateAnimation() {
		// One full turn about the view's centre every 1500 ms at constant speed, repeated without
		// end.
		RotateAnimation rotate = new RotateAnimation(0, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1500);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setRepeatCount(RotateAnimation.INFINITE);
		return rotate;
	}

	/**
	 * 设置空数据页面，点击刷新按钮响应事件，使用默认页面图片
	 *
	 * @param emptyMessage
	 *            空数据提示文字
	 */
	public void setEmpty(String emptyMessage,
						 View.OnClickListener emptyButtonClickListener) {
		// Image id 0 means the current image is kept.
		setEmpty(emptyMessage, emptyButtonClickListener, 0);
	}

	/**
	 * 设置空数据页面。以及空数据显示的图片
	 *
	 * @param emptyMessage 空数据提示文字
	 * @param emptyImgResId 使用图片资源
	 */
	public void setEmpty(String emptyMessage, int emptyImgResId) {
		setEmpty(emptyMessage, null, emptyImgResId);
	}

	/**
	 * 设置空数据页面，以及空数据显示的图片
	 *
	 * @param emptyMessage 空数据提示文字
	 * @param emptyButtonClickListener 点击刷新按钮响应事件
	 * @param emptyImgResId 空数据显示的图片
	 */
	public void setEmpty(String emptyMessage,
						  View.OnClickListener emptyButtonClickListener, int emptyImgResId) {
		// Order matters: the state is set and the page is inflated before the listener and image
		// are applied, because both need the inflated button and image. A null listener or image
		// id 0 leaves the earlier one in place; e.g. setEmpty("none") only sets the message and
		// shows the empty page.
		this.mEmptyMessage = emptyMessage;
		mEmptyType = TYPE_EMPTY;
		initEmptyView();
		if (emptyButtonClickListener != null)
			setEmptyButtonClickListener(emptyButtonClickListener);
		if (emptyImgResId != 0 && emptyImageView != null)
			emptyImageView.setImageResource(emptyImgResId);
		changeEmptyType();
	}

	/**
	 * 设置空数据页面，点击刷新按钮响应事件，使用默认页面图片
	 *
	 * @param emptyButtonClickListener
	 *            点击刷新按钮响应事件
	 */
	public void setEmpty(View.OnClickListener emptyButtonClickListener) {
		setEmpty(null, emptyButtonClickListener, 0);
	}

	/**
	 * 设置空数据页面。空数据页面显示文字提示，其它的都使用默认的。
	 *
	 * @param emptyMessage
	 *            空数据显示提示文字
	 */
	public void setEmpty(String emptyMessage) {
		setEmpty(emptyMessage, null, 0);

	}

	/**
	 * 显示数据界面
	 */
	public void showData() {
		mEmptyType = TYPE_DATA;
		changeEmptyType();
	}

	/**
	 * 设置页面显示类型
	 *
	 */
	public void setEmptyType(int type) {
		// A value other than the three TYPE_ constants is stored but changes no visibility.
		mEmptyType = type;
		changeEmptyType();
	}

	/**
	 * Has no effect until setEmpty has inflated the empty page.
	 */
	public void setEmptyButtonClickListener(
			View.OnClickListener onClickListener) {
		if (emptyViewButton != null)
			emptyViewButton.setOnClickListener(onClickListener);
	}


	@Override
	public void onDestory() {
		// Removes the data and empty views, but mDataView, mEmptyView and isLoad keep their
		// values, so a later onResume goes to the old child instead of building a new one.
		removeAllViews();
		removeAllViewsInLayout();
	}




	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// 忽略恢复状态时的异常
		try {
			super.onRestoreInstanceState(state);
		} catch (Exception e) {
		}
	}
}
