package rac.kamto.shiva.puzzle.game;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import rac.kamto.shiva.puzzle.game.modelview.Mask;
import rac.kamto.shiva.puzzle.game.modelview.Piece;
import rac.kamto.shiva.puzzle.game.modelview.PuzzleGenerator;
import rac.kamto.shiva.puzzle.game.modelview.PuzzleView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The play screen. */
public class PlayTest extends GameSteps {

	static String places(List<Piece> pieces) {
		StringBuilder s = new StringBuilder();
		for (Piece p : pieces)
			s.append(p.getX()).append(',').append(p.getY()).append('/').append(p.getGroup().serial).append(' ');
		return s.toString();
	}

	/** Drags piece p by (dx, dy) on the view, as a finger does. */
	static void drag(PuzzleView pv, Piece p, int dx, int dy) {
		float x = p.getX() + Mask.offset + PuzzleGenerator.pieceSize / 2, y = p.getY() + Mask.offset + PuzzleGenerator.pieceSize / 2;
		long t = SystemClock.uptimeMillis();
		pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		pv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		pv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/** A 3 x 3 game is cut into 9 pieces; a neighbour dragged near snaps and joins; after a pause Resume restores places, groups, time and moves. */
	@Test
	public void cutSnapPauseResume() {
		ActivityController<PuzzleConfigActivity> config = config();
		ActivityController<PlayPuzzleActivity> c = play(config, 3);
		PlayPuzzleActivity play = c.get();
		assertSame(play.pv, ((RelativeLayout) play.findViewById(R.id.rlPuzzleViewHolder)).getChildAt(0));
		List<Piece> pieces = PuzzleView.puzzle.getPieces();
		assertEquals(9, pieces.size());
		int s = PuzzleGenerator.pieceSize;
		Piece a = null;
		for (Piece p : pieces) {
			p.setPosition(20, 300);
			if (p.getLeft() == null && p.getTop() == null)
				a = p;
		}
		Piece b = a.getRight();
		a.setPosition(20, 100);
		b.setPosition(20 + 2 * s, 100);
		drag(play.pv, b, 5 - s, 3);
		assertTrue(a.getGroup().sameGroup(a, b));
		assertEquals(20 + s, b.getX());
		assertEquals(100, b.getY());
		assertEquals(1, UIApplication.numOfMoves);

		runFor(2000);
		c.pause().stop();
		play.finish();
		c.destroy();
		long time = UIApplication.gameElispedTime;
		assertTrue(time >= 2000);
		String saved = places(pieces);
		// As after a restart of the app: nothing kept in memory.
		UIApplication.gameElispedTime = UIApplication.numOfMoves = 0;
		PuzzleView.puzzle = null;
		config.restart().resume();
		assertEquals(View.VISIBLE, config.get().btnResume.getVisibility());
		config.get().btnResume.performClick();
		follow(config.get(), PlayPuzzleActivity.class);
		runFor(500);
		assertEquals(saved, places(PuzzleView.puzzle.getPieces()));
		assertEquals(time, UIApplication.gameElispedTime);
		assertEquals(1, UIApplication.numOfMoves);
	}

	/** The menu's solve joins the whole picture and opens the solved screen with RESULT_OK. */
	@Test
	public void menuSolve() {
		PlayPuzzleActivity play = solve(play(config(), 3).get());
		assertEquals(1.0, PuzzleView.puzzle.percent_complete(), 0);
		assertEquals(Activity.RESULT_OK, shadowOf(play).getResultCode());
		assertTrue(play.isFinishing());
		follow(play, PuzzleSolvedActivity.class);
	}

	/** Turning the device keeps the game started new: the restored layout, time and moves stay. */
	@Test
	public void rotationKeepsTheGame() {
		ActivityController<PlayPuzzleActivity> c = play(config(), 3);
		drag(c.get().pv, PuzzleView.puzzle.getPieces().get(0), 10, 10);
		c.recreate();
		String restored = places(PuzzleView.puzzle.getPieces());
		runFor(500);
		assertEquals(restored, places(PuzzleView.puzzle.getPieces()));
		assertEquals(1, UIApplication.numOfMoves);
	}
}
