package rac.kamto.shiva.puzzle.game.utilities;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Picture readers built on ScalingUtilities' decoding.
 */
public class ScalingPhotos {

    /** How much smaller the blurred picture is decoded before it is scaled back up. */
    private static final int BLUR_FACTOR = 10;

    public static Bitmap readImage(Context context, String assetPath, int w, int h) {
        return ScalingUtilities.createScaledBitmapFromAsset(context, assetPath, w, h, ScalingUtilities.ScalingLogic.FIT);
    }

    /** Decoded at a tenth of the box, then scaled up with filtering, which blurs it. */
    public static Bitmap readBlurryImage(Context context, String assetPath, int w, int h) {
        return ScalingUtilities.fit(readImage(context, assetPath, w / BLUR_FACTOR, h / BLUR_FACTOR), w, h);
    }

    /** The bitmap fitted to the box, keeping its proportions; the given one is recycled. */
    public static Bitmap scaleBitmapToDimension(Context context, Bitmap bitmap, int w, int h) {
        return ScalingUtilities.fit(bitmap, w, h);
    }
}
