package rac.kamto.shiva.puzzle.game.modelview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import rac.kamto.shiva.puzzle.game.R;

/**
 * Lies over the solved screen's hidden content (R.id.content, same bounds) and darkens everything
 * but a round spotlight at (maskX, maskY), in which a copy of that content shows. ObjectAnimators
 * drive maskX, maskY and maskScale by name.
 */
public class SpotlightView extends View {

    /** Spotlight diameter at maskScale 1. */
    private static final int SPOT_SIZE = 256;

    /**
     * Static so the solved screen can recycle them (it nulls them too); made again when needed.
     * spotlightBitmap: the white spot; spotlightBitmapB: the dark layer with the spot cut out;
     * mTargetBitmap: the copy of the content.
     */
    public static Bitmap spotlightBitmap, spotlightBitmapB, mTargetBitmap;

    private float maskX, maskY, maskScale;
    private final Matrix matrix = new Matrix();
    private final Path clip = new Path();
    private final Paint cutPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public interface AnimationSetupCallback {
        void onSetupAnimation(SpotlightView spotlight);
    }

    public SpotlightView(Context context) {
        this(context, null);
    }

    public SpotlightView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpotlightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        cutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    /** The callback runs once, after the first layout of the window. */
    public void setAnimationSetupCallback(final AnimationSetupCallback callback) {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                callback.onSetupAnimation(SpotlightView.this);
            }
        });
    }

    public float getMaskX() {
        return maskX;
    }

    public void setMaskX(float maskX) {
        this.maskX = maskX;
        invalidate();
    }

    public float getMaskY() {
        return maskY;
    }

    public void setMaskY(float maskY) {
        this.maskY = maskY;
        invalidate();
    }

    public float getMaskScale() {
        return maskScale;
    }

    public void setMaskScale(float maskScale) {
        this.maskScale = maskScale;
        invalidate();
    }

    /** The maskScale at which the spotlight's diameter is size. */
    public float computeMaskScale(float size) {
        return size / SPOT_SIZE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (spotlightBitmap == null) {
            spotlightBitmap = Bitmap.createBitmap(SPOT_SIZE, SPOT_SIZE, Bitmap.Config.ARGB_8888);
            Paint white = new Paint(Paint.ANTI_ALIAS_FLAG);
            white.setColor(Color.WHITE);
            new Canvas(spotlightBitmap).drawCircle(SPOT_SIZE / 2f, SPOT_SIZE / 2f, SPOT_SIZE / 2f, white);
        }
        if (mTargetBitmap == null) {
            mTargetBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            getRootView().findViewById(R.id.content).draw(new Canvas(mTargetBitmap));
        }
        if (spotlightBitmapB == null) {
            spotlightBitmapB = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }
        float radius = SPOT_SIZE * maskScale / 2;
        spotlightBitmapB.eraseColor(0xCC000000);
        matrix.setScale(maskScale, maskScale);
        matrix.postTranslate(maskX - radius, maskY - radius);
        new Canvas(spotlightBitmapB).drawBitmap(spotlightBitmap, matrix, cutPaint);
        canvas.drawBitmap(spotlightBitmapB, 0, 0, null);
        clip.reset();
        clip.addCircle(maskX, maskY, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        canvas.drawBitmap(mTargetBitmap, 0, 0, null);
        canvas.restore();
    }
}
