/*
 * Draws a horizontally scrollable bar chart of one month's daily pill counts, with one column and
 * day label per day. A count of 1 draws a half-height bar and a count of 2 a full-height bar, and
 * dashed guide lines with their labels stay fixed at the left. setPillData builds the day lists
 * and layout values and scrolls to the first day with a count; onLayout recomputes the same layout
 * values whenever the size changes. scrollOffset, the x of the first column, moves with drags in
 * onTouchEvent and with a Scroller fling that computeScroll applies, clamped to
 * minScrollOffset..maxScrollOffset. Taps pass through the GestureDetector to handleTap, which
 * turns the x position into a 1-based day for OnDaySelectListener.
 */
package com.dalvizo.copd.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.dalvizo.copd.data.PillsListData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 根据月份统计每日用药次数
 */
public class ColumnCharView3 extends View {
    private Paint baselinePaint, strokePaint, dashPaint, outlinePaint, axisTextPaint, fillPaint;
    private Paint labelPaint, barPaint;

    /**
     * topY is the y of the full-height line (a count of 2) and bottomY the y of the x axis; the
     * midpoint between them marks a count of 1.
     */
    private int topY, bottomY;
    private int leftMargin;
    private int rightEdge;

    /**
     * One day's column width, a tenth of the space it is computed from, so about ten days show at
     * once.
     */
    private float columnWidth;

    private int verticalPadding;
    private int horizontalPadding;

    private List<String> labels;
    private List<Integer> values;

    private int viewWidth;
    private int viewHeight;

    private GestureDetector gestureDetector;
    private Scroller scroller;

    /**
     * x of the left edge of day 1's column. maxScrollOffset puts day 1 at the left margin and
     * minScrollOffset puts the last day's right edge at the view's right edge; e.g. width 1000,
     * columnWidth 100 and 31 days give a range of -2100 to 100.
     */
    private int scrollOffset;
    private int minScrollOffset;
    private int maxScrollOffset;

    /**
     * During a drag this is the last x used for movement deltas; during a fling it holds the
     * Scroller's previous x so computeScroll can apply per-frame deltas.
     */
    private float downX = 0f;
    private boolean hasSelection = false;
    /**
     * 1-based day of the last tapped column; hasSelection says whether that day is currently
     * selected.
     */
    private int selectedIndex = 0;
    private float lastTouchX = 0f;
    private int textColor;
    private int labelTextSize;
    private int highlightColor;

    private Handler handler;
    private Runnable clearSelectionTask = new Runnable() {
        @Override
        public void run() {
            hasSelection = false;
            postInvalidate();
        }
    };

    private int defaultSelection;
    private Path gridPath;

    /**
     * Size of the sample text "30 000" in the axis paint; it fixes how much room the guide labels
     * get to the left of the chart.
     */
    private int axisTextWidth;
    private int axisTextHeight;

    private int backgroundColor;
    /**
     * Each bar is 2 * barHalfWidth wide and centered in its column.
     */
    private int barHalfWidth;
    private Path clipPath;

    private List<Integer> emptyValues;

    public ColumnCharView3(Context context) {
        this(context, null);
    }

    public ColumnCharView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultSelection = -1;
        verticalPadding = 2;
        horizontalPadding = 2;
        textColor = Color.BLACK;
        labelTextSize = 20;
        highlightColor = Color.WHITE;
        columnWidth = 100;
        backgroundColor = Color.TRANSPARENT;
        barHalfWidth = dipToPx(5);
        handler = new Handler();
        labels = new ArrayList<>();
        values = new ArrayList<>();

