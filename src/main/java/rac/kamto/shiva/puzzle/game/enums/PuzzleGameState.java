package rac.kamto.shiva.puzzle.game.enums;

/**
 * The states,which a puzzle photo can have
 */
public enum PuzzleGameState {
	NONE,
	SOLVED,
	LOCKED,
	PAUSED,
	VIDEO_WATCHED
};
