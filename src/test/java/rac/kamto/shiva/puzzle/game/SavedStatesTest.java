package rac.kamto.shiva.puzzle.game;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;

import rac.kamto.shiva.puzzle.game.enums.PuzzleGameState;
import rac.kamto.shiva.puzzle.game.modelview.PuzzleGame;

import static org.junit.Assert.*;
import static rac.kamto.shiva.puzzle.game.enums.PuzzleGameState.*;

public class SavedStatesTest extends AppDriver {

	/** Rewriting one entry keeps the others; the grid then takes each picture's state from the file. */
	@Test
	public void gridShowsStatesRewrittenInTheFile() throws Exception {
		openGrid(0);
		app.savePuzzleGameState(app, app.path("pack1"), 1, SOLVED);
		app.savePuzzleGameState(app, app.path("pack1"), 3, PAUSED);
		app.savePuzzleGameState(app, app.path("pack1"), 7, NONE);
		openGrid(0);
		assertArrayEquals(new PuzzleGameState[]{NONE, SOLVED, NONE, PAUSED, NONE, LOCKED, LOCKED, NONE, LOCKED, LOCKED},
				app.arrayOfPuzzleStates());
	}

	/** A missing or broken state file throws on reading; the grid then falls back to the counter's states. */
	@Test
	public void brokenStateFileThrowsAndGridFallsBack() throws Exception {
		try {
			app.readCategoryPuzzleStates(app, app.path("pack1"), new ArrayList<PuzzleGame>());
			fail("missing file read");
		} catch (Exception expected) {
		}
		openGrid(0);
		UIApplication.writeText(new File(app.path("pack1"), ".data.txt"), "[{\"id\":1,");
		try {
			app.readCategoryPuzzleStates(app, app.path("pack1"), UIApplication.listofSelectedPuzzleGames);
			fail("broken file read");
		} catch (Exception expected) {
		}
		openGrid(0);
		assertArrayEquals(new PuzzleGameState[]{NONE, NONE, NONE, NONE, NONE, LOCKED, LOCKED, LOCKED, LOCKED, LOCKED},
				app.arrayOfPuzzleStates());
	}
}
