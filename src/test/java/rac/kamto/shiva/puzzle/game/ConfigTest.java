package rac.kamto.shiva.puzzle.game;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The config screen. */
public class ConfigTest extends GameSteps {

	/** The seek bar sets the "N x N = M" text and the remembered size, Resume shows for a size with a saved game, Play starts that size fresh. */
	@Test
	public void seekBarResumeAndPlay() {
		PuzzleConfigActivity config = config().get();
		assertEquals(View.GONE, config.btnResume.getVisibility());
		String asset = config.getIntent().getStringExtra("puzzleGameLocationInAssetFolder");
		new File(app.path(asset, 5)).mkdirs();
		config.seekBar.setProgress(2);
		assertTrue(config.txtPuzzleDimension.getText().toString().contains(" 5 x 5 = 25 "));
		assertEquals(5, app.getSharedPreferences("shared_prefs", 0).getInt("lastPuzzleDimensionPlayed", 0));
		assertEquals(View.VISIBLE, config.btnResume.getVisibility());
		config.btnPlay.performClick();
		Intent play = shadowOf(config).getNextStartedActivityForResult().intent;
		assertEquals(PlayPuzzleActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(5, play.getIntExtra("puzzleDimension", 0));
		assertEquals(100, play.getIntExtra("puzzleGameMode", 0));
		assertEquals(asset, play.getStringExtra("puzzleGameLocation"));
	}
}
