package rac.kamto.shiva.puzzle.game.listviewanimations.util;

/**
 * The list view an object works with, as handed over by {@link ListViewWrapperSetter}.
 */
public interface ListViewWrapper {
}
