/*
 * Matches a NineGridlayout's children to a picture list. Extra views are removed from the end,
 * existing ones are reused in order and missing ones are added, then Picasso loads each URL into
 * its view.
 */
package com.dalvizo.copd.util;

import android.content.Context;
import android.widget.ImageView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.view.PicItem;
import com.dalvizo.copd.widget.NineGridlayout;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Fills a NineGridlayout with a post's pictures, reusing the image views it already holds.
 */
public class ImageGridUtils {
    public static void setImages(Context context, NineGridlayout grid, List<PicItem> pics) {
        // At most nine pictures show: with 12 pictures and 4 views, 5 views are added and pictures
        // 10 to 12 are left out.
        int count = Math.min(pics.size(), 9);
        while (grid.getChildCount() > count) grid.removeViewAt(grid.getChildCount() - 1);
        for (int i = 0; i < count; i++) {
            ImageView image;
            if (i < grid.getChildCount()) {
                image = (ImageView) grid.getChildAt(i);
            } else {
                image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                grid.addView(image);
            }
            Picasso.with(context).load(pics.get(i).url).placeholder(R.color.invalidate_color).into(image);
        }
    }
}
