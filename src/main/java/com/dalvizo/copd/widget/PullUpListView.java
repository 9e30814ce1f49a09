/*
 * Runs paging through a ListView footer that both shows the state and can be tapped. A load starts
 * in loadMore, reached from a footer tap or from onScroll when the end is in view and auto load is
 * on. It sets the loading flag and calls the bottom listener with the footer as the view. Callers
 * must call finishLoadMore when the page arrives and setHasMore(false) once there are no more
 * pages; otherwise the footer stays busy or keeps asking.
 */
package com.dalvizo.copd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a "load more" footer. While there is more, reaching the bottom (when auto load
 * is on) or tapping the footer starts one load through the bottom listener; finishLoadMore ends
 * it.
 */
public class PullUpListView extends ListView implements AbsListView.OnScrollListener {
    private final TextView footer;
    private View.OnClickListener bottomListener;
    private boolean hasMore = true;
    private boolean autoLoad = true;
    private boolean loading;

    public PullUpListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        footer.setPadding(pad, pad, pad, pad);
        footer.setGravity(Gravity.CENTER);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        // Added as a non-selectable footer and then hidden; until setOnBottomStyle(true) shows it,
        // loadMore does nothing.
        addFooterView(footer, null, false);
        footer.setVisibility(GONE);
        showState();
        setOnScrollListener(this);
    }

    public void setOnBottomListener(View.OnClickListener listener) {
        bottomListener = listener;
    }

    /** Shows or hides the footer. */
    public void setOnBottomStyle(boolean show) {
        footer.setVisibility(show ? VISIBLE : GONE);
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        showState();
    }

    public void setAutoLoadOnBottom(boolean autoLoad) {
        this.autoLoad = autoLoad;
        showState();
    }

    public void finishLoadMore() {
        loading = false;
        showState();
    }

    private void loadMore() {
        // onScroll fires again and again while the end stays in view, so the loading flag is what
        // keeps it to one call per page. A missing listener or hidden footer returns without
        // setting the flag.
        if (loading || !hasMore || footer.getVisibility() != VISIBLE || bottomListener == null) return;
        loading = true;
        showState();
        bottomListener.onClick(footer);
    }

    private void showState() {
        // Loading takes priority over no-more, which takes priority over the auto-load or tap
        // wording.
        footer.setText(loading ? "正在加载…" : !hasMore ? "没有更多了" : autoLoad ? "上拉加载更多" : "点击加载更多");
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With 5 as the first visible row and 10 rows visible, the total of 15 is reached and a
        // load starts; an empty list never triggers one.
        if (autoLoad && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadMore();
        }
    }
}
