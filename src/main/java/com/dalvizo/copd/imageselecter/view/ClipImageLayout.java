/*
 * Holds one ImageView drawn through a shared Matrix that three paths change. setImageBitmap sets a
 * starting fit once the layout has a size, the scale detector post-scales around the pinch focus,
 * and single-finger drags post-translate. dispatchDraw paints the shade and frame over the
 * picture. clip() renders only the ImageView and cuts out frameRect, so the cut always matches the
 * square the user sees.
 */
package com.dalvizo.copd.imageselecter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The avatar crop area: the picture can be dragged and pinched under a centred square frame, and
 * clip() returns the part of the picture inside the frame.
 */
public class ClipImageLayout extends FrameLayout {
    private final ImageView imageView;
    private final Matrix matrix = new Matrix();
    private final Paint shade = new Paint();
    private final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    /**
     * Last touch position, refreshed on every down and move so each drag step moves by the change
     * since the previous event.
     */
    private float lastX;
    private float lastY;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        shade.setColor(0xaa000000);
        frame.setColor(Color.WHITE);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                imageView.setImageMatrix(matrix);
                return true;
            }
        });
    }

    /** The square the picture is cut to: the width less a margin, centred. */
    private Rect frameRect() {
        // For a 1000 x 1600 view: margin 100, side 800, top 400, giving the square from 100,400 to
        // 900,1200. Before layout the width is 0 and the square is empty.
        int margin = getWidth() / 10;
        int side = getWidth() - 2 * margin;
        int top = (getHeight() - side) / 2;
        return new Rect(margin, top, margin + side, top + side);
    }

    public void setImageBitmap(final Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        // Posted so it runs later on the UI thread, after layout; run at once, getWidth() and
        // frameRect() could still read 0.
        post(new Runnable() {
            @Override
            public void run() {
                // The picture starts just covering the frame, centred.
                Rect r = frameRect();
                // The larger ratio makes both sides at least the frame's size. A 400 x 300 picture
                // under an 800 frame gets max(2.0, 2.67) = 2.67 and becomes 1067 x 800.
                float scale = Math.max((float) r.width() / bitmap.getWidth(), (float) r.height() / bitmap.getHeight());
                matrix.setScale(scale, scale);
                matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
                        (getHeight() - bitmap.getHeight() * scale) / 2);
                imageView.setImageMatrix(matrix);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so a pinch is tracked alongside the drag handling
        // below.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging is ignored during a pinch and with two fingers. lastX/lastY still
                // update below, so the picture does not jump when a finger lifts and dragging
                // resumes.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    imageView.setImageMatrix(matrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        // Returning true claims the gesture from ACTION_DOWN on, which is needed to receive the
        // later move events.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Rect r = frameRect();
        // Four bands around the square (above, below, left, right), drawn after the children so
        // the shade lies over the picture.
        canvas.drawRect(0, 0, getWidth(), r.top, shade);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), shade);
        canvas.drawRect(0, r.top, r.left, r.bottom, shade);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, shade);
        canvas.drawRect(r, frame);
    }

    /** The picture inside the frame, drawn without the shade and frame. */
    public Bitmap clip() {
        Bitmap whole = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // Only the ImageView is drawn here, so the shade and frame from dispatchDraw are absent.
        // The result is what sits under the frame on screen, at view pixel size.
        imageView.draw(new Canvas(whole));
        Rect r = frameRect();
        // Bitmap.createBitmap throws on a zero width or height, so this needs the view already
        // laid out.
        return Bitmap.createBitmap(whole, r.left, r.top, r.width(), r.height());
    }
}
