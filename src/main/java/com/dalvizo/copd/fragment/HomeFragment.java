/*
 * Builds the home tab: four menu entries each open a fixed activity, and a ConvenientBanner
 * carousel is filled from the server. onCreateView inflates the layout once, wires the menu and
 * banner indicator, then calls loadBanners. The Retrofit callback stores the returned list in
 * banners, hands it to the carousel through holderCreator and decides whether it auto-scrolls.
 * Each BannerHolder draws one banner with Fresco, and on tap reads the fragment's banners list to
 * open either an in-app screen or a web page. onResume and onPause restart and stop the scrolling.
 */
package com.dalvizo.copd.fragment;

import retrofit2.Callback;
import retrofit2.Call;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvizo.copd.R;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.data.AllBanner;
import com.dalvizo.copd.data.Banner;
import com.dalvizo.copd.data.TopShareData;
import com.dalvizo.copd.util.ErrorUtils;
import com.dalvizo.copd.util.ParseUtils;
import com.dalvizo.copd.ui.AsthmaWikiListActivity;
import com.dalvizo.copd.ui.DrugVideoActivity;
import com.dalvizo.copd.ui.SymptomAssessActivity;
import com.dalvizo.copd.ui.TopVideoContentActivity;
import com.dalvizo.copd.ui.VideoTeachActivity;
import com.dalvizo.copd.ui.WebUrlContentActivity;
import com.dalvizo.copd.view.MenuItemView;

