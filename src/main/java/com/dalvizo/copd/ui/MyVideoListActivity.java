/*
 * Shows the user's video consult rooms in a pull-to-refresh list that loads more pages from a
 * bottom control. On create it fills videoList from a JSON cache, then posts message 3 to
 * messageHandler, which resets page to 1 and calls loadRooms. Pull-to-refresh posts the same
 * message, and the bottom control loads the current page. loadRooms passes each server page to
 * handleRoomResult, which replaces or extends videoList, rewrites the cache, advances page and
 * sets the list's bottom state. The adapter reads videoList directly, and two Otto subscribers on
 * AccountEvent change rooms in place and redraw.
 */
package com.dalvizo.copd.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvizo.copd.R;
import com.dalvizo.copd.api.AccountEvent;
import com.dalvizo.copd.api.EventPoster;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.data.ConsultRoomList;
import com.dalvizo.copd.data.ConsultRoomMsgData;
import com.dalvizo.copd.util.CacheKeys;
import com.dalvizo.copd.util.DialogUtils;
import com.dalvizo.copd.util.DisplayUtil;
import com.dalvizo.copd.util.NetworkUtils;
import com.dalvizo.copd.util.ParseUtils;
import com.dalvizo.copd.util.PrefStore;
import com.dalvizo.copd.widget.CircleImageView;
import com.dalvizo.copd.widget.PullUpListView;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 我的视频列表
 * <p/>
 * Class for MyVideoListActivity
 */
