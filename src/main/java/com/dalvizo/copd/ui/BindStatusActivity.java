/*
 * Shows one doctor's profile and the patient's link status with that doctor, and drives applying
 * to, and cancelling, that link. The status starts from the launching intent (default 3) and is
 * then replaced by the status from the doctor-info request. refreshViews picks the visible layout
 * from the shared status field and fills in the cached doctor fields. An apply request runs when a
 * BindDocEvent arrives on the bus, carrying the patient details it sends. Apply and unbind results
 * are posted back on the bus as PauseEvent and CancelEvent. The bus registration lives from
 * onCreate to onDestroy.
 */
package com.dalvizo.copd.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.dalvizo.copd.R;
import com.dalvizo.copd.api.BindDocEvent;
import com.dalvizo.copd.api.CancelEvent;
import com.dalvizo.copd.api.PauseEvent;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.data.BaseData;
import com.dalvizo.copd.data.DocInfoData;
import com.dalvizo.copd.db.UserInfoDbModel;
import com.dalvizo.copd.helper.NavigatorHolder;
import com.dalvizo.copd.util.AppUtils;
import com.dalvizo.copd.util.ErrorUtils;
import com.dalvizo.copd.util.ParseUtils;
import com.dalvizo.copd.view.BaseDialog;
import com.dalvizo.copd.widget.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.litepal.crud.DataSupport;

