package com.dalvizo.copd.api2;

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
 * Holds one interface per endpoint. Each has a single request method that takes the whole payload
 * as one String under the field name "params". The interfaces are package-private, so only classes
 * in this package, such as ApiClient, can obtain them. Each return type must match the callback
 * type declared by the ApiClient method that uses it, or the code will not compile.
 */
public class ApiServices {

    /**
     * Paths fall under three prefixes: asthma-app, copd-app and mobile-pay. The prefix cannot be
     * derived from an interface's name, so copy paths exactly when adding or moving an endpoint.
     */
    interface ActivitiesApi {
        @e.b.n(a = "/asthma-app/activitys.htm")
        @e.b.e_2
        e.b_2<AllBanner> request(@e.b.c_2(a = "params") String params);
    }

    interface ApplyDocStatusApi {
        @e.b.n(a = "/copd-app/query_apply_doc_status.htm")
        @e.b.e_2
        e.b_2<GetApplyDocStatusData> request(@e.b.c_2(a = "params") String params);
    }

    interface PostMsgListApi {
        @e.b.n(a = "/copd-app/post_msg_list.htm")
        @e.b.e_2
        e.b_2<ConsultRoomMsgData> request(@e.b.c_2(a = "params") String params);
    }

    interface NewReplyCountApi {
        @e.b.n(a = "/copd-app/new_reply_count.htm")
        @e.b.e_2
        e.b_2<NewReplyCountData> request(@e.b.c_2(a = "params") String params);
    }

    interface WikiListApi {
        @e.b.n(a = "/asthma-app/wiki_list.htm")
        @e.b.e_2
        e.b_2<WikiFromData> request(@e.b.c_2(a = "params") String params);
    }

    interface WikiDetailApi {
        @e.b.n(a = "/asthma-app/wiki_detail.htm")
        @e.b.e_2
        e.b_2<WikiDetailFromData> request(@e.b.c_2(a = "params") String params);
    }

    /**
     * Declared as returning Object rather than a data class. ApiClient.addWikiZan uses the same
     * type, so changing one means changing both.
     */
    interface WikiZanApi {
        @e.b.n(a = "/asthma-app/add_wiki_zan.htm")
        @e.b.e_2
        e.b_2<Object> request(@e.b.c_2(a = "params") String params);
    }

    interface WikiShareApi {
        @e.b.n(a = "/asthma-app/wiki_share.htm")
        @e.b.e_2
        e.b_2<BaseData> request(@e.b.c_2(a = "params") String params);
    }

    interface VideoLessonListApi {
        @e.b.n(a = "/asthma-app/video_lession.htm")
        @e.b.e_2
        e.b_2<VideoLessionFromData> request(@e.b.c_2(a = "params") String params);
    }

    interface VideoZanApi {
        @e.b.n(a = "/asthma-app/video_lession_zan.htm")
        @e.b.e_2
        e.b_2<BaseData> request(@e.b.c_2(a = "params") String params);
    }

    interface VideoShareApi {
        @e.b.n(a = "/asthma-app/video_lession_share.htm")
        @e.b.e_2
        e.b_2<BaseData> request(@e.b.c_2(a = "params") String params);
    }

    interface QiniuTokenApi {
        @e.b.n(a = "/asthma-app/qiniu_token.htm")
        @e.b.e_2
        e.b_2<QiNiuTokenFromData> request(@e.b.c_2(a = "params") String params);
    }

    interface UploadMedVideoApi {
        @e.b.n(a = "/copd-app/upload_med_video.htm")
        @e.b.e_2
        e.b_2<BaseData> request(@e.b.c_2(a = "params") String params);
    }

    interface ReplyPostMsgApi {
        @e.b.n(a = "/copd-app/reply_post_msg.htm")
        @e.b.e_2
        e.b_2<BaseData> request(@e.b.c_2(a = "params") String params);
    }

    interface PostMsgDetailApi {
        @e.b.n(a = "/copd-app/post_msg_detail.htm")
        @e.b.e_2
        e.b_2<InquiryMsgDetailsData> request(@e.b.c_2(a = "params") String params);
    }

    interface SendCodeApi {
        @e.b.n(a = "/asthma-app/send_code.htm")
        @e.b.e_2
        e.b_2<BaseData> request(@e.b.c_2(a = "params") String params);
    }

    interface LoginApi {
        @e.b.n(a = "/copd-app/login.htm")
        @e.b.e_2
        e.b_2<LoginNewData> request(@e.b.c_2(a = "params") String params);
    }

    interface NewReplyListApi {
        @e.b.n(a = "/copd-app/new_reply_list.htm")
        @e.b.e_2
        e.b_2<NewReplyData1> request(@e.b.c_2(a = "params") String params);
    }

    interface NotifyReadApi {
        @e.b.n(a = "/copd-app/update_notify_to_read.htm")
        @e.b.e_2
        e.b_2<BaseData> request(@e.b.c_2(a = "params") String params);
    }

    /**
     * The only endpoint that returns SyncDeviceData. Every other sync call here returns BaseData.
     */
    interface SyncSldDiaryApi {
        @e.b.n(a = "/copd-app/sync_sld_diary.htm")
        @e.b.e_2
        e.b_2<SyncDeviceData> request(@e.b.c_2(a = "params") String params);
    }

    interface SubmitErrorApi {
        @e.b.n(a = "/asthma-app/submit_error.htm")
        @e.b.e_2
        e.b_2<BaseData> request(@e.b.c_2(a = "params") String params);
    }

    interface SyncDeviceStatusApi {
        @e.b.n(a = "/copd-app/sync_device_status.htm")
        @e.b.e_2
        e.b_2<BaseData> request(@e.b.c_2(a = "params") String params);
    }

