/*
 * Shows the puzzles of one category in a two-column grid with banner, interstitial and native ads,
 * and opens the puzzle setup screen for a playable puzzle. onCreate calls initElements, which
 * reads the category from the intent, may start the notification alarm, and calls listFiles.
 * listFiles syncs the notification counter, then builds one PuzzleGame per asset file and seeds or
 * reads the saved state files. The adapter is built from UIApplication state once that list
 * exists, and it is rebuilt in onResume when UIApplication.puzzleUpdated is set. Taps come back
 * through onItemClick, which checks the puzzle's state before openAnotherActivity runs.
 */
package rac.kamto.shiva.puzzle.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rac.kamto.shiva.puzzle.game.enums.CategoryType;
import rac.kamto.shiva.puzzle.game.enums.PuzzleGameState;
import rac.kamto.shiva.puzzle.game.modelview.Category;
import rac.kamto.shiva.puzzle.game.modelview.PuzzleGame;
import rac.kamto.shiva.puzzle.game.utilities.AdHelper;

public class PuzzlesByCategory extends Activity implements AdHelper.AdsListener, GridViewImageAdapter.OnItemClickListener {

	/**
	 * Set to true in openAnotherActivity each time a puzzle screen is opened; refreshOnBack is
	 * reset to false in onCreate.
	 */
	public static boolean firePuzzleInterstitial = false;
	public static boolean refreshOnBack = false;

	// blocks repeated clicks while the next activity is being opened
	public static boolean lockedForPressedCategory = false;

	// index of the clicked puzzle
	int clickedItemIndex = 0;

	// image locations of the selected category, for the image loader
	String[] puzzleImageLocationsForUIL;

	// puzzle paths of the selected category
	String[] currentSelectedPuzzlePathInAssetFolder;
	/**
	 * Paths for whichever category loadPuzzleGameStatesDependingNotifications built last, which
	 * during seeding may not be the one shown here.
	 */
	String[] tempPuzzlePathInAssetFolder;

	/**
	 * Same order as currentSelectedPuzzlePathInAssetFolder, so one clickedItemIndex selects both
	 * the path and the PuzzleGame in openAnotherActivity.
	 */
	ArrayList<PuzzleGame> listOfPuzzleGamesInCurrentCategory = new ArrayList<>();

	Category selectedCategory;
	/**
	 * Index into the application's category list; it also decides which per-screen arrays a load
	 * call may overwrite.
	 */
	int selectedCategoryIndex;

	GridViewImageAdapter gridViewImageAdapter;
	GridLayoutManager gridLayout;

	RelativeLayout rlRoot;

	View leftOfGrid;
	View rightOfGrid;
	TextView txtCategoryTitle;
	TextView txtCategoryTitleShadow;
	TextView txtCategoryInfo;

	String categoryUILLocation;
	String categoryLocationPathInAssetFolder;
	CategoryType categoryType;

	public RecyclerView gridView;

	PuzzleGameState[] puzzleGameStates;

	boolean succesfullyReadFromSDCard;

	/**
	 * Mirrors the "alarmStarted" preference; true means the alarm still has to be started.
	 */
	boolean alarmStarted = false;
	
