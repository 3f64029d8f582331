/*
 * Fills a RecyclerView grid with puzzle preview images from a category's asset folder, optionally
 * mixing in native ad cells. The constructor lists the preview file names and sizes the grid to
 * the puzzle count. setNativeAds, acting once, loads ads from AdHelper, grows the count and
 * triggers a rebind. getItemViewType and getPosition share nativeStart, nativeSkip and nativeNo to
 * decide which positions are ads and which puzzle index each other position shows.
 * onBindViewHolder can then index puzzleGameStates and fileList by puzzle index and pick ads by
 * block, while taps report the puzzle index to the OnItemClickListener.
 */
package rac.kamto.shiva.puzzle.game;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;

import rac.kamto.shiva.puzzle.game.enums.PuzzleGameState;
import rac.kamto.shiva.puzzle.game.modelview.Category;
import rac.kamto.shiva.puzzle.game.utilities.AdHelper;

public class GridViewImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity context;

    private OnItemClickListener listener;

    Category currentCategory;
    /**
     * fileList holds the entry names of the category's asset folder, indexed by puzzle index; it
     * stays null when the listing throws.
     */
    String[] fileList, arrayOfImageLocations;
    /**
     * nativeStart is the row within each block of nativeSkip positions where an ad goes; both are
     * read from integer resources in setNativeAds.
     */
    int nativeStart, nativeSkip;

    /**
     * count is the adapter's item count: the puzzle count at first, then puzzles plus placed ads;
     * nativeNo is how many ads are actually placed.
     */
    private int count, bgNo, nativeNo;

    private ArrayList<NativeAd> listOfNativeAds;
    private LruCache<String, Bitmap> mMemoryCache;

    /**
     * Turns on the ad layout in getItemViewType and getPosition, and keeps setNativeAds from
     * running twice.
     */
    boolean nativeAds = false;

    PuzzleGameState[] puzzleGameStates;
    DisplayImageOptions options;

    // Constructor
    public GridViewImageAdapter(Activity context, String[] arrayOfImageLocations, PuzzleGameState[] puzzleGameStates, Category currentCategory, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;

        // onBindViewHolder indexes puzzleGameStates and fileList with puzzle indexes up to this
        // count minus one, so both need at least this many entries.
        count = arrayOfImageLocations.length;
        this.currentCategory = currentCategory;
        this.puzzleGameStates = puzzleGameStates;
        // RGB_565 stores each pixel in two bytes instead of four, and failed loads show the
        // launcher icon.
        options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        AssetManager am = context.getAssets();
        fileList = null;
        try {
            fileList = am.list(currentCategory.categoryLocationInAssetFolder);
        } catch (IOException e) {

        }

    }

    @Override
    public int getItemViewType(int position) {
        // With nativeSkip 6, nativeStart 2 and nativeNo 2, positions 2 and 8 are ads; position 14
        // has remainder 2, but block 2 is not below nativeNo, so it stays a puzzle.
        if (nativeAds && position % nativeSkip == nativeStart && nativeNo > position / nativeSkip) {
            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        View layoutView = null;

        // The codes match getItemViewType: 0 for a puzzle cell, 1 for an ad cell.
        switch (viewType) {

            case 0:
                layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.puzzle_grid_item, null);
                holder = new PuzzleGridItemHolder(layoutView);
                break;
            case 1:
                layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_grid_item, null);
                holder = new NativeItemHolder(layoutView);
                break;
        }


        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder.getItemViewType() == 0) {

            PuzzleGridItemHolder puzzle = (PuzzleGridItemHolder) holder;

            final int pos = getPosition(position);

            // Sizes are set on every bind, so a recycled holder always gets the widths from
            // UIApplication.
            puzzle.rlCategoryPreviewHolder.setLayoutParams(new RelativeLayout.LayoutParams(UIApplication.HOLDER_WIDTH, UIApplication.HOLDER_WIDTH));
            puzzle.puzzlePreview.setLayoutParams(new RelativeLayout.LayoutParams(UIApplication.ITEM_WIDTH, UIApplication.ITEM_WIDTH));
            puzzle.puzzleLockedLeyer.setLayoutParams(new RelativeLayout.LayoutParams(UIApplication.ITEM_WIDTH, UIApplication.ITEM_WIDTH));
            // Both locked overlays are hidden first so a recycled cell that last showed a locked
            // puzzle loses them; only the LOCKED branch raises their alpha again.
            ViewHelper.setAlpha(puzzle.txtPuzzleLocked, 0);
            ViewHelper.setAlpha(puzzle.puzzleLockedLeyer, 0);

            if (puzzleGameStates[pos] == PuzzleGameState.PAUSED) {
                puzzle.puzzlePreview.setBackgroundColor(context.getResources().getColor(R.color.puzzle_grid_item_paused));
                puzzle.puzzleState.setVisibility(View.VISIBLE);
                puzzle.puzzleState.setImageResource(R.drawable.puzzlepaused);
                ViewHelper.setAlpha(puzzle.puzzleLockedLeyer, 0);
            } else if (puzzleGameStates[pos] == PuzzleGameState.SOLVED) {
                puzzle.puzzlePreview.setBackgroundColor(context.getResources().getColor(R.color.puzzle_grid_item_solved));
                puzzle.puzzleState.setVisibility(View.VISIBLE);
                puzzle.puzzleState.setImageResource(R.drawable.puzzlesolved);
                ViewHelper.setAlpha(puzzle.puzzleLockedLeyer, 0);
            } else if (puzzleGameStates[pos] == PuzzleGameState.NONE || puzzleGameStates[pos] == PuzzleGameState.VIDEO_WATCHED) {
                puzzle.puzzlePreview.setBackgroundColor(Color.WHITE);
                puzzle.puzzleState.setVisibility(View.INVISIBLE);
                ViewHelper.setAlpha(puzzle.puzzleLockedLeyer, 0);
            } else if (puzzleGameStates[pos] == PuzzleGameState.LOCKED) {
                puzzle.puzzlePreview.setBackgroundColor(Color.WHITE);
                puzzle.puzzleState.setVisibility(View.INVISIBLE);
                // The other branches never reset visibility; they hide the layer through alpha 0
                // alone.
                puzzle.puzzleLockedLeyer.setVisibility(View.VISIBLE);
                ViewHelper.setAlpha(puzzle.puzzleLockedLeyer, 0.7f);
                ViewHelper.setAlpha(puzzle.txtPuzzleLocked, 0.5f);
            }

            //Load Image
            try {

                ImageLoader.getInstance().displayImage("assets://" + currentCategory.categoryPreviewsLocationInAssetFolder + "/" + fileList[pos], puzzle.puzzlePreview, options);
            } catch (Exception e) {
                ImageLoader.getInstance().displayImage("assets://" + currentCategory.categoryPreviewsLocationInAssetFolder + "/" + fileList[pos], puzzle.puzzlePreview, options);
            }

            // The listener receives the puzzle index, not the adapter position.
            puzzle.bind(listener, pos);

        } else {

            // This is the same block index that getItemViewType checks against nativeNo; with
            // nativeSkip 6, position 8 shows ad 1.
            int nativePos = position / (nativeSkip);

            NativeItemHolder nativeItemHolder = (NativeItemHolder) holder;
            nativeItemHolder.nativeAdTitle.setText(listOfNativeAds.get(nativePos).getAdTitle());
            nativeItemHolder.nativeAdButton.setText(listOfNativeAds.get(nativePos).getAdCallToAction());
            nativeItemHolder.imgNativeAd.setNativeAd(listOfNativeAds.get(nativePos));
            listOfNativeAds.get(nativePos).registerViewForInteraction(nativeItemHolder.rlNativeAdRoot);

            View mustView = new AdChoicesView(context, listOfNativeAds.get(nativePos), true);

            if (mustView != null) {
                // A recycled holder may still hold the previous ad's AdChoicesView, so it is
                // cleared before adding the new one.
                nativeItemHolder.rlMustViewHolder.removeAllViews();
                nativeItemHolder.rlMustViewHolder.addView(mustView);
            }
            nativeItemHolder.rlNativeAdRoot.setLayoutParams(new RelativeLayout.LayoutParams(UIApplication.ITEM_WIDTH, UIApplication.ITEM_WIDTH));

        }


    }

    @Override
    public int getItemCount() {
        // Includes the ad cells once setNativeAds has run.
        return count;
    }

    public class PuzzleGridItemHolder extends RecyclerView.ViewHolder {

        RelativeLayout rlCategoryPreviewHolder;
        ImageView puzzlePreview, puzzleState, puzzleLockedLeyer;
        TextView txtPuzzleLocked;

        public PuzzleGridItemHolder(View itemView) {
            super(itemView);
            rlCategoryPreviewHolder = (RelativeLayout) itemView.findViewById(R.id.rlCategoryPreviewHolder);
            puzzlePreview = (ImageView) itemView.findViewById(R.id.puzzlePreview);
            puzzleState = (ImageView) itemView.findViewById(R.id.puzzleState);
            puzzleLockedLeyer = (ImageView) itemView.findViewById(R.id.puzzleLockedLeyer);
            txtPuzzleLocked = (TextView) itemView.findViewById(R.id.txtPuzzleLocked);
        }

        /**
         * Called on every bind, so the click listener is replaced with one that carries the
         * holder's current puzzle index.
         */
        public void bind(final OnItemClickListener listener, final int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });
        }

    }

    /**
     * Receives the puzzle index produced by getPosition.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }


    public void setNativeAds() {

        if (nativeAds == false) {
            listOfNativeAds = AdHelper.getInstance(context).getNativeAds();
            // nativeSkip has to be above 1, since the line below divides by nativeSkip - 1 and
            // getPosition divides by nativeSkip.
            nativeSkip = context.getResources().getInteger(R.integer.nativeGridSkip);
            nativeStart = context.getResources().getInteger(R.integer.nativeGridStart);
            // Only the ads whose slots the puzzles reach are counted: the ad in block k follows
            // nativeStart + k * (nativeSkip - 1) puzzles. Five puzzles with nativeStart 2 and
            // nativeSkip 6 reach only the ad at row 2.
            nativeNo = Math.min(listOfNativeAds.size(), (count + nativeSkip - 1 - nativeStart) / (nativeSkip - 1));
            // The grid holds every puzzle plus every counted ad. The nativeAds guard keeps count
            // from growing twice.
            count = count + nativeNo;
            // Set before the refresh so the rebind already sees the ad layout.
            nativeAds = true;
            refreshView();
        }
    }


    private class NativeItemHolder extends RecyclerView.ViewHolder {

        TextView nativeAdTitle;
        Button nativeAdButton;
        MediaView imgNativeAd;
        RelativeLayout rlNativeAdRoot, rlNativeAdHolder, rlMustViewHolder;

        public NativeItemHolder(View itemView) {
            super(itemView);

            nativeAdTitle = (TextView) itemView.findViewById(R.id.nativeAdTitle);
            nativeAdButton = (Button) itemView.findViewById(R.id.nativeAdButton);
            imgNativeAd = (MediaView) itemView.findViewById(R.id.nativeAdMedia);
            rlNativeAdRoot = (RelativeLayout) itemView.findViewById(R.id.rlNativeAdRoot);
            rlNativeAdHolder = (RelativeLayout) itemView.findViewById(R.id.rlNativeAdHolder);
            rlMustViewHolder = (RelativeLayout) itemView.findViewById(R.id.rlMustViewHolder);

        }

    }

    public void refreshView() {
        // A full rebind is used because both the item count and the view types change.
        notifyDataSetChanged();
    }


    // Maps an adapter position to the puzzle index, skipping the native ad slots before it
    public int getPosition(int position) {

        if (nativeAds) {
            // Positions before nativeStart have no ad ahead of them and map to themselves;
            // nativeStart itself is the first ad slot whenever an ad is placed.
            if (position > nativeStart) {
                // move counts the ad slots up to this position: with nativeStart 2 and nativeSkip
                // 6, position 9 gives (7 / 6) + 1 = 2 and shows puzzle 7.
                int move = ((position - nativeStart) / nativeSkip) + 1;
                if (nativeNo > move) {
                    position = position - move;
                } else {
                    // Past the last placed ad only nativeNo slots are removed: with nativeNo 3,
                    // position 20 gives move 4 and maps to puzzle 17.
                    position = position - nativeNo;
                }
            }
        }

        return position;

    }

}
