/*
 * Lets a caller insert one non-null item at a given position.
 */
package rac.kamto.shiva.puzzle.game.listviewanimations.util;

import android.support.annotation.NonNull;

public interface Insertable<T> {

    void add(int position, @NonNull T item);

}