	boolean lockForBackPressed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_puzzles_by_category);

		refreshOnBack = false;

		if (UIApplication.fireInterstitialApproved) {
			// interstitial
			AdHelper.getInstance(this).showInterstitalForActionName("interstitialOnPackClicked");
		}

		// The order matters: initElements must run before the adapter is built, because it fills
		// puzzleImageLocationsForUIL and UIApplication.listofSelectedPuzzleGames.
		AdHelper.getInstance(this).addBanner((RelativeLayout)findViewById(R.id.rlAdViewHolder));

		AdHelper.getInstance(this).initializeNativeAds(getResources().getInteger(R.integer.nativeNo), this);

		initElements();

		gridView = (RecyclerView) findViewById(R.id.grid_recycler_view);

		// If the category produced no puzzles, no adapter or layout manager is attached to the
		// grid.
		if (UIApplication.listofSelectedPuzzleGames!=null && UIApplication.listofSelectedPuzzleGames.size()>0) {
			gridViewImageAdapter = new GridViewImageAdapter(PuzzlesByCategory.this, puzzleImageLocationsForUIL,
					((UIApplication)getApplicationContext()).arrayOfPuzzleStates(), selectedCategory, this);
			gridView.setAdapter(gridViewImageAdapter);
			// Two columns per row.
			gridLayout = new  GridLayoutManager(this, 2);
			gridView.setLayoutManager(gridLayout);
			gridView.setItemViewCacheSize(20);
			gridView.setDrawingCacheEnabled(true);
			gridView.setDrawingCacheQuality(RecyclerView.DRAWING_CACHE_QUALITY_HIGH);
		}

	}

	@Override
	public void onResume(){
		super.onResume();
		AdHelper.getInstance(this).onResume(true);
		lockForBackPressed = false;


		// The tiled background is loaded again on every resume, not only on create.
		if (rlRoot!=null)
			((UIApplication)getApplicationContext()).loadTiledBackground(rlRoot, false);

		// The adapter is recreated with fresh states rather than notified. The flag is cleared so
		// the rebuild happens once, and the grid scrolls back to the puzzle that was opened.
		if (gridView!=null && UIApplication.puzzleUpdated) {// true ako je puzzla promenio stanje - na osnovu tg updejt grid view adapter
			gridViewImageAdapter = new GridViewImageAdapter(PuzzlesByCategory.this, puzzleImageLocationsForUIL,
					((UIApplication)getApplicationContext()).arrayOfPuzzleStates(), selectedCategory, this);
			gridView.setAdapter(null);
			gridView.setAdapter(gridViewImageAdapter);
			UIApplication.puzzleUpdated = false;
			gridView.scrollToPosition(clickedItemIndex);
		}
	}


	@Override
	protected void onStop(){
		super.onStop();
		AdHelper.getInstance(this).onStop();
	}

	@Override
	public void onBackPressed(){
		// super.onBackPressed is not called, so this method does not finish the activity itself.
		AdHelper.getInstance(this).showAppExitInterstitial();
	}

	void initElements() {
		// A missing extra falls back to category 0.
		selectedCategoryIndex = getIntent().
				getIntExtra("selectedCategoryIndex", 0);

		selectedCategory = ((UIApplication)getApplicationContext()).getCategories().get(selectedCategoryIndex);
		categoryUILLocation = selectedCategory.categoryUILLocation;
		categoryType = selectedCategory.categoryType;
		categoryLocationPathInAssetFolder = selectedCategory.categoryLocationInAssetFolder;

		rlRoot = (RelativeLayout)findViewById(R.id.rlRoot);
		leftOfGrid = findViewById(R.id.leftOfGrid);
		rightOfGrid = findViewById(R.id.rightOfGrid);

		txtCategoryTitle = (TextView)findViewById(R.id.txtCategoryTitle);
		txtCategoryInfo  =(TextView)findViewById(R.id.txtInfo);
		
		((UIApplication)getApplicationContext()).setCustomFontText(txtCategoryTitle,  true);

		// Only indices 0 and 1 set title and info text; any other index keeps the layout's text.
		if (selectedCategoryIndex==0) {
			txtCategoryTitle.setText(getString(R.string.catPack1Title));
			txtCategoryInfo.setText(getString(R.string.catPackDesc));
		}
		else if (selectedCategoryIndex==1) {
			txtCategoryTitle.setText(getString(R.string.catPack2Title));
			txtCategoryInfo.setText(getString(R.string.catPackDesc));
		}


		SharedPreferences prefs = null;
		prefs = getSharedPreferences(((UIApplication) getApplicationContext()).shared_prefs, MODE_PRIVATE);
		// Written as "versionCode" after the alarm starts. Stored values below this version restart
		// it, but only while the notification counter is at most total-FIRST_INDEX_OF_LOCKED_PUZZLE-1.
		int savedVersionCode = BuildConfig.VERSION_CODE;
		// The default true makes a missing key count as a first run, so the alarm starts.
		alarmStarted = prefs.getBoolean("alarmStarted", true);

		// the alarm is started on first run, or again after a version update while puzzles are still locked
		if (alarmStarted || (!alarmStarted && prefs.getInt("versionCode", 1) < savedVersionCode
				&& UIApplication.brojacNotifikacija <= UIApplication.totalNumOfPuzzles - UIApplication.FIRST_INDEX_OF_LOCKED_PUZZLE - 1)) {

			AlarmService alarm = new AlarmService(this);
			alarm.startAlarm();
			alarmStarted = false;
			SharedPreferences.Editor editor = prefs.edit();
			// Storing false plus the current version means a later run restarts the alarm only
			// after the version code increases.
			editor.putBoolean("alarmStarted", false);// by defaul je true
			editor.putInt("versionCode", savedVersionCode);
			editor.commit();
			editor.apply();
		}

		// Must come after selectedCategory is set, since listFiles reads its categoryName and
		// index.
		listFiles(categoryLocationPathInAssetFolder);

	}

	void openAnotherActivity() {
		firePuzzleInterstitial=true;

		Intent intent = new Intent(PuzzlesByCategory.this, PuzzleConfigActivity.class);
		// The path and the PuzzleGame handed over share one index, which holds because both arrays
		// are filled in the same loop over the asset listing.
		intent.putExtra("puzzleGameLocationInAssetFolder", currentSelectedPuzzlePathInAssetFolder[clickedItemIndex]);
		UIApplication.selectedPuzzleGame = listOfPuzzleGamesInCurrentCategory.get(clickedItemIndex);

		startActivity(intent);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}



	// true only if the state files of both categories exist
	boolean gameStatesFileExists() {
		// Uses categories 0 and 1 by position, so at least two categories must exist.
		File testExistance1 = new File(((UIApplication)getApplicationContext()).path(UIApplication.puzzleCategories.get(0).categoryName) + "/.data.txt");
		File testExistance2 = new File(((UIApplication)getApplicationContext()).path(UIApplication.puzzleCategories.get(1).categoryName) + "/.data.txt");
		return (testExistance1!=null && testExistance1.exists() && testExistance2!=null && testExistance2.exists());


	}

	// syncs the notification counter between the file and the preferences
	void readNotifFromSDCard() {
		succesfullyReadFromSDCard = false;
		try {
			succesfullyReadFromSDCard = true;
			// A counter outside FIRST..total-FIRST+1 (10..31 for total 40, FIRST 10) is replaced
			// by the "Brojac" preference, defaulting to FIRST.
			if (UIApplication.brojacNotifikacija >  UIApplication.totalNumOfPuzzles - UIApplication.FIRST_INDEX_OF_LOCKED_PUZZLE + 1
					|| UIApplication.brojacNotifikacija < UIApplication.FIRST_INDEX_OF_LOCKED_PUZZLE	) {
				UIApplication.brojacNotifikacija = UIApplication.prefs.getInt("Brojac", UIApplication.FIRST_INDEX_OF_LOCKED_PUZZLE);
				Log.v("PUZZLE_LOGic", "\nSpecijalan slucaj-> probijen neki od uslova");
			}

			// Element 0 is the stored counter and element 1 the total. The file's counter wins
			// only if both are positive and the total matches, e.g. {15, 40} with total 40 gives
			// 15. The result is always written back as "counter+total", e.g. "15+40".
			int[] tempArrayRead =	((UIApplication)getApplicationContext()).readFromFile();

			if (tempArrayRead[0] > 0 && tempArrayRead[1] > 0 && UIApplication.totalNumOfPuzzles == tempArrayRead[1]) {
				UIApplication.brojacNotifikacija = tempArrayRead[0];
			}
			else
			{
				UIApplication.brojacNotifikacija = UIApplication.prefs.getInt("Brojac", UIApplication.FIRST_INDEX_OF_LOCKED_PUZZLE);
			}

			((UIApplication)getApplicationContext()).writeToFile(String.valueOf(UIApplication.brojacNotifikacija) +
					"+" +
					UIApplication.totalNumOfPuzzles);
		}
		catch (Exception ex) {
			// Any failure, including a short array, falls back to the preference. A second write
			// failure is only logged.
			UIApplication.brojacNotifikacija = UIApplication.prefs.getInt("Brojac", UIApplication.FIRST_INDEX_OF_LOCKED_PUZZLE);
			try
			{
				((UIApplication)getApplicationContext()).writeToFile(String.valueOf(UIApplication.brojacNotifikacija) +
						"+" +
						UIApplication.totalNumOfPuzzles);
			}
			catch (Exception ex1)
			{
				Log.v("PUZZLE_LOGic", "\nVerovatno nema mesta da upise");
			}


		}
	}




	// writes the puzzle states as JSON to location/.data.txt if that file does not exist yet
	void saveListGamePuzzleStates(Context cxt, String location, ArrayList<PuzzleGame> listToSave) {

		// A null location writes nothing.
		if(location != null)
		{
			final File f = new File(location+"/.data.txt");
			// An existing file is never overwritten, so this only seeds the initial states.
			if (f == null || !f.exists()) {
				File mFile = new File(location);
				mFile.mkdirs();

				try {
					// A failed createNewFile is only printed; the PrintWriter below still tries to
					// create the file.
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}

				JSONArray infos = new JSONArray();

				for (int i=0; i<listToSave.size(); i++) {

					PuzzleGame tempPuzzleGame = listToSave.get(i);

					JSONObject obj = new JSONObject();


					try {
						obj.put("id", tempPuzzleGame.puzzleGameID);
						obj.put("puzzle_state", tempPuzzleGame.puzzleGameState);
					} catch (JSONException e) {
						// JSON errors are rethrown unchecked and abort the save.
						throw new RuntimeException(e);
					}
					infos.put(obj);
				}

				String puzzleData = infos.toString();

				try {
					PrintWriter out = new PrintWriter(new File(location+"/.data.txt"));
					out.write(puzzleData);
					out.close();
				} catch (FileNotFoundException e) {
					// If the file cannot be opened, only a toast is shown and no states are saved.
					Toast.makeText(cxt, cxt.getText(R.string.sdcard_error), Toast.LENGTH_LONG).show();
				}

			}
		}
	}

	/**
	 * The parameter shadows the field: this.selectedCategoryIndex is the screen's category, while
	 * the argument is the category being built, and only a match updates the screen's arrays and
	 * lists.
	 */
	ArrayList<PuzzleGame> loadPuzzleGameStatesDependingNotifications(int selectedCategoryIndex) {
		ArrayList<PuzzleGame> loadedPuzzleGameStateList = new ArrayList<PuzzleGame>();

		Category selectedCategory = UIApplication.puzzleCategories.get(selectedCategoryIndex);

		AssetManager assetManager = getAssets();
		String[] filesInTheFolder = null;
		try {
			filesInTheFolder = assetManager.list(selectedCategory.categoryLocationInAssetFolder);

			if (filesInTheFolder!=null && filesInTheFolder.length>0) {

				// inicijalizacija niza
				if (this.selectedCategoryIndex==selectedCategoryIndex)
					puzzleImageLocationsForUIL = new String[filesInTheFolder.length];


				// tempPuzzlePathInAssetFolder is replaced on every call, so it holds the last category
				// loaded. puzzleImageLocationsForUIL and currentSelectedPuzzlePathInAssetFolder are
				// replaced only for the category this screen shows.
				tempPuzzlePathInAssetFolder = new String[filesInTheFolder.length];

				// inicijalizacija niza
				if (this.selectedCategoryIndex==selectedCategoryIndex)
					currentSelectedPuzzlePathInAssetFolder = new String[filesInTheFolder.length];
			}



		}
		catch (IOException ex){
			ex.printStackTrace();

		}


		// The listing order fixes each puzzle's index, which becomes both its id and its grid
		// position.
		for (int i=0; i<filesInTheFolder.length; i++) {

			tempPuzzlePathInAssetFolder[i] = selectedCategory.categoryLocationInAssetFolder + File.separatorChar +filesInTheFolder[i];
			if (this.selectedCategoryIndex== selectedCategoryIndex)
				puzzleImageLocationsForUIL[i] = selectedCategory.categoryUILLocation + "/" + filesInTheFolder[i];

			if (this.selectedCategoryIndex== selectedCategoryIndex &&	currentSelectedPuzzlePathInAssetFolder!=null)
				currentSelectedPuzzlePathInAssetFolder[i] = selectedCategory.categoryLocationInAssetFolder + File.separatorChar +filesInTheFolder[i];

			// first pack: puzzles below the notification counter are unlocked;
			// second pack: unlocks start once the counter passes half of all puzzles
			if (selectedCategoryIndex == 0) {
				// First pack example: with counter 12, puzzles 0 to 11 are NONE and 12 onward are
				// LOCKED.
				if (i >= UIApplication.brojacNotifikacija)
					loadedPuzzleGameStateList.add(new PuzzleGame(i,
							selectedCategory,
							tempPuzzlePathInAssetFolder[i],
							PuzzleGameState.LOCKED));
				else
					loadedPuzzleGameStateList.add(new PuzzleGame(i,
							selectedCategory,
							tempPuzzlePathInAssetFolder[i],
							PuzzleGameState.NONE));
			}
			else
			{
				// Second pack: while the counter is below half of all puzzles, only indices 0 to
				// FIRST-1 are open.
				if (UIApplication.brojacNotifikacija < UIApplication.totalNumOfPuzzles/2 )
				{
					if (i <= UIApplication.FIRST_INDEX_OF_LOCKED_PUZZLE - 1) // koliko levo puzzli da budu aktivne
					{
						loadedPuzzleGameStateList.add(new PuzzleGame(i,
								selectedCategory,
								tempPuzzlePathInAssetFolder[i],
								PuzzleGameState.NONE));
					}
					else
					{
						loadedPuzzleGameStateList.add(new PuzzleGame(i,
								selectedCategory,
								tempPuzzlePathInAssetFolder[i],
								PuzzleGameState.LOCKED));
					}
				}
				else
				{
					// Example with total 40, FIRST 10 and counter 25: (25+9) % 20 = 14, so indices
					// 0 to 14 are open.
					if (   i <= (UIApplication.brojacNotifikacija + UIApplication.FIRST_INDEX_OF_LOCKED_PUZZLE - 1 ) % (UIApplication.totalNumOfPuzzles/2) )
					{
						loadedPuzzleGameStateList.add(new PuzzleGame(i,
								selectedCategory,
								tempPuzzlePathInAssetFolder[i],
								PuzzleGameState.NONE));
					}
					else
					{
						loadedPuzzleGameStateList.add(new PuzzleGame(i,
								selectedCategory,
								tempPuzzlePathInAssetFolder[i],
								PuzzleGameState.LOCKED));
					}
				}
			}
		}

		// UIApplication.listofSelectedPuzzleGames is what onCreate checks before building the
		// adapter.
		if (this.selectedCategoryIndex== selectedCategoryIndex) {
			UIApplication.listofSelectedPuzzleGames = loadedPuzzleGameStateList;
			listOfPuzzleGamesInCurrentCategory = loadedPuzzleGameStateList;
		}

		return loadedPuzzleGameStateList;
	}

	private void listFiles(String dirFrom) {

		// The counter is synced first because the state loading below reads it.
		readNotifFromSDCard();

		// The substring(20) calls yield "pack1" and "pack2". If either state file is missing, both
		// packs are rebuilt and passed to save, but an existing file is skipped. The call for the
		// shown index also fills this screen's arrays.
		if (!gameStatesFileExists())
		{
			//first package in category
			saveListGamePuzzleStates(getApplicationContext(),((UIApplication)getApplicationContext()).path("assets://categories/pack1".substring(20)), loadPuzzleGameStatesDependingNotifications( 0));
			//second packin category
			saveListGamePuzzleStates(getApplicationContext(),((UIApplication)getApplicationContext()).path("assets://categories/pack2".substring(20)),  loadPuzzleGameStatesDependingNotifications(1));

		}
		else{
			try {
				((UIApplication) getApplicationContext()).readCategoryPuzzleStates(getApplicationContext(),((UIApplication)getApplicationContext()).path(selectedCategory.categoryName), loadPuzzleGameStatesDependingNotifications(selectedCategoryIndex));
			}
			catch (Exception ex)
			{
				//first package in category
				saveListGamePuzzleStates(getApplicationContext(),((UIApplication)getApplicationContext()).path("assets://categories/pack1".substring(20)), loadPuzzleGameStatesDependingNotifications( 0));
				//second packin category
				saveListGamePuzzleStates(getApplicationContext(),((UIApplication)getApplicationContext()).path("assets://categories/pack2".substring(20)),  loadPuzzleGameStatesDependingNotifications(1));
			}

		}



	}

	@Override
	public void nativeListen() {
		// Callback from AdHelper after native ads are initialized; it forwards to the adapter.
		gridViewImageAdapter.setNativeAds();
	}

	@Override
	public void onItemClick(int position) {

		// Kept in the field for openAnotherActivity and for the scroll in onResume.
		clickedItemIndex = position;


		// Uses the same state array the adapter was built from, so a position maps to the state
		// shown for it.
		PuzzleGameState clickedPgs = ((UIApplication) getApplicationContext()).arrayOfPuzzleStates()[clickedItemIndex];

		// Taps are handled only for FREE_PACK categories; other types ignore them.
		if (selectedCategory.categoryType ==  CategoryType.FREE_PACK){


			if (clickedPgs == PuzzleGameState.LOCKED) {

				((UIApplication) getApplicationContext()).playSound(114);
				Toast.makeText(this, getText(R.string.puzzle_locked), Toast.LENGTH_SHORT).show();

			}
			else if (clickedPgs ==  PuzzleGameState.NONE || clickedPgs ==  PuzzleGameState.PAUSED ||
					clickedPgs ==  PuzzleGameState.SOLVED) {

				// The static lock turns a quick second tap into a no-op while the first tap is
				// opening the next activity.
				if (!PuzzlesByCategory.lockedForPressedCategory) {
					PuzzlesByCategory.lockedForPressedCategory = true;
					((UIApplication) getApplicationContext()).playSound(113);
					openAnotherActivity();
				}
			}
		}


	}
}
