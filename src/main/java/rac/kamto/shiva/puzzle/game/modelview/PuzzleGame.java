/*
 * Groups one puzzle's id, owning Category, location string and PuzzleGameState in public mutable
 * fields, set by the constructor and never checked.
 */
package rac.kamto.shiva.puzzle.game.modelview;

import rac.kamto.shiva.puzzle.game.enums.PuzzleGameState;

public class PuzzleGame {
    public int puzzleGameID;
    public Category puzzleGameCategory;
    public String puzzleGameLocation;
    public PuzzleGameState puzzleGameState;

    public PuzzleGame(int puzzleGameID, Category puzzleGameCategory, String puzzleGameLocation, PuzzleGameState puzzleGameState) {
        this.puzzleGameID = puzzleGameID;
        this.puzzleGameCategory = puzzleGameCategory;
        this.puzzleGameLocation = puzzleGameLocation;
        this.puzzleGameState = puzzleGameState;
    }

}
