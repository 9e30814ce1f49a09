/*
 * Declares one Retrofit service interface per server endpoint, each with a single request method.
 * Every method is a form-encoded POST whose body has one field, params, holding the string
 * ApiClient builds, and its Call type tells Gson what to decode the JSON reply into. The
 * interfaces are package-private, so retrofit.create can be called on them only from this package,
 * as ApiClient does.
 */
package com.dalvizo.copd.api2;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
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

/**
 * Serves only as a container for the nested interfaces; it has no fields or methods of its own.
 */
public class ApiServices {

    /**
     * A path that begins with a slash is resolved from the host root of the base URL, dropping any
     * path the base URL has; with the default base URL this gives the host followed by
     * /asthma-app/activitys.htm.
     */
    interface ActivitiesApi {
        @POST("/asthma-app/activitys.htm")
        @FormUrlEncoded
        Call<AllBanner> request(@Field("params") String params);
    }

    interface ApplyDocStatusApi {
        @POST("/copd-app/query_apply_doc_status.htm")
        @FormUrlEncoded
        Call<GetApplyDocStatusData> request(@Field("params") String params);
    }

    interface PostMsgListApi {
        @POST("/copd-app/post_msg_list.htm")
        @FormUrlEncoded
        Call<ConsultRoomMsgData> request(@Field("params") String params);
    }

    interface NewReplyCountApi {
        @POST("/copd-app/new_reply_count.htm")
        @FormUrlEncoded
        Call<NewReplyCountData> request(@Field("params") String params);
    }

    interface WikiListApi {
        @POST("/asthma-app/wiki_list.htm")
        @FormUrlEncoded
        Call<WikiFromData> request(@Field("params") String params);
    }

    interface WikiDetailApi {
        @POST("/asthma-app/wiki_detail.htm")
        @FormUrlEncoded
        Call<WikiDetailFromData> request(@Field("params") String params);
    }

    /**
     * The only interface typed Call<Object>; every other one names a model class for Gson to fill.
     */
    interface WikiZanApi {
        @POST("/asthma-app/add_wiki_zan.htm")
        @FormUrlEncoded
        Call<Object> request(@Field("params") String params);
    }

    interface WikiShareApi {
        @POST("/asthma-app/wiki_share.htm")
        @FormUrlEncoded
        Call<BaseData> request(@Field("params") String params);
    }

    interface VideoLessonListApi {
        @POST("/asthma-app/video_lession.htm")
        @FormUrlEncoded
        Call<VideoLessionFromData> request(@Field("params") String params);
    }

    /**
     * VideoZanApi and VideoShareApi both reply with BaseData and differ only in their paths.
     */
    interface VideoZanApi {
        @POST("/asthma-app/video_lession_zan.htm")
        @FormUrlEncoded
        Call<BaseData> request(@Field("params") String params);
    }

    interface VideoShareApi {
        @POST("/asthma-app/video_lession_share.htm")
        @FormUrlEncoded
        Call<BaseData> request(@Field("params") String params);
    }

    interface QiniuTokenApi {
        @POST("/asthma-app/qiniu_token.htm")
        @FormUrlEncoded
        Call<QiNiuTokenFromData> request(@Field("params") String params);
    }

    /**
     * Declares the same single form field as the other interfaces; no multipart part is declared.
     */
    interface UploadMedVideoApi {
        @POST("/copd-app/upload_med_video.htm")
        @FormUrlEncoded
        Call<BaseData> request(@Field("params") String params);
    }

    interface ReplyPostMsgApi {
        @POST("/copd-app/reply_post_msg.htm")
        @FormUrlEncoded
        Call<BaseData> request(@Field("params") String params);
    }

    interface PostMsgDetailApi {
        @POST("/copd-app/post_msg_detail.htm")
        @FormUrlEncoded
        Call<InquiryMsgDetailsData> request(@Field("params") String params);
    }

    interface SendCodeApi {
        @POST("/asthma-app/send_code.htm")
        @FormUrlEncoded
        Call<BaseData> request(@Field("params") String params);
    }

    /**
     * LoginApi, GetAuthApi and UpdateUserInfoApi share the LoginNewData reply type.
     */
    interface LoginApi {
        @POST("/copd-app/login.htm")
        @FormUrlEncoded
        Call<LoginNewData> request(@Field("params") String params);
    }

    interface NewReplyListApi {
        @POST("/copd-app/new_reply_list.htm")
        @FormUrlEncoded
        Call<NewReplyData1> request(@Field("params") String params);
    }

    interface NotifyReadApi {
        @POST("/copd-app/update_notify_to_read.htm")
        @FormUrlEncoded
        Call<BaseData> request(@Field("params") String params);
    }

    interface SyncSldDiaryApi {
        @POST("/copd-app/sync_sld_diary.htm")
        @FormUrlEncoded
        Call<SyncDeviceData> request(@Field("params") String params);
    }

    /**
     * SubmitErrorApi is under /asthma-app/ while UploadDeviceErrorApi is under /copd-app/; both
     * reply with BaseData.
     */
    interface SubmitErrorApi {
        @POST("/asthma-app/submit_error.htm")
        @FormUrlEncoded
        Call<BaseData> request(@Field("params") String params);
    }

    interface SyncDeviceStatusApi {
        @POST("/copd-app/sync_device_status.htm")
        @FormUrlEncoded
        Call<BaseData> request(@Field("params") String params);
    }

