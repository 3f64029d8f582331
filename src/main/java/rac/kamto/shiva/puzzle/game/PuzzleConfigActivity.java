/*
 * Shows a settings screen for one puzzle image taken from the assets folder. It loads a scaled
 * preview and a blurred copy into static fields on UIApplication and lets the player pick a grid
 * size with the seek bar. It then starts PlayPuzzleActivity either fresh (mode 100) or resumed
 * (mode 101). The chosen size is kept in shared preferences and in UIApplication.puzzleDim, and
 * whether a saved game file exists for this image and size decides if Resume shows and which Play
 * drawable is used. When the play screen returns RESULT_OK for request 11, the puzzle is marked
 * solved, its saved files for that size are deleted and this screen closes.
 */
package rac.kamto.shiva.puzzle.game;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import rac.kamto.shiva.puzzle.game.enums.PuzzleGameState;
import rac.kamto.shiva.puzzle.game.utilities.AdHelper;
import rac.kamto.shiva.puzzle.game.utilities.ScalingPhotos;
import rac.kamto.shiva.puzzle.game.utilities.ScalingUtilities;

/**
 * This PuzzleConfigActivity acts as Activity for this Mobile App.
 */
public class PuzzleConfigActivity extends Activity {
	ImageView btnClose,imgPreview,imgBgd;
	RelativeLayout rlRoot;
	TextView txtSettingsTitle,txtPuzzleDimension;
	SeekBar seekBar;
	Button btnPlay,btnResume;
	/**
	 * Grid side length in pieces: it starts from the stored preference (4 when none is stored) and
	 * follows the seek bar, where progress 0 gives 3.
	 */
	int lastPuzzleDimensionPlayed;
	/**
	 * Asset path of the puzzle image, read from the launching intent in onCreate; getStringExtra
	 * yields null if the extra is absent, which onResume checks before using it.
	 */
	String puzzleGameLocation="";
	SharedPreferences prefs;
	/**
	 * One editor is created in onCreate and reused for every seek bar change.
	 */
	SharedPreferences.Editor editor ;

