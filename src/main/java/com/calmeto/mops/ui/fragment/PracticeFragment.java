/*
 * Lists the practice papers of the current subject, shows each paper's answer figures from the
 * server, and lets the user download a paper's videos through a round progress control on each
 * row. setData reads PaperInfo rows from the local database off the UI thread. initData binds them
 * to VasAdapter and requests the subject statistics, and filterData attaches the matching
 * SpecialPaper to each row while getSumProgress computes download progress and prepares
 * downloaders. MyDownloadListener stores progress in PolyvDBservice and posts to handler, which
 * recomputes the figure through MyAsyncTask and repaints the visible row. The shared isDown flag
 * is false while a paper is downloading, and it stops a second paper from starting.
 */
package com.calmeto.mops.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easefun.polyvsdk.PolyvDownloadProgressListener;
import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.Video.OnVideoLoaded;
import com.calmeto.mops.R;
import com.calmeto.mops.common.AppConfig;
import com.calmeto.mops.common.ChapterManager;
import com.calmeto.mops.common.MessageType;
import com.calmeto.mops.common.MyApplication;
import com.calmeto.mops.common.ObServerListener;
import com.calmeto.mops.common.QuestionTypeManager;
import com.calmeto.mops.common.UserInfoManager;
import com.calmeto.mops.common.VideoBean;
import com.calmeto.mops.common.polyvsdk.download.PolyvDBservice;
import com.calmeto.mops.common.polyvsdk.download.PolyvDownloadInfo;
import com.calmeto.mops.manager.config.IntentConfig;
import com.calmeto.mops.manager.db.bean.PaperInfo;
import com.calmeto.mops.manager.db.dao.PaperInfoDAO;
import com.calmeto.mops.manager.model.base.BaseResp;
import com.calmeto.mops.manager.request.BaseRequest;
import com.calmeto.mops.manager.response.SubjectSpecial;
import com.calmeto.mops.manager.response.SubjectSpecial.SpecialPaper;
import com.calmeto.mops.manager.service.BaseService;
import com.calmeto.mops.manager.service.subject.SubjectService;
import com.calmeto.mops.ui.activitys.subject.SubjectActivity;
import com.calmeto.mops.ui.base.BaseFragment;
import com.calmeto.mops.utils.MyLog;
import com.calmeto.mops.utils.NetworkManager;
import com.calmeto.mops.utils.ToastUtil;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.widget.dialog.CustomDialogUtil;
import com.calmeto.mops.widget.dialog.RoundProgressBar;
import com.calmeto.mops.widget.dialog.SimpleProgressDialog;

import java.util.ArrayList;
import java.util.LinkedList;

public class PracticeFragment extends BaseFragment implements ObServerListener {

	private ListView mListView;
	/**
	 * Subject whose papers are listed; onStart and onLoadData compare against it ignoring case, so
	 * a repeat request for the same subject does not reload.
	 */
	private String subId;
	/**
	 * Replaced, not merged, on each load, and null until the first load completes, which is why
	 * stopAll checks it first.
	 */
	private ArrayList<PaperInfo> list;
	private VasAdapter adapter;
	private PolyvDBservice service;
	private ArrayList<MyDownloadListener> listener = new ArrayList<MyDownloadListener>();
	private final int ACTION_INIT = 21;
	private final int ACTION_DOWN = 22;
	/**
	 * Handler codes: ACTION_PROGRESS carries a paper oid, ACTION_SUCEED and PROGRESS carry a
	 * PaperInfo, and ACTION_progressBar and ACTION_unprogressBar carry a RoundProgressBar.
	 */
	private final int ACTION_PROGRESS = 335;
	private final int ACTION_SUCEED = 235;
	private final int ACTION_progressBar = 236;
	private final int ACTION_unprogressBar = 237;
	/**
	 * Request code passed to doGet and matched again in onSucceed to recognise the statistics
	 * response.
	 */
	private final int GET_SUB_DATA = 1;
	private final int PROGRESS = 2100;
	@Override
	public int getLayoutId() {
		return R.layout.fragment_merchant;
	}

