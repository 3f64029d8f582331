package rac.kamto.shiva.puzzle.game;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import rac.kamto.shiva.puzzle.game.modelview.Piece;
import rac.kamto.shiva.puzzle.game.modelview.Puzzle;
import rac.kamto.shiva.puzzle.game.modelview.PuzzleView;
import rac.kamto.shiva.puzzle.game.utilities.AdHelper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: drives the app as it is joined (background tasks run in turn, the main
 * looper's clock moves on) and sets back the statics that outlive a test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {

	protected UIApplication app;

	@Before
	public void setUpApp() throws Exception {
		app = (UIApplication) RuntimeEnvironment.getApplication();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void resetStatics() throws Exception {
		// Animations left running would stall the next test's (nineoldandroids keeps them).
		runFor(3000);
		Field instance = AdHelper.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		AdHelper.isInterstitialDisplayed = AdHelper.isInterstitialFired = AdHelper.nativeAdsLoaded = false;
		UIApplication.listofSelectedPuzzleGames = null;
		UIApplication.selectedPuzzleGame = null;
		UIApplication.fireInterstitialApproved = UIApplication.puzzleUpdated = false;
		UIApplication.puzzleGameImage = UIApplication.bluredBitmap = null;
		UIApplication.gameElispedTime = UIApplication.numOfMoves = 0;
		UIApplication.puzzleDim = 4;
		PuzzlesByCategory.lockedForPressedCategory = PuzzlesByCategory.firePuzzleInterstitial = false;
		MainActivity.animationAlphaTimer = null;
		MainActivity.animationAlphaTimer1 = null;
		PuzzleView.puzzle = null;
		PuzzleView.tapped = null;
		Puzzle.puzzleLoadedEvent = null;
		Piece.pieceSnapedEvent = null;
	}

	/** Moves the main looper's clock on by ms, running what falls due. */
	public static void runFor(long ms) {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		for (long t = 0; t < ms; t += 50)
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
	}

	/** Opens a pack's grid with the intent the home screen sends; native ads load meanwhile. */
	public static PuzzlesByCategory openGrid(int pack) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PuzzlesByCategory.class).putExtra("selectedCategoryIndex", pack);
		PuzzlesByCategory grid = Robolectric.buildActivity(PuzzlesByCategory.class, intent).setup().get();
		runFor(500);
		return grid;
	}

	/** Starts the activity that `from` started last, with the intent it sent. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}
}
