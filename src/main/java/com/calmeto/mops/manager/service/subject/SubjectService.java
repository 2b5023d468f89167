/*
 * Builds the subject-area requests: error and collection lists, task lists, chapter, special and
 * simulation papers, starting and ending an answer session, adding or removing collections and
 * errors, and asking about a question. Each method copies the user's appKey and userID (or, for
 * tasks, org and class IDs) from UserData into a param object. It then hands that object with an
 * endpoint constant to toRequest; nothing is sent here. user must be non-null because its fields
 * are read directly. Several methods lower-case the question ID, so that ID must be non-null too.
 */
package com.calmeto.mops.manager.service.subject;

import com.calmeto.mops.manager.api.ConstantsApi;
import com.calmeto.mops.manager.model.user.UserData;
import com.calmeto.mops.manager.request.AnsweParam;
import com.calmeto.mops.manager.request.AnswerSendResult;
import com.calmeto.mops.manager.request.AskingParam;
import com.calmeto.mops.manager.request.BaseRequest;
import com.calmeto.mops.manager.request.CollectionParam;
import com.calmeto.mops.manager.request.ErrorBrowseParam;
import com.calmeto.mops.manager.request.MyErrorColParam;
import com.calmeto.mops.manager.service.BaseService;

public class SubjectService extends BaseService {


    /**
     * 获取科目的出错或收藏的请求参数
     *
     * @param user     用户对象（主要可提供参数，Appkey , userId）
     * @param subId    科目ID
     * @param isError  true表示是出错，false为收藏
     * @return 返回资源
     */
    public BaseRequest getSubjectError(UserData user , String subId , boolean isError ){

        // The isError flag only chooses the endpoint; the body is the same either way.
        MyErrorColParam param = new MyErrorColParam();
        param.App_key = user.appKey;
        param.userID = user.userID;
        param.subID = subId;
        return toRequest( isError ? ConstantsApi.GET_MYERRORCOL : ConstantsApi.GET_MYCOLLECT , param );
    }

    /**
     * 获取出错的题目列表
     * @param user
     * @param opType
     * @param jieId :节id
     * @param subID ：科目ID
     * @param zhangID : 章ID
     * @return
     */
    public BaseRequest getQuestionError(UserData user , int opType, String jieId, String subID , String zhangID){

        ErrorBrowseParam param = new ErrorBrowseParam();
        param.App_key = user.appKey;
        param.userID = user.userID;
        // opType is sent as a decimal string, so 2 becomes "2".
        param.opType = "" + opType;
        param.subID = subID;
        param.jieID = jieId;
        param.zhangID = zhangID;
        return toRequest(ConstantsApi.GET_ERROR_QUESTION , param );

    }


    /**
     * 获取任务的列表
     * @param user 当前用户的
     * @param valid 是否有效
     * @param subId 科目ID
     * @return
     */
    public BaseRequest getTastList(UserData user,boolean valid , String subId){
        // Unlike the other calls, this body carries no userID. It identifies the user by orgID and
        // classID, and the subject goes in subjectID rather than subID.
        MyErrorColParam param = new MyErrorColParam();
        param.App_key = user.appKey;
        // The mapping is inverted: valid true is sent as "0" and false as "1".
        param.valid = valid ? "0":"1";
        param.orgID = user.orgID;
        param.classID = user.classID;
        param.subjectID = subId;
        return toRequest(ConstantsApi.GET_MY_TASK, param);
    }


    /**
     * 获取章节试卷的列表
     * @param user
     * @param subId
     * @return
     */
    public BaseRequest getSubjectZhang(UserData user ,String subId){

        // getSubjectZhang, getSubjectSpecial and getSubjectSimulatin build identical bodies and
        // differ only in their endpoint.
        MyErrorColParam param = new MyErrorColParam();
        param.App_key = user.appKey;
        param.userID = user.userID;
        param.subID = subId;
        return toRequest(ConstantsApi.GET_CHAPTER_PAPER, param);

    }

    public BaseRequest getSubjectSpecial(UserData user ,String subId) {

        MyErrorColParam param = new MyErrorColParam();
        param.App_key = user.appKey;
        param.userID = user.userID;
        param.subID = subId;
        return toRequest(ConstantsApi.GET_SPECIAL_PAPER, param);

    }

    public BaseRequest getSubjectSimulatin(UserData user ,String subId) {

        MyErrorColParam param = new MyErrorColParam();
        param.App_key = user.appKey;
        param.userID = user.userID;
        param.subID = subId;
        return toRequest(ConstantsApi.GET_SIMULATIN, param);

    }

    public BaseRequest getStartAnswer(UserData user ,String examsubjectID,String paperID) {

        // Builds the same body as getMNStartAnswer; only the endpoint constant differs.
        AnsweParam param = new AnsweParam();
        param.App_key = user.appKey;
        param.userID = user.userID;
        param.examsubjectID = examsubjectID;
        param.paperID = paperID;
        return toRequest(ConstantsApi.GET_STARTANSWER, param);
    }