public class BindStatusActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Doctor id sent with every request; read once in readIntent.
     */
    private String          docId;
    /**
     * -2 means no status was passed in the intent; initData turns it into 3. Known values are 3
     * and -1 (not linked), 0 (applied, not yet approved), 1 (linked) and 2 (rejected), as used by
     * refreshViews.
     */
    private int             status           = -2;
    private TextView        titleView;
    private RelativeLayout  cancelLayout;
    private RelativeLayout  titleLayout;
    private ImageView       cancelBtn;
    private CircleImageView doctorHeadView;
    private TextView        doctorNameView;
    private TextView        doctorTitleView;
    private TextView        doctorHosView;
    private TextView        doctorDesView;
    private TextView        doctorDepartmentView;
    private TextView        openView;
    private LinearLayout    connectionLayout;
    private LinearLayout    wasSendConnectionLayout;
    private LinearLayout    reconnectionLayout;
    private TextView        wasConnectionView;
    /**
     * Doctor details cached from loadDoctorInfo so that every refreshViews call can redraw them.
     */
    private String          doctorPic;
    private String          doctorName;
    private String          doctorTitle;
    private String          orgName;
    private String          department;
    private String          docIntroduction;
    /**
     * Patient details copied from the last BindDocEvent and sent by bindDoctor.
     */
    private String          fullName;
    private String          gender;
    private String          age;
    private String          weight;
    private String          height;
    private String          remark;
    /**
     * Starts from the locally stored device types and may be overridden by the server's hasDevice
     * flag.
     */
    private boolean         hasDevice;
    /**
     * When true, a rejected status (2) from the server is shown as not linked (3).
     */
    private boolean         fromBindDoc;

    /**
     * Leaves out the status extra, so readIntent falls back to -2 and the page starts in the
     * not-linked layout until the server answers.
     */
    public static void start(Context context, String docId, boolean fromBindDoc) {
        Intent intent = new Intent(context, BindStatusActivity.class);
        intent.putExtra("docId", docId);
        intent.putExtra("isFromBindDoc", fromBindDoc);
        context.startActivity(intent);
    }

    public static void start(Context context, String docId, int status, boolean fromBindDoc) {
        Intent intent = new Intent(context, BindStatusActivity.class);
        intent.putExtra("docId", docId);
        intent.putExtra("status", status);
        intent.putExtra("isFromBindDoc", fromBindDoc);
        context.startActivity(intent);
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (null != intent) {
            this.docId = intent.getStringExtra("docId");
            // -2 marks a missing extra; it must match the sentinel that initData checks.
            this.status = intent.getIntExtra("status", -2);
            fromBindDoc = intent.getBooleanExtra("isFromBindDoc", false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views must exist before initData calls refreshViews, readIntent must run
        // before initData maps -2 to 3, and the request goes last because its callback refreshes
        // the same views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_status_layout);
        NavigatorHolder.getBus().register(this);
        readIntent();
        initViews();
        initData();
        loadDoctorInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NavigatorHolder.getBus().unregister(this);
    }

    @Subscribe
    public void onBindDocEvent(BindDocEvent event) {
        if (status != 2) {
            fullName = event.fullName;
            gender = event.gender;
            age = event.age;
            weight = event.weight;
            height = event.height;
            remark = event.remark;
            bindDoctor();
        }
    }

    @Subscribe
    public void finishBindPage(PauseEvent event) {
        if (status == 2) finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.title_back:
                finish();
                break;

            case R.id.bind_status_cancel_btn:
                // The cancel button toggles the unbind overlay.
                if (cancelLayout.getVisibility() != View.VISIBLE) {
                    cancelLayout.setVisibility(View.VISIBLE);
                } else {
                    cancelLayout.setVisibility(View.GONE);
                }
                break;

            // Hides the overlay whether or not the dialog's confirm is pressed later.
            case R.id.bind_status_to_cancel:
                showUnbindDialog();
                cancelLayout.setVisibility(View.GONE);
                break;
            // bind_status_to_cancel_rl is the overlay itself, so tapping anywhere on it closes it.
            case R.id.bind_status_to_cancel_rl:
                cancelLayout.setVisibility(View.GONE);
                break;

            case R.id.bind_status_connection_btn:
                // Opens the profile editor with come_from set to true; the details that reach
                // onBindDocEvent are what bindDoctor sends.
                Intent intent = new Intent(this, EditUserInfoActivity.class);
                intent.putExtra("come_from", true);
                startActivity(intent);
                break;

            case R.id.bind_status_was_send_connection_phone_num:
            case R.id.bind_status_reconnection_phone_num:
                AppUtils.showCallDialog(this);
                break;

            case R.id.bind_status_reconnection_btn:
                openActivity(BindProAndHosActivity.class);
                break;

        }
    }

    private void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.bind_status_title);
        titleView = (TextView) findViewById(R.id.title_textView);
        cancelBtn = (ImageView) findViewById(R.id.bind_status_cancel_btn);
        cancelBtn.setOnClickListener(this);
        findViewById(R.id.title_back).setOnClickListener(this);
        doctorHeadView = (CircleImageView) findViewById(R.id.bind_status_doc_head);
        doctorNameView = (TextView) findViewById(R.id.bind_status_doc_name);
        doctorTitleView = (TextView) findViewById(R.id.bind_status_doc_title);
        doctorHosView = (TextView) findViewById(R.id.bind_status_doc_hos);
        doctorDesView = (TextView) findViewById(R.id.bind_status_doc_des);
        doctorDepartmentView = (TextView) findViewById(R.id.bind_status_doc_kehsi);
        openView = (TextView) findViewById(R.id.bind_status_open);

        //未关联状态的布局
        connectionLayout = (LinearLayout) findViewById(R.id.bind_status_connection);
        findViewById(R.id.bind_status_connection_btn).setOnClickListener(this);
        //申请已发 但是未通过
        wasSendConnectionLayout = (LinearLayout) findViewById(R.id.bind_status_was_send_connection);
        findViewById(R.id.bind_status_was_send_connection_phone_num).setOnClickListener(this);
        //拒绝后的关联状态布局
        reconnectionLayout = (LinearLayout) findViewById(R.id.bind_status_reconnection);
        findViewById(R.id.bind_status_reconnection_phone_num).setOnClickListener(this);
        findViewById(R.id.bind_status_reconnection_btn).setOnClickListener(this);
        wasConnectionView = (TextView) findViewById(R.id.bind_status_was_connection);

        // Overlay holding the unbind action; starts hidden and is toggled by the cancel button.
        cancelLayout = (RelativeLayout) findViewById(R.id.bind_status_to_cancel_rl);
        findViewById(R.id.bind_status_to_cancel).setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
    }

    private void initData() {

        titleLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        // Reads the first stored user row; the device check below relies on it.
        userInfo = DataSupport.findFirst(UserInfoDbModel.class);
        String bindDeviceTypes = userInfo.getBindDeviceTypes();
        // Substring test on the stored type list, so for example "10,20" counts as having a
        // device.
        hasDevice = !TextUtils.isEmpty(bindDeviceTypes) && bindDeviceTypes.contains("10");
        status = status == -2 ? 3 : status;
        refreshViews();

    }

    private void refreshViews() {
        // Values outside the listed cases leave every layout as it is. Only case 1 turns the
        // cancel button on; the other cases do not hide it.
        switch (status) {
            //未关联
            case 3:
            case -1:
                titleView.setText(hasDevice ? getResources().getString(R.string.bi_st_ad) : getResources().getString(R.string.bi_st_op));
                titleView.setText(getResources().getString(R.string.bi_st_ad));
                // Not linked (3 or -1): only the apply layout is visible.
                openView.setVisibility(View.GONE);
                connectionLayout.setVisibility(View.VISIBLE);
                wasSendConnectionLayout.setVisibility(View.GONE);
                reconnectionLayout.setVisibility(View.GONE);
                wasConnectionView.setVisibility(View.GONE);
                break;
            // Application sent, waiting: only the call-us layout is visible.
            case 0:
                titleView.setText(getResources().getString(R.string.bi_st_ad));
                openView.setVisibility(View.GONE);
                connectionLayout.setVisibility(View.GONE);
                wasSendConnectionLayout.setVisibility(View.VISIBLE);
                reconnectionLayout.setVisibility(View.GONE);
                wasConnectionView.setVisibility(View.GONE);
                break;
            // Linked: shows the linked label and the cancel button that opens the unbind overlay.
            case 1:
                titleView.setText(getResources().getString(R.string.bi_st_ad));
                cancelBtn.setVisibility(View.VISIBLE);
                openView.setVisibility(View.GONE);
                connectionLayout.setVisibility(View.GONE);
                wasSendConnectionLayout.setVisibility(View.GONE);
                reconnectionLayout.setVisibility(View.GONE);
                wasConnectionView.setVisibility(View.VISIBLE);
                break;
            // Rejected: shows the call-us and re-apply layout.
            case 2:
                titleView.setText(getResources().getString(R.string.bi_st_ad));
                openView.setVisibility(View.GONE);
                connectionLayout.setVisibility(View.GONE);
                wasSendConnectionLayout.setVisibility(View.GONE);
                reconnectionLayout.setVisibility(View.VISIBLE);
                wasConnectionView.setVisibility(View.GONE);
                break;
        }

        // Empty values are skipped so the layout's own defaults stay; Picasso shows a solid colour
        // while loading and a default head icon on failure.
        if (!TextUtils.isEmpty(doctorPic))
            Picasso.with(this).load(doctorPic).placeholder(R.color.invalidate_color).error(R.mipmap.waiting_open_head_icon).into(doctorHeadView);
        if (!TextUtils.isEmpty(doctorName)) doctorNameView.setText(doctorName);
        if (!TextUtils.isEmpty(doctorTitle)) doctorTitleView.setText(doctorTitle);
        if (!TextUtils.isEmpty(orgName)) doctorHosView.setText(orgName);
        if (!TextUtils.isEmpty(department)) doctorDepartmentView.setText(department);
        if (!TextUtils.isEmpty(docIntroduction)) doctorDesView.setText(docIntroduction);
    }

    /**
     * Success notice for a new application, naming the doctor.
     */
    private void showBindSuccessDialog(String docName) {
        final BaseDialog dialog = new BaseDialog(this, R.style.commonDialogStyleNoBg);
        View contentView = LayoutInflater.from(this).inflate(R.layout.bind_status_dialog, null);
        // Touching outside, cancel, and the first back press are all blocked, so only the OK
        // button closes this dialog.
        dialog.setCancelableOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes only the first back key event; repeats fall through as unhandled.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false; //默认返回 false
                }
            }
        });
        dialog.setCancelable(false);
        dialog.setContentView(contentView);

        TextView desView = (TextView) contentView.findViewById(R.id.bind_status_text);
        desView.setText("您已成功添加" + docName + "为专属医生");
        TextView okView = (TextView) contentView.findViewById(R.id.bind_status_ok_tv);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Confirmation dialog for removing the link; cancel just closes it.
     */
    private void showUnbindDialog() {
        final BaseDialog dialog = new BaseDialog(this, R.style.commonDialogStyleNoBg);
        View contentView = LayoutInflater.from(this).inflate(R.layout.bind_status_unbind_dialog, null);
        dialog.setContentView(contentView);

        TextView cancelTV = (TextView) contentView.findViewById(R.id.bind_status_cancel_tv);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView okTV = (TextView) contentView.findViewById(R.id.bind_status_ok_tv);
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the request before dismissing; the request's own callback closes the page
                // on success.
                unbindDoctor();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Fetches the doctor profile and the current application status, then redraws the page. Every
     * callback path hides the loading indicator.
     */
    private void loadDoctorInfo() {
        showLoading();
        ApiClient.getInstance(this).loadDocInfo(docId, new Callback<DocInfoData>() {

            @Override
            public void onResponse(Call<DocInfoData> call, Response<DocInfoData> response) {
                if (response.isSuccessful()) {
                    DocInfoData data = response.body();
                    // errorCode comes as text and is parsed before the comparison; 0 means
                    // success.
                    int code = ParseUtils.parseInt(data.errorCode);
                    if (code == 0) {
                        doctorPic = data.doctorPic;
                        doctorName = data.doctorName;
                        doctorTitle = data.doctorTitle;
                        orgName = data.orgName;
                        department = data.department;
                        docIntroduction = data.docIntroduction;
                        // The server's status replaces the intent's status. Example: applyStatus
                        // "2" with fromBindDoc true becomes 3, so the apply layout is shown
                        // instead of the re-apply layout.
                        status = ParseUtils.parseInt(data.applyStatus);
                        status = fromBindDoc && 2 == status ? 3 : status;
                        // Only "0" or "1" change hasDevice; an empty or other value keeps the
                        // locally derived flag.
                        if (!TextUtils.isEmpty(data.hasDevice)) {
                            if ("0".equals(data.hasDevice)) {
                                hasDevice = false;
                            } else if ("1".equals(data.hasDevice)) {
                                hasDevice = true;
                            }
                        }
                        refreshViews();
                    } else if (code == 4263) {
                        showToast(getResources().getString(R.string.bi_st_no));
                    } else {
                        showToast(TextUtils.isEmpty(data.errorMsg) ? getResources().getString(R.string.bi_st_fa) : data.errorMsg);
                    }
                } else {
                    showToast(getResources().getString(R.string.bi_st_fa));
                }
                hideLoading();
            }

            @Override
            public void onFailure(Call<DocInfoData> call, Throwable t) {
                showToast(getResources().getString(R.string.bi_st_fa));
                hideLoading();
            }
        });
    }

    /**
     * Sends the apply request with the params saved by onBindDocEvent.
     */
    private void bindDoctor() {
        showLoading();
        // The fixed "copd-app" value is sent along with the patient details taken from the last
        // BindDocEvent.
        ApiClient
                .getInstance(this)
                .applyToDoc(docId, "copd-app", fullName, gender, age, weight, height, remark,
                            new Callback<BaseData>() {

                                @Override
                                public void onResponse(Call<BaseData> call, Response<BaseData> response) {
                                    if (response.isSuccessful()) {
                                        BaseData data = response.body();
                                        int code = ParseUtils.parseInt(data.errorCode);
                                        if (code == 0) {
                                            // The success dialog appears only when the doctor's
                                            // name has already loaded.
                                            if (!TextUtils.isEmpty(doctorName))
                                                showBindSuccessDialog(doctorName);
                                            // Both events go out on the bus; the PauseEvent
                                            // reaches this page too, but finishBindPage closes
                                            // only a page whose status is still 2.
                                            NavigatorHolder.getBus().post(new PauseEvent());
                                            NavigatorHolder.getBus().post(new CancelEvent());
                                            // Moves the page to the linked layout, then hides the
                                            // cancel button that case 1 has just shown, so a fresh
                                            // application cannot be cancelled from here.
                                            status = 1;
                                            refreshViews();
                                            cancelBtn.setVisibility(View.GONE);
                                        } else if (code == 4263) {
                                            showToast(getResources().getString(R.string.bi_st_no));
                                        } else if (code == 4223) {
                                            showToast(getResources().getString(R.string.bi_st_pas));
                                        } else {
                                            showToast(ErrorUtils.getErrorMessage(data));
                                        }
                                    }
                                    // An unsuccessful HTTP response shows no message and only
                                    // hides the loading indicator.
                                    hideLoading();
                                }

                                @Override
                                public void onFailure(Call<BaseData> call, Throwable t) {
                                    showToast(ErrorUtils.getErrorMessage(ErrorUtils.networkError));
                                    hideLoading();
                                }
                            });
    }

    /**
     * Removes the link with this doctor; on success it posts a CancelEvent and closes the page.
     */
    private void unbindDoctor() {
        showLoading();
        ApiClient.getInstance(this).unbindDoctor(docId, new Callback<BaseData>() {

            @Override
            public void onResponse(Call<BaseData> call, Response<BaseData> response) {
                if (response.isSuccessful()) {
                    BaseData data = response.body();
                    int code = ParseUtils.parseInt(data.errorCode);
                    if (code == 0) {
                        showToast(getResources().getString(R.string.bi_st_uns));
                        NavigatorHolder.getBus().post(new CancelEvent());
                        finish();
                    } else if (code == 4263) {
                        showToast(getResources().getString(R.string.bi_st_no));
                    } else {
                        showToast(ErrorUtils.getErrorMessage(data));
                    }
                }
                hideLoading();
            }

            @Override
            public void onFailure(Call<BaseData> call, Throwable t) {
                // A network failure only hides the loading indicator, with no message.
                hideLoading();
            }
        });
    }
}
