/*
 * Three constants, CORNER, EDGE and FULL, with no extra behavior.
 */
package rac.kamto.shiva.puzzle.game.enums;

public enum Type {
	CORNER,
	EDGE,
	FULL
};
