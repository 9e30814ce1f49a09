/*
 * Turns each kind of API call into an encrypted request string. One process-wide instance holds
 * the application context. Every build method fills a params object with its own fields and hands
 * it to buildSignedBody. That method first has fillBaseParams stamp the shared fields onto it: app
 * id, time token, signature, client info, language, version and system tag. It then serializes the
 * object to JSON with GsonHelper and encrypts the JSON with CryptoManager. The app id comes from
 * AppIdentity and uses the same "app_id" preference key, so both classes report one identifier.
 */
package com.dalvizo.copd.api2;

import android.content.Context;
import android.text.TextUtils;

import com.dalvizo.copd.data.ReplyInquiryParams;
import com.dalvizo.copd.util.AppInfoUtil;
import com.dalvizo.copd.util.GsonHelper;
import com.dalvizo.copd.util.PrefsUtil;
import com.dalvizo.copd.util.Signer;
import com.dalvizo.copd.util.crypto.CryptoManager;
import com.dalvizo.copd.params.AdPicParams;
import com.dalvizo.copd.params.ApplyToDocParams;
import com.dalvizo.copd.params.BaseParams;
import com.dalvizo.copd.params.BindDevParams;
import com.dalvizo.copd.params.BindDoctorParams;
import com.dalvizo.copd.params.BindProvinceParams;
import com.dalvizo.copd.params.ConsultNewReplyParams;
import com.dalvizo.copd.params.ConsultPubParams;
import com.dalvizo.copd.params.ConsultRoomGetMsgPrams;
import com.dalvizo.copd.params.CreateThankOrderPamas;
import com.dalvizo.copd.params.DocInfoParams;
import com.dalvizo.copd.params.FeedbackParams;
import com.dalvizo.copd.params.GetDeviceStatusParams;
import com.dalvizo.copd.params.GetPayResultParams;
import com.dalvizo.copd.params.HosParams;
import com.dalvizo.copd.params.InquiryMsgDetailsParams;
import com.dalvizo.copd.params.LoginNewParams;
import com.dalvizo.copd.params.ModifyBaseNewParams;
import com.dalvizo.copd.params.RemoveBindDevParams;
import com.dalvizo.copd.params.SaveAssessSummaryParams;
import com.dalvizo.copd.params.SaveCatParams;
import com.dalvizo.copd.params.SendCodeParams;
import com.dalvizo.copd.params.SldRecordListParams;
import com.dalvizo.copd.params.SubmitErrorParams;
import com.dalvizo.copd.params.SyncDeviceStatusParams;
import com.dalvizo.copd.params.SyncSldParams;
import com.dalvizo.copd.params.UnbindToDocParams;
import com.dalvizo.copd.params.UpdateAppParams;
import com.dalvizo.copd.params.UploadDeviceErrorParams;
import com.dalvizo.copd.params.UploadVideoParams;
import com.dalvizo.copd.params.WebZanParams;
import com.dalvizo.copd.params.WikiDetailParams;
import com.dalvizo.copd.params.WikiListParams;

public class ApiRequestBuilder {
    /**
     * Created lazily by getInstance; later calls return this same object whatever context they
     * pass.
     */
    private static ApiRequestBuilder instance;
    private Context context;
    public static ApiRequestBuilder getInstance(Context mContext){
        if(instance == null){
            // Only the application context is kept, so the singleton does not hold on to the
            // activity or service that made the first call.
            instance = new ApiRequestBuilder(mContext.getApplicationContext());
        }
        return instance;
    }

