package com.dalvizo.copd.api2;

import android.content.Context;

import com.dalvizo.copd.data.AdPicFromData;
import com.dalvizo.copd.data.AllBanner;
import com.dalvizo.copd.data.BaseData;
import com.dalvizo.copd.data.BindDevFromData;
import com.dalvizo.copd.data.BindDoctorFromData;
import com.dalvizo.copd.data.BindProvinceFromData;
import com.dalvizo.copd.data.CommonQuerySettingData;
import com.dalvizo.copd.data.ConsultRoomMsgData;
import com.dalvizo.copd.data.CreatePayOrderData;
import com.dalvizo.copd.data.DocInfoData;
import com.dalvizo.copd.data.GetApplyDocStatusData;
import com.dalvizo.copd.data.GetDeviceStatusData;
import com.dalvizo.copd.data.GetPayResultFromData;
import com.dalvizo.copd.data.HosData;
import com.dalvizo.copd.data.InquiryMsgDetailsData;
import com.dalvizo.copd.data.LoginNewData;
import com.dalvizo.copd.data.NewReplyCountData;
import com.dalvizo.copd.data.NewReplyData1;
import com.dalvizo.copd.data.QiNiuTokenFromData;
import com.dalvizo.copd.data.SLD5Data;
import com.dalvizo.copd.data.SaveCatData;
import com.dalvizo.copd.data.SldRecordListData;
import com.dalvizo.copd.data.SyncDeviceData;
import com.dalvizo.copd.data.UpdateAppFromData;
import com.dalvizo.copd.data.VideoLessionFromData;
import com.dalvizo.copd.data.WikiDetailFromData;
import com.dalvizo.copd.data.WikiFromData;

import d.y;

import e.m;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Client for the app's HTTP endpoints. Every public method follows one pattern. ApiRequestBuilder
 * turns the arguments into a single params string, the matching ApiServices interface is obtained
 * from retrofit, and that call is handed the callback. All of them return void, so a result
 * reaches the caller only through the callback.
 */
public class ApiClient {

    /**
     * Created lazily by getInstance and then reused for the rest of the process.
     */
    private static ApiClient instance;
    private final m       retrofit;
    /**
     * When the client comes from getInstance, this is always the application context, so the
     * shared instance never holds onto an Activity. It is passed to every
     * ApiRequestBuilder.getInstance call below.
     */
    private       Context context;
    /**
     * Read only in the constructor. Retrofit is built from it once, so assigning a new value later
     * redirects no request.
     */
    private       String  baseUrl;
    private       y       okHttpClient;

    /**
     * Builds okHttpClient and retrofit once. Every request method then reuses both instead of
     * building its own.
     */
    public ApiClient(Context context) {
        this.context = context;
        baseUrl = "https://api.example";

        // The cache folder is "responses" under the app cache directory. Android may empty that
        // directory when storage runs low, so nothing here may count on cached entries surviving.
        File cacheFile = new File(context.getCacheDir(), "responses");
        // The size argument works out to 1024 * 1024 * 100 = 104,857,600.
        d.c_2 cache = new d.c_2(cacheFile, 1024 * 1024 * 100);

        // Three separate values of 30 seconds are set, so raising one leaves the other two
        // unchanged. The logging interceptor stays in the chain with its level set to NONE.
        okHttpClient = new y.a_2()
                .b(30L, TimeUnit.SECONDS)
                .c(30L, TimeUnit.SECONDS)
                .a(30L, TimeUnit.SECONDS)
                .a(new LoggingInterceptor().setLevel(LoggingInterceptor.LogLevel.NONE))
                .a(cache)
                .b();

        // Retrofit is bound to baseUrl and to the client configured above. Every path in
        // ApiServices therefore resolves against that base URL and goes through that same client.
        retrofit = new m.a_2()
                .a(baseUrl)
                .a(okHttpClient)
                .a(e.a.a.a_2.a())
                .a();
    }

    /**
     * Only the first call's context matters; once the instance exists, later arguments are
     * ignored. The application context is taken so that the stored context outlives whichever
     * Activity made the first call.
     */
    public static ApiClient getInstance(Context context) {
        if (instance == null) { instance = new ApiClient(context.getApplicationContext()); }
        return instance;
    }

    /**
     * Builds its params with buildInitRequest rather than buildBaseRequest.
     */
    public void loadBanners(e.d_2<AllBanner> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildInitRequest();
        ApiServices.ActivitiesApi api = retrofit.a(ApiServices.ActivitiesApi.class);
        e.b_2<AllBanner> call = api.request(params);
        call.a(callback);
    }