    interface UploadDeviceErrorApi {
        @POST("/copd-app/upload_device_error.htm")
        @FormUrlEncoded
        Call<BaseData> request(@Field("params") String params);
    }

    interface SldFiveRecordApi {
        @POST("/copd-app/get_sld_five_record.htm")
        @FormUrlEncoded
        Call<SLD5Data> request(@Field("params") String params);
    }

    interface GetAuthApi {
        @POST("/copd-app/get_auth.htm")
        @FormUrlEncoded
        Call<LoginNewData> request(@Field("params") String params);
    }

    interface BindDeviceApi {
        @POST("/copd-app/bind_device.htm")
        @FormUrlEncoded
        Call<BindDevFromData> request(@Field("params") String params);
    }

    interface ProvinceCityListApi {
        @POST("/asthma-app/get_province_city_list.htm")
        @FormUrlEncoded
        Call<BindProvinceFromData> request(@Field("params") String params);
    }

    interface OrgListApi {
        @POST("/asthma-app/get_org_list.htm")
        @FormUrlEncoded
        Call<HosData> request(@Field("params") String params);
    }

    interface DoctorListApi {
        @POST("/asthma-app/get_doctor_list.htm")
        @FormUrlEncoded
        Call<BindDoctorFromData> request(@Field("params") String params);
    }

    interface ApplyToDocApi {
        @POST("/copd-app/apply_to_doc.htm")
        @FormUrlEncoded
        Call<BaseData> request(@Field("params") String params);
    }

    interface DocInfoApi {
        @POST("/copd-app/doc_info.htm")
        @FormUrlEncoded
        Call<DocInfoData> request(@Field("params") String params);
    }

    interface UnbindDoctorApi {
        @POST("/copd-app/unbind_doctor.htm")
        @FormUrlEncoded
        Call<BaseData> request(@Field("params") String params);
    }

    interface UpdateUserInfoApi {
        @POST("/copd-app/update_copd_user_info.htm")
        @FormUrlEncoded
        Call<LoginNewData> request(@Field("params") String params);
    }

    interface SaveAdviceApi {
        @POST("/copd-app/save_advice.htm")
        @FormUrlEncoded
        Call<BaseData> request(@Field("params") String params);
    }

    /**
     * Without a leading slash this path is resolved relative to the base URL's path rather than
     * from the host root; with a base URL that has no path it lands at the same place as
     * /copd-app/create_post_msg.htm.
     */
    interface CreatePostMsgApi {
        @POST("copd-app/create_post_msg.htm")
        @FormUrlEncoded
        Call<BaseData> request(@Field("params") String params);
    }

    interface SldRecordListApi {
        @POST("/copd-app/sld_record_list.htm")
        @FormUrlEncoded
        Call<SldRecordListData> request(@Field("params") String params);
    }

    interface RemoveDeviceBindApi {
        @POST("/copd-app/remove_device_bind.htm")
        @FormUrlEncoded
        Call<BaseData> request(@Field("params") String params);
    }

    /**
     * The only /copd-app/ path with a further folder, device, before the file name.
     */
    interface DeviceStatusApi {
        @POST("/copd-app/device/get_device_status.htm")
        @FormUrlEncoded
        Call<GetDeviceStatusData> request(@Field("params") String params);
    }

    /**
     * Retrofit sends to the annotated path, login_out.htm; the interface name plays no part in the
     * URL.
     */
    interface LogoutApi {
        @POST("/copd-app/login_out.htm")
        @FormUrlEncoded
        Call<BaseData> request(@Field("params") String params);
    }

    interface CreateThankOrderApi {
        @POST("/copd-app/create_thank_order.htm")
        @FormUrlEncoded
        Call<CreatePayOrderData> request(@Field("params") String params);
    }

    /**
     * The only path outside the /asthma-app/ and /copd-app/ prefixes; it still goes to the same
     * host through the same OkHttp client.
     */
    interface PayResultApi {
        @POST("/mobile-pay/get_pay_result.htm")
        @FormUrlEncoded
        Call<GetPayResultFromData> request(@Field("params") String params);
    }

    interface StartPicApi {
        @POST("/asthma-app/common/start_pic.htm")
        @FormUrlEncoded
        Call<AdPicFromData> request(@Field("params") String params);
    }

    interface CheckAppUpdateApi {
        @POST("/asthma-app/this_hp.htm")
        @FormUrlEncoded
        Call<UpdateAppFromData> request(@Field("params") String params);
    }

    /**
     * Also written without a leading slash, so it too is resolved relative to the base URL's path.
     */
    interface SaveActApi {
        @POST("copd-app/save_act.htm")
        @FormUrlEncoded
        Call<SaveCatData> request(@Field("params") String params);
    }

    /**
     * Relative as well, like the two copd-app paths above it, though this one is under asthma-app.
     */
    interface CommonQuerySettingApi {
        @POST("asthma-app/common_query_setting.htm")
        @FormUrlEncoded
        Call<CommonQuerySettingData> request(@Field("params") String params);
    }

    /**
     * Relative too; it resolves the same as /copd-app/create_assess_summary.htm only while the
     * base URL has no path.
     */
    interface CreateAssessSummaryApi {
        @POST("copd-app/create_assess_summary.htm")
        @FormUrlEncoded
        Call<BaseData> request(@Field("params") String params);
    }

}
