/*
 * Holds process-wide app state and sets up shared services when the process starts. onCreate
 * stores itself as the singleton, picks a cache directory, builds the three removal rules, and
 * starts the video SDK, the observer hub, NoHttp and the network manager. It then parses the
 * bundled accounts JSON into a tree of subjects. Screens read and write the public fields
 * directly, and they register listeners and broadcast typed messages through ObServerManager using
 * the wrapper methods here. destoryAll tears state down; with isExit true it also stops the
 * download service, removes listeners and ends the process.
 */
package com.calmeto.mops.common;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.calmeto.mops.R;
import com.calmeto.mops.common.polyvsdk.PolyvDemoService;
import com.calmeto.mops.manager.db.DBManager;
import com.calmeto.mops.manager.db.bean.ChapterInfoBean;
import com.calmeto.mops.manager.db.bean.QuestionVersion;
import com.calmeto.mops.manager.model.SubjectBean;
import com.calmeto.mops.manager.model.SubjectResult;
import com.calmeto.mops.manager.response.AnswerResult;
import com.calmeto.mops.manager.response.RemoveBean;
import com.calmeto.mops.utils.JsonUtil;
import com.calmeto.mops.utils.NetworkManager;
import com.calmeto.mops.utils.SharedPreferencesUtil;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.utils.netutil.CallServer;
import com.yolanda.nohttp.Logger;
import com.yolanda.nohttp.NoHttp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class MyApplication extends Application {
	/**
	 * Set in onCreate, so that later getInstance calls return the framework-created application
	 * object.
	 */
	private static MyApplication mInstance;
	public String fileCachePath;
	/**
	 * True only on API levels above KITKAT (19); it is set once in onCreate and never cleared in
	 * this class.
	 */
	public boolean isNewTask;
	public boolean isJieXi = false;
	public AnswerResult answrer;
	/**
	 * Matched against RemoveBean.index (1 to 3) by getRemoveTitle; any other value yields an empty
	 * title.
	 */
	public int removeIndex;
	public ArrayList<ChapterInfoBean> zhangList;
	public ArrayList<ChapterInfoBean> chapterList;
	private ArrayList<SubjectResult> subjectResults;
	public boolean isFan = false;
	public boolean isDoSubject = true;
	public QuestionVersion qVestion;
	public LinkedList<DownListener> downList = new LinkedList<DownListener>();
	/**
	 * Filled by initRemoveDips, which appends on each call, so a second call would add duplicates
	 * that getRemoveTitle never reaches because it stops at the first match.
	 */
	public ArrayList<RemoveBean> removeList = new ArrayList<RemoveBean>();

	public String getFileCachePath() {
		return fileCachePath;
	}

	public void setFileCachePath(String fileCachePath) {
		this.fileCachePath = fileCachePath;
	}

	/**
	 * Restores the answering flags and drops the current answer before closing the database;
	 * destoryAll calls it right after switching DBManager to its default database.
	 */
	public void onReset() {//初始化所有数据
		isJieXi = false;
		isDoSubject = true;
		answrer = null;
		//关闭数据库
		DBManager.getInstance().closeDatabase();
	}

	/**
	 * 设置sdcard路径
	 */
	public void initDiskCacheDir() {
		String FilePath;
		// External cache is used when storage is mounted or not removable and the cache folder is
		// available, otherwise internal files.
		if ((Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) && getExternalCacheDir() != null) { //判断sd卡是否存在
			FilePath = getExternalCacheDir().getPath();
		} else {
			FilePath = getFilesDir().getPath();
		}
		// Callers that read this through getFileCachePath see null until onCreate has run this
		// method.
		fileCachePath = FilePath;
	}

	public AnswerResult getAnswrer() {
		return answrer;
	}

	public void setAnswrer(AnswerResult answrer) {
		this.answrer = answrer;
	}

	public ArrayList<ChapterInfoBean> getZhangList() {
		return zhangList;
	}

	public void setZhangList(ArrayList<ChapterInfoBean> zhangList) {
		this.zhangList = zhangList;
	}

	/**
	 * 单例模式实例化实例
	 */
	public static synchronized MyApplication getInstance() {
		if (mInstance == null) {
			mInstance = new MyApplication();
		}
		return mInstance;
	}

	/*删除观察者*/
	public void removeListener(int type) {
		ObServerManager.getInstance(this).remove(type);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before any init step because PolyvSDKManager reaches the application through
		// getInstance during its own setup.
		mInstance = this;
		// The comparison is strictly greater, so KITKAT itself (API 19) leaves isNewTask false.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) { //android 4.4
			isNewTask = true;
		}
		initDiskCacheDir();
		initRemoveDips();
		// Depends on mInstance already being set, since it builds the image loader and download
		// service from getInstance().
		PolyvSDKManager.init(); //保利威视的SDK
		ObServerManager.getInstance(this); //初始化观察者
		NoHttp.init(this);
		NetworkManager.init(this);
		initSubjectJson();
		Logger.setTag(">>");
		// Turns off NoHttp's logging for the whole app.
		Logger.setDebug(false);
	}

	/**
	 * 获取当前app的版本号
	 */
	public String getAppVestion() {
		String vestion = SharedPreferencesUtil.getString(this,
				Constants.APP_VESTION);
		if (!Utils.isNull(vestion)) {
		}
		return null;
	}

	/**
	 * 获取当前app的版本号
	 */
	public int getVersion() {
		// Falls back to 1 if the package lookup throws.
		int versionCode = 1;
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public ArrayList<SubjectResult> getSubjectResults() {
		return subjectResults;
	}

	public SubjectResult getDefaultSubjectResult() {
		// Returns a new entry on each call with only AccountsName set; its other fields keep their
		// defaults.
		SubjectResult sr = new SubjectResult();
		sr.AccountsName = "会计科目";
		return sr;
	}

	public void setSubjectResults(ArrayList<SubjectResult> subjectResults) {
		this.subjectResults = subjectResults;
	}

	public void initSubjectJson() {
		// Loads only once, so a later call keeps whatever list is already set.
		if (getSubjectResults() == null) {
			try {
				String jsonStr = Utils.inputStreamString(getResources()
						.openRawResource(R.raw.accounts));
				SubjectBean bean = JsonUtil.parseJsonObj(
						jsonStr, SubjectBean.class);
				// A null parse result leaves subjectResults null, so the next call tries again.
				if (Utils.isNull(bean))
					return;
				// Top-level accounts are the entries whose ParentRecNo is "0".
				setSubjectResults(tree(bean.root.accounts, null, "0"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a tree from a flat list by parent id. It returns every entry whose ParentRecNo equals
	 * Pid, adds each one to node.items when node is given, and recurses with that entry's RecNo.
	 * For example, with A (RecNo 1, parent 0) and B (RecNo 2, parent 1), Pid "0" returns [A], and
	 * A.items holds B. Each call scans the whole list. Every ParentRecNo must be non-null, and an
	 * entry that is its own ancestor would recurse without end.
	 */
	public static ArrayList<SubjectResult> tree(ArrayList<SubjectResult> all, SubjectResult node, String Pid) {
		ArrayList<SubjectResult> result = new ArrayList<SubjectResult>();
		Iterator<SubjectResult> it = all.iterator();
		while (it.hasNext()) {
			SubjectResult child = it.next();
			if (child.ParentRecNo.equals(Pid)) {
				result.add(child);
				if (node != null)
					node.items.add(child);
				tree(all, child, child.RecNo);
			}
		}
		return result;

	}

	/*
	 * 添加观察者 多个广播类型登记一个监听器
	 */
	public void setMessageListener(int msgTypes,
								   ObServerListener messageListener) {
		ObServerManager.getInstance(this).put(msgTypes, messageListener);
	}

	/*
	 * 删除观察者监听  根据不同的广播类型
	 */
	public void removeMessageListener(int msgType) {
		ObServerManager.getInstance(this).remove(msgType);
	}

	/*
	 * 发送广播
	 *
	 * @param messageType
	 *            广播类型id
	 * @param intent
	 *            可为 null
	 */
	public void sendMessageBroadcast(int messageType, Intent intent) {
		ObServerManager.getInstance(this).sendMessageBroadcast(messageType,
				intent);
	}

	/**
	 * Broadcasts UPDATE_FRAMENT with no Intent. The same id is removed on exit.
	 */
	public void sendMessageBroadcast() {
		ObServerManager.getInstance(this).sendMessageBroadcast(
				MessageType.UPDATE_FRAMENT, null);
	}

	public void sendTaskReceiver(int msgType, Intent intent) {
		// Routes through the singleton, which is this same object once onCreate has run.
		getInstance().sendMessageBroadcast(msgType, intent);
	}

	public void sendTaskReceiver(int msgType) {
		getInstance().sendMessageBroadcast(msgType, null);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

	/**
	 * 终止应用程序时所执行的方法
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
		destoryAll(true);

		if (!Utils.isNull(subjectResults))
			subjectResults.clear();
	}

	public void destoryAll(boolean isExit) {
		// Switches to the default database before onReset closes it.
		DBManager.getInstance().setdefaultDataBase();
		onReset();
		chapterList = null;
		//取消http访问
		CallServer.getRequestInstance().cancelAll();
		// Clears the registered listeners in both modes; with isExit false, the app keeps running
		// with an empty listener map and its subject tree intact.
		ObServerManager.getInstance(this).clearMap();
		if (isExit) {
			ObServerManager.getInstance(this).destory();
			if (!Utils.isNull(zhangList))
				zhangList.clear();
			//保利的服务需要关闭
			PolyvSDKClient client = PolyvSDKClient.getInstance();
			client.stopService(getApplicationContext(),
					PolyvDemoService.class);

			removeMessageListener(MessageType.UPDATE_FRAMENT);
			removeMessageListener(MessageType.UPDATE_CHECK);
			removeMessageListener(MessageType.UPDATE_ADDTASK);
			removeMessageListener(MessageType.UPDATE_CHILD);
			removeMessageListener(MessageType.UPDATE_SEND_SUBJECT);


			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			String mPackageName = getPackageName();
			// Restarts the package through ActivityManager, kills this process, and then calls
			// System.exit(0) as a final stop; nothing after this runs.
			am.restartPackage(mPackageName);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

	/**
	 * 初始化删除题的依据
	 */
	public void initRemoveDips() {
		// Creates the entries with index 1, 2 and 3; for example, index 2 gets the title "连续答对2次".
		for (int i = 1; i <= 3; i++) {
			RemoveBean rb = new RemoveBean();
			rb.index = i;
			rb.title = "连续答对" + i + "次";
			removeList.add(rb);
		}
	}

	public String getRemoveTitle() {
		String title = "";
		for (int i = 0; i < removeList.size(); i++) {
			// The first matching index wins: with removeIndex 2 this returns "连续答对2次", and with 0
			// it returns an empty string.
			if (removeIndex == removeList.get(i).index) {
				title = removeList.get(i).title;
				break;
			}
		}
		return title;
	}

}