    /**
     * Builds its params with buildStatusRequest, a builder no other method here uses.
     */
    public void loadApplyDocStatus(e.d_2<GetApplyDocStatusData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildStatusRequest();
        ApiServices.ApplyDocStatusApi api = retrofit.a(ApiServices.ApplyDocStatusApi.class);
        e.b_2<GetApplyDocStatusData> call = api.request(params);
        call.a(callback);
    }

    public void loadConsultRoomMsgs(String postFrom, String pageNo, e.d_2<ConsultRoomMsgData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildConsultMessagesRequest(postFrom, pageNo);
        ApiServices.PostMsgListApi api = retrofit.a(ApiServices.PostMsgListApi.class);
        e.b_2<ConsultRoomMsgData> call = api.request(params);
        call.a(callback);
    }

    /**
     * Sends only the base request, so nothing in it names a particular post.
     */
    public void loadNewReplyCount(e.d_2<NewReplyCountData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildBaseRequest();
        ApiServices.NewReplyCountApi api = retrofit.a(ApiServices.NewReplyCountApi.class);
        e.b_2<NewReplyCountData> call = api.request(params);
        call.a(callback);
    }

    public void loadWikiList(String category, String channel, String pageNo, e.d_2<WikiFromData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildWikiListRequest(category, channel, pageNo);
        ApiServices.WikiListApi api = retrofit.a(ApiServices.WikiListApi.class);
        e.b_2<WikiFromData> call = api.request(params);
        call.a(callback);
    }

    public void loadWikiDetail(String mId, e.d_2<WikiDetailFromData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildWikiDetailRequest(mId);
        ApiServices.WikiDetailApi api = retrofit.a(ApiServices.WikiDetailApi.class);
        e.b_2<WikiDetailFromData> call = api.request(params);
        call.a(callback);
    }

    /**
     * The response type is Object, the only endpoint here whose body is not declared as one of the
     * data classes. Callers must handle it without a typed model.
     */
    public void addWikiZan(String wikiId, e.d_2<Object> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildWebZanRequest(wikiId);
        ApiServices.WikiZanApi api = retrofit.a(ApiServices.WikiZanApi.class);
        e.b_2<Object> call = api.request(params);
        call.a(callback);
    }

    /**
     * Sends only the base request. No wiki identifier is passed, even though loadWikiDetail and
     * addWikiZan take one.
     */
    public void shareWiki(e.d_2<BaseData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildBaseRequest();
        ApiServices.WikiShareApi api = retrofit.a(ApiServices.WikiShareApi.class);
        e.b_2<BaseData> call = api.request(params);
        call.a(callback);
    }

    public void loadVideoLessons(e.d_2<VideoLessionFromData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildBaseRequest();
        ApiServices.VideoLessonListApi api = retrofit.a(ApiServices.VideoLessonListApi.class);
        e.b_2<VideoLessionFromData> call = api.request(params);
        call.a(callback);
    }

    /**
     * Sends only the base request. No lesson identifier is passed.
     */
    public void shareVideoLesson(e.d_2<BaseData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildBaseRequest();
        ApiServices.VideoShareApi api = retrofit.a(ApiServices.VideoShareApi.class);
        e.b_2<BaseData> call = api.request(params);
        call.a(callback);
    }

    /**
     * Sends only the base request. No lesson identifier is passed, and the response type is
     * BaseData, unlike addWikiZan.
     */
    public void likeVideoLesson(e.d_2<BaseData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildBaseRequest();
        ApiServices.VideoZanApi api = retrofit.a(ApiServices.VideoZanApi.class);
        e.b_2<BaseData> call = api.request(params);
        call.a(callback);
    }

    public void loadQiniuToken(e.d_2<QiNiuTokenFromData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildBaseRequest();
        ApiServices.QiniuTokenApi api = retrofit.a(ApiServices.QiniuTokenApi.class);
        e.b_2<QiNiuTokenFromData> call = api.request(params);
        call.a(callback);
    }

