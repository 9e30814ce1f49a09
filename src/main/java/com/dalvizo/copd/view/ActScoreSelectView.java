/*
 * Draws a half-ring score picker over the top half of a circle: a gradient outer arc cut into six
 * segments by white dividers, labelled 0 to 5, with a needle pointing at the selected segment.
 * onMeasure must run before onDraw or a touch, because it sets the center, radius and rectangles
 * that both read. The selection is held in currentStep, an odd number 1 to 11 that counts
 * 15-degree steps along the arc. handleTouch sets it from a tap and notifies
 * OnSelectClickListener, setRealTimeValue sets it from code, and onDraw turns it into the needle
 * angle. Point positions come from pointOnCircle, which uses Canvas angles measured clockwise from
 * the 3 o'clock direction.
 */
package com.dalvizo.copd.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.logging.log.Logger;

public class ActScoreSelectView extends View {
    /**
     * Canvas angles run clockwise from 3 o'clock, so 180 to 360 is the upper half of the circle:
     * from the left end, over the top, to the right end.
     */
    private int startAngle = 180, sweepAngle = 180;
    private int ringWidth;
    private int innerRingWidth;
    private int ringInset;
    private int pointerInnerRadius;
    private int pointerTailLength;
    private int valueInset;
    private int radius;
    private int minValue = 0;
    /**
     * These bounds serve two uses: the needle angle treats them as a 0 to 12 scale spread over
     * sweepAngle, and setRealTimeValue checks its argument against them.
     */
    private int maxValue = 12;

    private Paint arcPaint, tickPaint;
    private RectF ringRect,innerRingRect;
    private Path pointerPath;
    private RectF valueRect;
    private Rect textBounds;
    private String[] labels;
    private float centerX, centerY;
    /**
     * Number of 15-degree steps in the 180-degree sweep; odd steps are segment centers and even
     * steps are segment borders.
     */
    private int tickCount = 12;
    /**
     * Odd values 1 to 11 are the six segment centers and map to scores 0 to 5 by (currentStep - 1)
     * / 2; the default 1 points at score 0.
     */
    private int currentStep = 1;
    private boolean enabled = true;
    /**
     * Start and end colors of the outer ring gradient; createSweepGradient decides where on the
     * arc each one falls.
     */
    private int[] gradientColors = new int[]{0xFF67A4EA,0xFFFF7459};
    /**
     * Measured width; it is also used as the diameter when placing the center point and when
     * splitting touches into quadrants.
     */
    private int viewSize;
    /**
     * Largest of the four paddings; onMeasure applies it to every side.
     */
    private int padding;

    public ActScoreSelectView(Context context) {
        this(context,null);
    }