public class MyVideoListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Next page to request. It is reset to 1 by message 3 and raised by one in handleRoomResult
     * after each non-empty network page, so after page 1 loads it holds 2 and a bottom tap
     * requests page 2.
     */
    private int page = 1;

    private RelativeLayout loginTipsLayout;
    private TextView loginTipsText;

    private RelativeLayout titleLayout;
    private TextView backButton;
    private TextView titleText;
    private ImageView noVideoImage;
    private PtrClassicFrameLayout refreshLayout;

    private PullUpListView listView;
    private VideoListAdapter adapter;

    private EventPoster eventBus;
    /**
     * Shared by the adapter, the click listeners and the event subscribers. handleRoomResult may
     * replace it with a new list (page 1 or cache), so every reader goes through this field
     * instead of keeping its own reference.
     */
    private List<ConsultRoomList> videoList = new ArrayList<>();

    /**
     * Built with the no-argument Handler while the activity is constructed, so it runs on the main
     * thread's looper; a message posted from the refresh worker thread therefore runs loadRooms on
     * the main thread. Only what == 3 is acted on.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 3) {
                page = 1;
                loadRooms(page);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_video_list_layout);
        initManagers();
        initViews();
        // loadCachedRooms returns an empty list when nothing is cached; the null check keeps the
        // initial empty list if parsing yields null. The cache is read and parsed twice here.
        if (loadCachedRooms() != null) {
            videoList = loadCachedRooms();
        }
        // The message is handled after onCreate returns, so the empty view chosen below reflects
        // only the cached rooms; handleRoomResult sets it again once the network answers.
        messageHandler.sendEmptyMessage(3);
        if (videoList != null && videoList.size() > 0) {
            updateEmptyView(false);
        } else {
            updateEmptyView(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stops a refresh header that may still be showing when the activity comes back to the
        // foreground.
        if (refreshLayout != null) {
            refreshLayout.refreshComplete();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initManagers so events stop reaching this activity once
        // it is destroyed.
        eventBus.unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_video_login_tips_text:
                break;
            case R.id.title_back:
                finish();
                break;
        }
    }

    /**
     * Must run before initViews, which hands this adapter to the list view and reads the handler
     * fields.
     */
    private void initManagers() {
        eventBus = new EventPoster();
        eventBus.register(this);
        adapter = new VideoListAdapter(this);
    }

    private void initViews() {
        loginTipsLayout = (RelativeLayout) findViewById(R.id.my_video_login_tips_relative);
        loginTipsLayout.setOnClickListener(this);
        // The layout is a click listener but disabled, so a disabled view takes no clicks and only
        // the text inside it does.
        loginTipsLayout.setEnabled(false);
        loginTipsText = (TextView) findViewById(R.id.my_video_login_tips_text);
        loginTipsText.setOnClickListener(this);

        titleLayout = (RelativeLayout) findViewById(R.id.my_video_title_title);
        backButton = (TextView) titleLayout.findViewById(R.id.title_back);
        backButton.setOnClickListener(this);
        titleText = (TextView) titleLayout.findViewById(R.id.title_textView);
        titleText.setText(R.string.title_my_video_title_text);

        noVideoImage = (ImageView) findViewById(R.id.my_video_no_rl);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.my_video_refresh);
        listView = (PullUpListView) findViewById(R.id.my_video_listView);
        listView.setAdapter(adapter);
        listView.setOnBottomStyle(false);
        // The row position is used as an index into videoList; the room id goes to
        // ConsultDetailActivity as "postId" with enterType 16. Any exception from the lookup or
        // launch is printed and the tap does nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent intent = new Intent(MyVideoListActivity.this, ConsultDetailActivity.class);
                    intent.putExtra("postId", videoList.get(position).id);
                    intent.putExtra("enterType", 16);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Loads the page held in the field, which handleRoomResult has already moved past the last
        // page that loaded; a failed load leaves it unchanged, so tapping again retries the same
        // page.
        listView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRooms(page);
            }
        });
        initRefresh();

    }

    /**
     * Toggles only between GONE and VISIBLE; an image in any other visibility state is left as it
     * is.
     */
    private void updateEmptyView(boolean isEmpty) {
        if (isEmpty) {
            if (noVideoImage.getVisibility() == View.GONE) {
                noVideoImage.setVisibility(View.VISIBLE);
            }
        } else {
            if (noVideoImage.getVisibility() == View.VISIBLE) {
                noVideoImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets up the Material-style pull header. A refresh starts only when the content is scrolled
     * to its top, and it ends when loadRooms' callback calls refreshComplete.
     */
    private void initRefresh() {
        final MaterialHeader header = new MaterialHeader(this);
        header.setColorSchemeColors(getResources().getIntArray(R.array.google_colors));
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, DisplayUtil.getInstance(this).dpToPx(15), 0, DisplayUtil.getInstance(this).dpToPx(10));
        header.setPtrFrameLayout(refreshLayout);
        // The header stays at least one second even when the load answers sooner.
        refreshLayout.setLoadingMinTime(1000);
        refreshLayout.setDurationToCloseHeader(1500);
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The worker thread only posts message 3; the request itself is made from the
                // handler on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        messageHandler.sendEmptyMessage(3);
                    }
                }).start();
            }
        });
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        // This second call overrides the 1500 ms set above, so the header closes in 1000 ms.
        refreshLayout.setDurationToCloseHeader(1000);
    }

    /**
     * Has no list of its own: every method reads the activity's videoList, so the list must be
     * changed before notifyDataSetChanged is called.
     */
    public class VideoListAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public VideoListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return videoList.size() > 0 ? videoList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position boxed rather than the room; code that needs the room reads
            // videoList at the same index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row is inflated once and its child views are kept in a ViewHolder tag, so a
            // recycled row skips the findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.consult_video_item, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.pointImage = (ImageView) convertView.findViewById(R.id.consult_video_room_time_line_point);
                holder.nicknameText = (TextView) convertView.findViewById(R.id.consult_video_room_nickname);
                holder.avatarImage = (CircleImageView) convertView.findViewById(R.id.consult_video_room_avatar);
                holder.contentText = (TextView) convertView.findViewById(R.id.consult_video_room_content);
                holder.timeText = (TextView) convertView.findViewById(R.id.consult_video_room_time);
                holder.docTitleText = (TextView) convertView.findViewById(R.id.consult_video_room_doc_title);
                holder.newReplyText = (TextView) convertView.findViewById(R.id.consult_video_room_new_reply_view);
                holder.replyNumberText = (TextView) convertView.findViewById(R.id.consult_video_room_reply_number_view);
                holder.videoImage = (ImageView) convertView.findViewById(R.id.consult_video_room_img);
                holder.topSpaceView = convertView.findViewById(R.id.consult_video_room_invisible_view);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only the first row shows the top spacer; recycled rows must reset it, hence both
            // branches.
            if (position == 0) {
                holder.topSpaceView.setVisibility(View.VISIBLE);
            } else {
                holder.topSpaceView.setVisibility(View.GONE);
            }
            bindItem(holder.avatarImage, holder.nicknameText, holder.docTitleText, holder.timeText, holder.contentText,
                    holder.replyNumberText, holder.newReplyText, holder.pointImage, position);
            String videoPic = videoList.get(position).videoPic;
            if (!TextUtils.isEmpty(videoPic)) {
                Picasso.with(context)
                        .load(videoPic)
                        .placeholder(R.color.invalidate_color)
                        .into(holder.videoImage);
            }
            // The listener is set on every bind so it captures this row's position. No network
            // shows a toast; a non-Wi-Fi network shows DialogUtils' play dialog; on Wi-Fi the
            // player starts directly with a slide-in-from-bottom animation.
            holder.videoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String videoUrl = videoList.get(position).videoUrl;
                    String videoPic = videoList.get(position).videoPic;
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        showToast(R.string.network_error_text);
                        return;
                    }
                    if (!NetworkUtils.isWifi(context)) {
                        DialogUtils.showPlayVideoDialog(context, videoUrl, videoPic);
                        return;
                    }
                    ConsultVideoActivity.start(context, videoUrl, videoPic);
                    MyVideoListActivity.this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
                }
            });
            // The doctor title is hidden on every row.
            holder.docTitleText.setVisibility(View.GONE);
            return convertView;
        }

        /**
         * Fills the text and avatar views from the room at position. Each text is set only when
         * its value is non-empty, and the read state and reply label come from notifyType through
         * setReadState.
         */
        private void bindItem(final CircleImageView imageView, TextView nickname, TextView docName,
                              TextView timeText, TextView contentText,
                              TextView replyNumber, TextView newReplyText, ImageView timeLinePoint, int position) {
            String senderPic = videoList.get(position).senderPic;
            String content = videoList.get(position).content;
            String createTime = videoList.get(position).createTime;
            String senderName = videoList.get(position).senderName;
            String notifyType = videoList.get(position).notifyType;
            String newReplyPersonName = videoList.get(position).newReplyPersonName;
            String totalReply = videoList.get(position).totalReply;
            setReadState(newReplyText, timeLinePoint, ParseUtils.parseInt(notifyType), newReplyPersonName);
            if (!TextUtils.isEmpty(totalReply)) {
                // A totalReply of "5", for example, shows 回复(5).
                replyNumber.setText("回复(" + totalReply + ")");
            }
            if (!TextUtils.isEmpty(senderPic)) {
                Picasso.with(context)
                        .load(senderPic)
                        .placeholder(R.mipmap.login_account_icon)
                        .into(imageView);
            }
            if (!TextUtils.isEmpty(senderName)) {
                nickname.setText(senderName);
            }
            if (!TextUtils.isEmpty(content) && contentText != null) {
                contentText.setText(content);
            }
            if (!TextUtils.isEmpty(createTime)) {
                timeText.setText(createTime);
            }
        }

        /**
         * Picks the timeline point icon and the new-reply label from the read type. 0 and any
         * unknown value show the read icon, 1 and 2 show the unread icon, and only type 1 with a
         * non-empty replier name shows the label.
         */
        private void setReadState(TextView textView, ImageView pointImage, int type, String replierName) {
            switch (type) {
                case 0:
                    //has been read
                    if (textView.getVisibility() == View.VISIBLE) {
                        textView.setVisibility(View.GONE);
                    }
                    pointImage.setImageResource(R.mipmap.consult_room_read_icon);
                    break;
                case 1:
                    //has new message
                    pointImage.setImageResource(R.mipmap.consult_room_no_read_icon);
                    if (!TextUtils.isEmpty(replierName)) {
                        if (textView.getVisibility() == View.GONE) {
                            textView.setVisibility(View.VISIBLE);
                        }
                        // The replier name is placed inside the HTML markup, so it is shown in the
                        // first colour and " 有新回复" in the second.
                        textView.setText(Html.fromHtml("<font color='#FF606987'>" + replierName + "</font><font color='#07A3FF'>" + " 有新回复" + "</font>"));
                    } else {
                        if (textView.getVisibility() == View.VISIBLE) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 2:
                    //not read
                    pointImage.setImageResource(R.mipmap.consult_room_no_read_icon);
                    if (textView.getVisibility() == View.VISIBLE) {
                        textView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    pointImage.setImageResource(R.mipmap.consult_room_read_icon);
                    if (textView.getVisibility() == View.VISIBLE) {
                        textView.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        public class ViewHolder {
            public ImageView pointImage;
            public TextView timeText;
            public CircleImageView avatarImage;
            public TextView docTitleText;
            public TextView nicknameText;
            public TextView replyNumberText;
            public TextView newReplyText;
            public ImageView videoImage;
            public TextView contentText;
            public View topSpaceView;
        }
    }

    /**
     * Otto dispatches by parameter type, so every AccountEvent reaches both this method and
     * updateReplyNumberEvent. Here the post id names a room, and the first matching room is
     * marked read.
     */
    @Subscribe
    public void consultReadChangeEvent(AccountEvent event) {
        if (event == null) {
            return;
        }
        String roomId = event.getPostId();
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).id.equals(roomId)) {
                // notifyType "0" makes setReadState pick the read icon and hide the label when the
                // row is drawn again.
                videoList.get(i).notifyType = "0";
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * The post id names the room and the reply count carries the new reply total; "-1" (a room
     * only marked read) keeps the total shown. Only the first match is updated. A null event or
     * room id is caught as NullPointerException.
     */
    @Subscribe
    public void updateReplyNumberEvent(AccountEvent event) {
        try {
            String roomId = event.getPostId();
            String replyTotal = event.getReplyCount();
            for (int i = 0; i < videoList.size(); i++) {
                if (videoList.get(i).id.equals(roomId)) {
                    if (!"-1".equals(replyTotal)) {
                        videoList.get(i).totalReply = replyTotal;
                    }
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the JSON saved under MY_VIDEO_LIST. An empty string gives a new empty list; otherwise
     * Gson parses it, and the TypeToken supplies the element type that List erases at runtime.
     */
    private List<ConsultRoomList> loadCachedRooms() {
        List<ConsultRoomList> cacheList = new ArrayList<>();
        String cache = PrefStore.getInstance(this, CacheKeys.CACHE_FILE).getString(CacheKeys.CacheKey.MY_VIDEO_LIST);
        if (TextUtils.isEmpty(cache)) {
            return cacheList;
        }
        Gson gson = new Gson();
        return gson.fromJson(cache, new TypeToken<List<ConsultRoomList>>() {
        }.getType());
    }

    /**
     * The page parameter is the page that was requested; the field this.page is advanced
     * separately. A null list stops loading more. A non-empty network page replaces the list on
     * page 1 and is appended otherwise, then is cached and advances the page. An empty page 1
     * clears the list, and any empty page turns off loading more.
     */
    private void handleRoomResult(boolean isCache, List<ConsultRoomList> dataList, int page, int isBottom) {
        if (dataList == null) {
            listView.setHasMore(false);
            listView.setOnBottomStyle(false);
            return;
        }
        int size = dataList.size();
        com.logging.log.Logger.debug("room msg size is " + size);
        if (size > 0) {
            if (isCache) {
                videoList = dataList;
                listView.setHasMore(false);
                listView.setOnBottomStyle(false);
            } else {
                if (page == 1) {
                    videoList = dataList;
                } else {
                    videoList.addAll(dataList);
                }
                // The whole list is written again after each of pages 1 to 9; once page 10 or
                // later loads, the cache stays as it was after page 9.
                if (page < 10) {
                    //cache the list
                    PrefStore.getInstance(this, CacheKeys.CACHE_FILE)
                            .putString(CacheKeys.CacheKey.MY_VIDEO_LIST, new Gson().toJson(videoList));
                }
                // isBottom 1 marks the last page, so the bottom control is turned off; any other
                // value keeps auto-loading on.
                if (isBottom == 1) {
                    listView.setHasMore(false);
                    listView.setOnBottomStyle(false);
                } else {
                    listView.setAutoLoadOnBottom(true);
                    listView.setHasMore(true);
                    listView.setOnBottomStyle(true);
                }
                // The field, not the parameter, is advanced, so the next bottom tap or auto-load
                // requests the following page.
                this.page++;
            }
            adapter.notifyDataSetChanged();
        } else {
            // Only an empty first page means the server has no rooms, so the shown list is
            // cleared; an empty later page leaves what is already loaded.
            if (page == 1) {
                if (videoList != null && videoList.size() > 0) {
                    videoList.clear();
                    adapter.notifyDataSetChanged();
                }
            }
            listView.setHasMore(false);
            listView.setOnBottomStyle(false);
        }
        if (videoList != null && videoList.size() > 0) {
            updateEmptyView(false);
        } else {
            updateEmptyView(true);
        }
    }

    /**
     * Asks ApiClient for the given page, with the second argument fixed at 3. The page is captured
     * by the callback and passed on, since the field may change before the answer comes.
     */
    private void loadRooms(final int page) {
        ApiClient.getInstance(this).loadConsultRoomMsgs(String.valueOf(page), String.valueOf(3), new Callback<ConsultRoomMsgData>() {
            @Override
            public void onResponse(Call<ConsultRoomMsgData> call, Response<ConsultRoomMsgData> response) {
                if (response.isSuccessful()) {
                    ConsultRoomMsgData roomData = response.body();
                    int errorCode = ParseUtils.parseInt(roomData.errorCode);
                    com.logging.log.Logger.debug("errorCode is " + errorCode);
                    // Only errorCode 0 is treated as data; any other code, or an unsuccessful HTTP
                    // response, turns off auto-load but keeps the bottom control so the user can
                    // tap to retry the same page.
                    if (errorCode == 0) {
                        int isBottom = ParseUtils.parseInt(roomData.isBottom);
                        handleRoomResult(false, roomData.dataList, page, isBottom);
                    } else {
                        listView.setAutoLoadOnBottom(false);
                        listView.setHasMore(true);
                        listView.setOnBottomStyle(true);
                    }

                } else {
                    listView.setAutoLoadOnBottom(false);
                    listView.setHasMore(true);
                    listView.setOnBottomStyle(true);
                }
                // Runs on every response path so that neither the refresh header nor the load-more
                // indicator keeps spinning.
                refreshLayout.refreshComplete();
                listView.finishLoadMore();
            }

            @Override
            public void onFailure(Call<ConsultRoomMsgData> call, Throwable t) {
                showToast(R.string.network_error_text);
                listView.setAutoLoadOnBottom(false);
                listView.setHasMore(true);
                listView.setOnBottomStyle(true);
                listView.finishLoadMore();
                refreshLayout.refreshComplete();
            }
        });
    }
}