        initPaints(context);
        gestureDetector = new GestureDetector(context, new FlingGestureListener());
        scroller = new Scroller(context);
    }

    private OnDaySelectListener listener;

    public void setOnDaySelectListener(OnDaySelectListener listener) {
        this.listener = listener;
    }

    public interface OnDaySelectListener {
        void onDaySelected(int day);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Runs only when the bounds change, because it overwrites the margin, column width and
        // scroll position from setPillData with width-based values: a tenth of the width for both
        // the columns and the left margin.
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            columnWidth = viewWidth / 10.0f;
            leftMargin = (int) columnWidth;
            rightEdge = viewWidth;
            topY = 30;
            bottomY = viewHeight - labelTextSize - verticalPadding * 2 - 3;
            minScrollOffset = viewWidth - (int) (labels.size() * columnWidth);
            maxScrollOffset = leftMargin;
            scrollOffset = maxScrollOffset;

            // 默认滚动到第一个有数据的一天
            for (int i = 0; i < labels.size(); i++) {
                int tempOffset = scrollOffset - (int) (i * columnWidth);
                if (values.get(i) > 0 || values.get(i) > 0) {
                    if (tempOffset < minScrollOffset) {
                        scrollOffset = minScrollOffset;
                    } else if (tempOffset > maxScrollOffset) {
                        scrollOffset = maxScrollOffset;
                    } else {
                        scrollOffset = tempOffset;
                    }
                    break;
                }
            }

            // 绘制背景
            setBackgroundColor(backgroundColor);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    private void initPaints(Context context) {
        baselinePaint = new Paint();
        baselinePaint.setAntiAlias(true);
        baselinePaint.setDither(true);
        baselinePaint.setStrokeWidth(2f);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStrokeWidth(dipToPx(2));

        dashPaint = new Paint();
        dashPaint.setStrokeWidth(dipToPx(1));
        dashPaint.setColor(0x99979797);
        dashPaint.setStyle(Paint.Style.STROKE);
        // 虚线间隔, 偏移量为3
        DashPathEffect effects = new DashPathEffect(new float[]{0f, 3f, 3f, 3f, 3f}, 3);
        dashPaint.setPathEffect(effects);

        gridPath = new Path();

        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setDither(true);
        outlinePaint.setStrokeWidth(dipToPx(1));

        axisTextPaint = new Paint();
        axisTextPaint.setColor(0xFF979797);
        axisTextPaint.setTextSize(dipToPx(6));
        axisTextPaint.setAntiAlias(true);
        axisTextPaint.setDither(true);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setDither(true);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setStyle(Paint.Style.FILL);

        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setDither(true);
        barPaint.setTextSize(labelTextSize);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setStrokeWidth(dipToPx(1.5f));

        clipPath = new Path();

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);

        Rect bound = new Rect();
        axisTextPaint.getTextBounds("30 000", 0, "30 000".length(), bound);
        axisTextWidth = bound.width();
        axisTextHeight = bound.height();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制刻度
        gridPath.reset();
        // Both dashed guides start just right of the left margin and ignore scrollOffset, so they
        // stay fixed while the columns scroll.
        gridPath.moveTo(leftMargin + 5, topY);
        gridPath.lineTo(viewWidth, topY);
        canvas.drawPath(gridPath, dashPaint);

        gridPath.reset();
        gridPath.moveTo(leftMargin + 5, (bottomY + topY) / 2);
        gridPath.lineTo(viewWidth, (bottomY + topY) / 2);
        canvas.drawPath(gridPath, dashPaint);

        // 绘制刻度文字
        canvas.drawText("两次", maxScrollOffset - axisTextWidth, topY + axisTextHeight / 2, axisTextPaint);
        canvas.drawText("一次", maxScrollOffset - axisTextWidth, (bottomY + topY) / 2 + axisTextHeight / 2, axisTextPaint);

        // 画布裁边, 把leftMargin以左的部分去掉
        canvas.clipRect(maxScrollOffset, 0, viewWidth, viewHeight, Region.Op.INTERSECT);

        // 绘制X轴
        baselinePaint.setColor(0x99979797);
        canvas.drawLine(0, bottomY, rightEdge, bottomY, baselinePaint);

        int size = labels.size();
        for (int i = 0; i < size; i++) {
            // 从左往右画
            float currX = i * columnWidth + scrollOffset;
            float currY = values.get(i);

            if (hasSelection && i + 1 == selectedIndex) {
                barPaint.setColor(0xFF67A4EA);
            } else {
                barPaint.setColor(0xFF67A4EA);
            }

            // A count of 1 reaches the middle guide and a count of 2 reaches the top guide; 0 and
            // any other count draw no bar but still get a day label.
            if (currY == 1) {
                canvas.drawRect(currX + (columnWidth / 2.0f - barHalfWidth), (bottomY + topY) / 2, currX + (columnWidth / 2.0f + barHalfWidth), bottomY, barPaint);
            } else if (currY == 2) {
                canvas.drawRect(currX + (columnWidth / 2.0f - barHalfWidth), topY, currX + (columnWidth / 2.0f + barHalfWidth), bottomY, barPaint);
            }

            labelPaint.setColor(0xFFBBBEC1);
            // The stored day string is parsed, followed by 日, and centered under the column by
            // subtracting half its measured width.
            String label = Integer.valueOf(labels.get(i)) + "日";
            float offsetX = labelPaint.measureText(label) / 2.0f;
            canvas.drawText(label, currX + columnWidth / 2.0f - offsetX, bottomY + labelTextSize + verticalPadding * 2, labelPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any new touch stops a running fling first.
        scroller.abortAnimation();

        // 如果总长度不超过可见宽度, 则无法移动
        if (columnWidth * values.size() <= viewWidth - leftMargin) {
            return false;
        }
        gestureDetector.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // Stops the parent from taking over the gesture, so horizontal drags reach this
                // view.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_MOVE:
                // The finger movement since the last event is amplified 1.5 times; e.g. a 20 px
                // move shifts the chart 30 px, then clamps it to the scroll range.
                float deltaX = (event.getX() - downX) * 1.5f;
                downX = event.getX();
                if ((scrollOffset + deltaX) > maxScrollOffset) {
                    scrollOffset = maxScrollOffset;
                } else if ((scrollOffset + deltaX) < minScrollOffset) {
                    scrollOffset = minScrollOffset;
                } else {
                    scrollOffset += deltaX;
                }
                lastTouchX = event.getX();
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
                // On cancel, the last movement step times 100 is used as a velocity, capped at
                // ±8000, and started as a fling the same way onFling does.
                float swipeSpeed = (event.getX() - lastTouchX) * 100;
                if (swipeSpeed > 8000) {
                    swipeSpeed = 8000;
                } else if (swipeSpeed < -8000) {
                    swipeSpeed = -8000;
                }
                scroller.fling((int) downX, 0, (int) -swipeSpeed, 0, (int) -swipeSpeed / 10, Math.abs((int) swipeSpeed), 0, 0);
                invalidate();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // Runs as the view redraws: while the Scroller is active, each frame adds downX - currX to
        // scrollOffset. The Scroller moves against the finger, so a rightward fling of velocity
        // 1000 makes currX fall and scrollOffset rise, moving the columns right as a drag would.
        if (scroller.computeScrollOffset()) {
            float deltaX = (downX - scroller.getCurrX());
            downX = (float) scroller.getCurrX();
            if ((scrollOffset + deltaX) > maxScrollOffset) {
                scrollOffset = maxScrollOffset;
            } else if ((scrollOffset + deltaX) < minScrollOffset) {
                scrollOffset = minScrollOffset;
            } else {
                scrollOffset += deltaX;
            }
            invalidate();
        }
    }

    /**
     * x is relative to the view; taps left of maxScrollOffset land on the guide label area and are
     * ignored.
     */
    private void handleTap(float x, float y) {
        // 点击在图表区域内
        if (x >= maxScrollOffset) {
            // maxScrollOffset - scrollOffset is how far the chart has scrolled. The number of
            // whole columns in it, plus one, gives the 1-based day partly visible at the margin;
            // e.g. a scroll of 250 with columnWidth 100 gives day 3.
            int index = (int) ((maxScrollOffset - scrollOffset) / columnWidth) + 1;
            // w is how far the tap lies past that first visible column's right edge, which sits at
            // maxScrollOffset + columnWidth - scrolled % columnWidth. In the example that edge is
            // 100 + 100 - 50 = 150, so a tap at x 120 gives w = -30 and stays on day 3; a tap at
            // 260 gives w = 110, adds 2, and lands on day 5.
            float w = x - (columnWidth - (maxScrollOffset - scrollOffset) % columnWidth + maxScrollOffset);
            if (!(w < 0)) {
                // 点击的列数
                index += (int) (w / columnWidth) + 1;
            }
            // 点击处有列
            if ((index > 0) && (index - 1 < values.size())) {
                // Tapping the selected day again clears the selection without calling the
                // listener; tapping any other day selects it and reports its 1-based number.
                if (index == selectedIndex && hasSelection) {
                    hasSelection = false;
                } else {
                    selectedIndex = index;
                    hasSelection = true;
                    if (listener != null) {
                        listener.onDaySelected(selectedIndex);
                    }
                }
                invalidate();
            }
        }
    }

    private int dipToPx(float dip) {
        // Rounds to the nearest pixel using the context's density; e.g. 1.5dp at density 3 gives
        // (int)(4.5 + 0.5) = 5.
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) ((dip) * density + 0.5f);
    }

    /**
     * Month numbers are matched as strings against the 31-day and 30-day lists. Every other value,
     * including ones outside 1 to 12, is treated as February with the Gregorian leap rule; e.g.
     * 2000 gives 29 and 1900 gives 28.
     */
    public static int getDaysInMonth(int month, int year) {
        String[] longMonths = {"1", "3", "5", "7", "8", "10", "12"};
        String[] shortMonths = {"4", "6", "9", "11"};
        List longMonthList = Arrays.asList(longMonths);
        List shortMonthList = Arrays.asList(shortMonths);
        if (longMonthList.contains(String.valueOf(month))) {
            return 31;
        }
        if (shortMonthList.contains(String.valueOf(month))) {
            return 30;
        }
        if (((year % 4 == 0) && !(year % 100 == 0)) || (year % 400 == 0)) {
            return 29;
        } else {
            return 28;
        }
    }

    public void setPillData(int year, int month, ArrayList<PillsListData> pillsList) {
        int days = getDaysInMonth(month, year);
        List<Integer> values = new ArrayList<>();
        List<Integer> emptyValues = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (int i = 1; i <= days; i++) {
            labels.add(i + "");
            values.add(0);
            emptyValues.add(0);
        }
        if (pillsList != null && pillsList.size() > 0) {
            for (int i = 0; i < pillsList.size(); i++) {
                PillsListData data = pillsList.get(i);
                // dayIndex is 1-based and goes to slot dayIndex - 1, so an index outside 1..days
                // makes List.set throw, and a later entry for the same day replaces an earlier
                // one.
                values.set(Integer.valueOf(data.dayIndex) - 1, Integer.valueOf(data.pillsCount));
            }
        }
        this.emptyValues = emptyValues;
        this.values = values;
        this.labels = labels;
        // getWidth and getHeight are 0 before the first layout; onLayout then recomputes these
        // values with its own formulas, so the margin and column width depend on which of the two
        // ran last.
        viewWidth = getWidth();
        viewHeight = getHeight();
        leftMargin = (int) (axisTextWidth * 1.5);
        rightEdge = viewWidth;
        scrollOffset = leftMargin;
        topY = 30;
        bottomY = viewHeight - labelTextSize - verticalPadding * 2 - 3;
        // Here the columns take a tenth of the width right of the margin, and the margin is 1.5
        // sample-text widths; onLayout uses a tenth of the full width for both.
        columnWidth = (rightEdge - leftMargin) / 10.0f;
        minScrollOffset = viewWidth - (int) (labels.size() * columnWidth);
        maxScrollOffset = leftMargin;
        // 默认滚动到第一个有数据的一天
        for (int j = 0; j < labels.size(); j++) {
            int tempOffset = scrollOffset - (int) (j * columnWidth);
            if (values.get(j) > 0 || values.get(j) > 0) {
                if (tempOffset < minScrollOffset) {
                    scrollOffset = minScrollOffset;
                } else if (tempOffset > maxScrollOffset) {
                    scrollOffset = maxScrollOffset;
                } else {
                    scrollOffset = tempOffset;
                }
                break;
            }
        }
        invalidate();
    }

    private class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // Taps are recognized by the detector, so handleTap only runs for touches that
            // onTouchEvent passes on to it.
            handleTap(event.getX(), event.getY());
            return super.onSingleTapUp(event);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Starts the fling at downX with the velocity negated and the Scroller's x bounded to
            // -velocity / 10 .. |velocity|; computeScroll turns its movement into scrolling.
            scroller.fling((int) downX, 0, (int) -velocityX, 0, (int) -velocityX / 10, Math.abs((int) velocityX), 0, 0);
            invalidate();
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

}