    private ApiRequestBuilder(Context context){
        this.context = context;
    }
    /**
     * Writes the fields every request shares. body must be a BaseParams or a subclass; anything
     * else fails the cast with a ClassCastException. The token is read from the clock on each
     * call, so every built request gets a fresh token and a signature computed from it.
     */
    private void fillBaseParams(Object body){
        BaseParams baseParams=(BaseParams)body;
        // The token is the current epoch milliseconds as a decimal string, for example
        // 1234567890123 becomes "1234567890123". The signature on the next line is computed from
        // this token with a fixed suffix appended, so the two must always be produced together.
        String reqToken=String.valueOf(System.currentTimeMillis());
        String sign= Signer.sign(reqToken+"YOUR_SIGN_SALT");
        String appId=AppIdentity.getInstance(context).getAppId();
        // Fallback when AppIdentity yields an empty id: reuse the id stored under "app_id". If
        // that is empty too, create one with AppInfoUtil.createAppId and store it under the same
        // key, so later requests and AppIdentity find it.
        if(TextUtils.isEmpty(appId)){
            appId = PrefsUtil.getString(context,"app_id","");
            if(TextUtils.isEmpty(appId)){
                appId = AppInfoUtil.createAppId(context);
                PrefsUtil.putValue(context,"app_id",appId);
            }
        }else{
            appId = AppIdentity.getInstance(context).getAppId();
        }
        String client_info = AppIdentity.getInstance(context).getClientInfo();
        // Built in the same format AppIdentity uses: model, system version and app version name
        // joined by "|". The model is cut to its first 50 characters, so a 60-character model name
        // contributes only 50.
        if(TextUtils.isEmpty(client_info)){
            String Model=AppInfoUtil.getModel();
            String Version=AppInfoUtil.getSystemVersion();
            String version_name=AppInfoUtil.getVersionName(context);
            if(Model.length()>50){
                Model=Model.substring(0,50);
            }
            client_info = Model+"|"+Version+"|"+version_name;
        }
        baseParams.appId = appId;
        baseParams.reqToken = reqToken;
        // Language and system tag are the same constants on every request; only the token,
        // signature and possibly the id and client info vary.
        baseParams.language="zhcn";
        baseParams.clientInfo = client_info;
        baseParams.sign = sign;
        // Dots are stripped from the version name, for example "2.10.3" becomes "2103".
        baseParams.globalAppVersion= AppInfoUtil.getVersionName(context).replace(".","");
        baseParams.systemTag="copd_app";
    }

    /**
     * 返回加密 json
     */
    private String buildSignedBody(Object body) {
        // The shared fields must be filled before serializing, or they would be absent from the
        // JSON.
        fillBaseParams(body);
        // The plain JSON never leaves this method; the caller receives only what encrypt returns
        // for it.
        String json = GsonHelper.getInstance(context).toJson(body);
        final String secret = "YOUR_16_BYTE_KEY";
        return CryptoManager.getInstance(secret)
                .encrypt(json);
    }
    /**
     * These four builders produce the same kind of body, a bare BaseParams carrying only the
     * shared fields. They differ only in name.
     */
    public String buildDefaultRequest(){
        return buildSignedBody(new BaseParams());
    }
    public String buildBaseRequest(){
        return buildSignedBody(new BaseParams());
    }
    public String buildInitRequest(){
        return buildSignedBody(new BaseParams());
    }
    public String buildStatusRequest(){
        return buildSignedBody(new BaseParams());
    }

    /**
     * Paging and filter values pass through as strings; nothing here parses or range-checks them.
     */
    public String buildConsultMessagesRequest(String currentPage, String contentType){
        ConsultRoomGetMsgPrams msgPrams=new ConsultRoomGetMsgPrams();
        msgPrams.currentPage=currentPage;
        msgPrams.contentType=contentType;
        return buildSignedBody(msgPrams);
    }

    public String buildWikiListRequest(String pageNo,String pageSize,String wikiType){
        return buildSignedBody(new WikiListParams(pageNo,pageSize,wikiType));
    }

    public String buildWikiDetailRequest(String wikiId){
        WikiDetailParams wtPrams=new WikiDetailParams();
        wtPrams.wikiId=wikiId;
        return buildSignedBody(wtPrams);
    }

    public String buildWebZanRequest(String wikiId){
        return buildSignedBody(new WebZanParams(wikiId));
    }

    /**
     * Arguments go to the UploadVideoParams constructor in the order given, so this order must
     * stay in step with that constructor's.
     */
    public String buildUploadVideoRequest(String videoDesc,String videoType,String videoBytes,String url,
                                          String seconds,String preImg,String postId){
        return buildSignedBody(new UploadVideoParams(videoDesc,videoType,videoBytes,url,seconds,preImg,postId));
    }

    public String buildReplyInquiryRequest(String replyContent, String replyContentType, String postId, String thankType){
        return buildSignedBody(new ReplyInquiryParams(replyContent,replyContentType,postId,thankType));
    }

    public String buildInquiryMsgDetailsRequest(String postId, String appVersion){
        return buildSignedBody(new InquiryMsgDetailsParams(postId,appVersion));
    }
    public String buildSendCodeRequest(String account, String checkType){
        return buildSignedBody(new SendCodeParams(account,checkType));
    }
    /**
     * phone, validCode and effiMin are given to the constructor and also assigned to the fields
     * directly below, so the body carries the caller's values either way.
     */
    public String buildLoginRequest(String phone, String validCode, String effiMin){
        LoginNewParams loginNewParams=new LoginNewParams(phone,validCode,effiMin);
        loginNewParams.phone=phone;
        loginNewParams.validCode=validCode;
        loginNewParams.effiMin=effiMin;
        return buildSignedBody(loginNewParams);
    }
    public String buildConsultNewReplyRequest(String app_version){
        ConsultNewReplyParams newReplyParams=new ConsultNewReplyParams();
        newReplyParams.appVersion=app_version;
        return buildSignedBody(newReplyParams);
    }

