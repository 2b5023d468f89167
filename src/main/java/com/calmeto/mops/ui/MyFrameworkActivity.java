/*
 * Main screen with a bottom bar of four tabs and a side drawer listing chapters. onCreate checks
 * for an app update, registers for application messages, builds the views, then loads chapters
 * from the database on a background task. Only when that load yields chapters does setData fill
 * the drawer, set the current chapter in ChapterManager and show the home tab. Tab and drawer
 * choices both go through mCurPosition and mCurFragment: tabs swap cached fragments, and drawer
 * picks reload whichever fragment is showing. Pressing back twice within two seconds shuts the app
 * down and stops Polyv downloads.
 */
package com.calmeto.mops.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.calmeto.mops.R;
import com.calmeto.mops.common.ChapterManager;
import com.calmeto.mops.common.DownManager;
import com.calmeto.mops.common.MessageType;
import com.calmeto.mops.common.MyApplication;
import com.calmeto.mops.common.ObServerListener;
import com.calmeto.mops.common.UpdateManager;
import com.calmeto.mops.common.UserInfoManager;
import com.calmeto.mops.manager.db.bean.ChapterInfoBean;
import com.calmeto.mops.manager.db.bean.QuestionVersion;
import com.calmeto.mops.manager.db.dao.ChapterInfoDAO;
import com.calmeto.mops.manager.db.dao.QuestionVersionDAO;
import com.calmeto.mops.manager.db.dao.VersitionDAO;
import com.calmeto.mops.manager.model.base.BaseResp;
import com.calmeto.mops.manager.request.BaseRequest;
import com.calmeto.mops.manager.response.AppVestionListener;
import com.calmeto.mops.manager.response.AppVestionResult;
import com.calmeto.mops.manager.service.AppService;
import com.calmeto.mops.ui.activitys.SettingActivity;
import com.calmeto.mops.ui.adapter.base.SimpleBaseAdapter;
import com.calmeto.mops.ui.base.BaseFragment;
import com.calmeto.mops.ui.base.ViewListener;
import com.calmeto.mops.ui.fragment.AccountFragment;
import com.calmeto.mops.ui.fragment.ExaminationFragment;
import com.calmeto.mops.ui.fragment.NewHomeFragment;
import com.calmeto.mops.ui.fragment.NotFragment;
import com.calmeto.mops.ui.fragment.PracticeFragment;
import com.calmeto.mops.utils.ToastUtil;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.utils.ViewUtil;
import com.calmeto.mops.utils.netutil.ConnectionController;
import com.calmeto.mops.utils.netutil.HttpListener;
import com.calmeto.mops.widget.tab.CommonTabLayout;
import com.calmeto.mops.widget.tab.listener.CustomTabEntity;
import com.calmeto.mops.widget.tab.listener.OnTabSelectListener;
import com.calmeto.mops.widget.tab.utils.TabEntity;

import java.util.ArrayList;

/**
 * 底部切换
 * 
 */

