/*
 * Lets a caller exchange the items at two positions.
 */
package rac.kamto.shiva.puzzle.game.listviewanimations.util;

public interface Swappable {

    void swapItems(final int positionOne, final int positionTwo);

}
