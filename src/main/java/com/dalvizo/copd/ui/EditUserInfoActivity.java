/*
 * Lets a signed-in patient edit nickname, gender, birth date, height, weight and optionally a new
 * avatar, then sends them to the server. Views and pickers feed the String fields, and
 * updateSubmitState re-reads the views after every change so the submit button is enabled only
 * when all required values are present. On submit, values are range-checked. A new avatar is first
 * uploaded to Qiniu storage with a token fetched at startup, and message 1 on messageHandler then
 * calls submitUserInfo. A successful save stores the result locally, posts bus events and closes
 * the screen.
 */
package com.dalvizo.copd.ui;

import retrofit2.Response;
import retrofit2.Callback;
import retrofit2.Call;
import android.Manifest;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import com.squareup.picasso.Picasso;
import com.dalvizo.copd.api.BindDocEvent;
import com.dalvizo.copd.api.ExitEvent;
import com.dalvizo.copd.api.RawDataEvent;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.data.LoginNewData;
import com.dalvizo.copd.data.QiNiuTokenFromData;
import com.dalvizo.copd.db.UserInfoDbModel;
import com.dalvizo.copd.helper.NavigatorHolder;
import com.dalvizo.copd.util.AppUtils;
import com.dalvizo.copd.util.BitmapUtils;
import com.dalvizo.copd.util.DialogUtils;
import com.dalvizo.copd.util.ErrorUtils;
import com.dalvizo.copd.util.ParseUtils;
import com.dalvizo.copd.view.BaseDialog;
import com.dalvizo.copd.view.EditPefItemView;
import com.dalvizo.copd.view.GenderPickerDialog;
import com.dalvizo.copd.view.SelectPefItemView;
import com.dalvizo.copd.widget.CircleImageView;
import com.dalvizo.mywidgetlib.picker.BasePickerView;
import com.dalvizo.mywidgetlib.timepicker.TimePickerView;
import com.dalvizo.copd.upload.ImageUploader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView backButton;
    private TextView submitButton;
    private TextView statusText;//设置状态
    private CircleImageView avatarView;
    private EditPefItemView nicknameItem;
    private SelectPefItemView genderItem;//性别
    private SelectPefItemView ageItem;//年龄
    private EditPefItemView heightItem;
    private EditPefItemView weightItem;
    private SelectPefItemView allergyItem;
    private RelativeLayout remarkLayout;
    private EditText remarkEdit;
    private LinearLayout statusLayout;

    /**
     * Read from the "come_from" intent extra. When true, the success toast after saving is
     * suppressed.
     */
    private boolean come_from = false;
    /**
     * Bytes of a newly picked avatar. This stays null until onAvatarPicked delivers one, and null
     * at submit time means the upload step is skipped.
     */
    private byte[] avatarBytes;

    /**
     * These are the values sent by submitUserInfo. They are filled from the stored profile and
     * then refreshed from the views by hasRequiredInput. Gender is the exception: only
     * fillUserInfo and the gender picker set it, as "M" or "F".
     */
    private String nickname;//昵称
    private String gender;//性别
    private String birthday;//出生日期
    private String height;//身高
    private String weight;//体重
    /**
     * Assigned only after a successful upload in uploadListener. Message 1 submits whatever value
     * it holds at that moment.
     */
    private String avatarUrl;

    private Typeface typeface;
    private BaseDialog loadingDialog;

    private GenderPickerDialog genderPicker;
    /**
     * The index order matters: genderToIndex maps "F" to 0 and "M" to 1, which matches the order
     * in which initData adds the two labels.
     */
    private ArrayList<String> genderOptions = new ArrayList<>();
    private int birthYear, birthMonth, birthDay;//年，月，日
    private com.tbruyelle.rxpermissions2.RxPermissions permissionRequester;
    private String remarkText;
    private TimePickerView birthdayPicker;
    /**
     * The picker opened most recently, kept so the back key can close it before leaving the
     * screen.
     */
    private BasePickerView activePicker;
    //--------------七牛云存储 上传图片---------------------
    private String uploadToken;
    private com.qiniu.android.storage.UploadManager uploadManager;
    /**
     * Storage key of the latest upload. uploadListener reads it on completion to build avatarUrl.
     */
    private String imageKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.dalvizo.copd.R.layout.edit_user_info);

        // initData must run first: it fills genderOptions and registers on the bus before the
        // views and the gender picker use them.
        initData();
        initViews();
        if (userInfo != null) {
            fillUserInfo(userInfo);
        }
        // The picker is built after fillUserInfo so its starting index reflects the stored gender.
        // For example, a stored "M" selects index 1.
        genderPicker = new GenderPickerDialog(this);
        int genderIndex = genderToIndex(gender);
        genderPicker.setItems(genderIndex, genderOptions);
        genderPicker.setStyle(
                com.dalvizo.copd.R.color.user_birthday_wheel_background,
                com.dalvizo.copd.R.color.user_birthday_wheel_center_text,
                com.dalvizo.copd.R.color.user_birthday_wheel_out_text,
                com.dalvizo.copd.R.color.user_birthday_wheel_cancel,
                com.dalvizo.copd.R.color.user_birthday_wheel_ok);
        genderPicker.setCyclic(false);
        genderPicker.setListener(new GenderPickerDialog.OnGenderSelectListener() {
            @Override
            public void onSelected(String label) {
                // A label other than the two known ones leaves gender unchanged, but the label is
                // still shown on the item.
                if (label.equals("男")) {
                    gender = "M";
                } else if (label.equals("女")) {
                    gender = "F";
                }
                genderItem.setValue(label);
                updateSubmitState();

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the NavigatorHolder register(this) call in initData.
        NavigatorHolder.getBus().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled here, and super is not called: an open picker is
        // dismissed, otherwise the screen finishes. Repeated presses and all other keys go to
        // super.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)
                ) {
            if (activePicker != null && activePicker.isShowing()) {
                activePicker.dismiss();
            } else {
                finish();
            }

            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.dalvizo.copd.R.id.edit_user_back_btn:
                finish();
                break;
            case com.dalvizo.copd.R.id.edit_user_submit_btn:
                //判断非法字符
                if (AppUtils.isFastClick()) return;

                // Both bounds are inclusive. Height 50 to 200 and weight 5 to 199 pass, so height
                // 180 with weight 65 reaches the submit branch, while weight 200 shows the weight
                // message.
                int heightValue = ParseUtils.toInt(height);
                int weightValue = ParseUtils.toInt(weight);
                // The pattern accepts only ASCII letters, digits and CJK ideographs from U+4E00 to
                // U+9FFF. For example "张三abc" fits it, while "a b" does not because of the space.
                if (AppUtils.notMatches(nickname, "[A-Za-z0-9\\u4e00-\\u9fff]*")) {
                    showToast(com.dalvizo.copd.R.string.edit_special_char);
                    // Records which field failed. statusRunnable passes this value in message 0,
                    // and that handler resets the matching item's background.
                    errorType = 0;
                } else if (heightValue < 50 || heightValue > 200) {
                    showToast(com.dalvizo.copd.R.string.edit_height_limits);
                    errorType = 2;
                } else if (weightValue < 5 || weightValue > 199) {
                    showToast(com.dalvizo.copd.R.string.edit_weight_limits);
                    errorType = 3;
                } else {
                    remarkText = remarkEdit.getText().toString().trim();//备注
                    // The loading dialog stays up until submitUserInfo's callback or a failed
                    // upload dismisses it.
                    loadingDialog = DialogUtils.showLoadingDialog(this);

                    //先把大图像上传到七牛云 返回url在submitUserInfo
                    //如果用户没有更改头像 直接将url传到submitUserInfo
                    if (avatarBytes == null) {
                        // Sending message 1 rather than calling submitUserInfo directly makes this
                        // path use the same handler route that runs after a finished upload.
                        messageHandler.sendEmptyMessage(1);
                    } else {
                        uploadAvatar(avatarBytes);
                    }

                }

                break;
            case com.dalvizo.copd.R.id.edit_user_nickname:
                nicknameItem.getEditView().requestFocus();
                toggleKeyboard();
                break;
            case com.dalvizo.copd.R.id.edit_user_gender:/*性别*/
                hideKeyboards(heightItem.getEditView(), weightItem.getEditView());
                activePicker = genderPicker;
                genderPicker.show();
                break;
            case com.dalvizo.copd.R.id.edit_user_age:/*出生日期*/
                hideKeyboards(heightItem.getEditView(), weightItem.getEditView());
                // The picker opens at the stored birth date, or at the current time when birthday
                // is empty or cannot be parsed.
                birthdayPicker.setTime(parseDate(birthday, "yyyy-MM-dd"));
                activePicker = birthdayPicker;
                int genderIndex = genderToIndex(gender);
                genderPicker.setItems(genderIndex, genderOptions);
                birthdayPicker.show();
                break;
            case com.dalvizo.copd.R.id.edit_user_height:/*身高*/
                heightItem.getEditView().requestFocus();
                toggleKeyboard();
                break;
            case com.dalvizo.copd.R.id.edit_user_weight:/*体重*/
                weightItem.getEditView().requestFocus();
                toggleKeyboard();
                break;
            case com.dalvizo.copd.R.id.edit_user_avatar:
                // The avatar picker opens only if both permissions are granted. The chosen image
                // comes back through onAvatarPicked(RawDataEvent).
                permissionRequester.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {
                                    Intent i = new Intent(EditUserInfoActivity.this, SelectAvatarActivity.class);
                                    i.putExtra("show_camera", true);
                                    i.putExtra("select_count_mode", 0);
                                    startActivity(i);
                                } else showPermissionDialog(com.dalvizo.copd.R.string.get_permission_text);
                            }
                        });
                break;
            case com.dalvizo.copd.R.id.edit_user_remark_Rl:/*弹窗*/
                remarkEdit.requestFocus();
                toggleKeyboard();
                break;
            default:
                break;

        }
    }

    /**
     * Any StringBuffer posted on the bus only triggers a recheck of the submit state; its contents
     * are never read.
     */
    @com.squareup.otto.Subscribe
    public void getPatientAllergyHistory(StringBuffer sb) {
        updateSubmitState();
    }

    /**
     * A null payload still overwrites avatarBytes but leaves the shown image unchanged, so the
     * next submit skips the upload.
     */
    @com.squareup.otto.Subscribe
    public void onAvatarPicked(RawDataEvent rawDataEvent) {
        avatarBytes = rawDataEvent.getData();
        if (avatarBytes != null) {
            avatarView.setImageBitmap(BitmapUtils.bytesToBitmap(avatarBytes));
        }
    }

    /**
     * Sets up the permission requester, bus registration, upload manager and font, and reads the
     * come_from extra. It also starts the token request early, because uploadAvatar needs the
     * token at submit time.
     */
    private void initData() {
        permissionRequester = new com.tbruyelle.rxpermissions2.RxPermissions(this);
        NavigatorHolder.getBus().register(this);
        uploadManager = new com.qiniu.android.storage.UploadManager(ImageUploader.configuration());
        typeface = Typeface.createFromAsset(getAssets(), "fonts/text_otf.otf");
        Intent intent = getIntent();
        if (intent != null) {
            come_from = intent.getBooleanExtra("come_from", false);
        }
        fetchUploadToken();

        genderOptions.add("女");
        genderOptions.add("男");
    }

    /**
     * Binds the views, makes this activity their click listener, builds the birthday picker and
     * attaches text watchers. Each watcher only calls updateSubmitState.
     */
    private void initViews() {
        backButton = (TextView) findViewById(com.dalvizo.copd.R.id.edit_user_back_btn);
        backButton.setOnClickListener(this);
        avatarView = (CircleImageView) findViewById(com.dalvizo.copd.R.id.edit_user_avatar);
        avatarView.setOnClickListener(this);
        genderItem = (SelectPefItemView) findViewById(com.dalvizo.copd.R.id.edit_user_gender);
        genderItem.setOnClickListener(this);
        nicknameItem = (EditPefItemView) findViewById(com.dalvizo.copd.R.id.edit_user_nickname);

        nicknameItem.setOnClickListener(this);
        nicknameItem.setInputType(InputType.TYPE_CLASS_TEXT);//设置呼出键盘的类型
        ageItem = (SelectPefItemView) findViewById(com.dalvizo.copd.R.id.edit_user_age);
        ageItem.setOnClickListener(this);
        ageItem.setTypeface(typeface);
        heightItem = (EditPefItemView) findViewById(com.dalvizo.copd.R.id.edit_user_height);
        heightItem.setInputType(InputType.TYPE_CLASS_NUMBER);
        heightItem.setOnClickListener(this);
        heightItem.setTypeface(typeface);
        weightItem = (EditPefItemView) findViewById(com.dalvizo.copd.R.id.edit_user_weight);
        weightItem.setInputType(InputType.TYPE_CLASS_NUMBER);
        weightItem.setOnClickListener(this);
        weightItem.setTypeface(typeface);
        allergyItem = (SelectPefItemView) findViewById(com.dalvizo.copd.R.id.edit_user_allergy);
        allergyItem.setOnClickListener(this);
        allergyItem.setTypeface(typeface);
        remarkLayout = (RelativeLayout) findViewById(com.dalvizo.copd.R.id.edit_user_remark_Rl);
        remarkLayout.setOnClickListener(this);
        remarkEdit = (EditText) findViewById(com.dalvizo.copd.R.id.edit_user_remark_et);
        statusLayout = (LinearLayout) findViewById(com.dalvizo.copd.R.id.edit_user_status_relative);
        statusText = (TextView) findViewById(com.dalvizo.copd.R.id.edit_user_status_text);
        submitButton = (TextView) findViewById(com.dalvizo.copd.R.id.edit_user_submit_btn);
        submitButton.setOnClickListener(this);


        //初始化日期选择器属性
        birthdayPicker = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        birthdayPicker.setButtonColors(com.dalvizo.copd.R.color.user_birthday_wheel_cancel, com.dalvizo.copd.R.color.user_birthday_wheel_ok);
        birthdayPicker.setWheelColors(com.dalvizo.copd.R.color.user_birthday_wheel_center_text,
                com.dalvizo.copd.R.color.user_birthday_wheel_out_text,
                com.dalvizo.copd.R.color.user_birthday_wheel_background);
        birthdayPicker.setCyclic(false);
        birthdayPicker.setAnimationEnabled(true);
        // The picker allows years from 1900 up to the current year, read from the device date.
        birthYear = Integer.valueOf(AppUtils.formatCurrentDate("yyyy"));
        birthMonth = Integer.valueOf(AppUtils.formatCurrentDate("MM"));
        birthDay = Integer.valueOf(AppUtils.formatCurrentDate("dd"));

        birthdayPicker.setRange(1900, birthYear);

        birthdayPicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // formatDate turns a selection close to or after the current time into today's
                // date string.
                birthday = formatDate(date, "yyyy-MM-dd");
                com.logging.log.Logger.debug("出生日期 ： " + birthday);
                ageItem.setValue(birthday);
                updateSubmitState();
            }
        });

        nicknameItem.getEditView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ageItem.getEditView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        heightItem.getEditView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        weightItem.getEditView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * 设置性别初始值
     */
    private int genderToIndex(String gender) {
        if (TextUtils.isEmpty(gender)) {
            return 0;
        }
        if (genderOptions != null && genderOptions.size() > 0) {
            if (gender.equals("M")) {
                return 1;//根据选项 1表示男
            } else if (gender.equals("F")) {
                return 0;//根据选项 0表示女
            } else {
                return 0;
            }
        }
        return -1;
    }

    //把日期字符串转换成Date
    private Date parseDate(String dateStr, String format) {
        if (TextUtils.isEmpty(dateStr) || TextUtils.isEmpty(format)) {
            return new Date(System.currentTimeMillis());
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date result = null;
        try {
            result = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            result = new Date(System.currentTimeMillis());
        }
        return result;
    }

    /**
     * If the date plus the fixed offset is not earlier than now, today's date is formatted
     * instead, so a future pick is stored as today. Otherwise the date itself is formatted. The
     * date must be non-null.
     */
    private String formatDate(final Date date, final String format) {
        //所选日期距当前不足约一天（或晚于当前）时显示当天的日期
        if (date.getTime() + 84960000L >= System.currentTimeMillis()) {
            return AppUtils.formatCurrentDate(format);
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String result = sdf.format(date);
        if (TextUtils.isEmpty(result)) {
            return "";
        }
        return result;
    }

    /**
     * Copies the stored profile into the fields and views. The avatar URL here is a local
     * variable, so it is only displayed and does not set the avatarUrl field.
     */
    private void fillUserInfo(final UserInfoDbModel userInfoDbModel) {
        if (userInfoDbModel == null) {
            return;
        }
        String avatarUrl = userInfoDbModel.getAvatar();
        // 昵称
        nickname = userInfoDbModel.getFullName();
        nicknameItem.setValue(nickname);
        if (!TextUtils.isEmpty(avatarUrl)) {
            Picasso.with(EditUserInfoActivity.this).load(avatarUrl)
                    .placeholder(com.dalvizo.copd.R.color.invalidate_color)
                    .into(avatarView);
        }
        // 生日
        birthday = userInfoDbModel.getBirthday();
        if (!TextUtils.isEmpty(birthday)) {
            ageItem.setValue(birthday);
        }
        // 身高
        height = userInfoDbModel.getHeight();
        com.logging.log.Logger.debug("mHeightValue is " + height);
        // Height and weight are shown only when they parse to a positive number.
        if (ParseUtils.toInt(height) > 0) {
            heightItem.setValue(height);
        }
        // 体重
        weight = userInfoDbModel.getWeight();
        if (ParseUtils.toInt(weight) > 0) {
            weightItem.setValue(weight);
        }
        // 性别
        gender = userInfoDbModel.getGender();
        // The gender label is shown only when height or weight is positive. "F" shows 女, and any
        // other non-empty code shows 男.
        if (!TextUtils.isEmpty(gender)) {
            if (ParseUtils.toInt(height) > 0 || ParseUtils.toInt(weight) > 0) {
                if (gender.equals("F")) {
                    genderItem.setValue("女");
                } else {
                    genderItem.setValue("男");
                }
            }
        }
        // Runs last so the button state reflects every value set above.
        updateSubmitState();
    }

    /**
     * Besides testing, this refreshes nickname, birthday, weight and height from the views, so the
     * fields match the visible text whenever submit reads them. Gender comes only from the picker
     * or the stored profile, so a profile without a gender keeps submit disabled until one is
     * picked.
     */
    private boolean hasRequiredInput() {
        nickname = nicknameItem.getValue();
        birthday = ageItem.getValue();
        weight = weightItem.getValue();
        height = heightItem.getValue();
        boolean hasInput = !TextUtils.isEmpty(nickname)
                && !TextUtils.isEmpty(gender)
                && !TextUtils.isEmpty(birthday)
                && !TextUtils.isEmpty(height)
                && !TextUtils.isEmpty(weight);
        return hasInput;
    }

    /**
     * Called by every text watcher and picker callback.
     */
    private void updateSubmitState() {
        if (hasRequiredInput()) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    /**
     * Builds a new key from a fixed path prefix, the current time in milliseconds and a UUID, so
     * each upload gets its own key. The result arrives in uploadListener, and progress is logged
     * through uploadOptions.
     */
    private void uploadAvatar(byte[] avatarBytes) {
        imageKey = "sampleapp/pro/img/android/" + System.currentTimeMillis() + "/" + AppUtils.generateUuid() + ".jpg";
        uploadManager.put(avatarBytes, imageKey, uploadToken, uploadListener, uploadOptions);

    }

    /**
     * The token is stored only for a successful HTTP response whose errorCode parses to 0.
     * Failures are ignored.
     */
    private void fetchUploadToken() {
        ApiClient.getInstance(this).loadQiniuToken(new Callback<QiNiuTokenFromData>() {
            @Override
            public void onResponse(Call<QiNiuTokenFromData> call, Response<QiNiuTokenFromData> response) {
                if (response.isSuccessful()) {
                    QiNiuTokenFromData qiNiuData = response.body();
                    int errorCode = ParseUtils.toInt(qiNiuData.errorCode);
                    if (errorCode == 0) {
                        uploadToken = qiNiuData.token;
                    }
                }
            }

            @Override
            public void onFailure(Call<QiNiuTokenFromData> call, Throwable t) {

            }
        });

    }

    /**
     * Only the progress handler is set; it logs the key and progress value under the "qiniu" tag.
     */
    private UploadOptions uploadOptions = new UploadOptions(null, null, false, new com.qiniu.android.storage.UpProgressHandler() {
        @Override
        public void progress(String key, double percent) {
            Log.i("qiniu", key + ": " + percent);
        }
    }, null);

    /**
     * Only when info.isOK() is true is avatarUrl built from imageKey and message 1 sent to submit;
     * a failed upload closes the loading dialog and shows an error.
     */
    private UpCompletionHandler uploadListener = new UpCompletionHandler() {
        @Override
        public void complete(String key, ResponseInfo info, JSONObject response) {
            if (info.isOK()) {
                // The public URL is the copd.files.baseUrl system property, or a built-in default,
                // followed by imageKey.
                avatarUrl = System.getProperty("copd.files.baseUrl", "https://media.example/") + imageKey;
                // Message 1 moves the submit onto messageHandler's thread, because this callback
                // may run on another thread.
                messageHandler.sendEmptyMessage(1);
            } else {
                // A network failure reports back on the upload's own thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        showToast(ErrorUtils.getErrorMessage(ErrorUtils.defaultError));
                    }
                });
            }
        }
    };

    /**
     * Created during construction, so it is bound to the looper of the thread that builds the
     * activity. Message 0 carries an errorType in obj, hides the status row and resets that
     * field's background. Message 1 submits the form with the current field values.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    int errorType = (int) msg.obj;
                    statusLayout.setVisibility(View.INVISIBLE);
                    switch (errorType) {
                        case 0:
                            nicknameItem.setBackgroundResource(com.dalvizo.copd.R.drawable.new_login_edit_background);
                            break;
                        case 1:
                            ageItem.setBackgroundResource(com.dalvizo.copd.R.drawable.new_login_edit_background);
                            break;
                        case 2:
                            heightItem.setBackgroundResource(com.dalvizo.copd.R.drawable.new_login_edit_background);
                            break;
                        case 3:
                            weightItem.setBackgroundResource(com.dalvizo.copd.R.drawable.new_login_edit_background);
                            break;
                    }
                    break;
                case 1:
                    com.logging.log.Logger.debug("mNickname is " + nickname);
                    submitUserInfo(avatarUrl, nickname, height, weight, gender, birthday);
                    break;
            }
        }
    };
    /**
     * The last validation failure: 0 for nickname, 2 for height and 3 for weight. Message 0 also
     * handles 1 for the age item, but onClick never sets 1.
     */
    private int errorType;

    /**
     * When run, wraps the current errorType into message 0.
     */
    private Runnable statusRunnable = new Runnable() {
        @Override
        public void run() {
            messageHandler.sendMessage(messageHandler.obtainMessage(0, errorType));
        }
    };

    /**
     * On errorCode 0, this saves the returned profile, posts ExitEvent and a BindDocEvent built
     * from the response, shows a toast unless come_from is true, and finishes. A non-zero code
     * shows the server's message, and an unsuccessful HTTP response shows nothing. Every callback
     * path dismisses the loading dialog.
     */
    private void submitUserInfo(String avatarUrl, String fullName, String height, String weight, String gender, String birthday) {

        ApiClient.getInstance(this).updateUserInfo(avatarUrl, fullName, height, weight, gender, birthday, new Callback<LoginNewData>() {
            @Override
            public void onResponse(Call<LoginNewData> call, Response<LoginNewData> response) {
                if (response.isSuccessful()) {
                    LoginNewData data = response.body();
                    int errorCode = ParseUtils.toInt(data.errorCode);
                    com.logging.log.Logger.debug("errorCode is " + errorCode);
                    if (errorCode == 0) {
                        //保存用户数据
                        dbHelper.saveUserInfo(data);
                        NavigatorHolder.getBus().post(new ExitEvent());
                        NavigatorHolder.getBus().post(new BindDocEvent(data.nickname, data.gender, data.age,
                                data.weight, data.height,""));
                        if (!come_from)
                            showToast(com.dalvizo.copd.R.string.send_success_text);
                        finish();
                    } else {
                        showToast(ErrorUtils.getErrorMessage(data));
                    }
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<LoginNewData> call, Throwable t) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                showToast(ErrorUtils.getErrorMessage(ErrorUtils.defaultError));
            }
        });
    }
}