	@Override
	public void initUI() {
		// Registers for UPDATE_DATA, which ObServerResult answers by reloading the list.
		MyApplication.getInstance().setMessageListener(MessageType.UPDATE_DATA, this);
		service = new PolyvDBservice(mContext);
		mListView = (ListView) findViewById(R.id.mListView);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opening a paper needs a connection; SubjectActivity receives the paper's oid and
				// TYPE_2 as its mode.
				if(!NetworkManager.getInstance(mContext).isConnected()){
					//无网络
					ToastUtil.show(mContext, getString(R.string.com_net_check_error_str));
				}else {
					MyApplication.getInstance().isFan=false;
					Intent intent = new Intent(mContext,SubjectActivity.class);
					intent.putExtra(AppConfig.TYPE,AppConfig.TYPE_2);
					intent.putExtra(IntentConfig.OID,adapter.getItem(position).oid);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// On the first start subId is taken from the current chapter; later starts reload only
		// when the chapter's subject differs, so "A12" against "a12" loads nothing.
		if(Utils.isNull(subId)){
			subId = ChapterManager.getInstance().getChapter().sSubject;
			setData(false);
		}else{
			if(!ChapterManager.getInstance().getChapter().sSubject.equalsIgnoreCase(subId)){
				subId = ChapterManager.getInstance().getChapter().sSubject;
				setData(false);
			}
		}
	}

	@Override
	public void onLoadData(Object obj) {
		// A non-null key that differs from subId switches subject and reloads, passing isShow true
		// on to the statistics request.
		if (!Utils.isNull(obj)
				&& !obj.toString().equalsIgnoreCase(subId)) {
			subId = obj.toString();
			setData(true);
		}
	}

	private void setData(final boolean isShow) {
		// The query runs off the UI thread; when Utils.isNull rejects its result, the old list and
		// adapter stay as they were.
		new AsyncTask() {

			@Override
			protected Object doInBackground(Object[] params) {
				// Stopping first, on the worker thread, halts the outgoing list's downloaders
				// before that list is replaced.
				stopAll();
				return new PaperInfoDAO().getPaperInfo(subId, "2");
			}

			@Override
			protected void onPostExecute(Object obj) {
				if (!Utils.isNull(obj)) {
					//如果数据不为空，则初始化、更新界面（adapter）
					initData((ArrayList<PaperInfo>) obj, isShow);
				}
			}
		}.execute();
	}

	//更新数据
	private void initData(ArrayList<PaperInfo> olist, boolean isShow){
		// The adapter is created once and reads the fragment's list, so later loads only swap the
		// list and notify before asking the server for new figures.
		if (!Utils.isNull(olist)) {
			//如果数据不为空
			list = olist;

			//Adapter适配更新
			if (adapter == null) {
				adapter = new VasAdapter();
				mListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			
			//加载课程资源
			doGetSubData(isShow);
		}
	}

	//加载课程资源
	private void doGetSubData(boolean isShow){
		// The request is keyed by the chapter id rather than subId; its answer comes back in
		// onSucceed under GET_SUB_DATA.
		BaseRequest request = new SubjectService()
				.getSubjectSpecial(UserInfoManager.getInstance().getUserData(), ChapterManager.getInstance().getChapter().id);
				getConnection().doGet(GET_SUB_DATA, request, isShow);
	}

	/**
	 * Stops every downloader of the current list without clearing it, so the same downloaders can
	 * be started again once the list is reloaded; with none running, no paper is busy.
	 */
	public void stopAll(){
		if(!Utils.isNull(list)){
			for(PaperInfo paperInfo : list){
				for(PolyvDownloader downloader : paperInfo.downData){
					if(downloader!=null) downloader.stop(false);
				}
			}
		}
		// Clears the busy flag, so any paper may be started again.
		isDown = true;
	}
	
	@Override
	public void onSucceed(int what, BaseResp result) {
		// Only a parsed response with a paper list that Utils.isNull accepts reaches filterData;
		// otherwise the rows keep their current figures.
		if(what==GET_SUB_DATA){
			SubjectSpecial response = BaseService.parseJsonData(
					result, SubjectSpecial.class);
			if(!Utils.isNull(response) 
					&& !Utils.isNull(response.SpecialPaperList)){
				filterData(response.SpecialPaperList);
			}
		}
	}
	
	//筛选课程数据
	private void filterData(final ArrayList<SpecialPaper> slist){
		// Each local paper takes the first server entry whose PaperInfoID equals its oid, ignoring
		// case. Papers with no match keep their previous figures. Progress is computed with isShow
		// false, so papers that are not downloading are counted too.
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object[] params) {
				for(PaperInfo b:list){
					for(SpecialPaper s:slist){
						if(s.PaperInfoID.equalsIgnoreCase(b.oid)){
							b.paper = s;
							getSumProgress(b,false);
							break;
						}
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object obj) {
				// The adapter may still be null if this task finishes before any list was bound.
				if(!Utils.isNull(adapter))
					adapter.notifyDataSetChanged();
			}
		}.execute();
	
	}
	
	/**
	 * Reads the fragment's list directly, so list must be set before the adapter is attached, as
	 * initData does.
	 */
	public class VasAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public PaperInfo getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup group) {
			PaperInfo p = getItem(position);
			// Stored on the paper so handler can find this row later without a reference to the
			// view.
			p.positon = position;
			ViewHolder holder = null;
			// Child views are found once per inflated row and cached in the tag, so recycled rows
			// skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.practice_item, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.mProgressBar = (ProgressBar) convertView
						.findViewById(R.id.mProgressBar);
				holder.roundProgressBar = (RoundProgressBar) convertView
						.findViewById(R.id.roundProgressBar);
				holder.tv_count = (TextView) convertView
						.findViewById(R.id.tv_count);
				holder.tv_zql = (TextView) convertView
						.findViewById(R.id.tv_zql);
				holder.iv_logo_status=(ImageView) convertView.findViewById(R.id.iv_logo_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tv_name.setText(p.sName);
			// A paper with no server figures shows none, so a recycled row keeps nothing of another.
			if(!Utils.isNull(p.paper)){
				// For example, qCount 12 and allCount 40 show as "12/40题", and the bar takes
				// QuestionTypeManager.accurac of the same two numbers.
				holder.tv_count.setText(p.paper.qCount+"/"+p.paper.allCount+"题");
				holder.tv_zql.setText("正确率："+p.paper.success+"%");
				holder.mProgressBar.setProgress(QuestionTypeManager.accurac(p.paper.qCount, p.paper.allCount));
			}else{
				holder.tv_count.setText("");
				holder.tv_zql.setText("");
				holder.mProgressBar.setProgress(0);
			}
			
			// 99 or more is shown as complete. The downloaders are dropped, and the click listener
			// is removed so the row cannot start again; the busy flag is cleared only when this
			// paper was the one downloading.
			if(p.progress>=99){
				if(p.downStatus) isDown = true;
				holder.roundProgressBar.setProgress(100);
				holder.roundProgressBar.setTextIsDisplayable(false);
				holder.iv_logo_status.setVisibility(View.VISIBLE);
				holder.iv_logo_status.setImageResource(R.mipmap.list_xiazai_wangchen);
				holder.roundProgressBar.setOnClickListener(null);
				p.downData.clear();
			}else{
				// A started but unfinished paper shows its percent with a different status image
				// from a paper still at zero.
				if(p.progress>0){
					holder.roundProgressBar.setProgress(p.progress);
					holder.roundProgressBar.setTextIsDisplayable(false);
					holder.iv_logo_status.setVisibility(View.VISIBLE);
					holder.iv_logo_status.setImageResource(R.mipmap.list_xiazai_bofan);
				}else {
					holder.roundProgressBar.setProgress(p.progress);
					holder.roundProgressBar.setTextIsDisplayable(false);
					holder.iv_logo_status.setVisibility(View.VISIBLE);
					holder.iv_logo_status.setImageResource(R.mipmap.list_xiazai_icon);
				}
				// A new listener is bound on every draw, so a recycled row acts on its current
				// paper and not on the one it showed before.
				holder.roundProgressBar.setOnClickListener(new MyOnclickListener(holder.roundProgressBar,holder.iv_logo_status, p));
			}

			return convertView;
		}

	}

	/**
	 * Per-row cache of child views, kept in the row's tag.
	 */
	public class ViewHolder {
		TextView tv_name;
		ProgressBar mProgressBar;
		TextView tv_count;
		TextView tv_zql;
		RoundProgressBar roundProgressBar;
		ImageView iv_logo_status;
	}

	@Override
	public void onFailed(int what, String errorMsg) {
		// Only dismisses the progress dialog; the list keeps whatever figures it had.
		SimpleProgressDialog.dismiss();
	}

	@Override
	public void ObServerResult(int messageType, Object obj) {
		if (messageType == MessageType.UPDATE_DATA) {
			MyLog.error(getClass(), "UPDATE_DATA...");
			// Reloads without showing progress, unlike a subject switch through onLoadData.
			setData(false);
		}
	}

	//视频下载
	private void addDown(ArrayList<VideoBean> list,PaperInfo p){
		// Each video's metadata loads asynchronously, and its callback carries its own bean and
		// paper.
		for(VideoBean bean:list){
			Video.loadVideo(bean.video, new MyOnVideoLoaded(bean,p));
		}
	}
	
	/**
	 * Turns loaded video metadata into a stored download record titled with the paper's oid, the
	 * same key that getSumProgress passes to getDownloadFiles, and starts its downloader.
	 */
	private class MyOnVideoLoaded implements OnVideoLoaded{
		public VideoBean bean;
		public PaperInfo p;
		public MyOnVideoLoaded(VideoBean b,PaperInfo p){
			this.bean = b;
			this.p = p;
		}
		@Override
		public void onloaded(Video v) {
			
			if(bean!=null && p!=null && v!=null){
				// Bitrate 1 is used for both the file size and the record.
				PolyvDownloadInfo downloadInfo = new PolyvDownloadInfo(bean.video,v.getDuration(),v.getFilesize(1),1);
				if(downloadInfo!=null){
					downloadInfo.setTitle(p.oid);
					// A video that already has a record gets no second record or downloader here.
					if(!service.isAdd(downloadInfo)){
						service.addDownloadFile(downloadInfo);
						MyDownloadListener downloadListener = new MyDownloadListener(p,downloadInfo);
						PolyvDownloader downloader = PolyvDownloaderManager.getPolyvDownloader(downloadInfo.getVid(), downloadInfo.getBitrate());
						downloader.setPolyvDownloadProressListener(downloadListener);
						if(downloader!=null){
							p.downData.add(downloader);
							// Flags the paper as downloading, which MyDownloadListener and
							// getSumProgress both check.
							p.downStatus=true;
							downloader.start();
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * One listener per video. total keeps the last size reported, so success can store percent
	 * equal to total, which getSumProgress counts as finished.
	 */
	private class MyDownloadListener implements PolyvDownloadProgressListener{
		private PolyvDownloadInfo info;
		private PaperInfo b;
		private long total;
		public MyDownloadListener(PaperInfo b, PolyvDownloadInfo info){
			this.b = b;
			this.info = info;
		}
		@Override
		public void onDownloadSuccess() {
			service.updatePercent(info, total, total);
			// Success always updates the database, but it reaches the UI only while a download is
			// active and this paper is flagged.
			if(!isDown && b.downStatus){
				MyLog.debug(getClass(), "onDownloadSuccess ...:"+total);
				//更新界面显示
				Message msg = handler.obtainMessage();
				msg.what = ACTION_PROGRESS;
				msg.obj = b.oid;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onDownload(long count, long infototal) {
			// Byte progress only updates the database and posts nothing, so a row's figure moves
			// only when a whole file finishes.
			total = infototal;
			service.updatePercent(info, count, total);
			
		}

		@Override
		public void onDownloadFail(PolyvDownloaderErrorReason errorReason) {
			MyLog.debug(getClass(), "onDownloadFail ...");
		}
		
	}


	/**
	 * Starts or stops all of a paper's downloads through PaperInfo off the UI thread.
	 */
	private class TaskStart extends AsyncTask{
		PaperInfo p;
		boolean isStart;
		public TaskStart(PaperInfo p,boolean isStart){
			this.p = p;
			this.isStart = isStart;
		}
		@Override
		protected Object doInBackground(Object[] params) {
			if(isStart)p.start();
			else p.stop();
			return null;
		}

		@Override
		protected void onPostExecute(Object obj) {
		}
	}

	/**
	 * Recomputes one paper's progress, found by oid, on a worker thread and hands the result to
	 * handler.
	 */
	public class MyAsyncTask extends AsyncTask<Void, PaperInfo, Void>{
		public String key;

		public MyAsyncTask(String s){
			key = s;
		}
		@Override
		protected Void doInBackground(Void... params) {
			for (PaperInfo b : list) {
				if (key.equalsIgnoreCase(b.oid)) {
					// With isShow true, a paper that is not downloading returns early and keeps
					// its progress.
					getSumProgress(b,true);
					//更新视屏进度
					this.onProgressUpdate(b);
					break;
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(PaperInfo... obj) {
			super.onProgressUpdate(obj);
			PaperInfo p = obj[0];
			Message msg = handler.obtainMessage();
			// For example, 3 of 4 files finished gives 75 and PROGRESS, while 4 of 4 gives 100 and
			// ACTION_SUCEED.
			msg.what = p.progress==100?ACTION_SUCEED:PROGRESS;
			msg.obj = p;
			handler.sendMessage(msg);
		}

		@Override
		protected void onPostExecute(Void obj) {
		}
	}

	public void notifyAdapter(String key){
		new MyAsyncTask(key).execute();
	}

	/**
	 * A no-argument Handler uses the looper of the thread that creates the fragment, and
	 * handleMessage runs there.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// The row is looked up through positon, which getView records for each paper, less
				// the first visible position; a row scrolled out of view is drawn by getView when it
				// comes back. This marks the paper as finished, clears the global busy flag and
				// stops its downloaders.
				case ACTION_SUCEED:
					PaperInfo pp = (PaperInfo)msg.obj;
					View mview = mListView.getChildAt(pp.positon - mListView.getFirstVisiblePosition());
					if (mview != null) {
						RoundProgressBar progressBar=(RoundProgressBar)mview.findViewById(R.id.roundProgressBar);
						ImageView logo_status=(ImageView) mview.findViewById(R.id.iv_logo_status);
						progressBar.setProgress(pp.progress);
						progressBar.setTextIsDisplayable(false);
						logo_status.setVisibility(View.VISIBLE);
						logo_status.setImageResource(R.mipmap.list_xiazai_wangchen);
						progressBar.setOnClickListener(null);
					}
					isDown=true;
					pp.downStatus=false;
					pp.downData.clear();
					new TaskStart(pp, false).execute();
					break;
				case ACTION_PROGRESS:
					// Sent by MyDownloadListener when a file finishes; the key is the paper's oid.
					notifyAdapter(msg.obj.toString());
					break;
				case ACTION_progressBar:
					RoundProgressBar bar = (RoundProgressBar)msg.obj;
					bar.setTextIsDisplayable(true);
					break;
				case ACTION_unprogressBar:
					// Hides the text only while nothing is downloading, so a later start keeps its
					// text visible.
					if (isDown) {
						RoundProgressBar mbar = (RoundProgressBar)msg.obj;
						mbar.setTextIsDisplayable(false);
					}
					break;
				case PROGRESS:
					PaperInfo p = (PaperInfo)msg.obj;
					// The view is null when the row is scrolled out of view; getView repaints it
					// when it returns.
					View view = mListView.getChildAt(p.positon - mListView.getFirstVisiblePosition());
					if (view == null) break;
					RoundProgressBar roundProgressBar =(RoundProgressBar)view.findViewById(R.id.roundProgressBar);
					// Percent text is shown only during an active download.
					if (!isDown) {
						roundProgressBar.setTextIsDisplayable(true);
						roundProgressBar.setProgress(p.progress);
					}else{
						roundProgressBar.setTextIsDisplayable(false);
					}
					break;
					
			}

		}
	};

	//根据任务目录下载视频
	private class DownVideosTask extends AsyncTask<Object, Object, Object>{

		/**
		 * Reads the paper's video list from the database off the UI thread and queues each video
		 * through addDown.
		 */
		PaperInfo p;
		public DownVideosTask(PaperInfo p){
			this.p = p;
		}
		@Override
		protected Object doInBackground(Object[] params) {
			PaperInfoDAO pDao = new PaperInfoDAO();
			ArrayList<VideoBean> vBean = pDao.getVideos(p.oid);
			addDown(vBean,p);
			return vBean;
		}

		@Override
		protected void onPostExecute(Object obj) {
			
		}
	}

	/**
	 * True when no paper is downloading. A click or dialog that starts a paper sets it false;
	 * pausing, finishing and stopAll set it back to true.
	 */
	public boolean isDown=true;

	//显示休息dialog
	AlertDialog daa;
	/**
	 * Confirms resuming over mobile data; on confirm p.start is called directly from the click,
	 * not through TaskStart.
	 */
	public void showSleepDialog(final boolean bool, final RoundProgressBar roundProgressBar,final ImageView iv_logo_status, final PaperInfo p){
		View v = View.inflate(mContext, R.layout.xiuxi_layout, null);
		v.findViewById(R.id.iv_logo).setVisibility(View.GONE);
		String str = "现在使用的手机流量，是否继续下载视频？";
		((TextView) v.findViewById(R.id.dlg_title)).setText(str);
		// Kept in a field so the button listeners can dismiss the dialog they belong to.
		daa = new CustomDialogUtil().showDialog(mContext,
				v, "确定", "取消",
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						isDown = false;
						ToastUtil.show(mContext, "已添加至下载中");
						roundProgressBar.setTextIsDisplayable(true);
						iv_logo_status.setVisibility(View.GONE);
						p.downStatus = true;
						p.start();
						daa.dismiss();
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						daa.dismiss();
					}
				});
		daa.show();
	}
	//显示休息dialog
	AlertDialog dis;
	/**
	 * Confirm dialog for mobile data. When loadVideos is true, the video list is loaded and new
	 * downloads are queued; otherwise the existing downloaders are resumed.
	 */
	public void showDisDialog(final boolean loadVideos, final RoundProgressBar roundProgressBar,final ImageView iv_logo_status, final PaperInfo p){

		View v = View.inflate(mContext, R.layout.xiuxi_layout, null);
		v.findViewById(R.id.iv_logo).setVisibility(View.GONE);
	    String str = "现在使用的手机流量，是否继续下载视频？";
		((TextView) v.findViewById(R.id.dlg_title)).setText(str);
		dis = new CustomDialogUtil().showDialog(mContext,
				v, "确定", "取消",
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						isDown = false;
						p.downStatus = true;
						roundProgressBar.setTextIsDisplayable(true);
						// Showing 1 marks the paper as started before any file has finished.
						roundProgressBar.setProgress(1);
						if(loadVideos){
							new DownVideosTask(p).execute();
						}else {
							new TaskStart(p, true).execute();
						}
						iv_logo_status.setVisibility(View.GONE);
						ToastUtil.show(mContext, "已添加至下载中");
						Message msg = handler.obtainMessage();
						msg.what = ACTION_progressBar;
						msg.obj = roundProgressBar;
						// Put at the front of the queue so the text appears before any PROGRESS
						// messages already waiting.
						handler.sendMessageAtFrontOfQueue(msg);
						dis.dismiss();
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						dis.dismiss();
					}
				});
		dis.show();

	}

	//下载监听
	public class MyOnclickListener implements OnClickListener{
		/**
		 * The row's bar and status image, plus the paper they belong to, bound in getView.
		 */
		RoundProgressBar roundProgressBar;
		ImageView iv_logo_status;
		PaperInfo p;
		public MyOnclickListener(RoundProgressBar roundProgressBar,ImageView iv_logo_status, PaperInfo p){
			this.roundProgressBar = roundProgressBar;
			this.iv_logo_status = iv_logo_status;
			this.p = p;
		}
		@Override
		public void onClick(View v) {
			// No network shows a toast. If another paper is busy, the user is asked to wait. With
			// no progress and no downloaders, a fresh download starts. Otherwise an idle paper
			// resumes and a running one pauses.
			if(!NetworkManager.getInstance(mContext).isConnected()){
				//无网络
				ToastUtil.show(mContext, getString(R.string.com_net_check_error_str));
			}else if(!isDown && !p.downStatus){
					ToastUtil.show(mContext, "为了节省您的流量，请等待任务下载完成再下载。");
			}else if(p.progress<=0 && p.downData.isEmpty()){
				if(!isDown){
					ToastUtil.show(mContext, "为了节省您的流量，请等待任务下载完成再下载。");
					return;
				}
					// 如果不在wifi环境下
					if(!Utils.isWifi(mContext)){
						showDisDialog(true, roundProgressBar, iv_logo_status, p);
					}else if(!p.downStatus){
						isDown = false;
						p.downStatus = true;
						roundProgressBar.setTextIsDisplayable(true);
						roundProgressBar.setProgress(1);
						starting();
						try {
							Thread.sleep(500);
							new DownVideosTask(p).execute();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
			} else{

					// Resuming over mobile data asks first; loadVideos false makes the dialog
					// restart the existing downloaders.
					if (!Utils.isWifi(mContext) && !p.downStatus) {
						showDisDialog(false, roundProgressBar, iv_logo_status, p);
					} else if(!p.downStatus){
						isDown = false;
						p.downStatus = true;
						starting();
						try {
							Thread.sleep(800);
							new TaskStart(p, true).execute();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
							// 正在下载并且有进度
							isDown = true;
							p.downStatus = false;
							iv_logo_status.setVisibility(View.VISIBLE);
							iv_logo_status.setImageResource(R.mipmap.list_xiazai_bofan);
							SystemClock.sleep(300);
							new TaskStart(p, false).execute();
							Message msg = handler.obtainMessage();
							msg.what = ACTION_unprogressBar;
							msg.obj = roundProgressBar;
							handler.sendMessageAtFrontOfQueue(msg);
						}
				}
		}
		/**
		 * Hides the status image, confirms with a toast and posts ACTION_progressBar to show the
		 * percent text.
		 */
		public void starting(){
			iv_logo_status.setVisibility(View.GONE);
			ToastUtil.show(mContext, "已添加至下载中");
			Message msg = handler.obtainMessage();
			msg.what = ACTION_progressBar;
			msg.obj = roundProgressBar;
			handler.sendMessage(msg);
		}
		
	}

	//计算下载进度
	public void getSumProgress(PaperInfo b,boolean isShow){
		// isShow true comes from MyAsyncTask; it leaves idle papers unchanged.
		if(isShow && !b.downStatus)return;
		LinkedList<PolyvDownloadInfo> data = service.getDownloadFiles(b.oid);
		// A file counts as finished when its stored total is nonzero and equals its percent.
		b.suceedCount = 0;
		for(PolyvDownloadInfo info:data){
			if(info.getTotal()!=0 && info.getTotal() == info.getPercent()){
				b.suceedCount++;
			}
		}
		MyLog.debug(getClass(), "文件下载:"+b.suceedCount+"/"+data.size());
		// For example, 2 of 5 finished gives 2*100/5 = 40, and 1 of 3 gives 33. With none
		// finished, progress keeps its old value, and the division is never reached with an empty
		// record list.
		if(b.suceedCount>0){
			b.progress = (b.suceedCount*100/data.size());
		}
		
		// Downloaders are built from the stored records once per paper and then reused until
		// downData is cleared on completion.
		if(b.downData.size()<=0){
			for(PolyvDownloadInfo downloadInfo : data){
				MyDownloadListener downloadListener = new MyDownloadListener(b,downloadInfo);
				PolyvDownloader downloader = PolyvDownloaderManager.getPolyvDownloader(downloadInfo.getVid(), downloadInfo.getBitrate());
				downloader.setPolyvDownloadProressListener(downloadListener);
				if(downloader!=null)b.downData.add(downloader);
			}
		}
	}
}
