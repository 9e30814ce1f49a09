/*
 * Shows a timeline list of past assessment results loaded from the server, and keeps each row's
 * reply count current. onCreate connects the list to the inner ConsultAdapter, registers on the
 * shared event bus and requests page 1. loadConsultRooms swaps the response list into consultRooms
 * and notifies the adapter, which reads that same field on every bind. Tapping an item opens a
 * detail screen with the row's id. Tapping a row's inner layout opens a CAT or mMRC detail screen,
 * chosen by the row's content type. An AccountEvent from the bus rewrites the matching row's reply
 * count in place.
 */
package com.dalvizo.copd.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.dalvizo.copd.R;
import com.dalvizo.copd.api.AccountEvent;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.data.ConsultRoomList;
import com.dalvizo.copd.data.ConsultRoomMsgData;
import com.dalvizo.copd.helper.NavigatorHolder;
import com.dalvizo.copd.util.ParseUtils;
import com.dalvizo.copd.widget.CircleImageView;
import com.dalvizo.copd.widget.autolinkview.AutoLinkMode;
import com.dalvizo.copd.widget.autolinkview.AutoLinkTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class CATHistoryActivity extends BaseActivity {
    private ListView listView;
    /**
     * Shared by three parties: the network callback replaces it, the adapter reads it on every
     * bind, and the bus handler edits it. It stays null until the first successful load.
     */
    private List<ConsultRoomList> consultRooms;
    private LinearLayout noDataLayout;
    private ConsultAdapter adapter;
    private String searchKey = "";
    private String searchText = "";
    /**
     * Loaded once in onCreate and applied to the tip and score text of each newly inflated row.
     */
    private Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cat_hsitory);
        // Paired with the unregister in onDestroy, so updateReplyNumberEvent receives
        // AccountEvents while this screen exists.
        NavigatorHolder.getBus().register(this);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/text_otf.otf");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.act_listView);
        adapter = new ConsultAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Before the first load, consultRooms may be null or shorter than position. The
                // catch absorbs that instead of letting the tap crash.
                try {
                    Intent i = new Intent(CATHistoryActivity.this, ConsultDetailActivity.class);
                    i.putExtra("postId", consultRooms.get(position).id);
                    i.putExtra("enterType", 16);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        noDataLayout = (LinearLayout) findViewById(R.id.no_data);
        // Only page 1 is requested, and the result replaces the list instead of being appended to
        // it.
        loadConsultRooms(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NavigatorHolder.getBus().unregister(this);
    }

    @Subscribe
    public void updateReplyNumberEvent(AccountEvent accountEvent) {
        try {
            String account = accountEvent.getPostId();
            String replyNumber = accountEvent.getReplyCount();
            for (int x = 0; x < consultRooms.size(); x++) {
                if (consultRooms.get(x).id.equals(account)) {
                    consultRooms.get(x).totalReply = replyNumber;
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches one row's child views so a recycled row skips the findViewById calls. getView never
     * looks up contentView, so it stays null, and bindConsultView's null check then skips the
     * content text.
     */
    private class ViewHolder {
        public CircleImageView avatarView;
        public AutoLinkTextView contentView;
        public TextView timeView;
        public TextView nicknameView;
        public TextView docTitleView;
        public ImageView timeLinePoint;
        public TextView newReplyView;
        public TextView replyNumberView;
        public View invisibleView;
        public TextView tipsView;
        public TextView scoreView;
        public ImageView assessLevelView;
        public RelativeLayout outLayout;
    }

    /**
     * Every method reads the activity's consultRooms field directly. Calling notifyDataSetChanged
     * after replacing or editing that field is what redraws the rows.
     */
    private class ConsultAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        private ConsultAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // consultRooms is null before the first successful load, so the list shows zero rows.
            if (consultRooms == null) return 0;
            return consultRooms.size() > 0 ? consultRooms.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return consultRooms.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so onItemClick's id argument equals its position.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // 判断视图是否已经被加载过
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.list_act_item, null);
                holder = new ViewHolder();
                // The holder is stored as the tag so the else branch can recover it when the view
                // is recycled.
                convertView.setTag(holder);
                holder.timeLinePoint = (ImageView) convertView.findViewById(R.id.cat_history_time_line_point);
                holder.nicknameView = (TextView) convertView.findViewById(R.id.cat_history_nickname);
                holder.avatarView = (CircleImageView) convertView.findViewById(R.id.cat_history_avatar);
                holder.timeView = (TextView) convertView.findViewById(R.id.cat_history_time);
                holder.docTitleView = (TextView) convertView.findViewById(R.id.cat_history_doc_title);
                holder.newReplyView = (TextView) convertView.findViewById(R.id.cat_history_new_reply_view);
                holder.replyNumberView = (TextView) convertView.findViewById(R.id.cat_history_reply_number_view);
                holder.invisibleView = convertView.findViewById(R.id.cat_history_invisible_view);
                holder.outLayout = (RelativeLayout) convertView.findViewById(R.id.cat_history_out);
                holder.tipsView = (TextView) convertView.findViewById(R.id.cat_history_tips);
                holder.scoreView = (TextView) convertView.findViewById(R.id.cat_history_score);
                // The typeface is applied only at inflation; recycled rows keep it.
                holder.tipsView.setTypeface(typeface);
                holder.scoreView.setTypeface(typeface);
                holder.assessLevelView = (ImageView) convertView.findViewById(R.id.cat_history_assess_level_iv);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // timeLinePoint is passed here, but only bindAssessView sets its image.
            bindConsultView(holder.avatarView, holder.nicknameView, holder.docTitleView, holder.timeView, holder.contentView, holder.replyNumberView, holder.newReplyView, holder.timeLinePoint, holder.invisibleView, position);
            int score = ParseUtils.parseInt(consultRooms.get(position).actScore);
            String assessSummary = consultRooms.get(position).assessSummary;
            // -1 means "no level": an empty assessSummary keeps it, and bindAssessView then hides
            // the badge. Example: assessSummary "2" gives level 2, which shows assess_list_c_tv.
            int assessLevel = -1;
            if (!TextUtils.isEmpty(assessSummary)) {
                assessLevel = ParseUtils.parseInt(assessSummary);
            }
            int contentType = ParseUtils.parseInt(consultRooms.get(position).contentType);

            bindAssessView(holder.outLayout, holder.tipsView, holder.scoreView, holder.timeLinePoint, holder.assessLevelView, score, assessLevel, contentType);
            return convertView;
        }

        /**
         * Styles one row from its content type. Type 10 is a CAT entry whose score falls into four
         * colour bands. Type 11 is an mMRC entry shown with a grade suffix. Other types leave the
         * tip, score, background and point views as they were. The click listener is rebuilt on
         * each bind so it captures this row's score, level and type.
         */
        private void bindAssessView(RelativeLayout outLayout, TextView tipsView, TextView scoreView, ImageView timeLinePoint,
                                    ImageView assessLevelView, final int score, final int assessLevel, final int contentType) {
            // Levels 0 to 3 each pick a badge. A level above 3 makes the badge visible without
            // setting a new image.
            if (assessLevel > -1) {
                assessLevelView.setVisibility(View.VISIBLE);
                if (assessLevel == 0) {
                    assessLevelView.setImageResource(R.mipmap.assess_list_a_tv);
                } else if (assessLevel == 1) {
                    assessLevelView.setImageResource(R.mipmap.assess_list_b_tv);
                } else if (assessLevel == 2) {
                    assessLevelView.setImageResource(R.mipmap.assess_list_c_tv);
                } else if (assessLevel == 3) {
                    assessLevelView.setImageResource(R.mipmap.assess_list_d_tv);
                }
            } else {
                assessLevelView.setVisibility(View.GONE);
            }
            if (contentType == 10) {
                tipsView.setText(R.string.cat_test);
                scoreView.setText(score + "");


                // Example: score 15 takes the second branch, giving cat_item_m_bg and
                // cat_his_item_m. A score of 10 falls in the first band and 31 in the last.
                // Negative scores also land in the first band.
                if (score <= 10) {
                    outLayout.setBackgroundResource(R.drawable.cat_item_s_bg);
                    timeLinePoint.setImageResource(R.mipmap.cat_his_item_s);
                } else if (score > 10 && score <= 20) {
                    outLayout.setBackgroundResource(R.drawable.cat_item_m_bg);
                    timeLinePoint.setImageResource(R.mipmap.cat_his_item_m);

                } else if (score > 20 && score <= 30) {
                    outLayout.setBackgroundResource(R.drawable.cat_item_x_bg);
                    timeLinePoint.setImageResource(R.mipmap.cat_his_item_x);

                } else if (score > 30) {
                    outLayout.setBackgroundResource(R.drawable.cat_item_xl_bg);
                    timeLinePoint.setImageResource(R.mipmap.cat_his_item_xl);

                }
            } else if (contentType == 11) {
                tipsView.setText(R.string.mmrc_test);
                // Example: grade 2 is shown as "2级".
                scoreView.setText(score + "级");
                // Grades 0 and 1 use the s styling and grades 2 to 4 use the x styling. Any other
                // grade sets no background or point image.
                if (score == 0 || score == 1) {
                    outLayout.setBackgroundResource(R.drawable.cat_item_s_bg);
                    timeLinePoint.setImageResource(R.mipmap.cat_his_item_s);

                } else if (score == 2 || score == 3 || score == 4) {
                    outLayout.setBackgroundResource(R.drawable.cat_item_x_bg);
                    timeLinePoint.setImageResource(R.mipmap.cat_his_item_x);
                }
            }
            // For types other than 10 and 11, the listener does nothing when tapped.
            outLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (contentType == 10) {
                        Intent intent = new Intent(context, AssessCatDetailActivity.class);
                        // Both detail screens receive the same two extras under identical keys.
                        intent.putExtra("intent_assess_score", score);
                        intent.putExtra("intent_acute_venture_result_level", assessLevel);
                        startActivity(intent);
                    } else if (contentType == 11) {
                        Intent intent = new Intent(context, AssessMMRCDetailActivity.class);
                        intent.putExtra("intent_assess_score", score);
                        intent.putExtra("intent_acute_venture_result_level", assessLevel);
                        startActivity(intent);
                    }
                }
            });
        }

        /**
         * The avatar, nickname, reply count and time are written on every bind, an empty one as the
         * default avatar or blank text, so a recycled row shows nothing of the item it held before.
         */
        private void bindConsultView(CircleImageView avatarView, TextView nicknameView, TextView docTitleView, TextView timeView, AutoLinkTextView contentView, TextView replyNumberView, TextView newReplyView, ImageView timeLinePoint, View invisibleView, int position) {
            String avatarUrl = consultRooms.get(position).senderPic;
            String content = consultRooms.get(position).content;
            String createTime = consultRooms.get(position).createTime;
            String nickName = consultRooms.get(position).senderName;
            String notifyType = consultRooms.get(position).notifyType;
            String newReplyPersonName = consultRooms.get(position).newReplyPersonName; // 新增回复人名字
            String totalReply = consultRooms.get(position).totalReply; // 回复数量
            // A null or empty count shows blank text. Example: "3" becomes "回复(3)".
            replyNumberView.setText(TextUtils.isEmpty(totalReply) ? "" : "回复(" + totalReply + ")");
            if (!TextUtils.isEmpty(avatarUrl)) {
                // A fixed query suffix is appended to the URL before loading, and the placeholder
                // shows until the image arrives.
                avatarUrl = avatarUrl + "?imageView2/0/h/100/w/100/";
                Picasso.with(context)
                        .load(avatarUrl)
                        .placeholder(R.mipmap.login_account_icon).into(avatarView);

            } else {
                // Cancelling any pending request keeps a load started for this view's previous row
                // from landing after the default avatar is set.
                Picasso.with(context).cancelRequest(avatarView);
                avatarView.setImageResource(R.mipmap.login_account_icon);
            }
            nicknameView.setText(nickName);

            if (!TextUtils.isEmpty(content) && contentView != null) {
                contentView.setUrlModeColor(ContextCompat.getColor(context,
                        R.color.other_web_url_text_color));
                // Link modes are cleared and URL mode added before the text is set, so the text is
                // parsed with URL mode.
                contentView.clearAutoLinkModes();

                contentView.addAutoLinkMode(AutoLinkMode.MODE_URL);
                contentView
                        .setAutoLinkText(content);
            }

            timeView.setText(createTime);
            invisibleView.setVisibility(position == 0 ? View.VISIBLE : View.GONE); // 隐藏后面的时间轴中的某一个小时光标
        }
    }

    /**
     * Fetches one page, passing a fixed second argument of "11". On HTTP success with a body
     * errorCode that parses to 0, the page replaces consultRooms wholesale and the list redraws.
     * Any other errorCode or HTTP status leaves the list unchanged with no message. Only a call
     * failure shows the network error toast.
     */
    private void loadConsultRooms(int pageNo) {
        ApiClient.getInstance(this).loadConsultRoomMsgs(String.valueOf(pageNo), String.valueOf(11), new Callback<ConsultRoomMsgData>() {
            @Override
            public void onResponse(Call<ConsultRoomMsgData> call, Response<ConsultRoomMsgData> response) {
                if (response.isSuccessful()) {
                    ConsultRoomMsgData mData = response.body();
                    int errorCode = ParseUtils.parseInt(mData.errorCode);
                    com.logging.log.Logger.debug("errorCode is " + errorCode);
                    if (errorCode == 0) {
                        consultRooms = mData.dataList;
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<ConsultRoomMsgData> call, Throwable throwable) {
                showToast(R.string.network_error_text);
            }
        });
    }
}
