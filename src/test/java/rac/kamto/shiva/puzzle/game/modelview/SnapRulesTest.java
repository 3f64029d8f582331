package rac.kamto.shiva.puzzle.game.modelview;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

import rac.kamto.shiva.puzzle.game.AppDriver;
import rac.kamto.shiva.puzzle.game.enums.Difficulty;

import static org.junit.Assert.*;

/** The engine's snap rules: distance, orientation, joined groups, the sign of translate. */
public class SnapRulesTest extends AppDriver {

	PuzzleView pv;
	Piece a, b, c;
	int s, t;

	/** A 3 x 3 cut; the top row's a is moved far from the rest, where b is brought beside it. */
	@Before
	public void cut() {
		List<Piece> pieces = PuzzleGenerator.cut(app, "categories/pack1/00.jpg", 3, Difficulty.EASY, "000000000000");
		pv = new PuzzleView(app);
		a = pieces.get(0);
		b = a.right;
		c = b.right;
		s = PuzzleGenerator.pieceSize;
		t = s / Piece.SNAP;
		a.setPosition(1000, 1000);
	}

	/** A neighbour snaps only within pieceSize / SNAP on both axes, and lands exactly in place. */
	@Test
	public void distance() {
		b.setPosition(1000 + s + t + 1, 1000);
		assertFalse(pv.checkSurroundings(b));
		b.setPosition(1000 + s, 1000 - t - 1);
		assertFalse(pv.checkSurroundings(b));
		b.setPosition(1000 + s - t, 1000 + t);
		assertTrue(pv.checkSurroundings(b));
		assertEquals(1000 + s, b.x);
		assertEquals(1000, b.y);
		assertSame(a.group, b.group);
	}

	/** A turned piece does not snap, even in place. */
	@Test
	public void orientation() {
		b.setPosition(1000 + s, 1000);
		b.orientation = 90;
		assertFalse(pv.checkSurroundings(b));
		assertNotSame(a.group, b.group);
	}

	/** translate(dx, dy) moves a group by (-dx, -dy); a snap moves the snapping piece's whole group and joins it; joined pieces don't snap again. */
	@Test
	public void groups() {
		b.setPosition(2000, 2000);
		c.setPosition(2000 + s + 3, 2000);
		assertTrue(pv.checkSurroundings(c));
		b.group.translate(998 - s, 1003);
		assertEquals(1002 + 2 * s, c.x);
		assertEquals(997, c.y);
		assertTrue(pv.checkSurroundings(c));
		assertEquals(1000 + 2 * s, c.x);
		assertEquals(1000, c.y);
		assertEquals(3, a.group.group.size());
		assertTrue(a.group.sameGroup(a, c));
		assertFalse(pv.checkSurroundings(b));
	}
}
