package rac.kamto.shiva.puzzle.game.modelview;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Random;

import rac.kamto.shiva.puzzle.game.UIApplication;
import rac.kamto.shiva.puzzle.game.enums.Difficulty;
import rac.kamto.shiva.puzzle.game.enums.EndPieces;
import rac.kamto.shiva.puzzle.game.utilities.ScalingUtilities;

/*
 * Cuts the puzzle's picture into dimension x dimension jigsaw pieces.
 */
public class PuzzleGenerator {

	/** A piece body's side in px. */
	public static int pieceSize;

	public PuzzleGenerator(Context context) {
	}

	/** A new puzzle with a random tab direction on every inner edge. */
	public Puzzle generatePuzzle(Context context, int dimension,
			Difficulty difficulty, String assetPath) {
		Random random = new Random();
		StringBuilder tabs = new StringBuilder();
		for (int i = 0; i < 2 * dimension * (dimension - 1); i++)
			tabs.append(random.nextBoolean() ? '1' : '0');
		return new Puzzle(context, assetPath, dimension, difficulty, tabs.toString());
	}

	/**
	 * The pieces in row-major order, each at its right place (picture at the origin).
	 * tabs has one char per inner edge, '1' when the knob sits on the left/top piece:
	 * first the vertical edges (right of (r, c): r * (d - 1) + c), then the horizontal
	 * ones (below (r, c): d * (d - 1) + r * d + c).
	 */
	static ArrayList<Piece> cut(Context context, String assetPath, int d,
			Difficulty difficulty, String tabs) {
		Bitmap picture = UIApplication.puzzleGameImage;
		if (picture == null)
			picture = UIApplication.puzzleGameImage = ScalingUtilities
					.createScaledBitmapFromAsset(context, assetPath,
							UIApplication.screenWidth * 70 / 100,
							UIApplication.screenWidth * 70 / 10,
							ScalingUtilities.ScalingLogic.FIT);
		// A centred square crop of the picture.
		int s = pieceSize = Math.min(picture.getWidth(), picture.getHeight()) / d;
		Mask.offset = Math.max(1, s * difficulty.getOffset() / difficulty.pieceSize());
		int left = (picture.getWidth() - s * d) / 2, top = (picture.getHeight() - s * d) / 2;
		int h = d * (d - 1);
		ArrayList<Piece> pieces = new ArrayList<Piece>();
		for (int r = 0; r < d; r++)
			for (int c = 0; c < d; c++) {
				int[] sides = new int[4];
				if (c > 0)
					sides[EndPieces.LEFT.getValue()] = side(tabs, r * (d - 1) + c - 1, -1);
				if (r > 0)
					sides[EndPieces.TOP.getValue()] = side(tabs, h + (r - 1) * d + c, -1);
				if (c < d - 1)
					sides[EndPieces.RIGHT.getValue()] = side(tabs, r * (d - 1) + c, 1);
				if (r < d - 1)
					sides[EndPieces.BOTTOM.getValue()] = side(tabs, h + r * d + c, 1);
				Piece p = new Piece(r, c, c * s, r * s);
				Mask.cut(p, picture, left + c * s, top + r * s, sides, s);
				if (c > 0) {
					p.left = pieces.get(pieces.size() - 1);
					p.left.right = p;
				}
				if (r > 0) {
					p.top = pieces.get(pieces.size() - d);
					p.top.bottom = p;
				}
				pieces.add(p);
			}
		return pieces;
	}

	private static int side(String tabs, int edge, int knob) {
		return tabs.charAt(edge) == '1' ? knob : -knob;
	}
}
