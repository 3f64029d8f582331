/*
 * Runs the game's main menu: two category tiles that open puzzle lists, buttons for sound,
 * background, sharing and store links, a rate-the-app prompt, and a pager of native ads. onCreate
 * builds and wires every view through initElements, then registers the activity with AdHelper,
 * whose nativeListen callback fills the ad pager and starts its timed auto-scroll. Two inner
 * animator classes swap preview images on each tile with alpha fades; onResume creates or reuses
 * them through static fields and starts them, and onPause sets activityPaused so their
 * self-continuing chains stop at the next animation end. A launch counter kept in
 * UIApplication.prefs decides when a connectivity ping runs, and a positive ping result opens the
 * rate dialog.
 */
package rac.kamto.shiva.puzzle.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.NativeAd;
import com.lsjwzh.widget.recyclerviewpager.LoopRecyclerViewPager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import rac.kamto.shiva.puzzle.game.enums.CategoryType;
import rac.kamto.shiva.puzzle.game.listviewanimations.appearance.NativeAdsAdapter;
import rac.kamto.shiva.puzzle.game.modelview.Category;
import rac.kamto.shiva.puzzle.game.utilities.AdHelper;
import rac.kamto.shiva.puzzle.game.utilities.InternetHelper;
import rac.kamto.shiva.puzzle.game.utilities.ScalingPhotos;
import rac.kamto.shiva.puzzle.game.utilities.ScalingUtilities;

/**
 * Implements AdHelper.AdsListener so AdHelper can call nativeListen to fill the ad pager.
 */
public class MainActivity extends Activity implements AdHelper.AdsListener {
    public ImageView btnSound;
    public ImageView btnVideoPack1;
    public ImageView btnVideoPack2;
    public ImageView btnFreePack1;
    public ImageView btnFreePack2;
    public ImageView btnChangeBgd;
    public ImageView btnShare;
    public ImageView btnMorePuzzles;

    public ImageView imgCatMore;
    public ImageView imgCatMore1;

    TextView txtTitle;
    TextView txtFreePackCat;
    TextView txtVideoPackCat;
    public String[] categoryDisplayNames = new String[]{"FREE SAMPLE PACK","Video Pack","Custom photo puzzle", "Social_pack", "Shop"};//puzzleCategoryListDisplayName
    public String[] categoryFolderNames = new String[]{"african_animals","video_pack","custom_photo","social_pack", "shop_pack"};//puzzleCategoryListAssetDir
    /**
     * Sized to match categoryDisplayNames, so it has one slot per display name (five).
     */
    public String[] categoryPreviewsLocations = new String[categoryDisplayNames.length];
    public CategoryType[] categoryTypes = new CategoryType[]{CategoryType.FREE_PACK, CategoryType.CUSTOM_PHOTO, CategoryType.SOCIAL_PACK, CategoryType.SHOP_PACK};

    /**
     * Static, so one animator per tile pair outlives a recreated activity; onResume compares its
     * activity field to this and onStop nulls them only when the activity is finishing.
     */
    public static AnimationAlphaTimer animationAlphaTimer;
    public static AnimationAlphaTimer1 animationAlphaTimer1;
    /**
     * These timers are only tested for null in launch and launch1; the animators are run by direct
     * calls, not scheduled on them.
     */
    Timer timer;
    Timer timer1;

    RelativeLayout rlRoot;
    RelativeLayout rlFreePackHolder;
    RelativeLayout rlFreePackShadowHolder;
    RelativeLayout rlVideoPackHolder;
    RelativeLayout rlVideoPackShadowHolder;


    /**
     * Read by both animators' onAnimationEnd; while true, no further fade is started.
     */
    boolean activityPaused = false;

    /**
     * Shared by both animators, so each doit/doit1 call replaces whichever animation the other one
     * stored last.
     */
    public AlphaAnimation fadeIn;
    public AlphaAnimation fadeOut;

    int rateCounter;
    boolean displayRateDialogActive = false;
    boolean interstitialOnStartFired = false;

    /**
     * Set by a tile tap so repeated taps cannot start several PuzzlesByCategory screens; only
     * onResume clears it.
     */
    boolean lockedForButtonPressed = false;

