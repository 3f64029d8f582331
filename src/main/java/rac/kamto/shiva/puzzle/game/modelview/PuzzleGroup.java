package rac.kamto.shiva.puzzle.game.modelview;

import java.util.ArrayList;

/*
 * Pieces joined together; they move as one. Pieces whose groups have
 * equal serials are in one group.
 */
public class PuzzleGroup {

	public ArrayList<Piece> group = new ArrayList<Piece>();
	public int serial;

	/** A new group of just this piece, with the next serial. */
	PuzzleGroup(Piece piece) {
		serial = Piece.serial++;
		add(piece);
	}

	void add(Piece piece) {
		group.add(piece);
		piece.group = this;
	}

	/** Moves the other group's pieces into this one. */
	void join(PuzzleGroup other) {
		if (other == this)
			return;
		for (Piece p : other.group)
			add(p);
		other.group.clear();
	}

	public boolean sameGroup(Piece a, Piece b) {
		return a.getGroup().serial == b.getGroup().serial;
	}

	/** Moves every piece by (-dx, -dy), as GestureDetector gives scroll distances. */
	public void translate(int dx, int dy) {
		for (Piece p : group)
			p.setPosition(p.getX() - dx, p.getY() - dy);
	}
}