    interface UploadDeviceErrorApi {
        @e.b.n(a = "/copd-app/upload_device_error.htm")
        @e.b.e_2
        e.b_2<BaseData> request(@e.b.c_2(a = "params") String params);
    }

    interface SldFiveRecordApi {
        @e.b.n(a = "/copd-app/get_sld_five_record.htm")
        @e.b.e_2
        e.b_2<SLD5Data> request(@e.b.c_2(a = "params") String params);
    }

    /**
     * Returns LoginNewData, as LoginApi and UpdateUserInfoApi do.
     */
    interface GetAuthApi {
        @e.b.n(a = "/copd-app/get_auth.htm")
        @e.b.e_2
        e.b_2<LoginNewData> request(@e.b.c_2(a = "params") String params);
    }

    interface BindDeviceApi {
        @e.b.n(a = "/copd-app/bind_device.htm")
        @e.b.e_2
        e.b_2<BindDevFromData> request(@e.b.c_2(a = "params") String params);
    }

    interface ProvinceCityListApi {
        @e.b.n(a = "/asthma-app/get_province_city_list.htm")
        @e.b.e_2
        e.b_2<BindProvinceFromData> request(@e.b.c_2(a = "params") String params);
    }

    interface OrgListApi {
        @e.b.n(a = "/asthma-app/get_org_list.htm")
        @e.b.e_2
        e.b_2<HosData> request(@e.b.c_2(a = "params") String params);
    }

    interface DoctorListApi {
        @e.b.n(a = "/asthma-app/get_doctor_list.htm")
        @e.b.e_2
        e.b_2<BindDoctorFromData> request(@e.b.c_2(a = "params") String params);
    }

    interface ApplyToDocApi {
        @e.b.n(a = "/copd-app/apply_to_doc.htm")
        @e.b.e_2
        e.b_2<BaseData> request(@e.b.c_2(a = "params") String params);
    }

    interface DocInfoApi {
        @e.b.n(a = "/copd-app/doc_info.htm")
        @e.b.e_2
        e.b_2<DocInfoData> request(@e.b.c_2(a = "params") String params);
    }

    interface UnbindDoctorApi {
        @e.b.n(a = "/copd-app/unbind_doctor.htm")
        @e.b.e_2
        e.b_2<BaseData> request(@e.b.c_2(a = "params") String params);
    }

    interface UpdateUserInfoApi {
        @e.b.n(a = "/copd-app/update_copd_user_info.htm")
        @e.b.e_2
        e.b_2<LoginNewData> request(@e.b.c_2(a = "params") String params);
    }

    interface SaveAdviceApi {
        @e.b.n(a = "/copd-app/save_advice.htm")
        @e.b.e_2
        e.b_2<BaseData> request(@e.b.c_2(a = "params") String params);
    }

    interface CreatePostMsgApi {
        @e.b.n(a = "copd-app/create_post_msg.htm")
        @e.b.e_2
        e.b_2<BaseData> request(@e.b.c_2(a = "params") String params);
    }

    interface SldRecordListApi {
        @e.b.n(a = "/copd-app/sld_record_list.htm")
        @e.b.e_2
        e.b_2<SldRecordListData> request(@e.b.c_2(a = "params") String params);
    }

    interface RemoveDeviceBindApi {
        @e.b.n(a = "/copd-app/remove_device_bind.htm")
        @e.b.e_2
        e.b_2<BaseData> request(@e.b.c_2(a = "params") String params);
    }

    /**
     * The only copd-app path with an extra "device" segment before the file name.
     */
    interface DeviceStatusApi {
        @e.b.n(a = "/copd-app/device/get_device_status.htm")
        @e.b.e_2
        e.b_2<GetDeviceStatusData> request(@e.b.c_2(a = "params") String params);
    }

    interface LogoutApi {
        @e.b.n(a = "/copd-app/login_out.htm")
        @e.b.e_2
        e.b_2<BaseData> request(@e.b.c_2(a = "params") String params);
    }

    interface CreateThankOrderApi {
        @e.b.n(a = "/copd-app/create_thank_order.htm")
        @e.b.e_2
        e.b_2<CreatePayOrderData> request(@e.b.c_2(a = "params") String params);
    }

    /**
     * The only endpoint under the mobile-pay prefix.
     */
    interface PayResultApi {
        @e.b.n(a = "/mobile-pay/get_pay_result.htm")
        @e.b.e_2
        e.b_2<GetPayResultFromData> request(@e.b.c_2(a = "params") String params);
    }

    interface StartPicApi {
        @e.b.n(a = "/asthma-app/common/start_pic.htm")
        @e.b.e_2
        e.b_2<AdPicFromData> request(@e.b.c_2(a = "params") String params);
    }

    /**
     * The path does not follow the interface name, so search by path, not by name, when matching
     * this endpoint to server routes.
     */
    interface CheckAppUpdateApi {
        @e.b.n(a = "/asthma-app/this_hp.htm")
        @e.b.e_2
        e.b_2<UpdateAppFromData> request(@e.b.c_2(a = "params") String params);
    }

    interface SaveActApi {
        @e.b.n(a = "copd-app/save_act.htm")
        @e.b.e_2
        e.b_2<SaveCatData> request(@e.b.c_2(a = "params") String params);
    }

    interface CommonQuerySettingApi {
        @e.b.n(a = "asthma-app/common_query_setting.htm")
        @e.b.e_2
        e.b_2<CommonQuerySettingData> request(@e.b.c_2(a = "params") String params);
    }

    interface CreateAssessSummaryApi {
        @e.b.n(a = "copd-app/create_assess_summary.htm")
        @e.b.e_2
        e.b_2<BaseData> request(@e.b.c_2(a = "params") String params);
    }

}
