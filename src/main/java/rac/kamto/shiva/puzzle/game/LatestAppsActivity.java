/*
 * Runs a start screen that shows a loading overlay for four seconds, then fades it out, shows ads
 * and starts a background task that loads puzzle previews and parses a latest-apps XML list. When
 * the task finishes, the grid is filled with apps that open their store links, and a placeholder
 * button cross-fades into the play button, which then starts MainActivity. AdHelper calls back
 * nativeListen, which builds an auto-scrolling native ad carousel; a Handler loop drives it and
 * stops on touch or destroy. Two boolean locks, lockForPressing and lockedForDownloadMoreApps,
 * gate the play button's clicks.
 */
package rac.kamto.shiva.puzzle.game;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.NativeAd;
import com.lsjwzh.widget.recyclerviewpager.LoopRecyclerViewPager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import rac.kamto.shiva.puzzle.game.latestApps.LatestAppsGridAdapter;
import rac.kamto.shiva.puzzle.game.latestApps.LatestAppsParser;
import rac.kamto.shiva.puzzle.game.listviewanimations.appearance.NativeAdsAdapter;
import rac.kamto.shiva.puzzle.game.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import rac.kamto.shiva.puzzle.game.utilities.AdHelper;

/**
 * Implements AdsListener because setLoading passes this activity to initializeNativeAds, and
 * AdHelper answers through nativeListen.
 */
public class LatestAppsActivity extends Activity implements AdHelper.AdsListener {

	RelativeLayout rlRoot;
	GridView latestAppsGrid;
	LatestAppsParser lap;
	LatestAppsGridAdapter laga;
	Button btnPlay, btnPlayNo;

	/**
	 * Filled from a caught exception's message, or from its type name when the message is null,
	 * and logged on the failure path.
	 */
	String errorMessage = "";

	Context mContext    = this;
	/**
	 * Set true just before DownloadLatestApps runs and cleared inside doInBackground; on the
	 * success path the play button only acts while it is false.
	 */
	boolean lockedForDownloadMoreApps = false;
	/**
	 * Set on the first play tap so repeated taps start MainActivity only once; onResume clears it
	 * so the button works again after returning.
	 */
	boolean lockForPressing = false;

	/* local native ad objects */
	LoopRecyclerViewPager mRecyclerView;
	ArrayList<NativeAd> localNativeAdsList;

