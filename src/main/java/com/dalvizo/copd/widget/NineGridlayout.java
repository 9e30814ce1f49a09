/*
 * Lays its children out as a grid of equal squares. onMeasure gives every child the same exact
 * cell size and sets its own height from the row count. onLayout places the first nine row by row
 * and collapses any beyond nine to an empty rectangle. Both passes take the column count from the
 * current child count, so adding or removing children reshapes the grid on the next layout.
 */
package com.dalvizo.copd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A post's pictures in a grid of up to nine: two columns for two or four pictures, otherwise
 * three, each cell square.
 */
public class NineGridlayout extends ViewGroup {
    /**
     * Four density-independent pixels between cells, across and down; at density 2 that is 8 px.
     */
    private final int gap;

    public NineGridlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    private int columns() {
        int n = getChildCount();
        return n == 2 || n == 4 ? 2 : 3;
    }

    /**
     * Always a third of the width less two gaps, even with two columns, so two-column cells keep
     * the three-column size; width 300 with gap 8 gives (300 - 16) / 3 = 94.
     */
    private int cell(int width) {
        return (width - gap * 2) / 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int size = cell(width);
        int n = Math.min(getChildCount(), 9);
        int rows = (n + columns() - 1) / columns();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
        }
        // Five pictures in three columns make 2 rows, so the height is 2 * 94 + 8 = 196; with no
        // children the height is 0.
        setMeasuredDimension(width, rows == 0 ? 0 : rows * size + (rows - 1) * gap);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int size = cell(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i >= 9) {
                child.layout(0, 0, 0, 0);
                continue;
            }
            int left = (i % columns()) * (size + gap);
            int top = (i / columns()) * (size + gap);
            child.layout(left, top, left + size, top + size);
        }
    }
}
