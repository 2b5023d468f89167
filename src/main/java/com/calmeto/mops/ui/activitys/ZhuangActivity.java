/*
 * Lists the special-practice papers for the current chapter's subject, opens a tapped paper in
 * SubjectActivity, and downloads a paper's videos one paper at a time. onResume loads the papers
 * in the background through PaperInfoDAO and fills the adapter, then asks the server for per-paper
 * scores; onSucceed merges those into the PaperInfo rows and recomputes download progress from the
 * PolyvDBservice records. Taps on a row's ring go through MyOnclickListener, which uses the shared
 * isDown flag to allow only one active paper and starts work through DownVideosTask or TaskStart.
 * Downloader callbacks write progress to the database and post to the handler, which recounts
 * finished files and redraws only that paper's row.
 */
package com.calmeto.mops.ui.activitys;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.calmeto.mops.manager.service.BaseService;
import com.calmeto.mops.manager.service.subject.SubjectService;
import com.calmeto.mops.ui.activitys.subject.SubjectActivity;
import com.calmeto.mops.ui.base.BaseActivity;
import com.calmeto.mops.utils.MyLog;
import com.calmeto.mops.utils.NetworkManager;
import com.calmeto.mops.utils.ToastUtil;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.widget.dialog.CustomDialogUtil;
import com.calmeto.mops.widget.dialog.RoundProgressBar;
import com.calmeto.mops.widget.dialog.SimpleProgressDialog;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 专项练习列表
 *
 */
public class ZhuangActivity extends BaseActivity implements ObServerListener {

	/**
	 * Papers for the current subject, replaced on each refresh; the adapter, stopAll, filterData
	 * and MyAsyncTask all read this same field.
	 */
	private ArrayList<PaperInfo> list;

	private ListView mListView;

	private ArrayList<MyDownloadListener> listener = new ArrayList<MyDownloadListener>();
	/**
	 * Download-record store, created in initUI; getSumProgress reads per-video percentages from it
	 * and the downloader callbacks write them.
	 */
	private PolyvDBservice service;

	private VasAdapter adapter;

	private String subId;

	private final int ACTION_INIT = 21;
	private final int ACTION_DOWN = 22;
	/**
	 * Handler codes: ACTION_PROGRESS carries a paper id after one file finishes, ACTION_SUCEED a
	 * finished PaperInfo, ACTION_progressBar and ACTION_unprogressBar a RoundProgressBar whose
	 * percentage text is shown or hidden.
	 */
	private final int ACTION_PROGRESS = 335;
	private final int ACTION_SUCEED = 235;
	private final int ACTION_progressBar = 236;
	private final int ACTION_unprogressBar = 237;

	private final int GET_SUB_DATA = 1;// 根据科目获取专项练习配置

