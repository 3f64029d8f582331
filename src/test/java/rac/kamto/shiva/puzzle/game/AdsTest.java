package rac.kamto.shiva.puzzle.game;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import rac.kamto.shiva.puzzle.game.utilities.AdHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Action interstitials and native ad rows in the pack grid. */
public class AdsTest extends AppDriver {

	/** The pack action (actionFire 2) shows every 2nd time; none counts while one is still up. */
	@Test
	public void actionInterstitialEveryActionFireTime() {
		PuzzlesByCategory grid = openGrid(0); // its onResume(true) built the actions
		AdHelper ads = AdHelper.getInstance(grid);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			shown.append(ads.showInterstitalForActionName("interstitialOnPackClicked")).append(',');
			if (i != 1) runFor(100); // after the 2nd the ad is still up for the 3rd
		}
		assertEquals("false,true,false,false,true,", shown.toString());
	}

	/** Native ads fill rows 2 and 8 on screen, and a tile after them opens its own picture. */
	@Test
	public void nativeRowsInGridKeepTilesRight() {
		PuzzlesByCategory grid = openGrid(0);
		for (int r : new int[]{2, 8})
			assertEquals("Sponsored", ((TextView) PackGridTest.row(grid, r).findViewById(R.id.nativeAdTitle)).getText().toString());
		PackGridTest.row(grid, 3).performClick();
		PuzzleConfigActivity config = follow(grid, PuzzleConfigActivity.class);
		assertEquals("categories/pack1/02.jpg", config.getIntent().getStringExtra("puzzleGameLocationInAssetFolder"));
	}

	/** The home screen's ad pager scrolls by itself until the screen is gone. */
	@Test
	public void homeAdPagerLoopEndsWithTheScreen() {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		runFor(500);
		MainActivity m = home.get();
		assertTrue(m.animateLoopHandler.hasCallbacks(m.animateCallback));
		home.pause().stop().destroy();
		assertFalse(m.animateLoopHandler.hasCallbacks(m.animateCallback));
	}
}
