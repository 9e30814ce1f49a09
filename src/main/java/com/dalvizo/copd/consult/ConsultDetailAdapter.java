/*
 * Shows one consultation thread in a list: row 0 is the original message, and each later row is
 * one reply from detailData.dataList. setData stores the data and asks the list to redraw.
 * getCount reports nothing until data has been set, and then reports the replies plus one.
 * getItemViewType picks one of nine layouts for each row: row 0 by the message's contentType, the
 * others by each reply's replyContentType and thankType. getView inflates that layout the first
 * time, keeps its views in a holder stored as the view's tag, and on reuse reads the holder back
 * before binding. Header clicks go out through ConsultActionListener or start screens directly,
 * and bindSenderHeader, bindCommentClick, bindTextSelect and bindActAssess hold the binding steps
 * that several row types share.
 */
package com.dalvizo.copd.consult;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalvizo.copd.R;
import com.dalvizo.copd.audio.AudioPlayView;
import com.dalvizo.copd.data.InquiryDetailDataList;
import com.dalvizo.copd.data.InquiryMsgDetailsData;
import com.dalvizo.copd.util.ImageGridUtils;
import com.dalvizo.copd.util.ParseUtils;
import com.dalvizo.copd.util.PicUrlParser;
import com.dalvizo.copd.util.DialogUtils;
import com.dalvizo.copd.util.callback.TextCallback;
import com.dalvizo.copd.util.textselect.TextSelectHelper;
import com.dalvizo.copd.view.PicItem;
import com.dalvizo.copd.ui.OtherWebContentActivity;
import com.dalvizo.copd.ui.VideoPreviewActivity;
import com.dalvizo.copd.ui.WikiPreViewWebActivity;
import com.dalvizo.copd.widget.CircleImageView;
import com.dalvizo.copd.widget.NineGridlayout;
import com.dalvizo.copd.widget.autolinkview.AutoLinkMode;
import com.dalvizo.copd.widget.autolinkview.AutoLinkTextView;
import com.dalvizo.copd.widget.autolinkview.OnAutoLinkClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A BaseAdapter with mixed row layouts; the view-type methods must agree with the holder casts in
 * getView so that reused rows get the right holder.
 */
public class ConsultDetailAdapter extends BaseAdapter {

    /**
     * Receives the clicks forwarded from the header row; it stays null until setListener is
     * called.
     */
    private ConsultActionListener listener;

    public void setListener(ConsultActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks fired from row 0. contentType holds the same parsed values that getItemViewType
     * switches on, for example 7 or 8 for onSendIncomplete and 10 or 11 for onActClick.
     */
    public interface ConsultActionListener {
        /*
         * 点击评论图片
         */
        public void onCommentImageClick();

        /*
         * 点击未完成的视频或测评
         */
        public void onSendIncomplete(int contentType, String consultId);

        /*
         * 点击视频
         */
        public void onVideoClick();

        /*
         * 点击测评内容
         * contentType:内容类型，10表示CAT，11表示mMRC
         * actScore:测评分数
         * assessLevel:评估等级
         */
        public void onActClick(int contentType, int actScore, int assessLevel);
    }

    /**
     * The nine row-type constants use the values 0 to 8 with no gaps. ListView needs every value
     * from getItemViewType to lie in 0 to getViewTypeCount() - 1, so a new type needs a new value
     * and a larger count.
     */
    private static final int TYPE_COMMENT_DEFAULT = 0;
    private static final int TYPE_SENDER_HEADER = 1;
    private static final int TYPE_COMMENT_AUDIO = 7;
    private static final int TYPE_COMMENT_THANK = 8;
    private static final int TYPE_AUDIO_IMAGE = 2;
    private static final int TYPE_VIDEO_IMAGE = 3;
    private static final int TYPE_SEND_VIDEO_ACT = 4;
    private static final int TYPE_SEND_ARTICLE_VIDEO_WIKI = 5;
    private static final int TYPE_SEND_ACT_ALL = 6;

    /**
     * Created once in the constructor from an asset font, and applied only to the tips and score
     * text of the assessment header when that layout is inflated.
     */
    private Typeface typeface;
    /**
     * Starts as an empty list, so getCount can call size() before any data arrives. setData swaps
     * in detailData.dataList by reference instead of copying it.
     */
    private List<InquiryDetailDataList> dataList = new ArrayList<InquiryDetailDataList>();
    /**
     * Recomputed on every getCount call; nothing else in this class reads it.
     */
    private int itemCount;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Stays null until setData gets a non-null value. While it is null, getCount returns 0, so the
     * list never asks for rows that would read it.
     */
    private InquiryMsgDetailsData detailData;
    /**
     * Passed to the video, wiki and completed-record screens and to onSendIncomplete. An empty
     * value blocks the click on the send-video-or-assessment box.
     */
    private String consultId;

    /**
     * Keeps the context for inflating layouts, loading images, reading colours and starting
     * activities. The asset font is loaded here once instead of once per row.
     */
    public ConsultDetailAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        typeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/text_otf.otf");
    }

