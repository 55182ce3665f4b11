/*
 * Hooks a PagerSnapHelper into the list when it attaches, so every scroll settles on one page, and
 * turns the LayoutManager's own hooks into listener calls. scrollVerticallyBy stores each step in
 * mDrift, and removeAndRecycleViewAt reads its sign to tell the listener which way a page left.
 * Settling is reported from onScrollStateChanged once scrolling turns idle.
 */
package com.talrano.shortvideomaker.CustomView.viewpager;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager that snaps to one page at a time and tells its listener when the first
 * page is laid out, when a scroll settles on a page and when a page scrolls out of view.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {
    private final PagerSnapHelper mPagerSnapHelper = new PagerSnapHelper();
    private OnViewPagerListener mOnViewPagerListener;
    private boolean mInitComplete;
    // The last vertical scroll step: positive when moving forward.
    private int mDrift;

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        mOnViewPagerListener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mPagerSnapHelper.attachToRecyclerView(view);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // Fires on the first completed layout that has children while a listener is set. A
        // listener set later still gets it on the next such layout, and it never fires again after
        // that.
        if (!mInitComplete && getChildCount() > 0 && mOnViewPagerListener != null) {
            mInitComplete = true;
            mOnViewPagerListener.onInitComplete();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        View view = mPagerSnapHelper.findSnapView(this);
        if (state == RecyclerView.SCROLL_STATE_IDLE && view != null && mOnViewPagerListener != null) {
            int position = getPosition(view);
            // isBottom is true only for the last adapter item; for example, position 7 of 8 items.
            mOnViewPagerListener.onPageSelected(position, position == getItemCount() - 1);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only vertical scrolls set mDrift, so in horizontal orientation it keeps its last
        // vertical value, which is 0 at first.
        mDrift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    // Scrolling recycles the pages that leave through here, while they are still attached.
    @Override
    public void removeAndRecycleViewAt(int index, RecyclerView.Recycler recycler) {
        if (mOnViewPagerListener != null) {
            // This runs before super removes the child, because getChildAt(index) must still be
            // that page. A drift of 0 counts as next.
            mOnViewPagerListener.onPageRelease(mDrift >= 0, getPosition(getChildAt(index)));
        }
        super.removeAndRecycleViewAt(index, recycler);
    }
}