    public ActScoreSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActScoreSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        ringWidth = dipToPx(50);
        innerRingWidth = dipToPx(20);
        // Because ringInset equals ringWidth, each divider drawn in onDraw spans exactly the outer
        // ring band.
        ringInset = ringWidth;
        valueInset = ringInset;
        pointerTailLength = dipToPx(10);

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);

        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);

        ringRect = new RectF();
        innerRingRect = new RectF();
        pointerPath = new Path();
        valueRect = new RectF();
        textBounds = new Rect();

        // Index j holds (j - 1) / 2 with Java's truncating division, so j = 0, 1 and 2 give "0"
        // and j = 3 gives "1"; the odd indices 1, 3, 5, 7, 9 and 11 that onDraw reads show "0" to
        // "5".
        labels = new String[tickCount + 1];
        for(int i = -1, j = 0; j < labels.length; j++, i++){
            labels[j] = String.valueOf(i / 2);
        }

    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int maxPadding = 0;
        // The largest padding is used on all sides so the ring stays centered in a square area;
        // setPadding writes it back so later getPadding calls return the same value.
        maxPadding = Math.max(getPaddingLeft(), getPaddingTop());
        maxPadding = Math.max(maxPadding, getPaddingRight());
        maxPadding = Math.max(maxPadding, getPaddingBottom());
        padding = maxPadding;

        setPadding(maxPadding, maxPadding, maxPadding, maxPadding);

        // resolveSize keeps 200dp unless the width spec forces an exact or smaller size; only the
        // width spec is read, and the height is derived further down.
        int preferredSize = dipToPx(200);
        //获取父类给的宽, 默认200dp.
        viewSize = resolveSize(preferredSize, widthMeasureSpec);

        // The circle's center sits at half the width on both axes, so its lower half falls outside
        // the measured height. It is set before pointOnCircle reads it below.
        centerX = centerY = viewSize / 2f;

        // This is half the side of ringRect, so it is the radius of the outer ring's stroke center
        // line; e.g. at density 1 with viewSize 600 and no padding, radius = (600 - 0 - 100) / 2 =
        // 250.
        radius = (viewSize - maxPadding * 2 - ringWidth * 2) / 2;

        int preferredHeight = radius + ringWidth * 2 + pointerTailLength + textBounds.height() * 3;

        //因为是180-360度, 所以需要确定高度之前, 先确定弧起点和终点的坐标
        float[] startPoint = pointOnCircle(radius, startAngle);
        // pointOnCircle returns y = centerY at both 180 and 360, so both ends of the arc lie on
        // the horizontal diameter.
        float[] endPoint = pointOnCircle(radius, startAngle + sweepAngle);

        // Since both arc ends sit at centerY, this equals centerY + radius + 2 * ringWidth; in the
        // 600 example that is 300 + 250 + 100 = 650.
        float heightByCoor = Math.max(startPoint[1] + radius + ringWidth * 2, endPoint[1] + radius + ringWidth * 2);


        int finalH = (int)Math.max(preferredHeight, heightByCoor);

        // Half the larger height estimate plus vertical padding is kept, e.g. 650 / 2 = 325, so
        // the view covers the upper half of the circle and cuts off the lower half.
        setMeasuredDimension(viewSize, finalH / 2 + getPaddingTop() + getPaddingBottom());

        // The rectangle is square because its bottom is computed from the width, not the measured
        // height, so the arc keeps its circular shape although only its top half is visible.
        ringRect.set(getPaddingLeft() + ringWidth, getPaddingTop() + ringWidth
                , getMeasuredWidth() - getPaddingRight() - ringWidth
                , getMeasuredWidth() - getPaddingBottom() - ringWidth);

        int innerOffset =  dipToPx(40);
        // The inner decorative arc is inset a further 40dp plus innerRingWidth inside ringRect, so
        // it runs concentric with the outer ring and inside it.
        innerRingRect.set(getPaddingLeft() + ringWidth + innerOffset + innerRingWidth, getPaddingTop() + ringWidth + innerOffset + innerRingWidth
                , getMeasuredWidth() - getPaddingRight() - ringWidth - innerOffset - innerRingWidth
                , getMeasuredWidth() - getPaddingBottom() - ringWidth - innerOffset - innerRingWidth);

        valueRect.set(getPaddingLeft() + valueInset + textBounds.height(), getPaddingTop() + valueInset + textBounds.height()
        , getMeasuredWidth() - getPaddingRight() - valueInset - textBounds.height()
        , getMeasuredWidth() - getPaddingBottom() - valueInset - textBounds.height());

        // The needle tip stops 15dp short of the ring's center line.
        pointerInnerRadius = radius - dipToPx(15);
    }

    private OnSelectClickListener selectListener;
    public void setOnSelectClickListener(OnSelectClickListener selectListener){
        this.selectListener = selectListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN selects a segment; returning true for every event keeps this view
        // receiving the rest of the gesture.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                handleTouch(event);
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        arcPaint.setStrokeCap(Paint.Cap.BUTT);
        arcPaint.setStyle(Paint.Style.STROKE);
        // A stroke as wide as ringWidth, centered on ringRect's edge, makes the band run from
        // radius - ringWidth / 2 to radius + ringWidth / 2.
        arcPaint.setStrokeWidth(ringWidth);
        arcPaint.setShader(createSweepGradient());
        canvas.drawArc(ringRect, startAngle, sweepAngle, false, arcPaint);


        arcPaint.setStrokeCap(Paint.Cap.BUTT);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(innerRingWidth);
        arcPaint.setColor(0xFFF0F7FF);
        // The shader is cleared because a set shader takes precedence over the paint color, and
        // the inner arc must use the flat color just set.
        arcPaint.setShader(null);
        canvas.drawArc(innerRingRect, startAngle, sweepAngle, false, arcPaint);

        //绘制刻度背景
        double cos = Math.cos(Math.toRadians(startAngle - 180));
        // With startAngle 180 these give cos = 1 and sin = 0, so the template divider is a
        // horizontal line at the circle's left end: from padding + ringWidth / 2 + margin to
        // padding + 1.5 * ringWidth - margin, at y = padding + ringWidth + radius. It crosses the
        // ring band with 6dp left clear at each end.
        double sin = Math.sin(Math.toRadians(startAngle - 180));
        int margin = dipToPx(6);
        float startX = (float)(padding + ringWidth/2+ radius * (1 - cos)) + margin;
        float startY = (float)(padding + ringWidth + radius * (1 - sin));
        float endX = (float)(padding + ringWidth/2 + radius - (radius - ringInset) * cos) - margin;
        float endY = (float)(padding + ringWidth + radius - (radius - ringInset) * sin);

        tickPaint.setStrokeWidth(dipToPx(1));
        tickPaint.setColor(0xFFffffff);
        canvas.save();

        // The rotations accumulate, so at loop index i the canvas has turned (i + 1) * 15 degrees
        // clockwise around the center. The odd indices 1 to 9 place dividers at 30, 60, 90, 120
        // and 150 degrees from the left end, splitting the arc into six 30-degree segments.
        float rotAngle = 1f * sweepAngle/ this.tickCount;
        for(int i = 0; i < tickCount; i++){
            canvas.rotate(rotAngle, centerX , centerY);
            if( i % 2 != 0 && i != tickCount - 1){
                canvas.drawLine(startX, startY, endX, endY, tickPaint);
            }
        }

        // Restores the canvas so the labels and the needle are drawn without the accumulated
        // rotation.
        canvas.restore();

        //刻度数字

        tickPaint.setColor(0xFFffffff);
        tickPaint.setTextSize(spToPx(16));
        tickPaint.setStyle(Paint.Style.FILL);

        rotAngle = 1f * sweepAngle/ this.tickCount;
        float currRotAngle = 0f;
        for(int i = 0; i <= tickCount; i++){
            if(i % 2 != 0){
                // Odd steps fall at 195, 225, up to 345 degrees, the middle of each segment, and
                // each label is placed on the ring's center line there.
                currRotAngle = startAngle + i * rotAngle;

                float[] digCoordinate = pointOnCircle(radius, currRotAngle);

                //用currRotAngle%360来转换一下, 确定是处于哪个角度区域, 比如360和0和90都是竖直位置的, 类似绘图的笛卡尔坐标系
                float tempAngle = currRotAngle % 360;
                // Of the angles that reach this check, 195 falls in the LEFT range and 345 in the
                // RIGHT range; 225 to 315 get CENTER because the range bounds are strict.
                if (tempAngle > 135 && tempAngle < 225)
                    tickPaint.setTextAlign(Paint.Align.LEFT);
                else if ((tempAngle >= 0 && tempAngle < 45) ||  (tempAngle > 315 && tempAngle <= 360))
                    tickPaint.setTextAlign(Paint.Align.RIGHT);
                else
                    tickPaint.setTextAlign(Paint.Align.CENTER);


                // Per-label pixel nudges fine-tune each of the six positions after alignment;
                // index 1 shows "0" and index 11 shows "5".
                if(i == 1){
                    canvas.drawText(labels[i], digCoordinate[0] - dipToPx(5), digCoordinate[1] + dipToPx(3), tickPaint);

                }else if(i == 3){
                    canvas.drawText(labels[i], digCoordinate[0] - dipToPx(2), digCoordinate[1] + dipToPx(2), tickPaint);

                }else if(i == 5){
                    canvas.drawText(labels[i], digCoordinate[0], digCoordinate[1] + dipToPx(2), tickPaint);

                }else if(i == 7){
                    canvas.drawText(labels[i], digCoordinate[0], digCoordinate[1] + dipToPx(4), tickPaint);

                }else if(i == 9){
                    canvas.drawText(labels[i], digCoordinate[0], digCoordinate[1] + dipToPx(4), tickPaint);

                }else if(i == 11){
                    canvas.drawText(labels[i], digCoordinate[0] + dipToPx(6), digCoordinate[1] + dipToPx(4), tickPaint);

                }
            }
        }

        //指针
        tickPaint.setColor(0xFF67A4EA);
        // Integer arithmetic maps the step to the angle of its segment center; e.g. currentStep 7
        // gives 7 * 180 / 12 + 180 = 105 + 180 = 285 degrees, the middle of the fourth segment.
        float pointToAngle = (currentStep - minValue) * sweepAngle / (maxValue - minValue) +  startAngle;
        int pointerHalfWidth = dipToPx(9);
        //指针由四个点组成: 一侧、尖端、另一侧、尾端
        float[] firstPoint = pointOnCircle(pointerHalfWidth, pointToAngle - 90);
        pointerPath.reset();
        pointerPath.moveTo(firstPoint[0],firstPoint[1]);

        //尖端坐标
        float[] pointToXY = pointOnCircle(pointerInnerRadius,pointToAngle);
        pointerPath.lineTo(pointToXY[0], pointToXY[1]);

        //另一侧
        float[] coordinate = pointOnCircle(pointerHalfWidth, 90 + pointToAngle);
        pointerPath.lineTo(coordinate[0], coordinate[1]);

        //尾端
        coordinate = pointOnCircle(pointerTailLength, pointToAngle - 180);
        pointerPath.lineTo(coordinate[0], coordinate[1]);
        pointerPath.close();
        canvas.drawPath(pointerPath, tickPaint);

        //画个圆, 在指针上面
        tickPaint.setColor(0xFFF0F7FF);
        // Both circles are drawn after the path so they cover the needle's hub.
        canvas.drawCircle(centerX, centerY, dipToPx(10), tickPaint);

        //中心圆点
        tickPaint.setColor(0xFF67A4EA);
        canvas.drawCircle(centerX, centerY, dipToPx(5), tickPaint);

    }

    private int dipToPx(int dip) {
        // Uses the system display metrics and truncates toward zero; e.g. 50dp at density 2.75
        // gives 137 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, Resources.getSystem().getDisplayMetrics());
    }

    private int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Every branch reduces to (centerX + radius * cos(degrees), centerY + radius * sin(degrees)),
     * with y growing downward, which matches Canvas arc angles; e.g. 270 gives the top of the
     * circle, (centerX, centerY - radius). It reads centerX and centerY, so onMeasure must have
     * run first.
     */
    public float[] pointOnCircle(int radius, float degrees){
        float[] coordinate = new float[2];
        double curRadian = Math.toRadians(degrees);
        if(degrees < 90) { // < 90 degrees
            coordinate[0] = (float) (centerX + Math.cos(curRadian) * radius);
            coordinate[1] = (float) (centerY + Math.sin(curRadian) * radius);
        }else if(degrees == 90) {
            coordinate[0] = centerX;
            coordinate[1] = centerY + radius;
        }else if (degrees > 90 && degrees < 180){ // > 90 < 180
            double angle2 = Math.PI * (180 - degrees) / 180;
            coordinate[0] = (float)(centerX - Math.cos(angle2) * radius ) ;
            coordinate[1] = (float) ( centerY + Math.sin(angle2) * radius );
        }else if (degrees == 180) {
            coordinate[0] = centerX - radius;
            coordinate[1] = centerY;
        }else if(degrees > 180 && degrees < 270){ //  > 180 < 270
            double angle2 = Math.PI * (degrees - 180) / 180;
            coordinate[0] = (float) (centerX - Math.cos(angle2) * radius ) ;
            coordinate[1] = (float) (centerY - Math.sin(angle2) * radius );
        }else if(degrees == 270){
            coordinate[0] = centerX;
            coordinate[1] = centerY - radius;
        }else {
            double angle2 = Math.PI * (360 - degrees) / 180;
            coordinate[0] = (float) (centerX + Math.cos(angle2) * radius ) ;
            coordinate[1] = (float) (centerY - Math.sin(angle2) * radius );
        }


        return coordinate;
    }

    private SweepGradient createSweepGradient() {
        // Sweep gradient positions run clockwise from 3 o'clock, so 0.5 is the left end at 180
        // degrees and 1 is back at 360. The first color holds up to the left end and then blends
        // into the second across the upper arc, left to right.
        float[] gradientLocations = new float[]{0.5f,1};

        /**
         * 指定渐变的位置分布, 为null时即均匀分布
         * SweepGradient(float cx, float cy,int[] colors, float[] positions)
         */
        return new SweepGradient(centerX, centerY, gradientColors, gradientLocations);
    }



    public int getRealTimeValue() {
        // Converts the odd step back to a score; e.g. step 9 gives (9 - 1) / 2 = 4.
        return (currentStep - 1) / 2;
    }

    public void setRealTimeValue(int realTimeValue) {
        if (currentStep == realTimeValue * 2 + 1) {
            return;
        }
        if (realTimeValue < minValue || realTimeValue > maxValue) {
            return;
        }
        // Accepts minValue to maxValue, i.e. 0 to 12, and stores it as step 2 * value + 1 without
        // calling the listener; postInvalidate allows calls from a thread other than the UI
        // thread.
        currentStep = realTimeValue * 2 + 1;
        postInvalidate();
    }

    private void handleTouch(MotionEvent event){
        float touchingX =  event.getX();
        float touchingY = event.getY();

        // The touch center is the drawn center (centerX, centerY), and distances are compared
        // squared to avoid sqrt. A hit counts only in the band between radius - 20dp and outerRadius from that point.
        int outerRadius = (viewSize - padding * 2) / 2;
        Logger.debug("outerRadius is " + outerRadius + " radius is " + radius);
        double distance = Math.pow(touchingX - centerX, 2)
                + Math.pow(touchingY - centerY, 2);
        Logger.debug("distance is " + distance + " Math.pow(outerRadius, 2)  " + Math.pow(outerRadius, 2) + " Math.pow(radius - 20dp, 2) " + Math.pow(radius - dipToPx(20), 2));
        if(distance < Math.pow(outerRadius, 2) && distance > Math.pow(radius - dipToPx(20), 2)){
            // Only quadrants 1 and 4, the upper half, select a segment; touches in quadrants 2 and
            // 3 change nothing.
            int which = getTouchQuadrant(event);
            Logger.debug("which is " + which);
            switch (which){
                case 1:
                    //θ在第一象限,
                    //π (弧度值) = 180 (角度值)      360度=2π
                    double temptheta = 180 * Math.atan2(touchingX - centerX, centerY - touchingY) / Math.PI ;
                    Logger.debug("part one θ " + temptheta);

                    int theta = (int)temptheta;

                    //1,3,5,7,9,11
                    //90度对应的is 5
                    //30度范围内is7
                    //30-60is9,
                    //60-90is11
                    if(theta > 0 && theta <= 30){
                        currentStep = 7;
                        if(selectListener != null){
                            selectListener.onSelect((currentStep - 1) / 2);
                        }
                    }else if(theta > 30 && theta <= 60){
                        currentStep = 9;
                        if(selectListener != null){
                            selectListener.onSelect((currentStep - 1) / 2);
                        }
                    }else if(theta > 60 && theta <= 90){
                        currentStep = 11;
                        if(selectListener != null){
                            selectListener.onSelect((currentStep - 1) / 2);
                        }
                    }
                    invalidate();

                case 2:
                    //第2象限
                    break;
                case 3:
                    break;
                case 4:
                    //第四象限
                    double angleFour = 180 * Math.atan2(centerY - touchingY,  centerX-touchingX) / Math.PI + 270;
                    Logger.debug("part  four " + angleFour );
                    theta = (int)angleFour;
                    if(theta > 270 && theta <= 300){
                        currentStep = 1;
                        if(selectListener != null){
                            selectListener.onSelect((currentStep - 1) / 2);
                        }
                    }else if(theta > 300 && theta <= 330){
                        currentStep = 3;
                        if(selectListener != null){
                            selectListener.onSelect((currentStep - 1) / 2);
                        }
                    }else if(theta > 330 && theta <= 360){
                        currentStep = 5;
                        if(selectListener != null){
                            selectListener.onSelect((currentStep - 1) / 2);
                        }
                    }
                    invalidate();
                    break;
            }

        }
    }

    /**
     * 返回触摸点所在的区域: 1右上, 2右下, 3左下, 4左上
     * @param event 触摸事件
     * @return 区域编号
     */
    private int getTouchQuadrant(MotionEvent event) {
        // Splits the view at half its width on both axes, the same point as centerX and centerY; a
        // touch exactly on the split counts as left or top.
        int radius = viewSize / 2;
        float touchX = event.getX();
        float touchY = event.getY();
        Logger.debug("X " + (int)touchX + " Y " + (int)touchY + " radius is " + radius);
        int quadrant = 1;
        //比较触摸坐标跟半径的大小来判断属于哪块
        if (touchX > radius)
        {
            if (touchY > radius)
            {
                quadrant = 2;
            } else
            {
                quadrant = 1;
            }
        } else
        {
            if (touchY > radius)
            {
                quadrant = 3;
            } else
            {
                quadrant = 4;
            }
        }

        return quadrant;
    }

    public interface OnSelectClickListener{
        /**
         * Receives the tapped score, 0 to 5, before the view redraws.
         */
        void onSelect(int value);
    }

}
