/*
 * Hosts one puzzle game: it reads the puzzle location, grid size and mode from the launching
 * intent, builds a PuzzleView and, 300 ms later, loads a new or saved puzzle into it. The activity
 * registers itself in the static Puzzle.puzzleLoadedEvent and Piece.pieceSnapedEvent hooks.
 * Through them, onPuzzleLoaded attaches the view, starts the chronometer and fades the loading
 * overlay, and onPieceSnaped checks for completion. The game is saved to a per-puzzle file in
 * onPause, where the chronometer also stops; onResume restarts it from
 * UIApplication.gameElispedTime. The pause button opens PausedPuzzleGameActivity with request code
 * 10, and a RESULT_OK from it closes this screen too.
 */
package rac.kamto.shiva.puzzle.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import rac.kamto.shiva.puzzle.game.enums.Difficulty;
import rac.kamto.shiva.puzzle.game.modelview.Piece;
import rac.kamto.shiva.puzzle.game.modelview.Puzzle;
import rac.kamto.shiva.puzzle.game.modelview.PuzzleView;
import rac.kamto.shiva.puzzle.game.utilities.AdHelper;

public class PlayPuzzleActivity extends Activity implements Puzzle.PuzzleLoaded, Piece.PieceSnaped 
{  
	/**
	 * 100 starts a new game and 101 resumes from the save file when it exists; any other value,
	 * such as the 0 set after a state restore, makes havyWork load nothing.
	 */
	private int puzzleGameMode = 100;

	 /**
	  * Grid size passed to PuzzleView and combined with the puzzle location to name the save file;
	  * defaults to 3 when the intent has none.
	  */
	 int puzzleDimension = 3;	  

	 private Difficulty difficulty;
	 
	 private String puzzleGameLocationInAssetFolder;
	 
	 
	private ImageView btnPause, preview_view;
	/**
	 * Static so other classes can read it; onDestroy clears it only if it still belongs to this
	 * instance.
	 */
	public  static Chronometer chronometer = null;	
	RelativeLayout rlRoot, rlLoading;
	private ImageView imgBanerShadow;
	TextView txtLoading;
    public static RelativeLayout rlAdViewHolder;

   public PuzzleView pv;
   private Dialog preview_dialog;
   private AlertDialog.Builder builder;
   private AlertDialog alert;
   
   boolean pausingActivity = false;
   /**
    * Set once the first load completes; until then onStart keeps the loading overlay shown.
    */
   boolean puzzleIsLoaded = false;
   /**
    * Guards onResume so a chronometer already started by onPuzzleLoaded is not rebased and started
    * again.
    */
   boolean isChronometerRunnig = false;  
   /**
    * Blocks repeat taps on pause from queuing more than one pause screen; cleared in onResume.
    */
   boolean pausePressedLock = false;
   
   boolean cmsShouldExit = false;

   /**
    * Runs the overlay fade after each load; its thread ends in onDestroy.
    */
   Timer myTimer = new Timer();
   

   @Override
   public void onStart() 
   {
	   super.onStart();
	   // If the screen comes back before loading has finished, the overlay is shown at full
	   // opacity over the view until onPuzzleLoaded fades it.
	   if ( !  puzzleIsLoaded)
	   {
		   rlLoading.setVisibility(View.VISIBLE);
		   ViewHelper.setAlpha(rlLoading,1);
	   }
   }
   