	/**
	 * Carries a PaperInfo whose row ring is redrawn with its current progress.
	 */
	private final int PROGRESS = 2100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_merchant);
		getToolBar().setTitle("专项练习");
		// The chapter must already be chosen in ChapterManager; the subject id is read only once,
		// here.
		subId = ChapterManager.getInstance().getChapter().sSubject;
		initUI();
	}

	public void initUI() {
		// Registers for UPDATE_DATA, which makes ObServerResult reload the list without a
		// dialog.
		MyApplication.getInstance().setMessageListener(MessageType.UPDATE_DATA, this);
		service = new PolyvDBservice(mContext);
		mListView = (ListView) findViewById(R.id.mListView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				if (!NetworkManager.getInstance(mContext).isConnected()) {
					ToastUtil.show(mContext, getString(R.string.com_net_check_error_str));
				} else {
					MyApplication.getInstance().isFan = false;
					Intent intent = new Intent(mContext, SubjectActivity.class);
					intent.putExtra(AppConfig.TYPE, AppConfig.TYPE_2);
					// The tapped row's paper id is what SubjectActivity receives.
					intent.putExtra(IntentConfig.OID, ZhuangActivity.this.adapter.getItem(position).oid);
					startActivity(intent);
				}

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the screen, with the progress dialog, so scores and download
		// state reflect what happened in SubjectActivity.
		setData(true);
	}

	private void setData(final boolean isShow) {
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] params) {
				// The old list's downloaders are stopped before the reload, because list is
				// replaced once the new rows arrive and the old downloaders would no longer be
				// reachable.
				stopAll();
				return new PaperInfoDAO().getPaperInfo(subId, "2");
			}

			protected void onPostExecute(Object obj) {
				// A null result leaves the current list and adapter as they were.
				if (!Utils.isNull(obj)) {
					initData((ArrayList<PaperInfo>) obj, isShow);
				}
			};
		}.execute();
	}

	private void initData(ArrayList<PaperInfo> olist, boolean isShow) {
		if (!Utils.isNull(olist)) {
			this.list = olist;
			// The adapter reads the outer list field, so assigning list first is enough for
			// notifyDataSetChanged to show the new rows.
			if (adapter == null) {
				adapter = new VasAdapter();
				mListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			// Each refresh also asks the server for per-paper scores. isShow controls whether a
			// progress dialog is shown, and it is false when the refresh comes from the UPDATE_DATA
			// broadcast.
			doGetSubData(isShow);
		}
	}

	/**
	 * 根据科目获取专项练习数据
	 */
	private void doGetSubData(boolean isShow) {
		// The request uses the user data and the chapter id, not subId.
		BaseRequest request = new SubjectService().getSubjectSpecial(UserInfoManager.getInstance().getUserData(),
				ChapterManager.getInstance().getChapter().id);
		// The reply arrives in onSucceed or onFailed with what equal to GET_SUB_DATA.
		this.getConnection().doGet(GET_SUB_DATA, request, isShow);
	}

	/**
	 * 停止所有下载任务
	 */
	public void stopAll() {
		// Nothing downloads once every downloader is stopped, which unlocks the download buttons.
		isDown = true;
		if (!Utils.isNull(list)) {
			for (PaperInfo paperInfo : list) {
				// downData holds the downloaders this paper started or rebuilt; each one is
				// stopped.
				for (PolyvDownloader downloader : paperInfo.downData) {
					if (downloader != null) {
						downloader.stop(false);
					}
				}
			}
		}
	}

	@Override
	public void onSucceed(int what, BaseResp result) {
		switch (what) {
		case GET_SUB_DATA:
			SubjectSpecial response = BaseService.parseJsonData(result, SubjectSpecial.class);
			// A null reply or a missing paper list changes no rows.
			if (!Utils.isNull(response) && !Utils.isNull(response.SpecialPaperList)) {
				filterData(response.SpecialPaperList);
			}
			break;

		default:
			break;
		}
	}

	private void filterData(final ArrayList<SubjectSpecial.SpecialPaper> slist) {
		new AsyncTask() {

			@Override
			protected Object doInBackground(Object[] params) {
				// Server entries are matched to local papers by id, ignoring case, and the first
				// match wins; a paper with no match keeps its earlier paper value.
				for (PaperInfo b : list) {
					for (SubjectSpecial.SpecialPaper s : slist) {
						if (s.PaperInfoID.equalsIgnoreCase(b.oid)) {
							b.paper = s;
							// With false, progress is recomputed even for papers not marked
							// downloading, so files finished in earlier sessions show up as
							// progress and downloaders are rebuilt for resuming.
							getSumProgress(b, false);
							break;
						}
					}
				}
				return null;
			}

			protected void onPostExecute(Object obj) {
				// Rows redraw on the UI thread only after every match and progress value is filled
				// in.
				if (!Utils.isNull(adapter)) {
					adapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}

	@Override
	public void onFailed(int what, String errorMsg) {
		// Only the dialog is closed; rows keep whatever they showed before.
		SimpleProgressDialog.dismiss();
	}

	/**
	 * Reads the activity's list directly, so list must be set before the adapter is attached; each
	 * row shows the name, answered and total counts, accuracy and a download ring.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			final PaperInfo p = getItem(position);
			// Stores the row position so the handler can later find this row's view through
			// getChildAt.
			p.positon = position;
			ViewHolder holder = null;
			if (null == convertView) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.practice_item, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.mProgressBar);
				holder.roundProgressBar = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar);
				holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
				holder.tv_zql = (TextView) convertView.findViewById(R.id.tv_zql);
				holder.iv_logo_status = (ImageView) convertView.findViewById(R.id.iv_logo_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(p.sName);

			// A paper with no server figures shows none, so a recycled row keeps nothing of another.
			if (!Utils.isNull(p.paper)) {
				holder.tv_count.setText(p.paper.qCount + "/" + p.paper.allCount + "题");
				holder.tv_zql.setText("正确率：" + p.paper.success + "%");
				holder.mProgressBar.setProgress(QuestionTypeManager.accurac(p.paper.qCount, p.paper.allCount));
			} else {
				holder.tv_count.setText("");
				holder.tv_zql.setText("");
				holder.mProgressBar.setProgress(0);
			}
			// Progress is an integer percentage, so 199 of 200 files gives 199*100/200 = 99 and is
			// also drawn as finished.
			if (p.progress >= 99) {
				// The busy flag is cleared only when this paper was the one downloading, which
				// unlocks the download buttons on the other rows.
				if (p.downStatus) isDown = true;
				holder.roundProgressBar.setProgress(100);
				holder.roundProgressBar.setTextIsDisplayable(false);
				holder.iv_logo_status.setVisibility(View.VISIBLE);
				holder.iv_logo_status.setImageResource(R.mipmap.list_xiazai_wangchen);
				holder.roundProgressBar.setOnClickListener(null);
				// A finished row has no click listener, and its downloaders are dropped until
				// getSumProgress rebuilds them from the stored records.
				p.downData.clear();
			} else {
				// Partly downloaded and untouched papers get different status icons; both keep a
				// click listener.
				if (p.progress > 0) {
					holder.roundProgressBar.setProgress(p.progress);
					holder.roundProgressBar.setTextIsDisplayable(false);
					holder.iv_logo_status.setVisibility(View.VISIBLE);
					holder.iv_logo_status.setImageResource(R.mipmap.list_xiazai_bofan);
				} else {

					holder.roundProgressBar.setProgress(p.progress);
					holder.roundProgressBar.setTextIsDisplayable(false);
					holder.iv_logo_status.setVisibility(View.VISIBLE);
					holder.iv_logo_status.setImageResource(R.mipmap.list_xiazai_icon);
				}
				// A new listener on each bind ties the click to this row's current views and
				// paper, since convertView is reused across positions.
				holder.roundProgressBar.setOnClickListener(new MyOnclickListener(holder.roundProgressBar,
						holder.iv_logo_status, p));
			}
			return convertView;
		}

	}

	/**
	 * Handles a tap on a row's ring. The checks run in order: no network shows a toast; another
	 * paper busy while this one is not downloading is refused; a paper with no progress and no
	 * downloaders loads its videos fresh; any other tap starts or pauses the existing downloaders.
	 * On mobile data every start goes through showDisDialog.
	 */
	public class MyOnclickListener implements View.OnClickListener {

		RoundProgressBar roundProgressBar;
		ImageView iv_logo_status;
		PaperInfo p;

		public MyOnclickListener(RoundProgressBar roundProgressBar, ImageView iv_logo_status, PaperInfo p) {
			this.roundProgressBar = roundProgressBar;
			this.iv_logo_status = iv_logo_status;
			this.p = p;
		}

		@Override
		public void onClick(View v) {
			if (!NetworkManager.getInstance(mContext).isConnected()) {
				ToastUtil.show(mContext, getString(R.string.com_net_check_error_str));
			} else if (!isDown && !p.downStatus) {
				ToastUtil.show(mContext, "为了节省您的流量，请等待任务下载完成再下载。");
			} else if (p.progress <= 0 && p.downData.isEmpty()) {// 没有数据 去请求数据并且下载

				// Reaching here with isDown false means this paper is itself marked downloading,
				// so the tap is refused again.
				if (!isDown) {
					ToastUtil.show(mContext, "为了节省您的流量，请等待任务下载完成再下载。");

				} else {
					// On mobile data the download waits for the user to confirm in the dialog.
					if (!Utils.isWifi(mContext)) {
						showDisDialog(true, roundProgressBar, iv_logo_status, p);
					} else if (!p.downStatus) {
						// The flags are set before the background work, so a second tap is refused
						// at once.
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
				}
			} else {
				// Resuming on mobile data goes through the confirmation dialog; pausing needs none.
				if (!Utils.isWifi(mContext) && !p.downStatus) {
					showDisDialog(false, roundProgressBar, iv_logo_status, p);
				} else if (!p.downStatus) {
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
					// Pausing frees the flag for other papers and stops this paper's downloaders
					// in the background.
					isDown = true;
					p.downStatus = false;
					iv_logo_status.setVisibility(View.VISIBLE);
					iv_logo_status.setImageResource(R.mipmap.list_xiazai_bofan);
					SystemClock.sleep(300);
					new TaskStart(p, false).execute();

					// 进度条显示 stop
					Message msg = handler.obtainMessage();
					msg.what = ACTION_unprogressBar;
					msg.obj = roundProgressBar;
					// Placed at the front of the queue so it is handled ahead of pending progress
					// messages; the handler hides the text only if isDown is still true by then.
					handler.sendMessageAtFrontOfQueue(msg);

				}

			}
		}

		/**
		 * Shared by both start paths: hides the status icon, shows the toast and queues the
		 * message that turns on the ring's percentage text.
		 */
		public void starting() {
			iv_logo_status.setVisibility(View.GONE);
			ToastUtil.show(mContext, "已添加至下载中");
			Message msg = handler.obtainMessage();
			msg.what = ACTION_progressBar;
			msg.obj = roundProgressBar;
			handler.sendMessage(msg);
		}

	}

	public class ViewHolder {
		TextView tv_name;
		ProgressBar mProgressBar;
		RoundProgressBar roundProgressBar;
		ImageView iv_logo_status;

		TextView tv_count;
		TextView tv_zql;

	}

	/**
	 * Reads the paper's video list from the database off the UI thread and passes each video to
	 * the SDK loader; the downloads themselves start in MyOnVideoLoaded.
	 */
	private class DownVideosTask extends AsyncTask {
		PaperInfo p;

		public DownVideosTask(PaperInfo p) {
			this.p = p;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			ArrayList<VideoBean> data = new PaperInfoDAO().getVideos(p.oid);
			addDown(data, p);
			return data;
		}

		protected void onPostExecute(Object obj) {
		};
	}

	/**
	 * Runs PaperInfo.start or stop off the UI thread, chosen by isStart; used for resume, pause
	 * and after completion.
	 */
	private class TaskStart extends AsyncTask {
		PaperInfo p;
		boolean isStart;

		public TaskStart(PaperInfo p, boolean isStart) {
			this.p = p;
			this.isStart = isStart;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			if (isStart) {
				p.start();
			} else {
				p.stop();
			}
			return null;
		}

		protected void onPostExecute(Object obj) {

		};
	}

	/**
	 * Dialog built by showSleepDialog; either button dismisses it.
	 */
	AlertDialog daa;
	/**
	 * True means no paper is downloading and a new one may start. Any start sets it false; pause,
	 * stopAll, ACTION_SUCEED or a finished row bound in getView set it back to true.
	 */
	public boolean isDown = true;// 下载状态 用户真正去的下载状态

	/**
	 * Same mobile-data prompt as showDisDialog, but on confirm it calls p.start directly on the UI
	 * thread and leaves the ring's progress value unchanged.
	 */
	public void showSleepDialog(boolean bool, final RoundProgressBar roundProgressBar, final ImageView iv_logo_status,
			final PaperInfo p) {
		View v = View.inflate(mContext, R.layout.xiuxi_layout, null);
		v.findViewById(R.id.iv_logo).setVisibility(View.GONE);
		String str = "现在使用的手机流量，是否继续下载视频？";
		((TextView) v.findViewById(R.id.dlg_title)).setText(str);
		daa = new CustomDialogUtil().showDialog(mContext, v, "确定", "取消", new View.OnClickListener() {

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
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				daa.dismiss();
			}
		});
		daa.show();
	}

	AlertDialog dis;

	/**
	 * Cancelling only closes the dialog, so the flags and the ring keep their state and the paper
	 * stays startable.
	 */
	public void showDisDialog(final boolean loadVideos, final RoundProgressBar roundProgressBar,
			final ImageView iv_logo_status, final PaperInfo p) {
		View v = View.inflate(mContext, R.layout.xiuxi_layout, null);
		v.findViewById(R.id.iv_logo).setVisibility(View.GONE);
		String str = "现在使用的手机流量，是否继续下载视频？";
		((TextView) v.findViewById(R.id.dlg_title)).setText(str);
		dis = new CustomDialogUtil().showDialog(mContext, v, "确定", "取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming on mobile data: loadVideos true means no downloaders exist yet, so the
				// videos are loaded first; false resumes the existing downloaders. The ring text
				// is shown through a message placed at the front of the queue.
				isDown = false;
				p.downStatus = true;
				roundProgressBar.setTextIsDisplayable(true);
				roundProgressBar.setProgress(1);
				if (loadVideos) {
					new DownVideosTask(p).execute();
				} else {// 直接下载
					new TaskStart(p, true).execute();
				}

				iv_logo_status.setVisibility(View.GONE);
				ToastUtil.show(mContext, "已添加至下载中");
				Message msg = handler.obtainMessage();
				msg.what = ACTION_progressBar;
				msg.obj = roundProgressBar;
				handler.sendMessageAtFrontOfQueue(msg);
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

	/**
	 * Created on the main thread with the activity, so every row update runs there, including
	 * those posted from downloader callbacks and MyAsyncTask.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTION_progressBar:// ing 开始
				RoundProgressBar bar = (RoundProgressBar) msg.obj;
				bar.setTextIsDisplayable(true);
				break;
			case ACTION_unprogressBar:// stop 停止
				if (isDown) {
					RoundProgressBar mbar = (RoundProgressBar) msg.obj;
					mbar.setTextIsDisplayable(false);
				}
				break;
			case ACTION_PROGRESS:// 单个文件下载完成，重新统计进度
				// obj is the paper id; MyAsyncTask recounts it and posts back PROGRESS or
				// ACTION_SUCEED.
				notifyAdapter(msg.obj.toString());
				break;

			case ACTION_SUCEED:// 成功后
				PaperInfo pp = (PaperInfo) msg.obj;

				// Child views are counted from the first visible row; a row off screen has none and
				// is drawn finished by getView when it scrolls back in.
				View mview = mListView.getChildAt(pp.positon - mListView.getFirstVisiblePosition());
				if (mview != null) {
					RoundProgressBar progressBar = (RoundProgressBar) mview.findViewById(R.id.roundProgressBar);
					ImageView logo_status = (ImageView) mview.findViewById(R.id.iv_logo_status);
					progressBar.setProgress(pp.progress);
					progressBar.setTextIsDisplayable(false);
					logo_status.setVisibility(View.VISIBLE);
					logo_status.setImageResource(R.mipmap.list_xiazai_wangchen);
					progressBar.setOnClickListener(null);
				}

				// Completion frees the flag, drops the downloaders and stops the paper in the
				// background.
				isDown = true;
				pp.downStatus = false;
				pp.downData.clear();
				new TaskStart(pp, false).execute();

				break;

			case PROGRESS:// 下载进度更新
				PaperInfo p = (PaperInfo) msg.obj;
				View view = mListView.getChildAt(p.positon - mListView.getFirstVisiblePosition());
				if (view == null) {
					break;
				}
				RoundProgressBar roundProgressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);

				// While a download runs the ring shows its percentage; once paused or stopped only
				// the text is hidden and the ring keeps its last value.
				if (!isDown) {
					roundProgressBar.setTextIsDisplayable(true);
					roundProgressBar.setProgress(p.progress);
				} else {
					roundProgressBar.setTextIsDisplayable(false);
				}
				break;

			default:
				break;
			}
		}
	};

	// 添加下载
	private void addDown(ArrayList<VideoBean> list, PaperInfo p) {

		// Each video is loaded asynchronously by the SDK, and each result arrives separately in
		// MyOnVideoLoaded.
		for (VideoBean bean : list) {
			Video.loadVideo(bean.video, new MyOnVideoLoaded(bean, p));
		}

	}

	/**
	 * Turns one loaded video into a download record titled with the paper id, so the paper's
	 * records can be looked up by that id, then creates, attaches and starts a downloader for it.
	 */
	private class MyOnVideoLoaded implements Video.OnVideoLoaded {

		public VideoBean bean;
		public PaperInfo p;

		public MyOnVideoLoaded(VideoBean bean, PaperInfo p) {
			this.bean = bean;
			this.p = p;
		}

		@Override
		public void onloaded(Video v) {
			if (!(bean == null || p == null || v == null)) {
				PolyvDownloadInfo downloadInfo = new PolyvDownloadInfo(bean.video, v.getDuration(),
						v.getFilesize(1), 1);
				if (downloadInfo != null) {
					downloadInfo.setTitle(p.oid);// 以试卷ID作为标题
					// A video already recorded is skipped, so repeated taps add no duplicate
					// records or downloaders.
					if (!service.isAdd(downloadInfo)) {
						service.addDownloadFile(downloadInfo);
						MyDownloadListener downloadListener = new MyDownloadListener(p, downloadInfo);
						PolyvDownloader downloader = PolyvDownloaderManager.getPolyvDownloader(downloadInfo.getVid(),
								downloadInfo.getBitrate());
						downloader.setPolyvDownloadProressListener(downloadListener);
						if (downloader != null) {
							p.downData.add(downloader);
							p.downStatus = true;
							downloader.start();
						}
					}
				}
			}
		}

	}

	/**
	 * Recomputes one paper's progress off the UI thread after a file finishes. onProgressUpdate is
	 * called directly from doInBackground, so it runs on the background thread; the handler
	 * message moves the update to the UI thread.
	 */
	public class MyAsyncTask extends AsyncTask<Void, PaperInfo, Void> {
		public String key;

		public MyAsyncTask(String key) {
			this.key = key;
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (PaperInfo b : list) {
				if (key.equalsIgnoreCase(b.oid)) {
					getSumProgress(b, true);
					this.onProgressUpdate(b);
					break;
				}
			}
			return null;
		}

		protected void onProgressUpdate(PaperInfo... values) {
			super.onProgressUpdate(values);
			PaperInfo p = values[0];
			Message msg = handler.obtainMessage();
			// Only exactly 100 means every file is done; for example 3 of 4 files gives 75 and a
			// PROGRESS update.
			msg.what = p.progress == 100 ? ACTION_SUCEED : PROGRESS;
			msg.obj = p;
			handler.sendMessage(msg);
		};

		@Override
		protected void onPostExecute(Void obj) {

		}

	};

	public void notifyAdapter(String key) {
		new MyAsyncTask(key).execute();
	}

	/**
	 * With isShow true, a paper not marked downloading is skipped. Progress counts the records
	 * whose stored percent equals a nonzero total: 3 finished of 8 gives 3*100/8 = 37. With no
	 * finished file, progress keeps its earlier value, and the division only happens after at
	 * least one file counts, so an empty record list never divides by zero. When no downloaders
	 * are held, one is rebuilt per stored record with a fresh listener.
	 */
	public void getSumProgress(PaperInfo b, boolean isShow) {
		if (isShow && !b.downStatus) {
			return;
		}
		LinkedList<PolyvDownloadInfo> data = service.getDownloadFiles(b.oid);
		b.suceedCount = 0;
		for (PolyvDownloadInfo info : data) {
			if (info.getTotal() != 0 && info.getTotal() == info.getPercent()) {
				b.suceedCount++;
			}
		}
		MyLog.debug(getClass(), "文件下载:" + b.suceedCount + "/" + data.size());
		if (b.suceedCount > 0) {
			b.progress = (b.suceedCount * 100) / data.size();
		}

		if (b.downData.size() <= 0) {// 加载保存数据
			for (PolyvDownloadInfo downloadInfo : data) {
				MyDownloadListener downloadListener = new MyDownloadListener(b, downloadInfo);
				PolyvDownloader downloader = PolyvDownloaderManager.getPolyvDownloader(downloadInfo.getVid(),
						downloadInfo.getBitrate());
				downloader.setPolyvDownloadProressListener(downloadListener);
				if (downloader != null) {
					b.downData.add(downloader);
				}
			}
		}

	}

	private class MyDownloadListener implements PolyvDownloadProgressListener {

		private PolyvDownloadInfo info;
		/**
		 * Last total reported by onDownload; onDownloadSuccess stores it as both done and total so
		 * the record counts as finished in getSumProgress.
		 */
		private long total;
		private PaperInfo b;

		public MyDownloadListener(PaperInfo b, PolyvDownloadInfo info) {
			this.b = b;
			this.info = info;
		}

		@Override
		public void onDownloadSuccess() {
			service.updatePercent(info, total, total);
			// Only a paper that is actively downloading triggers a recount; paused or stopped
			// papers still get their database record updated.
			if (!isDown && b.downStatus) {
				MyLog.debug(getClass(), "onDownloadSuccess ...:" + total);
				Message msg = handler.obtainMessage();
				msg.what = ACTION_PROGRESS;
				msg.obj = b.oid;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onDownload(long count, long total) {
			this.total = total;
			// Every progress tick is written to the database, but the row is redrawn only when a
			// whole file finishes.
			service.updatePercent(info, count, total);

		}

		@Override
		public void onDownloadFail(PolyvDownloaderErrorReason errorReason) {
			MyLog.debug(getClass(), "onDownloadFail ...");
		}
	}

	@Override
	public void ObServerResult(int messageType, Object obj) {
		// Registered in initUI; reloads without the progress dialog.
		if (messageType == MessageType.UPDATE_DATA) {
			MyLog.error(getClass(), "UPDATE_DATA...");
			setData(false);
		}
	}
}
