/*
 * Forwards counts, items, ids, view types and enabled state to the wrapped adapter unchanged; only
 * getView adds anything. A view is animated only when its position is higher than any position
 * animated before, so scrolling back up never replays an animation. Subclasses supply the
 * animators for each view.
 */
package rac.kamto.shiva.puzzle.game.listviewanimations.appearance;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nineoldandroids.animation.Animator;

/**
 * Hands every adapter call to the wrapped adapter and plays getAnimators on each view the first
 * time its position is shown, once setAbsListView has been called.
 */
public abstract class AnimationAdapter extends BaseAdapter {

    private final BaseAdapter mDecoratedBaseAdapter;
    private AbsListView mAbsListView;
    /**
     * Highest position animated so far, starting at -1 so position 0 can animate. After positions
     * 0 to 9 have shown, scrolling back to 3 plays nothing. If the list jumps from 2 to 7,
     * positions 3 to 6 never animate.
     */
    private int mLastAnimatedPosition = -1;

    public AnimationAdapter(BaseAdapter baseAdapter) {
        mDecoratedBaseAdapter = baseAdapter;
    }

    public void setAbsListView(AbsListView absListView) {
        mAbsListView = absListView;
    }

    /**
     * Called at most once per position, with the view the wrapped adapter has just built.
     */
    public abstract Animator[] getAnimators(ViewGroup parent, View view);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The wrapped adapter builds or rebinds the view first, so the animators act on finished
        // content.
        View view = mDecoratedBaseAdapter.getView(position, convertView, parent);
        // Until setAbsListView runs, the mark stays put, so positions shown earlier can still
        // animate later.
        if (mAbsListView != null && position > mLastAnimatedPosition) {
            mLastAnimatedPosition = position;
            // Started one by one: they run together, and an empty array is fine.
            for (Animator animator : getAnimators(parent, view)) {
                animator.start();
            }
        }
        return view;
    }

    @Override
    public int getCount() {
        return mDecoratedBaseAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mDecoratedBaseAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mDecoratedBaseAdapter.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        return mDecoratedBaseAdapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return mDecoratedBaseAdapter.getItemViewType(position);
    }

    @Override
    public boolean hasStableIds() {
        return mDecoratedBaseAdapter.hasStableIds();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mDecoratedBaseAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return mDecoratedBaseAdapter.isEnabled(position);
    }
}
