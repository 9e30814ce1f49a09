/*
 * Sends each of the app's server requests asynchronously through one shared Retrofit instance.
 * Every request method follows the same three steps: ApiRequestBuilder turns the method's
 * arguments into one params string, retrofit.create makes a proxy for the matching ApiServices
 * interface, and the resulting Call is enqueued with the caller's Callback, which receives either
 * the Gson-decoded response body or the failure. The base URL, the OkHttp client and its disk
 * cache are fixed once in the constructor and shared by every call. getInstance keeps one client
 * for the process, built from the application context.
 */
package com.dalvizo.copd.api2;

import retrofit2.Callback;
import retrofit2.Call;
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

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class ApiClient {

    /**
     * Set by getInstance on its first call and returned by every later call; the constructor
     * itself does not assign it.
     */
    private static ApiClient instance;
    /**
     * Built once in the constructor; the base URL, OkHttp client and Gson converter it holds apply
     * to every interface created from it.
     */
    private final Retrofit retrofit;
    /**
     * When the client comes from getInstance this is the application context, which lives as long
     * as the process; each request method hands it to ApiRequestBuilder.getInstance.
     */
    private       Context context;
    /**
     * Read only in the constructor, from the system property copd.api.baseUrl when it is set.
     * Retrofit is built from it once, so assigning a new value later redirects no request.
     */
    private       String  baseUrl;
    /**
     * Retrofit holds its own reference to this client and sends every request through it, so its
     * timeouts, interceptor and cache apply to all calls.
     */
    private       OkHttpClient okHttpClient;

    /**
     * Builds the HTTP stack in a fixed order: base URL, then the disk cache, then the OkHttp
     * client that uses the cache, then Retrofit on top of that client; each step needs the one
     * before it.
     */
    public ApiClient(Context context) {
        this.context = context;
        // Because the property is read only here, it has to be set before the first getInstance
        // call; setting it afterwards leaves the existing singleton unchanged.
        baseUrl = System.getProperty("copd.api.baseUrl", "https://api.example");

        // The cache lives in a responses subdirectory of the app's cache directory, which Android
        // may clear when storage runs low.
        File cacheFile = new File(context.getCacheDir(), "responses");
        // Maximum size in bytes: 1024 * 1024 * 100 = 104,857,600, that is 100 MiB; OkHttp evicts
        // the least recently used entries beyond it.
        Cache cache = new Cache(cacheFile, 1024 * 1024 * 100);

        // Connect, read and write each time out after 30 seconds, and a timeout reaches the caller
        // through Callback.onFailure. The interceptor is registered with level NONE and sees every
        // request this client sends.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .addInterceptor(new LoggingInterceptor().setLevel(LoggingInterceptor.LogLevel.NONE))
                .cache(cache)
                .build();

        // Retrofit's baseUrl throws IllegalArgumentException when the URL does not parse or when
        // it has a path that does not end in a slash, so a property value such as a host followed
        // by /api fails here, at construction, not at request time. GsonConverterFactory decodes
        // each JSON body into the Call's declared type, for example AllBanner for loadBanners.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Lazily creates the single client and returns that same object afterwards, so the context
     * argument of every later call is ignored. Passing getApplicationContext keeps the singleton
     * from holding on to a caller's Activity.
     */
    public static ApiClient getInstance(Context context) {
        if (instance == null) { instance = new ApiClient(context.getApplicationContext()); }
        return instance;
    }

    /**
     * Builds its params with buildInitRequest, not buildBaseRequest, so it does not share the
     * params of the other argument-free calls.
     */
    public void loadBanners(Callback<AllBanner> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildInitRequest();
        // create runs on every request and returns a new proxy; Retrofit caches the parsed
        // annotations of each interface method after its first use.
        ApiServices.ActivitiesApi api = retrofit.create(ApiServices.ActivitiesApi.class);
        Call<AllBanner> call = api.request(params);
        // enqueue returns at once; the request runs on OkHttp's dispatcher threads and Retrofit on
        // Android posts the result to the main thread. A Call can be enqueued only once, which is
        // why each method makes a new one, and the Call is not returned, so the callback is the
        // caller's only view of the outcome.
        call.enqueue(callback);
    }

    /**
     * buildStatusRequest is called only from this method.
     */
    public void loadApplyDocStatus(Callback<GetApplyDocStatusData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildStatusRequest();
        ApiServices.ApplyDocStatusApi api = retrofit.create(ApiServices.ApplyDocStatusApi.class);
        Call<GetApplyDocStatusData> call = api.request(params);
        call.enqueue(callback);
    }

    /**
     * Page and content type travel as Strings, so the caller formats them itself, for example page
     * 2 as "2".
     */
    public void loadConsultRoomMsgs(String currentPage, String contentType, Callback<ConsultRoomMsgData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildConsultMessagesRequest(currentPage, contentType);
        ApiServices.PostMsgListApi api = retrofit.create(ApiServices.PostMsgListApi.class);
        Call<ConsultRoomMsgData> call = api.request(params);
        call.enqueue(callback);
    }

    /**
     * Sends only what buildBaseRequest produces; shareWiki, loadVideoLessons, shareVideoLesson,
     * likeVideoLesson, loadQiniuToken, markNotifyRead, getAuth, logout and loadCommonQuerySetting
     * send params from that same method, and each posts to its own endpoint path.
     */
    public void loadNewReplyCount(Callback<NewReplyCountData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildBaseRequest();
        ApiServices.NewReplyCountApi api = retrofit.create(ApiServices.NewReplyCountApi.class);
        Call<NewReplyCountData> call = api.request(params);
        call.enqueue(callback);
    }

    /**
     * pageNo, pageSize and wikiType go to buildWikiListRequest in that order, all as Strings.
     */
    public void loadWikiList(String pageNo, String pageSize, String wikiType, Callback<WikiFromData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildWikiListRequest(pageNo, pageSize, wikiType);
        ApiServices.WikiListApi api = retrofit.create(ApiServices.WikiListApi.class);
        Call<WikiFromData> call = api.request(params);
        call.enqueue(callback);
    }

    public void loadWikiDetail(String wikiId, Callback<WikiDetailFromData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildWikiDetailRequest(wikiId);
        ApiServices.WikiDetailApi api = retrofit.create(ApiServices.WikiDetailApi.class);
        Call<WikiDetailFromData> call = api.request(params);
        call.enqueue(callback);
    }

    /**
     * The reply type is Object, so Gson decodes without a model class: a JSON object becomes a Map
     * and a number inside it a Double, for example {"code":0} gives a map whose code entry is 0.0.
     */
    public void addWikiZan(String wikiId, Callback<Object> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildWebZanRequest(wikiId);
        ApiServices.WikiZanApi api = retrofit.create(ApiServices.WikiZanApi.class);
        Call<Object> call = api.request(params);
        call.enqueue(callback);
    }

    /**
     * No wiki id is passed; the request carries only the buildBaseRequest fields.
     */
    public void shareWiki(Callback<BaseData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildBaseRequest();
        ApiServices.WikiShareApi api = retrofit.create(ApiServices.WikiShareApi.class);
        Call<BaseData> call = api.request(params);
        call.enqueue(callback);
    }

    public void loadVideoLessons(Callback<VideoLessionFromData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildBaseRequest();
        ApiServices.VideoLessonListApi api = retrofit.create(ApiServices.VideoLessonListApi.class);
        Call<VideoLessionFromData> call = api.request(params);
        call.enqueue(callback);
    }

    public void shareVideoLesson(Callback<BaseData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildBaseRequest();
        ApiServices.VideoShareApi api = retrofit.create(ApiServices.VideoShareApi.class);
        Call<BaseData> call = api.request(params);
        call.enqueue(callback);
    }

    /**
     * Takes no lesson id, like shareVideoLesson; the two send params from the same builder method
     * and differ in the endpoint they post to.
     */
    public void likeVideoLesson(Callback<BaseData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildBaseRequest();
        ApiServices.VideoZanApi api = retrofit.create(ApiServices.VideoZanApi.class);
        Call<BaseData> call = api.request(params);
        call.enqueue(callback);
    }

    public void loadQiniuToken(Callback<QiNiuTokenFromData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildBaseRequest();
        ApiServices.QiniuTokenApi api = retrofit.create(ApiServices.QiniuTokenApi.class);
        Call<QiNiuTokenFromData> call = api.request(params);
        call.enqueue(callback);
    }

    /**
     * All seven values, including videoBytes, url and seconds, are Strings packed into the single
     * params form field; this call sends no multipart file part.
     */
    public void uploadMedVideo(String videoDesc, String videoType, String videoBytes, String url, String seconds, String preImg, String postId, Callback<BaseData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildUploadVideoRequest(videoDesc, videoType, videoBytes, url, seconds, preImg, postId);
        ApiServices.UploadMedVideoApi api = retrofit.create(ApiServices.UploadMedVideoApi.class);
        Call<BaseData> call = api.request(params);
        call.enqueue(callback);
    }

    /**
     * thankType is forwarded as a String, not a number. Its accepted values are whatever
     * ApiRequestBuilder and the server expect.
     */
    public void replyPostMsg(String replyContent, String replyContentType, String postId, String thankType, Callback<BaseData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildReplyInquiryRequest(replyContent, replyContentType, postId, thankType);
        ApiServices.ReplyPostMsgApi api = retrofit.create(ApiServices.ReplyPostMsgApi.class);
        Call<BaseData> call = api.request(params);
        call.enqueue(callback);
    }

    /**
     * appVersion is supplied by the caller here and in loadNewReplies and uploadDeviceError; this
     * class never reads the app version itself.
     */
    public void loadPostMsgDetail(String postId, String appVersion, Callback<InquiryMsgDetailsData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildInquiryMsgDetailsRequest(postId, appVersion);
        ApiServices.PostMsgDetailApi api = retrofit.create(ApiServices.PostMsgDetailApi.class);
        Call<InquiryMsgDetailsData> call = api.request(params);
        call.enqueue(callback);
    }

    /**
     * account and checkType go to buildSendCodeRequest in that order, and the reply decodes as
     * BaseData.
     */
    public void sendCode(String account, String checkType, Callback<BaseData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildSendCodeRequest(account, checkType);
        ApiServices.SendCodeApi api = retrofit.create(ApiServices.SendCodeApi.class);
        Call<BaseData> call = api.request(params);
        call.enqueue(callback);
    }

    /**
     * login, getAuth and updateUserInfo all decode into LoginNewData, so a change to that class
     * affects all three responses.
     */
    public void login(String phone, String validCode, String effiMin, Callback<LoginNewData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildLoginRequest(phone, validCode, effiMin);
        ApiServices.LoginApi api = retrofit.create(ApiServices.LoginApi.class);
        Call<LoginNewData> call = api.request(params);
        call.enqueue(callback);
    }

    public void loadNewReplies(String appVersion, Callback<NewReplyData1> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildConsultNewReplyRequest(appVersion);
        ApiServices.NewReplyListApi api = retrofit.create(ApiServices.NewReplyListApi.class);
        Call<NewReplyData1> call = api.request(params);
        call.enqueue(callback);
    }

    public void markNotifyRead(Callback<BaseData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildBaseRequest();
        ApiServices.NotifyReadApi api = retrofit.create(ApiServices.NotifyReadApi.class);
        Call<BaseData> call = api.request(params);
        call.enqueue(callback);
    }

    /**
     * Eleven values go to buildSyncSldRequest by position, from num through sensorStatus. Since
     * every one is a String, swapping two still compiles, and a mismatch shows only in the data
     * the server receives.
     */
    public void syncSldDiary(String num, String times, String lens, String recordTimestamp, String openSensor, String isSmooth, String deviceMac, String power, String deviceVersion, String totalTimestamp, String sensorStatus, Callback<SyncDeviceData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildSyncSldRequest(num, times, lens, recordTimestamp, openSensor, isSmooth, deviceMac, power, deviceVersion, totalTimestamp, sensorStatus);
        ApiServices.SyncSldDiaryApi api = retrofit.create(ApiServices.SyncSldDiaryApi.class);
        Call<SyncDeviceData> call = api.request(params);
        call.enqueue(callback);
    }

    /**
     * uuid, actionTag and errorText go to buildSubmitErrorRequest in that order; the reply is a
     * plain BaseData.
     */
    public void submitError(String uuid, String actionTag, String errorText, Callback<BaseData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildSubmitErrorRequest(uuid, actionTag, errorText);
        ApiServices.SubmitErrorApi api = retrofit.create(ApiServices.SubmitErrorApi.class);
        Call<BaseData> call = api.request(params);
        call.enqueue(callback);
    }

    /**
     * The eleven Strings go to
     * buildSyncDeviceStatusRequest by position, so their order must match.
     */
    public void syncDeviceStatus(String deviceType, String power, String deviceVersion, String deviceTime, String autoSync, String dayClock, String nightClock, String dayClockStatus, String nightClockStatus, String sensorStatus, String alarmSoundFlag, Callback<BaseData> callback) {
        // The reply decodes only as BaseData, while syncSldDiary gets a SyncDeviceData back.
        String params = ApiRequestBuilder.getInstance(context).buildSyncDeviceStatusRequest(deviceType, power, deviceVersion, deviceTime, autoSync, dayClock, nightClock, dayClockStatus, nightClockStatus, sensorStatus, alarmSoundFlag);
        ApiServices.SyncDeviceStatusApi api = retrofit.create(ApiServices.SyncDeviceStatusApi.class);
        Call<BaseData> call = api.request(params);
        call.enqueue(callback);
    }

    /**
     * Seven Strings go to buildUploadDeviceErrorRequest by position; as with the other long
     * argument lists, the compiler cannot catch two swapped values.
     */
    public void uploadDeviceError(String terminal, String power, String deviceMac, String errorDesc, String appVersion, String deviceType, String autoSync, Callback<BaseData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildUploadDeviceErrorRequest(terminal, power, deviceMac, errorDesc, appVersion, deviceType, autoSync);
        ApiServices.UploadDeviceErrorApi api = retrofit.create(ApiServices.UploadDeviceErrorApi.class);
        Call<BaseData> call = api.request(params);
        call.enqueue(callback);
    }

    /**
     * buildDefaultRequest is used by this method alone; the reply decodes into SLD5Data.
     */
    public void loadSldFiveRecords(Callback<SLD5Data> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildDefaultRequest();
        ApiServices.SldFiveRecordApi api = retrofit.create(ApiServices.SldFiveRecordApi.class);
        Call<SLD5Data> call = api.request(params);
        call.enqueue(callback);
    }

    public void getAuth(Callback<LoginNewData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildBaseRequest();
        ApiServices.GetAuthApi api = retrofit.create(ApiServices.GetAuthApi.class);
        Call<LoginNewData> call = api.request(params);
        call.enqueue(callback);
    }

    /**
     * deviceNO and deviceMac go to buildBindDevRequest in that order; the reply comes back as
     * BindDevFromData.
     */
    public void bindDevice(String deviceNO, String deviceMac, Callback<BindDevFromData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildBindDevRequest(deviceNO, deviceMac);
        ApiServices.BindDeviceApi api = retrofit.create(ApiServices.BindDeviceApi.class);
        Call<BindDevFromData> call = api.request(params);
        call.enqueue(callback);
    }

    /**
     * Takes no arguments, while loadOrgList needs a cityCode and loadDoctorList an orgId, so a
     * caller must have those values before making the later two calls.
     */
    public void loadProvinceCities(Callback<BindProvinceFromData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildBindProvinceRequest();
        ApiServices.ProvinceCityListApi api = retrofit.create(ApiServices.ProvinceCityListApi.class);
        Call<BindProvinceFromData> call = api.request(params);
        call.enqueue(callback);
    }

    public void loadOrgList(String cityCode, Callback<HosData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildHospitalsRequest(cityCode);
        ApiServices.OrgListApi api = retrofit.create(ApiServices.OrgListApi.class);
        Call<HosData> call = api.request(params);
        call.enqueue(callback);
    }

    public void loadDoctorList(String orgId, Callback<BindDoctorFromData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildBindDoctorRequest(orgId);
        ApiServices.DoctorListApi api = retrofit.create(ApiServices.DoctorListApi.class);
        Call<BindDoctorFromData> call = api.request(params);
        call.enqueue(callback);
    }

    /**
     * Eight Strings go to buildApplyToDoctorRequest by position: the doctor, where the application
     * comes from, then the user's name, gender, age, weight, height and a remark.
     */
    public void applyToDoc(String doctorId, String applySource, String fullName, String gender, String age, String weight, String height, String remark, Callback<BaseData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildApplyToDoctorRequest(doctorId, applySource, fullName, gender, age, weight, height, remark);
        ApiServices.ApplyToDocApi api = retrofit.create(ApiServices.ApplyToDocApi.class);
        Call<BaseData> call = api.request(params);
        call.enqueue(callback);
    }

    /**
     * loadDocInfo, unbindDoctor and applyToDoc each take a doctorId but pass it through a
     * different builder method.
     */
    public void loadDocInfo(String doctorId, Callback<DocInfoData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildDoctorInfoRequest(doctorId);
        ApiServices.DocInfoApi api = retrofit.create(ApiServices.DocInfoApi.class);
        Call<DocInfoData> call = api.request(params);
        call.enqueue(callback);
    }

    public void unbindDoctor(String doctorId, Callback<BaseData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildUnbindDoctorRequest(doctorId);
        ApiServices.UnbindDoctorApi api = retrofit.create(ApiServices.UnbindDoctorApi.class);
        Call<BaseData> call = api.request(params);
        call.enqueue(callback);
    }

    /**
     * Six Strings go to buildModifyProfileRequest by position; avatar is sent as a String field,
     * not as image data, and the reply decodes as LoginNewData.
     */
    public void updateUserInfo(String avatar, String fullname, String height, String weight, String gender, String birthday, Callback<LoginNewData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildModifyProfileRequest(avatar, fullname, height, weight, gender, birthday);
        ApiServices.UpdateUserInfoApi api = retrofit.create(ApiServices.UpdateUserInfoApi.class);
        Call<LoginNewData> call = api.request(params);
        call.enqueue(callback);
    }

    public void saveAdvice(String text, Callback<BaseData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildFeedbackRequest(text);
        ApiServices.SaveAdviceApi api = retrofit.create(ApiServices.SaveAdviceApi.class);
        Call<BaseData> call = api.request(params);
        call.enqueue(callback);
    }

    /**
     * imgUrls is a single String, so several image URLs must already be combined in whatever form
     * buildConsultPublishRequest expects.
     */
    public void createPostMsg(String content, String imgUrls, String contentType, Callback<BaseData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildConsultPublishRequest(content, imgUrls, contentType);
        ApiServices.CreatePostMsgApi api = retrofit.create(ApiServices.CreatePostMsgApi.class);
        Call<BaseData> call = api.request(params);
        call.enqueue(callback);
    }

    /**
     * yearMonth is passed through as the caller gives it; its format is whatever
     * buildSldRecordListRequest expects.
     */
    public void loadSldRecords(String yearMonth, Callback<SldRecordListData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildSldRecordListRequest(yearMonth);
        ApiServices.SldRecordListApi api = retrofit.create(ApiServices.SldRecordListApi.class);
        Call<SldRecordListData> call = api.request(params);
        call.enqueue(callback);
    }

    /**
     * The device is identified by its type here, while bindDevice takes its number and mac.
     */
    public void removeDeviceBind(String deviceType, Callback<BaseData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildRemoveBindDevRequest(deviceType);
        ApiServices.RemoveDeviceBindApi api = retrofit.create(ApiServices.RemoveDeviceBindApi.class);
        Call<BaseData> call = api.request(params);
        call.enqueue(callback);
    }

    /**
     * Like removeDeviceBind it selects the device by deviceType alone.
     */
    public void getDeviceStatus(String deviceType, Callback<GetDeviceStatusData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildGetDeviceStatusRequest(deviceType);
        ApiServices.DeviceStatusApi api = retrofit.create(ApiServices.DeviceStatusApi.class);
        Call<GetDeviceStatusData> call = api.request(params);
        call.enqueue(callback);
    }

    /**
     * Only sends the request; nothing in this class clears stored login state, so the caller has
     * to do that in its callback.
     */
    public void logout(Callback<BaseData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildBaseRequest();
        ApiServices.LogoutApi api = retrofit.create(ApiServices.LogoutApi.class);
        Call<BaseData> call = api.request(params);
        call.enqueue(callback);
    }

    /**
     * Six Strings go to buildCreateThankOrderRequest by position; money values such as cash and
     * amount are Strings, so their formatting is up to the caller.
     */
    public void createThankOrder(String bizCode, String cash, String androidPayTxdPresetAccount, String amount, String bizLog, String bycash, Callback<CreatePayOrderData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildCreateThankOrderRequest(bizCode, cash, androidPayTxdPresetAccount, amount, bizLog, bycash);
        ApiServices.CreateThankOrderApi api = retrofit.create(ApiServices.CreateThankOrderApi.class);
        Call<CreatePayOrderData> call = api.request(params);
        call.enqueue(callback);
    }

    /**
     * orderId is the only argument; the endpoint sits under /mobile-pay/ but on the same base URL
     * and client as every other call.
     */
    public void getPayResult(String orderId, Callback<GetPayResultFromData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildGetPayResultRequest(orderId);
        ApiServices.PayResultApi api = retrofit.create(ApiServices.PayResultApi.class);
        Call<GetPayResultFromData> call = api.request(params);
        call.enqueue(callback);
    }

    /**
     * The caller turns the screen size into Strings, for example a 1080 by 1920 pixel screen as
     * "1080" and "1920".
     */
    public void loadStartPic(String screenWidth, String screenHeight, Callback<AdPicFromData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildAdPicRequest(screenWidth, screenHeight);
        ApiServices.StartPicApi api = retrofit.create(ApiServices.StartPicApi.class);
        Call<AdPicFromData> call = api.request(params);
        call.enqueue(callback);
    }

    /**
     * versionCode is sent as a String, and the reply decodes as UpdateAppFromData.
     */
    public void checkAppUpdate(String versionCode, Callback<UpdateAppFromData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildUpdateAppRequest(versionCode);
        ApiServices.CheckAppUpdateApi api = retrofit.create(ApiServices.CheckAppUpdateApi.class);
        Call<UpdateAppFromData> call = api.request(params);
        call.enqueue(callback);
    }

    /**
     * Builds params with buildSaveCatRequest, posts to SaveActApi, and decodes the reply as
     * SaveCatData, not BaseData.
     */
    public void saveAct(String postId, String contentType, String scores, String stepValue, Callback<SaveCatData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildSaveCatRequest(postId, contentType, scores, stepValue);
        ApiServices.SaveActApi api = retrofit.create(ApiServices.SaveActApi.class);
        Call<SaveCatData> call = api.request(params);
        call.enqueue(callback);
    }

    public void loadCommonQuerySetting(Callback<CommonQuerySettingData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildBaseRequest();
        ApiServices.CommonQuerySettingApi api = retrofit.create(ApiServices.CommonQuerySettingApi.class);
        Call<CommonQuerySettingData> call = api.request(params);
        call.enqueue(callback);
    }

    /**
     * The three values are forwarded by position to buildSaveAssessSummaryRequest, so their
     * order there must match.
     */
    public void createAssessSummary(String id, String assessStepValue, String assessSummary, Callback<BaseData> callback) {
        String params = ApiRequestBuilder.getInstance(context).buildSaveAssessSummaryRequest(id, assessStepValue, assessSummary);
        ApiServices.CreateAssessSummaryApi api = retrofit.create(ApiServices.CreateAssessSummaryApi.class);
        Call<BaseData> call = api.request(params);
        call.enqueue(callback);
    }
}