    /**
     * Most arguments map to a field of the same name. The exceptions are timestamp, stored as
     * recordTimestamp, total_timestamp, stored as totalTimestamp, and sensor_status, stored as
     * sensorStatus.
     */
    public String buildSyncSldRequest(String num, String times,String lens, String timestamp, String openSensor, String isSmooth,
                                      String deviceMac, String power, String deviceVersion, String total_timestamp, String sensor_status){
        SyncSldParams syncSldParams=new SyncSldParams();
        syncSldParams.num=num;
        syncSldParams.times=times;
        syncSldParams.lens=lens;
        syncSldParams.recordTimestamp=timestamp;
        syncSldParams.openSensor=openSensor;
        syncSldParams.isSmooth=isSmooth;
        syncSldParams.deviceMac=deviceMac;
        syncSldParams.power=power;
        syncSldParams.deviceVersion=deviceVersion;
        syncSldParams.totalTimestamp=total_timestamp;
        syncSldParams.sensorStatus=sensor_status;

        return buildSignedBody(syncSldParams);
    }

    public String buildSubmitErrorRequest(String uuid,String actionTag,String errorText){
        return buildSignedBody(new SubmitErrorParams(uuid,actionTag,errorText));
    }
    /**
     * All eleven device settings are copied one to one onto SyncDeviceStatusParams, with no
     * validation or conversion.
     */
    public String buildSyncDeviceStatusRequest(String deviceType,String power,
                                               String deviceVersion, String deviceTime,
                                               String autoSync,String dayClock,
                                               String nightClock, String dayClockStatus,
                                               String nightClockStatus,String sensorStatus,
                                               String alarmSoundFlag){
        SyncDeviceStatusParams syncDeviceStatusParams=new SyncDeviceStatusParams();
        syncDeviceStatusParams.deviceType=deviceType;
        syncDeviceStatusParams.power=power;
        syncDeviceStatusParams.deviceVersion=deviceVersion;
        syncDeviceStatusParams.deviceTime=deviceTime;
        syncDeviceStatusParams.autoSync=autoSync;
        syncDeviceStatusParams.dayClock=dayClock;
        syncDeviceStatusParams.nightClock=nightClock;
        syncDeviceStatusParams.dayClockStatus=dayClockStatus;
        syncDeviceStatusParams.nightClockStatus=nightClockStatus;
        syncDeviceStatusParams.sensorStatus=sensorStatus;
        syncDeviceStatusParams.alarmSoundFlag=alarmSoundFlag;

        return buildSignedBody(syncDeviceStatusParams);
    }
    /**
     * All seven error-report values are copied one to one; empty or null strings are passed on
     * unchanged.
     */
    public String buildUploadDeviceErrorRequest(String terminal,String power,
                                                String deviceMac, String errorDesc,
                                                String appVersion,String deviceType,
                                                String autoSync){
        UploadDeviceErrorParams uploadDeviceErrorParams=new UploadDeviceErrorParams();
        uploadDeviceErrorParams.terminal=terminal;
        uploadDeviceErrorParams.power=power;
        uploadDeviceErrorParams.deviceMac=deviceMac;
        uploadDeviceErrorParams.errorDesc=errorDesc;
        uploadDeviceErrorParams.appVersion=appVersion;
        uploadDeviceErrorParams.deviceType=deviceType;
        uploadDeviceErrorParams.autoSync=autoSync;

        return buildSignedBody(uploadDeviceErrorParams);
    }
    /**
     * The area code travels in the cityId field of the body.
     */
    public String buildHospitalsRequest(String areaCode){
        HosParams hosParams=new HosParams();
        hosParams.cityId=areaCode;
        return buildSignedBody(hosParams);
    }
    public String buildBindDevRequest(String deviceNO, String deviceMac){
        return buildSignedBody(new BindDevParams(deviceNO,deviceMac));
    }


    public String buildSaveCatRequest(String postId, String contentType, String scores, String stepValue) {
        // The fourth constructor argument is always an empty string; only postId, contentType,
        // scores and stepValue come from the caller.
        return buildSignedBody(new SaveCatParams(postId,contentType,scores,"", stepValue));
    }

