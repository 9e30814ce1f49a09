/*
 * Feeds a list view with consultation room entries, choosing one of six row layouts from each
 * entry's numeric content type. getItemViewType maps the content type to a layout index. getView
 * inflates or reuses a row and its holder for that index. bindCommon then fills the avatar, name,
 * doctor title, time, reply count, read marker and optional linked text that every layout shares,
 * before the type-specific part is bound. Video, sent-item, article and assessment rows wire click
 * handlers that read the entry again at click time and pass it on to OnConsultActionListener or
 * DialogUtils.
 */
package com.dalvizo.copd.consult;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.audio.AudioPlayView;
import com.dalvizo.copd.data.ConsultRoomList;
import com.dalvizo.copd.util.DialogUtils;
import com.dalvizo.copd.util.ImageGridUtils;
import com.dalvizo.copd.util.NetworkUtils;
import com.dalvizo.copd.util.ParseUtils;
import com.dalvizo.copd.util.PicUrlParser;
import com.dalvizo.copd.view.PicItem;
import com.dalvizo.copd.widget.CircleImageView;
import com.dalvizo.copd.widget.NineGridlayout;
import com.dalvizo.copd.widget.autolinkview.AutoLinkMode;
import com.dalvizo.copd.widget.autolinkview.AutoLinkTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Row adapter for consultation entries. The list it shows is held by reference and replaced only
 * through setItems, so each read by position sees the caller's list as it is at that moment.
 */
public class ConsultRoomAdapter extends BaseAdapter {

    /**
     * Starts as an empty list so getCount returns 0 before setItems is called.
     */
    private List<ConsultRoomList> items = new ArrayList<ConsultRoomList>();
    private Context context;
    private OnConsultActionListener listener;
    /**
     * Loaded once per adapter from the asset font file and applied only to the assessment tips and
     * score text when those rows are first inflated.
     */
    private Typeface typeface;
    private LayoutInflater inflater;