	/**
	 * Return the Bitmap of given image name as parameter
	 * @param assetName
	 * @return bitmap
	 */
	Bitmap getBitmapFromAsset(String assetName)
	{
		//get the assetManager object
		AssetManager am = getAssets();
		// Stays null and is returned as null when the asset cannot be opened or decodeStream
		// cannot decode it.
		InputStream is=null;
		Bitmap bitmap=null;
		//open the input stream
		try{
			 is = am.open(assetName);
			//create a BitmapObject from the bytes arrays returned by
			//am.open
			bitmap = BitmapFactory.decodeStream(is);
			//close the inputSream
			is.close();
		}catch(IOException e)
		{					
			// The IOException is only printed, so callers must handle a null bitmap.
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Resolve the state of Button and Puzzle 
	 * @param imgFullPath
	 * @param imgDim
	 */
	void resolveButtonsState(String imgFullPath,int imgDim){
		File testExistance;

		// The save path is built from both the image path and the dimension, so each grid size of
		// the same image has its own saved game.
		testExistance = new File( ((UIApplication)getApplicationContext()).path( imgFullPath, imgDim ) );

		// No saved game for this size: Resume is hidden and Play shows the plain play drawable.
		if (null==testExistance ||false==testExistance.exists() ){
			btnPlay.setBackgroundResource(R.drawable.btn_play_selector);
			btnResume.setVisibility(View.GONE);

		}else {
			// A saved game exists: Resume is offered and Play switches to the restart drawable.
			btnResume.setVisibility(View.VISIBLE);	
			btnPlay.setBackgroundResource(R.drawable.btn_restart_selector);

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_puzzle_config);


		//Add AD head
		AdHelper.getInstance(this).addBanner((RelativeLayout)findViewById(R.id.rlAdViewHolder));

		//Since this is going back to PuzzlesByCategoryActivity, set the refreshOnBack to true
		//so that its appropriate button is brought back.
		PuzzlesByCategory.refreshOnBack=true;

		// The seek bar listener writes to this same preference file, so the last chosen size is
		// what gets read back here.
		prefs = getSharedPreferences( "shared_prefs", MODE_PRIVATE);
		editor = prefs.edit();
		lastPuzzleDimensionPlayed=prefs.getInt("lastPuzzleDimensionPlayed", 4 );

		//Set the dimension to user's last selected/default.
		UIApplication.puzzleDim=lastPuzzleDimensionPlayed;
		
		PuzzlesByCategory.lockedForPressedCategory=false;
		PuzzlesByCategory.firePuzzleInterstitial=false;

		//Show the puzzle game for the parameters that was passed in.
		puzzleGameLocation= getIntent().getStringExtra("puzzleGameLocationInAssetFolder");

		rlRoot=(RelativeLayout) findViewById(R.id.rlRoot);
		imgBgd = (ImageView) findViewById(R.id.imgBgd);
		btnPlay = (Button) findViewById(R.id.btnPlay);
		btnResume = (Button) findViewById(R.id.btnResume);
		btnClose= (ImageView) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { onBackPressed(); }
		});
		imgPreview=(ImageView) findViewById(R.id.imgPreview);
		txtSettingsTitle= (TextView) findViewById(R.id.txtSettingsTitle);

		((UIApplication)getApplicationContext()).setCustomFontText(txtSettingsTitle,true); 
		txtPuzzleDimension= (TextView) findViewById(R.id.txtPuzzleDimension);
		// With a dimension of 4 the format part reads "4 x 4 = 16 " followed by the pieces string.
		txtPuzzleDimension.setText(getString(R.string.txt_puzzle_dim)+ " " +String.format("%d x %d = %d "+getString(R.string.txt_puzzle_pieces),lastPuzzleDimensionPlayed,  lastPuzzleDimensionPlayed,lastPuzzleDimensionPlayed*lastPuzzleDimensionPlayed) );
		seekBar = (SeekBar) findViewById(R.id.seekBar);


		//Seek bar progress 0 stands for 3x3 (9 pieces), the smallest puzzle.
		seekBar.setProgress(lastPuzzleDimensionPlayed-3);

		try{
		// Both bounds use integer math on the screen width: a 1080 px wide screen gives
		// (1080*70)/100 = 756 and (1080*70)/10 = 7560.
		UIApplication.puzzleGameImage=ScalingUtilities.createScaledBitmapFromAsset(
				getApplicationContext(),puzzleGameLocation,  (UIApplication.screenWidth*70)/100,
				(UIApplication.screenWidth*70)/10,   ScalingUtilities.ScalingLogic.FIT); 
		
		UIApplication.bluredBitmap=ScalingPhotos. readBlurryImage(
				getApplicationContext(),puzzleGameLocation,  (UIApplication.screenWidth*70)/100,
				(UIApplication.screenWidth*70)/10) ; 
		
		}catch(Exception e){
			// If the scaled load throws, the preview falls back to ScalingPhotos.readImage with
			// the same bounds, and the blurred copy is requested again.
			UIApplication.puzzleGameImage=ScalingPhotos. readImage(
					getApplicationContext(),puzzleGameLocation,  (UIApplication.screenWidth*70)/100,
					(UIApplication.screenWidth*70)/10) ;
			
			UIApplication.bluredBitmap=ScalingPhotos. readBlurryImage(
					getApplicationContext(),puzzleGameLocation,  (UIApplication.screenWidth*70)/100,
					(UIApplication.screenWidth*70)/10) ; 
				
		}
		
		// The preview is set only when a bitmap was obtained; Play and Resume also do nothing
		// while it is null.
		if (UIApplication.puzzleGameImage!=null){

			imgPreview.setImageBitmap(UIApplication.puzzleGameImage);
		}

		resolveButtonsState(puzzleGameLocation,lastPuzzleDimensionPlayed);


		btnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A game in state NONE or VIDEO_WATCHED is moved to PAUSED and saved under its
				// category path before play starts; any other state is left unchanged.
				if (UIApplication.selectedPuzzleGame!=null && (UIApplication.selectedPuzzleGame.puzzleGameState==PuzzleGameState.NONE
						||UIApplication.selectedPuzzleGame.puzzleGameState==PuzzleGameState.VIDEO_WATCHED)){
					UIApplication.selectedPuzzleGame.puzzleGameState=PuzzleGameState.PAUSED;
					((UIApplication)getApplicationContext()) .savePuzzleGameState( PuzzleConfigActivity.this,
							((UIApplication)getApplicationContext()).path( UIApplication.selectedPuzzleGame.puzzleGameCategory.categoryName),
							UIApplication.selectedPuzzleGame.puzzleGameID,
							PuzzleGameState.PAUSED);				
				}

				 
				Intent intent = new Intent(PuzzleConfigActivity.this, PlayPuzzleActivity.class);
				// Request code 11 is the one onActivityResult checks for the solved result.
				if (UIApplication.puzzleGameImage!=null ){  
					intent.putExtra("puzzleDimension",lastPuzzleDimensionPlayed);
					intent.putExtra("puzzleGameLocation",puzzleGameLocation);
					intent.putExtra("puzzleGameMode",100); //Fresh Start 
					startActivityForResult(intent, 11);
					((UIApplication)getApplicationContext()).playSound(115);
					
				}

			}
		});
		
		
		// Tapping the background calls loadTiledBackground with true, whereas onResume passes
		// false.
		imgBgd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) { 
					if ( null!=rlRoot){
						((UIApplication)getApplicationContext()).loadTiledBackground(rlRoot,true);
				}				
			}
		});

		// Resume sends the same extras as Play but with mode 101, and does not change the game
		// state.
		btnResume.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { 
				Intent intent = new Intent(PuzzleConfigActivity.this, PlayPuzzleActivity.class);
				if (UIApplication.puzzleGameImage!=null ){  
					intent.putExtra("puzzleDimension",lastPuzzleDimensionPlayed);
					intent.putExtra("puzzleGameLocation",puzzleGameLocation);
					intent.putExtra("puzzleGameMode",101); //Resume
					startActivityForResult(intent, 11);
					((UIApplication)getApplicationContext()).playSound(115);
					
				}

			}
		});

		//Seek bar
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar arg0) {
			}

			public void onStartTrackingTouch(SeekBar arg0) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
					((UIApplication)getApplicationContext()).playSound(111);
				//progress=0 is the least acceptable value which is 3x3 (9 pieces).

				int step = 1;
				// With step 1, progress / step is integer division that leaves the value as it is,
				// e.g. 5 stays 5.
				progress=Math.round(progress/ step) * step;
				seekBar.setProgress(progress);
				// Progress maps to side length by adding 3: 0 gives 3x3, 5 gives 8x8.
				lastPuzzleDimensionPlayed=progress+1+2;


				UIApplication.puzzleDim=lastPuzzleDimensionPlayed;
				// The size is stored on every progress change; commit writes it synchronously and
				// apply then queues the same write again.
				editor.putInt( "lastPuzzleDimensionPlayed",lastPuzzleDimensionPlayed );
				editor.commit();
				editor.apply();

				txtPuzzleDimension.setText(getString(R.string.txt_puzzle_dim)+ " " + String.format("%d x %d = %d "+getString(R.string.txt_puzzle_pieces),lastPuzzleDimensionPlayed,  lastPuzzleDimensionPlayed,lastPuzzleDimensionPlayed*lastPuzzleDimensionPlayed));

				// Button state is recomputed because the save file path depends on the dimension
				// just chosen.
				resolveButtonsState(puzzleGameLocation,lastPuzzleDimensionPlayed);

			}
		});


	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Only a RESULT_OK reply to request 11 marks the puzzle as solved and closes this screen;
		// any other result leaves it open.
		if (requestCode == 11) {
			if (resultCode == RESULT_OK) {
				
				if (UIApplication.selectedPuzzleGame!=null ){
					// The state is saved only when it is not already SOLVED, so replaying a solved
					// puzzle writes nothing new.
					if (UIApplication.selectedPuzzleGame.puzzleGameState!=PuzzleGameState.SOLVED){
						UIApplication.selectedPuzzleGame.puzzleGameState=PuzzleGameState.SOLVED;
						((UIApplication)getApplicationContext()) .savePuzzleGameState( PuzzleConfigActivity.this,
								((UIApplication)getApplicationContext()).path( UIApplication.selectedPuzzleGame.puzzleGameCategory.categoryName),
								UIApplication.selectedPuzzleGame.puzzleGameID,
								PuzzleGameState.SOLVED);
					}
					
					//Delete the saved game files for this puzzle and dimension.
					File testExistance=null;
					// Only the saved data for the current image and dimension is removed; saves
					// for other sizes remain.
					testExistance=new File(((UIApplication)getApplicationContext()).path( puzzleGameLocation, lastPuzzleDimensionPlayed ) );
					if (null!=testExistance && true==testExistance.exists()){
						deleteRecursive(testExistance);
					}
				}
				
				finish();
			}
		}
	}

	/**
	 * Delete the node denoted by the object and all of its sub directories.
	 * @param fileOrDirectory
	 */
	void deleteRecursive(File fileOrDirectory) {
		// Children are deleted first because File.delete does not remove a directory that still
		// has entries.
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				deleteRecursive(child);

		fileOrDirectory.delete();
	}

	@Override
	public void onResume() {
		// The saved game file is checked again each time the screen comes to the front.
		if (puzzleGameLocation!=null){
			resolveButtonsState(puzzleGameLocation,lastPuzzleDimensionPlayed);

		}
		
		if ( null!=rlRoot){
			((UIApplication)getApplicationContext()).loadTiledBackground(rlRoot,false);
		}
		
		// Bitmaps cleared by onStop, onBackPressed or onDestroy are reloaded here with the same
		// bounds as in onCreate, but with no fallback loader.
		if (UIApplication.puzzleGameImage==null)
			UIApplication.puzzleGameImage=ScalingUtilities.createScaledBitmapFromAsset(
				getApplicationContext(),puzzleGameLocation,  (UIApplication.screenWidth*70)/100,
				(UIApplication.screenWidth*70)/10,   ScalingUtilities.ScalingLogic.FIT); 
		
		if (UIApplication.bluredBitmap==null)
			UIApplication.bluredBitmap=ScalingPhotos. readBlurryImage(
					getApplicationContext(),puzzleGameLocation,  (UIApplication.screenWidth*70)/100,
					(UIApplication.screenWidth*70)/10) ; 
		super.onResume();
	}

	@Override
	public void onPause() {
	 
		super.onPause();
	}

	@Override
	public void onStop() {
	  
		super.onStop();
		// The preview is recycled only when the activity is finishing, so a stop that does not
		// finish keeps it for onResume.
		if (this.isFinishing() ){
			if ( null!=UIApplication.puzzleGameImage && UIApplication.puzzleGameImage.isRecycled()==false)
				UIApplication.puzzleGameImage.recycle();
			
			UIApplication.puzzleGameImage=null;
		}
	}



	@Override
	public void onBackPressed() { 
		// The blurred bitmap is recycled before finish; onDestroy repeats this check, and since
		// the field is nulled here, the bitmap is not recycled twice.
		if ( null!=UIApplication.bluredBitmap && UIApplication.bluredBitmap.isRecycled()==false)
			UIApplication.bluredBitmap.recycle();
		
		UIApplication.bluredBitmap=null;
		finish();
	}
	
	@Override
	public void onDestroy() {  
		super.onDestroy();
		 
		// Recycles the blurred bitmap if it was not already freed by onBackPressed, e.g. when the
		// activity is closed by finish after a solved result.
		if ( null!=UIApplication.bluredBitmap && UIApplication.bluredBitmap.isRecycled()==false)
			UIApplication.bluredBitmap.recycle();
		
		UIApplication.bluredBitmap=null;
	}

}
