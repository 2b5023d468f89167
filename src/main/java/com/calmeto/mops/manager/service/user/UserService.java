/*
 * Builds the user-account requests: login, forced login, logout, profile update, the paged asking
 * list, and the capability, knowledge statistic and removal-count queries. Each method fills a
 * param object and passes it with an endpoint constant to the inherited toRequest, so no network
 * call happens here. Login takes raw credentials and a device ID, while the later calls rely on
 * the appKey and userID held in UserData or passed in.
 */
package com.calmeto.mops.manager.service.user;

import com.calmeto.mops.manager.api.ConstantsApi;
import com.calmeto.mops.manager.model.user.UserData;
import com.calmeto.mops.manager.request.BaseRequest;
import com.calmeto.mops.manager.request.MyErrorColParam;
import com.calmeto.mops.manager.request.user.UserForceParam;
import com.calmeto.mops.manager.request.user.UserParam;
import com.calmeto.mops.manager.request.user.UserUpdateParam;
import com.calmeto.mops.manager.service.BaseService;
import com.calmeto.mops.utils.DeviceInfoUtil;

/**
 * 用户相关业务服务类
 */
public class UserService extends BaseService {


    /**
     * 根据用户名密码，创建一个用户登录请求
     *
     * @param userName 用户名
     * @param pwd      用户密码
     * @param organizationcode 机构代码
     * @return 登陆请求
     */
    public BaseRequest doLogin(String userName, String pwd , String organizationcode) {

        UserParam userParam = new UserParam();
        // The device identifier from DeviceInfoUtil.getIMEI is sent as uuid alongside the
        // credentials.
        userParam.uuid = DeviceInfoUtil.getIMEI();
        userParam.userName = userName;
        userParam.password = pwd;
        userParam.organizationcode = organizationcode;
        // Every login sends the fixed exam type ID "13", and callers cannot choose another.
        userParam.examtypeid = "13";

        return toRequest(ConstantsApi.USER_LOGIN, userParam);
    }

    /**
     * 强制登陆
     *
     * @param appKey  APP获取的Key
     * @param userID  服务器返回的userId
     * @param isForce true 时 type 为 "1"，否则为 "2"
     * @return 请求
     */
    public BaseRequest doLoginForce(String appKey, String userID, boolean isForce) {

        UserForceParam param = new UserForceParam();
        param.App_key = appKey;
        param.userID = userID;
        param.type = isForce ? "1" : "2";
        return toRequest(ConstantsApi.USER_LOGIN_FORCE, param);
    }

    public BaseRequest loginOut(UserData user) {

        // Logout needs only the appKey and userID; no type is set on this param.
        UserForceParam param = new UserForceParam();
        param.App_key = user.appKey;
        param.userID = user.userID;
        return toRequest(ConstantsApi.LOGIN_OUT, param);
    }

    public BaseRequest updateUser(String appKey , String email , String mobile , String trueName , String userID) {
        UserUpdateParam param = new UserUpdateParam();
        param.App_key = appKey;
        param.userID = userID;
        param.eamil = email;
        param.mobile = mobile;
        param.trueName = trueName;
        return toRequest(ConstantsApi.GET_UPDATE_INFO , param);
    }


    public BaseRequest getAskingList(UserData user ,String content, int page,String subId) {
        MyErrorColParam param = new MyErrorColParam();
        param.App_key = user.appKey;
        param.userID = user.userID;
        param.content = content;
        // The page number is passed through as given, and the page size is fixed at 20 per
        // request.
        param.pageIndex = page;
        param.size = 20;
        param.subID = subId;
        return toRequest(ConstantsApi.GET_ASKING_LIST , param);
    }


    public BaseRequest getCapability(UserData user, String subID) {
        // getCapability and getKens build identical bodies and differ only in their endpoint.
        MyErrorColParam param = new MyErrorColParam();
        param.App_key = user.appKey;
        param.userID = user.userID;
        param.subID = subID;
        return toRequest(ConstantsApi.GET_CAPABILITY , param);
    }

    public BaseRequest getKens(UserData user, String subId) {
        MyErrorColParam param = new MyErrorColParam();
        param.App_key = user.appKey;
        param.userID = user.userID;
        param.subID = subId;
        return toRequest(ConstantsApi.GET_KENSTATISTICE , param);
    }

    public BaseRequest getRemoveDip(UserData user, int removeCount) {
        MyErrorColParam param = new MyErrorColParam();
        param.App_key = user.appKey;
        param.userID = user.userID;
        // removeCount is sent as a decimal string, so 5 becomes "5".
        param.removeCount = ""+removeCount;
        return toRequest(ConstantsApi.GET_GUIZHE , param);
    }
}
