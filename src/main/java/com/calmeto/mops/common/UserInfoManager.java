/*
 * Singleton that caches the logged-in user's UserData, stored in SharedPreferences as a saved
 * object under AppConfig.KUSER_INFO. The saved object is loaded when the singleton is built.
 * addUserData replaces the cache, writes the org and user names as separate strings, and saves the
 * object. Both addUserData and isUser map the user's removeCount onto MyApplication.removeIndex.
 * isLogin reads a separate string key instead of the saved object.
 */
package com.calmeto.mops.common;

import android.content.Context;

import com.calmeto.mops.manager.model.user.UserData;
import com.calmeto.mops.utils.SharedPreferencesUtil;
import com.calmeto.mops.utils.Utils;

public class UserInfoManager{
	private static Context mContext;
	private static volatile UserInfoManager userInfoManageru;
	private UserInfoManager(){
		mContext = MyApplication.getInstance();
		initUserData();
	}
	
	public static UserInfoManager getInstance() {
        if (userInfoManageru == null) {
        	synchronized (UserInfoManager.class) {
        		if (userInfoManageru == null)
        			userInfoManageru = new UserInfoManager();
			}
        }
        return userInfoManageru;
	}
	private UserData mUserData=null;
	
	public UserData getUserData() {
		return mUserData;
	}
	
	/**
	 * True only when a user is cached and isKG equals 1, which turns questioning on.
	 */
	public boolean isOpenTiWen(){
		if(!Utils.isNull(mUserData)){
			if (mUserData.isKG == 1){//开启提问
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns an empty string when no user is cached.
	 */
	public String getTime(){
		return mUserData!=null?mUserData.endTime:"";
	}

	/**
	 * 添加员工的信息
	 * 
	 * @param userdata
	 *            员工的信息
	 */
	public void addUserData(UserData userdata) {
		mUserData = userdata;
		// Must run after mUserData is assigned, because fillerRemove reads it back through
		// getInstance().getUserData().
		fillerRemove();
		SharedPreferencesUtil.putString(mContext, AppConfig.ORG_NAME,mUserData.orgName);
        SharedPreferencesUtil.putString(mContext, AppConfig.USER_NAME,mUserData.userName);
	    SharedPreferencesUtil.saveObject(SharedPreferencesUtil.getSharedRrefrences(), AppConfig.KUSER_INFO, mUserData);
	}

	private void fillerRemove(){
		 // Sets removeIndex to removeCount when that value falls within 0..removeList size. For
		 // example, with size 3, a removeCount of 2 gives index 2, while a count of 5 leaves
		 // removeIndex unchanged.
		 for(int i=0;i<=MyApplication.getInstance().removeList.size();i++){
			 if(getInstance().getUserData().removeCount==i){
				 MyApplication.getInstance().removeIndex=i;
				 break;
			 }
		 }
	}
	
	private void initUserData(){
		if(!Utils.isNull(SharedPreferencesUtil.readObject(SharedPreferencesUtil.getSharedRrefrences(), AppConfig.KUSER_INFO))){
			UserData userdata = (UserData)SharedPreferencesUtil.readObject(SharedPreferencesUtil.getSharedRrefrences(), AppConfig.KUSER_INFO);
			if (!Utils.isNull(userdata)) {
				mUserData = userdata;
	        }
		}
		
	}
	
	/**
	 * Re-reads the saved object on each call and replaces the cache. It returns false, leaving the
	 * cache as it was, when nothing is saved.
	 */
	public boolean isUser(){
		if(!Utils.isNull(SharedPreferencesUtil.readObject(SharedPreferencesUtil.getSharedRrefrences(), AppConfig.KUSER_INFO))){
			UserData userdata = (UserData)SharedPreferencesUtil.readObject(SharedPreferencesUtil.getSharedRrefrences(), AppConfig.KUSER_INFO);
			
			if (!Utils.isNull(userdata)) {
				mUserData = userdata;
				fillerRemove();
				return true;
	        }
		}
		return false;
	}
	
	/**
	 * 员工是否登录
	 */
	public boolean isLogin() {
	
		// Checks the "userinfo" string preference rather than the saved UserData object, so the
		// two can disagree.
		String uid = SharedPreferencesUtil.getString(mContext, "userinfo","");
		if (!Utils.isNull(uid)) {
			return true;
		}
		return false;
	}
}