public class MyFrameworkActivity extends AppCompatActivity implements ObServerListener, HttpListener, ViewListener,
		View.OnClickListener {

	private DrawerLayout mDrawerLayout;
	/**
	 * Tab fragments are built on first selection and then kept, so switching tabs hides and shows
	 * the same instances instead of recreating them.
	 */
	private BaseFragment mPracticeFragment, mExaminationFragment, mAccountFragment;

	private CommonTabLayout mTabLayout;

	/**
	 * Index of the tab on screen, one of the INDEX_ constants; onItem uses it to choose what to
	 * pass to onLoadData.
	 */
	private int mCurPosition;
	private BaseFragment mCurFragment = null;

	private BaseFragment mHomeFsragment;
	/**
	 * Tab titles in bar order; setTitle reads from it by mCurPosition.
	 */
	private ArrayList<String> tabList = new ArrayList<>();
	private ArrayList<CustomTabEntity> mTabIconEntities = new ArrayList<>();
	/**
	 * Zero-based chapter index of the drawer row drawn highlighted by MenuAdapter; it does not
	 * count the header row.
	 */
	public int selected = 0;

	private TabLayout mTablayout;

	private ListView mListView;
	private MenuAdapter adapter;
	private ConnectionController controller;
	private TextView tv_title;
	private View dropView;

	public boolean isKeyong;
	public static final int INDEX_HOME = 0;
	public static final int INDEX_MODE = 1;
	public static final int INDEX_GIRD = 2;
	public static final int INDEX_ACCOUNT = 3;

	/**
	 * Both icon arrays are indexed like tabList, so each must hold at least as many entries as
	 * there are tab titles or the loop in initUI goes out of bounds.
	 */
	private int[] tabIconsPressed = { R.mipmap.tab_icon_zhanjielingxi_highlight, R.mipmap.tab_icon_zhuanxian_highlight,
			R.mipmap.tab_icon_moli_highliglt, R.mipmap.tab_icon_gerencenter_highlight, };

	private int[] tabIconsNormal = { R.mipmap.tab_icon_zhanjielingxi_normal, R.mipmap.tab_icon_zhuanxian_normal,
			R.mipmap.tab_icon_moli_normal, R.mipmap.tab_icon_gerencenter_nomal, };

	private void reset() {
		tabList.clear();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_drawerlayout);
		checkUpdate(false);
		regReceiver();
		initUI();
		initData();

	}

	/**
	 * flgs is true only for a check started by an APP_UPDATE message; only then does a check that
	 * finds no new version show a toast.
	 */
	private void checkUpdate(final boolean flgs) {
		UpdateManager.getInstance().checkUpdate(this, new AppVestionListener() {

			@Override
			public void onVestionResult(AppVestionResult app) {
				if (app.isAppUpdata()) {
					// 升级
					DownManager downManager = new DownManager(MyFrameworkActivity.this, app.appUrl);
					downManager.show();
				} else if (flgs) {
					ToastUtil.show(MyFrameworkActivity.this.getApplication(), "已是最新版");
				}
				// A question bank update starts a server request with checkQuestionVestion,
				// whatever the app update result was.
				if (app.isQuestionUpdata()) {
					// 获取题库信息
					checkQuestionVestion();
					return;
				}

			}
		});
	}

	private void regReceiver() {
		MyApplication app = MyApplication.getInstance();
		// This activity registers for USER_LOGIN_OVER, APP_UPDATE and UPDATE_DOWN, but
		// ObServerResult acts only on APP_UPDATE.
		app.setMessageListener(MessageType.USER_LOGIN_OVER, this);
		app.setMessageListener(MessageType.APP_UPDATE, this);
		app.setMessageListener(MessageType.UPDATE_DOWN, this);
	}

	private void initUI() {

		dropView = findViewById(R.id.id_appbarlayout);
		// The drawer header and the settings entry are looked up inside the DrawerLayout, so the
		// layout must nest them there.
		mDrawerLayout = (DrawerLayout) findViewById(R.id.id_drawerlayout);

		mListView = (ListView) mDrawerLayout.findViewById(R.id.lv_drawer);

		findViewById(R.id.layout_center1).setOnClickListener(this);
		findViewById(R.id.iv_left).setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_center);
		View headerView = ViewUtil.inflatetView(this, R.layout.header_nav);

		TextView name = (TextView) headerView.findViewById(R.id.name);

		TextView tv_setting = (TextView) mDrawerLayout.findViewById(R.id.tv_setting);
		tv_setting.setOnClickListener(this);
		name.setText(UserInfoManager.getInstance().getUserData().userName);

		// The header takes list position 0, which is why the item click handler in setData
		// subtracts one to get the chapter index.
		mListView.addHeaderView(headerView);
		// No adapter is attached until setData runs, so the drawer shows only the header if no
		// chapters load.
		mListView.setAdapter(null);

		SystemBarTintManager mStatusBarTintManager = new SystemBarTintManager(this);
		mStatusBarTintManager.setStatusBarTintEnabled(true);
		mStatusBarTintManager.setNavigationBarTintEnabled(true);
		mStatusBarTintManager.setTintColor(getResources().getColor(R.color.color_bg_bar));

		tabList.add("章节练习");
		tabList.add("专项练习");
		tabList.add("模拟考试");
		tabList.add("个人中心");

		// Builds one TabEntity per title, pairing it with the highlighted and plain icon at the
		// same index.
		for (int i = 0; i < tabList.size(); i++) {
			mTabIconEntities.add(new TabEntity(tabList.get(i), tabIconsPressed[i], tabIconsNormal[i]));
		}

		mTabLayout = (CommonTabLayout) findViewById(R.id.tabLayout);
		mTabLayout.setTabData(mTabIconEntities);
		// isUse of 1 marks the bank as usable; values 0 and 2 instead change the title text in
		// setData.
		if(UserInfoManager.getInstance().getUserData().isUse == 1){
			isKeyong = true;
		}
		mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
			@Override
			public void onTabSelect(int position) {
				onSelected(position);
			}

			@Override
			public void onTabReselect(int position) {
			}
		});
	}

	private void initData() {
		// The database reads run off the main thread, and the result is used on the main thread in
		// onPostExecute, where views may be touched.
		AsyncTask task = new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] objects) {
				ArrayList<ChapterInfoBean> list = null;
				try {
					ArrayList<QuestionVersion> qVionList = new QuestionVersionDAO().getQuestionList("");
					if (qVionList != null && qVionList.size() > 0) {
						// The first version row is used; its exam id selects the subjects.
						MyApplication.getInstance().qVestion = qVionList.get(0);
						// 获取数据库题目
						list = new ChapterInfoDAO().getAllChapterInfo(qVionList.get(0).examID);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A caught exception leaves list null, which onPostExecute treats like an empty
				// result.
				return list;
			}

			@Override
			protected void onPostExecute(Object result) {
				// A null or empty result means no version row, no subject or a failed query, and
				// the drawer then keeps the null adapter set in initUI.
				if (!Utils.isNull(result) && !((ArrayList<ChapterInfoBean>) result).isEmpty()) {
					setData((ArrayList<ChapterInfoBean>) result);
				}
			}
		};

		task.execute();
	}

	private ArrayList<ChapterInfoBean> list;

	/**
	 * Called only with a non-empty list, and it is the one place that attaches the adapter and
	 * shows the first tab.
	 */
	private void setData(ArrayList<ChapterInfoBean> chapterList) {
		this.list = chapterList;
		// The list is never empty here (see initData), and its first chapter becomes the current one.
		ChapterManager.getInstance().setChapter(chapterList.get(0));
		// isUse picks the title: 0 gives the not-enabled text, 2 the expired text, anything else
		// the first chapter name.
		if (UserInfoManager.getInstance().getUserData().isUse == 0) {
			tv_title.setText("题库未启用");
		} else if (UserInfoManager.getInstance().getUserData().isUse == 2) {
			tv_title.setText("题库已到期");
		} else {
			tv_title.setText(chapterList.get(0).sName);
		}
		adapter = new MenuAdapter(this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Position 0 is the header view, so clicks on it are ignored; a click at position
				// 3 opens chapter 2.
				if (i > 0) {
					ChapterInfoBean chapter = adapter.getItem(i - 1);
					onItem(chapter, i - 1);
				}

			}

		});
		// The home tab appears only after chapters are loaded, so the home fragment can rely on
		// ChapterManager having a chapter.
		onSelected(INDEX_HOME);

	}

	/**
	 * Makes the chosen chapter current, closes the drawer, updates the highlight, then reloads the
	 * visible fragment.
	 */
	public void onItem(ChapterInfoBean chapter, int position) {
		ChapterManager.getInstance().setChapter(chapter);
		tv_title.setText(chapter.sName);
		mDrawerLayout.closeDrawer(mListView);
		selected = position;
		adapter.notifyDataSetChanged();
		// Home loads by chapter id, and the practice and exam tabs load by subject; the account
		// tab is left alone.
		switch (mCurPosition) {
		case INDEX_HOME:
			mCurFragment.onLoadData(ChapterManager.getInstance().getChapter().id);
			break;
		case INDEX_MODE:
		case INDEX_GIRD:
			mCurFragment.onLoadData(ChapterManager.getInstance().getChapter().sSubject);
			break;

		default:
			break;
		}

	}

	/**
	 * Built on first use; this activity serves as context and as both listeners passed in.
	 */
	public ConnectionController getConnection() {
		if (controller == null)
			controller = new ConnectionController(this, this, this);
		return controller;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_setting:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.iv_left:
			if (mDrawerLayout.isDrawerOpen(mListView)) {
				mDrawerLayout.closeDrawers();
			} else {
				mDrawerLayout.openDrawer(mListView);
			}
			break;
		default:
			break;
		}
	
	}

	/**
	 * Shows the title of the current tab; it depends on tabList still holding the titles, which
	 * reset clears.
	 */
	public void setTitle() {
		String title = tabList.get(mCurPosition);
		tv_title.setText(title);
	}

	public void onSelected(int position) {
		mCurPosition = position;
		// isKeyong is set true just before the choices below, so each of the first three tabs gets
		// its full fragment rather than NotFragment.
		isKeyong = true;
		switch (position) {
		case INDEX_HOME:
			if (mHomeFsragment == null) {
				mHomeFsragment = isKeyong ? new NewHomeFragment() : new NotFragment();
			}
			replaceFragment(mHomeFsragment);
			break;
		case INDEX_MODE:
			if (mPracticeFragment == null) {
				mPracticeFragment = isKeyong ? new PracticeFragment() : new NotFragment();
			}
			replaceFragment(mPracticeFragment);
			break;
		case INDEX_GIRD:
			if (mExaminationFragment == null) {
				mExaminationFragment = isKeyong ? new ExaminationFragment() : new NotFragment();
			}
			replaceFragment(mExaminationFragment);
			break;
		case INDEX_ACCOUNT:
			if (mAccountFragment == null) {
				mAccountFragment = new AccountFragment();
			}
			replaceFragment(mAccountFragment);
			break;

		default:
			break;
		}

	}

	private void replaceFragment(BaseFragment fragment) {
		switchFragment(mCurFragment, fragment);
	}

	/**
	 * mCurFragment is updated before the transaction, so reselecting the fragment on screen does
	 * nothing at all.
	 */
	private void switchFragment(BaseFragment from, BaseFragment to) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		if (mCurFragment != to) {
			mCurFragment = to;
			if (from == null) {
				if (!to.isAdded()) {
					// First fragment shown: it is simply added, as there is nothing to hide.
					transaction.add(R.id.id_content, to).commitAllowingStateLoss();
				}
			} else {
				if (!to.isAdded()) {
					// The lifecycle calls on the outgoing and incoming fragments are made by hand,
					// because hiding and showing fragments does not pause or restart them.
					from.onPause();
					// commitAllowingStateLoss lets the switch go ahead even after the activity
					// state has been saved, where commit would throw.
					transaction.hide(from).add(R.id.id_content, to).commitAllowingStateLoss();

				} else {
					transaction.hide(from).show(to).commitAllowingStateLoss();
					mCurFragment.onStart();
				}
			}
		}
	}
	
	@Override 
	public void onBackPressed() {
		// 如果抽屉打开了 就返回关闭抽屉 否则返回关闭界面
		if (mDrawerLayout.isDrawerOpen(mListView)) {
			mDrawerLayout.closeDrawers();
		} else {
			super.onBackPressed();
		}

	}

    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long mLastPressBackTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			long now = System.currentTimeMillis();
			// Example: a press at 10000 ms shows the toast; a second at 11500 ms is 1500 ms later,
			// which is not over 2000, so the app closes.
			if (now - mLastPressBackTime > 2000) {
				ToastUtil.show(this, R.string.lable_exit);
				mLastPressBackTime = now;
			} else {
                finish();
                // Stops Polyv downloads and asks MyApplication to destroy all activities, so the
                // exit ends the whole app, not only this screen.
                PolyvDownloaderManager.stopAll();
                MyApplication.getInstance().destoryAll(true);
			}
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}
	/**
	 * Request code for the question bank check, passed to doGet and handed back as what in the
	 * HttpListener callbacks.
	 */
	private final int ACTION_UPDATE = 999;

	private void checkQuestionVestion() {
		// Sends the stored subject version with the user's appKey so the server can tell whether
		// the bank changed.
		String subVesition = new VersitionDAO().getSubjectVesition();
		BaseRequest request = new AppService().checkQuestionUpdate(subVesition, UserInfoManager.getInstance()
				.getUserData().appKey);
		getConnection().doGet(ACTION_UPDATE, request, false);

	}


	@Override
	public void onSucceed(int what, BaseResp result) {
	}

	@Override
	public void onFailed(int what, String errorMsg) {

	}

	@Override
	public void onShowDataView() {

	}

	@Override
	public void ObServerResult(int messageType, Object obj) {
		switch (messageType) {
		case MessageType.APP_UPDATE:
			// An APP_UPDATE message reruns the check with the toast on, so the user also hears
			// when nothing is new.
			checkUpdate(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the activity's list field, which setData assigns before creating this adapter, so
	 * getCount never sees it null.
	 */
	public class MenuAdapter extends SimpleBaseAdapter<ChapterInfoBean> {

		public MenuAdapter(Context context) {
			super(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public ChapterInfoBean getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public int getItemResource() {
			return R.layout.textview_menu;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			TextView tv_menu_name = holder.getView(R.id.tv_menu_name);
			tv_menu_name.setText(getItem(position).sName);
			// Rows are recycled, so both colours must be set each time or an old highlight would
			// stay on a reused row.
			if (selected == position) {
				tv_menu_name.setTextColor(getResources().getColor(R.color.c_1C90D9));
			} else {
				tv_menu_name.setTextColor(getResources().getColor(R.color.c_959595));
			}
			return convertView;
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Downloads are stopped here as well, for when the activity is destroyed without the
		// double back exit.
		PolyvDownloaderManager.stopAll();
	}
}