    /**
     * Seven Strings are forwarded to buildUploadVideoRequest by position. Because they share one
     * type, a swapped pair still compiles, so the order must stay identical on both sides.
     */
    public void uploadMedVideo(String title, String url, String describe, String channel, String lable, String thumbUrl, String thumbName, e.d_2<BaseData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildUploadVideoRequest(title, url, describe, channel, lable, thumbUrl, thumbName);
        ApiServices.UploadMedVideoApi api = retrofit.a(ApiServices.UploadMedVideoApi.class);
        e.b_2<BaseData> call = api.request(params);
        call.a(callback);
    }

    /**
     * isDoctor is forwarded as a String, not a boolean. Its accepted values are whatever
     * ApiRequestBuilder and the server expect.
     */
    public void replyPostMsg(String postId, String content, String msgType, String isDoctor, e.d_2<BaseData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildReplyInquiryRequest(postId, content, msgType, isDoctor);
        ApiServices.ReplyPostMsgApi api = retrofit.a(ApiServices.ReplyPostMsgApi.class);
        e.b_2<BaseData> call = api.request(params);
        call.a(callback);
    }

    public void loadPostMsgDetail(String postId, String postFrom, e.d_2<InquiryMsgDetailsData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildInquiryMsgDetailsRequest(postId, postFrom);
        ApiServices.PostMsgDetailApi api = retrofit.a(ApiServices.PostMsgDetailApi.class);
        e.b_2<InquiryMsgDetailsData> call = api.request(params);
        call.a(callback);
    }

    public void sendCode(String type, String mobile, e.d_2<BaseData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildSendCodeRequest(type, mobile);
        ApiServices.SendCodeApi api = retrofit.a(ApiServices.SendCodeApi.class);
        e.b_2<BaseData> call = api.request(params);
        call.a(callback);
    }

    public void login(String code, String mobile, String sign, e.d_2<LoginNewData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildLoginRequest(code, mobile, sign);
        ApiServices.LoginApi api = retrofit.a(ApiServices.LoginApi.class);
        e.b_2<LoginNewData> call = api.request(params);
        call.a(callback);
    }

    public void loadNewReplies(String replyId, e.d_2<NewReplyData1> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildConsultNewReplyRequest(replyId);
        ApiServices.NewReplyListApi api = retrofit.a(ApiServices.NewReplyListApi.class);
        e.b_2<NewReplyData1> call = api.request(params);
        call.a(callback);
    }

    public void markNotifyRead(e.d_2<BaseData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildBaseRequest();
        ApiServices.NotifyReadApi api = retrofit.a(ApiServices.NotifyReadApi.class);
        e.b_2<BaseData> call = api.request(params);
        call.a(callback);
    }

    /**
     * Eleven Strings are forwarded to buildSyncSldRequest strictly by position. A reordering on
     * either side compiles silently and sends values under the wrong fields.
     */
    public void syncSldDiary(String begin, String batteryHigh, String batteryMid, String batteryMidPlus, String batteryLow, String begin1, String end, String begin2, String end2, String begin3, String end3, e.d_2<SyncDeviceData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildSyncSldRequest(begin, batteryHigh, batteryMid, batteryMidPlus, batteryLow, begin1, end, begin2, end2, begin3, end3);
        ApiServices.SyncSldDiaryApi api = retrofit.a(ApiServices.SyncSldDiaryApi.class);
        e.b_2<SyncDeviceData> call = api.request(params);
        call.a(callback);
    }

    public void submitError(String ip, String log, String s, e.d_2<BaseData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildSubmitErrorRequest(ip, log, s);
        ApiServices.SubmitErrorApi api = retrofit.a(ApiServices.SubmitErrorApi.class);
        e.b_2<BaseData> call = api.request(params);
        call.a(callback);
    }

    /**
     * The parameter y has the same name as the imported type y. Inside this method, a bare y in a
     * position that could be either is read as the parameter. The eleven Strings go to
     * buildSyncDeviceStatusRequest by position, so their order must match.
     */
    public void syncDeviceStatus(String mac, String percent, String x, String y, String z, String hrStatus, String hr, String temp, String battryLvl, String battryVol, String battryCharge, e.d_2<BaseData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildSyncDeviceStatusRequest(mac, percent, x, y, z, hrStatus, hr, temp, battryLvl, battryVol, battryCharge);
        ApiServices.SyncDeviceStatusApi api = retrofit.a(ApiServices.SyncDeviceStatusApi.class);
        e.b_2<BaseData> call = api.request(params);
        call.a(callback);
    }

