/*
 * Shows a list of video lessons, each with a cover image, title and description, and opens a video
 * screen when one is tapped. On creation it fills the list from a JSON copy kept in preferences,
 * shows a loading indicator, then asks the API for a fresh list. A response with error code 0
 * replaces the list and overwrites the cached JSON; any other outcome reloads the cached copy, and
 * every outcome hides the loading indicator. The adapter reads the activity's videoItems field
 * directly, so reassigning that field and calling notifyDataSetChanged is how the list refreshes.
 * Share and like events arriving on the event bus raise the matching count of the item last
 * tapped, which is held in selectedIndex.
 */
package com.dalvizo.copd.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.logging.log.Logger;
import com.squareup.otto.Subscribe;
import com.baidu.mobstat.StatService;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.dalvizo.copd.R;
import com.dalvizo.copd.api.EventPoster;
import com.dalvizo.copd.api.ResetEvent;
import com.dalvizo.copd.api.SyncStopEvent;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.data.TopShareData;
import com.dalvizo.copd.data.VideoItems;
import com.dalvizo.copd.data.VideoLessionFromData;
import com.dalvizo.copd.util.CacheKeys;
import com.dalvizo.copd.util.GsonHelper;
import com.dalvizo.copd.util.ParseUtils;
import com.dalvizo.copd.util.PrefStore;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class VideoTeachActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Position of the last tapped row. It stays -1 until a row is tapped, and the share and like
     * handlers index videoItems with it.
     */
    private int selectedIndex = -1;
    private RelativeLayout titleLayout;

    private TextView backButton, titleText;

    private ListView videoListView;

    private VideoTeachAdapter adapter;

    private EventPoster eventBus;

    /**
     * Backing list for the adapter. The loaders replace the whole reference rather than changing
     * its contents, and the inner adapter reads this field on every call, so it always sees the
     * current list.
     */
    private List<VideoItems> videoItems = new ArrayList<VideoItems>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_teach_layout);

        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Paired with the register call in initData, so bus events stop reaching this activity
        // once it is destroyed.
        eventBus.unregister(this);
    }

    @Subscribe
    public void shareEvent(SyncStopEvent event) {
        // Counts are stored as strings. An empty or null count starts from 0, so an item with no
        // count becomes "1"; "4" becomes "5".
        String tempShareNum = videoItems.get(selectedIndex).shareNum;
        int shareNum = 0;

        if (!TextUtils.isEmpty(tempShareNum)) {
            shareNum = ParseUtils.toInt(tempShareNum);
        }

        videoItems.get(selectedIndex).shareNum = String.valueOf(++shareNum);
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void likeEvent(ResetEvent event) { // 赞
        // Same increment as shareEvent but on the like count, zanNum. The logged value is the
        // count before the increment.
        String tempNum = videoItems.get(selectedIndex).zanNum;
        int num = 0;

        if (!TextUtils.isEmpty(tempNum)) {
            num = ParseUtils.toInt(tempNum);
        }

        videoItems.get(selectedIndex).zanNum = String.valueOf(++num);
        Logger.debug("get zan is " + tempNum);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }

    }

    /**
     * Runs before initViews, so the adapter already exists when initViews attaches it to the
     * ListView. The bus is registered and the cached list is loaded before the network request
     * starts.
     */
    private void initData() {
        eventBus = new EventPoster();
        eventBus.register(this);
        videoItems = loadLocalVideos();
        showLoading();
        fetchVideos();
        adapter = new VideoTeachAdapter(VideoTeachActivity.this);
    }

    private void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.video_teach_title);
        titleText = (TextView) titleLayout.findViewById(R.id.title_textView);
        titleText.setText(R.string.title_video_teach_text);
        backButton = (TextView) titleLayout.findViewById(R.id.title_back);
        backButton.setOnClickListener(this);
        videoListView = (ListView) findViewById(R.id.video_teach_gridView);
        videoListView.setAdapter(adapter);
        // Records the tapped position for the bus handlers and logs a "look_video" stat event with
        // count 1. It then passes the item's share data, URLs, title, cover image and current like
        // and share counts to VideoContentActivity as extras.
        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                TopShareData topShareData = videoItems.get(position).shareExtra;
                Logger.debug("topShareData is==== " + topShareData.getTitle());

                /** 统计视频教程 **/
                StatService.onEvent(VideoTeachActivity.this, "look_video", "看视频教程", 1);

                Intent intent = new Intent(VideoTeachActivity.this, VideoContentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("video_data", topShareData);
                bundle.putString("video_uri", videoItems.get(position).url);
                bundle.putString("video_title", videoItems.get(position).videoTitle);
                bundle.putString("preImg", videoItems.get(position).preImg);
                bundle.putString("videoUrl", videoItems.get(position).videoUrl);
                bundle.putString("zanNum", videoItems.get(position).zanNum);
                bundle.putString("shareNum", videoItems.get(position).shareNum);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Returns an empty list when nothing is cached or when the cached JSON parses to null.
     * Otherwise it returns the parsed object's videos list as is.
     */
    private List<VideoItems> loadLocalVideos() {
        List<VideoItems> videoItems = new ArrayList<VideoItems>();

        // load video list from local storage
        String json = PrefStore.get(this, CacheKeys.prefName).getString(CacheKeys.CacheKey.videoList);

        if (TextUtils.isEmpty(json))
            return videoItems;

        VideoLessionFromData videos = GsonHelper.getInstance(this).fromJson(json, VideoLessionFromData.class);
        if (videos == null)
            return videoItems;

        return videos.videos;
    }

    private void fetchVideos() {
        // Only a successful HTTP response whose errorCode parses to 0 updates the cache. The cache
        // stores the whole response serialized with Gson, which is the same shape loadLocalVideos
        // parses back.
        ApiClient.getInstance(this).loadVideoLessons(new Callback<VideoLessionFromData>() {
            @Override
            public void onResponse(Call<VideoLessionFromData> call, Response<VideoLessionFromData> response) {
                if (response.isSuccessful()) {
                    VideoLessionFromData videos = response.body();
                    int errorCode = ParseUtils.toInt(videos.errorCode);

                    // A nonzero code reloads the last cached list, so the screen keeps showing
                    // earlier data instead of going empty.
                    if ((errorCode == 0)) {
                        PrefStore.get(VideoTeachActivity.this, CacheKeys.prefName).putString(
                                CacheKeys.CacheKey.videoList, new Gson().toJson(videos));
                        videoItems = videos.videos;
                        adapter.notifyDataSetChanged();
                    } else {
                        // load video list from local storage
                        videoItems = loadLocalVideos();
                        adapter.notifyDataSetChanged();
                    }

                    hideLoading();
                } else {
                    // An error status falls back to the cached list, as a failed request does.
                    videoItems = loadLocalVideos();
                    adapter.notifyDataSetChanged();
                    hideLoading();
                }
            }

            @Override
            public void onFailure(Call<VideoLessionFromData> call, Throwable t) {
                videoItems = loadLocalVideos();
                adapter.notifyDataSetChanged();
                hideLoading();
            }
        });
    }

    private class VideoTeachAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public VideoTeachAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Returns the list size, which is 0 for an empty list.
            return videoItems.size() > 0 ? videoItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the item. The click listener reads
            // videoItems directly instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VideoTeachViewHolder viewHolder;
            // The holder is reused when a row is recycled, but its three views are still looked up
            // again on every call below.
            if (convertView == null) {
                viewHolder = new VideoTeachViewHolder();
                convertView = inflater.inflate(R.layout.video_teach_item, null);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (VideoTeachViewHolder) convertView.getTag();
            }

            viewHolder.coverImage = (SimpleDraweeView) convertView.findViewById(R.id.video_teach_item_image);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.video_teach_item_text);
            viewHolder.descText = (TextView) convertView.findViewById(R.id.video_teach_item_desc);

            String preImgUrl = videoItems.get(position).preImg;

            // load cover image
            // effects
            com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = viewHolder.coverImage.getHierarchy();
            // While the cover loads, the placeholder is centered inside the view over the
            // invalidate_color background. The final image is center-cropped.
            hierarchy.setPlaceholderImage(R.mipmap.placeholder_icon, ScalingUtils.ScaleType.CENTER_INSIDE);
            viewHolder.coverImage.setHierarchy(hierarchy);
            viewHolder.coverImage.setBackgroundResource(R.color.invalidate_color);
            viewHolder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // load image
            com.facebook.imagepipeline.request.ImageRequest request = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(preImgUrl)).build();
            // Passing the row's old controller lets Fresco reuse it when a recycled row shows a
            // different cover.
            com.facebook.drawee.interfaces.DraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(request)
                    .setOldController(viewHolder.coverImage.getController()).build();
            viewHolder.coverImage.setController(controller);

            // update titles
            String videoTitle = videoItems.get(position).videoTitle;
            String videoDesc = videoItems.get(position).videoDesc;

            // A null or empty title or description shows as blank text.
            videoTitle = TextUtils.isEmpty(videoTitle) ? "" : videoTitle;
            videoDesc = TextUtils.isEmpty(videoDesc) ? "" : videoDesc;

            viewHolder.titleText.setText(videoTitle);
            viewHolder.descText.setText(videoDesc);

            return convertView;
        }

        private class VideoTeachViewHolder {
            public SimpleDraweeView coverImage;
            public TextView titleText;
            public TextView descText;
        }
    }

}
