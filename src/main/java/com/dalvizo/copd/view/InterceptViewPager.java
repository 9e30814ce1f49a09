/*
 * A ViewPager that takes over horizontal drags that point past its first or last page.
 * dispatchTouchEvent records the touch-down point. It sets the intercepting flag once a drag
 * passes 5 px toward a page that does not exist: rightward on the first page or leftward on the
 * last. onInterceptTouchEvent applies the same test on move events to claim the gesture from its
 * children. On down events it asks the parent not to intercept.
 */
package com.dalvizo.copd.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class InterceptViewPager extends ViewPager{

    public InterceptViewPager(Context context) {
        super(context);
    }

    public InterceptViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Touch-down coordinates, written in both overrides and compared against each move.
     */
    private int downX;

    private int downY;

    /**
     * Set by dispatchTouchEvent and reset to false on each touch-down before the ViewPager
     * dispatch runs.
     */
    private boolean intercepting = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch(ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                intercepting = false;
                break;
            case MotionEvent.ACTION_MOVE:

                int moveX = (int) ev.getX();
                int moveY = (int)ev.getY();
                int diffX = moveX - downX;
                int diffY = moveY - downY;
                /**
                 * 如果当前为第一页, 不允许向右滑动前一页
                 */
                if(getCurrentItem() == 0 && diffX > 5){
                    //这里要破坏子类的所有消息处理
                    intercepting = true;
                }
                /**
                 * 如果当前为最后一页, 不允许向左滑动
                 */
                else if(getCurrentItem() == (getAdapter().getCount() - 1) && diffX < -5){
                    intercepting = true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                // Keeps ancestors from taking the gesture, so this pager keeps receiving the move
                // events that follow.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (this.intercepting) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                // Up, cancel and other actions go straight to ViewPager without the edge test.
                return super.onInterceptTouchEvent(ev);
        }

        int moveX = (int) ev.getX();
        int moveY = (int)ev.getY();
        int diffX = moveX - downX;
        int diffY = moveY - downY;
        /**
         * 如果当前为第一页, 不允许向右滑动前一页
         */
        if(getCurrentItem() == 0 && diffX > 5){
            //这里要破坏子类的所有消息处理
            return true;
        }
        /**
         * 如果当前为最后一页, 不允许向左滑动
         */
        if(getCurrentItem() == (getAdapter().getCount() - 1) && diffX < -5){
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }


}
