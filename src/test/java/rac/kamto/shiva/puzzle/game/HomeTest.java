package rac.kamto.shiva.puzzle.game;

import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's pack tiles and sound button. */
public class HomeTest extends AppDriver {

	/** Each pack tile opens the grid of its own pack (index 0 / 1, with that pack's title). */
	@Test
	public void packTilesOpenTheirGrid() {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		int[] tiles = {R.id.rlFreePackHolder, R.id.rlVideoPackHolder};
		int[] titles = {R.string.catPack1Title, R.string.catPack2Title};
		for (int i = 0; i < 2; i++) {
			home.pause().resume();
			home.get().findViewById(tiles[i]).performClick();
			PuzzlesByCategory grid = follow(home.get(), PuzzlesByCategory.class);
			assertEquals(i, grid.getIntent().getIntExtra("selectedCategoryIndex", -1));
			assertEquals(app.getString(titles[i]), ((TextView) grid.findViewById(R.id.txtCategoryTitle)).getText().toString());
		}
	}

	/** The sound button turns the sound off (nothing plays) and back on. */
	@Test
	public void soundButtonTogglesSound() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		ImageView sound = home.findViewById(R.id.imgSound);
		ShadowSoundPool pool = shadowOf(app.soundPool);
		sound.performClick();
		assertFalse(app.soundOn);
		assertEquals(R.drawable.sound_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
		app.playSound(112);
		assertFalse(pool.wasResourcePlayed(R.raw.snd_toggle) || pool.wasResourcePlayed(R.raw.snd_click));
		sound.performClick();
		assertTrue(app.soundOn);
		assertEquals(R.drawable.sound_on, shadowOf(sound.getDrawable()).getCreatedFromResId());
		assertTrue(pool.wasResourcePlayed(R.raw.snd_toggle));
	}

	/** After a rotation the pack previews cross-fade on the new screen's tiles. */
	@Test
	public void previewsCrossFadeAfterRotation() {
		// The start screen loads the previews.
		UIApplication.puzzleCategories.get(0).loadPuzzlePreviewsByCategory();
		UIApplication.puzzleCategories.get(1).loadPuzzlePreviewsByCategory();
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		home.recreate();
		assertNotNull(home.get().btnFreePack2.getAnimation());
		assertNotNull(home.get().btnVideoPack2.getAnimation());
	}
}
