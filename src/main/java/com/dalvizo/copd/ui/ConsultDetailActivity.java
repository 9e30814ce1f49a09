/*
 * Shows one consultation post as a list loaded from the API using the "postId" intent extra, and
 * lets the user reply through a full-screen dialog that saves what they type as a draft.
 * loadDetail is the one reload path: onCreate, message 0 on the handler and the subscribed bus
 * events all lead to it. A successful load stores detailData, dataList, inquiryId, thankTargetId
 * and thankList, which the click handlers read later. A successful reply reloads the post, and the
 * needRefresh flag makes that reload scroll the list to the bottom. The footer and list rows open
 * the thank flows.
 */
package com.dalvizo.copd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.google.gson.Gson;
import com.dalvizo.copd.R;
import com.dalvizo.copd.api.ConnectEvent;
import com.dalvizo.copd.api.EventPoster;
import com.dalvizo.copd.api.NameEvent;
import com.dalvizo.copd.api.RefreshEvent;
import com.dalvizo.copd.api.SessionInfo;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.audio.AudioPlayView;
import com.dalvizo.copd.consult.ConsultDetailAdapter;
import com.dalvizo.copd.data.BaseData;
import com.dalvizo.copd.data.InquiryDetailDataList;
import com.dalvizo.copd.data.InquiryMsgDetailsData;
import com.dalvizo.copd.data.ThankListData;
import com.dalvizo.copd.db.ReplyDraftDb;
import com.dalvizo.copd.util.AppInfoUtil;
import com.dalvizo.copd.util.AppUtils;
import com.dalvizo.copd.util.DialogUtils;
import com.dalvizo.copd.util.DisplayUtil;
import com.dalvizo.copd.util.ErrorUtils;
import com.dalvizo.copd.util.ImageUtil;
import com.dalvizo.copd.util.NetworkUtils;
import com.dalvizo.copd.util.ParseUtils;
import com.dalvizo.copd.view.BaseDialog;
import com.dalvizo.copd.view.CircleDetailFooterView;
import com.dalvizo.copd.widget.CircleImageView;
import com.dalvizo.copd.widget.PullUpListView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the back button, the reply bar, and the send and cancel buttons.
 * It is also the layout-change listener on the reply dialog's content, which it uses to notice
 * that the keyboard has closed.
 */
public class ConsultDetailActivity extends BaseActivity implements OnClickListener, View.OnLayoutChangeListener {

    private RelativeLayout titleLayout;
    private TextView titleView;
    private TextView backView;
    private RelativeLayout commentShowLayout;
    /**
     * Built once in initCommentDialog and reused for every reply. Opening it always goes through
     * the draft-loading steps in onClick or onCommentImageClick.
     */
    private BaseDialog commentDialog;
    private BaseDialog sendDialog;
    /**
     * Created lazily on the first load, then shown again on later loads. Both API callbacks
     * dismiss it.
     */
    private BaseDialog loadingDialog;
    private PullUpListView listView;
    /**
     * List footer with the thank-the-doctor action. It starts invisible and becomes visible only
     * after a successful load when enterType is 16.
     */
    private CircleDetailFooterView thankView;

    /**
     * Stays null until the first successful load. The two reply openers return early while it is
     * null.
     */
    private InquiryMsgDetailsData detailData;
    private String postId;
    private String inquiryId;
    /**
     * Passed unchanged to ThanksDocActivity by both thank paths, together with inquiryId and
     * thankList.
     */
    private String thankTargetId;
    private ArrayList<ThankListData> thankList;
    /**
     * Rows behind the list items. A list position is one greater than its index here, so item
     * clicks subtract one.
     */
    private List<InquiryDetailDataList> dataList = new ArrayList<>();
    // 数据加载器
    private ConsultDetailAdapter adapter;
    private EventPoster replyCounter;
    /**
     * Read from the intent with a default of 16. The value 16 lets the thank footer appear, and 17
     * makes the footer click do nothing.
     */
    private int enterType;

