package rac.kamto.shiva.puzzle.game.modelview;

import android.graphics.Bitmap;

/*
 * One jigsaw piece. (x, y) is the top-left of its bitmaps on the board; its
 * body (pieceSize square) sits at (Mask.offset, Mask.offset) inside them.
 * In the finished picture its bitmap lies at (col, row) * pieceSize.
 */
public class Piece {

	public interface PieceSnaped {
		void onPieceSnaped();
	}

	public static PieceSnaped pieceSnapedEvent;
	/** A neighbour snaps when within pieceSize / SNAP of its right place, on both axes. */
	public static final int SNAP = 4;
	static int serial;

	/** The cut piece, what draw() shows, and its silhouette. */
	public Bitmap display, original, dragingBgd;
	final int row, col;
	int x, y, orientation;
	Piece left, top, right, bottom;
	PuzzleGroup group;

	Piece(int row, int col, int x, int y) {
		this.row = row;
		this.col = col;
		this.x = x;
		this.y = y;
		new PuzzleGroup(this);
	}

	public static void resetSerial() {
		serial = 0;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getOrientation() {
		return orientation;
	}

	public PuzzleGroup getGroup() {
		return group;
	}

	/** The point lies on the piece's body. */
	public boolean inMe(int px, int py) {
		int bx = x + Mask.offset, by = y + Mask.offset;
		return px >= bx && py >= by && px < bx + PuzzleGenerator.pieceSize
				&& py < by + PuzzleGenerator.pieceSize;
	}

	public Piece getLeft() {
		return left;
	}

	public Piece getTop() {
		return top;
	}

	public Piece getRight() {
		return right;
	}

	public Piece getBottom() {
		return bottom;
	}

	public boolean inLeft() {
		return near(left);
	}

	public boolean inTop() {
		return near(top);
	}

	public boolean inRight() {
		return near(right);
	}

	public boolean inBottom() {
		return near(bottom);
	}

	/** How far this piece lies from its right place beside p: {dx, dy}. */
	private int[] miss(Piece p) {
		int s = PuzzleGenerator.pieceSize;
		return new int[] { x - p.x - (col - p.col) * s, y - p.y - (row - p.row) * s };
	}

	private boolean near(Piece p) {
		if (p == null)
			return false;
		int[] d = miss(p);
		int tolerance = PuzzleGenerator.pieceSize / SNAP;
		return Math.abs(d[0]) <= tolerance && Math.abs(d[1]) <= tolerance;
	}

	/** Moves this piece's group into line with other, then joins their groups. */
	public void snap(Piece other) {
		int[] d = miss(other);
		group.translate(d[0], d[1]);
		group.join(other.group);
		if (pieceSnapedEvent != null)
			pieceSnapedEvent.onPieceSnaped();
	}
}
