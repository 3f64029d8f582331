// Small working replacement for com.lsjwzh's LoopRecyclerViewPager (not served by Maven Central): a RecyclerView that pages one item at a time.
package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class LoopRecyclerViewPager extends RecyclerView {
    private final PagerSnapHelper snap = new PagerSnapHelper();
    private float triggerOffset = 0.25f, flingFactor = 0.15f;
    private boolean singlePageFling = true;
    private int current;

    public LoopRecyclerViewPager(Context context) { this(context, null); }

    public LoopRecyclerViewPager(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public LoopRecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        snap.attachToRecyclerView(this);
    }

    // Kept only: paging is done by the snap helper.
    public void setTriggerOffset(float offset) { triggerOffset = offset; }

    public void setFlingFactor(float factor) { flingFactor = factor; }

    public void setSinglePageFling(boolean single) { singlePageFling = single; }

    // The item now shown: the one last scrolled to, or the page a drag or fling settled on.
    public int getCurrentPosition() { return current; }

    @Override public void setAdapter(Adapter adapter) { current = 0; super.setAdapter(adapter); }

    @Override public void scrollToPosition(int position) { current = position; super.scrollToPosition(position); }

    @Override public void smoothScrollToPosition(int position) { current = position; super.smoothScrollToPosition(position); }

    @Override public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || getLayoutManager() == null) return;
        View page = snap.findSnapView(getLayoutManager());
        int p = page == null ? NO_POSITION : getChildAdapterPosition(page);
        if (p != NO_POSITION) current = p;
    }
}