    public BaseRequest addCollection(UserData user , String questionID ,String PaperUserId) {
        CollectionParam param = new CollectionParam();
        param.App_key = user.appKey;
        param.userID = user.userID;
        // The question ID is lower-cased before sending, so a null questionID throws
        // NullPointerException.
        param.questionID = questionID.toLowerCase();
        param.PaperUserId = PaperUserId;
        return toRequest(ConstantsApi.GET_ADD_COLLECTION, param);
    }


    /**
     * 移除收藏
     * @param user
     * @param isMoveAll
     * @param subId
     * @param qId
     * @return
     */
    public BaseRequest rmovewCollection(UserData user , boolean isMoveAll, String subId, String qId) {
        CollectionParam param = new CollectionParam();
        param.App_key = user.appKey;
        param.userID = user.userID;
        // isAll is "1" when the whole subject is cleared and "0" for a single question. Only the
        // matching field is set; the other is left unset.
        param.isAll = isMoveAll ? "1":"0";
        if(isMoveAll){
            param.subID = subId;
        }else{
            // qId is read only in this branch, so it may be null when isMoveAll is true.
            param.questionID = qId.toLowerCase();
        }
        return toRequest(ConstantsApi.GET_RMOVE_COLLECTION, param);
    }

    public BaseRequest removeError(UserData user , boolean isMoveAll, String subId, String qId) {
        CollectionParam param = new CollectionParam();
        param.App_key = user.appKey;
        param.userID = user.userID;
        // Uses the same branching as rmovewCollection, but is aimed at the error-removal endpoint.
        param.isAll = isMoveAll ? "1":"0";
        if(isMoveAll){
            param.subID = subId;
        }else{
            param.questionID = qId.toLowerCase();
        }
        return toRequest(ConstantsApi.GET_REMOVE_ERROR, param);
    }


    public BaseRequest addAsking(UserData user , String askingContent,String questionId) {
        AskingParam param = new AskingParam();
        param.App_key = user.appKey;
        param.userID = user.userID;
        param.askContent = askingContent;
        // The ID is lower-cased as in addCollection and getMyAsking, so all three send the
        // question ID in lower case.
        param.questionID = questionId.toLowerCase();
        return toRequest(ConstantsApi.GET_ADD_ASKING, param);
    }


    public BaseRequest getMyAsking(UserData user, String questionId) {

        AskingParam param = new AskingParam();
        param.App_key = user.appKey;
        param.userID = user.userID;
        param.questionID = questionId.toLowerCase();
        return toRequest(ConstantsApi.GET_MY_ASKING, param);
    }

    public BaseRequest endAnswer(UserData user ,AnswerSendResult param, String PaperUserId,int Type,String UseTime) {

        // The caller's AnswerSendResult is modified in place. The user and paper fields are
        // written onto it before it is turned into JSON, so those values remain on the object
        // afterwards.
        param.App_key = user.appKey;
        param.userID = user.userID;
        param.PaperUserId = PaperUserId;
        param.Type = Type;
        param.UseTime = UseTime;
        return toRequest(ConstantsApi.GET_END_ANSWER, param);
    }

    public BaseRequest endErrorAnswer(UserData user ,AnswerSendResult param, String PaperUserId, int opType) {
        // Like endAnswer, this writes into the passed object, but it sets opType instead of Type
        // and UseTime.
        param.App_key = user.appKey;
        param.userID = user.userID;
        param.PaperUserId = PaperUserId;
        param.opType = opType;
        return toRequest(ConstantsApi.GET_ERROR_END_ANSWER, param);
    }

    public BaseRequest getMyErrorBrowse(UserData user, int opType, String jieId, String subID , String zhangID) {
        // Builds the same body as getQuestionError but targets the GET_MY_ERRORCOL endpoint.
        ErrorBrowseParam param = new ErrorBrowseParam();
        param.App_key = user.appKey;
        param.userID = user.userID;
        param.opType = "" + opType;
        param.subID = subID;
        param.jieID = jieId;
        param.zhangID = zhangID;
        return toRequest(ConstantsApi.GET_MY_ERRORCOL , param );
    }

    /**
     *模拟考试单独处理
     * @param user
     * @param examsubjectID
     * @param paperID
     * @return
     */
    public BaseRequest getMNStartAnswer(UserData user, String examsubjectID, String paperID) {
        // Identical to getStartAnswer except for the endpoint constant.
        AnsweParam param = new AnsweParam();
        param.App_key = user.appKey;
        param.userID = user.userID;
        param.examsubjectID = examsubjectID;
        param.paperID = paperID;
        return toRequest(ConstantsApi.GET_MNSTARTANSWER, param);
    }
}
