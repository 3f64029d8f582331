/*
 * Shows the pause screen over a running puzzle: a preview of the puzzle image, the elapsed time
 * passed in by the caller, the move count, and buttons for sound, background, sharing, more
 * puzzles, resume and quit. Half a second after creation it fires an interstitial and swaps the
 * preview for the blurred bitmap. For one second after that, lockedForBlur makes quit, resume and
 * back ignore presses. Quit and back return RESULT_OK, which PlayPuzzleActivity, having started
 * this screen with request code 10, takes as the cue to finish too. Resume finishes with no result
 * set, so the game keeps running.
 */
package rac.kamto.shiva.puzzle.game;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import rac.kamto.shiva.puzzle.game.utilities.AdHelper;

public class PausedPuzzleGameActivity extends Activity implements AdHelper.AdsListener 
{	
	ImageView imgPreview;
	RelativeLayout rlRoot;
	ImageView btnQuit,btnResume,btnSound,btnChangeBgd, btnShare, btnMorePuzzles;
	TextView txtPaused,txtElispedTime,txtNumOfMoves;
	
	/**
	 * True from the moment blurEffect runs until its one-second timer ends; while it is set, quit
	 * and resume only play a sound and back does nothing.
	 */
	boolean lockedForBlur = false;
	
	/** Shows the interstitial and the blur 500 ms after creation, unless the screen finishes first. */
	CountDownTimer runCount;
	
