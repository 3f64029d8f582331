/*
 * A custom Android view that draws a jigsaw puzzle and turns touch gestures into piece selection,
 * group dragging, snapping and pinch zoom. Each touch event goes first to a GestureDetector and a
 * ScaleGestureDetector, then to onTouchEvent's own handling of press and release. onDown hit-tests
 * pieces, moves the touched group to the end of the piece list and stores it in the static tapped
 * field; onScroll drags that group within static scroll limits; release, tap and fling callbacks
 * call checkSurroundings to join neighbouring groups. loadPuzzle must run before any touch or
 * draw, because it creates both the gesture detector and the puzzle.
 */
package rac.kamto.shiva.puzzle.game.modelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.util.ArrayList;

import rac.kamto.shiva.puzzle.game.UIApplication;
import rac.kamto.shiva.puzzle.game.enums.Difficulty;

/*
 *This is where the puzzle really gets drawn
 *The interaction of user with the puzzle is also controlled here 
 *through the gestures.
 *And the scaling of view is controlled here as well. 
 **/
public class PuzzleView extends View implements GestureDetector.OnGestureListener,
		View.OnLongClickListener, GestureDetector.OnDoubleTapListener,
		ScaleGestureDetector.OnScaleGestureListener, Animation.AnimationListener
		{

	private GestureDetector gesture;
	/**
	 * Created in a field initializer, which runs after the View constructor, so getContext()
	 * already returns the context.
	 */
	private ScaleGestureDetector scaleGesture = new ScaleGestureDetector(getContext(), this);
	Paint borderPaint;
	/**
	 * True makes the first onDraw shuffle the pieces; loading a saved puzzle clears it so that
	 * saved positions are kept.
	 */
	private boolean firstDraw = true;
	/**
	 * Applied to the canvas in onDraw and divided out of touch coordinates and scroll deltas, so
	 * pieces keep unscaled coordinates; onScale keeps it between 0.8 and 1.2.
	 */
	private float scale = 1.0f;

	public static Puzzle puzzle;
	public static Piece tapped;
	public static int pauseX, pauseY, background_height,
			background_width;
	public static boolean drawJustOne = false;
	/**
	 * Bounds set by setScroolLimits; onScroll stops a group's movement in a direction once its end
	 * piece reaches the matching bound.
	 */
	public static int maxBottom, maxRight, maxLeft, maxTop;
	int currentMaxLeft, currentMaxRight, currentMaxTop, currentMaxBottom;
	/**
	 * End pieces of the held group, found on ACTION_DOWN; their positions are reread on every
	 * scroll.
	 */
	Piece currEndLeft, currEndRight, currEndBottom, currEndTop;

	public PuzzleView(Context context) {
		super(context);

		borderPaint = new Paint();

	}

	public PuzzleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint = new Paint();
	}

	public PuzzleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		borderPaint = new Paint();
	}

	/**
	 * Integer arithmetic, with e as pieceSize plus twice Mask.offset: for screenWidth 1200 and e
	 * of 200, maxLeft is 20 and maxRight is min(1180 - 200, 1200 - 200) = 980. maxBottom also
	 * leaves room for 1.4 times the ad holder height.
	 */
	public static void setScroolLimits(int pauseBottom_) {
		maxLeft = Math.max(UIApplication.screenWidth / 60, 0);
		maxRight = Math.min(UIApplication.screenWidth * 59 / 60
				- (PuzzleGenerator.pieceSize + Mask.offset * 2), UIApplication.screenWidth
				- (PuzzleGenerator.pieceSize + Mask.offset * 2));
		maxTop = pauseBottom_;
		maxBottom = UIApplication.screenHeight
				- (PuzzleGenerator.pieceSize + Mask.offset * 2)
				- UIApplication.adViewHolderHeight * 7 / 5;
	}

	/**
	 * contentWidth cancels out, so the result is 4 / puzzleDim or its inverse, whichever is at
	 * least 1: puzzleDim 2 gives 2, and puzzleDim 8 also gives 2.
	 */
	float getScaleFactor() {
		float contentWidth = UIApplication.screenWidth
				- (UIApplication.screenWidth / 30 * UIApplication.screenDensity);
		float pieceizeNormal = contentWidth / 4;
		float pieceCurrent = contentWidth / UIApplication.puzzleDim;

		if ((pieceCurrent / pieceizeNormal) > 1)
			return (pieceCurrent / pieceizeNormal);
		else
			return (pieceizeNormal / pieceCurrent);
	}

	/**
	 * A new view keeps firstDraw true here, so the generated puzzle is shuffled on the first
	 * onDraw, once the view has a size.
	 */
	public void loadPuzzle(int puzzleDimension, Difficulty difficulty,
			String path) {
		gesture = new GestureDetector(getContext(), this);
		gesture.setIsLongpressEnabled(false);
		puzzle = new PuzzleGenerator(getContext()).generatePuzzle(getContext(),
				puzzleDimension, difficulty, path);
		puzzle.savePuzzle(getContext(), ((UIApplication) getContext()
				.getApplicationContext()).path(path, puzzleDimension), true);
		Piece.resetSerial();

	}

	/**
	 * Restores a saved puzzle; firstDraw is set false so its stored layout is drawn unshuffled.
	 */
	public void loadPuzzle(String path) {
		gesture = new GestureDetector(getContext(), this);

		gesture.setIsLongpressEnabled(false);
		puzzle = new Puzzle(getContext(), path);
		firstDraw = false;
		Piece.resetSerial();

	}

	public void savePuzzle(String path) {
		puzzle.savePuzzle(getContext(), path, false);
	}

	public void onDraw(Canvas canvas) {
		if (firstDraw) { // Shuffle it
			firstDraw = false;
			// Shuffling waits for drawing because getWidth() and getHeight() are only known after
			// layout.
			puzzle.shuffle(getWidth(), getHeight());
		}

		canvas.scale(scale, scale); 
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStrokeWidth(1.0f); 
		borderPaint.setStyle(Paint.Style.STROKE);
		puzzle.draw(canvas);
	}

	public boolean onTouchEvent(MotionEvent motionEvent) {
		// Both detectors see the event before the switch, so by the time the ACTION_DOWN case
		// runs, onDown has already set tapped.
		this.gesture.onTouchEvent(motionEvent);
		this.scaleGesture.onTouchEvent(motionEvent);
		switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (tapped != null) {
				// The limits are checked against the group's end pieces, whichever piece was tapped.
				Piece[] ends = getEndPieces(tapped);
				currEndLeft = ends[0];
				currentMaxLeft = currEndLeft.getX();
				currEndTop = ends[1];
				currentMaxTop = currEndTop.getY();
				currEndRight = ends[2];
				currentMaxRight = currEndRight.getX();
				currEndBottom = ends[3];
				currentMaxBottom = currEndBottom.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (tapped != null) {
				// Counts each release while a piece is selected, including a tap that did not move
				// it.
				UIApplication.numOfMoves++;
			}
			drawJustOne = false;

			invalidate();

			if (checkSurroundings(tapped)) {
				invalidate();
			}

			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		}
		return true;
	}

	public boolean onDoubleTap(MotionEvent event) {
		return true;
	}

	public boolean onDoubleTapEvent(MotionEvent event) {
		return true;
	}

	public boolean onSingleTapConfirmed(MotionEvent event) {

		if (checkSurroundings(tapped))
			invalidate();
		return true;
	}

	/**
	 * onDown treats the end of the list as topmost. Group members are collected in list order,
	 * removed and appended, so they keep their relative order; a lone piece is simply moved to the
	 * end.
	 */
	public static void bringGroupToFront(Piece tapped) {
		ArrayList<Piece> temp = new ArrayList<Piece>();
		ArrayList<Integer> ii = new ArrayList<Integer>();
		ArrayList<Piece> clone = (ArrayList<Piece>) puzzle.getPieces().clone();
		for (Piece i : clone)
			if (tapped.getGroup().sameGroup(tapped, i)) {
				ii.add(clone.indexOf(i));
			}
		if (ii.size() > 1) {
			for (int r = 0; r < clone.size(); r++)
				for (int m = 0; m < ii.size(); m++)
					if (ii.get(m) == r)
						temp.add(puzzle.pieces.get(r));
			for (int s = 0; s < temp.size(); s++)
				puzzle.pieces.remove(temp.get(s));
			puzzle.pieces.addAll(temp);
		} else {
			puzzle.pieces.remove(tapped);
			puzzle.pieces.add(tapped);
		}
	}

	/**
	 * Returns ends as [left, top, right, bottom]. A piece that sets a new left is not tested for
	 * right in the same pass; top and bottom are tested for every piece.
	 */
	Piece[] getEndPieces(Piece tapped) {
		Piece[] ends = new Piece[4];
		Piece left, right, top, bottom;
		left = right = top = bottom = tapped;
		int left_ = tapped.getX(), right_ = tapped.getX(), top_ = tapped.getY(), bottom_ = tapped
				.getY();

		// Comparisons are strict, so ties keep the piece found earlier, and a group holding only
		// tapped returns it at all four ends.
		for (Piece piece : tapped.getGroup().group) {
			if (piece.getX() < left_) {
				left_ = piece.getX();
				left = piece;
			}

			else if (piece.getX() > right_) {
				right_ = piece.getX();
				right = piece;
			}

			if (piece.getY() < top_) {
				top_ = piece.getY();
				top = piece;
			}

			if (piece.getY() > bottom_) {
				bottom_ = piece.getY();
				bottom = piece;
			}
		}

		ends[0] = left;
		ends[1] = top;
		ends[2] = right;
		ends[3] = bottom;

		return ends;
	}

	@Override
	public boolean onDown(MotionEvent motionEvent) {
		Piece pTapped = null;
		boolean empty = true;
		// Scans from the end of the list, so the topmost piece under the finger wins; coordinates
		// are divided by scale to match the unscaled canvas.
		for (int i = puzzle.getPieces().size() - 1; i >= 0; i--) {
			Piece piece = puzzle.getPieces().get(i);
			if (piece
					.inMe((int) (motionEvent.getX() / scale), (int) (motionEvent
							.getY() / scale))) { // Touched some piece!!!
				drawJustOne = true;
				bringGroupToFront(piece);
				invalidate();
				// Pressing the piece that is already selected leaves tapped unchanged.
				if (!(piece == tapped)) // Not already tapped?
					pTapped = piece;
				empty = false;
				break;
			}
		}
		if (pTapped != null)
			tapped = pTapped;
		// Touched empty space: nothing is tapped
		if (empty) {
			tapped = null;

		}

		return true;
	}

	public boolean onFling(MotionEvent motionEvent, MotionEvent event1,
			float vx, float vy) {
		if (checkSurroundings(tapped))
			invalidate();
		return true;
	}

	/**
	 * Long press is turned off in loadPuzzle, so this callback is not expected to fire.
	 */
	public void onLongPress(MotionEvent motionEvent) {
	}

	/**
	 * In Android, dx and dy are the previous position minus the current one, so a positive dx
	 * means the finger moved left. When the group's left end is at or past maxLeft and dx ≥ 0, the
	 * horizontal part is dropped; the right, top and bottom limits work the same way for their
	 * directions.
	 */
	public boolean onScroll(MotionEvent motionEvent1, MotionEvent motionEvent2,
			float dx, float dy) {
		if (tapped != null) {
			currentMaxLeft = currEndLeft.getX();
			currentMaxRight = currEndRight.getX();
			currentMaxTop = currEndTop.getY();
			currentMaxBottom = currEndBottom.getY();

			if (currentMaxLeft <= maxLeft && dx >= 0) {
				if ((currentMaxTop <= maxTop && dy >= 0)
						|| (currentMaxBottom >= maxBottom && dy <= 0))
					tapped.getGroup().translate(0, 0);
				else
					tapped.getGroup().translate(0, (int) (dy / scale));
			} else if (currentMaxRight >= maxRight && dx <= 0) {
				if ((currentMaxTop <= maxTop && dy >= 0)
						|| (currentMaxBottom >= maxBottom && dy <= 0))
					tapped.getGroup().translate(0, 0);
				else
					tapped.getGroup().translate(0, (int) (dy / scale));
			} else if ((currentMaxTop <= maxTop && dy >= 0)
					|| (currentMaxBottom >= maxBottom && dy <= 0))
				tapped.getGroup().translate((int) (dx / scale), 0);
			else
				tapped.getGroup().translate((int) (dx / scale),
						(int) (dy / scale));
		}

		invalidate();

		return true;
	}

	/**
	 * Returns false for a null or rotated piece. Otherwise, for each piece in the group it tries
	 * the left, right, top and bottom neighbours in that order and snaps to the first one that is
	 * in place and in a different group (serials differ). It returns true after one snap, so each
	 * call joins at most one pair, and callers redraw only then.
	 */
	boolean checkSurroundings(Piece tapped) {
		if (tapped == null || tapped.getOrientation() != 0)
			return false;
		PuzzleGroup g = tapped.getGroup(); // The magnetising piece's group
		for (Piece p : g.group) {
			if (p.inLeft() && p.getGroup().serial != p.getLeft().getGroup().serial)
				// X: snap with neighbour to the left.
				p.snap(p.getLeft());
			else if (p.inRight()
					&& p.getGroup().serial != p.getRight().getGroup().serial)
				// X: snap with neighbour to the right.
				p.snap(p.getRight());
			else if (p.inTop()
					&& p.getGroup().serial != p.getTop().getGroup().serial)
				// X: snap with neighbour to the top.
				p.snap(p.getTop());
			else if (p.inBottom()
					&& p.getGroup().serial != p.getBottom().getGroup().serial)
				// X: snap with neighbour to the bottom.
				p.snap(p.getBottom());
			else
				continue;
			return true;
		}
		return false;
	}

	public void onShowPress(MotionEvent motionEvent) {
		if (checkSurroundings(tapped))
			invalidate();
	}

	public boolean onSingleTapUp(MotionEvent motionEvent) {

		if (checkSurroundings(tapped))
			invalidate();

		return true;
	}

	/**
	 * For example, a scale of 1.1 times a factor of 1.2 gives 1.32, which is clamped to 1.2.
	 */
	public boolean onScale(ScaleGestureDetector detector) {
		scale *= detector.getScaleFactor();

		// Keep the scale within its limits.
		scale = Math.max(.8f, Math.min(scale, 1.2f));
		invalidate();
		return true;
	}

	public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
		return true;
	}

	public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
	}

	public void shuffle() {
		puzzle.shuffle(getWidth(), getHeight());
		invalidate();
	}

	/**
	 * The puzzle is fades out over 2000 ms, and it is only rearranged in onAnimationEnd, once the
	 * fade has finished.
	 */
	public void solve() {
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(2000);
		animation.setAnimationListener(this);
		this.startAnimation(animation);
	}

	public void onAnimationEnd(Animation animation) {

		puzzle.solve();

		Piece p = puzzle.getPieces().get(0);
		p.getGroup().translate(p.getX(), p.getY());
		invalidate();
	}

	public void onAnimationRepeat(Animation animation) {

	}

	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Returning false leaves the long click unconsumed.
	 */
	public boolean onLongClick(View arg0) {
		return false;
	}

	/**
	 * Recycles each piece's display, original and dragging bitmaps that are not already recycled,
	 * and drops those references. Pieces cannot be drawn after this, since drawing a recycled
	 * bitmap throws.
	 */
	public void freePuzzleResources() {
		if (puzzle != null && puzzle.pieces != null
				&& puzzle.pieces.size() > 0)
			for (Piece p : puzzle.pieces) {
				if (!p.display.isRecycled()) {
					p.display.recycle();
					p.display = null;
				}
				if (!p.original.isRecycled()) {
					p.original.recycle();
					p.original = null;
				}

				if (!p.dragingBgd.isRecycled()) {
					p.dragingBgd.recycle();
					p.dragingBgd = null;
				}

			}
	}

	/**
	 * Holds the same four values that the generating loadPuzzle takes; being an inner class, it
	 * also keeps a reference to its PuzzleView.
	 */
	class Helper {
		Context context;
		int puzzleDimension;
		Difficulty difficulty;
		String location;

		Helper(Context context, int puzzleDimension, Difficulty difficulty,
				String location) {
			this.context = context;
			this.puzzleDimension = puzzleDimension;
			this.difficulty = difficulty;
			this.location = location;
		}
	}
}