    LoopRecyclerViewPager mRecyclerView;
    ArrayList<NativeAd> localNativeAdsList;
    Intent intent;
    /**
     * Non-null only while an ad auto-scroll loop is running; animateNative starts a new loop only
     * when this is null.
     */
    Handler animateLoopHandler;
    Runnable animateCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initElements();

        //this block of code for the native ads
        AdHelper.getInstance(this).initializeNativeAds(5, this);
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device density. 
     * 
     * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent px equivalent to dp depending on device density
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Android's baseline density is 160 dpi, so at densityDpi 480 the factor is 480 / 160 = 3
        // and 10 dp becomes 30 px.
        return dp * (metrics.densityDpi / 160f);
    }
    
    /**
     * Returns the name of the first picture in the given asset folder
     * 
     * @param categoryLocationInAssetFolder asset folder of the category
     * @return the first file name, or null if the folder can't be listed
     */    
    String getPictureNameInAssetFolder(String categoryLocationInAssetFolder){
        // The returned name is whatever entry AssetManager.list puts first for that folder, so the
        // preview shown depends on that listing order.
        AssetManager am = getAssets();
        String[] fileNames = null;
        try {
            fileNames = am.list(categoryLocationInAssetFolder);
        } catch (IOException ex) {
            return null;
        }
        return fileNames[0];
    }

    void initElements() {
        // Reset on each build of the views so this new activity starts with the flag cleared.
        interstitialOnStartFired = false;//for this activity

        txtFreePackCat = (TextView) findViewById(R.id.txtFreePackTitle);
        txtFreePackCat.setText(getString(R.string.catPack1Title).toUpperCase());
        txtVideoPackCat = (TextView) findViewById(R.id.txtVideoPackTitle);
        txtVideoPackCat.setText(getString(R.string.catPack2Title).toUpperCase());
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        ((UIApplication) getApplicationContext()).setCustomFontText(txtTitle, true);
        btnSound = (ImageView) findViewById(R.id.imgSound);

        btnChangeBgd = (ImageView) findViewById(R.id.imgBgd);
        btnMorePuzzles = (ImageView) findViewById(R.id.imgMorePuzzles);
        btnShare = (ImageView) findViewById(R.id.imgShare);

        imgCatMore = (ImageView) findViewById(R.id.imgCatMore);
        imgCatMore1 = (ImageView) findViewById(R.id.imgCatMore1);

        rlRoot = (RelativeLayout) findViewById(R.id.rlRoot);

        rlFreePackHolder = (RelativeLayout) findViewById(R.id.rlFreePackHolder);
        rlVideoPackHolder = (RelativeLayout) findViewById(R.id.rlVideoPackHolder);
        rlFreePackShadowHolder = (RelativeLayout) findViewById(R.id.rlFreePackShadowHolder);
        rlVideoPackShadowHolder = (RelativeLayout) findViewById(R.id.rlVideoPackShadowHolder);

        // Sizes are scaled from screen width with integer math that truncates at every step; at
        // screenWidth 1080, mw = 1080*324/720 = 486 and mh = 486*40/600 = 19440/600 = 32.
        int moreCatConstantWidth = 324, moreCatConstantHeight = 40, hh = 600;
        int mw = UIApplication.screenWidth*moreCatConstantWidth/ 720;
        int mh = UIApplication.screenWidth*moreCatConstantWidth/ 720  *  moreCatConstantHeight/hh;
        LinearLayout.LayoutParams llpMoreCategory = new LinearLayout.LayoutParams(mw, mh);
        llpMoreCategory.gravity = Gravity.CENTER_HORIZONTAL;

        // Same values as mw and mh, but each image gets its own LayoutParams object.
        int mw1 = UIApplication.screenWidth*moreCatConstantWidth/ 720;
        int mh1 = UIApplication.screenWidth*moreCatConstantWidth/ 720 *  moreCatConstantHeight/hh;
        LinearLayout.LayoutParams llpMoreCategory1 = new LinearLayout.LayoutParams(mw1, mh1);
        llpMoreCategory1.gravity = Gravity.CENTER_HORIZONTAL;


        imgCatMore.setLayoutParams(llpMoreCategory);
        imgCatMore1.setLayoutParams(llpMoreCategory1);

        // Both shadow holders are square, 486 x 486 at a 1080 px screen width.
        rlFreePackShadowHolder.setLayoutParams(new LinearLayout.LayoutParams(UIApplication.screenWidth*moreCatConstantWidth/ 720, UIApplication.screenWidth*moreCatConstantWidth/ 720));
        rlVideoPackShadowHolder.setLayoutParams(new LinearLayout.LayoutParams(UIApplication.screenWidth*moreCatConstantWidth/ 720, UIApplication.screenWidth*moreCatConstantWidth/ 720));


        btnFreePack1 = (ImageView) findViewById(R.id.imgFreePack1);
        btnFreePack2 = (ImageView) findViewById(R.id.imgFreePack2);
        // Tile side is screenWidth*312/720, which is 468 px at a 1080 px width.
        btnFreePack1.setLayoutParams(new RelativeLayout.LayoutParams(UIApplication.screenWidth*312/ 720, UIApplication.screenWidth*312/ 720));
        // The preview path is the category's preview folder plus its first listed file; if the
        // scaled FIT load throws anything, the same path and size are read again through
        // ScalingPhotos.readImage.
        try {
            btnFreePack1.setBackgroundDrawable(new BitmapDrawable(ScalingUtilities.createScaledBitmapFromAsset(getApplicationContext(), UIApplication.puzzleCategories.get(0).categoryPreviewsLocationInAssetFolder + File.separator + getPictureNameInAssetFolder(UIApplication.puzzleCategories.get(0).categoryPreviewsLocationInAssetFolder), UIApplication.screenWidth * 312 / 720, UIApplication.screenWidth * 312 / 720, ScalingUtilities.ScalingLogic.FIT)));
        }catch(Exception ex){
            btnFreePack1.setBackgroundDrawable(new BitmapDrawable(ScalingPhotos.readImage(getApplicationContext(), UIApplication.puzzleCategories.get(0).categoryPreviewsLocationInAssetFolder + File.separator + getPictureNameInAssetFolder(UIApplication.puzzleCategories.get(0).categoryPreviewsLocationInAssetFolder), UIApplication.screenWidth * 312 / 720, UIApplication.screenWidth * 312 / 720)));
        }
        // btnFreePack2 gets only its size here; its image is set by the AnimationAlphaTimer
        // constructor.
        btnFreePack2.setLayoutParams(new RelativeLayout.LayoutParams(UIApplication.screenWidth*312/ 720, UIApplication.screenWidth*312/ 720));

        btnVideoPack1 = (ImageView) findViewById(R.id.imgVideoPack1);
        btnVideoPack2 = (ImageView) findViewById(R.id.imgVideoPack2);
        btnVideoPack1.setLayoutParams(new RelativeLayout.LayoutParams(UIApplication.screenWidth*312/ 720, UIApplication.screenWidth*312/ 720));
        btnVideoPack2.setLayoutParams(new RelativeLayout.LayoutParams(UIApplication.screenWidth*312/ 720, UIApplication.screenWidth*312/ 720));

        try {
            // Same load-with-fallback as the free pack, using category 1's preview folder.
            btnVideoPack1.setBackgroundDrawable(new BitmapDrawable(ScalingUtilities.createScaledBitmapFromAsset(getApplicationContext(), UIApplication.puzzleCategories.get(1).categoryPreviewsLocationInAssetFolder + File.separator + getPictureNameInAssetFolder(UIApplication.puzzleCategories.get(1).categoryPreviewsLocationInAssetFolder), UIApplication.screenWidth * 312 / 720, UIApplication.screenWidth * 312 / 720, ScalingUtilities.ScalingLogic.FIT)));
        }catch(Exception ex){
            btnVideoPack1.setBackgroundDrawable(new BitmapDrawable(ScalingPhotos.readImage(getApplicationContext(), UIApplication.puzzleCategories.get(1).categoryPreviewsLocationInAssetFolder + File.separator + getPictureNameInAssetFolder(UIApplication.puzzleCategories.get(1).categoryPreviewsLocationInAssetFolder), UIApplication.screenWidth * 312 / 720, UIApplication.screenWidth * 312 / 720)));
        }

        ((UIApplication) getApplicationContext()).setSoundImage(btnSound);
        btnSound.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ((UIApplication) getApplicationContext()).soundOn = !((UIApplication) getApplicationContext()).soundOn;

                //set the button to inverse sound icon
                ((UIApplication) getApplicationContext()).setSoundImage(btnSound);
                ((UIApplication) getApplicationContext()).playSound(121);
            }
        });

        btnChangeBgd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Passes true here, whereas onResume passes false for the same background load.
                if (rlRoot != null) {
                    ((UIApplication) getApplicationContext()).loadTiledBackground(rlRoot, true);
                }
            }
        });

        btnMorePuzzles.setOnClickListener(new View.OnClickListener() {
            // This listener's own intent field shadows the activity's intent field.
            Intent intent = null;

            @Override
            public void onClick(View v) {
                ((UIApplication) getApplicationContext()).playSound(112);
                //open the developer's listings on google play
                intent = new Intent(Intent.ACTION_VIEW);

                // Tries the store app's market: URI first; if no activity can handle it, falls
                // back to the web search URL, and if that also fails shows a toast.
                intent.setData(Uri.parse("market://search?q=pub:" + MainActivity.this.getString(R.string.morePuzzlesDevelopersName)));
                try {
                    startActivity(intent);
                } catch (Exception ex) {
                    try {
                        intent = new Intent(android.content.Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://play.google.com/store/search?q=pub:" + MainActivity.this.getString(R.string.morePuzzlesDevelopersName)));
                        MainActivity.this.startActivity(intent);
                    } catch (Exception ex1) {
                        Toast.makeText(getApplicationContext(), getString(R.string.gp_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((UIApplication) getApplicationContext()).playSound(112);
                // Shares a plain-text store link built from this app's package name; createChooser
                // with a null title always shows the system chooser.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());

                try {
                    startActivity(Intent.createChooser(i, null));
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), getString(R.string.share_error), Toast.LENGTH_SHORT).show();
                }
            }

        });

        rlFreePackHolder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The lock is taken before startActivity, so a second tap before onResume does
                // nothing.
                if (!lockedForButtonPressed) {
                    lockedForButtonPressed = true;
                    ((UIApplication) getApplicationContext()).playSound(113);
                    intent = new Intent(MainActivity.this, PuzzlesByCategory.class);
                    // Index 0 is the same category whose previews fill the free pack tiles.
                    intent.putExtra("selectedCategoryIndex", 0);
                    startActivity(intent);
                }
            }
        });

        rlVideoPackHolder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!lockedForButtonPressed) {
                    lockedForButtonPressed = true;
                    ((UIApplication) getApplicationContext()).playSound(113);
                    intent = new Intent(MainActivity.this, PuzzlesByCategory.class);
                    // Index 1 matches the category used for the video pack previews.
                    intent.putExtra("selectedCategoryIndex", 1);
                    startActivity(intent);
                }
            }
        });

        //for the rate the app dialog
        rateCounter = UIApplication.prefs.getInt("rateCounter", 0);
        // Trace from a fresh install: stored 0 gives no ping and writes 1; 1 pings and writes 2; 2
        // writes 3; 3 pings and writes 4; from 4 on nothing happens. The increment does not wait
        // for or depend on the ping result.
        if (rateCounter <= 3) {
            if (rateCounter == 1 || rateCounter == 3) {
                //fire the google ping to check for internet connection
                new InternetHelper.PingGoogleTask(listener).execute(getApplicationContext());
            }

            //increment counter
            UIApplication.editor.putInt("rateCounter", ++rateCounter);
            UIApplication.editor.commit();
        }
    }

    /**
     * Only a true result shows the rate dialog; a false result leaves the counter as already
     * incremented.
     */
    public InternetHelper.PingGoogleTask.OnTaskCompleted listener = new InternetHelper.PingGoogleTask.OnTaskCompleted() {
        @Override
        public void onTaskCompleted(Boolean result) {
            if(result){
                //display rate dialog
                displayRateDialogActive = true;
                displayRateDialog();
            }
        }
    };

    /**
     * Builds the rate prompt; the neutral button only closes it and leaves the counter alone, so
     * further prompts still follow the counter trace in initElements.
     */
    void displayRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.rta_dialog_title);
        builder.setMessage(R.string.rta_dialog_message);
        builder.setPositiveButton(R.string.rta_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only ActivityNotFoundException leads to the web-page fallback; the counter is
                // raised to 100 only after startActivity returns, so a failed launch never blocks
                // future prompts.
                try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(intent);
                    //prevent future showing of dialog
                    UIApplication.editor.putInt("rateCounter", 100);//should be more than 3 for this dialog never to be shown again
                    UIApplication.editor.commit();
                } catch (ActivityNotFoundException anfe1) {
                    try {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                        startActivity(intent);
                        //prevent future showing of dialog
                        UIApplication.editor.putInt("rateCounter", 100);//should be more than 3 for this dialog never to be shown again
                        UIApplication.editor.commit();
                    } catch (Exception ex4) {
                        Toast.makeText(MainActivity.this, getString(R.string.rating_error), Toast.LENGTH_SHORT).show();
                        // Writing 1 means the next launch reads 1, which triggers another ping and
                        // possible prompt.
                        UIApplication.editor.putInt("rateCounter", 1);//shud be less than 3 so that we will be prompted again soon
                        UIApplication.editor.commit();
                    }
                }
            }
        });
        builder.setNeutralButton(R.string.rta_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    @Override
    public void onResume() {
        // Unlocks the tiles after returning from PuzzlesByCategory or any other screen.
        lockedForButtonPressed = false;
        //reassign the global counter; tasks left by an earlier, recreated MainActivity are rebuilt for this one
        if (animationAlphaTimer == null || animationAlphaTimer.activity != this) {
            animationAlphaTimer = new AnimationAlphaTimer(this);
            timer = new Timer();
        }
        // launch does nothing unless two preview images were loaded, so tiles without two previews
        // stay static.
        animationAlphaTimer.launch();

        if (animationAlphaTimer1 == null || animationAlphaTimer1.activity != this) {
            animationAlphaTimer1 = new AnimationAlphaTimer1(this);
            timer1 = new Timer();
        }
        animationAlphaTimer1.launch1();


        activityPaused = false;

        // Null check guards the background reload for the case where rlRoot was not found in the
        // layout.
        if (rlRoot != null) {
            ((UIApplication) getApplicationContext()).loadTiledBackground(rlRoot, false);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // The flag is set before canceling because TimerTask.cancel does not stop a running view
        // animation; the chain ends when onAnimationEnd next sees activityPaused.
        activityPaused = true;
        if (animationAlphaTimer != null) {
            animationAlphaTimer.cancel();
        }

        if (animationAlphaTimer1 != null) {
            animationAlphaTimer1.cancel();
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Only a finishing activity drops the static animators; on a plain stop they are kept and
        // reused by onResume if this activity returns.
        if (isFinishing()) {
            if (animationAlphaTimer != null) {
                //cancel current timer
                animationAlphaTimer.cancel();
            }
            animationAlphaTimer = null;

            if (animationAlphaTimer1 != null) {
                //cancel current timer
                animationAlphaTimer1.cancel();
            }
            animationAlphaTimer1 = null;
        }

    }

    /**
     * Cycles the free pack tile images: each step fades btnFreePack2 in or out over a 3000 ms
     * delay plus 2500 ms, and each animation end sets a background and starts the next step. With
     * images [A, B] and count starting at 1: fade in, end sets btnFreePack1 to images[2%2] = A;
     * count 2, fade out, end sets btnFreePack2 to images[3%2] = B; then repeats, so the visible
     * image alternates every 5.5 s.
     */
    class AnimationAlphaTimer extends TimerTask implements Animation.AnimationListener {
        MainActivity activity;
        int count = 0;
        Vector<BitmapDrawable> images;

        public AnimationAlphaTimer(MainActivity activity) {
            this.activity = activity;
            images = new Vector<BitmapDrawable>();

            Category currentCategory = UIApplication.puzzleCategories.get(0);//free pack

            // Previews load only when the category has exactly two; otherwise images stays empty
            // and launch never starts the chain.
            if (currentCategory.arrayOfPuzzlePreviewsByCategory != null && currentCategory.arrayOfPuzzlePreviewsByCategory.length == 2) {
                for (int i = 0; i < currentCategory.arrayOfPuzzlePreviewsByCategory.length; i++) {
                    images.add(currentCategory.arrayOfPuzzlePreviewsByCategory[i]);
                }

                if (images.size() > 0) {
                    activity.btnFreePack1.setBackgroundDrawable(images.get(0));
                    if (images.size() > 1) {
                        activity.btnFreePack2.setBackgroundDrawable(images.get(1));
                    }
                }
            }

            // Starting at 1 makes the first doit take the fade-in branch.
            count = 1;
        }

        public void launch() {
            // Calls run through the static field, which onResume has just pointed at this
            // instance.
            if (timer != null && images != null && images.size() >= 2) {
                animationAlphaTimer.run();
            }
        }

        @Override
        public void run() {
            // run is called directly rather than by a Timer; cancel here only affects Timer
            // scheduling, and the chain continues through onAnimationEnd.
            doit();
            this.cancel();
        }

        private void doit() {
            // Even counts fade btnFreePack2 out, odd counts fade it back in.
            if (count % 2 == 0) {
                fadeOut = new AlphaAnimation(1, 0);  //define fadeOut Animation with 0 alpha level:
                fadeOut.setStartOffset(3000);        //Set in ms how long the animation should wait until starting. Default value is 0.
                fadeOut.setDuration(2500);
                // Fill-after keeps the final alpha after the animation ends, so btnFreePack2 stays
                // hidden or shown until the next step.
                fadeOut.setFillAfter(true);
                fadeOut.setAnimationListener(this);
                activity.btnFreePack2.startAnimation(fadeOut);
            } else {
                fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setStartOffset(3000);
                fadeIn.setDuration(2500);
                fadeIn.setFillAfter(true);
                fadeIn.setAnimationListener(this);
                activity.btnFreePack2.startAnimation(fadeIn);
            }

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // A paused activity stops here, leaving count unchanged so a later launch continues
            // from the same step.
            if (!activityPaused) {
                if (count % 2 == 0) {//2btn old
                    // (count + 1) % size wraps the index into the image list; with two images it
                    // is images[1] for even counts and images[0] for odd ones.
                    activity.btnFreePack2.setBackgroundDrawable(images.get((count + 1) % images.size()));
                } else {//1btn
                    activity.btnFreePack1.setBackgroundDrawable(images.get((count + 1) % images.size()));
                }
                count++;
                doit();
            }

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

    }

    /**
     * Same fade cycle as AnimationAlphaTimer, applied to btnVideoPack1 and btnVideoPack2 with the
     * previews of category 1, and started through animationAlphaTimer1 and timer1.
     */
    class AnimationAlphaTimer1 extends TimerTask implements Animation.AnimationListener {
        MainActivity activity;
        int count = 0;
        Vector<BitmapDrawable> images;

        public AnimationAlphaTimer1(MainActivity activity) {
            this.activity = activity;
            images = new Vector<BitmapDrawable>();

            Category currentCategory1 = UIApplication.puzzleCategories.get(1);//video pack

            // As with the free pack, exactly two previews are needed or the video tiles do not
            // animate.
            if (currentCategory1.arrayOfPuzzlePreviewsByCategory != null && currentCategory1.arrayOfPuzzlePreviewsByCategory.length == 2) {
                for (int i = 0; i < currentCategory1.arrayOfPuzzlePreviewsByCategory.length; i++) {
                    images.add(currentCategory1.arrayOfPuzzlePreviewsByCategory[i]);
                }

                if (images.size() > 0) {
                    activity.btnVideoPack1.setBackgroundDrawable(images.get(0));
                    if (images.size() > 1) {
                        activity.btnVideoPack2.setBackgroundDrawable(images.get(1));
                    }
                }
            }


            count = 1;
        }

        public void launch1() {
            // Runs through the static animationAlphaTimer1, which onResume has just set to this
            // instance.
            if (timer1 != null && images != null && images.size() >= 2) {
                animationAlphaTimer1.run();
            }
        }

        @Override
        public void run() {
            // Direct call; the TimerTask cancel does not end the fade chain.
            doit1();
            this.cancel();
        }

        private void doit1() {
            // Even counts fade btnVideoPack2 out, odd counts fade it in, each after 3000 ms and
            // over 2500 ms.
            if (count % 2 == 0) {
                fadeOut = new AlphaAnimation(1, 0);  //define fadeOut Animation with 0 alpha level:
                fadeOut.setStartOffset(3000);        //Set in ms how long the animation should wait until starting. Default value is 0.
                fadeOut.setDuration(2500);
                fadeOut.setFillAfter(true);
                fadeOut.setAnimationListener(this);
                activity.btnVideoPack2.startAnimation(fadeOut);
            } else {
                fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setStartOffset(3000);
                fadeIn.setDuration(2500);
                fadeIn.setFillAfter(true);
                fadeIn.setAnimationListener(this);
                activity.btnVideoPack2.startAnimation(fadeIn);
            }

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Stops the chain once the activity is paused; the current count is kept for the next
            // launch1.
            if (!activityPaused) {
                if (count % 2 == 0) {//2btn old
                    activity.btnVideoPack2.setBackgroundDrawable(images.get((count + 1) % images.size()));
                } else {//1btn
                    activity.btnVideoPack1.setBackgroundDrawable(images.get((count + 1) % images.size()));
                }
                count++;
                doit1();
            }

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

    }

    /**
     * Refresh Findviews and  Recyclerview for Native Ads
     */

    private void nativeAdsSetup() {

        mRecyclerView = (LoopRecyclerViewPager)findViewById(R.id.native_view);
        localNativeAdsList = AdHelper.getInstance(this).getNativeAds();
        if (mRecyclerView != null && mRecyclerView.getAdapter() == null) {

            LinearLayoutManager layoutManager;

            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            mRecyclerView.setTriggerOffset(0.1f);
            mRecyclerView.setFlingFactor(0.1f);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(new NativeAdsAdapter(this, localNativeAdsList));
            mRecyclerView.setSinglePageFling(false);
            // Returning false lets the touch still reach the pager; clearing animateLoopHandler
            // lets a later nativeListen start a fresh loop.
            mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // stop the automatic scrolling once the user touches the list
                    if(animateLoopHandler != null){
                        animateLoopHandler.removeCallbacks(animateCallback);
                    }
                    animateLoopHandler = null;
                    return false;
                }
            });

            // The container is made visible and fully opaque only on the first setup.
            findViewById(R.id.nativeAdLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.nativeAdLayout).setAlpha(1);
        } else {
            mRecyclerView.setAdapter(new NativeAdsAdapter(this, localNativeAdsList));
        }
        // The delay between scroll steps comes from the nativeScrollTime integer resource.
        animateNative(getResources().getInteger(R.integer.nativeScrollTime));
    }

    /**
     * Starts at most one scroll loop at a time, since it does nothing while animateLoopHandler is
     * non-null.
     */
    public void animateNative(final long scrollItemTimeInMillisec) {
        if(animateLoopHandler == null) {
            animateCallback = new Runnable() {
                @Override
                public void run() {
                    // With 3 items the pager moves 0 to 1 to 2 with smooth scrolls, then jumps
                    // straight back to 0.
                    if(mRecyclerView.getCurrentPosition() == mRecyclerView.getAdapter().getItemCount() - 1) {
                        mRecyclerView.scrollToPosition(0); // wrap around to the first item
                    } else {
                        mRecyclerView.smoothScrollToPosition((mRecyclerView.getCurrentPosition() + 1) % mRecyclerView.getAdapter().getItemCount());
                    }
                    // The callback re-posts itself, so the loop runs until the touch listener
                    // or onDestroy removes it.
                    animateLoopHandler.postDelayed(this, scrollItemTimeInMillisec);
                }
            };
            // A no-argument Handler is bound to the calling thread's Looper, so the scroll steps
            // run on that thread.
            animateLoopHandler = new Handler();
            animateLoopHandler.postDelayed(animateCallback, scrollItemTimeInMillisec);
        }
    }

    @Override
    public void onBackPressed () {
        // Finishing here makes onStop see isFinishing and drop the static animators.
        finish();
    }

    @Override
    public void nativeListen() {
        // Each callback from AdHelper rebuilds the pager's adapter from the latest ad list.
        nativeAdsSetup();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the ad pager's self-reposting scroll loop with the screen.
        if (animateLoopHandler != null) {
            animateLoopHandler.removeCallbacks(animateCallback);
        }
    }
}
