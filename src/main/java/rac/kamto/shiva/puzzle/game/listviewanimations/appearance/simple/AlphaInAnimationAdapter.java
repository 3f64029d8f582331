/*
 * Plugs into the shared AnimationAdapter base by returning a new zero-length array from
 * getAnimators, for any parent and view.
 */
package rac.kamto.shiva.puzzle.game.listviewanimations.appearance.simple;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nineoldandroids.animation.Animator;

import rac.kamto.shiva.puzzle.game.listviewanimations.appearance.AnimationAdapter;

/**
 * An {@link AnimationAdapter} that supplies no animators, so views appear without animation.
 */
public class AlphaInAnimationAdapter extends AnimationAdapter {

    public AlphaInAnimationAdapter(@NonNull BaseAdapter baseAdapter) {
        super(baseAdapter);
    }

    @NonNull
    @Override
    public Animator[] getAnimators(@NonNull ViewGroup parent, @NonNull View view) {
        return new Animator[0];
    }
}
