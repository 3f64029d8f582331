/*
 * Backs a grid of puzzle previews for one category, optionally with native ads in every third
 * cell. The constructor lists the category's asset folder into fileList. For each non-ad cell,
 * getView asks getPosition for the puzzle index behind it, and that index selects both the state
 * in puzzleGameStates and the preview file. setNativeAds fetches ads from AdHelper, grows count by
 * the number of ads placed and redraws. The LruCache, BitmapWorkerTask and AsyncDrawable form a
 * separate path, loadBitmap, that reads scaled previews off the main thread and caches them.
 */
package rac.kamto.shiva.puzzle.game;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import rac.kamto.shiva.puzzle.game.enums.PuzzleGameState;
import rac.kamto.shiva.puzzle.game.modelview.Category;
import rac.kamto.shiva.puzzle.game.utilities.AdHelper;
import rac.kamto.shiva.puzzle.game.utilities.ScalingPhotos;

public class CustomPuzzleGridAdapter extends BaseAdapter {

	/**
	 * Views of an ad cell, filled from the NativeAd at index position / 3.
	 */
	private class NativeItemHolder {
		TextView nativeAdTitle;
		Button nativeAdButton;
		ImageView nativeAdIcon;
		RelativeLayout rlNativeAdRoot;
		RelativeLayout rlMustViewHolder;

	}

	/**
	 * Views of a puzzle cell; getView sizes them from the screen width and sets the badge and the
	 * lock layer from the puzzle's state.
	 */
	public class PuzzleGridItemHolder {
		ImageView puzzlePreview, puzzleState, puzzleLockedLeyer;
		RelativeLayout rlCategoryPreviewHolder;
		TextView txtPuzzleLocked;
	}

	/**
	 * Number of grid cells: the puzzle count from the constructor, plus nativeNo once setNativeAds
	 * has run.
	 */
	int count = 0;
	Context mContext;
	String[] arrayOfImageLocations;
	LayoutInflater mInflater;
	/**
	 * Indexed by puzzle index, the same index as fileList, not by grid position.
	 */
	PuzzleGameState[] puzzleGameStates;
	Category currentCategory;
	private LruCache<String, Bitmap> mMemoryCache;
	DisplayImageOptions options;
	/**
	 * Names listed in currentCategory.categoryLocationInAssetFolder; it stays null if the listing
	 * throws.
	 */
	String[] fileList;
	
	boolean nativeAds = false;
	ArrayList<NativeAd> listOfNativeAds;
	// ads placed in the grid, at most one for each slot the puzzles reach
	int nativeNo = 0;

