/*
 * Singleton that asks the server whether the app or the question bank needs updating. checkUpdate
 * reads the stored bank version from the database and builds a request with the app version. It
 * sends the request as a GET through a ConnectionController created once with this object as its
 * HTTP listener. onSucceed parses replies tagged with the update action and passes them to the
 * listener from the latest checkUpdate call. onFailed is empty, so on failure the listener is
 * never called back.
 */
package com.calmeto.mops.common;

import android.content.Context;

import com.calmeto.mops.manager.db.dao.VersitionDAO;
import com.calmeto.mops.manager.model.base.BaseResp;
import com.calmeto.mops.manager.request.BaseRequest;
import com.calmeto.mops.manager.response.AppVestionListener;
import com.calmeto.mops.manager.response.AppVestionResult;
import com.calmeto.mops.manager.service.AppService;
import com.calmeto.mops.manager.service.BaseService;
import com.calmeto.mops.utils.MyLog;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.utils.netutil.ConnectionController;
import com.calmeto.mops.utils.netutil.HttpListener;

public class UpdateManager implements HttpListener{
	/**
	 * Tags the request so onSucceed handles only replies to the update check.
	 */
	private  final int ACTION_UPDATE = 121;//是否升级
	private  ConnectionController controller;
	private static UpdateManager mInstance;
	private AppVestionListener listener;
	private UpdateManager(){
		if (controller == null) {
			controller = new ConnectionController(
					MyApplication.getInstance(), this,null);
		}
	}
	public static synchronized UpdateManager getInstance() {
        if (mInstance == null) {
               mInstance = new UpdateManager();
        }
        return mInstance;
	}
	private boolean isShowMsg=false;
	
	/**
	 * 检查应用和题库是否需要更新
	 * @param mlistener 监听
	 */
	public void checkUpdate(Context mContext,
			AppVestionListener mlistener) {
		// Replaced on each call, so if a second call comes before the first reply, both replies go
		// to the newer listener.
		this.listener=mlistener;
		VersitionDAO dao=new VersitionDAO();
		String subVesition= dao.getSubjectVesition();
		AppService newService = new AppService();
		BaseRequest request = newService.checkUpdate(MyApplication.getInstance().getVersion(),subVesition);
		getConnection().doGet(ACTION_UPDATE, request, false);
	}
	public ConnectionController getConnection() {
		return controller;
	}
	@Override
	public void onSucceed(int what, BaseResp result) {
		
		if(what == ACTION_UPDATE ){
			AppVestionResult app = BaseService
					.parseJsonData(result, AppVestionResult.class);
			// A reply that fails to parse into AppVestionResult produces no callback.
			if(!Utils.isNull(app)){
				MyLog.error(getClass(), "【【ppUpdate:" + app.isAppUpdata()
						+ " subUpdate:" + app.isQuestionUpdata());
				listener.onVestionResult(app);
			}
		}
	}
	@Override
	public void onFailed(int what, String errorMsg) {

	}

	
	
	
	
}
