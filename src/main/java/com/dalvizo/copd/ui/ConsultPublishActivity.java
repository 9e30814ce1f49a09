/*
 * Lets the user write a consultation post with up to six photos and publish it. Photos arrive from
 * the multi-image picker (request code 1) or the camera (request code 0), are kept in
 * selectedPhotos and shown by PhotoGridAdapter, which adds a trailing add-photo cell while there
 * is room; a CountEvent received over EventPoster removes one. A Qiniu upload token is fetched
 * when the screen is created. On publish, any photos are uploaded with that token and the returned
 * keys are joined into one URL string for createPostMsg; text-only posts skip the upload. The
 * publish button stays disabled while a request is in flight and is enabled again on failure.
 */
package com.dalvizo.copd.ui;

import retrofit2.Callback;
import retrofit2.Call;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import com.logging.log.Logger;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.dalvizo.copd.R;
import com.dalvizo.copd.api.CountEvent;
import com.dalvizo.copd.api.EventPoster;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.data.BaseData;
import com.dalvizo.copd.data.QiNiuTokenFromData;
import com.dalvizo.copd.upload.ImageUploader;
import com.dalvizo.copd.util.ErrorUtils;
import com.dalvizo.copd.util.NetworkUtils;
import com.dalvizo.copd.util.ParseUtils;
import com.dalvizo.copd.view.MyGridView;
import com.qiniu.android.http.ResponseInfo;

