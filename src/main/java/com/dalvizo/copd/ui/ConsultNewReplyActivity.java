/*
 * Shows the list of new replies to the user's consultation posts and lets the user clear it.
 * loadReplies fetches the list once in onCreate and stores it in replyList, which the inner
 * ReplyAdapter reads on every call, so replacing or clearing that field and then calling
 * notifyDataSetChanged is how the screen refreshes. Each row uses one of three layouts chosen from
 * the reply's contentType. Tapping a row opens ConsultDetailActivity for that reply's postId. The
 * clear button asks for confirmation, calls markNotifyRead on the server, empties the local list
 * and announces the change through EventPoster.
 */
package com.dalvizo.copd.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.api.EventPoster;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.audio.AudioPlayView;
import com.dalvizo.copd.data.BaseData;
import com.dalvizo.copd.data.NewReplyData1;
import com.dalvizo.copd.data.NewReplyList1;
import com.dalvizo.copd.util.AppInfoUtil;
import com.dalvizo.copd.util.ParseUtils;
import com.dalvizo.copd.view.BaseDialog;
import com.dalvizo.copd.widget.CircleImageView;
import com.dalvizo.copd.widget.PullUpListView;
import com.dalvizo.copd.widget.autolinkview.AutoLinkMode;
import com.dalvizo.copd.widget.autolinkview.AutoLinkTextView;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class ConsultNewReplyActivity extends BaseActivity implements View.OnClickListener {
	private TextView backButton, clearButton;
	private PullUpListView replyListView;
	/**
	 * The adapter reads this field through the outer instance rather than keeping its own copy, so
	 * loadReplies can swap in a new list just by reassigning it.
	 */
	private List<NewReplyList1> replyList = new ArrayList<NewReplyList1>();
	private ReplyAdapter adapter;
	/**
	 * Used here only to post the new-replies-cleared event after a successful clear.
	 */
	private EventPoster eventBus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consult_new_reply_layout);
		initComponents();
		initViews();

		loadReplies();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Any audio that rows started stops when the screen leaves the foreground, before the
		// audio mode is reset.
		AudioPlayView.stopAll();
		resetAudioMode();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The stop is repeated here so no row keeps playing once the activity is gone.
		AudioPlayView.stopAll();
	}

	private void initComponents() {
		eventBus = new EventPoster();
		adapter = new ReplyAdapter(this);
	}

	private void initViews() {
		backButton = (TextView) findViewById(R.id.consult_new_reply_back);
		backButton.setOnClickListener(this);
		clearButton = (TextView) findViewById(R.id.consult_new_reply_clear_btn);
		clearButton.setOnClickListener(this);

		replyListView = (PullUpListView) findViewById(R.id.consult_new_reply_list);
		replyListView.setAdapter(adapter);
		replyListView.setOnBottomStyle(false);
		replyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any exception, such as a position beyond replyList after the list was cleared,
				// is swallowed and the tap does nothing.
				try {
					Intent intent = new Intent(ConsultNewReplyActivity.this, ConsultDetailActivity.class);
					intent.putExtra("postId", replyList.get(position).postId);
					startActivity(intent);
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.consult_new_reply_back:
				finish();
				break;
			case R.id.consult_new_reply_clear_btn:
				showClearDialog();
				break;
		}
	}

	private void showClearDialog() {
		// Tapping the dialog's root view or the cancel button only dismisses the dialog; the OK
		// button also starts the clear.
		final BaseDialog dialog = new BaseDialog(this, R.style.commonDialogStyleNoBg);
		View view = LayoutInflater.from(this).inflate(R.layout.clear_new_reply_list_dialog, null);
		dialog.setContentView(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		view.findViewById(R.id.new_reply_list_cancel_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		view.findViewById(R.id.new_reply_list_ok_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// An empty list skips the server call, so nothing is sent when there is nothing to
				// clear.
				if (replyList.size() > 0) {
					//调用清空接口
					clearReplies();
				}
			}
		});
		dialog.show();
	}

	private void loadReplies() {
		showLoading();
		// Dots are stripped from the version name before it is sent, so a version of 2.3.1 is sent
		// as 231.
		String versionName = AppInfoUtil.getVersionName(this).replace(".","");
		ApiClient.getInstance(this).loadNewReplies(versionName,new Callback<NewReplyData1>() {
			@Override
			public void onResponse(Call<NewReplyData1> call, Response<NewReplyData1> response) {
				// The list is replaced only on an HTTP success whose errorCode parses to 0 and
				// whose dataList is non-null; otherwise the old list stays and no message is shown
				// for a non-success HTTP code. The loading indicator is hidden on every path.
				if (response.isSuccessful()){
					NewReplyData1 data = response.body();
					if (ParseUtils.toInt(data.errorCode) == 0 && data.dataList != null){
						replyList = data.dataList;
						adapter.notifyDataSetChanged();
					}
				}
				hideLoading();
			}

			@Override
			public void onFailure(Call<NewReplyData1> call, Throwable throwable) {
				showToast(R.string.network_error_text);
				hideLoading();
			}
		});
	}

	public void clearReplies() {
		showLoading();
		ApiClient.getInstance(this).markNotifyRead(new Callback<BaseData>() {
			@Override
			public void onResponse(Call<BaseData> call, Response<BaseData> response) {
				// On errorCode 0 the list is cleared in place, so the adapter's next getCount
				// returns 0; a nonzero errorCode shows the server's errorMsg and leaves the list
				// as it was.
				if (response.isSuccessful()){
					BaseData data = response.body();
					if (ParseUtils.toInt(data.errorCode) == 0){
						replyList.clear();
						adapter.notifyDataSetChanged();
						// Posted only after the server confirmed the clear, so listeners never
						// hear of a clear that failed.
						eventBus.postNewRepliesCleared();
					}else {
						showToast(data.errorMsg);
					}
				}
				hideLoading();
			}

			@Override
			public void onFailure(Call<BaseData> call, Throwable throwable) {
				showToast(R.string.network_error_text);
				hideLoading();
			}

		});

	}

	/**
	 * Backs the ListView directly from the outer replyList, picking one of three row layouts per
	 * position and filling a per-type view holder stored in the row's tag.
	 */
	public class ReplyAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		public ReplyAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return replyList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the reply; callers that need the data index
			// replyList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Must stay equal to the number of distinct values getItemViewType returns (0, 1, 2),
			// because ListView keeps a recycled-view pool per type and getView casts the tag to
			// the holder for that type.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			// contentType "4" gives type 1 and is checked first; "6", "7", "8", "9", or
			// isPayPostMsg parsing to 1, give type 2; anything else gives 0. For example,
			// contentType "3" with isPayPostMsg "1" gives 2, while contentType "4" with
			// isPayPostMsg "1" still gives 1.
			if (replyList != null && replyList.size() > 0) {
				String contentType = replyList.get(position).contentType;
				int isPay = ParseUtils.toInt(replyList.get(position).isPayPostMsg);
				if (!TextUtils.isEmpty(contentType) && contentType.equals("4")) {
					// 语音回复:
					return 1;
				} else if ("6".equals(contentType) || "9".equals(contentType) || "7".equals(contentType) || "8".equals(contentType) || isPay == 1) {
					// 发送的文章、活动、视频:
					return 2;
				} else {
					// 文字回复:
					return 0;
				}
			}

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			TextReplyHolder textHolder = null;
			SendReplyHolder sendHolder = null;
			AudioReplyHolder audioHolder = null;
			// A new row is inflated for its type and its holder is stored as the tag. Because
			// ListView only hands back a convertView of the same view type, the cast in the else
			// branch matches the holder created here.
			if (convertView == null) {
				switch (type) {
					case 0:
						convertView = inflater.inflate(R.layout.consult_new_reply_item, null);
						textHolder = new TextReplyHolder();
						convertView.setTag(textHolder);
						textHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.consult_new_reply_item_avatar);
						textHolder.nameView = (TextView) convertView.findViewById(R.id.consult_new_reply_nickname);
						textHolder.timeView = (TextView) convertView.findViewById(R.id.consult_new_reply_time);
						textHolder.contentView = (AutoLinkTextView) convertView.findViewById(R.id.consult_new_reply_item_content);
						textHolder.titleView = (TextView) convertView.findViewById(R.id.consult_new_reply_doc_title);
						break;
					case 1:
						convertView = inflater.inflate(R.layout.consult_audio_reply_item, null);
						audioHolder = new AudioReplyHolder();
						convertView.setTag(audioHolder);
						audioHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.consult_audio_reply_item_avatar);
						audioHolder.nameView = (TextView) convertView.findViewById(R.id.consult_audio_reply_nickname);
						audioHolder.timeView = (TextView) convertView.findViewById(R.id.consult_audio_reply_time);
						audioHolder.titleView = (TextView) convertView.findViewById(R.id.consult_audio_reply_doc_title);
						audioHolder.audioPlayView = (AudioPlayView) convertView.findViewById(R.id.consult_audio_reply_item_play);
						break;
					case 2:
						convertView = inflater.inflate(R.layout.consult_send_reply_item, null);
						sendHolder = new SendReplyHolder();
						convertView.setTag(sendHolder);
						sendHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.consult_send_reply_item_avatar);
						sendHolder.nameView = (TextView) convertView.findViewById(R.id.consult_send_reply_nickname);
						sendHolder.timeView = (TextView) convertView.findViewById(R.id.consult_send_reply_time);
						sendHolder.titleView = (TextView) convertView.findViewById(R.id.consult_send_reply_doc_title);
						sendHolder.contentView = (AutoLinkTextView) convertView.findViewById(R.id.consult_send_reply_item_content);
						sendHolder.typeImageView = (ImageView) convertView.findViewById(R.id.consult_send_reply_item_type_img);
						break;
				}
			} else {
				switch (type) {
					case 0:
						textHolder = (TextReplyHolder) convertView.getTag();
						break;
					case 1:
						audioHolder = (AudioReplyHolder) convertView.getTag();
						break;
					case 2:
						sendHolder = (SendReplyHolder) convertView.getTag();
						break;
				}
			}
			switch (type) {
				case 0:
					bindCommonFields(textHolder.avatarView, textHolder.nameView, textHolder.contentView, textHolder.timeView, textHolder.titleView, position);
					break;
				case 1:
					// Audio rows have no text view, so null is passed and bindCommonFields skips
					// the content step.
					bindCommonFields(audioHolder.avatarView, audioHolder.nameView, null, audioHolder.timeView, audioHolder.titleView, position);
					// Hands the row's audioUrl and its audioLength, parsed to int, to the row's
					// AudioPlayView.
					audioHolder.audioPlayView.play(replyList.get(position).audioUrl,
							ParseUtils.toInt(replyList.get(position).audioLength));
					break;
				case 2:
					bindCommonFields(sendHolder.avatarView, sendHolder.nameView, sendHolder.contentView, sendHolder.timeView, sendHolder.titleView, position);
					// Chooses the small type icon: 6 or 9 get the article icon, 7 the video icon
					// and 8 the activity icon.
					int contentType = ParseUtils.toInt(replyList.get(position).contentType);
					if (contentType == 9 || contentType == 6) {
						// 文章:
						sendHolder.typeImageView.setImageResource(R.mipmap.send_article_icon);
					} else if (contentType == 7) {
						// 视频:
						sendHolder.typeImageView.setImageResource(R.mipmap.send_video_icon);
					} else if (contentType == 8) {
						// 活动:
						sendHolder.typeImageView.setImageResource(R.mipmap.send_act_icon);
					}
					break;
			}

			return convertView;
		}

		/**
		 * Reads the reply at position and writes each non-empty field into the given views. Empty
		 * values are not written. The title view is shown or hidden on each call, so a recycled
		 * row that had a title hides it when the new reply has none.
		 */
		private void bindCommonFields(CircleImageView avatarView, TextView nameView, AutoLinkTextView contentView,
		                              TextView timeView, TextView titleView, int position) {
			String pic = replyList.get(position).senderPic;
			String name = replyList.get(position).senderName;
			String docTitle = replyList.get(position).doctorTitle;
			String times = replyList.get(position).createTime;
			String content = replyList.get(position).simpleContent;
			if (!TextUtils.isEmpty(pic)) {
				Picasso.with(context).load(pic).placeholder(R.mipmap.login_account_icon).into(avatarView);
			}

			if (!TextUtils.isEmpty(name)) {
				nameView.setText(name);
			}

			if (!TextUtils.isEmpty(docTitle)) {
				if (titleView.getVisibility() == View.GONE) {
					titleView.setVisibility(View.VISIBLE);
				}
				titleView.setText(docTitle);
			} else {
				if (titleView.getVisibility() == View.VISIBLE) {
					titleView.setVisibility(View.GONE);
				}
			}

			if (!TextUtils.isEmpty(times)) {
				timeView.setText(times);
			}

			// Content is rendered with URL auto-linking in the other-web-url colour and
			// underlined; contentView is null for audio rows.
			if (!TextUtils.isEmpty(content) && contentView != null) {
				contentView.setUrlModeColor(android.support.v4.content.ContextCompat.getColor(context,R.color.other_web_url_text_color));
				contentView.enableUnderLine();
				contentView.addAutoLinkMode(AutoLinkMode.MODE_URL);
				contentView.setAutoLinkText(content);
			}
		}

		/**
		 * Fields shared by all three row layouts; each subclass adds what its layout has beyond
		 * these.
		 */
		public class ReplyHolder {
			public CircleImageView avatarView;
			public TextView nameView, titleView, timeView;
		}

		public class TextReplyHolder extends ReplyHolder {
			public AutoLinkTextView contentView;
		}

		public class SendReplyHolder extends ReplyHolder {
			public AutoLinkTextView contentView;
			public ImageView typeImageView;
		}

		public class AudioReplyHolder extends ReplyHolder {
			public AudioPlayView audioPlayView;
		}
	}
}