    /**
     * consultId is updated even when detailData is null. A null detailData leaves the earlier data
     * in place and does not redraw the list.
     */
    public void setData(String consultId, InquiryMsgDetailsData detailData) {
        this.consultId = consultId;
        if (detailData != null) {
            this.detailData = detailData;
            dataList = detailData.dataList;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // No header exists before data arrives, so the list stays empty.
        if (detailData == null) {
            return 0;
        }

        // One row for the header plus one per reply. For example, 3 replies give 4 rows, and an
        // empty reply list gives 1 row that holds only the header.
        itemCount = 0;
        if (dataList.size() > 0) {
            itemCount = dataList.size() + 1;
        } else {
            itemCount = 1;
        }

        return itemCount;
    }

    /**
     * Returns the position itself, boxed, and not a data object. Callers that need the reply must
     * index dataList with position - 1.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Must match the nine TYPE_ constants, whose values run from 0 to 8.
     */
    @Override
    public int getViewTypeCount() {
        return 9;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Row 0 follows the message's own contentType. For example, the text "10" parses to 10 and
        // selects the assessment-result layout. Types 7 and 8 share one layout, as do 6 and 9, and
        // 10 and 11. Any value not listed falls back to the image-and-text header.
        if (position == 0) {
            int contentType = ParseUtils.parseInt(detailData.contentType);
            switch (contentType) {
                case 3:
                    type = TYPE_VIDEO_IMAGE;
                    break;
                case 4:
                    type = TYPE_AUDIO_IMAGE;
                    break;
                case 6:
                    type = TYPE_SEND_ARTICLE_VIDEO_WIKI;
                    break;
                case 7:
                    type = TYPE_SEND_VIDEO_ACT;
                    break;
                case 8:
                    type = TYPE_SEND_VIDEO_ACT;
                    break;
                case 9:
                    type = TYPE_SEND_ARTICLE_VIDEO_WIKI;
                    break;
                case 10:
                    type = TYPE_SEND_ACT_ALL;
                    break;
                case 11:
                    type = TYPE_SEND_ACT_ALL;
                    break;

                default:
                    type = TYPE_SENDER_HEADER;
                    break;
            }
        } else {
            // Row positions are shifted by one because row 0 is the header, so position 1 reads
            // dataList[0].
            int commentContentType = ParseUtils
                    .parseInt(dataList.get(position - 1).replyContentType);
            // An audio reply (replyContentType 4) takes the audio layout even when its thankType
            // is set, because the thank check runs only in the else branch.
            if (commentContentType == 4) {
                type = TYPE_COMMENT_AUDIO;
            } else {
                // A thankType that parses above zero selects the thank layout; zero or less
                // selects the plain text reply.
                if (ParseUtils.parseInt(dataList.get(position - 1).thankType) > 0) {
                    type = TYPE_COMMENT_THANK;
                } else {
                    type = TYPE_COMMENT_DEFAULT;
                }
            }
        }

        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Computed once and used both to pick the layout to inflate or reuse and to pick the
        // binding branch below.
        int itemViewType = getItemViewType(position);

        View view = null;
        ImageTextHolder headerHolder = null;
        AudioHolder audioHolder = null;
        VideoHolder videoHolder = null;
        SendVideoHolder videoActHolder = null;
        SendArticleHolder articleVideoWikiHolder = null;
        ActHolder actHolder = null;
        CommentThankHolder thankHolder = null;
        CommentAudioHolder audioCommentHolder = null;
        CommentHolder holder = null;
        // No view to reuse: inflate the layout for this type with a null parent, create its
        // holder, look up each child view once and store the holder as the tag for later reuse.
        if (convertView == null) {
            switch (itemViewType) {
                case TYPE_SENDER_HEADER:
                    view = inflater.inflate(R.layout.consult_detail_header,
                            null);
                    headerHolder = new ImageTextHolder();
                    view.setTag(headerHolder);

                    headerHolder.avatarIv = (CircleImageView) view
                            .findViewById(R.id.consult_detail_avatar);
                    headerHolder.nicknameTv = (TextView) view
                            .findViewById(R.id.consult_detail_nickname);
                    headerHolder.timeTv = (TextView) view
                            .findViewById(R.id.consult_detail_time);
                    headerHolder.contentTv = (AutoLinkTextView) view
                            .findViewById(R.id.consult_detail_content);
                    headerHolder.nineGrid = (NineGridlayout) view
                            .findViewById(R.id.consult_detail_nineGrid);
                    headerHolder.commentImg = (ImageView) view
                            .findViewById(R.id.consult_detail_comment_img);
                    break;
                case TYPE_AUDIO_IMAGE:
                    view = inflater.inflate(
                            R.layout.consult_detail_audio_header, null);
                    audioHolder = new AudioHolder();
                    view.setTag(audioHolder);

                    audioHolder.avatarIv = (CircleImageView) view
                            .findViewById(R.id.consult_audio_detail_avatar);
                    audioHolder.nicknameTv = (TextView) view
                            .findViewById(R.id.consult_audio_detail_nickname);
                    audioHolder.timeTv = (TextView) view
                            .findViewById(R.id.consult_audio_detail_time);
                    audioHolder.audioPlayView = (AudioPlayView) view
                            .findViewById(R.id.consult_audio_play);
                    audioHolder.commentImg = (ImageView) view
                            .findViewById(R.id.consult_audio_detail_comment_img);

                    break;
                case TYPE_VIDEO_IMAGE:
                    view = inflater.inflate(
                            R.layout.consult_detail_video_header, null);
                    videoHolder = new VideoHolder();
                    view.setTag(videoHolder);

                    videoHolder.avatarIv = (CircleImageView) view
                            .findViewById(R.id.consult_video_detail_avatar);
                    videoHolder.nicknameTv = (TextView) view
                            .findViewById(R.id.consult_video_detail_nickname);
                    videoHolder.timeTv = (TextView) view
                            .findViewById(R.id.consult_video_detail_time);
                    videoHolder.contentTv = (AutoLinkTextView) view
                            .findViewById(R.id.consult_video_detail_content);
                    videoHolder.videoImg = (ImageView) view
                            .findViewById(R.id.consult_video_img);
                    videoHolder.commentImg = (ImageView) view
                            .findViewById(R.id.consult_video_detail_comment_img);

                    break;
                case TYPE_SEND_VIDEO_ACT:
                    view = inflater.inflate(
                            R.layout.consult_detail_send_video_header, null);
                    videoActHolder = new SendVideoHolder();
                    view.setTag(videoActHolder);

                    videoActHolder.avatarIv = (CircleImageView) view
                            .findViewById(R.id.consult_send_video_detail_avatar);
                    videoActHolder.nicknameTv = (TextView) view
                            .findViewById(R.id.consult_send_video_detail_nickname);
                    videoActHolder.timeTv = (TextView) view
                            .findViewById(R.id.consult_send_video_detail_time);
                    videoActHolder.contentTv = (AutoLinkTextView) view
                            .findViewById(R.id.consult_send_video_detail_content);
                    videoActHolder.statusTv = (TextView) view
                            .findViewById(R.id.consult_send_video_detail_status);
                    videoActHolder.imgRl = (RelativeLayout) view
                            .findViewById(R.id.consult_send_video_detail_img_rl);
                    videoActHolder.tipsTv = (TextView) view
                            .findViewById(R.id.consult_send_video_detail_tips);
                    videoActHolder.img = (ImageView) view
                            .findViewById(R.id.consult_send_video_detail_img);
                    videoActHolder.commentImg = (ImageView) view
                            .findViewById(R.id.consult_send_video_detail_comment_img);
                    break;
                case TYPE_SEND_ARTICLE_VIDEO_WIKI:
                    view = inflater.inflate(
                            R.layout.consult_detail_send_article_header, null);
                    articleVideoWikiHolder = new SendArticleHolder();
                    view.setTag(articleVideoWikiHolder);

                    articleVideoWikiHolder.avatarIv = (CircleImageView) view
                            .findViewById(R.id.consult_send_article_detail_avatar);
                    articleVideoWikiHolder.nicknameTv = (TextView) view
                            .findViewById(R.id.consult_send_article_detail_nickname);
                    articleVideoWikiHolder.timeTv = (TextView) view
                            .findViewById(R.id.consult_send_article_detail_time);
                    articleVideoWikiHolder.contentTv = (AutoLinkTextView) view
                            .findViewById(R.id.consult_send_article_detail_content);
                    articleVideoWikiHolder.titleTv = (TextView) view
                            .findViewById(R.id.consult_send_article_title);
                    articleVideoWikiHolder.descTv = (TextView) view
                            .findViewById(R.id.consult_send_article_desc);
                    articleVideoWikiHolder.img = (ImageView) view
                            .findViewById(R.id.consult_send_article_img);
                    articleVideoWikiHolder.imgRl = (RelativeLayout) view
                            .findViewById(R.id.consult_send_article_detail_img_rl);
                    articleVideoWikiHolder.commentImg = (ImageView) view
                            .findViewById(R.id.consult_send_article_detail_comment_img);

                    break;
                case TYPE_SEND_ACT_ALL:
                    view = inflater.inflate(R.layout.consult_detail_act_header,
                            null);
                    actHolder = new ActHolder();
                    view.setTag(actHolder);

                    actHolder.avatarIv = (CircleImageView) view
                            .findViewById(R.id.consult_act_detail_avatar);
                    actHolder.nicknameTv = (TextView) view
                            .findViewById(R.id.consult_act_detail_nickname);
                    actHolder.timeTv = (TextView) view
                            .findViewById(R.id.consult_act_detail_time);
                    actHolder.imgRl = (RelativeLayout) view
                            .findViewById(R.id.consult_act_detail_img_rl);
                    actHolder.tipsTv = (TextView) view
                            .findViewById(R.id.consult_act_detail_tips);
                    actHolder.scoreTv = (TextView) view
                            .findViewById(R.id.consult_act_detail_score);
                    actHolder.commentImg = (ImageView) view
                            .findViewById(R.id.consult_act_detail_comment_img);
                    actHolder.assessLevelIv = (ImageView) view
                            .findViewById(R.id.consult_act_detail_assess_level_iv);

                    // Set only when the view is first inflated; a reused view keeps the typeface,
                    // so binding does not set it again.
                    actHolder.tipsTv.setTypeface(typeface);
                    actHolder.scoreTv.setTypeface(typeface);

                    break;

                case TYPE_COMMENT_DEFAULT:
                    view = inflater.inflate(R.layout.consult_detail_comment_item,
                            null);
                    holder = new CommentHolder();
                    view.setTag(holder);

                    holder.headChatIv = (ImageView) view
                            .findViewById(R.id.consult_comment_head_chat_iv);
                    holder.contentTv = (AutoLinkTextView) view.findViewById(R.id.consult_comment_content_ll);
                    holder.nicknameTv = (TextView) view.findViewById(R.id.consult_comment_nickname);
                    holder.timeTv = (TextView) view
                            .findViewById(R.id.consult_comment_time);
                    holder.lineView = view.findViewById(R.id.consult_comment_line);
                    break;
                case TYPE_COMMENT_AUDIO:
                    view = inflater.inflate(
                            R.layout.consult_detail_comment_audio_item, null);
                    audioCommentHolder = new CommentAudioHolder();
                    view.setTag(audioCommentHolder);

                    audioCommentHolder.headChatIv = (ImageView) view
                            .findViewById(R.id.consult_comment_audio_iv);
                    audioCommentHolder.nicknameTv = (TextView) view
                            .findViewById(R.id.consult_comment_audio_nickname);
                    audioCommentHolder.audioPlayView = (AudioPlayView) view
                            .findViewById(R.id.consult_comment_audio_play);
                    audioCommentHolder.timeTv = (TextView) view
                            .findViewById(R.id.consult_comment_audio_time);
                    // Only the first reply shows the head icon. The same visibility is set again
                    // during binding, because a reused view may come from another position.
                    audioCommentHolder.headChatIv
                            .setVisibility((position == 1) ? View.VISIBLE
                                    : View.INVISIBLE);
                    audioCommentHolder.lineView = view
                            .findViewById(R.id.consult_comment_audio_line);

                    break;

                case TYPE_COMMENT_THANK:
                    view = inflater.inflate(
                            R.layout.consult_detail_comment_thank_item, null);
                    thankHolder = new CommentThankHolder();
                    view.setTag(thankHolder);

                    thankHolder.timeTv = (TextView) view.findViewById(R.id.consult_comment_thank_time);
                    thankHolder.headChatIv = (ImageView) view
                            .findViewById(R.id.consult_comment_thank_head_chat_iv);
                    thankHolder.nicknameTv = (TextView) view.findViewById(R.id.consult_comment_thank_nickname);
                    thankHolder.contentTv = (AutoLinkTextView) view
                            .findViewById(R.id.consult_comment_thank_content);
                    thankHolder.thankIv = (ImageView) view
                            .findViewById(R.id.consult_comment_thank_iv);
                    thankHolder.lineView = view
                            .findViewById(R.id.consult_comment_thank_line);

                    break;
            }

        } else {
            // Because getItemViewType is overridden, ListView hands back only a convertView of the
            // same type, so the tag can be cast to that type's holder.
            switch (itemViewType) {
                case TYPE_SENDER_HEADER:
                    view = convertView;
                    headerHolder = (ImageTextHolder) view.getTag();
                    break;
                case TYPE_AUDIO_IMAGE:
                    view = convertView;
                    audioHolder = (AudioHolder) view.getTag();
                    break;
                case TYPE_VIDEO_IMAGE:
                    view = convertView;
                    videoHolder = (VideoHolder) view.getTag();
                    break;
                case TYPE_SEND_VIDEO_ACT:
                    view = convertView;
                    videoActHolder = (SendVideoHolder) view.getTag();
                    break;
                case TYPE_SEND_ARTICLE_VIDEO_WIKI:
                    view = convertView;
                    articleVideoWikiHolder = (SendArticleHolder) view.getTag();
                    break;
                case TYPE_SEND_ACT_ALL:
                    view = convertView;
                    actHolder = (ActHolder) view.getTag();
                    break;
                case TYPE_COMMENT_DEFAULT:
                    view = convertView;
                    holder = (CommentHolder) view.getTag();
                    break;
                case TYPE_COMMENT_AUDIO:
                    view = convertView;
                    audioCommentHolder = (CommentAudioHolder) view.getTag();
                    break;

                case TYPE_COMMENT_THANK:
                    view = convertView;
                    thankHolder = (CommentThankHolder) view.getTag();
                    break;
            }
        }

        // Binding: row 0 fills the header holder from detailData, and every other row fills a
        // reply holder from dataList[position - 1].
        if (position == 0) {
            switch (itemViewType) {
                case TYPE_SENDER_HEADER:
                    bindSenderHeader(headerHolder.avatarIv, headerHolder.nicknameTv,
                            headerHolder.timeTv, headerHolder.contentTv);

                    // The image URLs are parsed into picture items. The grid is hidden when the
                    // list is empty and shown and filled otherwise, so both states are set on
                    // every bind.
                    List<PicItem> picList = PicUrlParser
                            .parse(detailData.imgUrls);
                    if (picList.size() > 0) {
                        headerHolder.nineGrid.setVisibility(View.VISIBLE);
                        ImageGridUtils.setImages(context, headerHolder.nineGrid,
                                picList);
                    } else {
                        headerHolder.nineGrid.setVisibility(View.GONE);
                    }
                    bindCommentClick(headerHolder.commentImg);
                    break;
                case TYPE_AUDIO_IMAGE:
                    bindSenderHeader(audioHolder.avatarIv, audioHolder.nicknameTv,
                            audioHolder.timeTv, null);
                    // Hands the audio URL and the parsed length to the play view; the audio header
                    // has no text content, so bindSenderHeader gets null for it.
                    audioHolder.audioPlayView.play(detailData.audioUrl,
                            ParseUtils.parseInt(detailData.audioLength));
                    bindCommentClick(audioHolder.commentImg);
                    break;
                case TYPE_VIDEO_IMAGE:
                    bindSenderHeader(videoHolder.avatarIv, videoHolder.nicknameTv,
                            videoHolder.timeTv, videoHolder.contentTv);
                    String videoPic = detailData.videoPic;
                    // The cover is loaded only when a URL exists. Until it loads, Picasso shows
                    // the placeholder colour.
                    if (!TextUtils.isEmpty(videoPic)) {
                        Picasso.with(context)
                                .load(videoPic)
                                .placeholder(R.color.invalidate_color)
                                .into(videoHolder.videoImg);
                    }
                    // A fresh click handler replaces the old one on each bind; the video click
                    // goes to the listener only when one is set.
                    videoHolder.videoImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onVideoClick();
                            }
                        }
                    });
                    bindCommentClick(videoHolder.commentImg);
                    break;
                case TYPE_SEND_VIDEO_ACT: {
                    bindSenderHeader(videoActHolder.avatarIv, videoActHolder.nicknameTv,
                            videoActHolder.timeTv, videoActHolder.contentTv);

                    // Both values are final so the click handler below can capture them as they
                    // were at bind time.
                    final int complete = ParseUtils
                            .parseInt(detailData.isComplete);
                    final int contentType = ParseUtils
                            .parseInt(detailData.contentType);

                    // Type 7 shows the video icon and tips and type 8 shows the assessment icon
                    // and tips; any other value changes neither.
                    if (contentType == 7) {
                        videoActHolder.img
                                .setImageResource(R.mipmap.send_video_icon);
                        videoActHolder.tipsTv.setText(R.string.send_video_tips_text);
                    } else if (contentType == 8) {
                        videoActHolder.img
                                .setImageResource(R.mipmap.send_act_icon);
                        videoActHolder.tipsTv.setText(R.string.send_act_tips_text);
                    }

                    // Only the value 1 counts as complete. Every other parsed value, such as 0,
                    // shows the incomplete text and colour.
                    if (complete == 1) {
                        videoActHolder.statusTv.setText(R.string.complete_text);
                        videoActHolder.statusTv
                                .setTextColor(ContextCompat.getColor(context,
                                        R.color.send_video_or_act_finish_color));
                    } else {
                        videoActHolder.statusTv.setText(R.string.no_complete_text);
                        videoActHolder.statusTv
                                .setTextColor(ContextCompat.getColor(
                                        context,
                                        R.color.send_video_or_act_no_finish_color));
                    }

                    // A click does nothing without a consultId. A completed task opens its record
                    // through DialogUtils, and an incomplete one is passed to onSendIncomplete
                    // with the same contentType and consultId.
                    videoActHolder.imgRl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (TextUtils.isEmpty(consultId)) {
                                return;
                            }

                            if (complete == 1) {
                                DialogUtils.openCompletedRecord(context, consultId,
                                        contentType);
                            } else {
                                listener.onSendIncomplete(contentType,
                                        consultId);
                            }
                        }
                    });
                    bindCommentClick(videoActHolder.commentImg);
                    break;
                }
                case TYPE_SEND_ARTICLE_VIDEO_WIKI: {
                    bindSenderHeader(articleVideoWikiHolder.avatarIv,
                            articleVideoWikiHolder.nicknameTv, articleVideoWikiHolder.timeTv,
                            articleVideoWikiHolder.contentTv);
                    // Type 6 takes the lesson title, description and preview image and type 9
                    // takes the wiki ones; any other type leaves all three empty.
                    String title = "";
                    String desc = "";
                    String img = "";
                    int contentType = ParseUtils.parseInt(detailData.contentType);
                    if (contentType == 6) {
                        title = detailData.lessionVideoTitle;
                        desc = detailData.lessionVideoDesc;
                        img = detailData.lessionPreImg;
                    } else if (contentType == 9) {
                        title = detailData.wikiTitle;
                        desc = detailData.wikiSimpleDesc;
                        img = detailData.wikiPreImg;
                    }

                    // Title, description and image are each applied only when they are non-empty.
                    if (!TextUtils.isEmpty(title)) {
                        articleVideoWikiHolder.titleTv.setText(title);
                    }

                    if (!TextUtils.isEmpty(desc)) {
                        articleVideoWikiHolder.descTv.setText(desc);
                    }
                    if (!TextUtils.isEmpty(img)) {
                        Picasso.with(context)
                                .load(img)
                                .placeholder(R.color.invalidate_color)
                                .into(articleVideoWikiHolder.img);
                    }

                    // A click reads the URL from detailData at click time. Type 6 opens
                    // VideoPreviewActivity and type 9 opens WikiPreViewWebActivity, both with
                    // consultId, and an empty URL does nothing.
                    articleVideoWikiHolder.imgRl
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (contentType == 6) {
                                        try {
                                            String lessionUrl = detailData.lessionUrl;
                                            if (TextUtils.isEmpty(lessionUrl)) {
                                                return;
                                            }
                                            VideoPreviewActivity.start(context,
                                                    lessionUrl,
                                                    consultId);
                                        } catch (NullPointerException e) {
                                            // A NullPointerException thrown while starting the
                                            // video screen is printed and does not escape the
                                            // click.
                                            e.printStackTrace();
                                        }
                                    } else if (contentType == 9) {
                                        try {
                                            String wikiUrl = detailData.wikiUrl;
                                            if (TextUtils.isEmpty(wikiUrl)) {
                                                return;
                                            }

                                            WikiPreViewWebActivity
                                                    .launch(context,
                                                            wikiUrl,
                                                            consultId);
                                        } catch (NullPointerException e) {
                                            // The wiki branch handles a NullPointerException the
                                            // same way.
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });

                    bindCommentClick(articleVideoWikiHolder.commentImg);

                    break;
                }
                case TYPE_SEND_ACT_ALL: {
                    bindSenderHeader(actHolder.avatarIv, actHolder.nicknameTv, actHolder.timeTv,
                            null);

                    // The assessment level defaults to -1, meaning no level, and assessSummary is
                    // parsed only when it is non-empty. For example, "2" gives level 2, which
                    // bindActAssess shows as the third level image.
                    int actScore = ParseUtils.parseInt(detailData.actScore);
                    int contentType = ParseUtils.parseInt(detailData.contentType);
                    int assessLevel = -1;
                    String assessLevelStr = detailData.assessSummary;
                    if (!TextUtils.isEmpty(assessLevelStr)) {
                        assessLevel = ParseUtils.parseInt(assessLevelStr);
                    }

                    bindActAssess(actHolder.imgRl, actHolder.tipsTv, actHolder.scoreTv,
                            actHolder.assessLevelIv, actScore, contentType, assessLevel);

                    actHolder.imgRl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click parses contentType, actScore and assessSummary from
                            // detailData again at click time; an empty assessSummary is -1 (no
                            // level), as bound above.
                            listener.onActClick(
                                    ParseUtils.parseInt(detailData.contentType),
                                    ParseUtils.parseInt(detailData.actScore),
                                    TextUtils.isEmpty(detailData.assessSummary) ? -1 : ParseUtils.parseInt(detailData.assessSummary));
                        }
                    });
                    // The comment icon on every header type is wired through the same helper.
                    bindCommentClick(actHolder.commentImg);

                    break;
                }

            }
        } else {
            // Reply rows can only be types 0, 7 or 8, since getItemViewType returns nothing else
            // for positions above 0.
            switch (itemViewType) {
                case TYPE_COMMENT_AUDIO:
                    // The audio reply sets the nickname only when it is non-empty, while the time
                    // is set as given.
                    String time = dataList.get(position - 1).createTime;

                    String nickname = dataList.get(position - 1).senderName;
                    if (!TextUtils.isEmpty(nickname)) {
                        audioCommentHolder.nicknameTv.setText(nickname);
                    }

                    audioCommentHolder.timeTv.setText(time);

                    // Each reply's own audio URL and parsed length go to its play view.
                    audioCommentHolder.audioPlayView.play(
                            dataList.get(position - 1).audioUrl,
                            ParseUtils.parseInt(dataList.get(position - 1).audioLength));

                    // 复用的视图也要按位置刷新头像图标
                    audioCommentHolder.headChatIv
                            .setVisibility((position == 1) ? View.VISIBLE
                                    : View.INVISIBLE);
                    // The divider is hidden only on the last row. With 3 replies getCount() is 4,
                    // so position 3 hides its line and positions 1 and 2 show theirs.
                    audioCommentHolder.lineView
                            .setVisibility((getCount() - 1 == position) ? View.INVISIBLE
                                    : View.VISIBLE);
                    break;
                case TYPE_COMMENT_THANK:
                    // nickname and time reuse the locals declared in the audio case, since the
                    // cases of one switch share a single scope.
                    nickname = dataList.get(position - 1).senderName;
                    time = dataList.get(position - 1).createTime;
                    String content = dataList.get(position - 1).replyContent;
                    String thankStr = dataList.get(position - 1).thankType;
                    thankHolder.nicknameTv.setText(nickname);
                    thankHolder.timeTv.setText(time);
                    thankHolder.contentTv.setText(content);
                    thankHolder.headChatIv.setVisibility((position == 1) ? View.VISIBLE
                            : View.INVISIBLE);
                    // thankIv is made visible only when thankType is non-empty; this branch does
                    // not hide it.
                    if (!TextUtils.isEmpty(thankStr)) {
                        thankHolder.thankIv.setVisibility(View.VISIBLE);
                    }
                    thankHolder.lineView
                            .setVisibility((getCount() - 1 == position) ? View.INVISIBLE
                                    : View.VISIBLE);
                    break;
                // Apart from type 0, this default covers only types that never occur for reply
                // rows.
                case TYPE_COMMENT_DEFAULT:
                default:

                    // Only the first reply (position 1) shows the head icon; the others keep its
                    // space but are invisible.
                    holder.headChatIv.setVisibility((position == 1) ? View.VISIBLE
                            : View.INVISIBLE);

                    nickname = dataList.get(position - 1).senderName;
                    time = dataList.get(position - 1).createTime;
                    content = dataList.get(position - 1).replyContent;

                    holder.nicknameTv.setText(nickname);
                    holder.timeTv.setText(time);
                    // Sets the link colour, clears any link modes left from earlier binds, then
                    // enables URL detection only, before setting the text. A tapped URL opens
                    // OtherWebContentActivity with the matched text.
                    holder.contentTv.setUrlModeColor(ContextCompat.getColor(
                            context, R.color.other_web_url_text_color));
                    holder.contentTv.clearAutoLinkModes();
                    holder.contentTv.addAutoLinkMode(AutoLinkMode.MODE_URL);
                    holder.contentTv.setAutoLinkText(content);
                    holder.contentTv.setAutoLinkOnClickListener(new OnAutoLinkClickListener() {

                        @Override
                        public void onAutoLinkClick(AutoLinkMode autoLinkMode, String matchedText) {
                            OtherWebContentActivity.start(context, matchedText);
                        }
                    });
                    holder.lineView.setVisibility((getCount() - 1 == position) ? View.INVISIBLE
                            : View.VISIBLE);

                    // Adds text selection to the reply text on every bind; the helper attaches a
                    // new touch listener each time.
                    bindTextSelect(holder.contentTv);

                    break;
            }
        }

        return view;
    }

    /*
     * 绑定评论事件
     */
    private void bindCommentClick(ImageView commentImg) {
        // Sets a new click handler on each call; a click does nothing while no listener is set.
        commentImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentImageClick();
                }
            }
        });
    }

    /*
     * 绑定文本选择
     */
    private void bindTextSelect(AutoLinkTextView textView) {
        // Null is ignored, although bindSenderHeader already checks contentTv before calling.
        if (textView == null) {
            return;
        }

        // Builds a selection helper with copying turned off, a text size of 20 and colours from
        // the app resources.
        final TextSelectHelper helper = new TextSelectHelper.Builder(textView)
                .setTextColor(
                        ContextCompat.getColor(context, R.color.copy_select_text_color))
                .setTextSize(20.0f)
                .setCopyable(false)
                .setSelectColor(
                        ContextCompat.getColor(context, R.color.copy_select_color))
                .build();
        // The selected text is passed to a callback that does nothing with it.
        helper.setTextCallback(new TextCallback() {
            @Override
            public void onText(CharSequence selectedText) {
            }
        });
        // The text view reports the start and end of a touch, and the helper selects that range in
        // this order: start, then end.
        textView.setOnTouchPositionListener(new AutoLinkTextView.OnTouchPositionListener() {

            @Override
            public void onTouchPosition(int left, int right) {
                helper.selectStart(left);
                helper.selectEnd(right);

            }
        });
    }

    /*
     * 绑定测评结果 contentType==10,CAT，contentType==11,MMRC
     */
    private void bindActAssess(RelativeLayout assessRl, TextView tipsTv,
                               TextView scoreTv, ImageView assessLevelIv, int actScore,
                               int contentType, int assessLevelIndex) {
        // A negative index hides the level image. Indexes 0 to 3 pick the four level images in
        // order, and a larger index shows the view without setting an image here.
        if (assessLevelIndex > -1) {
            assessLevelIv.setVisibility(View.VISIBLE);
            if (assessLevelIndex == 0) {
                assessLevelIv.setImageResource(R.mipmap.assess_list_a_tv);
            } else if (assessLevelIndex == 1) {
                assessLevelIv.setImageResource(R.mipmap.assess_list_b_tv);
            } else if (assessLevelIndex == 2) {
                assessLevelIv.setImageResource(R.mipmap.assess_list_c_tv);
            } else if (assessLevelIndex == 3) {
                assessLevelIv.setImageResource(R.mipmap.assess_list_d_tv);
            }
        } else {
            assessLevelIv.setVisibility(View.GONE);
        }

        // CAT scores fall into four background bands: 10 or less, 11 to 20, 21 to 30, and above
        // 30. For example, a score of 18 is over 10 and at most 20, so it gets the m background.
        if (contentType == 10) {
            tipsTv.setText(R.string.cat_test);
            scoreTv.setText(actScore + "");
            if (actScore <= 10) {
                assessRl.setBackgroundResource(R.drawable.cat_item_s_bg);
            } else if (actScore > 10 && actScore <= 20) {
                assessRl.setBackgroundResource(R.drawable.cat_item_m_bg);
            } else if (actScore > 20 && actScore <= 30) {
                assessRl.setBackgroundResource(R.drawable.cat_item_x_bg);
            } else if (actScore > 30) {
                assessRl.setBackgroundResource(R.drawable.cat_item_xl_bg);
            }
        } else if (contentType == 11) {
            // For mMRC the score is shown with a level suffix. Levels 0 and 1 use the small
            // background, levels 2 to 4 use the x background, and any other value sets no
            // background.
            tipsTv.setText(R.string.mmrc_test);
            scoreTv.setText(actScore + "级");
            if (actScore == 0 || actScore == 1) {
                assessRl.setBackgroundResource(R.drawable.cat_item_s_bg);
            } else if (actScore == 2 || actScore == 3 || actScore == 4) {
                assessRl.setBackgroundResource(R.drawable.cat_item_x_bg);
            }
        }
    }

    /*
     * 绑定发送者头像、昵称、时间、内容
     */
    private void bindSenderHeader(CircleImageView avatarIv,
                                  TextView nicknameTv, TextView timeTv, AutoLinkTextView contentTv) {
        // Every header type reads the sender fields from detailData. contentTv is null for the
        // audio and assessment headers, which have no text body.
        String avatarUrl = detailData.senderPic;
        String nickname = detailData.senderName;
        String time = detailData.createTime;
        String content = detailData.content;
        if (!TextUtils.isEmpty(avatarUrl)) {
            // A non-empty avatar URL gets a resize query for height 100 and width 100 before
            // loading, with the default account icon as the placeholder.
            avatarUrl = avatarUrl + "?imageView2/0/h/100/w/100/";
            Picasso.with(context).load(avatarUrl).placeholder(R.mipmap.login_account_icon).into(avatarIv);
        }

        // Nickname and time are set only when non-empty.
        if (!TextUtils.isEmpty(nickname)) {
            nicknameTv.setText(nickname);
        }

        if (!TextUtils.isEmpty(time)) {
            timeTv.setText(time);
        }

        // The link setup and text selection run only when there is content and a view to show it
        // in; the steps match the plain reply row.
        if (!TextUtils.isEmpty(content) && contentTv != null) {
            contentTv.setUrlModeColor(ContextCompat.getColor(context,
                    R.color.other_web_url_text_color));
            contentTv.clearAutoLinkModes();
            contentTv.addAutoLinkMode(AutoLinkMode.MODE_URL);
            contentTv.setAutoLinkText(content);
            contentTv.setAutoLinkOnClickListener(new OnAutoLinkClickListener() {

                @Override
                public void onAutoLinkClick(AutoLinkMode autoLinkMode, String matchedText) {
                    OtherWebContentActivity.start(context, matchedText);
                }
            });
            bindTextSelect(contentTv);
        }

    }

    /**
     * Holder for a thank reply: the shared reply fields plus the reply text and the thank icon.
     */
    public class CommentThankHolder extends CommentBaseHolder {
        public AutoLinkTextView contentTv;
        public ImageView thankIv;
    }

    /**
     * Fields shared by all three reply layouts. headChatIv, nicknameTv, timeTv and lineView are
     * bound for every reply row.
     */
    public class CommentBaseHolder {
        public ImageView headChatIv;
        public TextView nicknameTv;
        public TextView timeTv;
        public View lineView;
    }

    /**
     * Holder for an audio reply, adding the play view.
     */
    public class CommentAudioHolder extends CommentBaseHolder {
        public AudioPlayView audioPlayView;
    }

    /**
     * Holder for a plain text reply, adding the auto-link text view that also takes text
     * selection.
     */
    public class CommentHolder extends CommentBaseHolder {
        public AutoLinkTextView contentTv;
    }

    /**
     * Fields common to every row-0 layout; bindSenderHeader fills the avatar, nickname and time,
     * and bindCommentClick wires commentImg.
     */
    public class HeaderHolder {
        public CircleImageView avatarIv;
        public TextView nicknameTv;
        public TextView timeTv;
        public ImageView commentImg;
    }

    /**
     * Header holder for text and image posts, where nineGrid shows the parsed picture list.
     */
    public class ImageTextHolder extends HeaderHolder {
        public AutoLinkTextView contentTv;
        public NineGridlayout nineGrid;
    }

    /**
     * Header holder for a voice post, which has no text view.
     */
    public class AudioHolder extends HeaderHolder {
        public AudioPlayView audioPlayView;
    }

    /**
     * Header holder for a video post, whose cover image forwards clicks to onVideoClick.
     */
    public class VideoHolder extends HeaderHolder {
        public AutoLinkTextView contentTv;
        public ImageView videoImg;
    }

    /**
     * Header holder for the send-video-or-assessment card: icon, tips, completion status and a
     * clickable box.
     */
    public class SendVideoHolder extends HeaderHolder {
        public TextView statusTv;
        public AutoLinkTextView contentTv;
        public RelativeLayout imgRl;
        public ImageView img;
        public TextView tipsTv;
    }

    /**
     * Header holder for a lesson-video or wiki card, with title, description, preview image and a
     * clickable box.
     */
    public class SendArticleHolder extends HeaderHolder {
        public TextView titleTv;
        public TextView descTv;
        public AutoLinkTextView contentTv;
        public ImageView img;
        public RelativeLayout imgRl;
    }

    /**
     * Header holder for an assessment result: score, tips, level image and a box whose background
     * follows the score.
     */
    public class ActHolder extends HeaderHolder {
        public RelativeLayout imgRl;
        public TextView tipsTv;
        public TextView scoreTv;
        public ImageView assessLevelIv;
    }

}