   @Override
   public void onCreate(Bundle savedInstanceState) 
   {
            // Set up our layout.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.solve);
            
            AdHelper.getInstance(this).addBanner( (RelativeLayout) findViewById(R.id.rlAdViewHolder));

            
            PuzzlesByCategory.refreshOnBack =  false;

            UIApplication.fireInterstitialApproved = true;
            // The flag is set in memory and also written to the shared preferences; commit writes
            // synchronously.
            UIApplication.editor.putBoolean("fireInterstitialApproved", UIApplication.fireInterstitialApproved);
            UIApplication.editor.commit(); 
            
            
            txtLoading = (TextView) findViewById(R.id.txtLoading);
            ((UIApplication) getApplicationContext()).setCustomFontText(txtLoading,true);
            
            btnPause = (ImageView) findViewById(R.id.btnPause);
        	if (btnPause != null)
        	{
        		btnPause.setOnClickListener(new View.OnClickListener() 
        		{        			
        				public void onClick(View v) 
        				{
        					// The shown time is captured at the tap, while the pause screen opens
        					// 500 ms later with request code 10, which onActivityResult checks.
        					if (! pausePressedLock)
        					{
            					pausePressedLock = true;
            					((UIApplication) getApplicationContext()).playSound(112);
            			        final Intent intent = new Intent(getApplicationContext(), PausedPuzzleGameActivity.class);
            			        intent.putExtra("elapsedChrono", chronometer.getText().toString());
            			        
                	    		Handler handler = new Handler();
                    	    	handler.postDelayed(new Runnable()
                    	    	{
                    	    	     @Override
                    	    	     public void run()
                    	    	     {
                    	    	        startActivityForResult(intent,10);
                    	    	     }
                    	    	}, 500);
        			        
        					}
                        }
        	         });
        	}
        		
        		
            builder = new AlertDialog.Builder(this);
            preview_view = (ImageView) getLayoutInflater().inflate(R.layout.preview_puzzle,
            null);
            preview_view.setImageBitmap(UIApplication.puzzleGameImage);
            preview_dialog = new Dialog(this);
            // requestFeature has to come before setContentView, or the platform throws.
            preview_dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            preview_dialog.setContentView(preview_view);
            // A tap anywhere on the full image dismisses the preview dialog.
            preview_view.setOnClickListener(new View.OnClickListener()
            { 						
            	@Override 
            	public void onClick(View arg0)
            	{
            		preview_dialog.dismiss(); 
            	}
            });	

            Button menu = (Button) findViewById(R.id.menu);

            CharSequence[] items = { getString(R.string.show_cover),getString(R.string.solve),getString(R.string.reset) };
            builder.setItems(items, new DialogInterface.OnClickListener() 
            {
                    public void onClick(DialogInterface dialog, int item) 
                    {
                       // Item indexes follow the items array: 0 shows the cover, 1 solves, 2
                       // resets by reshuffling.
                       switch (item)
                       {
                       		case 0:
                       			preview_dialog.show();
                       			break;
                       		case 1:
                       			pv.solve();
                       			break;
                       		case 2:
                   			    pv.shuffle();
                       			break;
                       }
                    }
            });
            
            alert = builder.create();
            View.OnClickListener menuListener = new View.OnClickListener() 
            {
                    public void onClick(View v) 
                    {
                            alert.show();         		
                    }
            };
            menu.setOnClickListener(menuListener);
            

            rlAdViewHolder = (RelativeLayout)findViewById(R.id.rlAdViewHolder);
            
            
            rlRoot = (RelativeLayout) findViewById(R.id.rlRoot);
            if (rlRoot!= null)
            	((UIApplication) getApplicationContext()).loadTiledBackground(rlRoot, false);
            
            
            rlLoading = (RelativeLayout) findViewById(R.id.rlLoading);
            
            

    		// Track how long a puzzle loading takes.
    		UIApplication.startTime = System.currentTimeMillis();
    		
    		// Static hooks, so only one game screen receives these events at a time: the most
    		// recently created one.
    		Puzzle.puzzleLoadedEvent = this;	
    		   		
    		Piece.pieceSnapedEvent= this;
    		
    		Intent intent = getIntent();
    		
    		    		
    		// Missing extras fall back to a 3-wide grid and mode 100, a new game.
    		puzzleDimension = intent.getIntExtra("puzzleDimension",3);
    		puzzleGameLocationInAssetFolder = intent.getStringExtra("puzzleGameLocation");    		
    		puzzleGameMode  = intent.getIntExtra("puzzleGameMode",100);
    		
   		 	difficulty = Difficulty.EASY;   		 	
    		    
    		//get Chronometer view 	
    		chronometer = (Chronometer)findViewById(R.id.chronometer);
    		    		
    		pv= new PuzzleView(getApplicationContext());
    		
    		// Defers loading by 300 ms so onCreate returns and the loading overlay is on screen
    		// before loading starts; onFinish runs on the main thread.
    		CountDownTimer countDownTimer = new CountDownTimer(300, 100) 
    		{	  			  		
    	  		public void onTick(long millisUntilFinished) 
    	  		{
    	  		}
    	  		public void onFinish() 
    	  		{
    	  			havyWork();
    	  		}
    	  	};
    	  	
    	  	countDownTimer.start();
    		    		

    }
   
      
   void havyWork()
   {
	   // Same path onPause writes the save to, built from the puzzle location and grid size.
	   File testExistance = new File(((UIApplication) getApplicationContext()).path(puzzleGameLocationInAssetFolder, puzzleDimension));
	   // A new game zeroes the shared elapsed time and move counter before loading, so the
	   // chronometer starts from 00:00.
	   if (puzzleGameMode == 100)
	   {
		   UIApplication.gameElispedTime =0;
		   UIApplication.numOfMoves =0;
		   
		   //start new game
			pv.loadPuzzle(puzzleDimension,difficulty,puzzleGameLocationInAssetFolder); 
	   }
	   else if (puzzleGameMode == 101)
	   {
		   // Mode 101 falls back to a fresh game when no save file exists for this puzzle and
		   // size; unlike mode 100, it leaves the counters untouched.
		   if (testExistance != null && testExistance.exists())
		   {
			   pv.loadPuzzle(((UIApplication) getApplicationContext()).path(puzzleGameLocationInAssetFolder, puzzleDimension)); 
		   }
		   else
		   {
			   pv.loadPuzzle(puzzleDimension,difficulty,puzzleGameLocationInAssetFolder); 
		   }
	   }
   }
   
