/*
 * Callbacks a ViewPagerLayoutManager sends as its first page appears, settles or leaves.
 */
package com.talrano.shortvideomaker.CustomView.viewpager;

public interface OnViewPagerListener {
    void onInitComplete();

    void onPageRelease(boolean isNext, int position);

    void onPageSelected(int position, boolean isBottom);
}
