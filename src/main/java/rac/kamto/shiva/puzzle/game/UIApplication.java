package rac.kamto.shiva.puzzle.game;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;

import rac.kamto.shiva.puzzle.game.enums.CategoryType;
import rac.kamto.shiva.puzzle.game.enums.PuzzleGameState;
import rac.kamto.shiva.puzzle.game.modelview.Category;
import rac.kamto.shiva.puzzle.game.modelview.PuzzleGame;

/**
 * The application: screen metrics, preferences, the two packs, the unlock counter, the saved
 * puzzle states, sounds, backgrounds and the title font that every screen shares.
 */
public class UIApplication extends Application {

	public static int screenWidth, screenHeight, HOLDER_WIDTH, ITEM_WIDTH, adViewHolderHeight;
	public static float screenDensity;
	public static double screenInches;

	public String shared_prefs = "shared_prefs";
	public static SharedPreferences prefs;
	public static SharedPreferences.Editor editor;

	public static ArrayList<Category> puzzleCategories;
	/** Pictures in both packs; each pack holds half. */
	public static int totalNumOfPuzzles;
	/** The first pictures of each pack are open from the start; the alarm unlocks the rest. */
	public static final int FIRST_INDEX_OF_LOCKED_PUZZLE = 5;
	/** The unlock counter, prefs key "Brojac". */
	public static int brojacNotifikacija;

	public static ArrayList<PuzzleGame> listofSelectedPuzzleGames;
	public static PuzzleGame selectedPuzzleGame;
	public static boolean fireInterstitialApproved, puzzleUpdated;
	public static int puzzleDim = 4, numOfMoves;
	public static Bitmap puzzleGameImage, bluredBitmap;
	public static long startTime, time, gameElispedTime;
	public static final String DEFAULT_FB_INTERSTITIAL_ON_START = "yes", DEFAULT_FB_INTERSTITIAL_ON_EXIT = "yes";

	public boolean soundOn = true;
	SoundPool soundPool;
	SparseIntArray sounds = new SparseIntArray();
	Typeface titleFont;
	static final int[] TILES = {R.drawable.bg_tile_1, R.drawable.bg_tile_2, R.drawable.bg_tile_3};

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		screenDensity = dm.density;
		screenInches = Math.hypot(dm.widthPixels / dm.xdpi, dm.heightPixels / dm.ydpi);
		HOLDER_WIDTH = screenWidth * 328 / 676;
		ITEM_WIDTH = screenWidth * 326 / 676;
		// The ad holder in the layouts is 50 dp high, as the banner.
		adViewHolderHeight = convertDipToPixels(50, this);

		prefs = getSharedPreferences(shared_prefs, MODE_PRIVATE);
		editor = prefs.edit();
		brojacNotifikacija = prefs.getInt("Brojac", FIRST_INDEX_OF_LOCKED_PUZZLE);

