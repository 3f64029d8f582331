/*
 * Shows the results screen after a puzzle is solved: a scaled preview of the puzzle picture, the
 * elapsed time passed in by the starting intent, and the move count read from UIApplication. On
 * screens up to 1100 by 1950 pixels, a SpotlightView sweeps a mask across the time and moves
 * labels before the content is revealed; larger screens show the content at once. The buttons open
 * a store search, share a store link, save a larger copy of the picture to the public Pictures
 * folder through a background task, or close the screen. Two flags guard input: one ignores Back
 * while the animation runs, and the other blocks repeated saves until the next onResume. When the
 * activity is finishing, onStop recycles bitmaps held here, in SpotlightView and in UIApplication.
 */
package rac.kamto.shiva.puzzle.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutionException;

import rac.kamto.shiva.puzzle.game.modelview.SpotlightView;
import rac.kamto.shiva.puzzle.game.utilities.AdHelper;
import rac.kamto.shiva.puzzle.game.utilities.ScalingUtilities;

public class PuzzleSolvedActivity extends Activity {

    TextView txtPuzzleSloved;
    TextView txtElispedTime;
    TextView txtNumOfMoves;
    ImageView imgPreview;


    /**
     * Kept as a field so onStop can recycle the preview once the activity is finishing.
     */
    Bitmap imgPreviewBitmap;
    ImageView btnQuit;
    ImageView btnShare;
    ImageView btnMorePuzzles;
    ImageView btnSaveImage;
    ImageView btnChangeBgd;
    RelativeLayout rlRoot;