    /**
     * One third of the screen width, in pixels. onLayoutChange compares growth of the dialog
     * content against it to decide that the keyboard closed.
     */
    private int keyboardThreshold = 0;
    private TextView cancelView;
    private TextView sendView;
    private EditText commentEdit;
    /**
     * Draft store keyed by replyId. The text watcher writes to it on every change, and a
     * successful send deletes the entry.
     */
    private ReplyDraftDb replyDraftDb;
    /**
     * When true, the next successful load scrolls to the bottom and then clears it. Any failed
     * load also clears it.
     */
    private boolean needRefresh = false;
    private String replyId = "";
    /**
     * Message 0 reloads the post without the gift dialog. Events and a successful reply post here
     * instead of calling loadDetail, so the reload runs later on this handler's thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                loadDetail(postId, false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consult_detail_layout);
        // initData must run first because it sets postId and replyDraftDb. initViews must run
        // before loadDetail because the response handler uses thankView and adapter.
        initData();
        initViews();
        loadDetail(postId, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops every playing audio view when the page leaves the foreground, so playback does not
        // carry on in the background.
        AudioPlayView.stopAll();
        resetAudioMode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the bus so no @Subscribe method runs on the destroyed activity.
        replyCounter.unregister(this);
        AudioPlayView.stopAll();
    }

    @Subscribe
    public void notifyReceivedEvent(final NameEvent e) {
        // Sets the flag before queuing the reload, so that reload ends scrolled to the bottom.
        needRefresh = true;
        handler.sendEmptyMessage(0);
    }

    @Subscribe
    public void docGetYouGift(RefreshEvent event) {
        // Reloads directly with isGift true, so the gift dialog appears only if the reload
        // succeeds.
        loadDetail(postId, true);
    }

    @Subscribe
    public void videoUploadEvent(ConnectEvent event) {
        handler.sendEmptyMessage(0);
    }

    @Subscribe
    public void actFinishEvent(SessionInfo session) {
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the reply dialog with the draft saved for this post and hides the reply bar
            // while the dialog is up.
            case R.id.consult_comment_show_layout:
                if (detailData == null) {
                    return;
                }
                // An empty post id keeps the previous replyId, so the draft is looked up under the
                // old key.
                if (!TextUtils.isEmpty(detailData.id)) {
                    replyId = detailData.id;
                }
                String content = replyDraftDb.getDraft(replyId);
                commentEdit.setText(content);
                // Puts the cursor after the restored draft text.
                commentEdit.setSelection(content.length());
                commentShowLayout.setVisibility(View.GONE);
                commentDialog.show();
                commentEdit.requestFocus();
                toggleKeyboard();
                break;
            case R.id.title_back:
                finish();
                break;
            // Shows the bar again and sends the typed text. The reply targets postId, not replyId.
            case R.id.comment_send:
                String msg = commentEdit.getText().toString();
                commentShowLayout.setVisibility(View.VISIBLE);
                com.logging.log.Logger.debug("post id " + postId);
                postComment(msg, String.valueOf(1), postId);
                break;
            // Only hides the keyboard. The dialog itself closes in onLayoutChange when the content
            // grows back past keyboardThreshold.
            case R.id.comment_cancel:
                commentShowLayout.setVisibility(View.VISIBLE);
                hideKeyboard(commentEdit);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // 初始化标题栏
        titleLayout = (RelativeLayout) findViewById(R.id.consult_detail_title);
        backView = (TextView) titleLayout.findViewById(R.id.title_back);
        backView.setOnClickListener(this);
        commentShowLayout = (RelativeLayout) findViewById(R.id.consult_comment_show_layout);
        commentShowLayout.setOnClickListener(this);
        titleView = (TextView) titleLayout.findViewById(R.id.title_textView);
        titleView.setText("详情");

        initCommentDialog();

        listView = (PullUpListView) findViewById(R.id.consult_detail_listView);
        thankView = new CircleDetailFooterView(this);
        // INVISIBLE rather than GONE, so the footer keeps its space in the list before the first
        // load.
        thankView.setVisibility(View.INVISIBLE);
        thankView.setOnThankDocClickListener(new CircleDetailFooterView.ThankDocListener() {
            @Override
            public void onThankDoc() {
                // The thank action is disabled for entry type 17.
                if (enterType == 17) {
                    return;
                }

                // When tipButton is "1", the thank page opens directly. Otherwise the user is
                // first warned through showCloseThanksDialog, which needs remarkName; an empty
                // remarkName only shows an error toast.
                if (!TextUtils.isEmpty(detailData.tipButton) && detailData.tipButton.equals("1")) {
                    ThanksDocActivity.start(ConsultDetailActivity.this, inquiryId, thankTargetId, thankList);
                } else {
                    String remarkName = detailData.remarkName;
                    if (TextUtils.isEmpty(remarkName)) {
                        showToast("打赏异常了");
                        return;
                    }
                    showCloseThanksDialog(remarkName);
                }
            }
        });
        listView.addFooterView(thankView);
        listView.setOnBottomStyle(false);
        adapter = new ConsultDetailAdapter(this);
        listView.setAdapter(adapter);
        adapter.setListener(new ConsultDetailAdapter.ConsultActionListener() {
            @Override
            public void onCommentImageClick() {
                if (detailData == null) {
                    return;
                }
                // Same steps as the reply bar click, except that replyId is always replaced by the
                // post id here.
                replyId = detailData.id;
                String content = replyDraftDb.getDraft(replyId);
                commentEdit.setText(content);
                commentEdit.setSelection(content.length());
                commentShowLayout.setVisibility(View.GONE);
                commentDialog.show();
                commentEdit.requestFocus();
                toggleKeyboard();
            }

            @Override
            public void onVideoClick() {
                final String url = detailData.videoUrl;
                final String img = detailData.videoPic;
                // With no network it only shows a toast. On a non-Wi-Fi network it asks through a
                // dialog first, and on Wi-Fi it opens the player at once with a slide-in
                // animation.
                boolean connected = NetworkUtils.isNetworkAvailable(ConsultDetailActivity.this);
                if (!connected) {
                    showToast(R.string.network_error_text);
                    return;
                }
                boolean isWifi = NetworkUtils.isWifi(ConsultDetailActivity.this);
                if (!isWifi) {
                    DialogUtils.showPlayVideoDialog(ConsultDetailActivity.this, url, img);
                } else {
                    ConsultVideoActivity.start(ConsultDetailActivity.this, url, img);
                    // 添加动画效果.
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
                }
            }

            @Override
            public void onSendIncomplete(int type, String consultId) {
                // Type 7 reopens the drug video page for the given post id, and type 8 opens the
                // CAT test for it. Other types are ignored.
                if (type == 7) {
                    Intent intent = new Intent(ConsultDetailActivity.this, DrugVideoActivity.class);
                    intent.putExtra("postId", consultId);
                    startActivity(intent);
                } else if (type == 8) {
                    ImageUtil.openCatTest(ConsultDetailActivity.this, consultId);
                }

            }

            @Override
            public void onActClick(int contentType, int score, int resultLevel) {
                // Both assessment pages get the same extras. Any other contentType does nothing.
                if (contentType == 10) {
                    // cat 评估
                    Intent intent = new Intent(ConsultDetailActivity.this, AssessCatDetailActivity.class);
                    intent.putExtra("intent_assess_score", score);
                    intent.putExtra("intent_acute_venture_result_level", resultLevel);
                    startActivity(intent);
                } else if (contentType == 11) {
                    // mmrc 评估
                    Intent intent = new Intent(ConsultDetailActivity.this, AssessMMRCDetailActivity.class);
                    intent.putExtra("intent_assess_score", score);
                    intent.putExtra("intent_acute_venture_result_level", resultLevel);
                    startActivity(intent);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // 为了占位
                    if (position <= 0) {
                        return;
                    }
                    // Position 1 reads dataList index 0. Only a thank type above zero, once
                    // parsed, opens the thanks dialog; bad positions or null rows are caught and
                    // logged.
                    int thankType = ParseUtils.parseInt(dataList.get(position - 1).thankType);
                    if (thankType > 0) {
                        showThanksDialog(position - 1);
                    }
                } catch (IndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    private void initData() {
        replyCounter = new EventPoster();
        replyCounter.register(this);
        replyDraftDb = new ReplyDraftDb(this);
        // For example, a 1080-pixel-wide screen gives a threshold of 360 pixels.
        keyboardThreshold = DisplayUtil.getInstance(this).getScreenWidth() / 3;
        postId = getIntent().getStringExtra("postId");
        // Defaults to 16 when the starter passes no "enterType", which makes the thank footer
        // visible after loading.
        enterType = getIntent().getIntExtra("enterType", 16);
        com.logging.log.Logger.debug("post id " + postId);
    }

    /**
     * 初始化评论对话框
     */
    private void initCommentDialog() {
        commentDialog = new BaseDialog(this, R.style.fullScreenDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.comment_edit_layout, null);
        view.addOnLayoutChangeListener(this);
        RelativeLayout outLayout = (RelativeLayout) view.findViewById(R.id.comment_out_layout);
        outLayout.setOnClickListener(this);
        // A disabled but clickable view still consumes touches without calling its listener. Taps
        // on this inner layout therefore never reach the outer view's close handler.
        outLayout.setEnabled(false);
        TextView titleView = (TextView) view.findViewById(R.id.comment_title);
        titleView.setText("回复");
        cancelView = (TextView) view.findViewById(R.id.comment_cancel);
        cancelView.setOnClickListener(this);
        sendView = (TextView) view.findViewById(R.id.comment_send);
        sendView.setOnClickListener(this);
        commentEdit = (EditText) view.findViewById(R.id.comment_edit);
        // A tap outside the inner layout counts as cancel: the reply bar comes back and the
        // keyboard is hidden.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                commentShowLayout.setVisibility(View.VISIBLE);
                hideKeyboard(commentEdit);
            }
        });

        // Sets the send button's starting state from the current text. The edit is empty when the
        // dialog is built, so send starts disabled.
        if (!TextUtils.isEmpty(commentEdit.getText().toString())) {
            sendView.setEnabled(true);
        } else {
            sendView.setEnabled(false);
        }
        commentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change is trimmed. Blank or whitespace-only text disables send and deletes
                // any draft; other text enables send and updates or creates the draft under the
                // current replyId.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    sendView.setEnabled(false);
                    if (replyDraftDb.hasDraft(replyId)) {
                        replyDraftDb.deleteDraft(replyId);
                    }
                } else {
                    sendView.setEnabled(true);
                    if (replyDraftDb.hasDraft(replyId)) {
                        replyDraftDb.updateDraft(replyId, s.toString().trim());
                    } else {
                        replyDraftDb.saveDraft(replyId, s.toString().trim());
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        commentDialog.setContentView(view);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A zero bottom means the view has not been laid out before, so there is nothing to
        // compare yet.
        if (oldBottom == 0 || bottom == 0) {
            return;
        }
        int changeValue = oldBottom - bottom;
        // 键盘收起时关闭评论框
        if (changeValue <= keyboardThreshold && bottom - oldBottom > keyboardThreshold) {
            commentDialog.dismiss();
            commentShowLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 感谢医生关闭对话框
     */
    public void showCloseThanksDialog(String docName) {
        // Warns that this doctor has turned off patient thanks before continuing to the thank
        // page. Continuing opens ThanksDocActivity with the same extras as the direct path.
        View view = LayoutInflater.from(this).inflate(R.layout.close_thanks_doc_dialog, null);
        final BaseDialog dialog = new BaseDialog(this, R.style.fullScreenNoTitleStyle);
        dialog.setContentView(view);
        RelativeLayout out = (RelativeLayout) view.findViewById(R.id.close_thanks_out);
        // Disabled so that taps on the inner panel are swallowed, while taps on the surrounding
        // view dismiss the dialog.
        out.setEnabled(false);
        TextView tipsText = (TextView) view.findViewById(R.id.close_thanks_tips);
        tipsText.setText(docName + "医生关闭了患者感谢功能，您的感谢" + docName + "医生将无法收到，会直接转入慢阻肺管家平台白鲸医生名下。是否继续？");
        TextView cancelBtn = (TextView) view.findViewById(R.id.close_thanks_cancel_btn);
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView thanksBtn = (TextView) view.findViewById(R.id.close_thanks_btn);
        thanksBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ThanksDocActivity.start(ConsultDetailActivity.this, inquiryId, thankTargetId, thankList);
                dialog.dismiss();
            }
        });
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        out.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog.show();
    }

    /**
     * 显示获得感谢对话框
     */
    private void showThanksDialog(final int position) {
        // Shows the thanks a doctor received for dataList[position], with the sender, the doctor,
        // the message and the amount. Any empty field keeps the layout's default.
        final BaseDialog dialog = new BaseDialog(this, R.style.fullScreenNoTitleStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.thanks_dialog, null);
        TextView senderNameText = (TextView) view.findViewById(R.id.red_packet_sender); // 发送者名字
        RelativeLayout out = (RelativeLayout) view.findViewById(R.id.red_packet_out); // 外围布局
        CircleImageView senderAvatar = (CircleImageView) view.findViewById(R.id.red_packet_sender_avatar); // 发送者头像
        ImageView iconImage = (ImageView) view.findViewById(R.id.red_packet_thanks_icon); // 感谢图标
        TextView iconTextView = (TextView) view.findViewById(R.id.red_packet_thanks_icon_text); // 感谢图标对应的文字
        TextView priceTextAmount = (TextView) view.findViewById(R.id.red_packet_price); // 金额整数部分
        TextView priceTextPenny = (TextView) view.findViewById(R.id.red_packet_price_penny); // 金额小数部分
        TextView thanksText = (TextView) view.findViewById(R.id.red_packet_thanks_text); // 感谢的话
        CircleImageView doctorAvatar = (CircleImageView) view.findViewById(R.id.red_packet_get_avatar); // 获取者头像
        TextView doctorNameText = (TextView) view.findViewById(R.id.red_packet_doc_name); // 感谢人名字
        String senderName = dataList.get(position).senderName;
        String senderPic = dataList.get(position).senderPic;
        String thankContent = dataList.get(position).replyContent;
        String doctorName = dataList.get(position).doctorName;
        String doctorPic = dataList.get(position).doctorPic;
        String thankPrice = dataList.get(position).thankPrice;

        if (!TextUtils.isEmpty(doctorName)) {
            doctorNameText.setText(doctorName);
        }
        if (!TextUtils.isEmpty(doctorPic)) {
            com.squareup.picasso.Picasso.with(this).load(doctorPic).into(doctorAvatar);
        }

        int thanksType = ParseUtils.parseInt(dataList.get(position).thankType);
        if (!TextUtils.isEmpty(senderName)) {
            senderNameText.setText("发自：" + senderName);
        }
        if (!TextUtils.isEmpty(senderPic)) {
            com.squareup.picasso.Picasso.with(this).load(senderPic).into(senderAvatar);
        }
        if (!TextUtils.isEmpty(thankContent)) {
            thanksText.setText(thankContent);
        }
        if (!TextUtils.isEmpty(thankPrice)) {
            // The amount string is split by two helpers into the whole part and the decimal part,
            // shown in separate views.
            priceTextAmount.setText(AppUtils.trimTwoDigits(thankPrice));
            priceTextPenny.setText(AppUtils.formatDecimalPart(thankPrice));
        }

        // Thank types 1 to 4 each pick an icon and a label. Any other value keeps the layout's
        // default icon.
        if (thanksType == 1) {
            iconImage.setImageResource(R.mipmap.thanks_doc_flower_black_icon);
            iconTextView.setText(R.string.thanks_flower_text);
        } else if (thanksType == 2) {
            iconImage.setImageResource(R.mipmap.thanks_doc_coffee_black_icon);
            iconTextView.setText(R.string.thanks_coffee_text);
        } else if (thanksType == 3) {
            iconImage.setImageResource(R.mipmap.thanks_doc_cake_black_icon);
            iconTextView.setText(R.string.thanks_cake_text);
        } else if (thanksType == 4) {
            iconImage.setImageResource(R.mipmap.thanks_doc_flay_black_icon);
            iconTextView.setText(R.string.thanks_flay_text);
        }

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The empty listener makes the inner panel consume taps, so only taps outside it reach the
        // dismiss listener above.
        out.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 显示获得礼物对话框
     */
    private void showGetGiftDialog() {
        // Cannot be cancelled by the user. It closes itself about 1000 ms later, and any exception
        // from that dismiss is only logged.
        final BaseDialog dialog = new BaseDialog(this, R.style.commonDialogStyleNoBg);
        View view = View.inflate(this, R.layout.consult_detail_get_gift_layout, null);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();

        // 1秒后自动取消.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed runnable already runs on the thread that created the Handler.
                // runOnUiThread then runs it at once if that is the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 取消显示
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, 1000);
    }

    /**
     * 加载详情
     *
     * @param postId 提问ID
     * @param isGift 是否显示礼物
     */
    private void loadDetail(final String postId, final boolean isGift) {
        // Reuses one loading dialog across reloads instead of stacking new ones.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.showLoadingDialog(this);
        } else {
            loadingDialog.show();
        }

        // The version name is sent with its dots removed, so "x.y.z" becomes "xyz".
        String version = AppInfoUtil.getVersionName(this).replace(".", "");
        ApiClient.getInstance(this).loadPostMsgDetail(postId, version, new Callback<InquiryMsgDetailsData>() {
            @Override
            public void onResponse(Call<InquiryMsgDetailsData> call, Response<InquiryMsgDetailsData> response) {
                // A non-2xx response changes no state and only dismisses the loading dialog.
                if (response.isSuccessful()) {
                    InquiryMsgDetailsData detailsData = response.body();
                    com.logging.log.Logger.debug("hcy", "inquiryMsgDetailsData:" + new Gson().toJson(detailsData));
                    // An errorCode that parses to 0 means success. Any other value shows errorMsg
                    // as a toast and clears needRefresh.
                    if (0 == ParseUtils.parseInt(detailsData.errorCode)) {
                        if (isGift) {
                            showGetGiftDialog();
                        }

                        if (enterType == 16) {
                            thankView.setVisibility(View.VISIBLE);
                        }
                        inquiryId = detailsData.id; // 传的时候取这个值
                        thankTargetId = detailsData.thankTargetId;
                        // Kept so the thank flows can pass it on to the next page.
                        thankList = (ArrayList<ThankListData>) detailsData.thankList; // 需要传给下一个页面的感谢列表
                        String replyNum = detailsData.totalReply;
                        // Publishes this post's total reply count, keyed by postId, on the bus.
                        replyCounter.postAccount(postId, replyNum);
                        detailData = detailsData;
                        dataList = detailsData.dataList;
                        if (needRefresh) {
                            needRefresh = false;
                            // Delayed 200 ms so the scroll happens after the adapter has received
                            // the new data below.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setSelection(listView.getBottom());
                                }
                            }, 200);
                        }
                        // The adapter gets the whole detail object, while dataList is kept locally
                        // only for item clicks.
                        adapter.setData(postId, detailData);
                    } else {
                        needRefresh = false;
                        showToast(detailsData.errorMsg);
                    }
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<InquiryMsgDetailsData> call, Throwable t) {
                // On a transport failure it shows a network toast, dismisses the loader and drops
                // any pending scroll-to-bottom.
                showToast(R.string.network_error_text);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                needRefresh = false;
            }
        });
    }

    /**
     * 评论回复
     */
    private void postComment(String msg, String postTypeId, String targetPostId) {

        ApiClient.getInstance(this)
                .replyPostMsg(msg, postTypeId, targetPostId, String.valueOf(0), new Callback<BaseData>() {
                    @Override
                    public void onResponse(Call<BaseData> call, Response<BaseData> response) {
                        if (response.isSuccessful()) {
                            BaseData receiveData = response.body();

                            if (0 == ParseUtils.parseInt(receiveData.errorCode)) {
                                // On success it deletes the draft and queues a reload, then clears
                                // the edit, which goes through the text watcher's blank path.
                                // needRefresh is set before the queued reload runs, so that reload
                                // scrolls to the bottom.
                                replyDraftDb.deleteDraft(replyId);
                                handler.sendEmptyMessage(0);
                                commentEdit.setText("");
                                needRefresh = true;
                                showToast(R.string.send_success_text);
                            } else {
                                // Any server error code is turned into a readable message by
                                // ErrorUtils and shown as a toast.
                                String errorMsg = ErrorUtils.getErrorMessage(receiveData);
                                showToast(errorMsg);
                            }
                        }
                        if (sendDialog != null && sendDialog.isShowing()) {
                            sendDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseData> call, Throwable t) {
                        // Transport failures show the generic network error message instead of a
                        // server message.
                        String errorInfo = ErrorUtils.getCodeMessage(ErrorUtils.NETWORK_ERROR_CODE);
                        showToast(errorInfo);
                        if (sendDialog != null && sendDialog.isShowing()) {
                            sendDialog.dismiss();
                        }
                    }
                });
    }
}
