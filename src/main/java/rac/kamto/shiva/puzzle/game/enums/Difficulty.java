/*
 * Three levels, each giving a piece size, an offset and a lower-case name; getEnumFromString maps
 * those names back.
 */
package rac.kamto.shiva.puzzle.game.enums;

public enum Difficulty { EASY, MEDIUM, HARD;

    public int pieceSize() {
    	return this == EASY ? 64 : this == MEDIUM ? 48 : 32;
    }
    
    public int getOffset() {
    	return this == EASY ? 10 : this == MEDIUM ? 8 : 5;
    }
    
    public String toString() {
    	return this == EASY ? "easy" : this == MEDIUM ? "medium" : "hard";
    }
    
    /**
     * Any other string yields HARD.
     */
    public static Difficulty getEnumFromString(String e) {
    	return e.equals("easy") ? EASY : e.equals("medium") ? MEDIUM : HARD;
    } 
}
