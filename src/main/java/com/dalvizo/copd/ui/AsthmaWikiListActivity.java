/*
 * Shows a paged list of knowledge articles of one type, taken from the "wikiType" intent extra,
 * which defaults to 1. On creation it registers on the event bus, fills wikiList from a cached
 * JSON copy, and asks ApiClient for page 1. Each successful answer goes through updateList, which
 * replaces or extends wikiList, rewrites the cache and sets the pull-up footer state. Swipe
 * refresh resets pageIndex to 1, and the footer asks for the current pageIndex, so pageIndex only
 * advances when a page actually arrives. Bus events update an item's like count, a row tap opens
 * WikiWebViewActivity, and the inner adapter draws wikiList with two row layouts.
 */
package com.dalvizo.copd.ui;

import retrofit2.Response;
import retrofit2.Callback;
import retrofit2.Call;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvizo.copd.R;
import com.dalvizo.copd.api.ChannelEvent;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.data.WikiDataList;
import com.dalvizo.copd.data.WikiFromData;
import com.dalvizo.copd.helper.NavigatorHolder;
import com.dalvizo.copd.util.CacheKeys;
import com.dalvizo.copd.util.ErrorUtils;
import com.dalvizo.copd.util.ParseUtils;
import com.dalvizo.copd.util.PrefStore;
import com.dalvizo.copd.widget.MySwipeRefreshLayout;
import com.dalvizo.copd.widget.PullUpListView;

import java.util.ArrayList;
import java.util.List;

public class AsthmaWikiListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {


	private RelativeLayout titleBar;
	private TextView titleText;
	private TextView backButton;
	private MySwipeRefreshLayout refreshLayout;
	private PullUpListView listView;
	private WikiListAdapter adapter;

