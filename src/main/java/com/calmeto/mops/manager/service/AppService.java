/*
 * Builds the app-level requests: update checks for the app and question versions, and fetching the
 * exam type list. Each method fills a param object and passes it with an endpoint constant to the
 * inherited toRequest. So it only prepares a BaseRequest and sends nothing itself.
 */
package com.calmeto.mops.manager.service;

import com.calmeto.mops.manager.api.ConstantsApi;
import com.calmeto.mops.manager.request.AppUpdateParam;
import com.calmeto.mops.manager.request.BaseRequest;
import com.calmeto.mops.manager.request.ExamTypeParam;
import com.calmeto.mops.manager.request.QuestionUpdateParam;

/**
 * APP的服务类
 */
public class AppService extends BaseService {

    public BaseRequest checkUpdate(int appVestion, String questionVestion) {

        AppUpdateParam param = new AppUpdateParam();
        // The app version goes as an int, while the question version stays a string.
        param.V_App = appVestion;
        param.V_Question = questionVestion;
        return toRequest(ConstantsApi.GET_APP_UPDATE, param);

    }

    public BaseRequest checkQuestionUpdate(String sVersion, String App_key) {
        QuestionUpdateParam param = new QuestionUpdateParam();
        param.sVersion = sVersion;
        param.App_key = App_key;
        return toRequest(ConstantsApi.QUESTION_VERSION_UPDATE, param);
    }


    public BaseRequest getTypeList(String App_key, String userID) {

        ExamTypeParam param = new ExamTypeParam();
        param.userID = userID;
        param.App_key = App_key;
        return toRequest(ConstantsApi.GET_TYPE_LSIT, param);
    }


    public BaseRequest getChangeTypeList(String App_key, String userID, String newExamTypeID) {

        ExamTypeParam param = new ExamTypeParam();
        param.userID = userID;
        param.App_key = App_key;
        // Uses the same endpoint as getTypeList; the only difference is the extra newExamTypeID
        // field in the body.
        param.newExamTypeID = newExamTypeID;
        return toRequest(ConstantsApi.GET_TYPE_LSIT, param);
    }


}
