package rac.kamto.shiva.puzzle.game;


import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** The taps that lead to the game screens, as a person makes them. */
public abstract class GameSteps extends AppDriver {

	/** Pack 0's grid, started as MainActivity starts it; its first (open) tile tapped. */
	protected ActivityController<PuzzleConfigActivity> config() {
		PuzzlesByCategory grid = openGrid(0);
		grid.gridView.findViewHolderForAdapterPosition(0).itemView.performClick();
		return Robolectric.buildActivity(PuzzleConfigActivity.class, shadowOf(grid).getNextStartedActivity()).setup();
	}

	/** Sets the size on the config screen, taps Play and runs past the delayed load. */
	protected ActivityController<PlayPuzzleActivity> play(ActivityController<PuzzleConfigActivity> config, int dim) {
		config.get().seekBar.setProgress(dim - 3);
		config.get().btnPlay.performClick();
		config.pause().stop();
		ActivityController<PlayPuzzleActivity> play = Robolectric.buildActivity(PlayPuzzleActivity.class,
				shadowOf(config.get()).getNextStartedActivity()).setup();
		runFor(500);
		// The loading overlay's fade starts from a timer thread 100 ms (real time) after the load.
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		runFor(1500);
		return play;
	}

	/** Picks solve in the play screen's menu and runs past its 2 s fade. */
	protected PlayPuzzleActivity solve(PlayPuzzleActivity play) {
		play.findViewById(R.id.menu).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		runFor(2100);
		return play;
	}
}