    /**
     * Set true after the spotlight animator set starts and false when it ends; on the large-screen
     * path it stays false, so Back always works there.
     */
    boolean lockedForAnimation = false;
    /**
     * Set by the first save tap so later taps do nothing; only onResume clears it, so another save
     * needs the activity to be resumed again.
     */
    boolean lockedForSavePressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzle_solved);

        AdHelper.getInstance(this).addBanner((RelativeLayout) findViewById(R.id.rlAdViewHolder));


        final SpotlightView spotlight = ((SpotlightView) findViewById(R.id.spotlight));
        // Both bounds must hold: 1080x1920 runs the animation, 1440x2560 fails on width, and
        // 1000x2000 fails on height, so the last two show the content and hide the spotlight
        // immediately.
        if (UIApplication.screenWidth <= 1100 && UIApplication.screenHeight <= 1950) {
            // createAnimation reads view edges and the spotlight's size, which are zero before
            // layout, so it is run from SpotlightView's callback rather than directly here.
            spotlight.setAnimationSetupCallback(new SpotlightView.AnimationSetupCallback() {
                @Override
                public void onSetupAnimation(final SpotlightView spotlight) {
                    createAnimation(spotlight);
                }
            });
        } else {
            findViewById(R.id.content).setVisibility(View.VISIBLE);
            findViewById(R.id.spotlight).setVisibility(View.GONE);
        }


        // The starting intent must carry extras; if the "elapsedChrono" key is missing, getString
        // returns null and the label shows "null".
        String elapsedChrono = getIntent().getExtras().getString("elapsedChrono");

        // The box side is the smaller of 80% of the width and 60% of the height, with integer
        // truncation: 1080x1920 gives 864 against 1152, so 864; 1920x1080 gives 1536 against 648,
        // so 648.
        int desiredPictureDim = (UIApplication.screenWidth * 8) / 10;
        int maxPictureDim = (UIApplication.screenHeight * 6) / 10;

        // The two branches differ only in the square side passed to the scaler.
        if (desiredPictureDim < maxPictureDim) {
            //portrait
            imgPreviewBitmap = ScalingUtilities.createScaledBitmapFromAsset(
                    getApplicationContext(),
                    UIApplication.selectedPuzzleGame.puzzleGameLocation,
                    desiredPictureDim, desiredPictureDim,
                    ScalingUtilities.ScalingLogic.FIT);

        } else {
            //landscape
            imgPreviewBitmap = ScalingUtilities.createScaledBitmapFromAsset(
                    getApplicationContext(),
                    UIApplication.selectedPuzzleGame.puzzleGameLocation,
                    maxPictureDim, maxPictureDim,
                    ScalingUtilities.ScalingLogic.FIT);
        }

        rlRoot = (RelativeLayout) findViewById(R.id.rlRoot);
        // Layouts without rlRoot simply get no tiled background.
        if (rlRoot != null) {
            ((UIApplication) getApplicationContext()).loadTiledBackground(rlRoot, false);
        }

        imgPreview = (ImageView) findViewById(R.id.imgPreview);
        imgPreview.setImageBitmap(imgPreviewBitmap);


        txtPuzzleSloved = (TextView) findViewById(R.id.txtPuzzleSloved);
        ((UIApplication) getApplicationContext()).setCustomFontText(txtPuzzleSloved, true);

        txtElispedTime = (TextView) findViewById(R.id.txtElispedTime);
        txtElispedTime.setText(getString(R.string.txt_time) + " " + elapsedChrono);

        txtNumOfMoves = (TextView) findViewById(R.id.txtMoves);
        // The count comes from static UIApplication state, not the intent, so it must still hold
        // the finished game's value when this screen opens.
        txtNumOfMoves.setText(getString(R.string.txt_numberOfMoves) + " " + UIApplication.numOfMoves);

        btnQuit = (ImageView) findViewById(R.id.btnClose);
        btnShare = (ImageView) findViewById(R.id.imgShare);
        btnMorePuzzles = (ImageView) findViewById(R.id.imgMorePuzzles);
        btnSaveImage = (ImageView) findViewById(R.id.imgSavePicture);

        btnMorePuzzles.setOnClickListener(new View.OnClickListener() {
            // A field of the listener, reassigned on every tap.
            Intent intent = null;

            @Override
            public void onClick(View v) {
                ((UIApplication) getApplicationContext()).playSound(112);
                intent = new Intent(Intent.ACTION_VIEW);
                // Tries the market: scheme first; if no activity can take it, startActivity throws
                // and the web store search is tried, and only a second failure shows a toast.
                intent.setData(Uri.parse("market://search?q=pub:" + getString(R.string.morePuzzlesDevelopersName)));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    try {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://play.google.com/store/search?q=pub:" + getString(R.string.morePuzzlesDevelopersName)));
                        startActivity(intent);
                    } catch (Exception e1) {
                        Toast.makeText(getApplicationContext(), getString(R.string.gp_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UIApplication) getApplicationContext()).playSound(112);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Only a text link to this app's store page, built from the package name, is
                // shared; the picture is not.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                try {
                    startActivity(Intent.createChooser(shareIntent, null));
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.share_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnSaveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the sound and the save, so a double tap starts a single
                // SaveImageTask.
                if (!lockedForSavePressed) {
                    lockedForSavePressed = true;
                    ((UIApplication) getApplicationContext()).playSound(112);
                    String resultMsg = "";
                    try {
                        // saveImage only starts an AsyncTask and returns, so save failures reach
                        // the user through onPostExecute, not through these catches.
                        saveImage(resultMsg);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        btnQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UIApplication) getApplicationContext()).playSound(112);
                // Close and Back both set puzzleUpdated before leaving the screen.
                UIApplication.puzzleUpdated = true;

                finish();
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        AdHelper.getInstance(this).onResume(true);
        // Re-enables saving on every return to the foreground, including the first resume after
        // onCreate.
        lockedForSavePressed=false;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        AdHelper.getInstance(this).onStop();

        // Only on a real finish; a plain stop, such as moving to the background, keeps every
        // bitmap so the screen can be shown again.
        if (isFinishing()) {
            // The task assigns bitmapToSave only after compressing, so a save still running leaves
            // nothing here yet.
            if (bitmapToSave != null) {
                bitmapToSave.recycle();
            }
            bitmapToSave = null;


            if (imgPreviewBitmap != null) {
                imgPreviewBitmap.recycle();
            }
            imgPreviewBitmap = null;


            // SpotlightView keeps these bitmaps in static fields, which outlive the view, so they
            // are recycled and nulled explicitly.
            if (SpotlightView.spotlightBitmap != null) {
                SpotlightView.spotlightBitmap.recycle();
                SpotlightView.spotlightBitmap = null;
            }
            if (SpotlightView.spotlightBitmapB != null) {
                SpotlightView.spotlightBitmapB.recycle();
                SpotlightView.spotlightBitmapB = null;
            }
            if (SpotlightView.mTargetBitmap != null) {
                SpotlightView.mTargetBitmap.recycle();
                SpotlightView.mTargetBitmap = null;
            }


            // Bitmaps already recycled are skipped, and the static field is nulled either way.
            if (UIApplication.bluredBitmap != null && !UIApplication.bluredBitmap.isRecycled()) {
                UIApplication.bluredBitmap.recycle();
            }
            UIApplication.bluredBitmap = null;

            if (UIApplication.puzzleGameImage != null && !UIApplication.puzzleGameImage.isRecycled()) {
                UIApplication.puzzleGameImage.recycle();
            }
            UIApplication.puzzleGameImage = null;


            // Only a hint to collect after the large bitmaps above are released.
            System.gc();
        }

    }


    @Override
    public void onBackPressed() {

        // Back is ignored while the spotlight runs, so the screen cannot close before the listener
        // reveals the content.
        if (!lockedForAnimation) {
            UIApplication.puzzleUpdated = true;
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private void createAnimation(final SpotlightView spotlight) {
        final View startTarget = findViewById(R.id.txtElispedTime);
        final View endTarget = findViewById(R.id.txtMoves);

        // Three times the span from the time label's top to the moves label's bottom: a top of 400
        // and a bottom of 520 give 360.
        final float textHeight = (endTarget.getBottom() - startTarget.getTop()) * 3;

        final float startX = startTarget.getLeft();

        // Integer division before widening, so a height of 1921 gives 960.
        final float startY = UIApplication.screenHeight / 2;

        final float endX = Math.max(startTarget.getRight(), endTarget.getRight());

        // The mask starts at the right edge of the wider label, at the screen's vertical middle.
        spotlight.setMaskX(endX);
        spotlight.setMaskY(startY);


        // Fades the spotlight in while the sequence is built.
        ViewPropertyAnimator.animate(spotlight).alpha(1f);

        // Activity.runOnUiThread runs the block at once if already on the UI thread, and otherwise
        // posts it there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // First phase: a one-second sweep from the right edge to the time label's left
                // edge.
                ObjectAnimator moveH = ObjectAnimator.ofFloat(spotlight, "maskX", endX, startX);
                moveH.setDuration(1000);


                float startSize = spotlight.computeMaskScale(textHeight);
                ObjectAnimator gotoBig = ObjectAnimator.ofFloat(spotlight, "maskScale", startSize, startSize * 3);
                gotoBig.setDuration(1000);


                // With a single value, ofFloat animates from the property's value when the
                // animator starts, here the position the sweep left behind, toward the view's
                // centre.
                ObjectAnimator moveHReset = ObjectAnimator.ofFloat(spotlight, "maskX", spotlight.getWidth() / 2.0f);
                moveHReset.setDuration(600);

                ObjectAnimator moveVReset = ObjectAnimator.ofFloat(spotlight, "maskY", spotlight.getHeight() / 2.0f);
                moveVReset.setDuration(600);

                // The final scale is computed from 1.7 times the larger side of the view.
                ObjectAnimator gotoBigWithRotation = ObjectAnimator.ofFloat(spotlight, "maskScale", spotlight.computeMaskScale(1.7f * Math.max(spotlight.getHeight(), spotlight.getWidth())));
                gotoBigWithRotation.setDuration(1000);

                ObjectAnimator rotate = ObjectAnimator.ofFloat(spotlight, "rotationZ", 0f, 360);
                rotate.setDuration(1000);

                AnimatorSet set = new AnimatorSet();

                // moveH and gotoBig run together for one second; then the two 600 ms recentres and
                // the one-second zoom all start after gotoBig, so the set lasts about two seconds.
                set.play(moveH).with(gotoBig);
                set.play(moveHReset).after(gotoBig);
                set.play(moveVReset).after(gotoBig);
                set.play(gotoBigWithRotation).after(gotoBig);


                set.start();
                lockedForAnimation = true;

                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // On the end, the content is shown, the spotlight is removed, Back is
                        // re-enabled, and an interstitial is requested for "interstitialOnSolved".
                        findViewById(R.id.content).setVisibility(View.VISIBLE);
                        findViewById(R.id.spotlight).setVisibility(View.GONE);

                        lockedForAnimation = false;
                        AdHelper.getInstance(PuzzleSolvedActivity.this).showInterstitalForActionName("interstitialOnSolved");
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });


            }
        });

    }


    /**
     * Written by the background task and read by onStop and onPostExecute on the main thread.
     */
    Bitmap bitmapToSave;

    /**
     * doInBackground does all the file work and fills tempSso; onPostExecute then reports success
     * or failure with a toast.
     */
    public class SaveImageTask extends AsyncTask<String, Void, SaveStateObject> {

        public SaveStateObject tempSso = new SaveStateObject(false, "");

        @Override
        protected SaveStateObject doInBackground(String... params) {

            bitmapToSave = null;

            try {
                File path = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES);

                // The return values of both mkdirs calls are ignored; a folder that cannot be
                // created surfaces as a FileNotFoundException when the stream is opened.
                path.mkdirs();


                String extStorageDirectory = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).toString()
                        + File.separator + getString(R.string.save_folder);

                File savedImageDirectory = new File(extStorageDirectory);
                savedImageDirectory.mkdirs();

                // The same puzzle always yields the same name, and FileOutputStream truncates an
                // existing file, so saving again overwrites the earlier copy.
                String imageName = createFileName();

                File savedImageFile = new File(savedImageDirectory, imageName);
                OutputStream outStream = new FileOutputStream(savedImageFile);
                try {
                    // The saved copy is scaled into a screen-width square, larger than the
                    // preview, and written as JPEG at quality 100.
                    Bitmap scaledBitmap = ScalingUtilities.createScaledBitmapFromAsset(
                            getApplicationContext(),
                            UIApplication.selectedPuzzleGame.puzzleGameLocation, UIApplication.screenWidth,
                            UIApplication.screenWidth, ScalingUtilities.ScalingLogic.FIT);
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                    // Handed to onStop only once written, so it is never recycled mid-compress.
                    bitmapToSave = scaledBitmap;
                    outStream.flush();
                } catch (Exception e) {
                    // Neither the open stream nor a partial file is left behind.
                    outStream.close();
                    savedImageFile.delete();
                    throw e;
                }
                outStream.close();

                // Success is recorded only after the stream has closed without error.
                tempSso.saveStateMessage = getString(R.string.successfully_saved_prefix) + " " + imageName + " " + getString(R.string.successfully_saved_sufix);
                tempSso.saveState = true;

                // Asks the media scanner to index the new file; the completion callback does
                // nothing.
                MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[]{savedImageFile.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {

                            }
                        });

            } catch (FileNotFoundException e) {
                tempSso.saveState = false;
                tempSso.saveStateMessage = e.getMessage();
                e.printStackTrace();
            } catch (IOException e) {
                tempSso.saveState = false;
                tempSso.saveStateMessage = e.getMessage();
                e.printStackTrace();
            } catch (Exception e) {
                // Every failure stores the exception's message, which may be null, but
                // onPostExecute shows a fixed error string instead.
                tempSso.saveState = false;
                tempSso.saveStateMessage = e.getMessage();
                e.printStackTrace();
            }

            return tempSso;
        }

        @Override
        protected void onPostExecute(SaveStateObject ssoResult) {
            // A save that ends after the finishing onStop recycles its own bitmap.
            if (isFinishing() && bitmapToSave != null) {
                bitmapToSave.recycle();
            }
            // Only a successful save shows the task's own message.
            if (ssoResult.saveState == true) {
                Toast.makeText(PuzzleSolvedActivity.this, ssoResult.saveStateMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(PuzzleSolvedActivity.this, getString(R.string.save_image_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Result holder returned from doInBackground to onPostExecute.
     */
    public class SaveStateObject {
        public boolean saveState;
        public String saveStateMessage;

        public SaveStateObject(boolean state, String message) {
            saveState = state;
            saveStateMessage = message;
        }
    }

    public String createFileName() {
        // A category named "Animals" with puzzleGameID 0 gives "Animals_puzzle1.jpg", since the ID
        // is shown one-based.
        return UIApplication.selectedPuzzleGame.puzzleGameCategory.categoryName + "_puzzle" + (UIApplication.selectedPuzzleGame.puzzleGameID + 1) + ".jpg";
    }

    public void saveImage(String resultMsg) throws InterruptedException, ExecutionException {
        // When storage is not mounted, only a toast is shown, and lockedForSavePressed stays set
        // until the next onResume.
        if (isSdPresent()) {
            new SaveImageTask().execute();
        } else {
            Toast.makeText(PuzzleSolvedActivity.this, getString(R.string.sdcard_unmounted), Toast.LENGTH_SHORT).show();
        }
    }

    public boolean isSdPresent() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

}
