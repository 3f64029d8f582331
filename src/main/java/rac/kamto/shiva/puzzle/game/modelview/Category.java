/*
 * Holds one puzzle category, its names and asset paths, and builds a pair of preview drawables:
 * the first and last image files listed in its asset preview folder. loadPuzzlePreviewsByCategory
 * does this on the calling thread. setCategoryPuzzlePreviews does it on an AsyncTask through
 * getPuzzlesPreviews, which also writes every preview as a PNG under the app's files directory.
 * Both paths store the result in the shared arrayOfPuzzlePreviewsByCategory field, so readers may
 * see null until one of them has run.
 */
package rac.kamto.shiva.puzzle.game.modelview;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import rac.kamto.shiva.puzzle.game.UIApplication;
import rac.kamto.shiva.puzzle.game.enums.CategoryType;
import rac.kamto.shiva.puzzle.game.utilities.ScalingPhotos;

public class Category {

    public String categoryName, categoryInfo, categoryLocationInAssetFolder;
    public String categoryPreviewsLocationInAssetFolder;
    public String categoryUILLocation;
    public CategoryType categoryType;
    /**
     * Two entries once filled: index 0 comes from the first listed file and index 1 from the last.
     */
    public BitmapDrawable[] arrayOfPuzzlePreviewsByCategory;
    public Context context;

    public Category(Context context, String categoryName, String categoryInfo, String categoryLocationInAssetFolder,
                    String categoryUILLocation, CategoryType categoryType, String categoryPreviewsLocationInAssetFolder) {
        this.context = context;
        this.categoryName = categoryName;
        this.categoryInfo = categoryInfo;
        this.categoryUILLocation = categoryUILLocation;
        this.categoryLocationInAssetFolder = categoryLocationInAssetFolder;
        this.categoryType = categoryType;
        this.categoryPreviewsLocationInAssetFolder = categoryPreviewsLocationInAssetFolder;
    }

    /**
     * Does nothing when previews are already present. Each side is screenWidth*364/720 in integer
     * math, for example 546 px on a 1080 px wide screen.
     */
    public void loadPuzzlePreviewsByCategory() {
        if (arrayOfPuzzlePreviewsByCategory == null || (arrayOfPuzzlePreviewsByCategory != null && arrayOfPuzzlePreviewsByCategory.length == 0)) {
            AssetManager am = context.getAssets();

            String[] fileList = null;
            try {
                // If listing fails, the stack trace is printed and fileList stays null.
                fileList = am.list(categoryPreviewsLocationInAssetFolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Only the first and last previews of the category are kept
            arrayOfPuzzlePreviewsByCategory = new BitmapDrawable[]{
                    new BitmapDrawable(ScalingPhotos.readImage(context, categoryPreviewsLocationInAssetFolder + File.separatorChar + fileList[0], UIApplication.screenWidth * 364 / 720, UIApplication.screenWidth * 364 / 720)),
                    new BitmapDrawable(ScalingPhotos.readImage(context, categoryPreviewsLocationInAssetFolder + File.separatorChar + fileList[fileList.length - 1], UIApplication.screenWidth * 364 / 720, UIApplication.screenWidth * 364 / 720))
            };
        }
    }

    /**
     * Returns at once; the previews appear in arrayOfPuzzlePreviewsByCategory only after the
     * background task finishes.
     */
    public void setCategoryPuzzlePreviews() {
        try {
            new AsyncCaller().execute(this);
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
    }

    /**
     * Returns null when the folder cannot be listed; otherwise it decodes every file in it,
     * although only two drawables are returned.
     */
    public BitmapDrawable[] getPuzzlesPreviews(Context context, String categoryLocation, int imageWidth, int imageHeight) {

        AssetManager assets = context.getAssets();
        String[] fileList = null;
        try {
            fileList = assets.list(categoryLocation);
        } catch (IOException e) {
            return null;
        }
        // One slot per listed file, in the order returned by AssetManager.list.
        BitmapDrawable[] arrayOfPreviews = new BitmapDrawable[fileList.length];
        for (int i = 0; i < fileList.length; i++) {
            try {
                arrayOfPreviews[i] = new BitmapDrawable(ScalingPhotos.readImage(context, categoryLocation + File.separatorChar + fileList[i],
                        imageWidth, imageHeight));
            } catch (Exception e) {
                // The same read is tried a second time; if that also throws, the exception leaves
                // the method.
                arrayOfPreviews[i] = new BitmapDrawable(ScalingPhotos.readImage(context, categoryLocation + File.separatorChar + fileList[i],
                        imageWidth, imageHeight));
            }
            // Runs for every file, so the whole folder is copied to internal storage as a side
            // effect.
            saveBitmapsInternal(context, fileList[i], arrayOfPreviews[i].getBitmap());
        }

        // With a single file, both entries are the same drawable.
        return new BitmapDrawable[]{arrayOfPreviews[0], arrayOfPreviews[arrayOfPreviews.length - 1]};
    }

    /**
     * Writes to <filesDir>/previews/<categoryName>/<imageName>; an existing file is left
     * untouched, so later calls never refresh it.
     */
    void saveBitmapsInternal(Context context, String imageName, Bitmap bitmapToSave) {
        File root = context.getFilesDir();
        File dir = new File(root.getAbsolutePath() + File.separator + "previews" + File.separator + categoryName);
        if (dir.exists() == false) {
            dir.mkdirs();
        }
        //New Image file...
        File file = new File(dir, imageName);
        if (file.exists() == false) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Encodes the whole PNG in memory before any file is opened.
            bitmapToSave.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            try {
                file.createNewFile();
                FileOutputStream fo = new FileOutputStream(file);
                fo.write(bytes.toByteArray());
                fo.flush();
                fo.close();

            } catch (Exception eee) {
                eee.printStackTrace();
            }
        }
    }

    /**
     * Unlike saveBitmapsInternal, this throws on failure and overwrites destFile, because
     * FileOutputStream truncates an existing file.
     */
    void saveImage(Context c, Bitmap bitmapToSave, File destFile) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmapToSave.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        destFile.createNewFile();
        //write the bytes in file
        FileOutputStream fo = new FileOutputStream(destFile);
        fo.write(bytes.toByteArray());
        fo.flush();
        fo.close();
    }

    /**
     * The task reads its paths from params[0] but stores into this instance's field;
     * setCategoryPuzzlePreviews passes this, so the two match.
     */
    public class AsyncCaller extends AsyncTask<Category, Void, Void> {

        @Override
        protected Void doInBackground(Category... params) {
            arrayOfPuzzlePreviewsByCategory = getPuzzlesPreviews(params[0].context, params[0].categoryPreviewsLocationInAssetFolder,
                    UIApplication.screenWidth * 364 / 720, UIApplication.screenWidth * 364 / 720);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Does the same background load as AsyncCaller, with no onPostExecute override.
     */
    public class LoadInternal extends AsyncTask<Category, Void, Void> {

        @Override
        protected Void doInBackground(Category... params) {
            arrayOfPuzzlePreviewsByCategory = getPuzzlesPreviews(params[0].context, params[0].categoryPreviewsLocationInAssetFolder,
                    UIApplication.screenWidth * 364 / 720, UIApplication.screenWidth * 364 / 720);
            return null;
        }
    }
}
