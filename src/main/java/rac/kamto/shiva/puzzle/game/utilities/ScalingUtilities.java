package rac.kamto.shiva.puzzle.game.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads asset pictures at the size they are shown, without decoding more pixels than needed.
 */
public class ScalingUtilities {

    public static enum ScalingLogic {
        FIT
    }

    /**
     * The asset scaled to fit the box, keeping its proportions. A missing or unreadable asset
     * throws a RuntimeException.
     */
    public static Bitmap createScaledBitmapFromAsset(Context context, String assetPath, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, assetPath, options);
        options.inJustDecodeBounds = false;
        // The largest power of two that still leaves at least the fitted size.
        float scale = Math.min((float) dstWidth / options.outWidth, (float) dstHeight / options.outHeight);
        options.inSampleSize = Math.max(1, Integer.highestOneBit((int) (1 / scale)));
        return fit(decode(context, assetPath, options), dstWidth, dstHeight);
    }

    static Bitmap decode(Context context, String assetPath, BitmapFactory.Options options) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Scales src to fit the box, keeping proportions; src is recycled when a copy is made. */
    static Bitmap fit(Bitmap src, int width, int height) {
        float scale = Math.min((float) width / src.getWidth(), (float) height / src.getHeight());
        Bitmap out = Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * scale)), Math.max(1, Math.round(src.getHeight() * scale)), true);
        if (out != src) {
            src.recycle();
        }
        return out;
    }
}