import retrofit2.Response;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private MenuItemView menuControlMethod;
    private MenuItemView menuVideo;
    private MenuItemView menuMedicineGuide;
    private MenuItemView menuCat;
    private ConvenientBanner<Banner> homeBanner;
    // 轮播图配置
    private ArrayList<Banner> banners=new ArrayList<>();
    /**
     * 3*1000 = 3000. It is passed to homeBanner.startTurning only when there is more than one banner.
     */
    private final int bannerInterval=3*1000;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView outlives view destruction, so when the view is created again the cached one is
        // returned and neither the listeners nor the banner request run again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.home_fragment, null);
            initExtras();
            initViews();
            loadBanners();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list arrives asynchronously. Before the reply it is the initial empty list and
        // nothing starts; a null list or a list of one is never set turning here.
        if(banners!=null&&banners.size()>1){
            homeBanner.startTurning(bannerInterval);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Called on every onPause(), whatever the banner count, matching the single-banner path in
        // loadBanners.
        homeBanner.stopTurning();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        menuControlMethod = (MenuItemView) findView(R.id.home_m_control_method);
        menuControlMethod.setOnClickListener(this);
        menuVideo = (MenuItemView) findView(R.id.home_m_video);
        menuVideo.setOnClickListener(this);
        menuMedicineGuide = (MenuItemView) findView(R.id.home_m_medicine_guide);
        menuMedicineGuide.setOnClickListener(this);
        menuCat = (MenuItemView) findView(R.id.home_m_cat);
        menuCat.setOnClickListener(this);

        homeBanner = (ConvenientBanner) findView(R.id.home_banner);
        homeBanner.setPageIndicator(new int[]{R.mipmap.ic_page_indicator_focused, R.mipmap.ic_page_indicator})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_m_control_method:
                openPage(AsthmaWikiListActivity.class);
                break;
            case R.id.home_m_video:
                openPage(VideoTeachActivity.class);
                break;
            case R.id.home_m_medicine_guide:
                openPage(DrugVideoActivity.class);
                break;
            case R.id.home_m_cat:
                openPage(SymptomAssessActivity.class);
                break;
        }
    }

    /**
     * 轮播图holder
     *
     */
    public class BannerHolder implements com.bigkoo.convenientbanner.holder.Holder<Banner> {
        /**
         * Set in createView(Context) and used by UpdateUI(Context, int, Banner), so each holder
         * serves exactly one view.
         */
        private SimpleDraweeView imageView;

        /**
         * Called by the carousel to build one page. FIT_XY stretches the image to fill the page
         * whatever its aspect ratio.
         */
        @Override
        public View createView(Context context) {
            imageView = new SimpleDraweeView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        /**
         * Binds the banner at position to this holder's imageView. A banner whose activityImg is
         * null or empty gets neither an image request nor a click listener.
         */
        @Override
        public void UpdateUI(Context context, final int position, Banner data) {
             String activityImg=data.activityImg;
            if(!TextUtils.isEmpty(activityImg)){
                // FULL_FETCH as the lowest permitted level lets Fresco go to the network. Passing
                // the old controller lets Fresco reuse it when the page is bound again.
                com.facebook.imagepipeline.request.ImageRequest request = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(activityImg))
                                .setLowestPermittedRequestLevel(com.facebook.imagepipeline.request.ImageRequest.RequestLevel.FULL_FETCH)
                                .build();
                com.facebook.drawee.interfaces.DraweeController draweeController = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(imageView.getController()).build();
                imageView.setController(draweeController);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap reads banners.get(position) at click time rather than the data
                        // argument, so it relies on banners still matching the list given to
                        // setPages. Type "app" picks an in-app screen from the integer in
                        // appActivity, and a non-numeric value throws NumberFormatException. Any
                        // other type opens htmlUrl in WebUrlContentActivity.
                        if(banners.get(position).type.equals("app")){
                             switch (Integer.parseInt(banners.get(position).appActivity)){
                                 // 10012 opens DrugVideoActivity with no extras, 10013 opens
                                 // TopVideoContentActivity, and any other value does nothing.
                                 case 10012:
                                     openPage(DrugVideoActivity.class);
                                     break;
                                 case 10013:
                                     // appExtra is turned into a string and parsed as JSON to read
                                     // lessionId. If parsing fails or the key is absent, the
                                     // JSONException is printed and vid stays the empty string,
                                     // which is still sent.
                                     String s=banners.get(position).appExtra.toString();
                                     TopShareData shareData=banners.get(position).shareExtra;
                                     String vid="";
                                     try {
                                         JSONObject jsonObject=new JSONObject(s);
                                         vid=jsonObject.getString("lessionId");
                                     } catch (JSONException e) {
                                         e.printStackTrace();
                                     }

                                     Intent i=new Intent(getActivity(),TopVideoContentActivity.class);
                                     Bundle bundle = new Bundle();

                                     // shareExtra and lessionId travel together in one Bundle
                                     // attached to the intent.
                                     bundle.putSerializable("shareExtra",shareData);
                                     bundle.putString("lessionId",vid);

                                     i.putExtras(bundle);
                                     startActivity(i);
                                     break;
                                 default:
                                     break;
                             }
                        }else{
                            // Banners that are not of type app pass the same shareExtra plus their
                            // htmlUrl to the web content screen.
                            TopShareData shareData=banners.get(position).shareExtra;
                            Intent i=new Intent(getActivity(), WebUrlContentActivity.class);
                            Bundle bundle=new Bundle();
                            bundle.putSerializable("shareExtra",shareData);
                            bundle.putString("htmlUrl",banners.get(position).htmlUrl);
                            i.putExtras(bundle);

                            startActivity(i);
                        }
                    }
                });
            }
        }
    }

    /**
     * 创建Banner
     */
    private com.bigkoo.convenientbanner.holder.CBViewHolderCreator<BannerHolder> holderCreator = new com.bigkoo.convenientbanner.holder.CBViewHolderCreator<BannerHolder>() {
        @Override
        public BannerHolder createHolder() {
            // Returns a new holder for each page, since each holder keeps its own imageView.
            return new BannerHolder();
        }
    };
    /**
     * 加载轮播图
     */
    private void loadBanners() {
        // Retrofit on Android delivers these callbacks on the main thread by default, which the
        // carousel and toast calls inside them need.
        ApiClient.getInstance(context).loadBanners(new Callback<AllBanner>() {
            @Override
            public void onResponse(Call<AllBanner> call, Response<AllBanner> response) {
                // Replies for which response.isSuccessful() is false are dropped with no message.
                if (response.isSuccessful()) {
                    AllBanner allBanner = response.body();
                    // errorCode is converted with ParseUtils.toInt, and only 0 counts as success.
                    // For example "0" loads the list, while any other code shows
                    // ErrorUtils.getErrorMessage(allBanner) as a toast.
                    if (ParseUtils.toInt(allBanner.errorCode) == 0) {
                        // Replaces the initial empty list. A null or empty activityList leaves the
                        // carousel without pages and does not change its turning.
                        banners = allBanner.activityList;
                        if (banners != null && banners.size() > 0) {
                            homeBanner.setPages(holderCreator, banners);
                            // A single banner gets homeBanner.stopTurning() instead of the interval call,
                            // the same rule as in onResume().
                            if(banners.size()==1){
                                homeBanner.stopTurning();
                            }else{
                                homeBanner.startTurning(bannerInterval);
                            }
                        }
                    }else{
                        showToast(ErrorUtils.getErrorMessage(allBanner));
                    }
                }
            }

            @Override
            public void onFailure(Call<AllBanner> call, Throwable t) {
                // Any call failure, such as no network or a body that cannot be converted, shows
                // the generic REQUEST_FAILED message.
                showToast(ErrorUtils.getMessage(ErrorUtils.REQUEST_FAILED));
            }
        });
    }

    private void initExtras() {

    }
}