		puzzleCategories = new ArrayList<Category>();
		puzzleCategories.add(new Category(this, "pack1", getString(R.string.catPack1Title), "categories/pack1",
				"assets://categories/pack1", CategoryType.FREE_PACK, "categories/pack1_previews"));
		puzzleCategories.add(new Category(this, "pack2", getString(R.string.catPack2Title), "categories/pack2",
				"assets://categories/pack2", CategoryType.FREE_PACK, "categories/pack2_previews"));
		try {
			totalNumOfPuzzles = getAssets().list("categories/pack1").length + getAssets().list("categories/pack2").length;
		} catch (IOException e) {
			e.printStackTrace();
		}

		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		int[][] codes = {{111, R.raw.snd_seek}, {112, R.raw.snd_click}, {113, R.raw.snd_open}, {114, R.raw.snd_refused},
				{115, R.raw.snd_play}, {117, R.raw.snd_snap}, {119, R.raw.snd_solved}, {121, R.raw.snd_toggle}, {122, R.raw.snd_blur}};
		for (int[] code : codes)
			sounds.put(code[0], soundPool.load(this, code[1], 1));
	}

	public ArrayList<Category> getCategories() {
		return puzzleCategories;
	}

	public static int convertDipToPixels(int dip, Context context) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public void playSound(int code) {
		if (soundOn && sounds.get(code) != 0)
			soundPool.play(sounds.get(code), 1, 1, 1, 0, 1);
	}

	public void setSoundImage(ImageView imageView) {
		imageView.setImageResource(soundOn ? R.drawable.sound_on : R.drawable.sound_off);
	}

	/** Repeats the current tile over the root; next moves on to the following tile and keeps it. */
	public void loadTiledBackground(RelativeLayout root, boolean next) {
		int tile = prefs.getInt("backgroundTile", 0) % TILES.length;
		if (next) {
			tile = (tile + 1) % TILES.length;
			editor.putInt("backgroundTile", tile);
			editor.commit();
		}
		BitmapDrawable background = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), TILES[tile]));
		background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		root.setBackgroundDrawable(background);
	}

	/** Sets the title font; with shadow the text keeps readable over the tiled background. */
	public void setCustomFontText(TextView textView, boolean shadow) {
		if (titleFont == null)
			titleFont = Typeface.createFromAsset(getAssets(), "fonts/title.ttf");
		textView.setTypeface(titleFont);
		if (shadow)
			textView.setShadowLayer(3, 2, 2, Color.BLACK);
	}

	/** The folder holding that pack's .data.txt. */
	public String path(String categoryName) {
		return getFilesDir() + File.separator + categoryName;
	}

	/** The folder of the saved game for that picture and size. */
	public String path(String puzzleAssetPath, int dimension) {
		return getFilesDir() + File.separator + "games" + File.separator + puzzleAssetPath + "_" + dimension;
	}

	public static String readText(File file) throws IOException {
		Scanner scanner = new Scanner(new FileInputStream(file), "UTF-8").useDelimiter("\\A");
		try {
			return scanner.hasNext() ? scanner.next() : "";
		} finally {
			scanner.close();
		}
	}

	public static void writeText(File file, String text) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/** Rewrites that puzzle's entry in folder/.data.txt; a missing or broken file is left as it is. */
	public void savePuzzleGameState(Context context, String folder, int id, PuzzleGameState state) {
		try {
			File file = new File(folder, ".data.txt");
			JSONArray infos = new JSONArray(readText(file));
			for (int i = 0; i < infos.length(); i++)
				if (infos.getJSONObject(i).getInt("id") == id)
					infos.getJSONObject(i).put("puzzle_state", state.toString());
			writeText(file, infos.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Sets each game's state from folder/.data.txt; throws when the file can't be read. */
	public void readCategoryPuzzleStates(Context context, String folder, ArrayList<PuzzleGame> games) throws Exception {
		JSONArray infos = new JSONArray(readText(new File(folder, ".data.txt")));
		for (int i = 0; i < infos.length(); i++) {
			JSONObject info = infos.getJSONObject(i);
			for (PuzzleGame game : games)
				if (game.puzzleGameID == info.getInt("id"))
					game.puzzleGameState = PuzzleGameState.valueOf(info.getString("puzzle_state"));
		}
	}

	/** The states of listofSelectedPuzzleGames in grid order. */
	public PuzzleGameState[] arrayOfPuzzleStates() {
		PuzzleGameState[] states = new PuzzleGameState[listofSelectedPuzzleGames.size()];
		for (int i = 0; i < states.length; i++)
			states[i] = listofSelectedPuzzleGames.get(i).puzzleGameState;
		return states;
	}

	File counterFile() {
		return new File(getFilesDir(), "counter.txt");
	}

	/** Stores "counter+total" in the counter file. */
	public void writeToFile(String data) {
		try {
			writeText(counterFile(), data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Returns {counter, total} from the counter file. */
	public int[] readFromFile() throws IOException {
		String[] parts = readText(counterFile()).trim().split("\\+");
		return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
	}
}