    /**
     * Takes no input; the ordering field is always "1".
     */
    public String buildBindProvinceRequest(){
        BindProvinceParams bindProvinceParams=new BindProvinceParams();
        bindProvinceParams.orderBy="1";
        return buildSignedBody(bindProvinceParams);
    }
    public String buildBindDoctorRequest(String orgId){
        return buildSignedBody(new BindDoctorParams(orgId));
    }
    /**
     * The eight arguments are passed to the ApplyToDocParams constructor in this exact order, so
     * any reordering must match that constructor.
     */
    public String buildApplyToDoctorRequest(String doctorId, String applySource, String fullName, String gender, String age, String weight, String height, String remark){
        return buildSignedBody(new ApplyToDocParams(doctorId,applySource,fullName,gender,age,weight,height,remark));
    }

    public String buildDoctorInfoRequest(String drId) {
        return buildSignedBody(new DocInfoParams(drId));
    }

    public String buildUnbindDoctorRequest(String drId){
        return buildSignedBody(new UnbindToDocParams(drId));
    }

    /**
     * The only builder here without public access, so only code in com.dalvizo.copd.api2 can build
     * a profile update.
     */
    String buildModifyProfileRequest(String avatar, String fullname, String height, String weight, String gender, String birthday) {
        ModifyBaseNewParams modifyParams=new ModifyBaseNewParams();
        modifyParams.avatar=avatar;
        modifyParams.fullname=fullname;
        modifyParams.height=height;
        modifyParams.weight=weight;
        modifyParams.gender=gender;
        modifyParams.birthday=birthday;
        return buildSignedBody(modifyParams);
    }

    public String buildFeedbackRequest(String msg) {
        return buildSignedBody(new FeedbackParams(msg));
    }

    public String buildConsultPublishRequest(String content, String imgUrls, String contentType) {
        ConsultPubParams consultPubParams=new ConsultPubParams();
        consultPubParams.content=content;
        consultPubParams.imgUrls=imgUrls;
        consultPubParams.contentType=contentType;

        return buildSignedBody(consultPubParams);
    }

    public String buildSldRecordListRequest(String yearMonth){
        SldRecordListParams sldRecordListParams=new SldRecordListParams();
        sldRecordListParams.yearMonth=yearMonth;
        return buildSignedBody(sldRecordListParams);
    }
    public String buildRemoveBindDevRequest(String deviceType){
        RemoveBindDevParams removeBindDevParams=new RemoveBindDevParams();
        removeBindDevParams.deviceType=deviceType;
        return buildSignedBody(removeBindDevParams);
    }
    public String buildGetDeviceStatusRequest(String deviceType){
        GetDeviceStatusParams deviceStatusParams=new GetDeviceStatusParams();
        deviceStatusParams.deviceType=deviceType;
        return buildSignedBody(deviceStatusParams);
    }

    /**
     * Order values, including thankPrice, are copied as strings; any numeric format is decided by
     * the caller.
     */
    public String buildCreateThankOrderRequest(String postId, String targetUserId, String id,
                                               String thankDesc, String thankPrice, String channel){
        CreateThankOrderPamas thankOrderPamas=new CreateThankOrderPamas();
        thankOrderPamas.postId=postId;
        thankOrderPamas.targetUserId=targetUserId;
        thankOrderPamas.id=id;
        thankOrderPamas.thankDesc=thankDesc;
        thankOrderPamas.thankPrice=thankPrice;
        thankOrderPamas.channel=channel;
        return buildSignedBody(thankOrderPamas);
    }

    public String buildGetPayResultRequest(String payId){
        GetPayResultParams getPayResultParams=new GetPayResultParams();
        getPayResultParams.payId=payId;
        return buildSignedBody(getPayResultParams);
    }

    /**
     * Screen width and height travel as strings exactly as the caller formats them.
     */
    public String buildAdPicRequest(String screenWidth, String screenHeight){
        AdPicParams adPicParams=new AdPicParams();
        adPicParams.screenWidth=screenWidth;
        adPicParams.screenHeight=screenHeight;
        return buildSignedBody(adPicParams);
    }

    /**
     * The single value tvc is sent unchanged.
     */
    public String buildUpdateAppRequest(String tvc){
        UpdateAppParams updateAppParams=new UpdateAppParams();
        updateAppParams.tvc=tvc;
        return buildSignedBody(updateAppParams);
    }
    /**
     * Arguments are passed to the SaveAssessSummaryParams constructor in this order.
     */
    public String buildSaveAssessSummaryRequest(String id, String assessStepValue, String assessSummary){
        return buildSignedBody(new SaveAssessSummaryParams(id,assessStepValue,assessSummary));
    }
}