	@Override
	public void onResume() 
	{
		super.onResume();
		AdHelper.getInstance(this).onResume(true);
		
		// Re-enables the pause button after returning from the pause screen.
		pausePressedLock = false;
		
        if (rlRoot!= null)
        	((UIApplication) getApplicationContext()).loadTiledBackground(rlRoot, false);
		
		// The base is set back by the stored elapsed milliseconds, so with gameElispedTime 65000
		// the clock resumes at 01:05 rather than zero.
		if( chronometer != null && ! isChronometerRunnig)
		{
			chronometer.setBase(SystemClock.elapsedRealtime() - UIApplication.gameElispedTime);
			chronometer.start(); 
			isChronometerRunnig = true;
		}
		
	}
	
		
    @Override
    public void onPause() 
    {
        super.onPause();
        // Saves on every pause, not only on exit, so mode 101 and a state restore can reload this
        // game.
        pv.savePuzzle( ( (UIApplication) getApplicationContext()).path(puzzleGameLocationInAssetFolder , puzzleDimension));   
		chronometer.stop(); 
		isChronometerRunnig = false;
		
		pausingActivity = true;
    } 
    
    @Override
    public void onStop() 
    {
     super.onStop();
     AdHelper.getInstance(this).onStop();
     // Resources are freed only when the activity is really finishing, not on a plain stop such as
     // moving to the background.
     if (this.isFinishing())
     {
     	//release puzzle resources
         if(pv != null)
         	pv.freePuzzleResources(); 
     }
    } 	
	
