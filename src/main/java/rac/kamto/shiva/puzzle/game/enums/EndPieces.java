/*
 * Four sides, each carrying a fixed index from 0 (LEFT) to 3 (BOTTOM), returned by getValue.
 */
package rac.kamto.shiva.puzzle.game.enums;

public enum EndPieces {
	LEFT(0),
	TOP(1),
	RIGHT(2),
	BOTTOM(3);
	
	private final int value;
	
	private EndPieces(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