    /**
     * Stores the given list itself rather than a copy and asks the list view to rebind, so rows
     * bound after the caller changes that list show the changed data.
     */
    public void setItems(List<ConsultRoomList> items){
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Both arguments are kept for the adapter's lifetime: context feeds inflation, colors, Picasso
     * and dialogs, and the listener receives every forwarded click without a null check.
     */
    public ConsultRoomAdapter(Context context, OnConsultActionListener listener) {
        this.context = context;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/text_otf.otf");
    }

    @Override
    public int getCount() {
        // Reads the size of whatever list setItems last stored.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // 根据内容类型选择布局
        if (items != null && items.size() > 0){
            int type = ParseUtils.toInt(items.get(position).contentType);
            if (type == 3){
                return 2;
            } else if (type == 4){
                return 1;
            } else if (type == 6){
                return 4;
            } else if (type == 7){
                return 3;
            } else if (type == 8){
                return 3;
            } else if (type == 9){
                return 4;
            } else if (type == 10){
                return 5;
            } else if (type == 11){
                return 5;
            }
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 6;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The type chosen here decides both which layout to inflate and which holder cast is valid
        // when a recycled row arrives.
        int type = getItemViewType(position);
        View view = convertView;
        TextImageHolder holder = null;
        AudioHolder audioHolder = null;
        VideoHolder videoHolder = null;
        ActHolder actHolder = null;
        SendVideoHolder sendVideoHolder = null;
        ArticleHolder articleHolder = null;
        // A fresh row is inflated without a parent, so the layout root's own layout parameters are
        // not applied. The holder is attached as the tag, and every child view is looked up once
        // here so that rebinding needs no further lookups.
        if (view == null){
            switch (type){
                case 0:
                    view = inflater.inflate(R.layout.consult_my_item, null);
                    holder = new TextImageHolder();
                    view.setTag(holder);
                    holder.timeLinePoint = (ImageView) view.findViewById(R.id.consult_room_time_line_point);
                    holder.nickname = (TextView) view.findViewById(R.id.consult_room_nickname);
                    holder.avatar = (CircleImageView) view.findViewById(R.id.consult_room_avatar);
                    holder.content = (AutoLinkTextView) view.findViewById(R.id.consult_room_content);
                    holder.timeText = (TextView) view.findViewById(R.id.consult_room_time);
                    holder.docTitle = (TextView) view.findViewById(R.id.consult_room_doc_title);
                    holder.gridLayout = (NineGridlayout) view.findViewById(R.id.consult_room_nineGrid);
                    holder.newReplyView = (TextView) view.findViewById(R.id.consult_room_new_reply_view);
                    holder.replyNumber = (TextView) view.findViewById(R.id.consult_room_reply_number_view);
                    holder.invisibleView = view.findViewById(R.id.consult_room_invisible_view);
                    break;
                case 1:
                    // The audio layout has no linked text view, which is why bindCommon later
                    // receives null for content.
                    view = inflater.inflate(R.layout.consult_audio_item, null);
                    audioHolder = new AudioHolder();
                    view.setTag(audioHolder);
                    audioHolder.timeLinePoint = (ImageView) view.findViewById(R.id.consult_audio_room_time_line_point);
                    audioHolder.nickname = (TextView) view.findViewById(R.id.consult_audio_room_nickname);
                    audioHolder.avatar = (CircleImageView) view.findViewById(R.id.consult_audio_room_avatar);
                    audioHolder.timeText = (TextView) view.findViewById(R.id.consult_audio_room_time);
                    audioHolder.docTitle = (TextView) view.findViewById(R.id.consult_audio_room_doc_title);
                    audioHolder.newReplyView = (TextView) view.findViewById(R.id.consult_audio_room_new_reply_view);
                    audioHolder.replyNumber = (TextView) view.findViewById(R.id.consult_audio_room_reply_number_view);
                    audioHolder.player = (AudioPlayView) view.findViewById(R.id.consult_audio_play);
                    audioHolder.invisibleView = view.findViewById(R.id.consult_audio_room_invisible_view);
                    break;
                case 2:
                    view = inflater.inflate(R.layout.consult_video_item, null);
                    videoHolder = new VideoHolder();
                    view.setTag(videoHolder);
                    videoHolder.timeLinePoint = (ImageView) view.findViewById(R.id.consult_video_room_time_line_point);
                    videoHolder.nickname = (TextView) view.findViewById(R.id.consult_video_room_nickname);
                    videoHolder.avatar = (CircleImageView) view.findViewById(R.id.consult_video_room_avatar);
                    videoHolder.content = (AutoLinkTextView) view.findViewById(R.id.consult_video_room_content);
                    videoHolder.timeText = (TextView) view.findViewById(R.id.consult_video_room_time);
                    videoHolder.docTitle = (TextView) view.findViewById(R.id.consult_video_room_doc_title);
                    videoHolder.newReplyView = (TextView) view.findViewById(R.id.consult_video_room_new_reply_view);
                    videoHolder.replyNumber = (TextView) view.findViewById(R.id.consult_video_room_reply_number_view);
                    videoHolder.img = (ImageView) view.findViewById(R.id.consult_video_room_img);
                    videoHolder.invisibleView = view.findViewById(R.id.consult_video_room_invisible_view);
                    break;
                case 3:
                    view = inflater.inflate(R.layout.consult_send_video_item, null);
                    sendVideoHolder = new SendVideoHolder();
                    view.setTag(sendVideoHolder);
                    sendVideoHolder.timeLinePoint = (ImageView) view.findViewById(R.id.consult_send_video_room_time_line_point);
                    sendVideoHolder.nickname = (TextView) view.findViewById(R.id.consult_send_video_room_nickname);
                    sendVideoHolder.avatar = (CircleImageView) view.findViewById(R.id.consult_send_video_room_avatar);
                    sendVideoHolder.timeText = (TextView) view.findViewById(R.id.consult_send_video_room_time);
                    sendVideoHolder.docTitle = (TextView) view.findViewById(R.id.consult_send_video_room_doc_title);
                    sendVideoHolder.newReplyView = (TextView) view.findViewById(R.id.consult_send_video_room_new_reply_view);
                    sendVideoHolder.replyNumber = (TextView) view.findViewById(R.id.consult_send_video_room_reply_number_view);
                    sendVideoHolder.content = (AutoLinkTextView) view.findViewById(R.id.consult_send_video_room_content);
                    sendVideoHolder.outLayout = (RelativeLayout) view.findViewById(R.id.consult_send_video_room_out);
                    sendVideoHolder.status = (TextView) view.findViewById(R.id.consult_send_video_status);
                    sendVideoHolder.invisibleView = view.findViewById(R.id.consult_send_video_room_invisible_view);
                    sendVideoHolder.tips = (TextView) view.findViewById(R.id.consult_send_video_tips);
                    sendVideoHolder.img = (ImageView) view.findViewById(R.id.consult_send_video_img);
                    break;
                case 4:
                    view = inflater.inflate(R.layout.consult_send_article_item, null);
                    articleHolder = new ArticleHolder();
                    view.setTag(articleHolder);
                    articleHolder.timeLinePoint = (ImageView) view.findViewById(R.id.consult_send_article_room_time_line_point);
                    articleHolder.nickname = (TextView) view.findViewById(R.id.consult_send_article_room_nickname);
                    articleHolder.avatar = (CircleImageView) view.findViewById(R.id.consult_send_article_room_avatar);
                    articleHolder.timeText = (TextView) view.findViewById(R.id.consult_send_article_room_time);
                    articleHolder.docTitle = (TextView) view.findViewById(R.id.consult_send_article_room_doc_title);
                    articleHolder.newReplyView = (TextView) view.findViewById(R.id.consult_send_article_room_new_reply_view);
                    articleHolder.replyNumber = (TextView) view.findViewById(R.id.consult_send_article_room_reply_number_view);
                    articleHolder.content = (AutoLinkTextView) view.findViewById(R.id.consult_send_article_room_content);
                    articleHolder.title = (TextView) view.findViewById(R.id.consult_send_article_title);
                    articleHolder.desc = (TextView) view.findViewById(R.id.consult_send_article_desc);
                    articleHolder.img = (ImageView) view.findViewById(R.id.consult_send_article_img);
                    articleHolder.outLayout = (RelativeLayout) view.findViewById(R.id.consult_send_article_room_out);
                    articleHolder.invisibleView = view.findViewById(R.id.consult_send_article_room_invisible_view);
                    break;
                case 5:
                    // ActHolder.content is never looked up, so it stays null and bindCommon skips
                    // the text for assessment rows.
                    view = inflater.inflate(R.layout.consult_act_item, null);
                    actHolder = new ActHolder();
                    view.setTag(actHolder);
                    actHolder.timeLinePoint = (ImageView) view.findViewById(R.id.consult_act_room_time_line_point);
                    actHolder.nickname = (TextView) view.findViewById(R.id.consult_act_room_nickname);
                    actHolder.avatar = (CircleImageView) view.findViewById(R.id.consult_act_room_avatar);
                    actHolder.timeText = (TextView) view.findViewById(R.id.consult_act_room_time);
                    actHolder.docTitle = (TextView) view.findViewById(R.id.consult_act_room_doc_title);
                    actHolder.newReplyView = (TextView) view.findViewById(R.id.consult_act_room_new_reply_view);
                    actHolder.replyNumber = (TextView) view.findViewById(R.id.consult_act_room_reply_number_view);
                    actHolder.invisibleView = view.findViewById(R.id.consult_act_room_invisible_view);
                    actHolder.outLayout = (RelativeLayout) view.findViewById(R.id.consult_act_room_out);
                    actHolder.tipsText = (TextView) view.findViewById(R.id.consult_act_tips);
                    actHolder.scoreText = (TextView) view.findViewById(R.id.consult_act_score);
                    actHolder.levelIcon = (ImageView) view.findViewById(R.id.consult_act_level_iv);
                    // The asset typeface is set only at inflation; recycled assessment rows keep
                    // it because they always come from this same layout.
                    actHolder.tipsText.setTypeface(typeface);
                    actHolder.scoreText.setTypeface(typeface);
                    break;
            }
        } else {
            // A recycled row carries the holder created for the same view type, so casting the tag
            // by type matches what was stored at inflation.
            switch (type){
                case 0:
                    holder = (TextImageHolder) view.getTag();
                    break;
                case 1:
                    audioHolder = (AudioHolder) view.getTag();
                    break;
                case 2:
                    videoHolder = (VideoHolder) view.getTag();
                    break;
                case 3:
                    sendVideoHolder = (SendVideoHolder) view.getTag();
                    break;
                case 4:
                    articleHolder = (ArticleHolder) view.getTag();
                    break;
                case 5:
                    actHolder = (ActHolder) view.getTag();
                    break;
            }
        }

        switch (type){
            case 0:
                // Pictures come from parsing the entry's picUrls string. An empty result hides the
                // grid, so a recycled row does not show the previous entry's images.
                bindCommon(holder.avatar, holder.nickname, holder.docTitle, holder.timeText, holder.content, holder.replyNumber, holder.newReplyView, holder.timeLinePoint, holder.invisibleView, position);
                List<PicItem> picList = PicUrlParser.parse(items.get(position).picUrls);
                if (picList.size() > 0){
                    holder.gridLayout.setVisibility(View.VISIBLE);
                    ImageGridUtils.setImages(context, holder.gridLayout, picList);
                } else {
                    holder.gridLayout.setVisibility(View.GONE);
                }
                break;
            case 1:
                bindCommon(audioHolder.avatar, audioHolder.nickname, audioHolder.docTitle, audioHolder.timeText, null, audioHolder.replyNumber, audioHolder.newReplyView, audioHolder.timeLinePoint, audioHolder.invisibleView, position);
                // The audio length string is parsed to an int and handed, with the URL, to the
                // player view on every bind.
                audioHolder.player.play(items.get(position).audioUrl, ParseUtils.toInt(items.get(position).audioLength));
                break;
            case 2:
                bindCommon(videoHolder.avatar, videoHolder.nickname, videoHolder.docTitle, videoHolder.timeText, videoHolder.content, videoHolder.replyNumber, videoHolder.newReplyView, videoHolder.timeLinePoint, videoHolder.invisibleView, position);
                String videoPic = items.get(position).videoPic;
                // With no preview picture, Picasso still loads the placeholder color, which
                // replaces any image left from a recycled row.
                if (!TextUtils.isEmpty(videoPic)){
                    Picasso.with(context).load(videoPic).placeholder(R.color.invalidate_color).into(videoHolder.img);
                } else {
                    Picasso.with(context).load(R.color.invalidate_color).placeholder(R.color.invalidate_color).into(videoHolder.img);
                }

                // The handler captures position and reads the entry at click time. Off wifi, the
                // user is shown a dialog with the URL and preview; on wifi, the listener gets them
                // directly.
                videoHolder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = items.get(position).videoUrl;
                        String imgUrl = items.get(position).videoPic;
                        if (!NetworkUtils.isWifiConnected(context)){
                            DialogUtils.showPlayVideoDialog(context, url, imgUrl);
                        } else {
                            listener.onVideoClick(url, imgUrl);
                        }
                    }
                });
                break;
            case 3:
                bindCommon(sendVideoHolder.avatar, sendVideoHolder.nickname, sendVideoHolder.docTitle, sendVideoHolder.timeText, sendVideoHolder.content, sendVideoHolder.replyNumber, sendVideoHolder.newReplyView, sendVideoHolder.timeLinePoint, sendVideoHolder.invisibleView, position);
                // isComplete and contentType are fixed when the row is bound and captured by the
                // click handler, while id is read again from the list on each click.
                final int isComplete = ParseUtils.toInt(items.get(position).isComplete);
                final int contentType = ParseUtils.toInt(items.get(position).contentType);
                // Types 7 and 8 pick a different icon and tip text on the same layout;
                // getItemViewType sends only these two types to this layout.
                if (contentType == 7){
                    sendVideoHolder.img.setImageResource(R.mipmap.send_video_icon);
                    sendVideoHolder.tips.setText(R.string.send_video_tips_text);
                } else if (contentType == 8){
                    sendVideoHolder.img.setImageResource(R.mipmap.send_act_icon);
                    sendVideoHolder.tips.setText(R.string.send_act_tips_text);
                }
                // Only the value 1 counts as complete; any other parsed value shows the unfinished
                // text and color.
                if (isComplete == 1){
                    sendVideoHolder.status.setText(R.string.complete_text);
                    sendVideoHolder.status.setTextColor(ContextCompat.getColor(context, R.color.send_video_or_act_finish_color));
                } else {
                    sendVideoHolder.status.setText(R.string.no_complete_text);
                    sendVideoHolder.status.setTextColor(ContextCompat.getColor(context, R.color.send_video_or_act_no_finish_color));
                }
                sendVideoHolder.outLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String id = items.get(position).id;
                        // An empty id makes the click do nothing.
                        if (TextUtils.isEmpty(id)){
                            return;
                        }
                        // Completed entries open the record through DialogUtils, while unfinished
                        // ones go to the listener with their type and id.
                        if (isComplete == 1){
                            DialogUtils.openCompletedRecord(context, id, contentType);
                        } else {
                            listener.onSendVideoClick(contentType, id);
                        }
                    }
                });
                break;
            case 4:
                bindCommon(articleHolder.avatar, articleHolder.nickname, articleHolder.docTitle, articleHolder.timeText, articleHolder.content, articleHolder.replyNumber, articleHolder.newReplyView, articleHolder.timeLinePoint, articleHolder.invisibleView, position);
                // Type 6 reads the lession fields and type 9 the wiki fields. Title, description
                // and image are each applied only when non-empty, so an empty one leaves that view
                // as it was.
                final int articleType = ParseUtils.toInt(items.get(position).contentType);
                String title = "";
                String desc = "";
                String imgUrl = "";
                if (articleType == 6){
                    title = items.get(position).lessionVideoTitle;
                    desc = items.get(position).lessionVideoDesc;
                    imgUrl = items.get(position).lessionPreImg;
                } else if (articleType == 9){
                    title = items.get(position).wikiTitle;
                    desc = items.get(position).wikiSimpleDesc;
                    imgUrl = items.get(position).wikiPreImg;
                }
                if (!TextUtils.isEmpty(title)){
                    articleHolder.title.setText(title);
                }
                if (!TextUtils.isEmpty(desc)){
                    articleHolder.desc.setText(desc);
                }
                if (!TextUtils.isEmpty(imgUrl)){
                    Picasso.with(context).load(imgUrl).placeholder(R.color.invalidate_color).into(articleHolder.img);
                }
                // The click passes on the type, URL and id. A NullPointerException raised while
                // reading the entry or calling the listener is caught and printed, leaving the
                // click without further effect.
                articleHolder.outLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (articleType == 6){
                            try {
                                //处理空指针错误
                                String url = items.get(position).lessionUrl;
                                listener.onArticleClick(articleType, url, items.get(position).id);
                            } catch (NullPointerException e){
                                e.printStackTrace();
                            }
                        } else if (articleType == 9){
                            try {
                                //处理空指针错误
                                String url = items.get(position).wikiUrl;
                                listener.onArticleClick(articleType, url, items.get(position).id);
                            } catch (NullPointerException e){
                                e.printStackTrace();
                            }
                        }
                    }
                });
                break;
            case 5:
                bindCommon(actHolder.avatar, actHolder.nickname, actHolder.docTitle, actHolder.timeText, actHolder.content, actHolder.replyNumber, actHolder.newReplyView, actHolder.timeLinePoint, actHolder.invisibleView, position);
                // Score and type are parsed from the entry. The level stays -1 when assessSummary
                // is empty, which bindActScore treats as a signal to hide the level icon.
                int actScore = ParseUtils.toInt(items.get(position).actScore);
                int assessType = ParseUtils.toInt(items.get(position).contentType);
                String levelStr = items.get(position).assessSummary;
                int level = -1;
                if (!TextUtils.isEmpty(levelStr)){
                    level = ParseUtils.toInt(levelStr);
                }
                bindActScore(actHolder.outLayout, actHolder.tipsText, actHolder.scoreText, actHolder.levelIcon, actScore, assessType, level);
                // The click handler parses assessSummary directly, without the empty check used
                // above, so the level it passes on comes straight from ParseUtils.toInt.
                actHolder.outLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAssessClick(ParseUtils.toInt(items.get(position).contentType),
                                ParseUtils.toInt(items.get(position).actScore),
                                ParseUtils.toInt(items.get(position).assessSummary));
                    }
                });
                break;
        }

        return view;
    }

    /**
     * Levels 0 to 3 each pick one icon, any negative level hides it, and a level above 3 leaves
     * the icon visible with its current image. Only content types 10 and 11 set text and
     * background; for any other type, the tips, score and background keep what the row last held.
     */
    private void bindActScore(RelativeLayout outLayout, TextView tipsText, TextView scoreText, ImageView levelIv, int score, int contentType, int level) {
        if (level > -1){
            levelIv.setVisibility(View.VISIBLE);
            if (level == 0){
                levelIv.setImageResource(R.mipmap.assess_list_a_tv);
            } else if (level == 1){
                levelIv.setImageResource(R.mipmap.assess_list_b_tv);
            } else if (level == 2){
                levelIv.setImageResource(R.mipmap.assess_list_c_tv);
            } else if (level == 3){
                levelIv.setImageResource(R.mipmap.assess_list_d_tv);
            }
        } else {
            levelIv.setVisibility(View.GONE);
        }
        if (contentType == 10){
            // cat评估
            tipsText.setText(R.string.cat_test);
            scoreText.setText(score + "");
            // Ranges include their upper bound: 10 gets the s background, 20 gets m, 30 gets x,
            // and 31 or more gets xl. For example, a score of 25 falls in 21 to 30 and gets the x
            // background, and negative scores fall in the first range.
            if (score <= 10){
                outLayout.setBackgroundResource(R.drawable.cat_item_s_bg);
            } else if (score > 10 && score <= 20){
                outLayout.setBackgroundResource(R.drawable.cat_item_m_bg);
            } else if (score > 20 && score <= 30){
                outLayout.setBackgroundResource(R.drawable.cat_item_x_bg);
            } else if (score > 30){
                outLayout.setBackgroundResource(R.drawable.cat_item_xl_bg);
            }
        } else if (contentType == 11){
            // mmrc评估
            tipsText.setText(R.string.mmrc_test);
            // The score is shown with a 级 suffix, for example 2 becomes 2级.
            scoreText.setText(score + "级");
            // Scores 0 or 1 use the s background and 2 to 4 the x background. Any other score sets
            // no background, so the row keeps whatever background it had.
            if (score == 0 || score == 1){
                outLayout.setBackgroundResource(R.drawable.cat_item_s_bg);
            } else if (score == 2 || score == 3 || score == 4){
                outLayout.setBackgroundResource(R.drawable.cat_item_x_bg);
            }
        }
    }

    /**
     * Fills the parts every layout shares from the entry at position. The read marker and doctor
     * title are always set. Reply count, avatar, nickname, linked text and time are each set only
     * when their string is non-empty; otherwise the view keeps its current content. content may be
     * null for layouts without a text view.
     */
    private void bindCommon(CircleImageView avatar,
                            TextView nickname,
                            TextView docTitle,
                            TextView timeText,
                            AutoLinkTextView content,
                            TextView replyNumber,
                            TextView newReplyView,
                            ImageView timeLinePoint,
                            View invisibleView,
                            int position) {
        String senderPic = items.get(position).senderPic;
        String contentStr = items.get(position).content;
        String createTime = items.get(position).createTime;
        String senderName = items.get(position).senderName;
        String notifyType = items.get(position).notifyType;
        String newReplyPersonName = items.get(position).newReplyPersonName;
        String totalReply = items.get(position).totalReply;
        int senderType = ParseUtils.toInt(items.get(position).senderType);
        String doctorTitle = items.get(position).doctorTitle;

        bindReadState(newReplyView, timeLinePoint, ParseUtils.toInt(notifyType), newReplyPersonName);

        bindDoctorTitle(docTitle, senderType, doctorTitle);

        // The raw reply count string is wrapped as 回复(n), so "3" becomes 回复(3).
        if (!TextUtils.isEmpty(totalReply)){
            replyNumber.setText("回复(" + totalReply + ")");
        }

        if (!TextUtils.isEmpty(senderPic)){
            // A fixed query suffix asking for height and width 100 is appended to the avatar URL,
            // and the account icon shows until the load finishes.
            String url = senderPic + "?imageView2/0/h/100/w/100/";
            Picasso.with(context).load(url).placeholder(R.mipmap.login_account_icon).into(avatar);
        }

        if (!TextUtils.isEmpty(senderName)){
            nickname.setText(senderName);
        }

        if (!TextUtils.isEmpty(contentStr) && content != null){
            // Link modes are cleared and only URL mode is added before the text is set, so each
            // bind starts from a single known mode.
            content.setUrlModeColor(ContextCompat.getColor(context, R.color.other_web_url_text_color));
            content.clearAutoLinkModes();
            content.addAutoLinkMode(AutoLinkMode.MODE_URL);
            content.setAutoLinkText(contentStr);
        }

        if (!TextUtils.isEmpty(createTime)){
            timeText.setText(createTime);
        }

        // This extra view is shown only for the first row and hidden for all others.
        invisibleView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The title shows only for sender types 2 and 3 with a non-empty title; type 1, any other
     * type, or an empty title hides it. Visibility is changed only when it differs from the wanted
     * state.
     */
    private void bindDoctorTitle(TextView docTitle, int senderType, String doctorTitle) {
        if (senderType == 1){
            if (docTitle.getVisibility() == View.VISIBLE){
                docTitle.setVisibility(View.GONE);
            }
        } else if (senderType == 2 || senderType == 3){
            if (!TextUtils.isEmpty(doctorTitle)){
                if (docTitle.getVisibility() == View.GONE){
                    docTitle.setVisibility(View.VISIBLE);
                }
                docTitle.setText(doctorTitle);
            } else {
                if (docTitle.getVisibility() == View.VISIBLE){
                    docTitle.setVisibility(View.GONE);
                }
            }
        } else {
            if (docTitle.getVisibility() == View.VISIBLE){
                docTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Type 0 and any unknown type show the read marker, while types 1 and 2 show the unread
     * marker. The reply banner appears only for type 1 with a name, and is hidden in every other
     * case.
     */
    private void bindReadState(TextView newReplyView, ImageView timeLinePoint, int notifyType, String newReplyPersonName) {
        switch (notifyType){
            case 0:
                if (newReplyView.getVisibility() == View.VISIBLE){
                    newReplyView.setVisibility(View.GONE);
                }
                timeLinePoint.setImageResource(R.mipmap.consult_room_read_icon);
                break;
            case 1:
                timeLinePoint.setImageResource(R.mipmap.consult_room_no_read_icon);
                if (!TextUtils.isEmpty(newReplyPersonName)){
                    if (newReplyView.getVisibility() == View.GONE){
                        newReplyView.setVisibility(View.VISIBLE);
                    }
                    // htmlEncode escapes the name so characters such as < in it are shown as text
                    // instead of being parsed as markup by Html.fromHtml; the name and the 有新回复
                    // suffix get separate font colors.
                    newReplyView.setText(Html.fromHtml("<font color='#FF606987'>" + TextUtils.htmlEncode(newReplyPersonName) + "</font>" + "<font color='#07A3FF'> 有新回复</font>"));
                } else {
                    if (newReplyView.getVisibility() == View.VISIBLE){
                        newReplyView.setVisibility(View.GONE);
                    }
                }
                break;
            case 2:
                timeLinePoint.setImageResource(R.mipmap.consult_room_no_read_icon);
                if (newReplyView.getVisibility() == View.VISIBLE){
                    newReplyView.setVisibility(View.GONE);
                }
                break;
            default:
                timeLinePoint.setImageResource(R.mipmap.consult_room_read_icon);
                if (newReplyView.getVisibility() == View.VISIBLE){
                    newReplyView.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Text and picture row: the shared fields plus the picture grid and the linked text.
     */
    private class TextImageHolder extends BaseHolder {
        public NineGridlayout gridLayout;
        public AutoLinkTextView content;
    }

    /**
     * Video row: the shared fields plus the preview image and the linked text.
     */
    private class VideoHolder extends BaseHolder{
        public ImageView img;
        public AutoLinkTextView content;
    }

    /**
     * Assessment row; content is declared but not looked up, so it stays null.
     */
    private class ActHolder extends BaseHolder{
        public RelativeLayout outLayout;
        public TextView tipsText;
        public TextView scoreText;
        public AutoLinkTextView content;
        public ImageView levelIcon;
    }

    /**
     * Shared by content types 7 and 8, which differ only in icon and tip text.
     */
    private class SendVideoHolder extends BaseHolder{
        public TextView status;
        public RelativeLayout outLayout;
        public AutoLinkTextView content;
        public ImageView img;
        public TextView tips;
    }

    /**
     * Shared by content types 6 and 9, which read title, description and image from different
     * entry fields.
     */
    private class ArticleHolder extends BaseHolder{
        public TextView title;
        public TextView desc;
        public ImageView img;
        public RelativeLayout outLayout;
        public AutoLinkTextView content;
    }

    /**
     * Audio row adds only the player and has no linked text view.
     */
    private class AudioHolder extends BaseHolder{
        public AudioPlayView player;
    }

    /**
     * Fields every row layout has, so bindCommon can fill any holder the same way.
     */
    private class BaseHolder{
        public CircleImageView avatar;
        public TextView nickname;
        public TextView newReplyView;
        public TextView timeText;
        public ImageView timeLinePoint;
        public View invisibleView;
        public TextView replyNumber;
        public TextView docTitle;
    }

    /**
     * Implemented by the host to handle the clicks the adapter does not resolve itself;
     * onAssessClick receives type, score and level as parsed at click time.
     */
    public interface OnConsultActionListener{
        void onVideoClick(String url, String imgUrl);
        void onAssessClick(int type, int score, int level);
        void onSendVideoClick(int type, String id);
        void onArticleClick(int type, String url, String id);
    }

}
