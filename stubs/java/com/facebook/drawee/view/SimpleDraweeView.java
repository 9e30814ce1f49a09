package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Stand-in for Fresco (its native loader cannot start inside Robolectric): an ImageView that loads its controller's request with Picasso, shows the
 * hierarchy's placeholder meanwhile, and tells the controller's listener the loaded size.
 */
public class SimpleDraweeView extends ImageView {
    private GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchy();
    private DraweeController controller;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GenericDraweeHierarchy getHierarchy() {
        return hierarchy;
    }

    public void setHierarchy(GenericDraweeHierarchy hierarchy) {
        this.hierarchy = hierarchy;
    }

    public DraweeController getController() {
        return controller;
    }

    public void setController(final DraweeController controller) {
        this.controller = controller;
        // A null controller throws here; Fresco accepts null to clear the view.
        ImageRequest request = controller.request;
        RequestCreator creator = Picasso.with(getContext()).load(request.getSourceUri());
        if (hierarchy.getPlaceholderRes() != 0) creator.placeholder(hierarchy.getPlaceholderRes());
        if (request.getResizeOptions() != null) {
            creator.resize(request.getResizeOptions().width, request.getResizeOptions().height).centerInside();
        }
        creator.into(this, new Callback() {
            @Override
            public void onSuccess() {
                Drawable d = getDrawable();
                if (controller.listener != null && d != null) {
                    controller.listener.onFinalImageSet(String.valueOf(controller.request.getSourceUri()),
                            new ImageInfo(d.getIntrinsicWidth(), d.getIntrinsicHeight()), null);
                }
            }

            // Failures are dropped; Fresco calls the listener's onFailure.
            @Override
            public void onError() {
            }
        });
    }
}
