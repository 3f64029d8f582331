package rac.kamto.shiva.puzzle.game.modelview;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

/*
 * Cuts a piece out of the picture along its jigsaw outline.
 * A side (indexed by EndPieces value) is 1 for a knob, -1 for a hole, 0 flat.
 */
public class Mask {

	/** How far a knob reaches past the piece's body, in px. */
	public static int offset;

	// Body corners bottom-left, top-left, top-right, bottom-right: side i
	// (LEFT, TOP, RIGHT, BOTTOM) runs clockwise from corner i to corner i + 1.
	private static final int[] CX = { 0, 0, 1, 1 }, CY = { 1, 0, 0, 1 };

	/** The outline of a body of side s placed at (offset, offset). */
	static Path outline(int[] sides, int s) {
		Path path = new Path();
		path.moveTo(offset, offset + s);
		for (int i = 0; i < 4; i++) {
			int j = (i + 1) % 4, dx = CX[j] - CX[i], dy = CY[j] - CY[i];
			float x = offset + CX[i] * s, y = offset + CY[i] * s;
			// (dy, -dx) points out of the body; the curve's peak is 3/4 of h.
			float h = sides[i] * offset * 1.25f;
			if (sides[i] != 0) {
				path.lineTo(x + dx * s * .38f, y + dy * s * .38f);
				path.cubicTo(x + dx * s * .15f + dy * h, y + dy * s * .15f - dx * h,
						x + dx * s * .85f + dy * h, y + dy * s * .85f - dx * h,
						x + dx * s * .62f, y + dy * s * .62f);
			}
			path.lineTo(x + dx * s, y + dy * s);
		}
		path.close();
		return path;
	}

	/** Gives the piece its bitmaps; its body is the picture's s square at (bx, by). */
	static void cut(Piece piece, Bitmap picture, int bx, int by, int[] sides, int s) {
		int size = s + 2 * offset;
		Path path = outline(sides, s);
		BitmapShader shader = new BitmapShader(picture, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		matrix.setTranslate(offset - bx, offset - by);
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		piece.original = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		new Canvas(piece.original).drawPath(path, paint);

		// display: the piece with a thin dark outline
		piece.display = piece.original.copy(Bitmap.Config.ARGB_8888, true);
		Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
		line.setStyle(Paint.Style.STROKE);
		line.setStrokeWidth(1.5f);
		line.setColor(0x80000000);
		new Canvas(piece.display).drawPath(path, line);

		piece.dragingBgd = Bitmap.createBitmap(size, size, Bitmap.Config.ALPHA_8);
		new Canvas(piece.dragingBgd).drawPath(path, new Paint(Paint.ANTI_ALIAS_FLAG));
	}
}
