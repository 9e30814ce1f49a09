// Stand-in for Umeng share's UMImage (com.umeng.socialize.media), which is not served: the picture of a
// share, by URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String imageUrl;

    /**
     * Umeng also accepts files and bitmaps.
     */
    public UMImage(Context context, String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