	public CustomPuzzleGridAdapter(Context mContext, String[] arrayOfImageLocations, PuzzleGameState[] puzzleGameStates, Category currentCategory,
			ArrayList<NativeAd> listOfNativeAdsFromAdHelper) {
		super();
		this.mContext = mContext;
		this.arrayOfImageLocations = arrayOfImageLocations;
		this.puzzleGameStates = puzzleGameStates;
		this.count = arrayOfImageLocations.length;
		this.nativeAds = false;
		this.currentCategory = currentCategory;

		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The cache gets an eighth of the heap limit, counted in kilobytes: a 64 MB limit is 65536
		// KB, giving 8192 KB.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

		final int cacheSize = maxMemory / 8;

		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// getByteCount exists from API 12 (HONEYCOMB_MR1), so older devices use row bytes
				// times height; a 200 x 200 RGB_565 bitmap is 400 * 200 = 80000 bytes, counted as
				// 78 KB to match the cache's unit.
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
					return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
				} else
					return bitmap.getByteCount() / 1024;
			}
		};

		// Failed loads show the launcher icon; RGB_565 uses 2 bytes per pixel instead of the 4 of
		// ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		AssetManager am = mContext.getAssets();
		fileList = null;
		try {
			fileList = am.list(currentCategory.categoryLocationInAssetFolder);
		} catch (IOException e) {
		}
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = null;
		PuzzleGridItemHolder viewHolder = null;
		NativeItemHolder viewHolderNative = null;

		// Positions 2, 5, 8 and so on are ad cells while position / 3 is below nativeNo; with
		// nativeNo 2, positions 2 and 5 show ads and position 8 shows a puzzle.
		if ( (position + 1) % 3 == 0 && nativeAds && position / 3 < nativeNo) {

			itemView = mInflater.inflate(R.layout.native_grid_item, null);
			viewHolderNative = new NativeItemHolder();

			viewHolderNative.nativeAdTitle = (TextView)itemView.findViewById(R.id.nativeAdTitle);
			viewHolderNative.nativeAdButton = (Button)itemView.findViewById(R.id.nativeAdButton);
			viewHolderNative.nativeAdIcon = (ImageView)itemView.findViewById(R.id.nativeAdIcon);
			viewHolderNative.rlNativeAdRoot = (RelativeLayout)itemView.findViewById(R.id.rlNativeAdRoot);
			viewHolderNative.rlMustViewHolder = (RelativeLayout)itemView.findViewById(R.id.rlMustViewHolder);

			itemView.setTag(viewHolderNative);

		} else {

			itemView = mInflater.inflate(R.layout.puzzle_grid_item, null);

			viewHolder = new PuzzleGridItemHolder();
			viewHolder.rlCategoryPreviewHolder = (RelativeLayout)itemView.findViewById(R.id.rlCategoryPreviewHolder);
			viewHolder.puzzlePreview = (ImageView)itemView.findViewById(R.id.puzzlePreview);
			viewHolder.puzzleState = (ImageView)itemView.findViewById(R.id.puzzleState);
			viewHolder.puzzleLockedLeyer = (ImageView)itemView.findViewById(R.id.puzzleLockedLeyer);
			viewHolder.txtPuzzleLocked = (TextView)itemView.findViewById(R.id.txtPuzzleLocked);

			itemView.setTag(viewHolder);
		}

		if ( (position + 1) % 3 == 0 && nativeAds && position / 3 < nativeNo) {
			// The ad index is position / 3, so position 5 binds ad 1.
			int correctPositon = position / 3;
			viewHolderNative.nativeAdTitle.setText(listOfNativeAds.get(correctPositon).getAdTitle());
			viewHolderNative.nativeAdButton.setText(listOfNativeAds.get(correctPositon).getAdCallToAction());
			// Download and display the cover image.
			NativeAd.Image adImage = listOfNativeAds.get(correctPositon).getAdCoverImage();
			NativeAd.downloadAndDisplayImage(adImage, viewHolderNative.nativeAdIcon);
			// Register the ad root view to listen for clicks.
			listOfNativeAds.get(correctPositon).registerViewForInteraction(viewHolderNative.rlNativeAdRoot);

			// Add the AdChoices icon
			AdChoicesView adChoicesView = new AdChoicesView(mContext, listOfNativeAds.get(correctPositon), true);
			if (adChoicesView != null) {
				viewHolderNative.rlMustViewHolder.removeAllViews();
				viewHolderNative.rlMustViewHolder.addView(adChoicesView);
			}

		} else {

			// Cells are sized from the screen width, the holder at 328/676 and the image and lock
			// layer at 326/676, multiplying before dividing; a 1080-pixel width gives 524 and 520
			// pixels.
			viewHolder.rlCategoryPreviewHolder.setLayoutParams(new RelativeLayout.LayoutParams(UIApplication.screenWidth * 328 / 676, UIApplication.screenWidth * 328 / 676));
			viewHolder.puzzlePreview.setLayoutParams(new RelativeLayout.LayoutParams(UIApplication.screenWidth * 326 / 676, UIApplication.screenWidth * 326 / 676));
			viewHolder.puzzleLockedLeyer.setLayoutParams(new RelativeLayout.LayoutParams(UIApplication.screenWidth * 326 / 676, UIApplication.screenWidth * 326 / 676));

			// Both lock views start transparent, so only the LOCKED branch below shows them.
			ViewHelper.setAlpha(viewHolder.txtPuzzleLocked, 0.0f);
			ViewHelper.setAlpha(viewHolder.puzzleLockedLeyer, 0.0f);

			if (puzzleGameStates[getPosition(position)] == PuzzleGameState.PAUSED) {
				viewHolder.puzzlePreview.setBackgroundColor(mContext.getResources().getColor(R.color.puzzle_grid_item_paused));
				viewHolder.puzzleState.setVisibility(View.VISIBLE);
				viewHolder.puzzleState.setImageResource(R.drawable.puzzlepaused);
				ViewHelper.setAlpha(viewHolder.puzzleLockedLeyer, 0.0f);
			} else if (puzzleGameStates[getPosition(position)] == PuzzleGameState.SOLVED) {
				viewHolder.puzzlePreview.setBackgroundColor(mContext.getResources().getColor(R.color.puzzle_grid_item_solved));
				viewHolder.puzzleState.setVisibility(View.VISIBLE);
				viewHolder.puzzleState.setImageResource(R.drawable.puzzlesolved);
				ViewHelper.setAlpha(viewHolder.puzzleLockedLeyer, 0.0f);
			} else if (puzzleGameStates[getPosition(position)] == PuzzleGameState.NONE || puzzleGameStates[getPosition(position)] == PuzzleGameState.VIDEO_WATCHED) {
				// VIDEO_WATCHED is drawn the same as NONE, with no state badge.
				viewHolder.puzzlePreview.setBackgroundColor(Color.WHITE);
				viewHolder.puzzleState.setVisibility(View.INVISIBLE);
				ViewHelper.setAlpha(viewHolder.puzzleLockedLeyer, 0.0f);
			} else if (puzzleGameStates[getPosition(position)] == PuzzleGameState.LOCKED) {
				viewHolder.puzzlePreview.setBackgroundColor(Color.WHITE);
				viewHolder.puzzleState.setVisibility(View.INVISIBLE);
				viewHolder.puzzleLockedLeyer.setVisibility(View.VISIBLE);
				ViewHelper.setAlpha(viewHolder.puzzleLockedLeyer, 0.7f);
				ViewHelper.setAlpha(viewHolder.txtPuzzleLocked, 0.5f);
			}

			try {
				// The file name comes from the listing of the category folder but is loaded from
				// the previews folder, so the previews folder needs a file of the same name for
				// each listed puzzle.
				ImageLoader.getInstance().displayImage("assets://" + currentCategory.categoryPreviewsLocationInAssetFolder + "/" + fileList[getPosition(position)], viewHolder.puzzlePreview, options);
			} catch (Exception e) {
				ImageLoader.getInstance().displayImage("assets://" + currentCategory.categoryPreviewsLocationInAssetFolder + "/" + fileList[getPosition(position)], viewHolder.puzzlePreview, options);
			}

		}

		return itemView;
	}

	/**
	 * Starts a BitmapWorkerTask for key unless the view already has a task for the same key; key
	 * is also the cache key.
	 */
	public void loadBitmap(String key, ImageView imageView, int position) {
		if (cancelPotentialWork(key, imageView)) {
			final BitmapWorkerTask task = new BitmapWorkerTask(imageView, position);
			task.execute(key);
		}
	}

	/**
	 * Reads a preview from the cache, or from assets scaled to the cell's image size. It holds the
	 * ImageView weakly, so a discarded view can be collected before the task ends.
	 */
	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

		int position = 0;
		public String data = "";
		private final WeakReference<ImageView> imageViewReference;

		public BitmapWorkerTask(ImageView imageView, int position) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			this.position = position;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			data = params[0];
			Bitmap bmp = getBitmapFromMemCache(String.valueOf(params[0]));
			if (bmp == null) {
				try {
					bmp = ScalingPhotos.readImage(mContext, currentCategory.categoryPreviewsLocationInAssetFolder + File.separatorChar + fileList[position],
							UIApplication.screenWidth * 326 / 676, UIApplication.screenWidth * 326 / 676);
				} catch (Exception e) {
					e.printStackTrace();
					bmp = ScalingPhotos.readImage(mContext, currentCategory.categoryPreviewsLocationInAssetFolder + File.separatorChar + fileList[position],
							UIApplication.screenWidth * 326 / 676, UIApplication.screenWidth * 326 / 676);
				}
				addBitmapToMemoryCache(String.valueOf(params[0]), bmp);
			}
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	/**
	 * A drawable that links an ImageView to the task loading it through a weak reference, so
	 * cancelPotentialWork can reach that task from the view.
	 */
	static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	/**
	 * Compares keys ignoring case; it returns true when a new task should start.
	 */
	public static boolean cancelPotentialWork(String data, ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			final String bitmapData = bitmapWorkerTask.data;
			// If bitmapData differs from the new data
			if (!bitmapData.equalsIgnoreCase(data)) {
				// Cancel previous task
				bitmapWorkerTask.cancel(true);
			} else {
				// The same work is already in progress
				return false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled
		return true;
	}

	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// Keeps the first bitmap stored for a key; later puts for the same key are ignored.
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	public void setNativeAds(){
		// The context must be an Activity, because it is cast before being passed to
		// AdHelper.getInstance.
		AdHelper adHelper = AdHelper.getInstance((Activity) mContext);
		listOfNativeAds = adHelper.getNativeAds();

		// The ad at slot k follows 2k+2 puzzles, so count puzzles reach count/2 slots.
		nativeNo = Math.min(listOfNativeAds.size(), count / 2);
		// For example, 7 puzzles and 5 ads give nativeNo = min(5, 3) = 3 and count 10, with ads at
		// 2, 5 and 8 and puzzles in the other seven cells.
		count += nativeNo;
		nativeAds = true;
		refreshView();
	}

	public void refreshView() {
		notifyDataSetChanged();
	}

	// Maps a grid position to a puzzle index, skipping the nativeNo ad slots at positions 2, 5, 8...
	public int getPosition(int i){
		int posibleOffset = 0;

		// Positions 0 to 2 have no ad before them. Past that, each ad slot before i moves the
		// index back by one, capped at nativeNo: with nativeNo 3, position 4 maps to 3, 6 to 4 and
		// 9 to 9 - 3 = 6; with nativeNo 1, position 6 maps to 5.
		if (nativeAds && i > 2) {
			posibleOffset = Math.min((i + 1) / 3, nativeNo);
			return i - posibleOffset;
		}
		return i;
	}



}