    @Override
    protected void onActivityResult ( int requestCode, int resultCode, Intent data ) 
    {
        // Only the pause screen's quit or back returns RESULT_OK for code 10; its resume leaves
        // the default result, so this screen keeps playing.
        if ( resultCode == RESULT_OK && requestCode == 10 )
        {
             finish();
        }
    }
	


	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) 
    {
           // Save our current configuration
            super.onSaveInstanceState(savedInstanceState);
            savedInstanceState.putString("puzzleGameLocationInAssetFolder", puzzleGameLocationInAssetFolder);                 
            savedInstanceState.putInt("puzzleDimension",puzzleDimension);
            // Stored by name and turned back into the enum with Difficulty.getEnumFromString on
            // restore.
            savedInstanceState.putString("difficulty",difficulty.toString());
    }



    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) 
    {
           super.onRestoreInstanceState(savedInstanceState);
           puzzleGameLocationInAssetFolder = savedInstanceState.getString("puzzleGameLocationInAssetFolder");
           puzzleDimension = savedInstanceState.getInt("puzzleDimension");	
           difficulty = Difficulty.getEnumFromString(savedInstanceState.getString("difficulty"));
           
           // Reloads the state written to the save file in onPause; the deferred havyWork then loads
           // nothing, so the restored game is not replaced.
           pv.loadPuzzle( ( (UIApplication) getApplicationContext()).path(puzzleGameLocationInAssetFolder , puzzleDimension));
           puzzleGameMode = 0;
    }


    @Override
    public void onPuzzleLoaded() 
    { 
    	puzzleIsLoaded = true;
    	
    	// Load duration in milliseconds, measured from the start time taken in onCreate.
    	UIApplication.time = System.currentTimeMillis() - UIApplication.startTime;
    	
        if ( pv != null)
        { 
            RelativeLayout puzzleViewHolder = 	(RelativeLayout)findViewById(R.id.rlPuzzleViewHolder);
        	pv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        	// Removing first means a repeated load does not add pv to the holder twice, which
        	// addView would reject.
        	puzzleViewHolder.removeView(pv);
        	puzzleViewHolder.addView(pv);
        	
			chronometer.setBase(SystemClock.elapsedRealtime() - UIApplication.gameElispedTime);
			chronometer.start(); 
			isChronometerRunnig = true;
			
			
			// Passes the pause button's bottom edge, in pixels, as the scroll limit.
			PuzzleView.setScroolLimits(btnPause.getBottom());
        }
 
        if (rlLoading != null )	
        {
                // Scheduled on the Timer's own thread; the task hops back to the UI thread before
                // animating.
                myTimer.schedule(new MyTimerTask(), 100);
        }
    }
    
    
    void puzzleSolved()
    {    	
    	((UIApplication) getApplicationContext()).playSound(119);	
    	
    	// Starts the solved screen with the final time text, then returns RESULT_OK and finishes,
    	// so this game screen leaves the back stack.
    	Intent intent = new Intent(PlayPuzzleActivity.this, PuzzleSolvedActivity.class);  
    	intent.putExtra("elapsedChrono", chronometer.getText().toString());
    	startActivity(intent);
        
    	setResult(RESULT_OK);
        finish();
    }
    
    
    /**
     * Fades the loading overlay: over one second the label spins 720 degrees while moving to y 100
     * and the overlay goes to alpha 0, then both are hidden.
     */
    class MyTimerTask extends TimerTask implements Animator.AnimatorListener  
    {
            @Override
            public void run() 
            {
                runOnUiThread(new Runnable() 
                {            	
                    public void run()
                    {
                		// animate for disapper
                    	ViewPropertyAnimator.animate(txtLoading).setInterpolator(new AccelerateInterpolator()).setDuration(1000)
                    	 .rotationYBy(720).y(100).setListener(MyTimerTask.this);
                    	ViewPropertyAnimator.animate(rlLoading).setInterpolator(new AccelerateInterpolator()).setDuration(1000)
                    	 .alpha(0);
                    }
                });
                
            }
			@Override
			public void onAnimationCancel(Animator arg0) 
			{	
			}
			@Override
			public void onAnimationEnd(Animator arg0) 
			{		
				// Only the label's animation has this listener, so the hiding runs when its
				// one-second spin ends.
				if (txtLoading!= null)
					txtLoading.setVisibility(View.GONE);
				
				if (rlLoading != null)	
				{
					ViewHelper.setAlpha(rlLoading,0);
					rlLoading.setVisibility(View.GONE);					
				}
				
				//delay so it can animate off screen not expose shadow on loading screen.
				CountDownTimer cnt = new CountDownTimer(500, 100) 
		  		{		  			  		
		  			public void onTick(long millisUntilFinished)
		  			{
		  			}
				     public void onFinish() 
				     {
				    	 if (txtLoading!= null)
								txtLoading.setVisibility(View.GONE);
				    	 if (rlLoading != null)	
							{
								ViewHelper.setAlpha(rlLoading,0);
								rlLoading.setVisibility(View.GONE);					
							}
				    }
				  };
				  
				  cnt.start();
			}
			@Override
			public void onAnimationRepeat(Animator arg0) 
			{				
			}
			@Override
			public void onAnimationStart(Animator animation) 
			{				
			}				
    }

	@Override
	public void onPieceSnaped() 
	{
		if (PuzzleView.puzzle != null)
		{
			// percent_complete() returns a fraction; only an exact 1.0 counts as solved, and any
			// other value plays sound 117.
			if (PuzzleView.puzzle.percent_complete() == 1.0) 
				puzzleSolved();
			else
				((UIApplication) getApplicationContext()).playSound(117);	
		}
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		myTimer.cancel();
		// Lets go of the static hooks and views unless a newer game screen holds them already.
		if (Puzzle.puzzleLoadedEvent == this)
			Puzzle.puzzleLoadedEvent = null;
		if (Piece.pieceSnapedEvent == this)
			Piece.pieceSnapedEvent = null;
		if (chronometer != null && chronometer.getContext() == this)
		{
			chronometer = null;
			rlAdViewHolder = null;
		}
	}
	@Override
	public void onBackPressed()
	{
		// Flags the puzzle as changed before the default back handling finishes the screen.
		UIApplication.puzzleUpdated = true;
		super.onBackPressed();
	}
	

}