	/**
	 * Shared by the adapter, the row click listener and zanSub, which all read this field when
	 * called. Replacing the list in initData or updateList is therefore picked up by the next
	 * notifyDataSetChanged without creating a new adapter.
	 */
	private List<WikiDataList> wikiList = new ArrayList<>();
	/**
	 * Sent with every request and also used as the "more pages" test: a page holding exactly this
	 * many items keeps the footer loading further pages.
	 */
	private int pageSize = 10;
	/**
	 * The next page to ask for, starting at 1. It grows by one after each non-empty page and is
	 * set back to 1 by onRefresh.
	 */
	private int pageIndex = 1;
	/**
	 * A value of 1 selects the main cache file and key, and any other value selects the second
	 * pair, in both loadCachedList and updateList.
	 */
	private int wikiType = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asthma_wiki_list_layout);

		// initData has to run first, because it creates the adapter that initViews attaches to
		// listView.
		initData();
		initViews();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Called with the same instance that initData passed to register(this).
		NavigatorHolder.getBus().unregister(this);

	}

	/**
	 * Only events with id 0 are handled. The first item whose wikiId equals the event's wikiId gets
	 * the event's like count as its new zanNum. If no item matches, nothing changes.
	 */
	@Subscribe
	public void zanSub(ChannelEvent channelEvent) {

		int eventId = channelEvent.getId();
		String wikiId = channelEvent.getWikiId();
		String countStr = channelEvent.getLikeCount();

		if (eventId == 0) {
			int size = wikiList.size();
			for (int i = 0; i < size; i++) {
				if (wikiId.equals(wikiList.get(i).wikiId)) {
					wikiList.get(i).zanNum = countStr;
					// Rows read zanNum only when they are drawn, so the new count appears only
					// after this notification.
					adapter.notifyDataSetChanged();
					return;
				}
			}
		}

	}

	/**
	 * 加载知识库数据
	 */
	private void initData () {
		wikiType = getIntent().getIntExtra("wikiType", 1);
		// Pairs with the unregister in onDestroy; zanSub starts receiving events from here.
		NavigatorHolder.getBus().register(this);

		// 1.显示加载框并读取本地缓存
		showLoading();
		// Any cached list is shown under the loading dialog while the request runs. When nothing
		// was stored for this type, the list is empty.
		wikiList = loadCachedList(wikiType);
		adapter = new WikiListAdapter(this);
		// 2.请求后台数据
		requestList(pageSize, pageIndex, wikiType);
	}

	private void initViews() {

		titleBar = (RelativeLayout) findViewById(R.id.asthma_wikiList_title);
		titleText = (TextView) titleBar.findViewById(R.id.title_textView);
		backButton = (TextView) titleBar.findViewById(R.id.title_back);
		backButton.setOnClickListener(this);
		titleText.setText("慢阻肺防治必修课");

		refreshLayout = (MySwipeRefreshLayout) findViewById(R.id.asthma_wikiList_refresh);
		refreshLayout.setColorSchemeResources(R.color.title_background, R.color.error_red_color);
		refreshLayout.setOnRefreshListener(this);

		listView = (PullUpListView) findViewById(R.id.asthma_wikiList_listView);
		// The footer starts hidden; updateList turns it on once a full page arrives.
		listView.setOnBottomStyle(false);
		listView.setOnItemClickListener(itemClickListener);
		// A footer tap asks for the current pageIndex, which after a failed request is still the
		// page that failed.
		listView.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestList(pageSize, pageIndex, wikiType);
			}
		});
		listView.setAdapter(adapter);

	}

	// 点击事件


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back) {
			finish();
		}
	}

	@Override
	public void onRefresh() {
		// Resetting to 1 makes the answer take the page == 1 branch in updateList, which replaces
		// wikiList instead of appending to it. pageIndex then becomes 2.
		pageIndex = 1;
		requestList(pageSize, pageIndex, wikiType);
	}

	/**
	 * 更新文库列表
	 */
	private void updateList(boolean refresh, List<WikiDataList> curWikiList, int page) {
		// An empty page changes neither the list, the cache nor pageIndex; the final else only
		// hides the footer.
		int curSize = curWikiList.size();
		if (curSize > 0) {
			// 刷新
			if (refresh) {
				// This branch replaces the list and turns the footer off, without writing the
				// cache or moving pageIndex.
				wikiList = curWikiList;
				// 修改上拉控件
				listView.setHasMore(false);
				listView.setOnBottomStyle(false);
				// 加载更多
			} else {
				// For example, page 1 with 10 items replaces the list, and page 2 with 10 more
				// appends to it, giving 20.
				if (page == 1) {
					wikiList = curWikiList;
				} else {
					wikiList.addAll(curWikiList);
				}
				// Only pages 1 to 9 rewrite the cache, each time with the whole list gathered so
				// far. For example, the cache holds 30 items after page 3 of 10 items each.
				if(page < 10) {
					if (wikiType == 1){
						PrefStore
										.with(this, CacheKeys.WIKI_LIST_FILE)
										.putString(CacheKeys.CacheKey.WIKI_LIST, new Gson().toJson(wikiList));
					} else {
						PrefStore
										.with(this, CacheKeys.OTHER_WIKI_LIST_FILE)
										.putString(CacheKeys.CacheKey.OTHER_WIKI_LIST, new Gson().toJson(wikiList));
					}

				}

				// 修改上拉控件
				if (curSize == pageSize) {
					listView.setAutoLoadOnBottom(true);
					listView.setHasMore(true);
					listView.setOnBottomStyle(true);
				} else {
					listView.setHasMore(false);
					listView.setOnBottomStyle(false);
				}
				// Advances only after a non-empty page, so the next footer tap or auto-load asks
				// for the following page.
				pageIndex++;
			}

			// 刷新列表
			adapter.notifyDataSetChanged();
		} else {
			listView.setHasMore(false);
			listView.setOnBottomStyle(false);
		}

	}
	/**
	 * wiki列表项  点击事件
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position is used directly as the index into wikiList.
			String wikiId = wikiList.get(position).wikiId;
			String shareTimes = wikiList.get(position).shareTimes;
			String zanNum = wikiList.get(position).zanNum;
			Intent intent = new Intent(AsthmaWikiListActivity.this, WikiWebViewActivity.class);
			intent.putExtra("wikiId", wikiId);
			// shareTimes and zanNum are added only when non-empty, so the next screen finds no
			// extra rather than an empty string.
			if(!TextUtils.isEmpty(shareTimes)) {
				intent.putExtra("shareTimes", shareTimes);
			}
			if (!TextUtils.isEmpty(zanNum)) {
				intent.putExtra("zanNum", zanNum);
			}
			startActivity(intent);
		}
	};

	/**
	 * 加载缓存中的文库列表
	 */
	private List<WikiDataList> loadCachedList(int wikiType) {
		List<WikiDataList> wikiList = new ArrayList<WikiDataList>();

		String cachedWiki = "";
		// Uses the same type-to-file mapping as the cache writes in updateList.
		if (wikiType == 1){
			cachedWiki = PrefStore.with(this, CacheKeys.WIKI_LIST_FILE).getString(CacheKeys.CacheKey.WIKI_LIST);
		} else {
			cachedWiki = PrefStore.with(this, CacheKeys.OTHER_WIKI_LIST_FILE).getString(CacheKeys.CacheKey.OTHER_WIKI_LIST);
		}
		if (!TextUtils.isEmpty(cachedWiki)) {
			// Parses the JSON array written by updateList back into WikiDataList objects.
			wikiList = new Gson().fromJson(cachedWiki, new TypeToken<List<WikiDataList>>() {}.getType());
		}
		return wikiList;
	}

	/**
	 * 加载文库列表
	 */
	private void requestList(final int pageSize, final int pageIndex, int wikiType) {
		// The callback captures the final pageIndex parameter, so updateList gets the page this
		// request asked for, not whatever the field holds when the answer arrives. The ints are
		// sent as strings in the order page index, page size, type.
		ApiClient
						.getInstance(this)
						.loadWikiList(
										String.valueOf(pageIndex),
										String.valueOf(pageSize),
										String.valueOf(wikiType),
										new Callback<WikiFromData>() {
											@Override
											public void onResponse(Call<WikiFromData> call, Response<WikiFromData> response) {
												if (response.isSuccessful()) {
													WikiFromData rep = response.body();
													// Any errorCode other than 0, like an HTTP error
													// status, keeps the footer visible with auto-load off,
													// so the user has to tap it to retry the same page.
													if (ParseUtils.toInt(rep.errorCode) == 0) {
														updateList(false, rep.dataList, pageIndex);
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
												// Success and error answers alike stop the refresh
												// spinner, end the footer's loading state and close
												// the loading dialog.
												refreshLayout.setRefreshing(false);
												listView.finishLoadMore();
												hideLoading();
											}

											@Override
											public void onFailure(Call<WikiFromData> call, Throwable t) {
												// A network failure shows a toast and leaves the
												// footer in the same tap-to-retry state as an error
												// answer. pageIndex is unchanged, so a retry asks
												// for the same page.
												hideLoading();
												showToast(ErrorUtils.getMessage(ErrorUtils.NETWORK_ERROR));
												refreshLayout.setRefreshing(false);
												listView.setAutoLoadOnBottom(false);
												listView.setHasMore(true);
												listView.setOnBottomStyle(true);
												listView.finishLoadMore();
											}
										});
	}


	/**
	 * Draws rows straight from the outer wikiList field, so it always shows the list currently
	 * held by the activity.
	 */
	private class WikiListAdapter extends BaseAdapter {
		/**
		 * Values returned by getItemViewType. They must stay in the range 0 to getViewTypeCount()
		 * - 1, which here is 0 and 1.
		 */
		private final int TYPE_BAIKE = 0;
		private final int TYPE_TWO = 1;
		private LayoutInflater inflater;
		private Context context;

		public WikiListAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// Returns wikiList.size(), so an empty list gives 0 rows.
			return  wikiList.size() > 0 ? wikiList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public int getItemViewType(int position) {
			// A showType of "1" picks the baike layout; null, empty or any other value picks the
			// two-column layout.
			String showType = wikiList.get(position).showType;
			if (!TextUtils.isEmpty(showType) && showType.equals("1")) return TYPE_BAIKE;
			else return TYPE_TWO;
		}

		@Override
		public int getViewTypeCount() {
			// Must match the two types above, so ListView only hands back a convertView of the
			// same type and the tag casts below stay valid.
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			com.logging.log.Logger.debug("view type is " + type);
			BaikeViewHolder baikeViewHolder = null;
			TwoColumnViewHolder twoColumnViewHolder = null;
			// A new row inflates the layout for its type and keeps its child views in a holder
			// tag, so recycled rows skip findViewById.
			if (convertView == null) {
				if (type == TYPE_BAIKE) {
					baikeViewHolder = new BaikeViewHolder();
					convertView = inflater.inflate(R.layout.baike_item, null);
					baikeViewHolder.picView = (SimpleDraweeView) convertView.findViewById(R.id.baiKe_item_pic);
					baikeViewHolder.titleView = (TextView) convertView.findViewById(R.id.baiKe_item_title);
					baikeViewHolder.descView = (TextView)convertView.findViewById(R.id.baiKe_item_desc);
					baikeViewHolder.likeCountView = (TextView)convertView.findViewById(R.id.baiKe_like_count_view);
					baikeViewHolder.readCountView = (TextView)convertView.findViewById(R.id.baiKe_read_count_view);
					baikeViewHolder.typeTextView = (TextView)convertView.findViewById(R.id.baiKe_item_type_text);
					convertView.setTag(baikeViewHolder);
				} else {
					twoColumnViewHolder = new TwoColumnViewHolder();
					convertView = inflater.inflate(R.layout.wiki_item_two, null);
					twoColumnViewHolder.picView = (SimpleDraweeView) convertView.findViewById(R.id.wiki_item_two_img);
					twoColumnViewHolder.typeView = (TextView) convertView.findViewById(R.id.wiki_item_two_type);
					twoColumnViewHolder.titleView = (TextView)convertView.findViewById(R.id.wiki_item_two_title);
					twoColumnViewHolder.readCountView = (TextView) convertView.findViewById(R.id.wiki_item_two_read_count_view);
					twoColumnViewHolder.likeCountView = (TextView) convertView.findViewById(R.id.wiki_item_two_like_count_view);
					convertView.setTag(twoColumnViewHolder);
				}
			} else {
				if (type == TYPE_BAIKE){
					baikeViewHolder = (BaikeViewHolder) convertView.getTag();
				} else {
					twoColumnViewHolder = (TwoColumnViewHolder) convertView.getTag();
				}

			}
			String wikiUrl = "";
			String wikiTitle = "";
			String wikiDesc = "";
			String wikiZanNum = "";
			String wikiReadCount = "";
			String wikiTypeName ="";
			wikiUrl = wikiList.get(position).preImg;
			wikiTitle = wikiList.get(position).title;
			wikiDesc = wikiList.get(position).simpleDesc;
			wikiZanNum = wikiList.get(position).zanNum;
			wikiReadCount = wikiList.get(position).viewedTimes;
			wikiTypeName = wikiList.get(position).wikiTypeName;

			if (type == TYPE_BAIKE) {
				// While the image loads, the placeholder is drawn centered on the background
				// color; the loaded image is cropped to fill the view.
				com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = baikeViewHolder.picView.getHierarchy();
				hierarchy.setPlaceholderImage(R.mipmap.placeholder_icon, ScalingUtils.ScaleType.CENTER_INSIDE);
				baikeViewHolder.picView.setHierarchy(hierarchy);
				baikeViewHolder.picView.setBackgroundResource(R.color.invalidate_color);
				baikeViewHolder.picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// FULL_FETCH lets the request go to the network when the memory and disk caches
				// miss.
				com.facebook.imagepipeline.request.ImageRequest request = com.facebook.imagepipeline.request.ImageRequestBuilder
								.newBuilderWithSource(Uri.parse(wikiUrl))
								.setLowestPermittedRequestLevel(com.facebook.imagepipeline.request.ImageRequest.RequestLevel.FULL_FETCH)
								.build();
				// Passing the old controller lets Fresco reuse it when a recycled row gets a new
				// image.
				com.facebook.drawee.interfaces.DraweeController controller = com.facebook.drawee.backends.pipeline.Fresco
								.newDraweeControllerBuilder()
								.setImageRequest(request)
								.setOldController(baikeViewHolder.picView.getController())
								.build();
				baikeViewHolder.picView.setController(controller);

				// Every text field is set in both outcomes, so a recycled row never keeps the
				// previous item's text. Missing counts show "0", and a missing type name hides its
				// label.
				if (!TextUtils.isEmpty(wikiTitle)) {
					baikeViewHolder.titleView.setText(wikiTitle);
				} else {
					baikeViewHolder.titleView.setText("");
				}

				if (!TextUtils.isEmpty(wikiZanNum)) {
					baikeViewHolder.likeCountView.setText(wikiZanNum);
				} else {
					baikeViewHolder.likeCountView.setText("0");
				}
				if (!TextUtils.isEmpty(wikiReadCount)) {
					baikeViewHolder.readCountView.setText(wikiReadCount);
				} else {
					baikeViewHolder.readCountView.setText("0");
				}
				if (!TextUtils.isEmpty(wikiTypeName)) {
					baikeViewHolder.typeTextView.setVisibility(View.VISIBLE);
					baikeViewHolder.typeTextView.setText(wikiTypeName);
				} else {
					baikeViewHolder.typeTextView.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(wikiDesc)) {
					baikeViewHolder.descView.setText(wikiDesc);
				} else {
					baikeViewHolder.descView.setText("");
				}
			} else {
				// The two-column row repeats the same image and text binding on its own views; it
				// has no description view.
				com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = twoColumnViewHolder.picView.getHierarchy();
				hierarchy.setPlaceholderImage(R.mipmap.placeholder_icon, ScalingUtils.ScaleType.CENTER_INSIDE);
				twoColumnViewHolder.picView.setHierarchy(hierarchy);
				twoColumnViewHolder.picView.setBackgroundResource(R.color.invalidate_color);
				twoColumnViewHolder.picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				com.facebook.imagepipeline.request.ImageRequest request = com.facebook.imagepipeline.request.ImageRequestBuilder
								.newBuilderWithSource(Uri.parse(wikiUrl))
								.setLowestPermittedRequestLevel(com.facebook.imagepipeline.request.ImageRequest.RequestLevel.FULL_FETCH)
								.build();
				com.facebook.drawee.interfaces.DraweeController controller = com.facebook.drawee.backends.pipeline.Fresco
								.newDraweeControllerBuilder()
								.setImageRequest(request)
								.setOldController(twoColumnViewHolder.picView.getController())
								.build();
				twoColumnViewHolder.picView.setController(controller);

				if (!TextUtils.isEmpty(wikiTitle)) {
					twoColumnViewHolder.titleView.setText(wikiTitle);
				} else {
					twoColumnViewHolder.titleView.setText("");
				}

				if (!TextUtils.isEmpty(wikiZanNum)) {
					twoColumnViewHolder.likeCountView.setText(wikiZanNum);
				} else {
					twoColumnViewHolder.likeCountView.setText("0");
				}
				if (!TextUtils.isEmpty(wikiReadCount)) {
					twoColumnViewHolder.readCountView.setText(wikiReadCount);
				} else {
					twoColumnViewHolder.readCountView.setText("0");
				}
				if (!TextUtils.isEmpty(wikiTypeName)) {
					twoColumnViewHolder.typeView.setVisibility(View.VISIBLE);
					twoColumnViewHolder.typeView.setText(wikiTypeName);
				} else {
					twoColumnViewHolder.typeView.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		/**
		 * Child views of a baike_item row, stored as the row's tag.
		 */
		private class BaikeViewHolder {
			private SimpleDraweeView picView;
			private TextView titleView;
			private TextView descView;
			private TextView typeTextView;
			private TextView readCountView;
			private TextView likeCountView;
		}

		/**
		 * Child views of a wiki_item_two row, stored as the row's tag; unlike the baike row it has
		 * no description.
		 */
		private class TwoColumnViewHolder {
			private SimpleDraweeView picView;
			private TextView typeView;
			private TextView titleView;
			private TextView readCountView;
			private TextView likeCountView;
		}
	}
}