	/**
	 * Created by setLoading during onCreate and cancelled in onDestroy.
	 */
	CountDownTimer loadingTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_latest_apps);

		// Defaults to true when the preference key is missing; onBackPressed reads this static
		// flag.
		UIApplication.fireInterstitialApproved = UIApplication.prefs.getBoolean("fireInterstitialApproved", true);

		// Loaded here so that showStartInterstitial, called after the loading fade, has an ad to
		// show.
		AdHelper.getInstance(this).loadStartInterstitial();

		rlRoot = (RelativeLayout) findViewById(R.id.rlRoot);
		latestAppsGrid = (GridView)findViewById(R.id.latestAppsGrid);

		((UIApplication)getApplicationContext()).setCustomFontText((TextView)findViewById(R.id.txtAppTitle), true);
		((UIApplication)getApplicationContext()).setCustomFontText((TextView)findViewById(R.id.txtLatestAppsInfo), true);

		setLoading();

		btnPlay = (Button)findViewById(R.id.btnPlay);
		btnPlayNo = (Button)findViewById(R.id.btnPlayNo);

		// set play button's initial alpha value
		ViewHelper.setAlpha(btnPlay, 0.0f);

		// This listener runs after a layout pass and removes itself, so the button sizing is
		// applied once.
		ViewTreeObserver vto = btnPlay.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			@Override
			public void onGlobalLayout() 
			{
				// Square side from screen width with integer division: at 1080 px wide it is 432
				// by default, 360 under 6 inches, 270 over 7 inches; sizes from 6 to 7 inches keep
				// 2/5.
				int playButtonDim = UIApplication.screenWidth * 2 / 5;

				// screens under 6 inches
				if(UIApplication.screenInches < 6)
					playButtonDim = UIApplication.screenWidth * 2 / 6;
				// screens over 7 inches
				else if(UIApplication.screenInches > 7)
					playButtonDim = UIApplication.screenWidth * 2 / 8;

				// Both buttons share one params object, centred, so btnPlayNo sits exactly under
				// btnPlay while their alphas cross-fade.
				RelativeLayout.LayoutParams btnPlayLrlp = new RelativeLayout.LayoutParams(playButtonDim, playButtonDim);
				btnPlayLrlp.addRule(RelativeLayout.CENTER_IN_PARENT);

				btnPlayLrlp.topMargin = UIApplication.convertDipToPixels(5, getApplicationContext());

				btnPlay.setLayoutParams(btnPlayLrlp);
				btnPlayNo.setLayoutParams(btnPlayLrlp);

				ViewTreeObserver obs = btnPlay.getViewTreeObserver();
				// removeOnGlobalLayoutListener exists from API 16; older releases only have the
				// deprecated removeGlobalOnLayoutListener.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					obs.removeOnGlobalLayoutListener(this);
				} else {
					obs.removeGlobalOnLayoutListener(this);
				}
			} 
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		AdHelper.getInstance(this).onResume(false);
		lockForPressing = false;

		if(rlRoot != null)
			((UIApplication)getApplicationContext()).loadTiledBackground(rlRoot, false);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();

		AdHelper.getInstance(this).onStop();

		// Local broadcast sent on every stop; it reaches only receivers in this process registered
		// for that action.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("finish_interstitial_activity"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops a pending loading timer so its onFinish can't start ads or the download after
		// destroy, and removes the scroll callback.
		loadingTimer.cancel();
		if (animateLoopHandler != null) animateLoopHandler.removeCallbacks(animateCallback);
	}

	@Override
	public void onBackPressed() {
		// When the stored flag allows it, back shows the exit interstitial instead of the default
		// finish.
		if (UIApplication.fireInterstitialApproved){
			AdHelper.getInstance(this).showAppExitInterstitial();
		}else{
			super.onBackPressed();
		}
	}

	/* implementation method from AdsListener interface */
	@Override
	public void nativeListen() {
		nativeAdsSetup();
	}

	Handler animateLoopHandler;
	Runnable animateCallback;

	/**
	 * On the first call it configures the pager and makes the ad layout visible; later calls only
	 * swap in an adapter built from the current ad list.
	 */
	private void nativeAdsSetup() {
		mRecyclerView = (LoopRecyclerViewPager) findViewById(R.id.native_view);
		localNativeAdsList = AdHelper.getInstance(this).getNativeAds();

		if (mRecyclerView != null && mRecyclerView.getAdapter() == null) {
			LinearLayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
			mRecyclerView.setTriggerOffset(0.10f);
			mRecyclerView.setFlingFactor(0.10f);
			mRecyclerView.setLayoutManager(layout);
			mRecyclerView.setAdapter(new NativeAdsAdapter(this, localNativeAdsList));
			mRecyclerView.setSinglePageFling(false);
			// Any touch ends auto-scrolling by removing the callback and nulling the handler;
			// returning false leaves the gesture to the pager.
			mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					if (animateLoopHandler != null) animateLoopHandler.removeCallbacks(animateCallback);
					animateLoopHandler = null;
					return false;
				}
			});

			// the view needs to be visible only if viewpager is created
			findViewById(R.id.nativeAdLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.nativeAdLayout).setAlpha(1.0f);
		}else{
			mRecyclerView.setAdapter(new NativeAdsAdapter(this, localNativeAdsList));
		}

		// Scroll interval comes from an integer resource and is used as milliseconds.
		animateNative(getResources().getInteger(R.integer.nativeScrollTime));
	}

	/**
	 * The null-handler check keeps a single loop running; a new loop can start only after a touch
	 * has cleared the handler.
	 */
	public void animateNative(final long scrollItemTimeInMillisec) {
		if (animateLoopHandler == null) {
			animateCallback = new Runnable() {
				@Override
				public void run() {
					// With 5 items, position 4 jumps to 0 without animation and position 2
					// smooth-scrolls to 3.
					if (mRecyclerView.getCurrentPosition() == mRecyclerView.getAdapter().getItemCount()-1) {
						mRecyclerView.scrollToPosition(0);
					} else {
						mRecyclerView.smoothScrollToPosition((mRecyclerView.getCurrentPosition() + 1) % mRecyclerView.getAdapter().getItemCount());
					}
					// Reposting keeps the loop alive until a touch or onDestroy removes the callback.
					animateLoopHandler.postDelayed(this, scrollItemTimeInMillisec);
				}
			};
			animateLoopHandler = new Handler();
			animateLoopHandler.postDelayed(animateCallback, scrollItemTimeInMillisec);
		}
	}


	/**
	 * Passed to LatestAppsParser; image-loaded callbacks are ignored here.
	 */
	public LatestAppsParser.ILoadImage listenerILoadInterstitialImage = new LatestAppsParser.ILoadImage() {

		@Override
		public void onImageLoaded() {
		}
	};

	public void setLoading() {

		// An empty click listener lets the overlay consume taps so the views beneath can't be
		// pressed while it shows.
		findViewById(R.id.loadingLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// Interval equals total time, so there are no intermediate ticks and onFinish fires once
		// after 4 seconds.
		loadingTimer = new CountDownTimer(4000, 4000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// An AlphaAnimation without fillAfter snaps back to full opacity, so
				// onAnimationEnd sets the overlay INVISIBLE to keep it hidden.
				AlphaAnimation fadeLoading = new AlphaAnimation(1.0f, 0.0f);
				fadeLoading.setDuration(1000);

				fadeLoading.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {

						// After the fade it shows the interstitial, requests 5 native ads with
						// this activity as listener, hides the overlay, adds the banner, then
						// starts the download.
						AdHelper.getInstance(LatestAppsActivity.this).showStartInterstitial();

						AdHelper.getInstance(LatestAppsActivity.this).initializeNativeAds(5, LatestAppsActivity.this);

						findViewById(R.id.loadingLayout).setVisibility(View.INVISIBLE);

						AdHelper.getInstance(LatestAppsActivity.this).addBanner((RelativeLayout)findViewById(R.id.rlAdViewHolder));

						// Set before execute so the play button stays locked until doInBackground
						// begins.
						lockedForDownloadMoreApps = true;

						new DownloadLatestApps().execute();
					}
				});

				findViewById(R.id.loadingLayout).startAnimation(fadeLoading);
			}
		}.start();


	}

	////  ASYNC TASKS
	class DownloadLatestApps extends AsyncTask<Integer, Integer, Integer> {

		/**
		 * Assigned only when parseXML returns without throwing; onPostExecute compares it to 1
		 * before saving the server XML.
		 */
		Integer parseResult;

		@Override
		protected Integer doInBackground(Integer... params) {

			// Runs on the background thread: previews for the first two categories load before the
			// XML is parsed.
			UIApplication.puzzleCategories.get(0).loadPuzzlePreviewsByCategory();
			UIApplication.puzzleCategories.get(1).loadPuzzlePreviewsByCategory();

			lockedForDownloadMoreApps = false;

			lap = new LatestAppsParser(getApplicationContext(), listenerILoadInterstitialImage);

			try {
				// Any exception becomes errorMessage and a -1 result, which selects the failure
				// branch in onPostExecute.
				parseResult = lap.parseXML(getApplicationContext());
			} catch (Exception e) {
				if(e.getMessage() != null)
					errorMessage = e.getMessage();
				else if(e instanceof NullPointerException)
					errorMessage = "NullPointerException";
				else if(e instanceof IOException)
					errorMessage = "IOException";
				else if(e instanceof MalformedURLException)
					errorMessage = "MalformedURLException";
				else
					errorMessage = "Exception";

				return -1;
			}

			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {

			if(result == 1){

				if(lap != null && lap.appTitles != null){
					try {
						// The adapter takes three parallel lists, and a click position indexes
						// appMarketLinks directly, so the lists must share order.
						laga = new LatestAppsGridAdapter(getApplicationContext(), lap.appTitles, lap.appIconLinks, lap.appMarketLinks);

						// For progressive grid view
						AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(laga);
						// The animation wrapper needs the grid reference to fade items in as they
						// appear.
						animationAdapter.setAbsListView(latestAppsGrid);

						latestAppsGrid.setAdapter(animationAdapter);

						// Item clicks are wired only when the icon list is non-empty.
						if(latestAppsGrid != null && lap != null && lap.appMarketLinks != null && lap.appIconLinks.size() > 0){
							latestAppsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

									// A null link at that position ignores the tap; otherwise
									// ACTION_VIEW opens it, and a missing handler shows a toast
									// instead of crashing.
									if(lap.appMarketLinks.get(position) != null){
										Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
										intent.setData(Uri.parse(lap.appMarketLinks.get(position)));
										try {
											startActivity(intent);
										} catch (ActivityNotFoundException anfe) {
											 Toast.makeText(getApplicationContext(), getString(R.string.gp_error), Toast.LENGTH_SHORT).show();
											 Log.e("PUZZLE_LOGic", getString(R.string.gp_error));
										}
									}

								}
							});
						}

					} catch (Exception e) {
						if(e.getMessage() != null)
							errorMessage = e.getMessage();
						else if(e instanceof NullPointerException)
							errorMessage = "NullPointerException";
						else if(e instanceof IOException)
							errorMessage = "IOException";
						else if(e instanceof MalformedURLException)
							errorMessage = "MalformedURLException";
						else
							errorMessage = "Exception";

						Log.e("PUZZLE_LOGic", errorMessage);
					}
				}else{
					Log.e("PUZZLE_LOGic", "Titles list null");
				}

				// btnPlay fades 0 to 1 while btnPlayNo fades 1 to 0, together over one second.
				ObjectAnimator oa1 = ObjectAnimator.ofFloat(btnPlay, "alpha", 0f, 1f).setDuration(1000);
				ObjectAnimator oa2 = ObjectAnimator.ofFloat(btnPlayNo, "alpha", 1f, 0f).setDuration(1000);
				AnimatorSet set = new AnimatorSet();
				set.play(oa1).with(oa2);
				set.start();
				set.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {

					}

					@Override
					public void onAnimationEnd(Animator animator) {
						btnPlayNo.setVisibility(View.GONE);

						// The click listener is attached only when the cross-fade ends, so the
						// play button does nothing before then.
						btnPlay.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {

								if(lockedForDownloadMoreApps == false && lockForPressing == false){
									lockForPressing = true;
									startActivity(new Intent(LatestAppsActivity.this, MainActivity.class));
								}
							}
						});

					}

					@Override
					public void onAnimationCancel(Animator animator) {

					}

					@Override
					public void onAnimationRepeat(Animator animator) {

					}
				});

				// Saves the server XML to LatestAppsParser.file on a plain thread, keeping network
				// and file work off the UI thread; failures are only logged.
				if(parseResult == 1){
					Thread th = new Thread(){
						@Override
						public void run() {
							try {
								LatestAppsParser.saveXMLFromServer(getApplicationContext(), LatestAppsParser.serverXMLLocation, LatestAppsParser.file);
							} catch (Exception e) {
								Log.e("PUZZLE_LOGic", e.toString());
							}
						}
					};
					th.start();
				}
			}else{
				// Failure path: same cross-fade, but the click checks only lockForPressing, so the
				// download lock can't block play.
				ObjectAnimator oa1 = ObjectAnimator.ofFloat(btnPlay, "alpha", 0f, 1f).setDuration(1000);
				ObjectAnimator oa2 = ObjectAnimator.ofFloat(btnPlayNo, "alpha", 1f, 0f).setDuration(1000);
				AnimatorSet set = new AnimatorSet();
				set.play(oa1).with(oa2);
				set.start();
				set.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {

					}

					@Override
					public void onAnimationEnd(Animator animator) {
						btnPlayNo.setVisibility(View.GONE);

						btnPlay.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {

								if(lockForPressing == false){
									lockForPressing = true;
									startActivity(new Intent(LatestAppsActivity.this, MainActivity.class));
								}
							}
						});

					}

					@Override
					public void onAnimationCancel(Animator animator) {

					}

					@Override
					public void onAnimationRepeat(Animator animator) {

					}
				});

				Log.e("PUZZLE_LOGic", errorMessage);
			}
		}
	}

	////  ..ASYNC TASKS
}
