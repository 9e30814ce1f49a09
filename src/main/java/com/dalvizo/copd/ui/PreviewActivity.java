/*
 * Shows a swipeable full-screen preview of local image files passed in the launching Intent, with
 * a page counter, dot indicators and a delete action. The list and the starting index come from
 * the "previewList" and "position" extras. The ViewPager's page-change listener keeps the position
 * field, the counter and the dots in step. Deleting goes through a bottom popup and removes the
 * current path from the list the adapter reads. It then posts a CountEvent with the removed index
 * on the NavigatorHolder bus. If the list is now empty the screen closes; otherwise the pages and
 * dots are rebuilt.
 */
package com.dalvizo.copd.ui;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.relex.photodraweeview.OnPhotoTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dalvizo.copd.R;
import com.dalvizo.copd.api.CountEvent;
import com.dalvizo.copd.helper.NavigatorHolder;
import com.dalvizo.copd.util.DisplayUtil;

import java.util.ArrayList;

public class PreviewActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout titleLayout;
    private TextView backButton;
    private TextView deleteButton;
    private TextView numText;
    private ViewPager viewPager;
    private LinearLayout pointLayout;
    private View footerView;
    private PopupWindow popupWindow;
    /**
     * Index of the page now shown. It starts from the Intent extra, is updated by onPageSelected,
     * and is the entry deleteCurrent removes.
     */
    private int position = 0;
    /**
     * Backing list for the adapter, the dots and the counter. initData replaces it with the
     * Intent's list, so the adapter reads the same object that deleteCurrent later shrinks.
     */
    private ArrayList<String> previewList = new ArrayList<>();
    /**
     * One dot per entry in previewList. initIndicators rebuilds it whenever the list changes, and
     * selectIndicator indexes into it.
     */
    private ImageView[] indicatorViews;
    private PreviewAdapter pagerAdapter;
    /**
     * Flipped by each photo tap; true means the title bar is hidden.
     */
    private boolean fullScreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_layout);
        // initData must run first, because initViews reads previewList and position to size the
        // dots and pick the first page.
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NavigatorHolder.getBus().unregister(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.preview_title_back:
                finish();
                break;
            case R.id.preview_del_btn:
                showDeletePopup(footerView);
                break;
        }
    }

    private void initData() {
        NavigatorHolder.getBus().register(this);
        previewList = getIntent().getStringArrayListExtra("previewList");
        position = getIntent().getIntExtra("position", 0);
    }

    private void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.preview_title_layout);
        backButton = (TextView) findViewById(R.id.preview_title_back);
        backButton.setOnClickListener(this);
        deleteButton = (TextView) findViewById(R.id.preview_del_btn);
        deleteButton.setOnClickListener(this);
        footerView = findViewById(R.id.preview_footer_view);
        numText = (TextView) findViewById(R.id.preview_num_text);
        viewPager = (ViewPager) findViewById(R.id.preview_viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Stores the new page so that a later delete removes the page the user is looking
                // at. The counter is one-based, e.g. index 2 of 5 pages reads 3/5.
                PreviewActivity.this.position = position;
                updateNumText(position + 1, previewList.size());
                selectIndicator(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        pointLayout = (LinearLayout) findViewById(R.id.preview_point_layout);
        pagerAdapter = new PreviewAdapter(this);
        // The dots are built before setAdapter and setCurrentItem, so indicatorViews is filled
        // before onPageSelected can call selectIndicator.
        initIndicators(previewList, pointLayout);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);
        updateNumText(position + 1, previewList.size());
    }

    private void updateNumText(int pos, int count) {
        numText.setText(pos + "/" + count);
    }

    private void deleteCurrent() {
        // Removing the entry at position and then posting that index tells bus subscribers which
        // entry was dropped.
        if (previewList.size() > 0) {
            previewList.remove(position);
            CountEvent updateEvent = new CountEvent();
            updateEvent.setIndex(position);
            NavigatorHolder.getBus().post(updateEvent);
        }
        // An emptied list closes the preview. Otherwise every page and dot is rebuilt and the
        // counter shows the new total, e.g. deleting index 1 of 4 images leaves index 1 showing
        // 2/3.
        if (previewList == null || previewList.size() == 0) {
            finish();
        } else {
            showToast(R.string.preview_del_toast_text);
            // Because getItemPosition returns POSITION_NONE, this discards every existing page and
            // creates them again from the shortened list.
            pagerAdapter.notifyDataSetChanged();
            initIndicators(previewList, pointLayout);
            selectIndicator(position);
            updateNumText(position + 1, previewList.size());
        }
    }

    /**
     * Clears any old dots and adds one ImageView per path, each with a 15px left margin. Index 0
     * gets ic_page_indicator and the rest get ic_page_indicator_focused, the same pairing
     * selectIndicator uses for the selected page and the others.
     */
    private void initIndicators(ArrayList<String> list, LinearLayout layout) {
        if (layout.getChildCount() > 0) {
            layout.removeAllViews();
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(15, 0, 0, 0);
        indicatorViews = new ImageView[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ImageView imageView = new ImageView(PreviewActivity.this);
            imageView.setLayoutParams(layoutParams);
            if (i == 0) {
                imageView.setImageResource(R.mipmap.ic_page_indicator);
            } else {
                imageView.setImageResource(R.mipmap.ic_page_indicator_focused);
            }
            indicatorViews[i] = imageView;
            layout.addView(imageView);
        }
    }

    /**
     * Gives the dot at position ic_page_indicator and every other dot ic_page_indicator_focused. A
     * position outside the array leaves no dot with the selected icon.
     */
    private void selectIndicator(int position) {
        for (int i = 0; i < indicatorViews.length; i++) {
            if (position == i) {
                indicatorViews[i].setImageResource(R.mipmap.ic_page_indicator);
            } else {
                indicatorViews[i].setImageResource(R.mipmap.ic_page_indicator_focused);
            }
        }
    }

    /**
     * Builds a new popup on each call, as wide as the screen and 170dp high, anchored below
     * parentView. Its delete button dismisses it before calling deleteCurrent; its cancel button
     * only dismisses it.
     */
    private void showDeletePopup(View parentView) {
        popupWindow = new PopupWindow();
        View contentView = LayoutInflater.from(this).inflate(R.layout.preview_del_pop, null);
        TextView deleteBtn = (TextView) contentView.findViewById(R.id.preview_pop_del_btn);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                deleteCurrent();
            }
        });
        TextView cancelBtn = (TextView) contentView.findViewById(R.id.preview_pop_cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(contentView);
        popupWindow.setAnimationStyle(R.style.anim_popup_dir);
        // A non-null background, together with focusable and outside-touchable, lets a touch
        // outside the popup or the back key dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(DisplayUtil.getInstance(this).getScreenWidth());
        popupWindow.setHeight(DisplayUtil.getInstance(this).dpToPx(170));
        popupWindow.showAsDropDown(parentView);
        popupWindow.update();
    }

    /**
     * Pager adapter that creates one zoomable PhotoDraweeView per path in the outer previewList
     * and toggles the title bar when a photo is tapped.
     */
    public class PreviewAdapter extends PagerAdapter {
        private Context context;
        private PointF point = new PointF();

        public PreviewAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reads the outer list each time, so after notifyDataSetChanged the page count
            // reflects any deletion.
            int count = previewList.size();
            return count > 0 ? count : 0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new view, and that same view is returned as the page key;
            // isViewFromObject and destroyItem both rely on this.
            final PhotoDraweeView photoView = new PhotoDraweeView(context);
            String path = previewList.get(position);
            // An empty path still yields a tappable page, just with no image controller.
            if (!TextUtils.isEmpty(path)) {
                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
                builder.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + path))
                        .setResizeOptions(new ResizeOptions(600, 600))
                        .setAutoRotateEnabled(true)
                        .build());
                // Passing the view's previous controller lets Fresco reuse it instead of
                // allocating a new one.
                builder.setOldController(photoView.getController());
                builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                        super.onFinalImageSet(id, imageInfo, anim);
                        // Once the image is decoded, its real width and height go to the zoom view
                        // so scaling fits the picture. A null info is skipped.
                        if (imageInfo == null) {
                            return;
                        }
                        photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                    }
                });
                photoView.setController(builder.build());
            }
            photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    // Each tap flips fullScreen and slides the title bar out or back in; the
                    // footer and the dots are left unchanged.
                    fullScreen = !fullScreen;
                    if (fullScreen) {
                        titleLayout.setVisibility(View.GONE);
                        titleLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_top_out));
                    } else {
                        titleLayout.setVisibility(View.VISIBLE);
                        titleLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_top_iin));
                    }
                }
            });
            container.addView(photoView);
            return photoView;

        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as stale, so notifyDataSetChanged recreates all pages
            // and deleted paths disappear.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