	/**
	 * Locks the exit buttons, shows the shared blurred bitmap if one exists and has not been
	 * recycled, and unlocks after 1000 ms. The lock is taken even when no blurred bitmap is
	 * available, so the buttons stay blocked for that second either way.
	 */
	void blurEffect()
	{
		lockedForBlur = true;
		if (UIApplication.bluredBitmap != null && !UIApplication.bluredBitmap.isRecycled())
		{
			((UIApplication) getApplicationContext()).playSound(122);
			imgPreview.setImageBitmap(UIApplication.bluredBitmap);
		}
		
		CountDownTimer timer = new CountDownTimer(1000, 1000) 
		{
		     public void onTick(long millisUntilFinished)
		     {
		     }

		     public void onFinish() 
		     {
		    	lockedForBlur=false;
		     }
		  };
		  
		  timer.start();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	      super.onCreate(savedInstanceState);
	      
	      setContentView(R.layout.activity_paused_puzzle_game);
	      
	      // The banner goes into rlAdViewHolder of this layout; onResume and onStop forward the
	      // lifecycle to the same AdHelper instance.
	      AdHelper.getInstance(this).addBanner( (RelativeLayout) findViewById(R.id.rlAdViewHolder));

	  	// Timeline: the buttons respond for the first 500 ms, are locked from about 500 ms to 1500
	  	// ms while the blur shows, then respond again.
	  	runCount = new CountDownTimer(500, 100) 
	  	{	  			  		
	  		public void onTick(long millisUntilFinished) 
	  		{
	  		}
	  		
	  		public void onFinish() 
	  		{
				AdHelper.getInstance(PausedPuzzleGameActivity.this).showInterstitalForActionName("interstitialOnPuzzlePaused");
	      		blurEffect();
	  		}
	  	};
	  	
	  	runCount.start();
	      
	      // getExtras() assumes the caller put at least one extra; the text is shown as-is after
	      // the time label.
	      String elapsedChrono = getIntent().getExtras().getString("elapsedChrono");
	      
	  	  imgPreview= (ImageView)findViewById(R.id.imgPreview);
	  	  // Starts with the unblurred shared puzzle image; blurEffect replaces it later.
	  	  imgPreview.setImageBitmap(UIApplication.puzzleGameImage);
	  	  
			rlRoot= (RelativeLayout) findViewById(R.id.rlRoot);
			
			// The change-background button makes this same call with true instead of false.
			if (rlRoot != null)	
				((UIApplication) getApplicationContext()).loadTiledBackground(rlRoot, false);	
			
	  	  txtPaused= (TextView)findViewById(R.id.txtPaused);
	  	  ((UIApplication) getApplicationContext()).setCustomFontText(txtPaused,true);
	  	  
	  	  txtElispedTime= (TextView)findViewById(R.id.txtElispedTime);
	  	  txtElispedTime.setText(getString(R.string.txt_time)+" " + elapsedChrono);
	  	  
	  	  
	  	  txtNumOfMoves= (TextView)findViewById(R.id.txtMoves);
	  	  txtNumOfMoves.setText( getString(R.string.txt_numberOfMoves)+ " " + UIApplication.numOfMoves);
	  	  
	  	  
	  	  btnQuit = (ImageView)findViewById(R.id.btnClose);	  	  
	  	  btnResume= (ImageView)findViewById(R.id.btnResume);
	  	  
	  	  
	  	  btnSound= (ImageView)findViewById(R.id.imgSound);
	  	  btnChangeBgd= (ImageView)findViewById(R.id.imgBgd);	  	  	  	  	  
	  	  btnShare= (ImageView)findViewById(R.id.imgShare);
	  	  btnMorePuzzles= (ImageView)findViewById(R.id.imgMorePuzzles);

	  	((UIApplication) getApplicationContext()).setSoundImage(btnSound);
	  	
	  	// Flips the app-wide soundOn flag and redraws the icon from the new value before playing
	  	// sound 121.
	  	btnSound.setOnClickListener(new View.OnClickListener() 
		{  			
			@Override
	  		public void onClick(View whichButton) 
	  		{
				((UIApplication) getApplicationContext()).soundOn =  !((UIApplication) getApplicationContext()).soundOn;
				((UIApplication) getApplicationContext()).setSoundImage(btnSound);

			    ((UIApplication) getApplicationContext()).playSound(121);
			}
		});	  	

	  	
	  	btnChangeBgd.setOnClickListener(new View.OnClickListener() 
		{  			
			@Override
	  		public void onClick(View whichButton) 
	  		{
				if (rlRoot != null)	
				((UIApplication) getApplicationContext()).loadTiledBackground(rlRoot, true);

			}
		});	 	  	
	  	
	  	// Tries the Play Store app's publisher search first; if no activity can handle that, falls
	  	// back to the web search page, and if that also fails shows a toast.
	  	btnMorePuzzles.setOnClickListener(new View.OnClickListener() 
		{  	
	  		// Held as a field of the listener and rebuilt on each click.
	  		Intent intent = null;
	  		
			@Override
	  		public void onClick(View whichButton) 
	  		{
				((UIApplication) getApplicationContext()).playSound(112);
				//start Intent
				 intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://search?q=pub:" + getString(R.string.morePuzzlesDevelopersName)));
                try 
                {
                	startActivity(intent);
                } 
                catch (Exception ex) 
                {
                    try 
                    {
                        //Google Play app is not installed, you may want to open the app store link
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://play.google.com/store/search?q=pub:" + getString(R.string.morePuzzlesDevelopersName)));
                        startActivity(intent);
                    } 
                    catch (Exception somethingElse) 
                    {                    	
                        Toast.makeText(getApplicationContext(),getString(R.string.gp_error), Toast.LENGTH_SHORT).show();
                    }                    
                }
			}
		});	  	
	  	
	  	// Shares a plain-text store link built from this app's package name through the system
	  	// chooser.
	  	btnShare.setOnClickListener(new View.OnClickListener() 
		{  			
			@Override
	  		public void onClick(View whichButton) 
	  		{
				((UIApplication) getApplicationContext()).playSound(112);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="+ getPackageName());
                 try 
                 {
                	 startActivity(Intent.createChooser(share, "Share Text"));  
                 } 
                 catch (Exception ex)
                 {
                	 Toast.makeText(getApplicationContext(),getString(R.string.share_error), Toast.LENGTH_SHORT).show();
                 }		  		     
                 
			}
		});	 	  	
	  	
	  	btnQuit.setOnClickListener(new View.OnClickListener()
	  	{
	  		@Override
	  		public void onClick(View v) 
	  		{	
	  			// Quit marks the puzzle as updated for other screens and returns RESULT_OK so the
	  			// game screen closes as well.
	  			if (! lockedForBlur)
	  			{
	  				((UIApplication) getApplicationContext()).playSound(112);
	  				AdHelper.getInstance(PausedPuzzleGameActivity.this).showInterstitalForActionName("interstitialOnExitPuzzlePlayScreen");
	  				
					UIApplication.puzzleUpdated = true;
		  			Intent returnIntent = new Intent();
		  			setResult(Activity.RESULT_OK,returnIntent); 
		  			finish();	  				
		  		}
		  		else
		  			((UIApplication) getApplicationContext()).playSound(114);
	  		}
	  	});
	  	
	  	
	  	btnResume.setOnClickListener(new View.OnClickListener()
	  	{
	  		@Override
	  		public void onClick(View v) 
	  		{
	  			// Finishing without setResult leaves the result as RESULT_CANCELED, so the game
	  			// screen stays open and resumes.
	  			if (! lockedForBlur)
	  			{
	  				((UIApplication) getApplicationContext()).playSound(112);
	  				finish();
	  			}
	  			else
	  				((UIApplication) getApplicationContext()).playSound(114);
	  		}
	  	});
	  	
	}
	
	
	@Override
	public void onResume() 
	{
		super.onResume();
		AdHelper.getInstance(this).onResume(true);
	}
		
    @Override
    public void onStop() 
    {
     super.onStop();
     AdHelper.getInstance(this).onStop();
    } 
    
	@Override
	public void onBackPressed()
	{
		// Back mirrors quit except for the click sound; while locked the press is dropped and
		// super is never called, so the screen stays.
		if (! lockedForBlur)
		{
			UIApplication.puzzleUpdated = true;
 			
 			AdHelper.getInstance(this).showInterstitalForActionName("interstitialOnExitPuzzlePlayScreen");
 				
 			Intent returnIntent = new Intent();
 			setResult(Activity.RESULT_OK,returnIntent); 
 			finish();
		 }
	}

	@Override
	public void finish()
	{
		// Runs on every exit path, including resume, quit and back.
		runCount.cancel();
		super.finish();
	}

	/**
	 * Required by AdHelper.AdsListener; nothing to do here.
	 */
	@Override
	public void nativeListen() 
	{
	}
}
