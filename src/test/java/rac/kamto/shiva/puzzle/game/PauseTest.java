package rac.kamto.shiva.puzzle.game;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The pause screen. */
public class PauseTest extends GameSteps {

	/** Taps the play screen's pause button and opens the screen it starts, 500 ms later, for result 10. */
	static PausedPuzzleGameActivity pause(ActivityController<PlayPuzzleActivity> play) {
		play.get().findViewById(R.id.btnPause).performClick();
		runFor(500);
		ShadowActivity.IntentForResult next = shadowOf(play.get()).getNextStartedActivityForResult();
		assertEquals(10, next.requestCode);
		play.pause().stop();
		return Robolectric.buildActivity(PausedPuzzleGameActivity.class, next.intent).setup().get();
	}

	/** Hands the pause screen's result back to the play screen, which comes to the front again. */
	static void back(ActivityController<PlayPuzzleActivity> play, PausedPuzzleGameActivity paused) {
		assertTrue(paused.isFinishing());
		shadowOf(play.get()).receiveResult(paused.getIntent(), shadowOf(paused).getResultCode(), shadowOf(paused).getResultIntent());
		play.restart().resume();
	}

	/** Resume leaves the game running; Quit, refused during the 1 s blur lock, ends the game screen too. */
	@Test
	public void resumeThenQuit() {
		ActivityController<PlayPuzzleActivity> play = play(config(), 3);
		PausedPuzzleGameActivity paused = pause(play);
		runFor(1600);
		paused.btnResume.performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(paused).getResultCode());
		back(play, paused);
		assertFalse(play.get().isFinishing());

		paused = pause(play);
		runFor(600);
		paused.btnQuit.performClick();
		assertFalse(paused.isFinishing());
		runFor(1000);
		paused.btnQuit.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(paused).getResultCode());
		back(play, paused);
		assertTrue(play.get().isFinishing());
	}
}