    /**
     * The local is named api1 because the String parameter api already uses that name in this
     * scope.
     */
    public void uploadDeviceError(String code, String deviceType, String api, String info, String version, String uuid, String packageName, e.d_2<BaseData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildUploadDeviceErrorRequest(code, deviceType, api, info, version, uuid, packageName);
        ApiServices.UploadDeviceErrorApi api1 = retrofit.a(ApiServices.UploadDeviceErrorApi.class);
        e.b_2<BaseData> call = api1.request(params);
        call.a(callback);
    }

    /**
     * The only method that builds its params with buildDefaultRequest rather than
     * buildBaseRequest.
     */
    public void loadSldFiveRecords(e.d_2<SLD5Data> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildDefaultRequest();
        ApiServices.SldFiveRecordApi api = retrofit.a(ApiServices.SldFiveRecordApi.class);
        e.b_2<SLD5Data> call = api.request(params);
        call.a(callback);
    }

    /**
     * Returns LoginNewData, the same type as login and updateUserInfo, so one callback type can
     * serve all three.
     */
    public void getAuth(e.d_2<LoginNewData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildBaseRequest();
        ApiServices.GetAuthApi api = retrofit.a(ApiServices.GetAuthApi.class);
        e.b_2<LoginNewData> call = api.request(params);
        call.a(callback);
    }

    public void bindDevice(String type, String mac, e.d_2<BindDevFromData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildBindDevRequest(type, mac);
        ApiServices.BindDeviceApi api = retrofit.a(ApiServices.BindDeviceApi.class);
        e.b_2<BindDevFromData> call = api.request(params);
        call.a(callback);
    }

    public void loadProvinceCities(e.d_2<BindProvinceFromData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildBindProvinceRequest();
        ApiServices.ProvinceCityListApi api = retrofit.a(ApiServices.ProvinceCityListApi.class);
        e.b_2<BindProvinceFromData> call = api.request(params);
        call.a(callback);
    }

    public void loadOrgList(String cityCode, e.d_2<HosData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildHospitalsRequest(cityCode);
        ApiServices.OrgListApi api = retrofit.a(ApiServices.OrgListApi.class);
        e.b_2<HosData> call = api.request(params);
        call.a(callback);
    }

    public void loadDoctorList(String orgId, e.d_2<BindDoctorFromData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildBindDoctorRequest(orgId);
        ApiServices.DoctorListApi api = retrofit.a(ApiServices.DoctorListApi.class);
        e.b_2<BindDoctorFromData> call = api.request(params);
        call.a(callback);
    }

    /**
     * Eight Strings go to buildApplyToDoctorRequest by position. Both orgId and docId are passed
     * alongside docName, and nothing here checks that they belong together.
     */
    public void applyToDoc(String biName, String sex, String birth, String mobile, String orgId, String docId, String docName, String notes, e.d_2<BaseData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildApplyToDoctorRequest(biName, sex, birth, mobile, orgId, docId, docName, notes);
        ApiServices.ApplyToDocApi api = retrofit.a(ApiServices.ApplyToDocApi.class);
        e.b_2<BaseData> call = api.request(params);
        call.a(callback);
    }

    public void loadDocInfo(String mDocId, e.d_2<DocInfoData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildDoctorInfoRequest(mDocId);
        ApiServices.DocInfoApi api = retrofit.a(ApiServices.DocInfoApi.class);
        e.b_2<DocInfoData> call = api.request(params);
        call.a(callback);
    }

    public void unbindDoctor(String notes, e.d_2<BaseData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildUnbindDoctorRequest(notes);
        ApiServices.UnbindDoctorApi api = retrofit.a(ApiServices.UnbindDoctorApi.class);
        e.b_2<BaseData> call = api.request(params);
        call.a(callback);
    }

    public void updateUserInfo(String sex, String userName, String birth, String height, String weight, String email, e.d_2<LoginNewData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildModifyProfileRequest(sex, userName, birth, height, weight, email);
        ApiServices.UpdateUserInfoApi api = retrofit.a(ApiServices.UpdateUserInfoApi.class);
        e.b_2<LoginNewData> call = api.request(params);
        call.a(callback);
    }

    public void saveAdvice(String text, e.d_2<BaseData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildFeedbackRequest(text);
        ApiServices.SaveAdviceApi api = retrofit.a(ApiServices.SaveAdviceApi.class);
        e.b_2<BaseData> call = api.request(params);
        call.a(callback);
    }