import retrofit2.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ConsultPublishActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Camera photos are expected in this DCIM folder under photoFileName when request code 0
	 * returns.
	 */
	public static final String photoDir = Environment.getExternalStorageDirectory() + "/DCIM/";

	private TextView backButton, publishButton;
	private MyGridView photoGrid;
	private EditText contentEdit;
	private PhotoGridAdapter photoAdapter;
	private ImageUploader uploader;
	/**
	 * Set only when the token request returns errorCode 0; it is then passed to every upload.
	 */
	private String qiniuToken;
	private String photoFileName;
	private String content;
	private com.tbruyelle.rxpermissions2.RxPermissions permissions;
	private EventPoster eventBus;
	/**
	 * Limits the picker's selection count, decides whether the grid shows an add cell, and blocks
	 * the picker once reached.
	 */
	private final int maxPhotos = 6;
	/**
	 * May be replaced by the picker's result list, so each change must be handed to the adapter
	 * again with setData.
	 */
	private ArrayList<String> selectedPhotos = new ArrayList<String>();
	List<String> photoList = new ArrayList<String>();
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consult_room_publish);
		initManagers();
		initViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 0:
					// 拍照:
					String photoPath = photoDir + photoFileName;
					selectedPhotos.add(photoPath);
					photoAdapter.setData(selectedPhotos);
					photoAdapter.notifyDataSetChanged();
					break;
				case 1:
					// 图片选择:
					if (data != null) {
						// The picker was given the current selection as default_list, so its
						// result replaces the whole list rather than being appended.
						selectedPhotos = data.getStringArrayListExtra("select_result");
						photoAdapter.setData(selectedPhotos);
						photoAdapter.notifyDataSetChanged();
					}
					break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with the register call in initManagers so the event bus stops delivering to a
		// destroyed activity.
		eventBus.unregister(this);
	}

	private void initManagers() {
		permissions = new com.tbruyelle.rxpermissions2.RxPermissions(this);
		eventBus = new EventPoster();
		// Registration lets delSelectPhoto receive CountEvent posts.
		eventBus.register(this);
		photoAdapter = new PhotoGridAdapter(this);
		fetchQiniuToken();
		photoAdapter.setData(selectedPhotos);
		uploader = new ImageUploader(this);
	}

	@Subscribe
	public void delSelectPhoto(CountEvent event) {
		// The event index is used as an index into selectedPhotos and must be within its bounds.
		int index = event.getIndex();
		// The int argument selects List.remove(int), removing by position rather than by value.
		selectedPhotos.remove(index);
		photoAdapter.setData(selectedPhotos);
		photoAdapter.notifyDataSetChanged();
	}

	private void initViews() {
		backButton = (TextView) findViewById(R.id.consult_publish_title_back);
		backButton.setOnClickListener(this);
		publishButton = (TextView) findViewById(R.id.consult_publish_title_btn);
		publishButton.setOnClickListener(this);
		photoGrid = (MyGridView) findViewById(R.id.consult_publish_photos_grid_view);
		photoGrid.setAdapter(photoAdapter);
		photoGrid.setOnItemClickListener(itemClickListener);

		contentEdit = (EditText) findViewById(R.id.consult_publish_content);
		// Sets the initial button state; after that the watcher below keeps it in step, trimming
		// whitespace so text of only spaces keeps the button disabled.
		if (TextUtils.isEmpty(contentEdit.getText().toString())) {
			publishButton.setEnabled(false);
		} else {
			publishButton.setEnabled(true);
		}
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s.toString().trim())) {
					publishButton.setEnabled(false);
				} else {
					publishButton.setEnabled(true);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Joins each uploaded key with the base URL from the copd.files.baseUrl system property, or
	 * the built-in default, using commas between entries. For keys a and b the result is base+a,
	 * then a comma, then base+b; an empty list gives an empty string.
	 */
	private String buildImageUrls(List<String> list) {
		int size = list.size();
		if (size <= 0) {
			return "";
		}

		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < size; i++) {
			if (i == size - 1) {
				buffer.append(System.getProperty("copd.files.baseUrl", "https://images.example/") + list.get(i));
			} else {
				buffer.append(System.getProperty("copd.files.baseUrl", "https://images.example/") + list.get(i) + ",");
			}
		}
		Logger.debug("getUrlList is: " + buffer.toString());

		return buffer.toString();
	}

	/**
	 * Opens the picker with the camera option, the six-photo cap and the current selection
	 * pre-ticked; its result comes back as request code 1.
	 */
	private void openImagePicker() {
		Intent intent = new Intent(ConsultPublishActivity.this, MultiImageSelectorActivity.class);
		//是否显示相机
		intent.putExtra("show_camera", true);
		//最大可选择图片数量
		intent.putExtra("max_select_count", maxPhotos);
		//选择模式
		intent.putExtra("select_count_mode", 1);
		//默认选择
		if (selectedPhotos != null && selectedPhotos.size() > 0) {
			intent.putExtra("default_list", selectedPhotos);
		}
		startActivityForResult(intent, 1);
	}

	private void fetchQiniuToken() {
		ApiClient.getInstance(this).loadQiniuToken(new Callback<QiNiuTokenFromData>() {
			@Override
			public void onResponse(Call<QiNiuTokenFromData> call, Response<QiNiuTokenFromData> response) {
				if (response.isSuccessful()) {
					QiNiuTokenFromData data = response.body();
					if (ParseUtils.toInt(data.errorCode) == 0) {
						qiniuToken = data.token;
					}
				}
			}

			@Override
			public void onFailure(Call<QiNiuTokenFromData> call, Throwable throwable) {

			}
		});
	}

	/**
	 * On errorCode 0 it reports success, returns RESULT_OK to the caller and finishes; otherwise
	 * it shows the error. The button is re-enabled and loading hidden on every response and on
	 * failure.
	 */
	private void publishContent(String content, String image, String type) {
		ApiClient.getInstance(this).createPostMsg(content, image, type, new Callback<BaseData>() {
			@Override
			public void onResponse(Call<BaseData> call, Response<BaseData> response) {
				if (response.isSuccessful()) {
					BaseData data = response.body();
					if (ParseUtils.toInt(data.errorCode) == 0) {
						showToast(R.string.send_success_text);
						setResult(RESULT_OK);
						finish();
					} else {
						showToast(ErrorUtils.getMessage(data));
					}
				}
				publishButton.setEnabled(true);
				hideLoading();
			}

			@Override
			public void onFailure(Call<BaseData> call, Throwable throwable) {
				showToast(ErrorUtils.getMessage(ErrorUtils.defaultError));
				publishButton.setEnabled(true);
				hideLoading();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.consult_publish_title_back://返回
				hideKeyboard(contentEdit);
				finish();
				break;
			case R.id.consult_publish_title_btn:
				hideKeyboard(contentEdit);
				if (!NetworkUtils.isConnected(this)) {
					showToast(R.string.network_error_text);
					return;
				}
				// Disabling before the request starts stops a second tap from sending the post
				// twice.
				publishButton.setEnabled(false);
				content = contentEdit.getText().toString();
				showLoading();
				if (selectedPhotos != null && selectedPhotos.size() > 0) {
					// With photos, the post goes out only after every upload succeeds, with type
					// "2" and the joined URLs; without photos it is sent at once with type "1" and
					// an empty image string.
					uploader.upload(qiniuToken, selectedPhotos, new ImageUploader.UploadCallback() {
						@Override
						public void onSuccess(ArrayList<String> results) {
							publishContent(content, buildImageUrls(results), String.valueOf(2));
						}

						@Override
						public void onFailure(ResponseInfo errorInfo, JSONObject response) {
							// A network failure reports back on the upload's own thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									hideLoading();
									publishButton.setEnabled(true);
									showToast("图片上传失败");
								}
							});
						}
					});
				} else {
					publishContent(content, "", String.valueOf(1));
				}
				break;
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// Both storage and camera permission are requested; RxPermissions emits true only when
			// every requested permission is granted.
			permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
				@Override
				public void accept(Boolean granted) throws Exception {
					if (granted) {
						// A position equal to the photo count is the trailing add cell; any lower
						// position is a photo and opens the preview at that index.
						if (selectedPhotos.size() == position) {
							if (selectedPhotos.size() >= maxPhotos) {
								showToast("已到上传图片最大限制");
								return;
							}
							openImagePicker();
						} else {
							Intent intent = new Intent(ConsultPublishActivity.this, PreviewActivity.class);
							intent.putStringArrayListExtra("previewList", selectedPhotos);
							intent.putExtra("position", position);
							startActivity(intent);
						}
					} else {
						showPermissionDialog(R.string.get_permission_text);
					}
				}
			});
		}
	};

	private class PhotoGridAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<String> photoPaths;

		public PhotoGridAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		public void setData(List<String> data) {
			this.photoPaths = data;
		}

		/**
		 * With maxPhotos of 6: no list or an empty list gives 1 (just the add cell), 3 photos give
		 * 4, and 6 photos give 6 because the add cell is dropped.
		 */
		@Override
		public int getCount() {
			if (photoPaths == null) {
				return 1;
			} else {
				int size = photoPaths.size();
				if (size == maxPhotos) {
					return size;
				} else {
					return size > 0 ? size + 1 : 1;
				}
			}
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
		public View getView(int position, View convertView, ViewGroup parent) {
			PhotoHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.publish_grid_item, null);
				holder = new PhotoHolder();
				convertView.setTag(holder);
			} else {
				holder = (PhotoHolder) convertView.getTag();
			}

			holder.image = (ImageView) convertView.findViewById(R.id.publish_item_grid_image);
			int size = photoPaths.size();
			// A full grid shows only photos; otherwise the cell at index size is the add-photo
			// icon. Photos are loaded from file as 200x200 centre-cropped thumbnails.
			if (size == maxPhotos) {
				Picasso.with(context).load(new File(photoPaths.get(position)))
						.placeholder(R.color.invalidate_color).resize(200, 200)
						.centerCrop().into(holder.image);
			} else {
				if (size == position) {
					Picasso.with(context).load(R.mipmap.add_photo_icon).into(holder.image);
				} else {
					Picasso.with(context).load(new File(photoPaths.get(position)))
							.placeholder(R.color.invalidate_color).resize(200, 200)
							.centerCrop().into(holder.image);
				}
			}

			return convertView;
		}

		private class PhotoHolder {
			public ImageView image;
		}
	}
}
