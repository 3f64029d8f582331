/*
 * Lets a caller supply the ListViewWrapper that an implementation uses.
 */
package rac.kamto.shiva.puzzle.game.listviewanimations.util;

import android.support.annotation.NonNull;

public interface ListViewWrapperSetter {

    void setListViewWrapper(@NonNull ListViewWrapper listViewWrapper);

}