    public void createPostMsg(String content, String type, String isDoctor, e.d_2<BaseData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildConsultPublishRequest(content, type, isDoctor);
        ApiServices.CreatePostMsgApi api = retrofit.a(ApiServices.CreatePostMsgApi.class);
        e.b_2<BaseData> call = api.request(params);
        call.a(callback);
    }

    public void loadSldRecords(String pageNo, e.d_2<SldRecordListData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildSldRecordListRequest(pageNo);
        ApiServices.SldRecordListApi api = retrofit.a(ApiServices.SldRecordListApi.class);
        e.b_2<SldRecordListData> call = api.request(params);
        call.a(callback);
    }

    /**
     * The device is identified by uuid here, while bindDevice takes a type and a mac.
     */
    public void removeDeviceBind(String uuid, e.d_2<BaseData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildRemoveBindDevRequest(uuid);
        ApiServices.RemoveDeviceBindApi api = retrofit.a(ApiServices.RemoveDeviceBindApi.class);
        e.b_2<BaseData> call = api.request(params);
        call.a(callback);
    }

    public void getDeviceStatus(String uuid, e.d_2<GetDeviceStatusData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildGetDeviceStatusRequest(uuid);
        ApiServices.DeviceStatusApi api = retrofit.a(ApiServices.DeviceStatusApi.class);
        e.b_2<GetDeviceStatusData> call = api.request(params);
        call.a(callback);
    }

    public void logout(e.d_2<BaseData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildBaseRequest();
        ApiServices.LogoutApi api = retrofit.a(ApiServices.LogoutApi.class);
        e.b_2<BaseData> call = api.request(params);
        call.a(callback);
    }

    /**
     * The cash and amount values are forwarded as Strings without parsing or checks. Their format
     * and range are settled by the caller and ApiRequestBuilder.
     */
    public void createThankOrder(String bizCode, String cash, String androidPayTxdPresetAccount, String amount, String bizLog, String bycash, e.d_2<CreatePayOrderData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildCreateThankOrderRequest(bizCode, cash, androidPayTxdPresetAccount, amount, bizLog, bycash);
        ApiServices.CreateThankOrderApi api = retrofit.a(ApiServices.CreateThankOrderApi.class);
        e.b_2<CreatePayOrderData> call = api.request(params);
        call.a(callback);
    }

    /**
     * This is the only call whose path lies outside the asthma-app and copd-app prefixes.
     */
    public void getPayResult(String orderId, e.d_2<GetPayResultFromData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildGetPayResultRequest(orderId);
        ApiServices.PayResultApi api = retrofit.a(ApiServices.PayResultApi.class);
        e.b_2<GetPayResultFromData> call = api.request(params);
        call.a(callback);
    }

    public void loadStartPic(String appType, String version, e.d_2<AdPicFromData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildAdPicRequest(appType, version);
        ApiServices.StartPicApi api = retrofit.a(ApiServices.StartPicApi.class);
        e.b_2<AdPicFromData> call = api.request(params);
        call.a(callback);
    }

    public void checkAppUpdate(String osType, e.d_2<UpdateAppFromData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildUpdateAppRequest(osType);
        ApiServices.CheckAppUpdateApi api = retrofit.a(ApiServices.CheckAppUpdateApi.class);
        e.b_2<UpdateAppFromData> call = api.request(params);
        call.a(callback);
    }

    public void saveAct(String activityId, String pageName, String position, String url, e.d_2<SaveCatData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildSaveCatRequest(activityId, pageName, position, url);
        ApiServices.SaveActApi api = retrofit.a(ApiServices.SaveActApi.class);
        e.b_2<SaveCatData> call = api.request(params);
        call.a(callback);
    }

    public void loadCommonQuerySetting(e.d_2<CommonQuerySettingData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildBaseRequest();
        ApiServices.CommonQuerySettingApi api = retrofit.a(ApiServices.CommonQuerySettingApi.class);
        e.b_2<CommonQuerySettingData> call = api.request(params);
        call.a(callback);
    }

    /**
     * The values a and b are forwarded by position to buildSaveAssessSummaryRequest, so their
     * order there must match.
     */
    public void createAssessSummary(String a, String b, String common, e.d_2<BaseData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildSaveAssessSummaryRequest(a, b, common);
        ApiServices.CreateAssessSummaryApi api = retrofit.a(ApiServices.CreateAssessSummaryApi.class);
        e.b_2<BaseData> call = api.request(params);
        call.a(callback);
    }
}
