package rac.kamto.shiva.puzzle.game;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import rac.kamto.shiva.puzzle.game.enums.PuzzleGameState;
import rac.kamto.shiva.puzzle.game.modelview.PuzzleGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pack grid, its unlock rules and the adapter's row to picture mapping. */
public class PackGridTest extends AppDriver {

	/** The grid's tile at that row, laid out tall enough to hold every row. */
	static View row(PuzzlesByCategory grid, int row) {
		grid.gridView.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		grid.gridView.layout(0, 0, 320, 4000);
		return grid.gridView.findViewHolderForAdapterPosition(row).itemView;
	}

	/** At the start counter a locked tile refuses (toast, sound), an open one opens its config. */
	@Test
	public void lockedRefusesOpenOpensConfig() {
		PuzzlesByCategory grid = openGrid(0);
		row(grid, 9).performClick(); // picture 7, after two ad rows
		assertEquals(app.getString(R.string.puzzle_locked), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(app.soundPool).wasResourcePlayed(R.raw.snd_refused));
		assertNull(shadowOf(grid).getNextStartedActivity());
		row(grid, 1).performClick();
		PuzzleConfigActivity config = follow(grid, PuzzleConfigActivity.class);
		assertEquals("categories/pack1/01.jpg", config.getIntent().getStringExtra("puzzleGameLocationInAssetFolder"));
	}

	/** First run (no state files yet, both packs seeded, pack 2 last): pack 0's grid keeps its own image locations. */
	@Test
	public void firstRunGridKeepsItsOwnImages() {
		assertEquals("assets://categories/pack1/00.jpg", openGrid(0).puzzleImageLocationsForUIL[0]);
	}

	static String states(ArrayList<PuzzleGame> games) {
		StringBuilder s = new StringBuilder();
		for (PuzzleGame g : games) s.append(g.puzzleGameState == PuzzleGameState.LOCKED ? 'L' : '-');
		return s.toString();
	}

	/** Unlock rules below and over half the pictures (10 of 20 here). */
	@Test
	public void unlockRulesOnBothSidesOfHalf() {
		PuzzlesByCategory grid = openGrid(0);
		assertEquals(20, UIApplication.totalNumOfPuzzles);
		UIApplication.brojacNotifikacija = 7;
		assertEquals("-------LLL", states(grid.loadPuzzleGameStatesDependingNotifications(0)));
		assertEquals("-----LLLLL", states(grid.loadPuzzleGameStatesDependingNotifications(1)));
		UIApplication.brojacNotifikacija = 12; // pack 2 open up to (12+5-1)%10 = 6
		assertEquals("----------", states(grid.loadPuzzleGameStatesDependingNotifications(0)));
		assertEquals("-------LLL", states(grid.loadPuzzleGameStatesDependingNotifications(1)));
	}

	/** Every row of the adapter: "ad" or the picture it shows. */
	static String rows(GridViewImageAdapter adapter) {
		StringBuilder rows = new StringBuilder();
		for (int r = 0; r < adapter.getItemCount(); r++)
			rows.append(adapter.getItemViewType(r) == 1 ? "ad" : String.valueOf(adapter.getPosition(r))).append(',');
		return rows.toString();
	}

	/**
	 * With 2 native ads, rows 2 and 8 are ads and the other rows show pictures 0..9 in order; five
	 * pictures reach only the ad slot at row 2, so no row maps past picture 4.
	 */
	@Test
	public void adRowsSkippedInPictureMapping() {
		PuzzlesByCategory grid = openGrid(0);
		assertEquals(12, grid.gridViewImageAdapter.getItemCount());
		assertEquals("0,1,ad,2,3,4,5,6,ad,7,8,9,", rows(grid.gridViewImageAdapter));
		GridViewImageAdapter five = new GridViewImageAdapter(grid, Arrays.copyOf(grid.puzzleImageLocationsForUIL, 5),
				Arrays.copyOf(app.arrayOfPuzzleStates(), 5), grid.selectedCategory, grid);
		five.setNativeAds();
		assertEquals("0,1,ad,2,3,4,", rows(five));
	}
}
