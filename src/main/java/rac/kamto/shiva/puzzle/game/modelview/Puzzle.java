package rac.kamto.shiva.puzzle.game.modelview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

import rac.kamto.shiva.puzzle.game.PlayPuzzleActivity;
import rac.kamto.shiva.puzzle.game.UIApplication;
import rac.kamto.shiva.puzzle.game.enums.Difficulty;

/*
 * The pieces on the board, in drawing order (last on top), and the saved game.
 */
public class Puzzle {

	public interface PuzzleLoaded {
		void onPuzzleLoaded();
	}

	public static PuzzleLoaded puzzleLoadedEvent;
	/** The saved game's file inside the folder UIApplication.path names. */
	static final String FILE = "puzzle.json";

	public ArrayList<Piece> pieces;
	String assetPath, tabs;
	int dimension;
	Difficulty difficulty;

	Puzzle(Context context, String assetPath, int dimension, Difficulty difficulty,
			String tabs) {
		this.assetPath = assetPath;
		this.dimension = dimension;
		this.difficulty = difficulty;
		this.tabs = tabs;
		pieces = PuzzleGenerator.cut(context, assetPath, dimension, difficulty, tabs);
		loaded();
	}

	/** Restores the game saved in folder: same cut, places, groups, time and moves. */
	public Puzzle(Context context, String folder) {
		try {
			JSONObject o = new JSONObject(UIApplication.readText(new File(folder, FILE)));
			assetPath = o.getString("asset");
			dimension = o.getInt("dimension");
			difficulty = Difficulty.getEnumFromString(o.getString("difficulty"));
			tabs = o.getString("tabs");
			ArrayList<Piece> all = PuzzleGenerator.cut(context, assetPath, dimension,
					difficulty, tabs);
			pieces = new ArrayList<Piece>();
			HashMap<Integer, PuzzleGroup> groups = new HashMap<Integer, PuzzleGroup>();
			JSONArray a = o.getJSONArray("pieces");
			for (int i = 0; i < a.length(); i++) {
				JSONObject j = a.getJSONObject(i);
				Piece p = all.get(j.getInt("row") * dimension + j.getInt("col"));
				p.setPosition(j.getInt("x"), j.getInt("y"));
				p.orientation = j.getInt("orientation");
				int serial = j.getInt("serial");
				if (groups.containsKey(serial))
					groups.get(serial).add(p);
				else {
					PuzzleGroup g = new PuzzleGroup(p);
					g.serial = serial;
					groups.put(serial, g);
				}
				pieces.add(p);
			}
			UIApplication.gameElispedTime = o.getLong("time");
			UIApplication.numOfMoves = o.getInt("moves");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		loaded();
	}

	/** Tells puzzleLoadedEvent once the caller has taken this puzzle. */
	private void loaded() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (puzzleLoadedEvent != null)
					puzzleLoadedEvent.onPuzzleLoaded();
			}
		});
	}

	public ArrayList<Piece> getPieces() {
		return pieces;
	}

	/** fresh: just generated, the time stays as set; else it is read from the clock. */
	public void savePuzzle(Context context, String folder, boolean fresh) {
		if (!fresh && PlayPuzzleActivity.chronometer != null)
			UIApplication.gameElispedTime = SystemClock.elapsedRealtime()
					- PlayPuzzleActivity.chronometer.getBase();
		try {
			JSONArray a = new JSONArray();
			for (Piece p : pieces)
				a.put(new JSONObject().put("row", p.row).put("col", p.col).put("x", p.x)
						.put("y", p.y).put("orientation", p.orientation)
						.put("serial", p.group.serial));
			JSONObject o = new JSONObject().put("asset", assetPath)
					.put("dimension", dimension).put("difficulty", difficulty.toString())
					.put("tabs", tabs).put("time", UIApplication.gameElispedTime)
					.put("moves", UIApplication.numOfMoves).put("pieces", a);
			new File(folder).mkdirs();
			UIApplication.writeText(new File(folder, FILE), o.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Breaks every group and scatters the pieces, in a random order, within PuzzleView's
	 * limits (or the view's size when those are unset).
	 */
	public void shuffle(int width, int height) {
		int size = PuzzleGenerator.pieceSize + 2 * Mask.offset;
		int x0 = PuzzleView.maxLeft, x1 = PuzzleView.maxRight, y0 = PuzzleView.maxTop, y1 = PuzzleView.maxBottom;
		if (x1 <= x0) {
			x0 = 0;
			x1 = width - size;
		}
		if (y1 <= y0) {
			y0 = 0;
			y1 = height - size;
		}
		Random random = new Random();
		Collections.shuffle(pieces, random);
		for (Piece p : pieces) {
			new PuzzleGroup(p);
			p.setPosition(x0 + random.nextInt(Math.max(1, x1 - x0 + 1)),
					y0 + random.nextInt(Math.max(1, y1 - y0 + 1)));
		}
	}

	public void draw(Canvas canvas) {
		for (Piece p : pieces)
			canvas.drawBitmap(p.display, p.x, p.y, null);
	}

	/** Share of the pieces in the largest group: exactly 1 when all are joined. */
	public float percent_complete() {
		int most = 0;
		for (Piece p : pieces)
			most = Math.max(most, p.group.group.size());
		return (float) most / pieces.size();
	}

	/** Joins every piece at its right place, the picture's top-left piece first at the origin. */
	public void solve() {
		Piece[] byPlace = new Piece[pieces.size()];
		for (Piece p : pieces)
			byPlace[p.row * dimension + p.col] = p;
		pieces.clear();
		PuzzleGroup all = byPlace[0].group;
		for (Piece p : byPlace) {
			all.join(p.group);
			p.setPosition(p.col * PuzzleGenerator.pieceSize, p.row * PuzzleGenerator.pieceSize);
			pieces.add(p);
		}
		if (Piece.pieceSnapedEvent != null)
			Piece.pieceSnapedEvent.onPieceSnaped();
	}
}
